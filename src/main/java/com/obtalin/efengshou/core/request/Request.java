/*
 * Builds the server URL for each account operation and sends it through the requesturl method
 * inherited from HttpConnection, returning the raw reply text for DataProcessing to parse. Query
 * values are URL-encoded as UTF-8, and passwords go in a separate name=value string passed as the
 * third argument instead of in the URL. The single shared instance is created when the class
 * loads.
 */
package com.obtalin.efengshou.core.request;

import com.obtalin.core.http.HttpConnection;
import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.model.RegisterUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** 
 * function:请求方法体类 
 */
public class Request extends HttpConnection{
	
	/** 获取实例  */
	private final static Request instance = new Request();
	
	/**
	 * 处理完成后，直接返回单例对象
	 * @return 单例对象
	 */
	public static Request getInstance() {
		return instance;
	}

	/**
	 * 对请求参数值进行URL编码
	 * @param value 参数值
	 * @return 编码后的参数值
	 */
	private static String encode(Object value) {
		// String.valueOf turns null into the text "null", so a missing value is sent as that word;
		// spaces become +, e.g. "a b" gives "a+b".
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Every Java runtime must support UTF-8, so this fallback to the unencoded text is not
			// expected to run.
			return text;
		}
	}

	/**
	 * 登录
	 * @param account 账号
	 * @param password 密码
	 * @return 服务器响应
	 */
	public String login(String account,String password) {
		String urlString = Configuration.DEFAULT_BASEURL + "webService.do?method=login";
		urlString += "&account="+encode(account);
		// The password is kept out of the URL and passed as a name=value string in the third
		// argument.
		return super.requesturl(urlString, false, "password="+encode(password));
	}
	
	/**
	 * 公众注册
	 * @param user 用户信息
	 * @return
	 */
	public String register(RegisterUser user) {
		String urlString = Configuration.DEFAULT_BASEURL + "webService.do?method=volRegister";
		try {
			urlString += "&zjlx="+encode(user.getZjlx());
			urlString += "&zjhm="+encode(user.getZjhm());
			// The name is encoded directly, which is why the checked exception is caught here; a
			// null name raises NullPointerException instead of becoming "null".
			urlString += "&name="+URLEncoder.encode(user.getName(),"UTF-8");
			urlString += "&phone="+encode(user.getPhone());
			urlString += "&areaId="+encode(user.getAreaId());
			urlString += "&code="+encode(user.getCode());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return super.requesturl(urlString, false, "password="+encode(user.getPassword()));
	}

	/**
	 * 验证码获取
	 * @param phone 手机号码
	 * @return
	 */
	public String codeGet(String phone) {
		String urlString = Configuration.DEFAULT_BASEURL + "webService.do?method=codeGet";
		urlString += "&phone="+encode(phone);
		return super.requesturl(urlString, false);
	}
	
	
	
	/**
	 * 找回密码手机号信息
	 * @param account 手机号码
	 * @return
	 */
	public String phoneCode(String account) {
		String urlString = Configuration.DEFAULT_BASEURL + "webService.do?method=phoneCode";
		urlString += "&account="+encode(account);
		return super.requesturl(urlString, false);
	}
	
	
	/**
	 * 修改密码
	 * @param userId 用户标识
	 * @param oldPwd 原密码
	 * @param newPwd 新密码
	 * @return
	 */
	public String pwdUpdate(String userId,String oldPwd,String newPwd) {
		String urlString = Configuration.DEFAULT_BASEURL + "webService.do?method=pwdUpdate";
		urlString += "&userId="+encode(userId);
		// Both passwords share one string joined with &, e.g. oldPwd=a&newPwd=b.
		return super.requesturl(urlString, false, "oldPwd="+encode(oldPwd)+"&newPwd="+encode(newPwd));
	}
	
	/**
	 * 找回密码
	 * @param account 手机号
	 * @param securityCode 验证码
	 * @param passWord 新密码
	 * @return
	 */
	public String retrievePassword(String account,String securityCode,String passWord){
		// Recovery uses the phoneCodeCheck method, sending account and code in the URL and the new
		// password in the third argument.
		String urlString = Configuration.DEFAULT_BASEURL + "webService.do?method=phoneCodeCheck";
		urlString += "&account="+encode(account);
		urlString += "&securityCode="+encode(securityCode);
		return super.requesturl(urlString, false, "passWord="+encode(passWord));
	}
	
	/**
	 * 版本更新
	 * @return
	 */
	public String updateVersion(){
		// Version lookup uses BASIC_URL, while the other calls use DEFAULT_BASEURL.
		String urlString = Configuration.BASIC_URL + "api/v1/version/getVersion.htm";
		return super.requesturl(urlString, false);
	}
	
	/**
	 * 旗帜信息
	 * @return
	 */
	public String title(){
		String urlString = Configuration.DEFAULT_BASEURL + "title/list.htm";
		return super.requesturl(urlString, false);
	}
	
}
