// Stand-in for com.github.nikartm.button.FitButton (fit-button, not served by any registry):
// a clickable text button (the layouts give it android:text).
package com.github.nikartm.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class FitButton extends TextView {

    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
    }
}
