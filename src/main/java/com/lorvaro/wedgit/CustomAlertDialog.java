/*
 * Builds a dialog from the dialog layout. The constructor inflates it, finds the title, message,
 * content area and two button views, and creates an AlertDialog with no view. The setters change
 * only those inflated views, so they work before or after show(). show() then replaces the
 * AlertDialog's content with the inflated layout.
 */
package com.lorvaro.wedgit;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinotix.znjxpt.R;

/**
 * The app's message dialog: an AlertDialog showing the dialog layout. Title, message and buttons
 * stay hidden until their setters are called; button listeners close the dialog themselves.
 */
public class CustomAlertDialog {

	private AlertDialog dialog;
	private View dialogView;
	private LinearLayout titleLay;
	private ScrollView contentLay;
	private LinearLayout bottomLay;
	private TextView title;
	private TextView contentMsg;
	private TextView leftBtn;
	private TextView midBtn;

	public CustomAlertDialog(Context context) {
		// Inflated with no parent; show() attaches it later.
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog, null);
		titleLay = (LinearLayout) dialogView.findViewById(R.id.dialog_title_lay);
		title = (TextView) dialogView.findViewById(R.id.dialog_title);
		contentLay = (ScrollView) dialogView.findViewById(R.id.dialog_content_lay);
		contentMsg = (TextView) dialogView.findViewById(R.id.dialog_content);
		bottomLay = (LinearLayout) dialogView.findViewById(R.id.dialog_btns);
		leftBtn = (TextView) dialogView.findViewById(R.id.dialog_left_btn);
		midBtn = (TextView) dialogView.findViewById(R.id.dialog_mid_btn);
		// The AlertDialog's own title, message and buttons are never set; the inflated layout
		// takes their place.
		dialog = new AlertDialog.Builder(context).create();
	}

	public void show() {
		dialog.show();
		// The custom layout can only be set once the dialog is showing
		dialog.setContentView(dialogView);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void setCancelable(boolean cancelable) {
		// When false, neither the back key nor a touch outside closes it.
		dialog.setCancelable(cancelable);
	}

	public void setTitle(String text) {
		// The whole title row is shown, not just the text.
		titleLay.setVisibility(View.VISIBLE);
		title.setText(text);
	}

	public void setMessage(String msg) {
		contentMsg.setText(msg);
		// The message TextView sits inside contentLay, and setContentView removes it; after that,
		// setMessage changes a view that is no longer shown.
		contentMsg.setVisibility(View.VISIBLE);
	}

	public void setContentView(View view) {
		// A ScrollView holds a single child, so the view takes the message's place
		contentLay.removeAllViews();
		contentLay.addView(view);
	}

	public void setOnPositiveButton(String text, OnClickListener listener) {
		// The first button set makes the bar visible; a button never set stays hidden inside it.
		bottomLay.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(text);
		// The listener replaces any earlier one; a click closes the dialog only if the listener
		// calls dismiss().
		leftBtn.setOnClickListener(listener);
	}

	/**
	 * Same as the positive button, for the middle button.
	 */
	public void setOnNeutralButton(String text, OnClickListener listener) {
		bottomLay.setVisibility(View.VISIBLE);
		midBtn.setVisibility(View.VISIBLE);
		midBtn.setText(text);
		midBtn.setOnClickListener(listener);
	}
}
