/*
 * Stand-in for the wheel library's WheelTextAdapter: one centred text row for each TextInfo.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each row is a centred 20sp dark-grey TextView 44 dp high; setData replaces the list and, through
 * notifyDataSetChanged, refills a TosGallery using this adapter.
 */
public class WheelTextAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TextInfo> mData = new ArrayList<TextInfo>();

	public WheelTextAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<TextInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) convertView;
		if (text == null) {
			text = new TextView(mContext);
			text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (44 * mContext.getResources().getDisplayMetrics().density)));
			text.setGravity(Gravity.CENTER);
			text.setTextSize(20);
			text.setTextColor(Color.DKGRAY);
		}
		text.setText(mData.get(position).mText);
		return text;
	}
}
