/*
 * Lets the user pick a number from 1 to 200 on a wheel, starting at 10, and returns it as the
 * "time" string extra with RESULT_OK when sure is pressed. mTime follows the wheel only when a
 * fling ends; cancel and back finish with no result set.
 */
package com.prinotix.znjxpt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lee.wheel.widget.TextInfo;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.WheelTextAdapter;
import com.lee.wheel.widget.WheelView;

import java.util.ArrayList;

public class ChoseTitleTimeActivity extends Activity {
	private static final int DEFAULT_TIME = 10;
	private ArrayList<TextInfo> mDataTimes = new ArrayList<TextInfo>();
	private String mTime = String.valueOf(DEFAULT_TIME);
	private WheelView mWheelViewTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chose_title_time);
		mWheelViewTime =(WheelView) findViewById(R.id.wheel_time);
		mWheelViewTime.setSoundEffectsEnabled(true);
		mWheelViewTime.setAdapter(new WheelTextAdapter(this));
		mWheelViewTime.setOnEndFlingListener(new TosGallery.OnEndFlingListener() {
			@Override
			public void onEndFling(TosGallery v) {
				int pos = v.getSelectedItemPosition();
				// Positions start at 0, so position 9 gives "10".
				mTime = mDataTimes.get(pos).mText;
			}
		});
		initData();
	}
	private void initData() {
		// Fills items 1 to 200 at positions 0 to 199.
		for(int i=1;i<201;i++){
			TextInfo t = new TextInfo(i,""+i,false);
			mDataTimes.add(t);
		}
		((WheelTextAdapter) mWheelViewTime.getAdapter()).setData(mDataTimes);
		// Position 9 shows 10, matching DEFAULT_TIME and mTime's starting value.
		mWheelViewTime.setSelection(9);
	}
	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			Intent intent = new Intent();
			intent.putExtra("time", mTime);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
}
