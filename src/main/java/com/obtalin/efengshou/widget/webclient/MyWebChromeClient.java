package com.obtalin.efengshou.widget.webclient;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file requests on to the screen that chooses the file.
 */
public class MyWebChromeClient extends WebChromeClient {

	private OpenFileChooserCallBack mOpenFileChooserCallBack;

	public MyWebChromeClient(OpenFileChooserCallBack openFileChooserCallBack) {
		mOpenFileChooserCallBack = openFileChooserCallBack;
	}

	/**
	 * The file request of the WebView since API 21: the chosen Uri, or null, reaches the page as
	 * an array.
	 */
	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		String[] acceptTypes = fileChooserParams.getAcceptTypes();
		String acceptType = acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : "";
		mOpenFileChooserCallBack.openFileChooserCallBack(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri uri) {
				filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			}
		}, acceptType);
		return true;
	}

	public interface OpenFileChooserCallBack {
		void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
	}
}
