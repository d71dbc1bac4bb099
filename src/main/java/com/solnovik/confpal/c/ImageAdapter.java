/*
 * Feeds a grid of ad images whose cells are sized so that two rows fill the visible height. The
 * cell height is worked out once in the constructor and applied when a cell is first inflated.
 * getView then binds each item's "adIV" value as either a resource or a bitmap.
 */
package com.solnovik.confpal.c;

import java.util.HashMap;
import java.util.List;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Cells of the ad grid (two columns, two rows). Each item maps "adIV" to a drawable id
 * (Integer) or a Bitmap; the cell height is half the visible height less a small margin.
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	private int cellHeight;

	public ImageAdapter(Context context, List<HashMap<String, Object>> list, int visibleHeight) {
		this.context = context;
		this.list = list;
		// Converts 8 dp to pixels. For example, at density 2.0 this is 16 px, so a visibleHeight
		// of 800 px gives cells of 800 / 2 - 16 = 384 px.
		int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
		this.cellHeight = visibleHeight / 2 - margin;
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
		// Casting the recycled view assumes the root of ad_item is an ImageView.
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.ad_item, parent, false);
			// The height is set only on inflation; recycled cells already carry it.
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
		}
		// A missing key or a value of any other type falls to the last branch, which clears the
		// image a recycled cell would otherwise still show.
		Object adIV = list.get(position).get("adIV");
		if (adIV instanceof Integer) {
			iv.setImageResource((Integer) adIV);
		} else if (adIV instanceof Bitmap) {
			iv.setImageBitmap((Bitmap) adIV);
		} else {
			iv.setImageDrawable(null);
		}
		return iv;
	}
}
