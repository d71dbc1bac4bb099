/*
 * Backs a single-text popup list with any element list. Count and item come straight from the
 * list, and the id is the position. getView inflates or reuses one row view and sets its text from
 * getText, the hook that subclasses replace to read a different model type.
 */
package com.solnovik.confpal.c;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnovik.confpal.c.model.Category;

/**
 * Rows of a popup menu (layout group_list): each shows the category's display name. Subclasses
 * show other items by overriding getText.
 */
public class GroupAdapter extends BaseAdapter {

	protected Context context;
	protected List<?> list;

	public GroupAdapter(Context context, List<?> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id points at a different element after the list changes.
		return position;
	}

	protected String getText(int position) {
		// The cast to Category means any subclass whose list holds another type must override
		// getText, or this throws ClassCastException.
		return ((Category) list.get(position)).getDname();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Android passes back a recycled row when it has one, so inflation happens only for rows
		// not yet created.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.groupItem);
		tv.setText(getText(position));
		return convertView;
	}
}
