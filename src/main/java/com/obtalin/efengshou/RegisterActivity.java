/*
 * Runs the sign-up screen. The user picks a document type, fills in identity, phone and password
 * fields, asks for an SMS code and then submits. Requests go out through Global, and their results
 * come back to call. A successful code reply stores the returned code in verificationCode and
 * starts a 60-second countdown on the code button. Submission is sent only after all local checks
 * pass, including a match with that stored code and a ticked agreement box.
 */
package com.obtalin.efengshou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalin.efengshou.common.StringUtil;
import com.obtalin.efengshou.core.request.Global;
import com.obtalin.efengshou.core.request.RequestDistribute;
import com.obtalin.efengshou.model.RegisterUser;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivity extends Activity implements Global.UICallback {
	
	private TextView register;
	private TextView vertify;
	private EditText zjhmt;
	private EditText namet;
	private EditText phonet;
	private EditText areat;
	private EditText passwordt;
	private EditText passwordtwot;
	private EditText codet;
	private ImageView back;
	private ImageView choice;
	private TextView agreement;
	
	/**
	 * Document type sent with the registration; "1" matches the first spinner entry, so the value
	 * is right even before any selection callback fires.
	 */
	private String zjlx = "1";
	/**
	 * State of the agreement box, flipped by the choice image; a submit is refused while it is
	 * false.
	 */
	private boolean isChoice = false;
	/**
	 * Code from the last successful code reply; the code the user types must equal it before
	 * registering.
	 */
	private String verificationCode = "";
	
	private Global global;
	
	private Spinner spinner;      
    private List<String> data_list;     
    private ArrayAdapter<String> arr_adapter; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		global = Global.instance();
		// Hands this activity to Global as its UICallback; call below reads each finished
		// request's response back from Global.
		global.init(this, this);
		
		zjhmt = (EditText) this.findViewById(R.id.zjhm);
		namet = (EditText) this.findViewById(R.id.name);
		phonet = (EditText) this.findViewById(R.id.phone);
		areat = (EditText) this.findViewById(R.id.area);
		passwordt = (EditText) this.findViewById(R.id.password);
		passwordtwot = (EditText) this.findViewById(R.id.passwordtwo);
		codet = (EditText) this.findViewById(R.id.code);
		
		spinner = (Spinner) findViewById(R.id.spinner);      
		
		data_list = new ArrayList<String>();
		data_list.add("内地居民身份证");
		data_list.add("港澳台居民身份证");
		data_list.add("军人证");
		data_list.add("护照");
		
		arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);
		arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(arr_adapter); 
		// Picking the fourth entry (position 3) sets zjlx to "4".
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// document type is the 1-based position in the list
				zjlx = (position+1)+"";
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
			
		});
		
		areat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		back = (ImageView) this.findViewById(R.id.back);
		// Shows the pressed drawable on down and closes the screen on up; returning true consumes
		// the touch so the later ACTION_UP still reaches this listener.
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
				// Only a non-blank number that passes StringUtil.isMobileNO is sent; the reply
				// arrives later in call under MISSION_CODEGET.
				String phone = phonet.getText().toString();
				if(phone.trim().length()==0){
					Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				}else if(!StringUtil.isMobileNO(phone)){
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}else{
					global.requestCodeGet(phone);
				}
			}
		});
		
		register = (TextView) this.findViewById(R.id.register);
		// As with back, down draws the pressed state and up validates the form; true is returned
		// so the up event is delivered.
		register.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					register.setBackgroundResource(R.drawable.button_red_press);
					break;
				case MotionEvent.ACTION_UP:
					register.setBackgroundResource(R.drawable.button_red_normal);
					String zjhm = zjhmt.getText().toString();
					String name = namet.getText().toString();
					String phone = phonet.getText().toString();
					String password = passwordt.getText().toString();
					String passwordtwo = passwordtwot.getText().toString();
					String code = codet.getText().toString();
					// Checks run in this order, and the first failure shows its toast and stops,
					// so one submit reports at most one problem.
					if(zjhm.trim().length()==0){
						Toast.makeText(RegisterActivity.this, "请输入证件号码", Toast.LENGTH_SHORT).show();
					}else if(name.trim().length()==0){
						Toast.makeText(RegisterActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
					}else if(phone.trim().length()==0){
						Toast.makeText(RegisterActivity.this, "请输入手机号码", Toast.LENGTH_SHORT).show();
					}else if(!StringUtil.isMobileNO(phone)){
						Toast.makeText(RegisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
					}else if(password.trim().length()==0){
						Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
					}else if(passwordtwo.trim().length()==0){
						Toast.makeText(RegisterActivity.this, "请输入重复密码", Toast.LENGTH_SHORT).show();
					}else if(!password.equals(passwordtwo)){
						Toast.makeText(RegisterActivity.this, "密码两次输入不一致", Toast.LENGTH_SHORT).show();
					}else if(code.trim().length()==0){
						Toast.makeText(RegisterActivity.this, "请输入6位短信验证码", Toast.LENGTH_SHORT).show();
					}else if(!code.trim().equals(verificationCode)){
						Toast.makeText(RegisterActivity.this, "短信验证码不准确", Toast.LENGTH_SHORT).show();
					}else if(!isChoice){
						Toast.makeText(RegisterActivity.this, "请阅读注册协议", Toast.LENGTH_SHORT).show();
					}
					else{
						RegisterUser user = new RegisterUser();
						user.setZjlx(zjlx);
						user.setZjhm(zjhm);
						user.setName(name);
						user.setPhone(phone);
						user.setPassword(password);
						user.setCode(code);
						// The outcome comes back in call under MISSION_REGISTER.
						global.requestRegister(user);
					}
					break;
				}
				return true;
			}
		});
		
		choice = (ImageView) this.findViewById(R.id.choice);
		choice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each click flips isChoice and swaps the image to match, so the picture always
				// mirrors the flag.
				if(isChoice){
					isChoice = false;
					choice.setBackgroundResource(R.drawable.choice_normal);
				}else{
					isChoice = true;
					choice.setBackgroundResource(R.drawable.choice_press);
				}
			}
		});
		
		agreement = (TextView) this.findViewById(R.id.agreement);
		agreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes this activity to Global again on return from another activity, since other
		// screens such as RetrievePasswordActivity also call init with themselves.
		global.init(this, this);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Counts down 60 s in 1 s steps while the code button is disabled; it is built with the
	 * activity but started only by a successful code reply. For example, 45000 ms left shows 45 in
	 * the label.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            vertify.setText(millisUntilFinished / 1000 +"秒后可重发");
            vertify.setTextColor(getResources().getColor(R.color.darkgray));
        }

        // Re-enables the code button and restores its label so another code can be requested.
        public void onFinish() {
        	vertify.setEnabled(true);
        	vertify.setText("获取验证码");
        	vertify.setTextColor(getResources().getColor(R.color.orange));
        }
     };

	@Override
	public void call(short MISSION) {
		switch (MISSION) {
		case RequestDistribute.MISSION_CODEGET://获取验证码
			if(global.getCodeGetResponse().getCode()==1){
				verificationCode = global.getCodeGetResponse().getData().getCode();
				// The button is disabled before the timer starts, so repeat requests are blocked
				// until onFinish runs.
				vertify.setEnabled(false);
				timer.start();
			}else{
				Toast.makeText(RegisterActivity.this, global.getCodeGetResponse().getMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		case RequestDistribute.MISSION_REGISTER://注册
			if(global.getRegisterResponse().getCode()==1){
				Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
				// Closing the screen on success returns the user to the screen that opened it.
				finish();
			}else{
				Toast.makeText(RegisterActivity.this, global.getRegisterResponse().getMsg(), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
