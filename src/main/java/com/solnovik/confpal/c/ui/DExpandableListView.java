/*
 * Expandable list that pins the header of the topmost visible group as an extra child of its
 * parent FrameLayout, replacing it whenever scrolling brings a new group to the top. Every
 * constructor registers the list as its own scroll listener, so onScroll drives this.
 * resetGroupIndex and resetIsFirst let callers force a rebuild on the next scroll.
 */
package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

public class DExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

  private int _groupIndex = -1;
  private View mCurrentGroupView;

  /**
   * true if it is first scrolling view
   */
  private boolean isFirst = false;

  public DExpandableListView(Context context) {
    super(context);
    super.setOnScrollListener(this);
  }

  public DExpandableListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    super.setOnScrollListener(this);
  }

  public DExpandableListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    super.setOnScrollListener(this);
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // The item under the list's top-left corner decides which group is pinned; a gap there gives
    // INVALID_POSITION and nothing changes.
    int position = view.pointToPosition(0, 0);
    if (position != AbsListView.INVALID_POSITION) {
      long pos = ((DExpandableListView) view).getExpandableListPosition(position);
      int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
      if (_groupIndex != groupPosition) {
        // The parent must be a FrameLayout or this cast throws.
        FrameLayout frameLayout = (FrameLayout) getParent();
        if (mCurrentGroupView != null) {
          frameLayout.removeView(mCurrentGroupView);
        }
        ExpandableListAdapter exapandableListAdapter = getExpandableListAdapter();
        mCurrentGroupView = exapandableListAdapter.getGroupView(groupPosition, true, null, null);
        // 30 dp in pixels, e.g. density 2.0 gives 60.
        int height = (int) (30 * getResources().getDisplayMetrics().density);
        frameLayout.addView(mCurrentGroupView, frameLayout.getChildCount(), new LayoutParams(
            LayoutParams.MATCH_PARENT, height));
        // On the first group change _groupIndex is left unchanged, so the next scroll event
        // removes and rebuilds the header once more before it settles.
        if (isFirst) {
          _groupIndex = groupPosition;
        } else {
          isFirst = true;
        }
      }
    }
  }

  public void resetGroupIndex() {
    _groupIndex = -1;
  }

  public void resetIsFirst() {
    isFirst = false;
  }

}
