/*
 * Shows one image full screen inside a MyImageView built from the screen width and height and
 * added to the imagePreview container. The "source" extra picks where the "path" extra is read
 * from: "sd" decodes it as a file, and any other value or a missing extra opens it from assets.
 * Any failure while loading finishes the activity at once. The back button and the back key both
 * close the page, and the button also recycles the bitmap kept in the field.
 */
package com.prinotix.znjxpt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvaro.wedgit.CustomAlertDialog;

import java.io.InputStream;

public class XiangGuanZhiShidianActivity extends LftBaseActivity{
	 
	MyImageView imageview;
	TextView btn_weike;
	CustomAlertDialog c;
	LinearLayout imageview_lay;
	String weike;
	String source;
	Bitmap bitmap;

	private void initView() {
		imageview_lay=(LinearLayout) findViewById(R.id.imagePreview);
	}
	
	/**
	 * Only btn_back is handled; every other view id falls through and does nothing.
	 */
	public void onclick(View v) {

		// 声明控件ID
		int id = v.getId();
		switch (id) {
		// 左上角,返回界面
		case R.id.btn_back:
			// 从assets加载时未保存到该字段
			if (bitmap != null) {
				bitmap.recycle();
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager wm = this.getWindowManager();
		int widthOfScreen = wm.getDefaultDisplay().getWidth();
		int heightOfScreen = wm.getDefaultDisplay().getHeight();
		
		setContentView(R.layout.xiangguanzhishidian);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		try {
		source = getIntent().getStringExtra("source");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// initView must come first, because it assigns imageview_lay, which the next lines add the
		// view to.
		initView();
		imageview=new MyImageView(this, widthOfScreen, heightOfScreen);
		imageview_lay.addView(imageview);
		
		Intent intent = getIntent();
		try {
			String path = intent.getStringExtra("path");
			
			// The null check comes first, so a missing "source" extra goes to the assets branch
			// instead of throwing.
			if ((source!=null)&&(source.equals("sd"))) {
				bitmap = BitmapFactory.decodeFile(path);
				imageview.setImageBitmap(bitmap);
			} else {
			// This branch decodes into a local variable, so the bitmap field stays null.
			InputStream is = getResources().getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			imageview.setImageBitmap(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Covers a missing file or asset and a null path; the stack trace is printed and the
			// activity closes.
			this.finish();
		}
	}

	/**
     * 重写返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();//点击一次退出该Activity
        }
        // finish only marks the activity to close, so the key event still goes to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

}
