package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pritelor.chinsotalk.view.HomeActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Base of the app's tests: the backend stand-in on the port that surefire's HTTP proxy setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    protected SuperApplication app;

    @Before
    public void startBackend() throws Exception {
        synchronized (AppTest.class) {
            if (server == null) server = BackendServer.start(Integer.getInteger("http.proxyPort"));
        }
        // On a phone Retrofit answers on the main thread; it tells a phone by the VM's name, once per sandbox: load it as on one.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try { new retrofit2.Retrofit.Builder(); } finally { System.setProperty("java.vm.name", vm); }
        app = (SuperApplication) RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /** Calls an endpoint of the stand-in in-process, as another phone's request would; returns its Result. */
    protected static JSONObject call(String endpoint, String... keyValues) {
        Map<String, String> p = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) p.put(keyValues[i], keyValues[i + 1]);
        return server.talk().call(endpoint, p, null);
    }

    /** A user joined at the stand-in (by another install); returns the id. */
    protected static String join(String name, String sex) {
        String id = UUID.randomUUID().toString();
        assertEquals("01", call("insertUser.do", "user_id", id, "user_name", name + id.substring(0, 6), "user_sex", sex, "user_age", "30세").get("isSuccess"));
        return id;
    }

    /** This install logs in as the user: the launcher runs until it starts HomeActivity, which is returned. */
    protected HomeActivity login(String id) {
        app.getSharedPreferences("device_id.xml", 0).edit().putString("device_id", id).commit();
        app.myUserId = id;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent home = waitForStarted(main);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return start(HomeActivity.class, home);
    }

    /** Runs the main looper while background requests answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Waits for the activity to start another and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
