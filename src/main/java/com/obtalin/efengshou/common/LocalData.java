/*
 * Persists the server address and the access token in two separate private SharedPreferences
 * files, one key each, writing synchronously with `commit`. The getters return an empty string
 * when nothing is stored, which `Configuration.init` treats as unset.
 */
package com.obtalin.efengshou.common;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalData {
	public static void saveIp(Context context, String ip){
		
		SharedPreferences getSharedPreferences = context.getSharedPreferences("ip", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = getSharedPreferences.edit();
		edit.putString("ip", ip);
		edit.commit();
		
	}
	/**
	 * `Configuration.init` uses this value as the whole base URL, not just a host.
	 */
	public static String getIp(Context context){
		SharedPreferences getSharedPreferences = context.getSharedPreferences("ip", Context.MODE_PRIVATE);
		return getSharedPreferences.getString("ip", "");
	}
	
	public static void saveAccesstoken(Context context, String accesstoken){
		
		SharedPreferences getSharedPreferences = context.getSharedPreferences("accesstoken", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = getSharedPreferences.edit();
		edit.putString("accesstoken", accesstoken);
		edit.commit();
		
	}
	public static String getAccesstoken(Context context){
		SharedPreferences getSharedPreferences = context.getSharedPreferences("accesstoken", Context.MODE_PRIVATE);
		return getSharedPreferences.getString("accesstoken", "");
	}
	
	/**
	 * Clears the whole accesstoken file rather than one key, after which `getAccesstoken` returns
	 * the empty default.
	 */
	public static void delAccesstoken(Context context){
		SharedPreferences getSharedPreferences = context.getSharedPreferences("accesstoken", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = getSharedPreferences.edit();
		edit.clear();
		edit.commit();
	}
	
}
