/*
 * Starts MainActivity against the stub with Global.ACCESSTOKEN set to T1. It then taps each tab
 * and checks that tab's title, page URL, label colours, icon and procedure button. It also drives
 * the tab page's WebViewClient with a link and returns a result to MainActivity, to see which tab
 * reloads with the new token.
 */
package com.obtalin.efengshou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.core.request.Global;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.StubServer;

/** The tabs, a link tapped in a tab page, and the reload after a login through the web. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Parallel arrays indexed by tab, in the order index, loan, land, my; index 2 is the land tab.
     */
    private static final int[] TABS = { R.id.index, R.id.loan, R.id.land, R.id.my };
    private static final int[] TEXTS = { R.id.indexText, R.id.loanText, R.id.landText, R.id.myText };
    private static final int[] IMGS = { R.id.indexImg, R.id.loanImg, R.id.landImg, R.id.myImg };
    private static final int[] PRESSED = { R.drawable.index_press, R.drawable.loan_press, R.drawable.land_press, R.drawable.my_press };

    private StubServer stub;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        stub = Support.stub("1.0.0");
        Configuration.getInstance().init(RuntimeEnvironment.getApplication());
        // This is the token that the index, loan and my pages carry in their URL.
        Global.ACCESSTOKEN = "T1";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.topTitle)).getText().toString();
    }

    private WebView page() {
        // Idling the main looper lets pending work from the last tap run, so the current tab's
        // WebView is the one found.
        shadowOf(Looper.getMainLooper()).idle();
        return (WebView) main.findViewById(R.id.webview);
    }

    private void tap(int tab) {
        main.findViewById(tab).performClick();
    }

    @Test
    public void eachTabSetsItsTitleHighlightAndPage() {
        String[] titles = { "E丰收", "贷款", "土地", "我的" };
        // The land page is the only one without accesstoken; for example, the loan tab loads
        // stub.wapUrl() + loan/index.htm?accesstoken=T1.
        String[] pages = { "index/index.htm?accesstoken=T1", "loan/index.htm?accesstoken=T1", "land/index.htm", "my/index.htm?accesstoken=T1" };
        int orange = main.getResources().getColor(R.color.orange);
        int darkgray = main.getResources().getColor(R.color.darkgray);
        for (int i = 0; i < TABS.length; i++) {
            tap(TABS[i]);
            assertEquals(titles[i], title());
            assertEquals(stub.wapUrl() + pages[i], shadowOf(page()).getLastLoadedUrl());
            // Only the tapped tab's label is orange; the other three are dark gray.
            for (int j = 0; j < TABS.length; j++) {
                assertEquals(i == j ? orange : darkgray, ((TextView) main.findViewById(TEXTS[j])).getCurrentTextColor());
            }
            assertEquals(PRESSED[i], shadowOf(((ImageView) main.findViewById(IMGS[i])).getBackground()).getCreatedFromResId());
            // Of the four tabs, the procedure button shows only on land.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, main.findViewById(R.id.procedure).getVisibility());
        }
    }

    @Test
    public void procedureOpensTheLandProcessPage() {
        tap(R.id.land);
        // Dispatches an ACTION_UP touch; what it starts is a plain activity, not one for a result.
        main.findViewById(R.id.procedure).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(stub.wapUrl() + "land/landjylc.htm", next.getStringExtra("url"));
    }

    @Test
    public void aLinkOpensWebViewActivityForAResultAndLoginReloadsTheTab() {
        tap(R.id.my);
        WebView web = page();
        String link = stub.wapUrl() + "my/login.htm";
        // WebViewFragment's client claims the link and, instead of loading it, has the activity
        // start WebViewActivity for a result with the link as its url extra.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(link, started.intent.getStringExtra("url"));

        // The token changes while the child screen is open, and the reload has to use the new one.
        Global.ACCESSTOKEN = "T2";
        // A result with code 9997 reloads the my tab, whose URL now carries T2.
        shadowOf(main).receiveResult(started.intent, 9997, new Intent());
        assertEquals(stub.wapUrl() + "my/index.htm?accesstoken=T2", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void landTabIsNotReloadedAfterLogin() {
        tap(R.id.land);
        WebView before = page();
        shadowOf(before).getWebViewClient().shouldOverrideUrlLoading(before, stub.wapUrl() + "my/login.htm");
        Global.ACCESSTOKEN = "T2";
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, 9997, new Intent());
        // The same WebView object is still shown, so a result while on the land tab doesn't
        // replace the land page.
        assertEquals(before, page());
    }
}
