package com.telverio.renraria.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Frame around the YouTube player. The player view consumes its own touches, so a tap anywhere
 * over it is recognised here while the touch still goes on to the child, and reported as a click
 * of this layout.
 */
public class MyCustomFrameLayout extends FrameLayout {

    private float downX, downY;
    private long downTime;

    public MyCustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downTime = ev.getEventTime();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(ev.getX() - downX) < slop && Math.abs(ev.getY() - downY) < slop
                        && ev.getEventTime() - downTime < ViewConfiguration.getLongPressTimeout()) {
                    performClick();
                }
                break;
        }
        return false;
    }
}
