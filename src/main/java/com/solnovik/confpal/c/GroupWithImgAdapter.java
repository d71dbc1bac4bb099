/*
 * Builds icon-plus-name rows for categories. It keeps GroupAdapter's list, count and ids but
 * replaces getView with a layout that has an image to the left of the text.
 */
package com.solnovik.confpal.c;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovik.confpal.c.model.Category;

/**
 * Rows of the actions popup (layout group_list). The category's icon holds a drawable id as a
 * string; an empty icon leaves the image blank.
 */
public class GroupWithImgAdapter extends GroupAdapter {

	public GroupWithImgAdapter(Context context, List<Category> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_item_withpic, parent, false);
		}
		Category cate = (Category) list.get(position);
		ImageView iv = (ImageView) convertView.findViewById(R.id.groupItemLeftIV);
		// resId stays 0 whenever parsing fails. For example, an icon of "abc", or a null icon
		// (parseInt throws NumberFormatException for both), gives 0 and a blank image.
		int resId = 0;
		try {
			resId = Integer.parseInt(cate.getIcon());
		} catch (NumberFormatException e) {
		}
		// Both branches set the image and the visibility because a recycled row keeps the previous
		// row's state. INVISIBLE rather than GONE keeps the text lined up with rows that have an
		// icon.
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
