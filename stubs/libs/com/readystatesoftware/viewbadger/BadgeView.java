// Stand-in for com.readystatesoftware.viewbadger.BadgeView (android-viewbadger, not served by any
// registry): a small rounded text badge drawn over a corner of its target view (in the target's
// overlay, so the target's layout is left as it is), shown with show() and removed with hide().
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BadgeView extends TextView {

    public static final int POSITION_TOP_RIGHT = 2;

    private final View target;
    private final GradientDrawable background = new GradientDrawable();
    private int position = POSITION_TOP_RIGHT;
    private int horizontalMargin;
    private int verticalMargin;

    /** Draws the badge at its place inside the target's bounds. */
    private final Drawable badge = new Drawable() {
        @Override
        public void draw(Canvas canvas) {
            measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int w = getMeasuredWidth(), h = getMeasuredHeight();
            layout(0, 0, w, h);
            Rect b = getBounds();
            // positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre
            boolean right = position == 2 || position == 4;
            boolean bottom = position == 3 || position == 4;
            int x = position == 5 ? b.centerX() - w / 2 : right ? b.right - horizontalMargin - w : b.left + horizontalMargin;
            int y = position == 5 ? b.centerY() - h / 2 : bottom ? b.bottom - verticalMargin - h : b.top + verticalMargin;
            canvas.save();
            canvas.translate(x, y);
            BadgeView.this.draw(canvas);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    };

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = context.getResources().getDisplayMetrics().density;
        background.setCornerRadius(10 * density);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setTextSize(12);
        setMinWidth((int) (20 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setVisibility(GONE);
        badge.setBounds(0, 0, target.getWidth(), target.getHeight());
        target.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                badge.setBounds(0, 0, right - left, bottom - top);
            }
        });
    }

    public void setBadgePosition(int position) {
        this.position = position;
        invalidate();
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        horizontalMargin = horizontal;
        verticalMargin = vertical;
        invalidate();
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
        // The badge is only a drawable in the target's overlay, so it receives no touch events and
        // a click listener set on it never fires. The library instead puts the target into a new
        // FrameLayout in the target's parent and adds the badge there as a real sibling view.
        target.getOverlay().add(badge);
        target.invalidate();
    }

    public void hide() {
        setVisibility(GONE);
        target.getOverlay().remove(badge);
        target.invalidate();
    }

    // the badge has no parent: a change of its text or style redraws the target instead
    @Override
    public void invalidate() {
        super.invalidate();
        if (target != null) {
            target.invalidate();
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        if (target != null) {
            target.invalidate();
        }
    }
}
