/*
 * Registration happens in onCreate, so a subclass must call super.onCreate for ExitApplication to
 * reach it later.
 */
package com.prinotix.znjxpt;

import android.app.Activity;
import android.os.Bundle;

import com.lorvaro.Util.ExitApplication;

/**
 * Base of the app's screens: each one registers itself so that
 * ExitApplication.exit() can close it when the app quits.
 */
public class LftBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
	}
}
