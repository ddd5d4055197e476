package com.solnovik.confpal.c.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Spinner that reports every pick from its list, also when the picked entry is the one already
 * selected. Only picks are reported: filling the adapter selects nothing on its own.
 */
public class MySpinner extends Spinner {
	public static final String LOG_PREFIX_CONFPAL = "MySpinner";

	private AdapterView.OnItemSelectedListener listener = null;

	public MySpinner(Context context) {
		super(context);
	}

	public MySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * The dropdown and the dialog list both call this when the user picks an entry.
	 */
	@Override
	public void setSelection(int position) {
		super.setSelection(position);
		if (listener != null) {
			listener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
		}
	}
}
