/*
 * ArrayAdapter that backs a spinner with a caller-supplied Vector of strings. It shows the item
 * matching the R.string.tiyan text in red at 13sp, and every other item in black.
 */
package com.prinotix.sjzx.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prinotix.znjxpt.R;

import java.util.Vector;

public class MySpinnerAdapter extends ArrayAdapter {

	Vector<String> items;

	int fontSize = 14;
	int fontColor = Color.BLACK;
	int sizeColor = Color.RED;
	Context context;

	public MySpinnerAdapter(Context context, int textViewResourceId, Vector<String> objects) {
		// The objects are not passed to super, so the base list stays empty; getCount and getItem
		// are overridden to read from the Vector instead.
		super(context, textViewResourceId);
		// The Vector is kept by reference, so later changes to it are seen by the spinner.
		this.items = objects;
		this.context = context;
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	public Vector<String> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on each call; convertView is never reused.
		TextView tv = new TextView(context);
		// Matched by exact text against the localized R.string.tiyan string.
		if (items.get(position).equals(context.getString(R.string.tiyan))) {
			tv.setText(items.get(position) + "");
			tv.setTextColor(sizeColor);
			tv.setPadding(5, 5, 5, 5);
			tv.setTextSize(13);
		} else

		{
			tv.setText(items.get(position) + "");
			tv.setTextColor(fontColor);
			tv.setPadding(5, 5, 5, 5);
			tv.setTextSize(fontSize);
		}
		return tv;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
