/*
 * Groups standalone static helpers that share no state. They cover one-line app-private files, a
 * query string built from ConfpalParameters, hiding the soft keyboard, and decoding a downsampled
 * bitmap from a file path. They also set up a WebView that resolves images against the app files
 * folder, check whether the app's process is in the foreground, and read assets, raw resources or
 * a content Uri in full.
 */
package com.solnovik.confpal.c.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

public class Utilities {

	public static final String LOG_PREFIX_CONFPAL = "Utilities";

	/**
	 * The first line of an app-private file, or null when the file does not exist or is empty.
	 */
	public static String readLineFromFile(Context context, String fileName) throws IOException {
		// Checking first turns a missing file into null, rather than the FileNotFoundException
		// that openFileInput would throw.
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName), "UTF-8"));
		try {
			// Only the first line is returned. readLine gives null for an empty file.
			return reader.readLine();
		} finally {
			reader.close();
		}
	}

	/**
	 * Replaces an app-private file with the one line given.
	 */
	public static void writeLineToFile(Context context, String fileName, String line) throws IOException {
		// MODE_PRIVATE replaces the whole file.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			// No line break is written. A null line leaves an empty file, which readLineFromFile
			// then reads back as null.
			out.write((line == null ? "" : line).getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * "key1=value1&key2=value2", keys and values URL-encoded.
	 */
	public static String encodeUrl(ConfpalParameters parameters) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parameters.size(); i++) {
			// The separator goes before every pair except the first, so the result has no leading
			// or trailing "&".
			if (i > 0) {
				sb.append("&");
			}
			try {
				// A null value is sent as "key=". URLEncoder turns blanks into "+", so key "q" and
				// value "a b" give "q=a+b".
				sb.append(URLEncoder.encode(parameters.getKey(i), "UTF-8")).append("=")
						.append(URLEncoder.encode(parameters.getValue(i) == null ? "" : parameters.getValue(i), "UTF-8"));
			} catch (Exception e) {
			}
		}
		return sb.toString();
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view's window token is used, so the keyboard can
			// still be hidden.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Decodes a local image file scaled down to about width x height, shows it in imageView when
	 * one is given, and returns it (null when the file cannot be read).
	 */
	public static Bitmap setImageBitmapFromSDCard(ImageView imageView, String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image size into options and decodes no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int sample = 1;
		// The sample doubles while a further halving still meets both targets. A 4000x3000 file
		// for 500x500 goes 1, 2, 4 and stops because 3000 / 8 = 375 < 500, so the image decodes at
		// 1000x750.
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
		// When decoding fails the view is left unchanged and null is returned.
		if (imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
		return bitmap;
	}

	/**
	 * Shows html whose images are local files (file:// paths of downloaded floor maps), zoomable.
	 */
	public static void embedWebViewWithLocalPicMap(Activity activity, WebView webView, String html, String mimeType, String encoding) {
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		// The base URL is the files folder with a trailing slash, so relative image paths in the
		// html resolve to files stored there.
		webView.loadDataWithBaseURL("file://" + activity.getFilesDir().getAbsolutePath() + "/", html, mimeType, encoding, null);
	}

	/**
	 * True when none of the app's processes is in the foreground.
	 */
	public static boolean isInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null process list counts as being in the background.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// A process counts only when its name equals the package name exactly and its
				// importance is foreground.
				if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& process.processName.equals(context.getPackageName())) {
					return false;
				}
			}
		}
		return true;
	}

	public static String loadAsset(AssetManager assets, String name) throws IOException {
		return readAll(assets.open(name));
	}

	public static String loadRaw(Context context, int rawResId) throws IOException {
		return readAll(context.getResources().openRawResource(rawResId));
	}

	/**
	 * All bytes behind a content or file Uri, such as an image the user picked.
	 */
	public static byte[] readBytes(Context context, Uri uri) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		// openInputStream can return null. It is turned into an IOException so callers handle a
		// single failure path.
		if (in == null) {
			throw new IOException("cannot open " + uri);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line gets "\n" appended, so "\r\n" endings become "\n" and a last line
				// without a break gains one.
				sb.append(line).append("\n");
			}
			return sb.toString();
		} finally {
			// Closing the reader also closes the stream passed in.
			reader.close();
		}
	}
}
