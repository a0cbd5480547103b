// Stand-in for com.gurutouchlabs.kenneth.elegantdialog.ElegantDialog (ElegantDialog, not served by any
// registry): a dialog with a coloured top (title icon and title), a custom view and three buttons
// (positive, negative, got it; each an icon and a text) reported to ElegantActionListeners.
package com.gurutouchlabs.kenneth.elegantdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a platform Dialog whose view is built in code: a top part with a round title icon and the
 * title, and a bottom part with a frame for the custom view and a row of three equal-width
 * buttons. The setters change these views and drawables in place and return this, so calls chain
 * before show(). Buttons 0, 1 and 2 go to the positive, negative and got-it callbacks, and a
 * cancel goes to onCancelListener. With no listener set, presses and cancels are ignored. show()
 * sizes the window to nine tenths of the screen width.
 */
public class ElegantDialog {

    private final Context context;
    private final Dialog dialog;
    private final GradientDrawable topBackground = new GradientDrawable();
    private final GradientDrawable bottomBackground = new GradientDrawable();
    private final GradientDrawable titleIconBackground = new GradientDrawable();
    private final ImageView titleIconView;
    private final TextView titleTextView;
    private final FrameLayout customFrame;
    private View customView;
    private final ImageView[] buttonIcons = new ImageView[3];
    private final TextView[] buttonTexts = new TextView[3];
    private ElegantActionListeners listener;

    public ElegantDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout top = new LinearLayout(context);
        top.setOrientation(LinearLayout.VERTICAL);
        top.setGravity(Gravity.CENTER_HORIZONTAL);
        top.setPadding((int) (16 * dp), (int) (16 * dp), (int) (16 * dp), (int) (16 * dp));
        top.setBackground(topBackground);
        titleIconBackground.setShape(GradientDrawable.OVAL);
        titleIconBackground.setColor(Color.WHITE);
        titleIconView = new ImageView(context);
        titleIconView.setBackground(titleIconBackground);
        titleIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        top.addView(titleIconView, new LinearLayout.LayoutParams((int) (72 * dp), (int) (72 * dp)));
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(18);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setPadding(0, (int) (8 * dp), 0, 0);
        top.addView(titleTextView);
        root.addView(top);

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), (int) (8 * dp));
        bottom.setBackground(bottomBackground);
        customFrame = new FrameLayout(context);
        bottom.addView(customFrame);
        LinearLayout buttons = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int which = i;
            LinearLayout button = new LinearLayout(context);
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
            buttonIcons[i] = new ImageView(context);
            button.addView(buttonIcons[i], new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp)));
            buttonTexts[i] = new TextView(context);
            buttonTexts[i].setTextColor(Color.BLACK);
            button.addView(buttonTexts[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onButton(which);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        bottom.addView(buttons);
        root.addView(bottom);

        dialog.setContentView(root);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancelListener(d);
                }
            }
        });
    }

    private void onButton(int which) {
        if (listener == null) {
            return;
        }
        if (which == 0) {
            listener.onPositiveListener(this);
        } else if (which == 1) {
            listener.onNegativeListener(this);
        } else {
            listener.onGotItListener(this);
        }
    }

    public ElegantDialog setTitleIconBackgroundColor(int color) {
        titleIconBackground.setColor(color);
        return this;
    }

    public ElegantDialog setBackgroundTopColor(int color) {
        topBackground.setColor(color);
        return this;
    }

    public ElegantDialog setBackgroundBottomColor(int color) {
        bottomBackground.setColor(color);
        return this;
    }

    public ElegantDialog setCustomView(int layoutRes) {
        customFrame.removeAllViews();
        customView = LayoutInflater.from(context).inflate(layoutRes, customFrame, false);
        customFrame.addView(customView);
        return this;
    }

    public ElegantDialog setCornerRadius(float radius) {
        topBackground.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        bottomBackground.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        return this;
    }

    public ElegantDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ElegantDialog setTitleHidden(boolean hidden) {
        titleTextView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        return this;
    }

    public ElegantDialog setElegantActionClickListener(ElegantActionListeners listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
        dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public ImageView getTitleIconView() {
        return titleIconView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public View getCustomView() {
        return customView;
    }

    public ImageView getPositiveButtonIconView() {
        return buttonIcons[0];
    }

    public TextView getPositiveButtonTextView() {
        return buttonTexts[0];
    }

    public ImageView getNegativeButtonIconView() {
        return buttonIcons[1];
    }

    public TextView getNegativeButtonTextView() {
        return buttonTexts[1];
    }

    public ImageView getGotItButtonIconView() {
        return buttonIcons[2];
    }

    public TextView getGotItButtonTextView() {
        return buttonTexts[2];
    }
}
