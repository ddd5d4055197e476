/*
 * Supplies a plain ListView as the refreshable child of PullToRefreshBase and reports it ready for
 * a pull only when it is empty or scrolled fully to its top.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * ListView with pull to refresh. The list is the refreshable view.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
	public static final String LOG_PREFIX_CONFPAL = "PullToRefreshListView";

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Gives the list the framework's standard list id, so lookups by android.R.id.list find
		// it.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPull() {
		// An empty list has nothing to scroll, so it counts as being at its top.
		if (refreshableView.getCount() == 0) {
			return true;
		}
		View first = refreshableView.getChildAt(0);
		// Both checks are needed. With position 0 visible but its row partly scrolled off, that
		// row's top is below paddingTop (for example -20 against 0), so no pull starts.
		return refreshableView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= refreshableView.getPaddingTop();
	}
}
