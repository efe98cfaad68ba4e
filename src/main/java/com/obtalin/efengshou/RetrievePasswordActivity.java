/*
 * Runs the password reset screen: the user enters an account, requests an SMS code for it, then
 * submits that code with a new password typed twice. Both requests go through Global, which is
 * handed this activity in onCreate, and results return to call by mission id. A successful code
 * reply stores the code in verificationCode and starts a 60-second countdown on the code button.
 * Submit compares the entered code with that stored value before sending the reset.
 */
package com.obtalin.efengshou;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.efengshou.core.request.Global;
import com.obtalin.efengshou.core.request.RequestDistribute;

public class RetrievePasswordActivity extends Activity implements Global.UICallback {
	
	private ImageView back;
	private EditText accountt;
	private EditText passwordt;
	private EditText passwordtwot;
	private EditText securityCodet;
	private TextView vertify;
	private TextView submit;
	
	/**
	 * Code from the last successful code reply; the entered code must equal it before a reset is
	 * sent.
	 */
	private String verificationCode = "";
	
	private Global global;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrievepassword);
		
		global = Global.instance();
		global.init(this, this);
		
		accountt = (EditText) this.findViewById(R.id.account);
		passwordt = (EditText) this.findViewById(R.id.password);
		passwordtwot = (EditText) this.findViewById(R.id.passwordtwo);
		securityCodet = (EditText) this.findViewById(R.id.securityCode);
		
		back = (ImageView) this.findViewById(R.id.back);
		// Returning true consumes the touch so the ACTION_UP that closes the screen is delivered.
		back.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					back.setBackgroundResource(R.drawable.back_press);
					break;
				case MotionEvent.ACTION_UP:
					back.setBackgroundResource(R.drawable.back_normal);
					finish();
					break;
				}
				return true;
			}
		});
		
		vertify = (TextView) this.findViewById(R.id.vertify);
		vertify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The account is only checked for being non-blank; the reply comes back in call as
				// MISSION_PHONECODE.
				String account = accountt.getText().toString();
				if(account.trim().length()==0){
					Toast.makeText(RetrievePasswordActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
				}else{
					global.requestPhoneCode(account);
				}
			}
		});
		
		submit = (TextView) this.findViewById(R.id.submit);
		submit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					submit.setBackgroundResource(R.drawable.button_red_press);
					break;
				case MotionEvent.ACTION_UP:
					submit.setBackgroundResource(R.drawable.button_red_normal);
					String account = accountt.getText().toString();
					String securityCode = securityCodet.getText().toString();
					String password = passwordt.getText().toString();
					String passwordtwo = passwordtwot.getText().toString();
					// Here the code is checked before the passwords; the first failing check shows
					// its toast and nothing is sent.
					if(account.trim().length()==0){
						Toast.makeText(RetrievePasswordActivity.this, "请输入账号", Toast.LENGTH_SHORT).show();
					}else if(securityCode.trim().length()==0){
						Toast.makeText(RetrievePasswordActivity.this, "请输入6位短信验证码", Toast.LENGTH_SHORT).show();
					}else if(!securityCode.trim().equals(verificationCode)){
						Toast.makeText(RetrievePasswordActivity.this, "短信验证码不准确", Toast.LENGTH_SHORT).show();
					}else if(password.trim().length()==0){
						Toast.makeText(RetrievePasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}else if(passwordtwo.trim().length()==0){
						Toast.makeText(RetrievePasswordActivity.this, "请输入重复密码", Toast.LENGTH_SHORT).show();
					}else if(!password.equals(passwordtwo)){
						Toast.makeText(RetrievePasswordActivity.this, "密码两次输入不一致", Toast.LENGTH_SHORT).show();
					}else{
						// Sends the entered code and password untrimmed; the result arrives in
						// call under MISSION_RETRIEVEPASSWORD.
						global.requestRetrievePassword(account, securityCode, password);
					}
					break;
				}
				return true;
			}
		});
		
	}
	
	/**
	 * Same 60 s countdown in 1 s steps as on the sign-up screen, started only after a successful
	 * code reply; 30000 ms left shows 30.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            vertify.setText(millisUntilFinished / 1000 +"秒后可重发");
            vertify.setTextColor(getResources().getColor(R.color.darkgray));
        }

        // Lets the user request a new code once the countdown ends.
        public void onFinish() {
        	vertify.setEnabled(true);
        	vertify.setText("获取验证码");
        	vertify.setTextColor(getResources().getColor(R.color.orange));
        }
     };

	@Override
	public void call(short MISSION) {
		switch (MISSION) {
		case RequestDistribute.MISSION_PHONECODE://获取验证码
			if(global.getPhoneCodeResponse().getCode()==1){
				verificationCode = global.getPhoneCodeResponse().getData().getCode();
				vertify.setEnabled(false);
				timer.start();
			}else{
				Toast.makeText(RetrievePasswordActivity.this, global.getPhoneCodeResponse().getMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		case RequestDistribute.MISSION_RETRIEVEPASSWORD:
			// Both outcomes show the server's message; only code 1 also closes the screen.
			if(global.getRetrievePasswordResponse().getCode()==1){
				Toast.makeText(RetrievePasswordActivity.this, global.getRetrievePasswordResponse().getMsg(), Toast.LENGTH_SHORT).show();
				finish();
			}else{
				Toast.makeText(RetrievePasswordActivity.this, global.getRetrievePasswordResponse().getMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
