/*
 * Stand-in for the ResideMenu library: a side menu. attachToActivity moves the activity's view
 * tree into this layout, which takes its place in the decor view. Opening the menu shrinks that
 * content towards the right and shows the items (icon and title) in a vertical list on the left.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ResideMenu extends FrameLayout {
	public static final int DIRECTION_LEFT = 0;

	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	private View mContent;
	// Covers the whole screen while open: the item list on the left, a tap anywhere else closes it.
	private FrameLayout mMenu;
	private LinearLayout mItems;
	private OnMenuListener mMenuListener;
	private float mScaleValue = 0.5f;
	private boolean mOpened = false;

	public ResideMenu(Context context) {
		super(context);
		setBackgroundColor(0xFF2D3E50);
		mItems = new LinearLayout(context);
		mItems.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(mItems);
		mMenu = new FrameLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		lp.leftMargin = (int) (20 * getResources().getDisplayMetrics().density);
		mMenu.addView(scroll, lp);
		mMenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});
		mMenu.setVisibility(GONE);
	}

	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mContent = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(mContent);
		addView(mMenu);
		decor.addView(this, 0);
	}

	public void setMenuListener(OnMenuListener menuListener) {
		mMenuListener = menuListener;
	}

	/**
	 * The size of the content while the menu is open, as a fraction of the screen.
	 */
	public void setScaleValue(float scaleValue) {
		mScaleValue = scaleValue;
	}

	/**
	 * Only the left menu is built, so the direction is not looked at.
	 */
	public void addMenuItem(ResideMenuItem menuItem, int direction) {
		mItems.addView(menuItem);
	}

	public void openMenu(int direction) {
		mOpened = true;
		// Pivot beyond the right edge, so the content shrinks into the right part of the screen.
		mContent.setPivotX(getWidth() * 1.5f);
		mContent.setPivotY(getHeight() * 0.5f);
		mContent.animate().scaleX(mScaleValue).scaleY(mScaleValue).setDuration(250);
		mMenu.setVisibility(VISIBLE);
		// The library calls the listener only when one is set, from its animation callbacks. This
		// stub calls it at once with no null check, so setMenuListener must come before openMenu
		// or closeMenu.
		mMenuListener.openMenu();
	}

	public void closeMenu() {
		mOpened = false;
		mContent.animate().scaleX(1f).scaleY(1f).setDuration(250);
		mMenu.setVisibility(GONE);
		mMenuListener.closeMenu();
	}

	public boolean isOpened() {
		return mOpened;
	}

	/**
	 * The menu opens by its button only (no swipe), so there are no views to keep out of a swipe.
	 */
	public void clearIgnoredViewList() {
	}
}
