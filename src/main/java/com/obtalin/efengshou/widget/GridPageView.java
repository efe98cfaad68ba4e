/*
 * Grid that asks a listener for the next page when the user stops scrolling with its last item in
 * view. onScroll records whether the end is visible and whether the listener says more data
 * exists. When scrolling goes idle with that flag set, onScrollStateChanged increments the page
 * index and passes it with the page size to onPageChanging. Scroll handling is wired in
 * setAdapter, so an adapter must be set and a listener supplied for paging to run.
 */
package com.obtalin.efengshou.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.efengshou.R;

public class GridPageView extends GridView implements AbsListView.OnScrollListener
{
    private static String Tag = "GridPageView" ;
    private OnPageLoadListener listener ;
    /**
     * True only while the last item is visible and the listener returned true; recomputed on every
     * scroll callback.
     */
    private Boolean canLoad = false ;
    /**
     * Starts at 0, so the first request passes 1; nothing in this class resets it.
     */
    private int currentPageIndex = 0 ;
    private int pageSize = 10 ;
    private LinearLayout footerLayout ;
    private String loadMessage = "Loading...." ;
    private boolean isFootRemove = false ;

    public GridPageView(Context context)
    {
        super(context);
    }

    public GridPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setLoadMessage(String msg)
    {
        loadMessage = msg ;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // Replaces any scroll listener set earlier; setting another one after setAdapter would
        // stop paging.
        setOnScrollListener(this);
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (canLoad && scrollState == SCROLL_STATE_IDLE)
        {
            if (listener != null)
            {
                // Example: stopping at the end twice produces calls with indexes 1 and then 2.
                currentPageIndex++ ;
                listener.onPageChanging(pageSize, currentPageIndex);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view,
                         int firstVisibleItem,
                         int visibleItemCount,
                         int totalItemCount)
    {
        // Reset first so any scroll that leaves the end clears the flag.
        canLoad = false ;
        if (listener != null)
        {
            // Example: first visible 20, visible count 5, total 25 gives 25 == 25, so the end is
            // in view.
            if (firstVisibleItem + visibleItemCount == totalItemCount)
            {
                canLoad = listener.canLoadData();
            }
        }
    }

    public void setProggressBarVisible(Boolean isVisible)
    {
        if (footerLayout != null)
        {
            if (isVisible)
            {
                setSelection(this.getAdapter().getCount());
                footerLayout.setVisibility(View.VISIBLE) ;
            }
            else
            {
                // Hiding re-asks the listener so canLoad reflects whether more pages remain.
                if (listener != null) canLoad = listener.canLoadData();
                footerLayout.setVisibility(View.GONE) ;
            }
        }
    }

    public void flushPage()
    {
        if (isFootRemove)
        {

        }
        setSelection(1);
    }

    private void BuildProgressBar()
    {
        footerLayout = new LinearLayout(this.getContext());
        footerLayout.setGravity(Gravity.CENTER);
        footerLayout.setPadding(0, 0, 0, 0);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 0xFFFFFF has alpha 0, so the background is fully transparent.
        footerLayout.setBackgroundColor(0xFFFFFF);
        ProgressBar bar = new ProgressBar(getContext());

        bar.setIndeterminateDrawable(getResources()
                .getDrawable(R.drawable.progressbarstylesmall));

        footerLayout.addView(bar);
        TextView txt = new TextView(getContext());
        txt.setText(loadMessage);
        txt.setTextColor(Color.parseColor("#9E9E9E"));
        footerLayout.addView(txt);
        footerLayout.setVisibility(View.GONE);
    }

    public void setOnPageLoadListener(OnPageLoadListener listener)
    {
        this.listener = listener;
    }

    /**
     * canLoadData gates every request; onPageChanging receives the page size and the new 1-based
     * page index.
     */
    public interface OnPageLoadListener
    {
        public boolean canLoadData();

        public void onPageChanging(int pageSize, int pageIndex);
    }
}
