// Stand-in for com.gurutouchlabs.kenneth.elegantdialog.ElegantActionListeners (ElegantDialog, not served
// by any registry): told which button of an ElegantDialog was pressed, or that it was cancelled.
package com.gurutouchlabs.kenneth.elegantdialog;

import android.content.DialogInterface;

public interface ElegantActionListeners {

    void onPositiveListener(ElegantDialog dialog);

    void onNegativeListener(ElegantDialog dialog);

    void onGotItListener(ElegantDialog dialog);

    void onCancelListener(DialogInterface dialog);
}
