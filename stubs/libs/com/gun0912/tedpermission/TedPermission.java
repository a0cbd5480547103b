// Stand-in for com.gun0912.tedpermission.TedPermission (TedPermission, not served by any registry):
// asks for runtime permissions through the calling activity's permission request and reports the
// outcome to a PermissionListener; on a denial the denied message is shown first.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TedPermission {

    private static final AtomicInteger nextKey = new AtomicInteger();

    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        // In this stub a context that is not an activity gets every missing permission reported as
        // denied without asking, unlike TedPermission, which asks from any context through an
        // activity of its own.
        if (!(context instanceof ActivityResultRegistryOwner)) {
            // only an activity can ask the user
            denied(missing);
            return;
        }
        final List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
        launcher.add(((ActivityResultRegistryOwner) context).getActivityResultRegistry().register(
                "TedPermission#" + nextKey.getAndIncrement(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        launcher.get(0).unregister();
                        List<String> refused = new ArrayList<>();
                        for (String p : missing) {
                            if (!Boolean.TRUE.equals(result.get(p))) {
                                refused.add(p);
                            }
                        }
                        if (refused.isEmpty()) {
                            listener.onPermissionGranted();
                        } else {
                            denied(refused);
                        }
                    }
                }));
        launcher.get(0).launch(missing.toArray(new String[0]));
    }

    private void denied(final List<String> refused) {
        if (deniedMessage == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.onPermissionDenied(refused);
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage(deniedMessage)
                .setPositiveButton("확인", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onPermissionDenied(refused);
                    }
                })
                .show();
    }
}
