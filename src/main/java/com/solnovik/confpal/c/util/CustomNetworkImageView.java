package com.solnovik.confpal.c.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView that keeps an image the caller set itself (a resource, a local bitmap or the
 * default image): the app gives it no URL, and the stock view resets a view without one to the
 * default image or to nothing on every layout pass and on detach.
 */
public class CustomNetworkImageView extends NetworkImageView {
	public static final String LOG_PREFIX_CONFPAL = "CustomNetworkImageView";

	/**
	 * True while NetworkImageView itself would replace the shown image.
	 */
	private boolean keepShownImage = false;

	public CustomNetworkImageView(Context context) {
		super(context);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The default image is shown at once, so a later local image can replace it.
	 */
	@Override
	public void setDefaultImageResId(int defaultImage) {
		super.setDefaultImageResId(defaultImage);
		if (defaultImage != 0) {
			super.setImageResource(defaultImage);
		}
	}

	@Override
	public void setImageResource(int resId) {
		if (!keepShownImage) {
			super.setImageResource(resId);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (!keepShownImage) {
			super.setImageBitmap(bm);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (!keepShownImage) {
			super.setImageDrawable(drawable);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		keepShownImage = getDrawable() != null;
		try {
			super.onLayout(changed, left, top, right, bottom);
		} finally {
			keepShownImage = false;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		keepShownImage = getDrawable() != null;
		try {
			super.onDetachedFromWindow();
		} finally {
			keepShownImage = false;
		}
	}
}
