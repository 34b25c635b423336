// Stand-in for the drag-sort controller the app carried as outside code (dragsortlistview.DragSortController):
// the touch listener of a DragSortListView. With drag start mode DRAG_ON_DOWN a touch down on a row's drag handle
// starts a drag and the row under the finger on release is the target (DropListener.drop(from, to)); with
// removing enabled and remove mode FLING_REMOVE a sideways swipe over half the list's width removes the row
// (RemoveListener.remove(which)). These are the modes the callers set.
package com.evtenor.playtuber.dragsortlistview;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener {
	public static final int DRAG_ON_DOWN = 1;
	public static final int FLING_REMOVE = 2;
	private final DragSortListView list;
	private int dragHandleId;
	private boolean removeEnabled;
	private int removeMode;
	private int dragStartMode;
	private int downPosition;
	private float downX, downY;
	private boolean dragging;

	public DragSortController(DragSortListView list) {
		this.list = list;
	}

	/** Sets the id of the drag handle view in each row. */
	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	/** Sets whether rows can be removed. */
	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	/** Sets the remove mode. */
	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	/** Sets the drag start mode. */
	public void setDragStartMode(int mode) {
		dragStartMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			downPosition = list.pointToPosition((int) x, (int) y);
			dragging = list.dragEnabled && dragStartMode == DRAG_ON_DOWN && onHandle(x, y);
			return dragging;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > Math.abs(y - downY))
				list.requestDisallowInterceptTouchEvent(true);
			return dragging;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				if (list.dropListener != null)
					list.dropListener.drop(downPosition, rowAt(y));
				return true;
			}
			if (removeEnabled && removeMode == FLING_REMOVE && downPosition != AdapterView.INVALID_POSITION
					&& Math.abs(x - downX) > list.getWidth() / 2 && list.removeListener != null) {
				list.removeListener.remove(downPosition);
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
		}
		return false;
	}

	private boolean onHandle(float x, float y) {
		if (downPosition == AdapterView.INVALID_POSITION)
			return false;
		View handle = list.getChildAt(downPosition - list.getFirstVisiblePosition()).findViewById(dragHandleId);
		if (handle == null || !handle.isShown())
			return false;
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		list.offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains((int) x, (int) y);
	}

	/** The row at height y, the first or last shown row when y is above or below them. */
	private int rowAt(float y) {
		// This list never scrolls while a row is dragged, so the drop target is always a row on
		// screen; the library's list scrolls when the dragged row comes near its top or bottom
		// edge.
		int i = 0;
		while (i < list.getChildCount() - 1 && list.getChildAt(i).getBottom() < y)
			i++;
		return list.getFirstVisiblePosition() + i;
	}
}
