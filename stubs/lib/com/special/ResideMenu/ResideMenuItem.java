/*
 * Stand-in for the ResideMenu library's menu item: a row with an icon and a title.
 */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Built in code: a 30 dp icon, then a white 18sp title, with 10 dp padding.
 */
public class ResideMenuItem extends LinearLayout {

	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		float dp = getResources().getDisplayMetrics().density;
		int pad = (int) (10 * dp);
		setPadding(pad, pad, pad, pad);
		ImageView iconView = new ImageView(context);
		iconView.setImageResource(icon);
		addView(iconView, new LayoutParams((int) (30 * dp), (int) (30 * dp)));
		TextView titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setPadding(pad, 0, 0, 0);
		addView(titleView);
	}
}
