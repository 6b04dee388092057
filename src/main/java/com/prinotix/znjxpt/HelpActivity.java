/*
 * Shows the help layout as a static page; its back button only calls finish().
 */
package com.prinotix.znjxpt;

import android.os.Bundle;
import android.view.View;

/**
 * 帮助: a page of usage notes, opened from the side menu.
 */
public class HelpActivity extends LftBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}

	public void onclick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
