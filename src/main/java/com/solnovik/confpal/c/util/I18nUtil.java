package com.solnovik.confpal.c.util;

import android.content.Context;

/**
 * Texts of the app, in the language of the device.
 */
public class I18nUtil {

	public static String getStr(Context context, int resId) {
		return context.getString(resId);
	}
}
