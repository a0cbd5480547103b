// Stand-in for com.flyco.labelview.LabelView (FlycoLabelView, not served by any registry):
// a text label (a ranking number set through setText).
package com.flyco.labelview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelView extends TextView {

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
