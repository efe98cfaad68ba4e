/*
 * Sends one GET or form POST over HttpURLConnection and returns the response body as a UTF-8
 * string, with an optional per-instance cache of bodies keyed by the full URL. requesturl answers
 * from dataCache when allowed; otherwise it gets a configured connection from Configuration, reads
 * the body, updates the cache and records the outcome in errType. While a request runs, the
 * connection sits in urlConnection so cancel can disconnect it from another thread, and
 * requesturl's finally block disconnects and clears it afterwards.
 */
package com.obtalin.core.http;

import com.obtalin.efengshou.common.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class HttpConnection {

	/**
	 * 无错误
	 */
	final static public int ERR_NONE = 200;

	/**
	 * 服务器错误
	 */
	final static public int ERR_SERVER = 500;

	/**
	 * 错误的请求
	 */
	final static public int ERR_INVALID_REQUEST = 400;

	/**
	 * 服务器目前不可用
	 */
	final static public int ERR_SERVER_NOT_AVAILABLE = 503;

	/**
	 * 请求中的数据太大服务器不接受处理
	 */
	final static public int ERR_BIG_REQUEST = 413;

	/**
	 * 服务器拒绝
	 */
	final static public int ERR_REJECT = 403;

	/**
	 * 非法用户
	 */
	final static public int ERR_VALIDATE_ERROR = 401;

	/**
	 * 密码错误
	 */
	final static public int ERR_INVALID_PASSWORD = 422;

	/**
	 * 用户未登录
	 */
	final static public int ERR_NOLOGIN = 423;
	
	/**
	 * 连接超时
	 */
	final static public int ERR_CONNECT_TIMEOUT = 901;

	/**
	 * 其它错误
	 */
	final static public int ERR_OTHERS = 999;
	
	
	/**
	 * Upper bound for dataCache entries, enforced in saveDataCache.
	 */
	private static  int MAX_CACHE_SIZE=30;
	/**
	 * Static, so it holds the result of the latest requesturl call on any instance: ERR_NONE on
	 * success or a cache hit, the HTTP status for a non-200 reply, or ERR_CONNECT_TIMEOUT /
	 * ERR_OTHERS for exceptions.
	 */
	private static int errType = ERR_NONE;
	Map<String, String> dataCache = new HashMap<String, String>();
	
	public void cancel(){
		// 请求线程可能同时在finally中置空该字段，先取到本地变量
		HttpURLConnection connection = urlConnection;
		if (connection!=null){
			connection.disconnect();
			urlConnection=null;
		}
	}
	
	private HttpURLConnection urlConnection = null;

	/**
	 * 释放连接
	 */
	public void Finish() {
		if (urlConnection!=null)
		urlConnection.disconnect();
	}

	/**
	 * 保存数据缓存
	 * @param urlString 参数
	 * @param result 结果
	 */
	private void saveDataCache(String urlString, String result) {
		// The cache is emptied completely instead of trimmed: with 30 entries stored, the next
		// save clears all of them and leaves only the new entry.
		if (dataCache.size() >= MAX_CACHE_SIZE) removeDataCache();
		dataCache.put(urlString, result);
	}

	/**
	 * 清除缓存中的参数（忽略currentPage参数）
	 * @param urlString 参数
	 */
	private void removeDataCache(String urlString) {
		Set<Entry<String, String>> dataSet = dataCache.entrySet();
		Iterator<Entry<String, String>> it = dataSet.iterator();
		while (it.hasNext()) {
			Entry<String, String> e = it.next();
			// Both keys lose every currentPage=<digits> part before comparing, so
			// "list?currentPage=2&t=1" and "list?currentPage=5&t=1" both become "list?&t=1" and
			// the stored entry is removed.
			String ss =   urlString.replaceAll("currentPage=\\d+", "");
			String es = e.getKey().replaceAll("currentPage=\\d+", "");
			if (es.equals(ss)) {
				it.remove();
			}
		}

	}
	
	/**
	 * 清除所有缓存
	 */
	public  void removeDataCache() {
		Set<Entry<String, String>> dataSet = dataCache.entrySet();
		Iterator<Entry<String, String>> it = dataSet.iterator();
		while (it.hasNext()) {
			it.next();
			it.remove();
		}

	}	

	
	/**
	 * 发送GET请求并返回响应内容，失败时返回null
	 * 
	 * @param urlParam 请求地址
	 * @param cache true:缓存请求，否则不缓存
	 */
	public String requesturl(String urlParam,boolean cache){
		return requesturl(urlParam, cache, null);
	}

	/**
	 * 同上；body不为null时以POST表单提交，其中的参数（如密码）不出现在地址中
	 */
	public String requesturl(String urlParam,boolean cache,String body){
		String obj = null;
		 System.err.println(urlParam);
		errType = HttpConnection.ERR_NONE;
		
		// A cache hit returns without touching the network, with errType left at ERR_NONE.
		if (cache&&dataCache.containsKey(urlParam)) {
			obj = dataCache.get(urlParam);
			if (obj!=null) 	return obj; 
		}
		
		try {

			// A null body means GET with a JSON content type; otherwise it is a POST with a form
			// content type, and the body is written before connect().
			urlConnection =  Configuration.getInstance().getHttpURLConnection(urlParam, body==null?"GET":"POST", body==null?"application/json":"application/x-www-form-urlencoded", "");
			if (body!=null) {
				OutputStream out = urlConnection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}

			urlConnection.connect();

			 int response = urlConnection.getResponseCode();// 获取响应代码

			  if (response == HttpURLConnection.HTTP_OK) {
				InputStream in = urlConnection.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buff = new byte[1024];
				while (true) {
					int rc = in.read(buff, 0, 1024);
					if (rc == -1)
						break;
					baos.write(buff,  0, rc);
				}
				byte[] content = baos.toByteArray();
				// An empty body leaves obj null, so a 200 reply with no content returns null and
				// is never cached.
				if (content.length>0) {
					obj = new String(content, "UTF-8");
				}
				in.close();
				baos.close();
				
				
				// An uncached request still refreshes a URL that is already stored: every entry
				// equal to it apart from currentPage is dropped, and the fresh body is stored in
				// its place.
				if (!cache&&dataCache.containsKey(urlParam)){
					removeDataCache(urlParam);
					if (obj!=null) saveDataCache(urlParam,obj);
				}
				if (cache&&obj!=null) saveDataCache(urlParam,obj);
				
				return obj;
			
			} else {
				// Any non-200 status returns null, with the status code kept in errType.
				errType = response;
			}

			

			
		} catch (IOException ie) {
			obj = null;
			errType = ERR_CONNECT_TIMEOUT;
		} catch (Exception e) {
			obj = null;
			errType = ERR_OTHERS;
		}finally{
			// This also runs after the return inside the try, so the connection is released on
			// every path.
			if (urlConnection!=null){
				 urlConnection.disconnect();
				 urlConnection = null;
			}
		}
		
		
		return obj;
	}
}
