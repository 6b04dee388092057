/*
 * Second step of self-assigned practice: three spinners let the user pick question count,
 * difficulty and time. Tapping the create-paper text bundles those picks and starts
 * Paper_TBPaperEdit_Activity. That intent carries the fixed type "TrainOnline" and passes on the
 * selectKnows extra this screen was started with.
 */
package com.prinotix.znjxpt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * 自主出题 第二步
 * 
 */
public class TrainOnlineChoiceActivity extends LftBaseActivity implements View.OnClickListener 
{
	private Spinner mSpinnerNum		= null;
	private Spinner mSpinnerDiff	= null;
	private Spinner mSpinnerTime	= null;
	
	/**
	 * The choices are sent as the shown strings. For example, count and time go as "5" or "10",
	 * and difficulty goes as its label text.
	 */
	private String[] SPINNER_NUM 	= new String[]{"5", "10"};
	private String[] SPINNER_DIFF	= new String[]{"简单", "一般", "困难"};
	private String[] SPINNER_TIME	= new String[]{"5","10"};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_train_choice);
		initView();
	}

	private void initView() 
	{
		TextView tv = (TextView)findViewById(R.id.train_tv_createpaper);
		tv.setOnClickListener(this);
		
		mSpinnerNum 	= (Spinner)findViewById(R.id.train_spinner_questnum);
		mSpinnerDiff	= (Spinner)findViewById(R.id.train_spinner_questdiff);
		mSpinnerTime	= (Spinner)findViewById(R.id.train_spinner_questtime);
		
		initSpinner(mSpinnerNum, SPINNER_NUM);
		initSpinner(mSpinnerDiff, SPINNER_DIFF);
		initSpinner(mSpinnerTime, SPINNER_TIME);
	}
	
	private void initSpinner(Spinner sp,String[] strs)
	{
		ArrayAdapter<String> adpt = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, strs);
		// Closed items use the app's own layout, and the open list uses the platform's standard
		// dropdown row.
		adpt.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adpt);
	}
	
	/**
	 * Each adapter is non-empty, so a spinner the user never touched yields its first entry. For
	 * example, "5", "简单" and "5" are stored under Train_num, Train_diff and Train_time.
	 */
	private Bundle getTrainParam()
	{
		Bundle bundle = new Bundle();
		
		bundle.putString("Train_num", mSpinnerNum.getSelectedItem().toString());
		bundle.putString("Train_diff", mSpinnerDiff.getSelectedItem().toString());
		bundle.putString("Train_time", mSpinnerTime.getSelectedItem().toString());
		
		return bundle;
		
	}

	private void skipActivity()
	{
		Intent intent = new Intent();
		
		// 试题属性
		String type = "TrainOnline";
		// The fixed value "TrainOnline" goes in place of the paper type used on the earlier
		// screen.
		intent.putExtra("type", type);
		// 已选知识点
		String selectKnows = getIntent().getStringExtra("selectKnows");
		intent.putExtra("selectKnows", selectKnows);
		// 自主训练
		intent.putExtra("TrainOnline", getTrainParam());
		
		intent.setClass(TrainOnlineChoiceActivity.this,
				Paper_TBPaperEdit_Activity.class);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// initView registers this listener only on the create-paper text.
		case R.id.train_btn_back:
			finish();
			break;
		case R.id.train_tv_createpaper:
			skipActivity();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} 
		return super.onKeyDown(keyCode,event);
	}

}
