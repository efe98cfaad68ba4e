/*
 * List that pages like the grid does and also shows a footer holding a progress bar and a load
 * message. The footer is built and attached in setAdapter, and shown or hidden through
 * setProggressBarVisible. Hiding it detaches it completely once the listener reports no more data,
 * and isFootRemove records that. flushPage reattaches a detached footer and jumps to position 1,
 * so callers show the footer while loading, hide it when done and flush when starting over.
 */
package com.obtalin.efengshou.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.efengshou.R;

public class ListPageView extends ListView implements AbsListView.OnScrollListener
{
    private static String Tag = "ListPageView" ;
    private OnPageLoadListener listener ;
    private Boolean canLoad = false ;
    private int currentPageIndex = 0 ;
    /**
     * Default page size is 4 here, against 10 in the grid.
     */
    private int pageSize = 4 ;
    private LinearLayout footerLayout ;
    private String loadMessage = "Loading...." ;
    /**
     * True from the footer's removal in setProggressBarVisible until flushPage adds it back.
     */
    private boolean isFootRemove = false ;

    public ListPageView(Context context)
    {
        super(context);
    }

    public ListPageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setLoadMessage(String msg)
    {
        // The message is read only when the footer is built in setAdapter, so it must be set
        // before that call.
        loadMessage = msg ;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        setOnScrollListener(this);
        // The footer is added before super.setAdapter because ListView on older platform versions
        // accepts footer views only before an adapter is set.
        BuildProgressBar();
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
                // With a footer attached, ListView wraps the adapter, so this count includes the
                // footer row and the selection moves to the end, where the footer is visible.
                setSelection(this.getAdapter().getCount());
                footerLayout.setVisibility(View.VISIBLE) ;
            }
            else
            {
                if (listener != null) canLoad = listener.canLoadData();
                // The footer is detached only when one is attached and the listener reports no
                // more data; otherwise it is just hidden.
                if (getFooterViewsCount() != 0 )
                {
                    if (footerLayout != null && !canLoad)
                    {
                        isFootRemove = true ;
                        Log.i("setProggressBarVisible" , "remove foot View") ;
                        removeFooterView(footerLayout);
                    }
                }
                // The footer is hidden in every branch, so after flushPage reattaches it, it stays
                // hidden until it is shown again.
                footerLayout.setVisibility(View.GONE) ;
            }
        }
    }

    public void flushPage()
    {
        if (isFootRemove)
        {
            if (footerLayout != null)
            {
                // Reattaches the same footerLayout that BuildProgressBar created.
                addFooterView(footerLayout);
                isFootRemove = false ;
            }
        }
        setSelection(1);
    }

    private void BuildProgressBar()
    {
        // Builds only when no footer is attached, so repeated setAdapter calls do not stack
        // footers.
        if (getFooterViewsCount() == 0)
        {
            Log.i(Tag, "BuildProgressBar ");
            footerLayout = new LinearLayout(getContext());
            footerLayout.setGravity(Gravity.CENTER);
            footerLayout.setPadding(0, 0, 0, 0);
            footerLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Alpha is 0, so the background is fully transparent.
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
            addFooterView(footerLayout);
        }
    }

    public void setOnPageLoadListener(OnPageLoadListener listener)
    {
        this.listener = listener;
    }

    /**
     * canLoadData gates every request and the footer's removal; onPageChanging receives the page
     * size and the new 1-based page index.
     */
    public interface OnPageLoadListener
    {
        public boolean canLoadData();

        public void onPageChanging(int pageSize, int pageIndex);
    }
}
