/*
 * Runs each server call of the app synchronously and turns its raw text reply into a parsed
 * response object for a RequestCallback. Every request method follows one pattern: it clears the
 * cancel flag, sets bIsRunning around the call to the Request singleton, and then reports the
 * result. A null or empty reply gives NETWORKERROR, a null result from HttpJsonAdapter or any
 * exception gives REQUESTERROR, and anything else gives success with the parsed object. The
 * request methods are static synchronized, so they share the class monitor and run one at a time,
 * while cancel and resume use a separate lock.
 */
package com.obtalin.efengshou.core.request;

import com.obtalin.core.json.HttpJsonAdapter;
import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.model.RegisterUser;
import com.obtalin.efengshou.model.response.BaseRes;
import com.obtalin.efengshou.model.response.TitleRes;
import com.obtalin.efengshou.model.response.UpdateVersionRes;
import com.obtalin.efengshou.model.response.UserRes;
import com.obtalin.efengshou.model.response.VerificationCodeRes;

/** 
 * function:数据处理类 
 */
public class DataProcessing {

	/**
	 * Set by cancel and cleared by resume and at the start of every request method; a request
	 * method only calls the server when this is false at its check.
	 */
	public static boolean isCancel = false;

	/**
	 * Guards isCancel writes in cancel and resume; it is a different monitor from the class lock
	 * held by the synchronized request methods, so cancel can enter while a request is in
	 * progress.
	 */
	private static Object cancelLock = new Object();
	
	/**
	 * True only from just before the Request call in a request method until that call returns;
	 * read through isbIsRunning.
	 */
	private static boolean bIsRunning = false;

	public DataProcessing() {
		super();
	}
	
	public static boolean isbIsRunning() {
		return bIsRunning;
	}

	public static void setbIsRunning(boolean bIsRunning) {
		DataProcessing.bIsRunning = bIsRunning;
	}

	private static void hold() {
	}
	
	public static void resume() {
		synchronized(cancelLock) {
			isCancel = false;
		}
	}

	/**
	 * Sets the flag, then forwards to the Request singleton's cancel, which Request inherits
	 * because it defines none of its own.
	 */
	public static void cancel() {
		synchronized(cancelLock) {
			isCancel = true;
			Request.getInstance().cancel();
		}		
	}
	
	/**
	 * 登录 
	 * @param account 账号
	 * @param password 密码
	 * @param callback 回调方法
	 * @param missionId 请求编号
	 */
	public synchronized static void login(String account,String password,RequestCallback callback,short missionId) {
		// Clearing the flag first means a cancel issued before this request began does not stop
		// it.
		isCancel = false;
		hold();
		try {
			if (!isCancel) {
				bIsRunning = true;
				// Blocks this thread until the reply text is back; because the method holds the
				// class lock, any other request method waits until then.
				String response = Request.getInstance().login(account,password);
				bIsRunning = false;
				// A null or empty reply is reported as a network failure, and no JSON parse is
				// tried.
				if (response == null || response.equals(""))
					callback.fail(missionId, Configuration.NETWORKERROR);
				else {
					// HttpJsonAdapter maps the JSON text onto UserRes; a null result is reported
					// as REQUESTERROR rather than success.
					UserRes _res = HttpJsonAdapter.getInstance().get(response, UserRes.class);
					if (_res != null)
						callback.success(missionId, _res);
					else
						callback.fail(missionId, Configuration.REQUESTERROR);
				}
			} 
		} catch (Exception _ex) {
			// Exceptions from the request or from parsing are printed and turned into a fail with
			// REQUESTERROR, so the caller gets a callback rather than an exception.
			_ex.printStackTrace();
			callback.fail(missionId, Configuration.REQUESTERROR);
		}
	}

	/**
	 * 公众注册
	 * @param user 用户
	 * @param callback 回调方法
	 * @param missionId 请求编号
	 */
	public synchronized static void register(RegisterUser user,RequestCallback callback,short missionId) {
		isCancel = false;
		hold();
		try {
			if (!isCancel) {
				bIsRunning = true;
				// Registration follows the same flow as login but parses the reply into the
				// generic BaseRes.
				String response = Request.getInstance().register(user);
				bIsRunning = false;
				if (response == null || response.equals(""))
					callback.fail(missionId, Configuration.NETWORKERROR);
				else {
					BaseRes _res = HttpJsonAdapter.getInstance().get(response, BaseRes.class);
							
					if (_res != null)
						callback.success(missionId, _res);
					else
						callback.fail(missionId, Configuration.REQUESTERROR);
				}
			} 
		} catch (Exception _ex) {
			_ex.printStackTrace();
			callback.fail(missionId, Configuration.REQUESTERROR);
		}
		
	}

	/**
	 * 根据手机号获取验证码
	 * @param phone 手机号
	 * @param callback 回调方法
	 * @param missionId 请求编号
	 */
	public synchronized static void codeGet(String phone,RequestCallback callback,short missionId) {
		isCancel = false;
		hold();
		try {
			if (!isCancel) {
				bIsRunning = true;
				String response = Request.getInstance().codeGet(phone);
				bIsRunning = false;
				if (response == null || response.equals(""))
					callback.fail(missionId, Configuration.NETWORKERROR);
				else {
					// codeGet and phoneCode both parse into VerificationCodeRes; they differ only
					// in the Request call, by phone number here and by account in phoneCode.
					VerificationCodeRes _res = HttpJsonAdapter.getInstance().get(response, VerificationCodeRes.class);
					if (_res != null)
						callback.success(missionId, _res);
					else
						callback.fail(missionId, Configuration.REQUESTERROR);
				}
			} 
		} catch (Exception _ex) {
			_ex.printStackTrace();
			callback.fail(missionId, Configuration.REQUESTERROR);
		}
	}
	
	
	/**
	 * 找回密码时根据账号获取验证码
	 * @param account 账号
	 * @param callback 回调方法
	 * @param missionId 请求编号
	 */
	public synchronized static void phoneCode(String account,RequestCallback callback,short missionId) {
		isCancel = false;
		hold();
		try {
			if (!isCancel) {
				bIsRunning = true;
				String response = Request.getInstance().phoneCode(account);
				bIsRunning = false;
				if (response == null || response.equals(""))
					callback.fail(missionId, Configuration.NETWORKERROR);
				else {
					VerificationCodeRes _res = HttpJsonAdapter.getInstance().get(response, VerificationCodeRes.class);
					if (_res != null)
						callback.success(missionId, _res);
					else
						callback.fail(missionId, Configuration.REQUESTERROR);
				}
			} 
		} catch (Exception _ex) {
			_ex.printStackTrace();
			callback.fail(missionId, Configuration.REQUESTERROR);
		}
	}
	
 
	/**
	 * 修改密码
	 * @param userId 用户标识
	 * @param oldPwd 原密码
	 * @param newPwd 新密码
	 * @param callback 回调方法
	 * @param missionId 请求编号
	 */
	public synchronized static void pwdUpdate(String userId,String oldPwd,String newPwd,RequestCallback callback,short missionId) {
		isCancel = false;
		hold();
		try {
			if (!isCancel) {
				bIsRunning = true;
				// Old and new passwords go to Request.pwdUpdate, which sends them outside the URL.
				String response = Request.getInstance().pwdUpdate(userId,oldPwd,newPwd);
				bIsRunning = false;
				if (response == null || response.equals(""))
					callback.fail(missionId, Configuration.NETWORKERROR);
				else {
					BaseRes _res = HttpJsonAdapter.getInstance().get(response, BaseRes.class);
							
					if (_res != null)
						callback.success(missionId, _res);
					else
						callback.fail(missionId, Configuration.REQUESTERROR);
				}
			} 
		} catch (Exception _ex) {
			_ex.printStackTrace();
			callback.fail(missionId, Configuration.REQUESTERROR);
		}
		
	}

	/**
	 * 找回密码
	 * @param account 账号
	 * @param securityCode 验证码
	 * @param passWord 新密码
	 * @param callback 回调方法
	 * @param missionId 请求编号
	 */
	public synchronized static void retrievePassword(String account,String securityCode,String passWord,RequestCallback callback,short missionId) {
		isCancel = false;
		hold();
		try {
			if (!isCancel) {
				bIsRunning = true;
				// Recovery sends account, code and new password together; the parsed BaseRes is
				// handed on whatever its code.
				String response = Request.getInstance().retrievePassword(account,securityCode,passWord);
				bIsRunning = false;
				if (response == null || response.equals(""))
					callback.fail(missionId, Configuration.NETWORKERROR);
				else {
					BaseRes _res = HttpJsonAdapter.getInstance().get(response, BaseRes.class);
							
					if (_res != null)
						callback.success(missionId, _res);
					else
						callback.fail(missionId, Configuration.REQUESTERROR);
				}
			} 
		} catch (Exception _ex) {
			_ex.printStackTrace();
			callback.fail(missionId, Configuration.REQUESTERROR);
		}
		
	}
	
	/**
	 * 更新版本
	 * @param callback 回调方法
	 * @param missionId 请求编号
	 */
	public synchronized static void updateVersion(RequestCallback callback,short missionId) {
		isCancel = false;
		hold();
		try {
			if (!isCancel) {
				bIsRunning = true;
				// Takes no arguments; Request sends this lookup to a different base URL from the
				// other calls.
				String response = Request.getInstance().updateVersion();
				bIsRunning = false;
				if (response == null || response.equals(""))
					callback.fail(missionId, Configuration.NETWORKERROR);
				else {
					UpdateVersionRes _res = HttpJsonAdapter.getInstance().get(response, UpdateVersionRes.class);
					if (_res != null)
						callback.success(missionId, _res);
					else
						callback.fail(missionId, Configuration.REQUESTERROR);
				}
			} 
		} catch (Exception _ex) {
			_ex.printStackTrace();
			callback.fail(missionId, Configuration.REQUESTERROR);
		}
	}
	
	/**
	 * 获取旗帜
	 * @param callback 回调方法
	 * @param missionId 请求编号
	 */
	public synchronized static void title(RequestCallback callback,short missionId) {
		isCancel = false;
		hold();
		try {
			if (!isCancel) {
				bIsRunning = true;
				String response = Request.getInstance().title();
				bIsRunning = false;
				if (response == null || response.equals(""))
					callback.fail(missionId, Configuration.NETWORKERROR);
				else {
					// Parses into TitleRes; otherwise the same flow as the other request methods.
					TitleRes _res = HttpJsonAdapter.getInstance().get(response, TitleRes.class);
					if (_res != null)
						callback.success(missionId, _res);
					else
						callback.fail(missionId, Configuration.REQUESTERROR);
				}
			} 
		} catch (Exception _ex) {
			_ex.printStackTrace();
			callback.fail(missionId, Configuration.REQUESTERROR);
		}
	}
	
}
