/*
 * Bridges UI screens and the request layer. The request methods pack their arguments into an
 * Object array and hand them to RequestDistribute with this object as the RequestCallback. On a
 * reply, success stores the parsed response in the matching field and posts a Message whose what
 * is the mission id, while fail posts one carrying an error text in obj. The Handler then shows
 * that text as a toast, or notifies the UICallback registered for the mission and the current one,
 * and closes the progress dialog. Screens read the stored response through the getters once their
 * UICallback fires, and an init with a Context must run before any toast or dialog is shown.
 */
package com.obtalin.efengshou.core.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obtalin.efengshou.WelcomeActivity;
import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.model.RegisterUser;
import com.obtalin.efengshou.model.response.BaseRes;
import com.obtalin.efengshou.model.response.TitleRes;
import com.obtalin.efengshou.model.response.UpdateVersionRes;
import com.obtalin.efengshou.model.response.UserRes;
import com.obtalin.efengshou.model.response.VerificationCodeRes;

import java.util.HashMap;
import java.util.Map;

public class Global implements RequestCallback {
	// 每页记录数
	public static int DEFAULT_COUNT = 10;
	// 用户ID
	public static String ACCESSTOKEN = "";
	
	/**
	 * Set by every constructor call, so the most recently constructed Global is the one instance
	 * returns.
	 */
	private static Global global;
	private Context myContext;
	private UICallback curCallBack;
	/**
	 * UI callbacks keyed by mission id as decimal text, e.g. mission 3 is stored under "3"; a
	 * later init with the same id replaces the earlier callback.
	 */
	private Map<String,UICallback> uICallbacks = new HashMap<String,UICallback>();
	/**
	 * Non-null only while a dialog from showProgressDialog is open; it is reset to null on dismiss
	 * so a later login can create a fresh one.
	 */
	private ProgressDialog dialog;
	
	private UserRes userResponse;					      //登录
	private BaseRes registerResponse;					  //注册
	private VerificationCodeRes codeGetResponse;          //根据手机号获取验证码
	private VerificationCodeRes phoneCodeResponse;        //找回密码获取验证码
	private BaseRes pwdUpdateResponse;                    //修改密码 
	private BaseRes retrievePasswordResponse;             //找回密码	
	private UpdateVersionRes updateVersionResponse;                  //更新版本
	private TitleRes titleResponse;
	
	public Global() {
		super();
		global = this;
	}
	
	public static Global instance(){ 
		// Returns the last constructed Global, or constructs one, which the constructor then makes
		// the shared instance.
		return global!=null?global:new Global();
	}
	
	public void init(UICallback uiCallback){
		this.curCallBack = uiCallback;
	}
	
	public void init(Context context,UICallback uiCallback){
		this.myContext = context;
		this.curCallBack = uiCallback;
	}	
	
	/**
	 * Registers a callback for one mission id alongside curCallBack, and the handler calls both
	 * when that mission succeeds; unlike the other overloads, this one leaves curCallBack
	 * unchanged.
	 */
	public void init(Context context,UICallback uiCallback,short missonId) {
		this.myContext = context;
		this.uICallbacks.put(""+missonId, uiCallback);
	}
	
	public Context getMyContext() {
		return myContext;
	}

	public void setMyContext(Context myContext) {
		this.myContext = myContext;
	}

	public void setCurCallBack(UICallback curCallBack) {
		this.curCallBack = curCallBack;
	}

	public UICallback getCurCallBack() {
		return curCallBack;
	}

	private void showNotice(String _msg) {
		// Toast needs myContext, so an init overload taking a Context must have run first.
		Toast.makeText(myContext, _msg, 2000).show();
	}
	
	public ProgressDialog getDialog() {
		return dialog;
	}

	public void setDialog(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	private void showProgressDialog() {
		// Keeps at most one dialog open at a time, and shows none while myContext is a
		// WelcomeActivity.
		if ((dialog == null) && !(myContext instanceof WelcomeActivity)) {
			dialog = new ProgressDialog(this.myContext);
			dialog.setMessage("正在加载数据，请稍候...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.setButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface d, int which) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						// Cancelling from the dialog also stops every running mission through
						// RequestDistribute, and clearing the field lets a later request show a
						// new dialog.
						RequestDistribute.getInstance().stopAllMission();
						dialog = null;
						
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Created with the default constructor, so messages are handled on the thread whose Looper was
	 * current when this Global was built.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Failure messages stop here; success messages go on to the mission's registered
			// callback and then to curCallBack.
			if(doFailEvent((short) msg.what, msg))
				return;
			
			if (uICallbacks.get(""+msg.what) != null)
				uICallbacks.get(""+msg.what).call((short) msg.what);					
		
			if (curCallBack != null) 
				curCallBack.call((short) msg.what);	
			
			// The dialog is closed only after the UI callbacks have run.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}				
		}
	};
	
	
	@Override
	public void acceptData(short requestType, Object datas) {

	}
	
	@Override
	public void fail(short requestType,Object extraInfos) {
		
		Message myMessage = new Message();
		myMessage.what = requestType;
		// A null error becomes "", so obj is never null on a failure message; doFailEvent relies
		// on this to tell failures from success messages, whose obj stays null.
		myMessage.obj = extraInfos==null?"":extraInfos;
		myHandler.sendMessage(myMessage);
	}

	private boolean doFailEvent(short misstion, Message _msgError) {  // 需要添加更详细的错误判断
		// Only fail sets obj, so a non-null obj marks a failed mission: the dialog is cancelled,
		// the error text is shown as a toast, and returning true keeps the UI callbacks from
		// running.
		if (_msgError.obj != null) {
			
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			
			String errorMSG = _msgError.obj == null?"":_msgError.obj.toString();	
			
			if (Configuration.TIME_OUT_ALEART.equals(errorMSG)) {
				showNotice(errorMSG);				
			}else {
				showNotice(errorMSG);
			}
			return true;
		} else
			return false;
	}

	public UserRes getUserResponse() {
		return userResponse;
	}

	public void setUserResponse(UserRes userResponse) {
		this.userResponse = userResponse;
	}

	public BaseRes getRegisterResponse() {
		return registerResponse;
	}

	public void setRegisterResponse(BaseRes registerResponse) {
		this.registerResponse = registerResponse;
	}

	public VerificationCodeRes getCodeGetResponse() {
		return codeGetResponse;
	}

	public void setCodeGetResponse(VerificationCodeRes codeGetResponse) {
		this.codeGetResponse = codeGetResponse;
	}

	public VerificationCodeRes getPhoneCodeResponse() {
		return phoneCodeResponse;
	}

	public void setPhoneCodeResponse(VerificationCodeRes phoneCodeResponse) {
		this.phoneCodeResponse = phoneCodeResponse;
	}

	public BaseRes getPwdUpdateResponse() {
		return pwdUpdateResponse;
	}

	public void setPwdUpdateResponse(BaseRes pwdUpdateResponse) {
		this.pwdUpdateResponse = pwdUpdateResponse;
	}

	public BaseRes getRetrievePasswordResponse() {
		return retrievePasswordResponse;
	}

	public void setRetrievePasswordResponse(BaseRes retrievePasswordResponse) {
		this.retrievePasswordResponse = retrievePasswordResponse;
	}
	
	public UpdateVersionRes getUpdateversionResponse() {
		return updateVersionResponse;
	}

	public void setUpdateversionResponse(UpdateVersionRes updateVersionResponse) {
		this.updateVersionResponse = updateVersionResponse;
	}

	public TitleRes getTitleResponse() {
		return titleResponse;
	}

	public void setTitleResponse(TitleRes titleResponse) {
		this.titleResponse = titleResponse;
	}

	@Override
	public void success(short requestType, Object datas) {
		Message myMessage;
		
		switch (requestType) {
		
		//登录
		case RequestDistribute.MISSION_LOGIN:
			if (datas != null) {
				// datas is cast to the type DataProcessing parsed for this mission; a null datas
				// posts no message, so no UI callback runs and any open dialog stays.
				userResponse = (UserRes) datas;		
				//成功登录
				if (userResponse.getCode() == 1) {
					//提取用户信息					
					Global.ACCESSTOKEN = userResponse.getData().getUserId();
				}				
				myMessage = new Message();
				// The message carries only the mission id; listeners fetch the stored response
				// through getUserResponse.
				myMessage.what = RequestDistribute.MISSION_LOGIN;
				myHandler.sendMessage(myMessage);				
			}
			break;
		//注册
		case RequestDistribute.MISSION_REGISTER:
			if (datas != null) {
				registerResponse = (BaseRes) datas;				
				myMessage = new Message();			
				myMessage.what = RequestDistribute.MISSION_REGISTER;				
				myHandler.sendMessage(myMessage);				
			}
			break;
			
		// 修改密码
		case RequestDistribute.MISSION_PWDUPDATE:
				if (datas != null) {
					pwdUpdateResponse = (BaseRes) datas;				
					myMessage = new Message();			
					myMessage.what = RequestDistribute.MISSION_PWDUPDATE;				
					myHandler.sendMessage(myMessage);			
				}
				break;	
		// 获取验证码
		case RequestDistribute.MISSION_CODEGET:
			if (datas != null) {
				codeGetResponse = (VerificationCodeRes) datas;				
				myMessage = new Message();			
				myMessage.what = RequestDistribute.MISSION_CODEGET;				
				myHandler.sendMessage(myMessage);			
			}
			break;
		// 找回密码获取验证码
		case RequestDistribute.MISSION_PHONECODE:
			if (datas != null) {
				phoneCodeResponse = (VerificationCodeRes) datas;				
				myMessage = new Message();			
				myMessage.what = RequestDistribute.MISSION_PHONECODE;				
				myHandler.sendMessage(myMessage);			
			}
			break;
		// 找回密码
		case RequestDistribute.MISSION_RETRIEVEPASSWORD:
			if (datas != null) {
				retrievePasswordResponse = (BaseRes) datas;				
				myMessage = new Message();			
				myMessage.what = RequestDistribute.MISSION_RETRIEVEPASSWORD;				
				myHandler.sendMessage(myMessage);			
			}
			break;
		// 获取版本
		case RequestDistribute.MISSION_UPDATEVERSION:
			if (datas != null) {
				updateVersionResponse = (UpdateVersionRes) datas;				
				myMessage = new Message();			
				myMessage.what = RequestDistribute.MISSION_UPDATEVERSION;				
				myHandler.sendMessage(myMessage);			
			}
			break;
		case RequestDistribute.MISSION_TITLE:
			if (datas != null) {
				titleResponse = (TitleRes) datas;				
				myMessage = new Message();			
				myMessage.what = RequestDistribute.MISSION_TITLE;				
				myHandler.sendMessage(myMessage);			
			}
			break;
		}
	}

	/**
	 * 登录
	 */
	public void requestLogin(String account,String password){
		// Login is the only request that opens the progress dialog; the handler closes it once the
		// reply has been handled.
		showProgressDialog();
		// Arguments are passed by position, account first and password second, matching the
		// parameter order of DataProcessing.login.
		Object[] params = new Object[2];
		params[0] = account;
		params[1] = password;
		RequestDistribute.getInstance().startMission(RequestDistribute.MISSION_LOGIN, params,this);
	}	
	
	/**
	 * 注册
	 */
	public void requestRegister(RegisterUser user){
		Object[] params = new Object[1];
		params[0] = user;
		RequestDistribute.getInstance().startMission(RequestDistribute.MISSION_REGISTER, params,this);
	}	

	/**
	 * 根据手机号获取验证码
	 */
	public void requestCodeGet(String phone){
		Object[] params = new Object[1];
		params[0] = phone;
		RequestDistribute.getInstance().startMission(RequestDistribute.MISSION_CODEGET, params,this);
	}	
	
	/**
	 * 找回密码根据手机号获取验证码
	 */
	public void requestPhoneCode(String account){
		Object[] params = new Object[1];
		params[0] = account;
		RequestDistribute.getInstance().startMission(RequestDistribute.MISSION_PHONECODE, params,this);
	}	
	
	/**
	 * 修改密码
	 */
	public void requestPwdUpdate(String userId,String oldPwd,String newPwd){
		Object[] params = new Object[3];
		params[0] = userId;
		params[1] = oldPwd;
		params[2] = newPwd;
		RequestDistribute.getInstance().startMission(RequestDistribute.MISSION_PWDUPDATE, params,this);
	}	
	
	/**
	 * 找回密码
	 */
	public void requestRetrievePassword(String account,String securityCode,String passWord){
		Object[] params = new Object[3];
		params[0] = account;
		params[1] = securityCode;
		params[2] = passWord;
		RequestDistribute.getInstance().startMission(RequestDistribute.MISSION_RETRIEVEPASSWORD, params,this);
	}	
	
	/**
	 * 更新版本
	 */
	public void requestUpdateVersion(){
		// This mission takes no arguments, so the array is sent with both slots null.
		Object[] params = new Object[2];
		RequestDistribute.getInstance().startMission(RequestDistribute.MISSION_UPDATEVERSION, params,this);
	}
	
	/**
	 * 获取旗帜
	 */
	public void requestTitle(){
		Object[] params = new Object[2];
		RequestDistribute.getInstance().startMission(RequestDistribute.MISSION_TITLE, params,this);
	}
	
	/**
	 * Implemented by screens; call receives the id of a mission that succeeded, because failure
	 * messages never reach it.
	 */
	public interface UICallback {

		public void call(short misstion);
	}

}
