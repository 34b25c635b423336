// Stand-in for the drag-sort list the app carried as outside code (dragsortlistview.DragSortListView): a ListView
// whose rows are moved by dragging their handle and removed by a sideways fling. DragSortController reads the
// touches and reports to the DropListener and RemoveListener set here; no floating row is drawn.
package com.evtenor.playtuber.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class DragSortListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	DragSortController floatViewManager;
	DropListener dropListener;
	RemoveListener removeListener;
	boolean dragEnabled;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(DragSortController manager) {
		// Kept but never read in this stub; the library's list has its manager build and move the
		// floating row.
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}
}
