// Stand-in for com.skydoves.powerspinner.PowerSpinnerView (PowerSpinner; the served 1.1.9 has another
// listener and an unserved dependency): a TextView that, on tap, drops down the strings of its
// app:spinner_item_array and shows and reports the one picked.
package com.skydoves.powerspinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

public class PowerSpinnerView extends TextView {

    private CharSequence[] items = new CharSequence[0];
    private OnSpinnerItemSelectedListener<String> listener;

    public PowerSpinnerView(Context context) {
        this(context, null);
    }

    public PowerSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The only attribute read is spinner_item_array, looked up by name in the app's package.
        // Any other spinner_ styling attributes in the layout have no effect here, unlike in the
        // library.
        int attr = context.getResources().getIdentifier("spinner_item_array", "attr", context.getPackageName());
        if (attrs != null && attr != 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
            int arrayRes = a.getResourceId(0, 0);
            a.recycle();
            if (arrayRes != 0) {
                items = context.getResources().getTextArray(arrayRes);
            }
        }
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        showItems();
        return super.performClick();
    }

    @SuppressWarnings("unchecked")
    public <T> void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener<T> listener) {
        this.listener = (OnSpinnerItemSelectedListener<String>) listener;
    }

    private void showItems() {
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setModal(true);
        popup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                setText(items[position]);
                if (listener != null) {
                    listener.onItemSelected(position, items[position].toString());
                }
            }
        });
        popup.show();
    }
}
