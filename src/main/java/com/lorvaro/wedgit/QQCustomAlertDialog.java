/*
 * Wraps an AlertDialog around one custom layout that is inflated once in the constructor. The
 * setters find views in that layout, fill them and make them visible. The layout is attached only
 * in show(). The middle button dismisses the dialog until setOnNeutralButton replaces its
 * listener.
 */
package com.lorvaro.wedgit;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinotix.znjxpt.R;

public class QQCustomAlertDialog {

	private Context context;
	private LayoutInflater inflater;
	public AlertDialog dialog;
	private View dialogView;
	private LinearLayout titleLay;
	private ScrollView contentLay;
	private LinearLayout bottomLay;
	private TextView title;
	private TextView leftBtn;
	private TextView contentMsg;
	private TextView midBtn;

	public QQCustomAlertDialog(Context context) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		dialogView = inflater.inflate(R.layout.qq_dialog, null);
		bottomLay = (LinearLayout) dialogView.findViewById(R.id.dialog_btns);
		contentLay = (ScrollView) dialogView
				.findViewById(R.id.dialog_content_lay);
		// The builder gets no view here, so the dialog stays blank until show() installs
		// dialogView.
		dialog = new AlertDialog.Builder(context).create();
		midBtn = (TextView) dialogView.findViewById(R.id.dialog_mid_btn);

		midBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
	}

	public String getQQNum() {
		// Looks up the field on each call and returns its trimmed text, which is empty when
		// nothing was typed.
		EditText et = (EditText) dialogView.findViewById(R.id.edt_qq);
		return et.getText().toString().trim();
	}

	public void show() {
		dialog.show();
		// The custom layout is applied only after the dialog has been shown
		dialog.setContentView(dialogView);
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		// The field is public and can be reassigned, so null is checked here.
		return dialog != null ? dialog.isShowing() : false;
	}

	public void setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);

	}

	public void setContentView(View view) {
		// Existing children are cleared first because a ScrollView accepts only one direct child.
		contentLay.removeAllViews();
		contentLay.addView(view);
	}

	public void setMessage(String msg) {
		this.contentMsg = (TextView) dialogView
				.findViewById(R.id.dialog_content);
		contentMsg.setText(msg);
		contentMsg.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		titleLay = (LinearLayout) dialogView
				.findViewById(R.id.dialog_title_lay);
		this.title = (TextView) dialogView.findViewById(R.id.dialog_title);
		titleLay.setVisibility(View.VISIBLE);
		this.title.setText(title);
	}

	/**
	 * Despite its name this fills the left button; the dialog stays open unless the listener
	 * dismisses it.
	 */
	public void setOnPositiveButton(String string, OnClickListener listener) {
		bottomLay.setVisibility(View.VISIBLE);
		leftBtn = (TextView) dialogView.findViewById(R.id.dialog_left_btn);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setText(string);
		leftBtn.setOnClickListener(listener);

	}

	/**
	 * The new listener replaces the default dismiss, so the caller must close the dialog itself if
	 * needed.
	 */
	public void setOnNeutralButton(String string, OnClickListener listener) {
		bottomLay.setVisibility(View.VISIBLE);
		midBtn = (TextView) dialogView.findViewById(R.id.dialog_mid_btn);
		midBtn.setVisibility(View.VISIBLE);
		midBtn.setText(string);
		midBtn.setOnClickListener(listener);
	}
}
