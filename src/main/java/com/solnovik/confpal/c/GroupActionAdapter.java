/*
 * Supplies popup menu rows for GroupActions items. It reuses GroupAdapter's row inflation and
 * overrides only the text lookup.
 */
package com.solnovik.confpal.c;

import java.util.List;

import android.content.Context;

import com.solnovik.confpal.c.model.GroupActions;

/**
 * Rows of a popup menu (layout group_list): each shows the group action's name.
 */
public class GroupActionAdapter extends GroupAdapter {

	public GroupActionAdapter(Context context, List<GroupActions> list) {
		super(context, list);
	}

	@Override
	protected String getText(int position) {
		// The cast assumes every element is a GroupActions, which the typed constructor list
		// guarantees.
		return ((GroupActions) list.get(position)).getName();
	}
}
