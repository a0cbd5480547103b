// Stand-in for com.github.angads25.toggle.widget.LabeledSwitch (angads25 toggle, not served by any
// registry): a switch drawn as a track and a knob (labels from android:textOn / android:textOff);
// a tap flips it and tells the OnToggledListener.
package com.github.angads25.toggle.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.angads25.toggle.model.ToggleableView;

/**
 * A tap flips the state, then tells the listener if one is set. The switch is drawn with fixed
 * colours and sizes: a rounded track, a knob at its right end when on or its left end when off,
 * and the on or off label in the space the knob leaves free.
 */
public class LabeledSwitch extends ToggleableView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final float density;
    private CharSequence textOn;
    private CharSequence textOff;

    public LabeledSwitch(Context context) {
        this(context, null);
    }

    public LabeledSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textOn, android.R.attr.textOff});
        textOn = a.getText(0);
        textOff = a.getText(1);
        a.recycle();
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        setOn(!isOn);
        if (onToggledListener != null) {
            onToggledListener.onSwitched(this, isOn);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (72 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        track.set(0, 0, w, h);
        paint.setColor(isOn ? Color.rgb(0x00, 0x96, 0x88) : Color.LTGRAY);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        float knob = isOn ? w - r : r;
        canvas.drawCircle(knob, r, r - 3 * density, paint);
        CharSequence label = isOn ? textOn : textOff;
        if (label != null) {
            paint.setColor(isOn ? Color.WHITE : Color.DKGRAY);
            float textX = isOn ? (w - 2 * r) / 2 : w - (w - 2 * r) / 2;
            canvas.drawText(label.toString(), textX, r - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
