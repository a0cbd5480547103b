package com.pritelor.chinsotalk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The app's start, with Robolectric as its Android host (README: "Start the app"):
 * starts the backend stand-in (or uses the one already running on the proxy port), grants the app's permissions as a
 * user who taps "allow", launches MainActivity (the launcher) and, like the phone's activity manager, each activity
 * the app starts in turn, until the app settles on a screen; then prints that activity and its visible texts and
 * writes a PNG of it.
 *   -Dstart.user=new    a new install (default)
 *   -Dstart.user=UUID   this install's id; a user the stand-in doesn't know yet is joined there first, as the app's
 *                       join screen would have done on an earlier run
 *   -Dstart.png=FILE    where the picture goes (default target/start.png)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    private static final long SETTLE_MS = 3000;

    @Test
    public void start() throws Exception {
        int port = Integer.getInteger("http.proxyPort", BackendServer.DEFAULT_PORT);
        BackendServer server = null;
        try {
            server = BackendServer.start(port);
        } catch (BindException e) {
            System.out.println("backend stand-in: the one already running on port " + port);
        }
        // On a phone Retrofit answers on the main thread; it tells a phone by the VM's name: load it as on one.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try { new retrofit2.Retrofit.Builder(); } finally { System.setProperty("java.vm.name", vm); }
        SuperApplication app = (SuperApplication) RuntimeEnvironment.getApplication();
        String user = System.getProperty("start.user", "new");
        if (!"new".equals(user)) {
            app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().putString("device_id", user).commit();
            app.myUserId = user;
            join(port, user);
        }
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        Activity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < SETTLE_MS) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        View root = current.getWindow().getDecorView();
        System.out.println("screen: " + current.getClass().getName());
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        String png = System.getProperty("start.png", "target/start.png");
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
        if (server != null) server.stop();
    }

    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() == 0) text = ((TextView) v).getHint();
            if (text != null && text.toString().trim().length() > 0) System.out.println("  " + text.toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Joins the user at the stand-in unless it knows the id already (the form the app's insertUser.do sends). */
    private static void join(int port, String user) throws Exception {
        String form = "user_id=" + user + "&user_name=" + URLEncoder.encode("user" + user.substring(0, 4), "UTF-8")
                + "&user_sex=" + URLEncoder.encode("남", "UTF-8") + "&user_age=" + URLEncoder.encode("30세", "UTF-8") + "&app_type=CS";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/api/talk/insertUser.do").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        System.out.println("backend stand-in: insertUser.do " + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
