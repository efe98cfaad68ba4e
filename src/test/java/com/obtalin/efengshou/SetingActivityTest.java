/*
 * Checks the server address screen against a stub server. Its field should show the saved address,
 * or the built-in default once the saved one is emptied. Confirming should write the field to
 * local storage, finish the screen and send the next title request to the stub. Each test gets a
 * fresh stub from Support.stub, which also saves the stub's address; setUp and tearDown start and
 * stop it.
 */
package com.obtalin.efengshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.common.LocalData;
import com.obtalin.efengshou.core.request.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubServer;

/** The server address screen. */
@RunWith(RobolectricTestRunner.class)
public class SetingActivityTest {
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = Support.stub("1.0.0");
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private SetingActivity open() {
        // Runs the full create, start and resume lifecycle, so each call gives a new instance that
        // reads the saved address afresh.
        return Robolectric.buildActivity(SetingActivity.class).setup().get();
    }

    @Test
    public void showsTheSavedAddressOrTheBuiltInOne() {
        assertEquals(stub.wapUrl(), ((EditText) open().findViewById(R.id.ip)).getText().toString());
        // With the saved address emptied, the screen is expected to fall back to
        // Configuration.DEFAULT_BASIC_URL.
        LocalData.saveIp(RuntimeEnvironment.getApplication(), "");
        assertEquals(Configuration.DEFAULT_BASIC_URL, ((EditText) open().findViewById(R.id.ip)).getText().toString());
    }

    @Test
    public void confirmSavesTheAddressAndTheNextRequestGoesThere() throws Exception {
        LocalData.saveIp(RuntimeEnvironment.getApplication(), "");
        SetingActivity seting = open();
        ((EditText) seting.findViewById(R.id.ip)).setText(stub.wapUrl());
        WebViewActivityTest.touch(seting.findViewById(R.id.confirm));
        assertTrue(seting.isFinishing());
        assertEquals(stub.wapUrl(), LocalData.getIp(seting));
        // The answer arrives off the main thread, so waitFor idles the main looper until it is
        // stored. The stub's request log then shows that the newly saved address was used.
        Global.instance().requestTitle();
        Support.waitFor(() -> Global.instance().getTitleResponse() != null);
        assertTrue(stub.requests.contains("/efsWap/title/list.htm"));
    }
}
