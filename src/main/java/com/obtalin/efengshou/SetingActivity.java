/*
 * Lets the user view and change the server base address. The stored value from LocalData is shown,
 * falling back to Configuration.DEFAULT_BASEURL when it is null or empty. Confirming saves the
 * entered text and also assigns it to DEFAULT_BASEURL, so the running process uses it without
 * reading storage again.
 */
package com.obtalin.efengshou;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtalin.efengshou.common.Configuration;
import com.obtalin.efengshou.common.LocalData;

public class SetingActivity extends Activity{
	
	private EditText ipt;
	private TextView confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seting);
		
		ipt = (EditText) this.findViewById(R.id.ip);
		String ip = LocalData.getIp(SetingActivity.this);
		if(ip==null) ip = Configuration.DEFAULT_BASEURL;
		if(ip.equals("")) ip = Configuration.DEFAULT_BASEURL;
		ipt.setText(ip);
		confirm = (TextView) this.findViewById(R.id.confirm);
		confirm.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					confirm.setBackgroundResource(R.drawable.button_red_press);
					break;
				case MotionEvent.ACTION_UP:
					confirm.setBackgroundResource(R.drawable.button_red_normal);
					String ip = ipt.getText().toString();
					// The text is saved exactly as typed, with no format check, and then applied
					// to the static setting.
					LocalData.saveIp(SetingActivity.this, ip);
					Configuration.DEFAULT_BASEURL = ip;
					finish();
					break;
				}
				return true;
			}
		});

	}

}
