package com.lorvaro.wedgit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Binds a list of maps to rows of a layout: the value under from[i] is shown in the TextView
 * whose id is to[i].
 */
public class MyBaseAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<HashMap<String, Object>> data;
	private int resource;
	private String[] from;
	private int[] to;

	public MyBaseAdapter(Context context, List<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.resource = resource;
		this.from = from;
		this.to = to;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		HashMap<String, Object> row = data.get(position);
		for (int i = 0; i < from.length; i++) {
			((TextView) convertView.findViewById(to[i])).setText(row.get(from[i]).toString());
		}
		return convertView;
	}
}
