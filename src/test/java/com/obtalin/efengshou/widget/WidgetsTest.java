/*
 * Checks ListPageView and GridPageView asking for the next page when a scroll stops at the end,
 * and the list's footer. It checks MyFragmentStatePagerAdapter showing and replacing a list of
 * fragments in a ViewPager. It also checks RefreshImageView fetching, caching, decoding and
 * showing a network image. Both page views report to listListener, which records each request as
 * pageSize:pageIndex in pages and allows loading while more is true. scroll replays what a real
 * list reports, positions first and then the idle state, which is when the views decide.
 */
package com.obtalin.efengshou.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obtalin.core.adapter.MyFragmentStatePagerAdapter;
import com.obtalin.efengshou.Support;
import com.obtalin.efengshou.core.image.Paths;
import com.obtalin.efengshou.core.image.RefreshImageView;
import com.obtalin.efengshou.core.image.ZLAndroidImageData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

/** The paging views, the fragment pager adapter and the network image refresh. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> pages = new ArrayList<String>();
    /**
     * Set to false, the page views must stop asking for pages.
     */
    private boolean more = true;

    private final ListPageView.OnPageLoadListener listListener = new ListPageView.OnPageLoadListener() {
        public boolean canLoadData() { return more; }
        public void onPageChanging(int pageSize, int pageIndex) { pages.add(pageSize + ":" + pageIndex); }
    };

    /** Scrolling that stops with firstVisible + visible items on screen out of total. */
    private static void scroll(AbsListView.OnScrollListener view, int first, int visible, int total) {
        // The views are their own scroll listeners, so the cast names the same object.
        view.onScroll((AbsListView) view, first, visible, total);
        view.onScrollStateChanged((AbsListView) view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listAsksForTheNextPageAtTheEndAndManagesItsFooter() {
        ListPageView list = new ListPageView(activity);
        list.setOnPageLoadListener(listListener);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[20]));
        // The 20 rows plus the footer make 21. The stop at 0+5 is not at the end, while each stop
        // at 16+5 reaches 21 and asks for one page, the index growing: 4:1, then 4:2.
        scroll(list, 0, 5, 21);
        scroll(list, 16, 5, 21);
        scroll(list, 16, 5, 21);
        assertEquals(Arrays.asList("4:1", "4:2"), pages);

        // Position 20 is the footer row that the list added after the 20 items.
        View footer = list.getAdapter().getView(20, null, list);
        list.setProggressBarVisible(true);
        assertEquals(View.VISIBLE, footer.getVisibility());
        list.setProggressBarVisible(false);
        assertEquals(View.GONE, footer.getVisibility());
        // Hiding the bar keeps the footer while more may load. Once canLoadData is false the same
        // call removes it.
        assertEquals(1, list.getFooterViewsCount());
        more = false;
        list.setProggressBarVisible(false);
        assertEquals(0, list.getFooterViewsCount());
        // 15+5 now reaches the 20 items, but more is false, so no third request follows.
        scroll(list, 15, 5, 20);
        assertEquals(2, pages.size());
        // flushPage puts the footer back.
        list.flushPage();
        assertEquals(1, list.getFooterViewsCount());
    }

    @Test
    public void gridAsksForTheNextPageAtTheEnd() {
        GridPageView grid = new GridPageView(activity);
        grid.setOnPageLoadListener(new GridPageView.OnPageLoadListener() {
            public boolean canLoadData() { return listListener.canLoadData(); }
            public void onPageChanging(int pageSize, int pageIndex) { listListener.onPageChanging(pageSize, pageIndex); }
        });
        grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[25]));
        // Only the two stops with 20+5 reaching 25 while more is true ask for a page. The stop at
        // 10 is short of the end, and the last comes after more is off, giving 10:1 and 10:2.
        scroll(grid, 20, 5, 25);
        scroll(grid, 10, 5, 25);
        scroll(grid, 20, 5, 25);
        more = false;
        scroll(grid, 20, 5, 25);
        assertEquals(Arrays.asList("10:1", "10:2"), pages);
    }

    @Test
    public void pagerShowsTheFragmentsOfTheList() {
        FragmentActivity host = (FragmentActivity) activity;
        ViewPager pager = new ViewPager(host);
        // Fragment transactions need their container to have an id, and setContentView attaches
        // the pager so they can run.
        pager.setId(0x7f0a0001);
        host.setContentView(pager);
        MyFragmentStatePagerAdapter adapter = new MyFragmentStatePagerAdapter(host.getSupportFragmentManager());
        List<Fragment> three = Arrays.asList(new Fragment(), new Fragment(), new Fragment());
        adapter.setList(three);
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the current page and its neighbour are added.
        assertTrue(three.get(0).isAdded() && three.get(1).isAdded());
        // Position 7, beyond the three fragments, still yields the first one.
        assertSame(three.get(0), adapter.getItem(7));

        List<Fragment> one = Arrays.asList(new Fragment());
        // Replacing the list changes the count to one, and after idling the new fragment is added.
        adapter.setList(one);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getCount());
        assertTrue(one.get(0).isAdded());
    }

    @Test
    public void imageIsFetchedCachedDecodedAndShownOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 80x60 PNG, served with status 200 for any path.
        ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = Support.serve(png.toByteArray()) + "img/a.png";
        FrameLayout frame = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setTag(url);
        frame.addView(image);
        // Shared by both runs, so the second run must find the image here instead of fetching it.
        HashMap<String, ZLAndroidImageData> cache = new HashMap<String, ZLAndroidImageData>();
        for (int run = 0; run < 2; run++) {
            Thread worker = new Thread(new RefreshImageView(activity, frame, url, cache, 20, 20) {
                public void doBefore() { }
            });
            worker.start();
            // Joining before idling ensures the worker has finished and posted its update before
            // the main looper runs it.
            worker.join();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only one fetch across two runs: the second was served from the cache.
        assertEquals(1, Support.served.get());
        String fileName = cache.keySet().iterator().next();
        // The cache key is also the name of the copy written to the network cache directory.
        assertTrue(new File(Paths.networkCacheDirectory(), fileName).exists());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // From the 80x60 source, the shown bitmap is 40x30, half on each side, with the aspect
        // ratio kept.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }
}
