/*
 * Custom View split into 27 equal rows, a search icon followed by the letters. onDraw sizes the
 * icon and text from the row height. onTouchEvent maps the finger's y to a row and notifies the
 * listener only when the row changes. It also shows a pressed background on down and restores the
 * original on up or cancel.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solnovik.confpal.c.R;

/**
 * A vertical strip: a search icon on top, then A to Z. Touching or dragging over it reports the
 * item under the finger; the search icon reports " ".
 */
public class AlphabetIndexerBar extends View {

	public interface OnIndexerChangedListener {
		void onIndexerChanged(String item);
	}

	static final String[] ITEMS = { " ", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnIndexerChangedListener listener;
	private int touchedIndex = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable searchIcon;
	private Drawable normalBackground;

	public AlphabetIndexerBar(Context context) {
		super(context);
		init();
	}

	public AlphabetIndexerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AlphabetIndexerBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		searchIcon = getResources().getDrawable(R.drawable.alphabet_indexer_searchicon);
		// Captured before any touch so that ACTION_UP and ACTION_CANCEL can restore the background
		// the view started with.
		normalBackground = getBackground();
	}

	public void setOnIndexerChangedListener(OnIndexerChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// For a 540 px tall view each row is 20 px, and the text size becomes 80% of the smaller
		// of row height and width, e.g. 16 px when the bar is at least 20 px wide.
		float itemHeight = (float) getHeight() / ITEMS.length;
		paint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
		int iconSize = (int) Math.min(itemHeight, width);
		int left = (width - iconSize) / 2;
		int top = (int) ((itemHeight - iconSize) / 2);
		searchIcon.setBounds(left, top, left + iconSize, top + iconSize);
		searchIcon.draw(canvas);
		for (int i = 1; i < ITEMS.length; i++) {
			// ascent() is negative, so this centres the glyphs in row i. For i = 1 and a 20 px
			// row, the baseline is 20 plus half of (20 minus ascent minus descent).
			float baseline = itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(ITEMS[i], width / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A y of 110 on a 540 px view gives 110/540*27 = 5.5, truncated to 5, which is "E". The
		// clamp keeps drags above or below the view on the first or last row.
		int index = (int) (event.getY() / getHeight() * ITEMS.length);
		index = Math.max(0, Math.min(ITEMS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.alphabet_indexer_bkg);
			// The reset to -1 makes the fall-through into ACTION_MOVE always report the first
			// touched row, even if it equals the last row of the previous gesture.
			touchedIndex = -1;
			// fall through
		case MotionEvent.ACTION_MOVE:
			if (index != touchedIndex) {
				touchedIndex = index;
				if (listener != null) {
					listener.onIndexerChanged(ITEMS[index]);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(normalBackground);
			touchedIndex = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
