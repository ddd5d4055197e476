/*
 * Downloads a file over HTTPS on an AsyncTask, saves it to a local path and gives the listener a
 * stream over the saved copy on the main thread. getStream packs the URL, listener and file name
 * into an Object array whose order doInBackground relies on. The request carries device and
 * session JSON headers built from static BaseActivity state.
 */
package com.solnovik.confpal.c.util;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.Response;
import com.solnovik.confpal.c.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class AsyncRunner {
	public static final String LOG_PREFIX_CONFPAL = "AsyncRunner";

	public static void getStream(String path, String fileName, Response.Listener<InputStream> listener) {
		Thread.currentThread().setName("getStream:" + path);
		// Order matters: index 0 is the URL, 1 the listener and 2 the target path, as
		// doInBackground casts them.
		Object[] params = new Object[3];
		params[0] = VolleyUtil.getUrl(path);
		params[1] = listener;
		params[2] = fileName;
		new GetStream().execute(params);
	}

	private static class GetStream extends AsyncTask<Object, Integer, InputStream> {
		Response.Listener<InputStream> listener = null;
		String fileName = null;

		protected InputStream doInBackground(Object... args) {
			String strUrl = (String) args[0];
			listener = (Response.Listener<InputStream>) args[1];
			fileName = (String) args[2];
			Thread.currentThread().setName("GetStream:" + strUrl);
			String url = VolleyUtil.getUrl(strUrl);
			HttpsURLConnection conn = null;
			InputStream inputStream = null;
			FileOutputStream output = null;
			try {
				URL apiUrl = new URL(url);
				conn = (HttpsURLConnection) apiUrl.openConnection();
				if (conn != null) {
					conn.setReadTimeout(60000);
					conn.setConnectTimeout(60000);
					conn.setAllowUserInteraction(true);

					conn.setRequestProperty("User-Agent", "Android");
					// Both custom headers are JSON text; the token map uses "0" for the conference
					// and user ids when BaseActivity has none.
					conn.setRequestProperty("User-App-Device", JSONUtil.getJSONObjectFromMapString(BaseActivity.getDeviceInfoMap()).toString());
					Map<String, String> map = new HashMap<String, String>();
					map.put("version", "1.0");
					if (BaseActivity.conference != null) {
						map.put("confid", "" + BaseActivity.conference.getId());
					} else {
						map.put("confid", "0");
					}
					if (BaseActivity.user != null) {
						map.put("userid", "" + BaseActivity.user.getId());
					} else {
						map.put("userid", "0");
					}
					map.put("state", "0");
					map.put("ticket", BaseActivity.ticket);
					conn.setRequestProperty("User-App-Token", JSONUtil.getJSONObjectFromMapString(map).toString());
					int responseCode = conn.getResponseCode();
					// Any status other than 200 skips the download and falls through to return
					// null, so the listener gets null.
					if (responseCode == 200) {
						conn.getHeaderField("Content-Disposition");
						Log.i(LOG_PREFIX_CONFPAL, "contentType: " + conn.getContentType() + " length: " + conn.getContentLength());
						inputStream = conn.getInputStream();
						File ffile = new File(fileName);
						File pfile = ffile.getParentFile();
						if (!pfile.exists())
							pfile.mkdirs();
						output = new FileOutputStream(fileName);

						int updateProgressBuffer = 8192; // 8k
						byte[] buffer = new byte[updateProgressBuffer];
						int bufferLength = 0;

						// Copies the body to disk in 8 KB chunks, then returns a new
						// FileInputStream over the saved file, which the caller reads and must
						// close.
						while ((bufferLength = inputStream.read(buffer)) != -1) {
							output.write(buffer, 0, bufferLength);
						}
						inputStream.close();
						output.close();
						conn.disconnect();
						inputStream = new FileInputStream(fileName);
						return inputStream;
					}
					conn.disconnect();
				}
			} catch (Exception e) {
				// On failure the open streams and connection are closed quietly and null is
				// returned; a partly written file stays at fileName.
				Log.e(LOG_PREFIX_CONFPAL, "getStream: e=" + e.getLocalizedMessage());
				try {
					if (output != null)
						output.close();
					if (inputStream != null)
						inputStream.close();
				} catch (Exception closeError) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(InputStream stream) {
			// Runs on the main thread; a null stream means the download failed or was not a 200
			// response.
			listener.onResponse(stream);
		}
	}
}
