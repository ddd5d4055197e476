/*
 * Shows a list of images from a list of maps, where each map holds either a drawable resource id
 * or a bitmap under the key "adIV". Each row is inflated from a layout and sized to half of an
 * adjusted height.
 */
package com.solnovik.confpal.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * this adapter class is used for ad images
 *
 */
public class ImageAdapter extends BaseAdapter {
	private Context mContext;
    private List<? extends Map<String, ?>> mDatas; 
    private int visibleHeight = 300;
	public ImageAdapter(Context mContext, List<? extends Map<String, ?>> mDatas, int visibleHeight) {		
		this.mContext = mContext;
		this.mDatas = mDatas;
		// Heights of 300 or less keep the default of 300, and larger ones lose 20, so 500 becomes
		// 480 and each row is 240 tall.
		if (visibleHeight > 300)
			this.visibleHeight = visibleHeight - 20;
	}

	/**
	 * 获取图片的个数
	 */
	public int getCount() {
		return mDatas.size();
	}

	/**
	 * 获取图片在库中的位置
	 * 
	 * @param position
	 */
	public Object getItem(int position) {
		return position;
	}

	/**
	 * 获取图片ID
	 * 
	 * @param position
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		View view = inflater.inflate(R.layout.ad_item, null);
		ImageView iv = (ImageView) view.findViewById(R.id.adIV);		
		Object imgObj = mDatas.get(position).get("adIV");
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, visibleHeight/2));
		// An Integer is taken as a resource id, and any other value is cast to Bitmap.
		if (imgObj instanceof Integer)
			iv.setImageResource((Integer) imgObj);
		else
			iv.setImageBitmap((Bitmap) imgObj);
		return view;
	}
}
