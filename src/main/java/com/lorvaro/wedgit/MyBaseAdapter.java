/*
 * A SimpleAdapter with the same constructor and no added behaviour; SimpleAdapter does all the row
 * binding.
 */
package com.lorvaro.wedgit;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Binds a list of maps to rows of a layout: the value under from[i] is shown in the TextView
 * whose id is to[i] (the framework's SimpleAdapter).
 */
public class MyBaseAdapter extends SimpleAdapter {

	public MyBaseAdapter(Context context, List<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		// from and to pair up by index, and each map in data is read by the keys in from.
		super(context, data, resource, from, to);
	}
}
