package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner whose "even if unchanged" listener hears every choice made from its popup, also when
 * the chosen item is the one already selected. It is not called for the automatic first
 * selection when the adapter fills.
 */
public class MySpinner extends Spinner {

	private OnItemSelectedListener evenIfUnchangedListener;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(OnItemSelectedListener listener) {
		evenIfUnchangedListener = listener;
	}

	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (evenIfUnchangedListener != null && getAdapter() != null
				&& position >= 0 && position < getAdapter().getCount()) {
			evenIfUnchangedListener.onItemSelected(this, getSelectedView(), position, getAdapter().getItemId(position));
		}
	}
}
