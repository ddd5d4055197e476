package com.solnovik.confpal.c.util;

import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import java.net.URLEncoder;
import java.security.MessageDigest;

public class StringUtil {

	public static final String LOG_PREFIX_CONFPAL = "StringUtil";

	/**
	 * True for null and "". A text of blanks is not empty; callers trim first with myTrim.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * trim that keeps null as null.
	 */
	public static String myTrim(String str) {
		return str == null ? null : str.trim();
	}

	public static String getTextStringTrim(TextView view) {
		return view.getText().toString().trim();
	}

	/**
	 * UTF-8 encodes a file name for a URL; a blank becomes %20, not "+".
	 */
	public static String encodeUTF8ForPath(String name) {
		if (name == null) {
			return "";
		}
		try {
			return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (Exception e) {
			return name;
		}
	}

	/**
	 * The server sends colours as RGB ints; Android draws them with full alpha.
	 */
	public static int convertToAndroidColor(int color) {
		return 0xFF000000 | color;
	}

	public static boolean isAUrl(String str) {
		if (str == null) {
			return false;
		}
		String s = str.trim().toLowerCase();
		return s.startsWith("http://") || s.startsWith("https://");
	}

	/**
	 * "city, state, country" of the parts that are not blank; "" when all are.
	 */
	public static String getHalfFullAddress(String city, String state, String country) {
		return joinNotBlank(", ", city, state, country);
	}

	/**
	 * Street lines, then "city, state zip", then the country, one per line.
	 */
	public static String getFullAddress(String street1, String street2, String city, String state, String zip, String country) {
		String cityLine = joinNotBlank(" ", joinNotBlank(", ", city, state), zip);
		return joinNotBlank("\n", street1, street2, cityLine, country);
	}

	private static String joinNotBlank(String separator, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (isNotEmpty(myTrim(part))) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(part.trim());
			}
		}
		return sb.toString();
	}

	public static int parseInt(String str, int defaultValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Lower-case hex MD5 of the UTF-8 text.
	 */
	public static String md5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "md5Str: " + e.getMessage());
			return null;
		}
	}

	public static boolean isValidEmail(String str) {
		return isNotEmpty(str) && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	/**
	 * True when the text holds a tag such as <b>, </p> or <br />.
	 */
	public static boolean isHtml(String str) {
		return str != null && str.matches("(?s).*</?[a-zA-Z][^>]*>.*");
	}

	/**
	 * "Contacts.png" gives "Contacts"; a name without a dot is returned as it is.
	 */
	public static String getNameWithoutExt(String fileName) {
		int dot = fileName.lastIndexOf('.');
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * Key of a time period's sessions: start and end time (hhmm) in one int, e.g. 900 and 1030
	 * give 9001030.
	 */
	public static int getTimeKey(int startTime, int endTime) {
		return startTime * 10000 + endTime;
	}
}
