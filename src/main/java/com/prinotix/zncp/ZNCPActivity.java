/*
 * Hub screen for the evaluation feature. onCreate reads the "userType" extra and registers the
 * activity with ExitApplication, so an app-wide exit also closes it. onclick then passes that same
 * value as the "type" extra to KnowledgeActivity or ICActivity, depending on which button was
 * tapped.
 */
package com.prinotix.zncp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lorvaro.Util.ExitApplication;
import com.prinotix.znjxpt.R;

/**
 * 描述：智能测评
 *
 */
public class ZNCPActivity extends BasicActivity 
{
	private String userType;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zncp_activity);
		// Null when the launching intent has no such extra; the null is then passed on unchanged
		// to both child screens.
		userType=getIntent().getStringExtra("userType");
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public void onclick(View v) 
	{
		Intent it;
		switch (v.getId()) 
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_questtyle:
			it=new Intent(this,KnowledgeActivity.class);
			it.putExtra("type", userType);
			startActivity(it);
			break;
		case R.id.btn_qingshang:
			it=new Intent(this,ICActivity.class);
			it.putExtra("type", userType);
			startActivity(it);
			break;
		default:
			break;
		}
	}
	/**
	 * Overridden with an empty body, so any setTitle(String) call on this activity has no effect.
	 */
	@Override
	public void setTitle(String title) 
	{
	}
	/**
	 * 放弃测试
	 */
	@Override
	public void onBackPressed() 
	{
		finish();
	}
}
