/*
 * Drives RegisterActivity and RetrievePasswordActivity against a stub server by typing into
 * fields, asking for a code, copying the code the stub issued from stub.codes, and pressing the
 * buttons. A check made on the device shows up as its toast, with the matching method absent from
 * stub.requests. A server result shows up in stub.users, in a server toast, or in the screen
 * finishing.
 */
package com.obtalin.efengshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.core.request.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import stub.StubServer;

/** Registration and password reset, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String PHONE = "13912345678";
    private StubServer stub;
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        stub = Support.stub("1.0.0");
        // Sets the base URL to the stub's address before any screen is built.
        Configuration.DEFAULT_BASEURL = stub.wapUrl();
    }

    @After
    public void tearDown() {
        stub.stop();
        // Runs after every test over the complete request list: no recorded request may contain
        // the word password in any letter case.
        for (String r : stub.requests) assertFalse(r, r.toLowerCase().contains("password"));
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps 获取验证码 and types the code that the stub issued. */
    private void getCode(int codeField) throws Exception {
        // The test waits for the button to turn disabled instead of reading stub.codes at once,
        // which gives the code request time to run.
        screen.findViewById(R.id.vertify).performClick();
        Support.waitFor(() -> !screen.findViewById(R.id.vertify).isEnabled());
        type(codeField, stub.codes.get(PHONE));
    }

    private void register() {
        // Clearing the toasts first makes the latest toast the answer to this press alone.
        ShadowToast.reset();
        WebViewActivityTest.touch(screen.findViewById(R.id.register));
    }

    private void fillRegistration() throws Exception {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(3);
        type(R.id.zjhm, "E1234567");
        type(R.id.name, "张三");
        type(R.id.phone, PHONE);
        type(R.id.password, "pw-1");
        type(R.id.passwordtwo, "pw-1");
        getCode(R.id.code);
        // This first click ticks the agreement; registrationChecksStopTheRequest clicks it again
        // to untick it.
        screen.findViewById(R.id.choice).performClick();
    }

    private void assertToastAndNothingSent(String toast, String method) {
        // The check has to show its toast and also keep that method from ever reaching the stub.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        for (String r : stub.requests) assertFalse(r, r.contains("method=" + method));
    }

    @Test
    public void registerWithTheIssuedCodeThenAgainWithTheSamePhone() throws Exception {
        fillRegistration();
        register();
        // The screen finishing marks success, and the stub then holds the new user under the phone
        // number.
        Support.waitFor(() -> screen.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("4", stub.users.get(PHONE).zjlx);
        assertEquals("张三", stub.users.get(PHONE).name);

        fillRegistration();
        register();
        // The same phone number a second time: the server refuses it with 该手机号已注册, and the screen
        // stays open.
        Support.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Sixty simulated seconds end the countdown that getCode started, which brings back the
        // button's label and its enabled state.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.vertify).isEnabled());
        assertEquals("获取验证码", ((TextView) screen.findViewById(R.id.vertify)).getText().toString());
    }

    @Test
    public void registrationChecksStopTheRequest() throws Exception {
        screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // An empty phone number and a ten-digit one, one digit short, are both refused before any
        // codeGet request.
        screen.findViewById(R.id.vertify).performClick();
        assertToastAndNothingSent("请输入手机号码", "codeGet");
        type(R.id.phone, "1391234567");
        screen.findViewById(R.id.vertify).performClick();
        assertToastAndNothingSent("请输入正确的手机号码", "codeGet");

        fillRegistration();
        // Picks a six-digit code that is sure to differ from the issued one: 111111 if the stub
        // issued 000000, otherwise 000000.
        type(R.id.code, "000000".equals(stub.codes.get(PHONE)) ? "111111" : "000000");
        register();
        assertToastAndNothingSent("短信验证码不准确", "volRegister");
        type(R.id.code, stub.codes.get(PHONE));
        type(R.id.passwordtwo, "pw-2");
        register();
        assertToastAndNothingSent("密码两次输入不一致", "volRegister");
        type(R.id.passwordtwo, "pw-1");
        // A second click unticks the agreement, so the agreement is left as the only failing
        // check.
        screen.findViewById(R.id.choice).performClick();
        register();
        assertToastAndNothingSent("请阅读注册协议", "volRegister");
    }

    private void openReset() {
        // Seeds the stub with an account for PHONE, with password old and user id user-9; the
        // reset and the later login both use it.
        StubServer.User user = new StubServer.User();
        user.phone = PHONE;
        user.password = "old";
        user.userId = "user-9";
        stub.users.put(PHONE, user);
        screen = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        type(R.id.account, PHONE);
    }

    private void submit(String toast) {
        ShadowToast.reset();
        WebViewActivityTest.touch(screen.findViewById(R.id.submit));
        assertToastAndNothingSent(toast, "phoneCodeCheck");
    }

    @Test
    public void resetWithTheIssuedCodeThenLoginWithTheNewPassword() throws Exception {
        openReset();
        getCode(R.id.securityCode);
        type(R.id.password, "new");
        type(R.id.passwordtwo, "new");
        WebViewActivityTest.touch(screen.findViewById(R.id.submit));
        Support.waitFor(() -> screen.isFinishing());
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // A login with the new password sets Global.ACCESSTOKEN to the seeded user id, which shows
        // the reset reached the stub.
        Global.instance().requestLogin(PHONE, "new");
        Support.waitFor(() -> "user-9".equals(Global.ACCESSTOKEN));
    }

    @Test
    public void resetChecksRunInTheirOrder() throws Exception {
        openReset();
        type(R.id.account, "13900000000");
        // With an unknown account, the server answers 账号不存在 and the button stays enabled, with no
        // countdown.
        screen.findViewById(R.id.vertify).performClick();
        Support.waitFor(() -> "账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.vertify).isEnabled());
        // Each submit fixes the previous fault, so the toasts follow the order of the checks:
        // account, code, password, repeat, match.
        type(R.id.account, "");
        submit("请输入账号");
        type(R.id.account, PHONE);
        // An empty code field asks for the six-digit code, while a non-empty wrong one, even x, is
        // reported as inaccurate.
        submit("请输入6位短信验证码");
        getCode(R.id.securityCode);
        type(R.id.securityCode, "x");
        submit("短信验证码不准确");
        type(R.id.securityCode, stub.codes.get(PHONE));
        submit("请输入密码");
        type(R.id.password, "new");
        submit("请输入重复密码");
        type(R.id.passwordtwo, "other");
        submit("密码两次输入不一致");
    }
}
