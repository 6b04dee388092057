/*
 * Shows a menu of three ways to build a paper and labels it according to the current user's power
 * and the "paperType" extra. A click records the choice in the static ChoiceType, then starts the
 * textbook chooser or the knowledge-point chooser with the paper type. The textbook path also sets
 * a trainType extra on the intent. The static helpers modifyBtnText and GoToCreatePager take any
 * activity and read that activity's trainType extra to tell whether it was reached through the
 * textbook path.
 */
package com.prinotix.znjxpt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.Util.UserConfig;

public class TrainOnlineActivity extends LftBaseActivity implements
		View.OnClickListener {
	
	
	/**
	 * Read from the "paperType" extra in initView. "test", with case ignored, selects the test
	 * labels and image; any other value selects the homework ones.
	 */
	private String mPaperType = "";

	LinearLayout btnBook;
	LinearLayout train_btn_zidong_book;
	ImageView img_id;
	
	/**
	 * Static, so it outlives this activity and keeps the last clicked option until another click
	 * overwrites it.
	 */
	public static String ChoiceType = "";						// 选择的方式
	public static final String CHOICE_TYPE_BOOK = "CHOICE_TYPE_BOOK";
	public static final String CHOICE_TYPE_ZIDONG_BOOK = "CHOICE_TYPE_ZIDONG_BOOK";
	public static final String CHOICE_TYPE_KNOWLADGE = "CHOICE_TYPE_KNOWLADGE";
	/**
	 * Static copy of mPaperType, refreshed every time initView runs.
	 */
	public static String TYPE = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainonline);
		MenuActivity.setCheckNewMessage(1);

		initView();
	}

	@SuppressLint("ResourceAsColor")
	private void initView() {
		img_id = (ImageView)findViewById(R.id.img_id);
		btnBook = (LinearLayout) findViewById(R.id.train_btn_book);
		btnBook.setOnClickListener(this);
		
		train_btn_zidong_book = (LinearLayout)findViewById(R.id.train_btn_zidong_book);
		train_btn_zidong_book.setOnClickListener(this);
		
		LinearLayout btnKnoledge = (LinearLayout) findViewById(R.id.train_btn_knowledge);
		btnKnoledge.setOnClickListener(this);

		ImageView iv = (ImageView) findViewById(R.id.train_btn_back);
		iv.setOnClickListener(this);
		mPaperType = getIntent().getStringExtra("paperType");
		TYPE = mPaperType;
		
		/**
		 * 通过用户的权限
		 */
		 String head = "";
		 String bookText = "";
		 String zidong_bookText="";
		 String knowledageText = "";
		 // A power of "1" selects the first label set; any other value selects the second.
		 String power = new UserConfig(this).getCurrentUser().getPower();
		 TextView tvBook = (TextView) findViewById(R.id.btn_book);
		 TextView zidongBook = (TextView) findViewById(R.id.btn_zidong_book);
		 TextView tvKnowladge = (TextView) findViewById(R.id.btn_knowladge);
		 
		 TextView tv_head = (TextView) findViewById(R.id.tv_head);
			 // There are four label sets. For example, power "1" with paperType "TEST" shows the
			 // automatic-textbook button and the test image, while another power with "test" hides
			 // the knowledge-point button instead.
			 if(power.equalsIgnoreCase("1")){
					if(mPaperType.equalsIgnoreCase("test")){//测试
						// Only this branch forces the automatic-textbook button visible; the other
						// branches leave its visibility as the layout sets it.
						train_btn_zidong_book.setVisibility(View.VISIBLE);
						head = "选择布置方式";
						bookText = "按教材手动组卷";
						zidong_bookText="按教材自动组卷";
						knowledageText = "按知识点手动组卷\u200d";
						img_id.setImageDrawable(this.getResources().getDrawable(R.drawable.test_homework));
					}else{//作业
						head = "选择布置方式";
						bookText = "按教材自动选题";
						zidong_bookText="按教材(自动)";
						knowledageText = "按知识点手动选题";
						img_id.setImageDrawable(this.getResources().getDrawable(R.drawable.tea_homework));
					}
			
			 }else{
					if(mPaperType.equalsIgnoreCase("test")){//测试
						btnKnoledge.setVisibility(View.GONE);
						head = "自主测试方式";
						bookText = "按教材";
						zidong_bookText="按教材(自动)";
						knowledageText = "按知识点";
						img_id.setImageDrawable(this.getResources().getDrawable(R.drawable.test_homework));
					}else{//作业
						head = "选择布置方式";
						bookText = "按教材";
						zidong_bookText="按教材(自动)";
						knowledageText = "按知识点";
						img_id.setImageDrawable(this.getResources().getDrawable(R.drawable.tea_homework));
					}
			
			 }
	 
		 
		// The texts are applied after the branches, so every branch only has to fill the four
		// strings.
		tv_head.setText(head);
	 	tvBook.setText(bookText);
	 	zidongBook.setText(zidong_bookText);
		tvKnowladge.setText(knowledageText);
	}

	/**
	 * The "trainType" value "100" is the marker that modifyBtnText and GoToCreatePager test for.
	 * They only check that it is non-null and non-empty, so any non-empty value acts the same.
	 */
	private void skipBookActivity(Class<?> cls,String type) {
		Intent intent = new Intent();
		// 声明自主布置
		intent.putExtra("trainType", "100");
		intent.putExtra("type", type);
		intent.setClass(this, cls);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_btn_back:
			finish();
			break;
		case R.id.train_btn_book:

			// Both textbook buttons start ChoseBookActivity with identical extras, so ChoiceType
			// is the only thing that tells the two paths apart. It is set before startActivity.
			ChoiceType = CHOICE_TYPE_BOOK;
			skipBookActivity(ChoseBookActivity.class,mPaperType);
			break;
		case R.id.train_btn_zidong_book:
			ChoiceType = CHOICE_TYPE_ZIDONG_BOOK;
			skipBookActivity(ChoseBookActivity.class,mPaperType);
			break;
		case R.id.train_btn_knowledge:
			ChoiceType = CHOICE_TYPE_KNOWLADGE;
			// This path builds its own intent without "trainType", so the helpers below treat it
			// as not self-assigned.
			Intent intent = new Intent(this, ChoseKnowPaperActivity.class);
			intent.putExtra("type", mPaperType);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 自主布置时把按钮文字改为“下一步”
	 * 
	 * @param btn
	 */
	public static void modifyBtnText(Activity context, Button btn) {
		// 读取自主布置参数
		String trainType = context.getIntent().getStringExtra("trainType");
		// A null or empty trainType leaves the button text unchanged.
		if (trainType != null && trainType.length() != 0) {
			btn.setText("下一步");
		}
	}

	public static void GoToCreatePager(Activity context, String defaultType,
			String selectKnows) {
		// 读取自主布置参数
		String trainType = context.getIntent().getStringExtra("trainType");
		
		Intent intent;
		// 如果是自主布置
		if (trainType != null && trainType.length() != 0) {
			intent = new Intent(context, TrainOnlineChoiceActivity.class);
		} else {
			intent = new Intent(context, Paper_TBPaperEdit_Activity.class);
			intent.putExtra("type", defaultType);
		}
		// The selected knowledge points are forwarded on both paths.
		intent.putExtra("selectKnows", selectKnows);

		context.startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event still reaches the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
