// Stand-in for the drag-sort list view library, which is not served: a plain ListView that keeps
// the listeners. Pressing a row and releasing on another row drops it there; releasing more than
// half the list's width to the side of where it was pressed removes the row.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DragSortListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	public interface DragScrollProfile {
		float getSpeed(float w, long t);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private int downPosition = INVALID_POSITION;
	private float downX;

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		dropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	/**
	 * Ignored here; the library uses the profile to set the scroll speed while dragging near an
	 * edge.
	 */
	public void setDragScrollProfile(DragScrollProfile profile) {
	}

	/**
	 * No floating row follows the finger here, as one does in the library; only the release
	 * decides what happens.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downPosition = pos;
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION) {
			int from = downPosition;
			downPosition = INVALID_POSITION;
			boolean remove = Math.abs(ev.getX() - downX) > getWidth() / 2;
			if (remove || (pos != INVALID_POSITION && pos != from)) {
				// the rows see a cancelled touch, not a click
				ev.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(ev);
				if (remove && removeListener != null)
					removeListener.remove(from);
				else if (!remove && dropListener != null)
					dropListener.drop(from, pos);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
