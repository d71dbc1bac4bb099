package com.solnovik.confpal.c;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solnovik.confpal.c.model.GroupActions;

/**
 * Rows of a popup menu (layout group_list): each shows the group action's name.
 */
public class GroupActionAdapter extends BaseAdapter {

	private Context context;
	private List<GroupActions> list;

	public GroupActionAdapter(Context context, List<GroupActions> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_view, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.groupItem);
		tv.setText(list.get(position).getName());
		return convertView;
	}
}
