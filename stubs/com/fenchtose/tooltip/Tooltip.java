// Stand-in for com.fenchtose.tooltip.Tooltip (the "tooltip" library by fenchtose, not on Maven Central):
// the members the exam screen calls. show() adds the content, on a white card with a pointed tip, to the
// given container right under (or over) the anchor view; a tap on the tooltip removes it.
package com.fenchtose.tooltip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Tooltip extends FrameLayout {
    public static final int TOP = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    public static final int BOTTOM = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tipPath = new Path();
    private View anchor;
    private int position;
    private Tip tip;

    private Tooltip(Context context) {
        super(context);
        setWillNotDraw(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    /** Moves the tooltip next to the anchor, using both views' positions on screen. */
    private void place() {
        if (anchor == null || !(getParent() instanceof View)) {
            return;
        }
        int[] a = new int[2];
        int[] p = new int[2];
        anchor.getLocationOnScreen(a);
        ((View) getParent()).getLocationOnScreen(p);
        int x = a[0] - p[0] + anchor.getWidth() / 2 - getWidth() / 2;
        int parentWidth = ((View) getParent()).getWidth();
        x = Math.max(0, parentWidth > 0 ? Math.min(x, parentWidth - getWidth()) : x);
        // Only TOP is handled as its own case here, so LEFT and RIGHT put the tooltip under the
        // anchor, just as BOTTOM does, while the library places it beside the anchor for those
        // positions.
        int y = position == TOP ? a[1] - p[1] - getHeight() : a[1] - p[1] + anchor.getHeight();
        setTranslationX(x);
        setTranslationY(y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tip == null || anchor == null) {
            return;
        }
        int[] a = new int[2];
        int[] me = new int[2];
        anchor.getLocationOnScreen(a);
        getLocationOnScreen(me);
        float cx = a[0] - me[0] + anchor.getWidth() / 2f;
        paint.setColor(tip.color);
        tipPath.reset();
        if (position == TOP) {
            float base = getHeight() - tip.height;
            tipPath.moveTo(cx - tip.width / 2f, base);
            tipPath.lineTo(cx + tip.width / 2f, base);
            tipPath.lineTo(cx, getHeight());
        } else {
            tipPath.moveTo(cx - tip.width / 2f, tip.height);
            tipPath.lineTo(cx + tip.width / 2f, tip.height);
            tipPath.lineTo(cx, 0);
        }
        tipPath.close();
        canvas.drawPath(tipPath, paint);
    }

    public static class Tip {
        final int width;
        final int height;
        final int color;

        public Tip(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    public static class Builder {
        private final Context context;
        private View anchor;
        private int position = BOTTOM;
        private View content;
        private ViewGroup root;
        private int padding;
        private Tip tip;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchor(View view, int position) {
            this.anchor = view;
            this.position = position;
            return this;
        }

        public Builder content(View view) {
            this.content = view;
            return this;
        }

        public Builder into(ViewGroup root) {
            this.root = root;
            return this;
        }

        public Builder withPadding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder withTip(Tip tip) {
            this.tip = tip;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(context);
            tooltip.anchor = anchor;
            tooltip.position = position;
            tooltip.tip = tip;
            int tipHeight = tip != null ? tip.height : 0;
            FrameLayout card = new FrameLayout(context);
            card.setBackgroundColor(tip != null ? tip.color : Color.WHITE);
            card.setPadding(padding, padding, padding, padding);
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            card.addView(content);
            LayoutParams cardParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // LEFT and RIGHT get a top margin here, as BOTTOM does, and onDraw points the tip
            // upward for them, so no side tip is ever drawn in this stub.
            if (position == TOP) {
                cardParams.bottomMargin = tipHeight;
            } else {
                cardParams.topMargin = tipHeight;
            }
            tooltip.addView(card, cardParams);
            root.addView(tooltip, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return tooltip;
        }
    }
}
