/*
 * Password screen with an on-screen digit keypad that types into a masked field. On submit, the
 * text is hashed with MD5 and compared with the hash stored under KEY_JHPASSWORD. A match returns
 * result code 0x14 to the caller and closes the screen; a mismatch marks the field with an error.
 * onCreate also hides the default-password hint unless the stored hash equals a fixed value, and
 * onCreateNew repeats this setup with the jh_password key and the MD5 of "666666".
 */
package com.prinotix.znjxpt;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvaro.Util.MD5;
import com.lorvaro.Util.UserConfig;

public class JianHuMiMa_dialog extends LftBaseActivity implements View.OnClickListener {
	EditText editText;
	Button button1;
	Button button2;
	Button button3;
	Button button4;
	Button button5;
	Button button6;
	Button button7;
	Button button8;
	Button button9;
	Button button0;
	Button button_du;
	Button button_pie;
	Button button_α;
	Button button_β;
	Button button_γ;
	Button cancel;
	Button submit;
	/**
	 * Stored hash read in onCreate. It is compared with equals, so it must match MD5.getMD5ofStr's
	 * output exactly, including letter case.
	 */
	String userSuperPass;
	
	public void checkAndOpenXiangXiJieDa(){

		String text=editText.getText().toString();
		String md5=new MD5().getMD5ofStr(text);
		// A null userSuperPass makes equals return false, so every attempt then fails.
		if(md5.equals(userSuperPass)){
			Intent data=new Intent();
			// Result code 0x14 with an empty Intent reports success to the caller.
			setResult(0X14, data);
			finish();
		}else {
			editText.setError("密码错误");
		}
	} 
	/**
	 * The field is masked, so the digits typed on the keypad show as dots.
	 */
	private void initView(){
		button0=(Button)findViewById(R.id.jhmm_0);
		button0.setOnClickListener(this);
		button1=(Button)findViewById(R.id.jhmm_1);
		button1.setOnClickListener(this);
		button2=(Button)findViewById(R.id.jhmm_2);
		button2.setOnClickListener(this);
		button3=(Button)findViewById(R.id.jhmm_3);
		button3.setOnClickListener(this);
		button4=(Button)findViewById(R.id.jhmm_4);
		button4.setOnClickListener(this);
		button5=(Button)findViewById(R.id.jhmm_5);
		button5.setOnClickListener(this);
		button6=(Button)findViewById(R.id.jhmm_6);
		button6.setOnClickListener(this);
		button7=(Button)findViewById(R.id.jhmm_7);
		button7.setOnClickListener(this);
		button8=(Button)findViewById(R.id.jhmm_8);
		button8.setOnClickListener(this);
		button9=(Button)findViewById(R.id.jhmm_9);
		button9.setOnClickListener(this);

		submit=(Button)findViewById(R.id.sure_jhmm);
		submit.setOnClickListener(this);
		cancel=(Button)findViewById(R.id.cancel_jhmm);
		cancel.setOnClickListener(this);
		editText=(EditText)findViewById(R.id.jhmm_id);
		editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id)
		{
		// Clears the typed digits along with any error mark left by a wrong attempt.
		case R.id.jhmm_del:
			editText.setText("");
			editText.setError(null);
			break;
		case R.id.jhmm_0:
			// append always adds at the end of the field, wherever the cursor is.
			editText.append("0");
			break;
		case R.id.jhmm_1:
			editText.append("1");
			break;
		case R.id.jhmm_2:
			editText.append("2");
			break;
		case R.id.jhmm_3:
			editText.append("3");
			break;
		case R.id.jhmm_4:
			editText.append("4");
			break;
		case R.id.jhmm_5:
			editText.append("5");
			break;
		case R.id.jhmm_6:
			editText.append("6");
			break;
		case R.id.jhmm_7:
			editText.append("7");
			break;
		case R.id.jhmm_8:
			editText.append("8");
			break;
		case R.id.jhmm_9:
			editText.append("9");
			break;
		case R.id.sure_jhmm:
			checkAndOpenXiangXiJieDa();
			break;
		case R.id.cancel_jhmm:
			finish();
			break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jianhumima_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		EditText exitText=(EditText)findViewById(R.id.jhmm_id);
		exitText.clearFocus();
		initView();
		userSuperPass=new UserConfig(JianHuMiMa_dialog.this).getString("KEY_JHPASSWORD");
		// The constant comes first, so a null stored value simply hides the hint; the hint stays
		// visible only when the stored hash equals this value.
		if(!"f379eaf3c831b04de153469d1bec345e".equals(userSuperPass))
		{
			TextView tx_default = (TextView) findViewById( R.id.default_pass );
			tx_default.setVisibility( View.GONE );
		}
		
	}
	
	
	/**
	 * Same setup as onCreate, but it reads the jh_password key and keeps the hint only when the
	 * stored value equals MD5.getMD5ofStr("666666").
	 */
	protected void onCreateNew(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jianhumima_layout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		EditText exitText=(EditText)findViewById(R.id.jhmm_id);
		exitText.clearFocus();
		initView();
		userSuperPass=new UserConfig(JianHuMiMa_dialog.this).getString("jh_password");
		if(!new MD5().getMD5ofStr("666666").equals(userSuperPass))
		{
			TextView tx_default = (TextView) findViewById( R.id.default_pass );
			tx_default.setVisibility( View.GONE );
		}
		
	}
}
