/*
 * Hosts a WebView that loads the "url" extra, sets the header title from the server title map in
 * Global (keyed by page path), and appends the stored access token to same-site urls. Link clicks
 * go through shouldOverrideUrlLoading, where markers in the page's title decide whether to close,
 * hide back, open a new instance of this activity, hand off to an external viewer, or load in
 * place. canGoBack is shared by that handler, setTitleAndUrl, the back button and the back key.
 * File uploads store mUploadMsg, show a camera/gallery choice, and onActivityResult or a cancel
 * answers it and clears it.
 */
package com.obtalin.efengshou;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.common.LocalData;
import com.obtalin.efengshou.core.request.Global;
import com.obtalin.efengshou.widget.webclient.ImageUtil;
import com.obtalin.efengshou.widget.webclient.MyWebChromeClient;
import com.obtalin.efengshou.widget.webclient.MyWebViewClient;

import java.io.File;
import java.util.HashMap;

public class WebViewActivity extends Activity implements Global.UICallback,MyWebChromeClient.OpenFileChooserCallBack {
	/**
	 * Intent started for camera or gallery, kept so ImageUtil.retrievePath can resolve the
	 * result's file path.
	 */
	private Intent mSourceIntent;
	/**
	 * Pending upload callback from the page; each path that answers it also sets it to null so it
	 * is answered once.
	 */
	private ValueCallback<Uri> mUploadMsg;
	private static final int REQUEST_CODE_PICK_IMAGE = 0;
	private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
	private String url;
	private WebView webView;
	private ProgressBar progressBar;
	private ImageView back;//返回按钮
	private TextView topTitle;//头部标题
	private ImageView add;//新增按钮
	/**
	 * Cleared by "###unableGoBack" and "###onlyClose" titles; while false, back leaves the
	 * activity instead of going back in history.
	 */
	private boolean canGoBack = true;//是否可以返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_web_view);
		// The "url" extra is expected to be present, since it is used below without a null check.
		url = getIntent().getStringExtra("url");
		back = (ImageView) findViewById(R.id.back);//返回按钮
		topTitle = (TextView) findViewById(R.id.topTitle);//头部标题
		add = (ImageView) findViewById(R.id.add);//新增按钮
		if(url.contains("my/wmoney.htm")){//当处于my/wmoney.htm页时，添加按钮显示
			add.setVisibility(View.VISIBLE);
		}else{
			add.setVisibility(View.GONE);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置是否支持JavaScript
		// 设置webview不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setTitleAndUrl also sets the header title as a side effect; the returned url carries the
        // access token for same-site pages.
        webView.loadUrl(setTitleAndUrl(url));
        
        //设置WebChromeClient类
        MyWebChromeClient chromeClient = new MyWebChromeClient(this){
        	@Override
        	public void onProgressChanged(WebView view, int newProgress) {
        		// The bar is only hidden here, at 100, and is never shown again by this code.
        		if (newProgress == 100) {
        			progressBar.setVisibility(View.GONE);
        		}
        	}
        	
        };
        webView.setWebChromeClient(chromeClient);
        
        //设置WebViewClient类
		webView.setWebViewClient(new MyWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        // Example: DEFAULT_BASEURL + "my/a.htm?x=1" becomes "my/a.htm", the key used in
		        // the title map.
		        String pageUrl=url.replaceAll(Configuration.DEFAULT_BASEURL, "");
		        int endIndex = pageUrl.indexOf("?");
		        if(endIndex>-1){
		        	pageUrl = pageUrl.substring(0, endIndex);
		        }
		        HashMap<String, String> titleHashMap = Global.instance().getTitleResponse()!=null ? Global.instance().getTitleResponse().getData() : null;
		        String title = titleHashMap!=null ? titleHashMap.get(pageUrl) : null;//标题列表未返回时按普通页面打开
		        // finish() does not end this method, so the branches below still run for the same
		        // link.
		        if(title!=null && title.contains("###finish")){//当请求返回###finish的时候完成当前页面
					finish();
				}
		        if(title!=null && title.contains("###unableGoBack")){//当请求返回###unableGoBack的时候,返回按钮不可见
		        	back.setVisibility(View.GONE);
		        	// This branch only clears the flag; it becomes true again only when
		        	// setTitleAndUrl sees a mapped title without "###onlyClose".
		        	canGoBack=false;
				}else{//否则其它页面可见
					back.setVisibility(View.VISIBLE);
				}
		        // On login success the token is read from the query, stored globally and locally,
		        // and LOGIN_SUCCEED is returned so the caller reloads with it.
		        if(url.contains("my/loginSucceed.htm")){//判断是否登录成功
		        	Global.ACCESSTOKEN = getAccesstokenOfUrl(url);
		        	LocalData.saveAccesstoken(WebViewActivity.this, Global.ACCESSTOKEN);
		        	Intent i = new Intent();
					setResult(Configuration.LOGIN_SUCCEED, i);
					WebViewActivity.this.finish();
		        }else if(title!=null && title.contains("###blank")){//用于链接打开webViewActivity
		        	Intent intent = new Intent();
					intent.setClass(WebViewActivity.this, WebViewActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					intent.putExtras(bundle);
					// A LOGIN_SUCCEED result from the child makes onActivityResult reload this
					// page with the new token.
					WebViewActivity.this.startActivityForResult(intent, 1);
		        }else if(title!=null && title.contains("###external")){//用于链接上使用外部浏览器打开
		        	Uri uri = Uri.parse(url);
		        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        	startActivity(intent);
		        }else{
		        	view.loadUrl(setTitleAndUrl(url));
		        }
				// Returning true means the WebView never navigates by itself; every link is
				// handled by one of the branches above.
				return true;
			};
		});
		
		//新增按钮事件
		add.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch; down shows the pressed image, up restores it
				// and performs the action.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					add.setBackgroundResource(R.drawable.add_press);
					break;

				case MotionEvent.ACTION_UP:
					add.setBackgroundResource(R.drawable.add_normal);
					Intent i = new Intent();
					i.setClass(WebViewActivity.this, WebViewActivity.class);
					Bundle b = new Bundle();
					b.putString("url", Configuration.DEFAULT_BASEURL +"my/sqykOne.htm");
					i.putExtras(b);
					WebViewActivity.this.startActivityForResult(i, 1);
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		//返回按钮事件
		back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					back.setBackgroundResource(R.drawable.back_press);
					break;

				case MotionEvent.ACTION_UP:
					back.setBackgroundResource(R.drawable.back_normal);
					// Same rule as the back key: history is used only when both the WebView and
					// the title flags allow it.
					if (webView.canGoBack() && canGoBack) {//判断否可以返回上一页面
						back();
					} else {
						finish();
					}
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Goes back in history when possible and allowed; otherwise finishes and still passes the
	 * event to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack() && canGoBack) {
				back();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 返回上一页面
	 */
	private void back() {
		// goBack是异步的，目标页面取自返回前历史中的上一项
		WebBackForwardList history = webView.copyBackForwardList();
		webView.goBack();// 返回上一页面
		// Callers check canGoBack() first, so the current index is at least 1; setTitleAndUrl is
		// called here only for the title, its return is dropped.
		setTitleAndUrl(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
	}
	
	/**
	 * 设置标题，并返回带accesstoken的url
	 */
	private String setTitleAndUrl(String url){
		// Sets the title and canGoBack from the title map for the page path, then returns the url
		// with the token. When no title map exists, both stay unchanged.
		String pageUrl=url.replaceAll(Configuration.DEFAULT_BASEURL, "");
    	int endIndex = pageUrl.indexOf("?");
    	if(endIndex>-1){
    		pageUrl = pageUrl.substring(0, endIndex);
    	}
    	if(Global.instance().getTitleResponse()!=null){
    		HashMap<String, String> titleHashMap = Global.instance().getTitleResponse().getData();
    		if(titleHashMap!=null){
    			String title = titleHashMap.get(pageUrl);
    			// A mapped page without "###onlyClose", or a path missing from the map, turns back
    			// navigation on again.
    			if(title!=null && title.contains("###onlyClose")){//请求返回里面包含###onlyClose是否禁止返回按钮进入上一页
    				canGoBack = false;
    			}else{
    				canGoBack = true;
    			}
    			if(title!=null && title.contains("###")){
    				// Example: "Home###onlyClose" shows "Home"; a missing title sets null text,
    				// clearing the header.
    				String[] titles = title.split("###");
    				title = titles[0];
    			}
    			topTitle.setText(title);
    		}
    	}
		
		// Urls outside the base url are returned unchanged, with no token.
		if(!url.startsWith(Configuration.DEFAULT_BASEURL)){//非本站地址不附带accesstoken
			return url;
		}
		// Example: base + "a.htm?accesstoken=old&x=1" becomes base + "a.htm?x=1", then base +
		// "a.htm?x=1&accesstoken=T".
		String tempUrl = removeAccesstokenOfUrl(url);
		if(tempUrl.contains("?")){
			return tempUrl+"&accesstoken="+Global.ACCESSTOKEN;
		}else{
			return tempUrl+"?accesstoken="+Global.ACCESSTOKEN;
		}
	}
	
	private String getAccesstokenOfUrl(String url){
		// Scans the text after the first "?" (the whole url when there is none) and returns the
		// value of the first parameter containing "accesstoken" with exactly one "="; empty string
		// when none.
		String accesstoken = "";
		String[] parameter = url.substring(url.indexOf("?")+1).split("&");
		for(int i=0;i<parameter.length;i++){
			String p =  parameter[i];
			if(p.contains("accesstoken")){
				String[] ops = parameter[i].split("=");
				if(ops.length==2){
					accesstoken=ops[1];
					break;
				}
			}
		}
		return accesstoken;
	}
	
	private String removeAccesstokenOfUrl(String url){
		// Example: "p?a=1&accesstoken=T&b=2" gives front "p?a=1&", trimmed to "p?a=1", then
		// "p?a=1&b=2"; "p?accesstoken=T" becomes "p".
		if(url.contains("accesstoken=")){
			String[] urlArr = url.split("accesstoken=");
			String frontUrl = urlArr[0];
			if(frontUrl.lastIndexOf("&")==frontUrl.length()-1){//说明&结尾
	    		frontUrl = frontUrl.substring(0, frontUrl.lastIndexOf("&"));
	    	}
			if(frontUrl.lastIndexOf("?")==frontUrl.length()-1){//说明?结尾
				frontUrl = frontUrl.substring(0, frontUrl.lastIndexOf("?"));
			}
			if(urlArr.length==2 && urlArr[1].contains("&")){
				String afterUrl = urlArr[1].substring(urlArr[1].indexOf("&")+1);
				if(frontUrl.contains("?")){
					url = frontUrl+"&"+afterUrl;
				}else{
					url = frontUrl+"?"+afterUrl;
				}
			}else{
				url = frontUrl;
			}
		}
		return url;
	}
	
	@Override
	public void call(short mission) {
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads the starting url with the new token, then still falls through to the checks
		// below.
		if(resultCode==Configuration.LOGIN_SUCCEED){
			webView.loadUrl(setTitleAndUrl(url));
		}
		// Any result other than RESULT_OK answers a pending upload with null so the callback is
		// not left waiting.
		if (resultCode != Activity.RESULT_OK) {
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_PICK_IMAGE:
		case REQUEST_CODE_IMAGE_CAPTURE:
			try {
				if (mUploadMsg != null) {
					// The path comes from the saved source intent (camera) or the returned data
					// (gallery).
					String sourcePath = ImageUtil.retrievePath(this,mSourceIntent, data);
					if (!TextUtils.isEmpty(sourcePath) && (new File(sourcePath).exists())) {
						Uri uri = Uri.fromFile(new File(sourcePath));
						mUploadMsg.onReceiveValue(uri);
					} else {//找不到所选文件时回传null
						mUploadMsg.onReceiveValue(null);
					}
					mUploadMsg = null;
					break;
				} else {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
		// A later chooser request replaces any callback still stored.
		mUploadMsg = uploadMsg;
		showOptions();
	}
	public void showOptions() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(WebViewActivity.this);
		alertDialog.setOnCancelListener(new ReOnCancelListener());
		alertDialog.setItems(R.array.options,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 takes a photo, any other item picks from the gallery; the request code
				// tells onActivityResult which, though both are handled the same.
				if (0 == which) {
					mSourceIntent = ImageUtil.takeBigPicture();
					startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
				} else {
					mSourceIntent = ImageUtil.choosePicture();
					startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
				}
			}
		});
		alertDialog.show();
	}
	/**
	 * 取消时调用mUploadMsg.onReceiveValue(null)
	 */
	private class ReOnCancelListener implements android.content.DialogInterface.OnCancelListener {

		@Override
		public void onCancel(android.content.DialogInterface dialogInterface) {
			// Cancelling the dialog answers the pending upload with null and clears it.
			if (mUploadMsg != null) {
				mUploadMsg.onReceiveValue(null);
				mUploadMsg = null;
			}
		}

	}
}
