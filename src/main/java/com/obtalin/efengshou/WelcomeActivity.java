/*
 * Splash screen: initializes configuration and Global with this activity as callback, starts the
 * version-update and title-list requests, and after three seconds finishes and opens MainActivity.
 */
package com.obtalin.efengshou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.core.request.Global;

public class WelcomeActivity extends Activity implements Runnable,Global.UICallback {

	private Global global;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_welcome);
		//对内存的配置文件初始化，请求发往保存的服务器地址
		Configuration.getInstance().init(this);
		global = Global.instance();
		global.init(this, this);
		//版本更新和标题列表在这里进行请求
		try {
			Global.instance().requestUpdateVersion();
			Global.instance().requestTitle();
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Handler().postDelayed(this, 3000);
	}

	@Override
	public void run() {
		// Without this check a back press during the delay would still launch MainActivity.
		if (isFinishing()) return;//启动页已按返回键退出
		finish();
		startActivity(new Intent(this,MainActivity.class));
	}

	@Override
	public void call(short mission) {

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// Returns true for every key, so all key events are consumed here.
		return true;
	}
}
