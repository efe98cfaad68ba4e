/*
 * Checks that WelcomeActivity, once started, asks the saved server for the title list and the
 * version, then opens MainActivity after a delay and finishes. setUp serves version 2.0.1 so the
 * fetched version can be recognised.
 */
package com.obtalin.efengshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obtalin.efengshou.core.request.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = Support.stub("2.0.1");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void startAsksTheSavedServerThenOpensMain() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Global global = Global.instance();
        // Both answers arrive from worker threads, so waitFor idles the main looper until both are
        // stored.
        Support.waitFor(() -> global.getTitleResponse() != null && global.getUpdateversionResponse() != null);
        assertEquals("我的", global.getTitleResponse().getData().get("my/index.htm"));
        assertEquals("2.0.1", global.getUpdateversionResponse().getData().getVersion());
        // The download URL is built on the stub's app address, the one Support.stub put in
        // BASIC_URL.
        assertEquals(stub.appUrl() + "download/efengshou.apk", global.getUpdateversionResponse().getData().getDownloadurl());
        assertTrue(stub.requests.contains("/efsWap/title/list.htm"));

        // Nothing has started yet; the switch waits on a delayed main-looper task, reached by
        // idling the clock three seconds forward.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
