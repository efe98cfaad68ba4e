/*
 * Drives Global's request methods the way screens call them, against a stub holding one user. Each
 * callback code passed to init is recorded in calls. Requests run on a worker and report back
 * through the main looper, so tests wait with Support.waitFor. They then read the outcome from
 * toasts, the progress dialog, Global.ACCESSTOKEN and the stored responses. Some tests repoint the
 * base URLs at a port with no listener, a server that never answers or a fixed body, to reach the
 * network, cancel and parse error paths.
 */
package com.obtalin.efengshou.core.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.obtalin.efengshou.Support;
import com.obtalin.efengshou.common.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.StubServer;

/** The request API as screens use it, through RequestDistribute, DataProcessing and Request. */
@RunWith(RobolectricTestRunner.class)
public class GlobalTest {
    private StubServer stub;
    private Global global;
    /**
     * Callback codes in arrival order; one test checks that order exactly.
     */
    private final List<Short> calls = new CopyOnWriteArrayList<Short>();

    @Before
    public void setUp() throws Exception {
        stub = Support.stub("1.0.0");
        Configuration.DEFAULT_BASEURL = stub.wapUrl();
        StubServer.User user = new StubServer.User();
        user.phone = "13800138000";
        user.password = "old-pw";
        user.userId = "user-7";
        stub.users.put(user.phone, user);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        global = Global.instance();
        // A plain Activity is enough to host the progress dialog and toasts that Global shows.
        global.init(activity, calls::add);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** An address on this machine where nothing listens. */
    private static String nowhere() throws IOException {
        // Binding to port 0 takes a free port, and closing it leaves a port where connections are
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        return "http://127.0.0.1:" + closed.getLocalPort() + "/";
    }

    @Test
    public void loginSetsTheTokenAndPwdUpdateChangesThePassword() throws Exception {
        global.requestLogin("13800138000", "old-pw");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The login callback reports 101, and the stub's user id becomes the token.
        Support.waitFor(() -> calls.contains((short) 101));
        assertEquals("user-7", Global.ACCESSTOKEN);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        global.requestPwdUpdate(Global.ACCESSTOKEN, "old-pw", "new-pw");
        Support.waitFor(() -> calls.contains((short) 104));
        assertEquals(1, global.getPwdUpdateResponse().getCode());
        assertEquals("new-pw", stub.users.get("13800138000").password);
        // No logged request may carry a password parameter, whatever the case of its name.
        for (String r : stub.requests) assertFalse(r, r.matches("(?i).*(password|pwd)=.*"));
    }

    @Test
    public void wrongPasswordLeavesTheTokenAlone() throws Exception {
        global.requestLogin("13800138000", "wrong");
        Support.waitFor(() -> calls.contains((short) 101));
        assertEquals(0, global.getUserResponse().getCode());
        // The token keeps the empty value Support.stub gave it.
        assertEquals("", Global.ACCESSTOKEN);
    }

    @Test
    public void noServerGivesNetworkErrorAndNoCall() throws Exception {
        Configuration.DEFAULT_BASEURL = nowhere() + "efsWap/";
        global.requestLogin("13800138000", "old-pw");
        Support.waitFor(() -> Configuration.NETWORKERROR.equals(ShadowToast.getTextOfLatestToast()));
        // A refused connection shows NETWORKERROR and calls no listener.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aSuccessAndAFailureAnsweredTogetherKeepTheirOwnOutcomes() throws Exception {
        // Only BASIC_URL points nowhere, so exactly one NETWORKERROR toast is expected, while the
        // login on DEFAULT_BASEURL still sets the token.
        Configuration.BASIC_URL = nowhere() + "app/";
        global.requestLogin("13800138000", "old-pw");
        global.requestUpdateVersion();
        global.requestTitle();
        // The worker keeps the title before posting it: by then both earlier answers wait on the
        // main looper, which runs only now.
        for (int i = 0; i < 500 && global.getTitleResponse() == null; i++) Thread.sleep(20);
        // One idle runs the answers queued on the main looper; the condition is true at once.
        Support.waitFor(() -> true);
        assertEquals(Arrays.asList((short) 101, (short) 10002), calls);
        assertEquals("user-7", Global.ACCESSTOKEN);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(Configuration.NETWORKERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreadableAnswerGivesRequestError() throws Exception {
        // An HTML page in place of JSON cannot be parsed, giving REQUESTERROR and no callback.
        Configuration.DEFAULT_BASEURL = Support.serve("<html>维护中</html>".getBytes(StandardCharsets.UTF_8));
        global.requestCodeGet("13800138000");
        Support.waitFor(() -> Configuration.REQUESTERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void aLoginAnswerWithoutItsUserGivesRequestError() throws Exception {
        // A login answer with only a code and no user fields also ends in REQUESTERROR, and the
        // progress dialog must still close.
        Configuration.DEFAULT_BASEURL = Support.serve("{\"code\":1}".getBytes(StandardCharsets.UTF_8));
        global.requestLogin("13800138000", "old-pw");
        Support.waitFor(() -> Configuration.REQUESTERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cancelDropsTheQueuedMissions() throws Exception {
        // The login hangs on a server that never answers, so the version request stays queued.
        ServerSocket silent = new ServerSocket(0);
        // The operating system accepts connections into the socket's backlog, but nothing ever
        // reads or answers them.
        Configuration.DEFAULT_BASEURL = "http://127.0.0.1:" + silent.getLocalPort() + "/efsWap/";
        global.requestLogin("13800138000", "old-pw");
        global.requestUpdateVersion();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button cancels. The queued version request is dropped, and the
        // hung login ends with NETWORKERROR.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Support.waitFor(() -> !dialog.isShowing());
        Support.waitFor(() -> Configuration.NETWORKERROR.equals(ShadowToast.getTextOfLatestToast()));
        // Leaves time for a dropped request to run if it were still queued, before the final idle
        // and checks.
        Thread.sleep(300);
        Support.waitFor(() -> true);
        assertNull(global.getUpdateversionResponse());
        assertTrue(stub.requests.isEmpty());
        assertTrue(calls.isEmpty());
        silent.close();
    }
}
