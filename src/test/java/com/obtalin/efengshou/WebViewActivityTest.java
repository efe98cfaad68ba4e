/*
 * Exercises WebViewActivity against the stub's title list. It checks how page titles, access-token
 * query parameters, the add and back buttons, marker URLs and the login result shape what the
 * activity loads and starts. setUp points DEFAULT_BASEURL at the stub's WAP address, waits for the
 * title list, then sets the token T1 that own-site URLs are expected to carry. The shadow WebView
 * records no history of its own, so open and follow push each newly loaded URL into it, which the
 * back tests rely on.
 */
package com.obtalin.efengshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.common.LocalData;
import com.obtalin.efengshou.core.request.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/** WebViewActivity, its login through the web included, with the title list that the stub serves. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private StubServer stub;
    private String base;
    private WebViewActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        stub = Support.stub("1.0.0");
        base = stub.wapUrl();
        // Pages are opened relative to this base, and only URLs under it get the token rewriting
        // seen in the tests.
        Configuration.DEFAULT_BASEURL = base;
        Global.instance().requestTitle();
        Support.waitFor(() -> Global.instance().getTitleResponse() != null);
        // Set after the title request, so pages get T1 rather than the empty token that
        // Support.stub left.
        Global.ACCESSTOKEN = "T1";
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    static void touch(View view) {
        // A down followed by an up acts as a tap, firing the view's touch or click handling.
        // SetingActivityTest uses this too.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void open(String page) {
        activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", base + page)).setup().get();
        web = (WebView) activity.findViewById(R.id.webView);
        // Records the first load as a history entry, so after one follow the WebView has a page to
        // go back to.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
    }

    /** A link tapped in the page; the WebView's own part, its history, is kept here. */
    private void follow(String url) {
        String before = shadowOf(web).getLastLoadedUrl();
        // The client must claim every URL by returning true, leaving the loading to the activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        // Only a URL that actually loaded is added. Markers that finish the screen or start
        // another leave the last loaded URL unchanged and add no entry.
        if (!before.equals(shadowOf(web).getLastLoadedUrl())) shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.topTitle)).getText().toString();
    }

    @Test
    public void pageGetsItsTitleAndTokenAndTheAddButtonOnlyOnWmoney() {
        open("my/wmoney.htm");
        assertEquals("我的理财", title());
        assertEquals(base + "my/wmoney.htm?accesstoken=T1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add).getVisibility());
        touch(activity.findViewById(R.id.add));
        // The add button opens another WebViewActivity for a result, on my/sqykOne.htm under the
        // same base.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(base + "my/sqykOne.htm", next.intent.getStringExtra("url"));

        open("my/index.htm");
        assertEquals("我的", title());
        assertEquals(View.GONE, activity.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void ownSiteLinksGetTheCurrentTokenOthersLoadAsTheyAre() {
        open("my/index.htm");
        // An old accesstoken in the middle is dropped and the current one appended at the end:
        // a=1&accesstoken=OLD&b=2 becomes a=1&b=2&accesstoken=T1.
        follow(base + "my/sqykOne.htm?a=1&accesstoken=OLD&b=2");
        assertEquals(base + "my/sqykOne.htm?a=1&b=2&accesstoken=T1", shadowOf(web).getLastLoadedUrl());
        assertEquals("申请用款", title());
        follow(base + "loan/index.htm?accesstoken=OLD");
        assertEquals(base + "loan/index.htm?accesstoken=T1", shadowOf(web).getLastLoadedUrl());
        // A foreign host loads exactly as given, its OLD token included.
        follow("http://other.example/page.htm?accesstoken=OLD");
        assertEquals("http://other.example/page.htm?accesstoken=OLD", shadowOf(web).getLastLoadedUrl());
        // Even with no title list stored, own-site links still get the current token.
        Global.instance().setTitleResponse(null);
        follow(base + "my/logout.htm");
        assertEquals(base + "my/logout.htm?accesstoken=T1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void markersFinishHideBackOpenBlankAndExternal() {
        open("my/index.htm");
        // payResult hides the back button and takes its title from the list.
        follow(base + "my/payResult.htm");
        assertEquals(View.GONE, activity.findViewById(R.id.back).getVisibility());
        assertEquals("支付结果", title());

        // This detail link is expected to open a new WebViewActivity for a result on the same URL,
        // rather than load in place.
        follow(base + "loan/detail.htm?id=3");
        ShadowActivity.IntentForResult blank = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), blank.intent.getComponent().getClassName());
        assertEquals(base + "loan/detail.htm?id=3", blank.intent.getStringExtra("url"));

        // This map link goes out as an ACTION_VIEW intent, and the screen stays open.
        follow(base + "land/map.htm");
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(base + "land/map.htm", external.getDataString());
        assertFalse(activity.isFinishing());

        follow(base + "my/logout.htm");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesBackInHistoryOrCloses() {
        open("my/index.htm");
        follow(base + "my/wmoney.htm");
        touch(activity.findViewById(R.id.back));
        // One goBack call, and the title returns to the previous page's.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("我的", title());
        assertFalse(activity.isFinishing());
        // With only the first entry left, back closes the screen instead.
        touch(activity.findViewById(R.id.back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyCloseMakesBackCloseThoughThereIsHistory() {
        open("my/index.htm");
        follow(base + "my/login.htm");
        // After login.htm the back key finishes at once without calling goBack, although history
        // holds two entries.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginSucceedSavesTheTokenAndFinishesWith9997() {
        open("my/login.htm");
        // The token in loginSucceed's query becomes both the global and the stored token, and the
        // screen finishes with result code 9997.
        follow(base + "my/loginSucceed.htm?accesstoken=T9");
        assertEquals("T9", Global.ACCESSTOKEN);
        assertEquals("T9", LocalData.getAccesstoken(activity));
        assertEquals(9997, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLoginInAScreenItOpenedReloadsItsPage() {
        open("my/wmoney.htm");
        touch(activity.findViewById(R.id.add));
        Global.ACCESSTOKEN = "T9";
        // Result 9997 delivered to the opener makes it reload its own page with the token set
        // meanwhile, T9, in place of T1.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 9997, new Intent());
        assertEquals(base + "my/wmoney.htm?accesstoken=T9", shadowOf(web).getLastLoadedUrl());
    }
}
