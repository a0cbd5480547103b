// Stand-in for com.nextapps.naswall.NASWall (NAS offer-wall SDK, not served by any registry). The ad
// wall is not rebuilt: init reports success, and open shows a notice that no free-point offers are
// available here, telling the OnCloseListener when it is closed.
package com.nextapps.naswall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class NASWall {

    public interface OnInitListener {
        void OnSuccess();
    }

    public interface OnCloseListener {
        void OnClose();
    }

    private static OnInitListener onInitListener;
    private static OnCloseListener onCloseListener;

    public static void setOnInitListener(OnInitListener listener) {
        onInitListener = listener;
    }

    public static void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    public static void init(Context context, boolean testMode) {
        if (onInitListener != null) {
            onInitListener.OnSuccess();
        }
    }

    public static void open(Activity activity, String userId) {
        new AlertDialog.Builder(activity)
                .setTitle("무료 포인트 적립")
                .setMessage("현재 참여 가능한 무료 포인트 적립 광고가 없습니다.")
                .setPositiveButton("확인", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onCloseListener != null) {
                            onCloseListener.OnClose();
                        }
                    }
                })
                .show();
    }
}
