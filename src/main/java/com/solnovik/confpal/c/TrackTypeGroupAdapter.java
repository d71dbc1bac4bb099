/*
 * Supplies popup menu rows for CategoryType items. It reuses GroupAdapter's row handling and
 * overrides only the text lookup.
 */
package com.solnovik.confpal.c;

import java.util.List;

import android.content.Context;

import com.solnovik.confpal.c.model.CategoryType;

/**
 * Rows of a popup menu (layout group_list): each shows the category type's name.
 */
public class TrackTypeGroupAdapter extends GroupAdapter {

	public TrackTypeGroupAdapter(Context context, List<CategoryType> list) {
		super(context, list);
	}

	@Override
	protected String getText(int position) {
		// The cast relies on the constructor's CategoryType list.
		return ((CategoryType) list.get(position)).getName();
	}
}
