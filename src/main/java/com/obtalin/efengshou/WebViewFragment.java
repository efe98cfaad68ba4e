package com.obtalin.efengshou;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obtalin.efengshou.widget.webclient.MyWebViewClient;

/**
 * A tab page: loads the "url" argument; a link tapped in it opens WebViewActivity, started for a
 * result so that a login there reaches MainActivity.onActivityResult.
 */
public class WebViewFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_web_view, container, false);
		WebView webView = (WebView) view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new MyWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				getActivity().startActivityForResult(intent, 1);
				return true;
			}
		});
		webView.loadUrl(getArguments().getString("url"));
		return view;
	}
}
