/*
 * Shows the jcb_dialog layout in an otherwise empty AlertDialog. Listeners go straight onto the
 * inflated buttons, so they can be attached before or after show().
 */
package com.lorvaro.wedgit;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.prinotix.znjxpt.R;

/**
 * The question list's edit dialog (jcb_dialog layout): delete on the left, rename in the middle,
 * cancel on the right. The listeners close the dialog themselves.
 */
public class JcbAlertDialog {

	private AlertDialog dialog;
	private View dialogView;

	public JcbAlertDialog(Context context) {
		// Inflated once, so every setter and show() use the same views.
		dialogView = LayoutInflater.from(context).inflate(R.layout.jcb_dialog, null);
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

	public void setCancelable(boolean cancelable) {
		// When false, neither the back key nor a touch outside closes it.
		dialog.setCancelable(cancelable);
	}

	public void setOnLeftPositiveButton(OnClickListener listener) {
		// The button is looked up by id on each call; a later call replaces the earlier listener.
		dialogView.findViewById(R.id.dialog_left_btn).setOnClickListener(listener);
	}

	public void setOnMidNeutralButton(OnClickListener listener) {
		dialogView.findViewById(R.id.dialog_mid_btn).setOnClickListener(listener);
	}

	public void setOnRightNegativeButton(OnClickListener listener) {
		dialogView.findViewById(R.id.dialog_right_btn).setOnClickListener(listener);
	}
}
