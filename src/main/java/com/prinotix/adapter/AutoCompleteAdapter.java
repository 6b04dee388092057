package com.prinotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.prinotix.znjxpt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the login name: saved user names that start with the typed text, at most
 * maxMatch of them.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {
	private Context context;
	private List<String> names;
	private List<String> matches = new ArrayList<String>();
	private int maxMatch;
	private NameFilter filter;

	public AutoCompleteAdapter(Context context, List<String> names, int maxMatch) {
		this.context = context;
		this.names = names;
		this.maxMatch = maxMatch;
	}

	@Override
	public int getCount() {
		return matches.size();
	}

	@Override
	public Object getItem(int position) {
		return matches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.simple_list_item_for_autocomplete, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.simple_item_0);
		name.setText(matches.get(position));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new NameFilter();
		}
		return filter;
	}

	class NameFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			String start = prefix.toString().toLowerCase();
			List<String> list = new ArrayList<String>();
			for (String name : names) {
				if (list.size() >= maxMatch) {
					break;
				}
				if (name.toLowerCase().startsWith(start)) {
					list.add(name);
				}
			}
			FilterResults results = new FilterResults();
			results.values = list;
			results.count = list.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			matches = (List<String>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
