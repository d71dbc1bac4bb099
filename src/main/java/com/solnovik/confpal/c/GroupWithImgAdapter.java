package com.solnovik.confpal.c;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.model.Category;

/**
 * Rows of the actions popup (layout group_list). The category's icon holds a drawable id as a
 * string; an empty icon leaves the image blank.
 */
public class GroupWithImgAdapter extends BaseAdapter {

	private Context context;
	private List<Category> list;

	public GroupWithImgAdapter(Context context, List<Category> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_withpic, parent, false);
		}
		Category cate = list.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.groupItemLeftIV);
		int resId = 0;
		try {
			resId = Integer.parseInt(cate.getIcon());
		} catch (NumberFormatException e) {
		}
		if (resId > 0) {
			iv.setImageResource(resId);
			iv.setVisibility(View.VISIBLE);
		} else {
			iv.setImageDrawable(null);
			iv.setVisibility(View.INVISIBLE);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.groupItem);
		tv.setText(cate.getDname());
		return convertView;
	}
}
