/*
 * Shows a four-page swipeable intro with a row of indicator dots, and reveals the continue button
 * only on the last page. onCreate runs init before initDots, because initDots sizes the dot array
 * from the page list that init builds. Page changes flow through onPageSelected into setCurrentDot
 * and the button visibility. Clicking the button writes a row into the First table through
 * Start_Db, always closes it, then opens LogoActivity and finishes. The back key must be pressed
 * twice within two seconds to leave the app.
 */
package com.prinotix.znjxpt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvaro.Util.ExitApplication;
import com.lorvaro.Util.Start_Db;
import com.prinotix.znjxpt.view.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends LftBaseActivity implements ViewPager.OnPageChangeListener {
	ViewPager viewPager;
	private List<View> views;
	private ViewPagerAdapter vpAdapter;
	LinearLayout btn_wel;
	/**
	 * Time of the last back press in milliseconds; it starts at 0, so the first press always lands
	 * in the toast branch.
	 */
	private long mExitTime;

	// 底部小点图片
	private ImageView[] dots;

	// 记录当前选中位置
	private int currentIndex;

	LinearLayout ll;
	Start_Db db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomepage);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		init();
		initDots();
	}

	public void init() {
		db = new Start_Db(WelcomeActivity.this);
		viewPager = (ViewPager) findViewById(R.id.ViewPager);

		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();

		views.add(inflater.inflate(R.layout.lay_one, null));
		views.add(inflater.inflate(R.layout.lay_two, null));
		views.add(inflater.inflate(R.layout.lay_three, null));
		views.add(inflater.inflate(R.layout.lay_four, null));

		btn_wel = (LinearLayout) findViewById(R.id.btn_wel);
		btn_wel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Errors from the insert are printed and swallowed, and the finally block
					// closes the database either way, so navigation to LogoActivity always
					// happens.
					db.exec("INSERT INTO First (first) VALUES('1')");
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.close();
				}
				Intent intent = new Intent(WelcomeActivity.this, LogoActivity.class);
				startActivity(intent);
				finish();
			}
		});

		vpAdapter = new ViewPagerAdapter(views);

		viewPager.setAdapter(vpAdapter);
		viewPager.setOnPageChangeListener(this);
	}

	private void initDots() {
		ll = (LinearLayout) findViewById(R.id.ll);

		// One dot per page, taken from the first children of ll; the layout must hold at least
		// four ImageView children, or getChildAt returns null and setImageResource fails.
		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setImageResource(R.drawable.select_no);// 都设为未选中

		}

		currentIndex = 0;
		dots[currentIndex].setImageResource(R.drawable.select_yes);// 设置第一个小点为选中

	}

	/**
	 * 当滑动状态改变时调用
	 * 
	 */
	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 当当前页面被滑动时调用
	 * 
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * 设置底部小点选中状态
	 * 
	 * @param position
	 */
	private void setCurrentDot(int position) {
		// Out-of-range positions and a repeat of the current page are ignored; e.g. moving from
		// page 1 to page 2 lights dot 2, clears dot 1 and stores 2.
		if (position < 0 || position > views.size() - 1 || currentIndex == position) {
			return;
		}

		dots[position].setImageResource(R.drawable.select_yes);
		dots[currentIndex].setImageResource(R.drawable.select_no);

		currentIndex = position;
	}

	/**
	 * 当新的页面被选中时调用
	 * 
	 */
	@Override
	public void onPageSelected(int position) {
		// 设置底部小点选中状态
		setCurrentDot(position);
		// Index 3 is the last of the four pages, so the button shows only there and hides again if
		// the user swipes back.
		if (position == 3) {
			btn_wel.setVisibility(View.VISIBLE);
		} else {
			btn_wel.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: the first press at time t shows the toast and stores t; a second press
			// before t+2000 ms exits, and a press after that shows the toast again and restarts
			// the window.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();

			} else {
				finish();
				// Finishes this activity, calls exit on the ExitApplication singleton, then runs
				// the default back handling.
				ExitApplication.getInstance().exit();
				super.onBackPressed();
			}
			// The back key is always consumed here; other keys return false without passing
			// through super.
			return true;
		}
		return false;
	}

}
