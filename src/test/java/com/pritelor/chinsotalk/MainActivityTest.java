package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.pritelor.chinsotalk.view.JoinStartZeroActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    @Test
    public void newInstallGoesToConsent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = waitForStarted(main);
        assertEquals(JoinStartZeroActivity.class.getName(), next.getComponent().getClassName());
    }
}
