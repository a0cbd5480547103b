package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;

import com.pritelor.chinsotalk.view.JoinStartZeroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    @Test
    public void newInstallGoesToConsent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(JoinStartZeroActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
    }

    @Test
    public void knownUserReachesHome() {
        login(join("man", "남"));
    }
}
