package com.obtalin.efengshou;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtalin.efengshou.core.request.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stub.StubServer;

/**
 * The README's start command, not a test: Robolectric is the host. It starts the stub server,
 * saves its address as the app's server address, opens WelcomeActivity and prints what the
 * MainActivity it lands on shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer stub = Support.stub("1.0.0");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Support.waitFor(() -> Global.instance().getTitleResponse() != null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("MainActivity title: " + ((TextView) main.findViewById(R.id.topTitle)).getText());
        System.out.println("Home tab URL: " + shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        stub.stop();
    }
}
