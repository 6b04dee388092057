/*
 * Activity with four test-category buttons. Each click builds a URL on port 9095 of
 * SystemConfig.webSiteUrl, with the category as the points parameter, and opens it in WebActivity.
 * Both the back button and the system back key finish the activity.
 */
package com.prinotix.zncp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.config.SystemConfig;
import com.prinotix.znjxpt.R;

public class ICActivity extends BasicActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zncp_ic_activity);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Dispatches on the view id; ids not listed are ignored.
	 */
	public void onclick(View view){
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_rjgx:
			startCheck("人际关系");
			break;
		case R.id.btn_xlsz:
			startCheck("心理素质");
			break;
		case R.id.btn_jyfs:
			startCheck("教育方法");
			break;
		case R.id.btn_xxys:
			startCheck("学习因素");
			break;

		default:
			break;
		}
	}
	
	public void startCheck(String checkType){
		// The category text goes into the query as it is, without URL encoding.
		String url = SystemConfig.webSiteUrl+":9095/papercheck/getMindExam.action?points="+checkType;
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Required by BasicActivity; it does nothing here.
	 */
	@Override
	public void setTitle(String title) {
	}
}
