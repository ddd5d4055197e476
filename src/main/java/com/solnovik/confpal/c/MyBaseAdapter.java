package com.solnovik.confpal.c;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * base adapter with a fixed item count; subclasses build and fill the item views
 *
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	public static final String LOG_PREFIX_CONFPAL = "MyBaseAdapter";

	protected List<View> adaptListViewList;
	protected LayoutInflater inflater = null;

	// specify the number of lines that adapt list view can show
	private int size = 0;
	/**
	 * -1 means no line is selected.
	 */
	private int selectItem = -1;
	private String logTag = "";
	private Context ctx;
	private boolean hasMiniHeight = true;
	private boolean useCachedView = true;

	public MyBaseAdapter(Context context, int size, String logTag) {
		this.inflater = LayoutInflater.from(context);
		this.size = size;
		this.ctx = context;
		this.logTag = logTag;
	}

	// builds a new item view for the given position
	protected abstract View buildView(int position);

	/**
	 * A view is built only when there is none to recycle or caching is off. A recycled view still
	 * shows its previous position, so fillDataToView must set every field.
	 */
	private View getMyView(int position, View view, ViewGroup parent) {
		if (view == null || !useCachedView) {
			view = buildView(position);
			if (hasMiniHeight) {
				// apply the minimum item height
				view.setMinimumHeight(Integer.parseInt(ctx.getString(R.string.itemHeight)));
			}
		}
		fillDataToView(view, position);

		// let subclasses customize the selected line
		if (position == selectItem)
			customView(view, position);
		return view;

	}

	protected abstract void fillDataToView(View view, int position);

	protected void customView(View view, int postion) {
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		return getMyView(position, view, parent);
	}

	/**
	 * The count is fixed at construction. getItem and getItemId carry no data.
	 */
	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public int getSelectItem() {
		return selectItem;
	}

	public void setHasMiniHeight(boolean hasMiniHeight) {
		this.hasMiniHeight = hasMiniHeight;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	public void setUseCachedView(boolean useCacheView) {
		this.useCachedView = useCacheView;
	}

}
