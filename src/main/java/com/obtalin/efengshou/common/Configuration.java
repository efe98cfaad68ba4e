/*
 * Holds app-wide network settings as mutable statics and builds HTTP connections from them. `init`
 * sets up the single shared instance once: it loads the saved base URL and access token, decides
 * from the APN whether requests go through a fixed proxy, records the screen size and creates the
 * storage directory. `getHttpURLConnection` reads the proxy flag set there, so `init` or `setAPN`
 * must run first; otherwise the flag stays false and requests go direct.
 */
package com.obtalin.efengshou.common;

import android.content.Context;

import com.obtalin.efengshou.core.request.Global;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Configuration {
    
    public static final String DEFAULT_PROXY = "http://10.0.0.172";
    public static final String DEFAULT_PROXYPORT = "80";

    public static final int BUILD_DEVICE = 0;
    public static final int BUILD_EMULATOR = 1;

    public static final int BUILD_ASSIGNTYPE = 2;
    
	public static String TIME_OUT_ALEART = "连接网络超时";
	public static final short LOGIN_SUCCEED = 9997;
	/**
	 * Written by `setAPN` and read only by `setNeedProxy`: `BUILD_DEVICE` turns the proxy on and
	 * `BUILD_EMULATOR` turns it off.
	 */
	public static int build_type = BUILD_DEVICE;
	public static int READ_TIME_OUT = 30 * 1000;
	public static int CONN_TIME_OUT = 15 * 1000;
	public static String SDCARDPATH = "/sdcard";
    public static String DEFAULT_BASIC_URL = "http://www.agri-portal.example/efsWap/";
    public static String BASIC_URL = "http://www.agri-portal.example/app/";
    public static String DEFAULT_BASEURL = DEFAULT_BASIC_URL;
    
    public static String NETWORKERROR = "请求数据失败！";
	public static String REQUESTERROR = "请求数据错误！";
  
    private static final Configuration instance = new Configuration();
    private boolean isNeedProxy = false; 

    public static Configuration getInstance(){
    	return instance;
    }
    public void init(Context context){
    	String tmp = LocalData.getIp(context);
    	
    	// `LocalData` returns an empty string when nothing was saved, so only a non-empty stored
    	// value replaces the default base URL; the same check guards the token below.
    	if(tmp != null && !tmp.equals("")){
    		DEFAULT_BASEURL = tmp;
    	}
    	
    	tmp = LocalData.getAccesstoken(context);
    	if(tmp != null && !tmp.equals("")){
    		Global.ACCESSTOKEN = tmp;
    	}
    	
    	setAPN(context);
    	initMetrics(context);
        Initialization.initStorageDir();    	
    }
    private void setNeedProxy(){
    	
    	if(build_type == BUILD_EMULATOR){
			isNeedProxy = false;
    	}else{
			isNeedProxy = true;
    	}
    }
    public boolean isNeedProxy(){
    	return isNeedProxy;
    }
    /**
     * Only APN names containing cmwap or 3gwap turn the proxy on; uninet and any other name turn
     * it off.
     */
    public void setAPN(Context mContext){
		String apn = PhoneInfoTools.getAPN(mContext);
		if(apn.contains("cmwap"))
		{
			build_type =   BUILD_DEVICE;
			setNeedProxy();
		}
		else if(apn.contains("3gwap")){
			build_type =   BUILD_DEVICE;
			setNeedProxy();
		}
		else if(apn.contains("uninet")){
			build_type =   BUILD_EMULATOR;
			setNeedProxy();
		}else{
			build_type =   BUILD_EMULATOR;
			setNeedProxy();
		}
    }
    private void initMetrics(Context mContext){
    	  Initialization.SCREEN_WIDTH = PhoneInfoTools.getWidth(mContext);
    	  Initialization.SCREEN_HEIGHT = PhoneInfoTools.getHeight(mContext);
    }
	public HttpURLConnection  getHttpURLConnection(String urlString, String reqType, String contentType, String contentLength){
		HttpURLConnection connection = null;
		try{
			if(Configuration.getInstance().isNeedProxy()){
				String proxyUrl = DEFAULT_PROXY + ":" + DEFAULT_PROXYPORT;
				
				// 通过代理访问时，将主机替换为代理地址，原主机放入 X-Online-Host
				String urlPath = urlString.substring(urlString.indexOf("/", urlString.indexOf("http://")+7+1), urlString.length());
				String urlRelay = proxyUrl + urlPath;
				String urlProperty = urlString.substring(urlString.indexOf("http://")+7, urlString.indexOf("/", urlString.indexOf("http://")+7));
				
				URL url = new URL(urlRelay);		
				connection = (HttpURLConnection) url.openConnection();
				
				connection.setDoInput(true);
				if(reqType.toLowerCase().equals("post"))
				{
					connection.setDoOutput(true);
				}
				connection.setConnectTimeout(CONN_TIME_OUT);
				connection.setReadTimeout(READ_TIME_OUT);
				connection.setRequestProperty("X-Online-Host", urlProperty);
			}else{
	            URL url = new URL(urlString);		
				connection  = (HttpURLConnection) url.openConnection();
				
				connection.setDoInput(true);
				if(reqType.toLowerCase().equals("post"))
				{
					connection.setDoOutput(true);
				}
				connection.setConnectTimeout(CONN_TIME_OUT);
				connection.setReadTimeout(READ_TIME_OUT);
			}
			// The method name is passed exactly as given, while the post check above ignores case.
			connection.setRequestMethod(reqType);		
			connection.setRequestProperty("Content-Type", contentType);
			// An empty `contentLength` means no Content-Length header is sent.
			if(contentLength.length()!=0)
				connection.setRequestProperty("Content-Length",  contentLength);
		}
		catch(MalformedURLException e){
		
		}
		catch(IOException e){
			
		}	
		// If parsing or opening fails, the empty catch blocks leave `connection` as it was, so
		// callers may get null or a connection whose method and headers were not all set.
		return connection;
	}
}
