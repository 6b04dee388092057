/*
 * Shows a trial landing page for one of four modules, chosen by the action extra. The extra picks
 * the background image at creation and, when the go button is pressed, which module activity to
 * open with userType set to tiyan. The activity registers itself with ExitApplication and finishes
 * right after launching a module.
 */
package com.prinotix.znjxpt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.UserConfig;
import com.lorvaro.Util.Util;
import com.lorvaro.model.User;
import com.prinotix.jcztc.BookShelfActivity;
import com.prinotix.sjzx.SJZXMainActivity;
import com.prinotix.syzx.SYZXMainActivity;
import com.prinotix.zncp.ZNCPActivity;

public class TiYanPageActivity extends Activity {
	LinearLayout image_background;

	/**
	 * Read from the intent in onCreate. The values the code acts on are jcztc, sjzx, syzx and
	 * zncp.
	 */
	String action;

	private void initView() {
		image_background = (LinearLayout) findViewById(R.id.image_background);
	}

	/**
	 * Wraps the string in an ACTION_VIEW intent but does not start it.
	 */
	public static Intent sendUrl(String uri) {
		Uri uri2 = Uri.parse(uri);
		Intent it = new Intent(Intent.ACTION_VIEW, uri2);
		return it;
	}

	public void openWeb(String url) {
	}


	/**
	 * Only btn_goty does anything. An action outside the four keys opens no module, but the page
	 * still finishes.
	 */
	public void onclick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btn_goty:

				User user = new UserConfig(TiYanPageActivity.this).getCurrentUser();
				String username = user.getUserName();
				username = Util.escape(username);
				username = Util.escape(username);
				if (action.equals("jcztc")) {
					Intent intent = new Intent(TiYanPageActivity.this, BookShelfActivity.class);
					intent.putExtra("userType", "tiyan");
					startActivity(intent);
				} else if (action.equals("sjzx")) {
					Intent intent = new Intent(TiYanPageActivity.this, SJZXMainActivity.class);
					intent.putExtra("userType", "tiyan");
					startActivity(intent);
				} else if (action.equals("syzx")) {
					Intent intent = new Intent(TiYanPageActivity.this, SYZXMainActivity.class);
					intent.putExtra("userType", "tiyan");
					startActivity(intent);
				} else if (action.equals("zncp")) {
					Intent intent = new Intent(TiYanPageActivity.this, ZNCPActivity.class);
					intent.putExtra("userType", "tiyan");
					startActivity(intent);
				}

				TiYanPageActivity.this.finish();
				break;
			default:
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tryversionpage);
		ExitApplication.getInstance().addActivity(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Read before initView and the background choice, and kept for onclick.
		action = getIntent().getStringExtra("action");

		initView();

		// An unmatched action keeps the layout's default background.
		if (action.equals("jcztc")) {
			image_background.setBackgroundResource(R.drawable.tyjcztc);
		} else if (action.equals("sjzx")) {
			image_background.setBackgroundResource(R.drawable.tysjzx);
		} else if (action.equals("syzx")) {
			image_background.setBackgroundResource(R.drawable.tysyzx);
		} else if (action.equals("zncp")) {
			image_background.setBackgroundResource(R.drawable.tyzncp);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
