package com.obtalin.efengshou.widget.webclient;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages that a link opens inside the app's WebView.
 */
public class MyWebViewClient extends WebViewClient {

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
