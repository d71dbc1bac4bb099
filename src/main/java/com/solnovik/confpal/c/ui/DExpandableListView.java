package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that docks the header of the group at the top of the list while its
 * children scroll by; the next group's header pushes the docked one up.
 * resetIsFirst() and resetGroupIndex() make the docked header be built again from the adapter,
 * after the data changed or the list jumped to another group.
 */
public class DExpandableListView extends ExpandableListView {

	private View dockedHeader;
	private boolean isFirst = true;
	private int groupIndex = -1;

	public DExpandableListView(Context context) {
		super(context);
	}

	public DExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void resetIsFirst() {
		isFirst = true;
		invalidate();
	}

	public void resetGroupIndex() {
		groupIndex = -1;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition();
		int group = getPackedPositionGroup(getExpandableListPosition(first));
		if (group < 0 || group >= adapter.getGroupCount()) {
			return;
		}
		if (isFirst || group != groupIndex || dockedHeader == null) {
			dockedHeader = adapter.getGroupView(group, true, dockedHeader, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			dockedHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			dockedHeader.layout(0, 0, width, dockedHeader.getMeasuredHeight());
			groupIndex = group;
			isFirst = false;
		}
		int headerHeight = dockedHeader.getHeight();
		int top = getPaddingTop();
		long next = getExpandableListPosition(first + 1);
		if (getPackedPositionType(next) == PACKED_POSITION_TYPE_GROUP && getChildCount() > 1) {
			int nextTop = getChildAt(1).getTop();
			if (nextTop < top + headerHeight) {
				top = nextTop - headerHeight;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		canvas.clipRect(0, 0, dockedHeader.getWidth(), headerHeight);
		dockedHeader.draw(canvas);
		canvas.restore();
	}
}
