/*
 * Gives subclasses a template for list rows: getView obtains a row (from the per-position cache or
 * from buildView), then calls customView and fillDataToView. Because getItem returns the position,
 * subclasses read their own data by index. A change in the number of rows needs a new adapter
 * instance, since count never changes after construction.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter whose row count is fixed at construction. Subclasses build a row in buildView and
 * bind it in fillDataToView. Built rows are kept per position unless setUseCachedView(false).
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected LayoutInflater inflater;
	private int count;
	private boolean useCachedView = true;
	/**
	 * Holds one built row per position. Android's convertView is never used, so recycling happens
	 * only through this map.
	 */
	private SparseArray<View> cachedViews = new SparseArray<View>();

	public MyBaseAdapter(Context ctx, int count, String name) {
		// count is never updated, so it must match the subclass's data for the life of this
		// adapter.
		this.count = count;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void setUseCachedView(boolean useCachedView) {
		this.useCachedView = useCachedView;
		// Clearing drops rows already built, so later calls do not keep serving stale views after
		// caching is turned off.
		if (!useCachedView) {
			cachedViews.clear();
		}
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = useCachedView ? cachedViews.get(position) : null;
		if (v == null) {
			// With caching off, every call inflates a fresh row.
			v = buildView(position);
			if (useCachedView) {
				cachedViews.put(position, v);
			}
		}
		// Both hooks run on every call, even for a cached row, so the bound data is refreshed each
		// time the row is shown.
		customView(v, position);
		fillDataToView(v, position);
		return v;
	}

	protected abstract View buildView(int position);

	protected void customView(View v, int position) {
	}

	protected abstract void fillDataToView(View v, int position);
}
