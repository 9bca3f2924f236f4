package com.telverio.renraria.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds an answer-sheet page (its image and the drawing layer over it). While zoom is on it takes the
 * touches itself: two fingers pinch the page between 1x and 4x around their focus, one finger pans
 * the enlarged page, which always keeps the layout covered. While zoom is off the touches go to the
 * drawing layer. The pager above never takes a gesture that started on the page.
 */
public class ZoomLayout extends FrameLayout {

    private static final float MAX_SCALE = 4f;

    private boolean zoom;
    private ScaleGestureDetector scaleDetector;
    private float scale = 1f, dx, dy, lastX, lastY;

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** Sets up the pinch detector once; later calls keep it and the current zoom. */
    public void init(Context context) {
        if (scaleDetector != null) {
            return;
        }
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                // The point under the fingers' focus stays where it is.
                dx = detector.getFocusX() - (detector.getFocusX() - dx) * next / scale;
                dy = detector.getFocusY() - (detector.getFocusY() - dy) * next / scale;
                scale = next;
                apply();
                return true;
            }
        });
    }

    public void setZoom(boolean zoom) {
        this.zoom = zoom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return zoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!zoom) {
            return super.onTouchEvent(ev);
        }
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (ev.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    dx += ev.getX() - lastX;
                    dy += ev.getY() - lastY;
                    apply();
                }
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the page goes on panning from where it is.
                int left = ev.getActionIndex() == 0 ? 1 : 0;
                lastX = ev.getX(left);
                lastY = ev.getY(left);
                break;
            default:
                lastX = ev.getX();
                lastY = ev.getY();
        }
        return true;
    }

    private void apply() {
        dx = Math.max(getWidth() - getWidth() * scale, Math.min(0, dx));
        dy = Math.max(getHeight() - getHeight() * scale, Math.min(0, dy));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setPivotX(0);
            child.setPivotY(0);
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(dx);
            child.setTranslationY(dy);
        }
    }
}
