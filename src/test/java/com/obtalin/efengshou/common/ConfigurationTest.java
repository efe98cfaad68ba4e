/*
 * Checks how Configuration chooses a WAP proxy from the active network's APN name, and how it
 * builds connections with or without it. proxyFor fakes a connected mobile network whose extra
 * info is the APN, has the singleton read it and returns its proxy flag. The after hook clears the
 * network and asserts that the flag is off again, so proxy state does not carry into the next
 * test. Connections are built but never opened, so their URL and headers can be read without a
 * server.
 */
package com.obtalin.efengshou.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;

/** The APN decides the WAP proxy; connections are built, never opened. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private boolean proxyFor(String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        info.setExtraInfo(apn);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        Configuration.getInstance().setAPN(app);
        return Configuration.getInstance().isNeedProxy();
    }

    @After
    public void direct() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Configuration.getInstance().setAPN(app);
        assertFalse(Configuration.getInstance().isNeedProxy());
    }

    @Test
    public void wapApnsTurnTheProxyOn() {
        // Both the upper-case CMWAP and the lower-case 3gwap turn the proxy on; uninet and cmnet
        // do not.
        assertTrue(proxyFor("CMWAP"));
        assertTrue(proxyFor("3gwap"));
        assertFalse(proxyFor("uninet"));
        assertFalse(proxyFor("cmnet"));
    }

    @Test
    public void proxyConnectionGoesToTheProxyWithTheHostInAHeader() {
        proxyFor("cmwap");
        HttpURLConnection c = Configuration.getInstance().getHttpURLConnection(
                "http://www.agri-portal.example:8080/efsWap/title/list.htm?a=1", "GET", "application/json", "");
        assertEquals("http://10.0.0.172:80/efsWap/title/list.htm?a=1", c.getURL().toString());
        assertEquals("www.agri-portal.example:8080", c.getRequestProperty("X-Online-Host"));
        assertEquals("GET", c.getRequestMethod());
    }

    @Test
    public void directConnectionKeepsTheUrlAndSetsNoHostHeader() {
        proxyFor("cmnet");
        HttpURLConnection c = Configuration.getInstance().getHttpURLConnection(
                "http://www.agri-portal.example/efsWap/title/list.htm", "POST", "application/json", "12");
        assertEquals("http://www.agri-portal.example/efsWap/title/list.htm", c.getURL().toString());
        assertNull(c.getRequestProperty("X-Online-Host"));
        // With no proxy the URL is untouched, and a POST is set up to send a body.
        assertTrue(c.getDoOutput());
    }
}
