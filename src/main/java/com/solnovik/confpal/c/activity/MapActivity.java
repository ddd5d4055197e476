/*
 * Shows a conference venue map in one of three ways, chosen from intent extras and the configured
 * floor maps: a Google Maps search page in the embedded web view, a navigation intent to the
 * Google Maps app, or a downloaded floor-map image shown as local HTML. onCreate picks a floor-map
 * index and an address. A usable address goes through the fine-location permission check to
 * passAddressToGoogle, while index 0 falls back to the conference's own coordinates. With more
 * than one floor map, the options menu lists them, and picking one calls generateView, which makes
 * the same three-way choice. Permission answers come back through onRequestPermissionsResult,
 * which resumes the address hand-off or starts location updates depending on the request code.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TableLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.FloorMap;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads thisIntent, conference and actionBar, which are inherited from BaseActivity rather than
 * declared here.
 */
public class MapActivity extends BaseActivity {

	/**
	 * Type codes for sendToGoogleMap and sendToGoogleMapWithAddress: FIXED_MAP loads a search page
	 * in the web view, and any other value, such as DYNAMIC_MAP, starts the navigation intent.
	 */
	private static final int FIXED_MAP = 1;
	private static final int DYNAMIC_MAP = 2;
	/**
	 * Minimum interval in milliseconds between location updates, passed together with a minimum
	 * distance of 1 to requestLocationUpdates.
	 */
	private static final int periodGpsUpdatesMills = 6000;
	private WebView webView = null;
	/**
	 * Set from intent extras in onCreate and possibly null; address and title may then be replaced
	 * from the chosen floor map.
	 */
	Location location = null;
	String address = null;
	String title = null;
	/**
	 * Entry 0 is renamed to the convention center, and index 0 never selects a floor-map entry's
	 * address or image, only the conference map.
	 */
	private List<FloorMap> floorMaps;
	/**
	 * Used with provider and locationListener to request updates in onResume and after the
	 * location permission is granted.
	 */
	LocationManager locationManager;
	LocationListener locationListener; // Listener for location updates

	String provider; // Name of the location service provider

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.webviewinfo_map, -1);

		// The extra keys are full package-qualified strings; a missing extra gives null, which the
		// later checks handle.
		location = (Location) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.location");
		address = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.address");
		title = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

		webView = (WebView) findViewById(R.id.webViewMap);
		floorMaps = Configuration.loadFloorMaps();
		floorMaps = Configuration.loadFloorMaps();
		// The first floor map stands for the venue as a whole, so its name is overwritten with the
		// convention center name; an empty list leaves nothing to rename.
		if (floorMaps != null && floorMaps.size() > 0) {
			FloorMap fm = floorMaps.get(0);
			fm.setName(conference.getConventionCenter());
		}
		int def_floormapid = Configuration.findIntConfigByKey("defaultFloormapId");
		FloorMap def_fm = Configuration.findFloormapById(def_floormapid);

		// Title precedence: explicit title, then the location's name, then the default floor map's
		// name, then the convention center.
		if (actionBar != null) {
			if (title != null)
				actionBar.setTitle(title);
			else if (location != null)
				actionBar.setTitle(location.getLocName());
			else if (def_fm != null)
				actionBar.setTitle(def_fm.getName());
			else
				actionBar.setTitle(conference.getConventionCenter());
		}
		// 0 means the conference map; only a positive index selects a floor-map entry.
		int map_index = 0;
		if (location != null) {
			// search floormap by floormaped id
			int i = 0;
			// A match at index 0 is skipped and the search goes on, so map_index stays 0 unless
			// the floor-map id appears at a later index; with ids [5, 7, 9] and floor-map id 7 the
			// result is 1.
			for (FloorMap fm : floorMaps) {
				if (location.getFloormapId() == fm.getId()) {
					if (i > 0) {
						map_index = i;
						break;
					}
				}
				i++;
			}
		} else {
			if (def_fm != null) {
				// search floormap by floormaped id
				int i = 0;
				// With no location, the default floor-map id is searched instead; a match at index
				// 0 is accepted here, but it still leaves map_index at 0.
				for (FloorMap fm : floorMaps) {
					if (fm.getId() == def_floormapid) {
						map_index = i;
						break;
					}
					i++;
				}
			}
		}
		// A floor map's address and name fill in only when the caller gave no address and a
		// positive index was found.
		if (address == null || address.length() == 0) {

			if (map_index > 0) {
				FloorMap fm = floorMaps.get(map_index);
				address = fm.getAddress();
				title = fm.getName();
			}
		}

		// The literal text "null", in any case, is treated like a missing address.
		if (address != null && address.length() > 0 && !address.equalsIgnoreCase("null")) {
			// Without fine location the method returns early, and onRequestPermissionsResult calls
			// passAddressToGoogle once the user answers, so the address path resumes there.
			int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					showFineLocationPermissionRationale(MY_PERMISSIONS_REQUEST_fINE_LOCATION_MAP);
				}
				else {
					ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
							MY_PERMISSIONS_REQUEST_fINE_LOCATION_MAP);
				}
				return;
			}
			passAddressToGoogle();
		}
		else {
			// With no usable address, a positive index shows the floor-map image; otherwise the
			// conference coordinates load in the web view.
			if (map_index > 0) {

				// Read here so that the error listener can capture it, which Java allows because
				// it is effectively final.
				String str_no_data_connection = I18nUtil.getStr(this, R.string.txt_PleaseTryAgainLater);

				final FloorMap fm = floorMaps.get(map_index);

				// load floor map image.
				String imgUrl = Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name="
						+ StringUtil.encodeUTF8ForPath(fm.getFilePath());

				DataLoader.sGetImage(imgUrl, null, fm.getFilePath(), 2048, 2048,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String strFilePath) {
								// A null path shows nothing, and a failed load only tells the user
								// to try again, so the web view keeps its previous content.
								if (strFilePath != null) {

									String htmlContent = "<html><body><p style='font-family:arial; font-size:15pt;'><br /><img src='file://"
											+ strFilePath
											+ "' /><br /><br /></p></body></html>";

									if (actionBar != null) {
										actionBar.setTitle(fm.getName());
									}
									Utilities.embedWebViewWithLocalPicMap(MapActivity.this, webView, htmlContent,
											"text/html", "UTF-8");
								}

							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								Toast.makeText(MapActivity.this, str_no_data_connection, Toast.LENGTH_LONG).show();
							}
						});
			}
			else {
				sendToGoogleMap(conference.getLatitude(), conference.getLongitude(), FIXED_MAP,
						conference.getConventionCenter());
			}

		}
	}

	/**
	 * Hands the address field to the Google Maps app: a "lat/long:" tag anywhere in it is parsed
	 * as coordinates, and otherwise the text itself is the query; both calls use DYNAMIC_MAP, so
	 * the navigation intent always starts.
	 */
	protected void passAddressToGoogle() {
		// Lowercasing lets the tag match in any case; digits, signs and the dot are unchanged, so
		// the coordinates parse the same.
		String addr_tmp = address.toLowerCase();
		if (addr_tmp.contains("lat/long:") && addr_tmp.indexOf(",", addr_tmp.indexOf("lat/long:")) > 0) {
			// 9 is the length of "lat/long:". parseDouble trims whitespace, so "lat/long:45.51 ,-73.56"
			// and "lat/long:45.51,-73.56" both give 45.51 and -73.56. A tagged address without a
			// comma after the tag is handed on as text, like any other address.
			String lat_str = addr_tmp.substring(addr_tmp.indexOf("lat/long:") + 9);
			int sep_idx = lat_str.indexOf(",");
			String lati = lat_str.substring(0, sep_idx);
			String longti = lat_str.substring(sep_idx + 1);
			// Non-numeric text on either side of the comma makes parseDouble throw
			// NumberFormatException.
			sendToGoogleMap(Double.parseDouble(lati), Double.parseDouble(longti), DYNAMIC_MAP, title);

		}
		else {
			sendToGoogleMapWithAddress(address, DYNAMIC_MAP, title);
		}

	}

	/**
	 * Rebuilds the display for a floor map picked from the menu, with the same choices as
	 * onCreate, but driven by that entry's own address rather than the address field and titled
	 * with the entry's name.
	 */
	private void generateView(int map_index) {
		TableLayout tlWebView = (TableLayout) findViewById(R.id.webViewMapTL);
		tlWebView.removeAllViews();

		if (map_index > 0) {

			final FloorMap fm = floorMaps.get(map_index);
			String addr_sel = fm.getAddress();

			// Same address rules as onCreate: null, empty or the text "null" fall through to the
			// image.
			if (addr_sel != null && addr_sel.length() > 0 && !addr_sel.equalsIgnoreCase("null")) {
				String addr_tmp = addr_sel.toLowerCase();
				if (addr_tmp.contains("lat/long:") && addr_tmp.indexOf(",", addr_tmp.indexOf("lat/long:")) > 0) {
					// Same "lat/long:" parsing as passAddressToGoogle.
					String lat_str = addr_tmp.substring(addr_tmp.indexOf("lat/long:") + 9);
					int sep_idx = lat_str.indexOf(",");
					String lati = lat_str.substring(0, sep_idx);
					String longti = lat_str.substring(sep_idx + 1);
					sendToGoogleMap(Double.parseDouble(lati), Double.parseDouble(longti), DYNAMIC_MAP, fm.getName());

				}
				else {
					sendToGoogleMapWithAddress(addr_sel, DYNAMIC_MAP, fm.getName());
				}
			}
			else {

				final FloorMap fm1 = floorMaps.get(map_index);
				// load floor map image.
				String imgUrl = Constants.URL_PREFIX_FILE_IMAGES + conference.getId() + "&name="
						+ StringUtil.encodeUTF8ForPath(fm1.getFilePath());

				DataLoader.sGetImage(imgUrl, null, fm1.getFilePath(), 2048, 2048, new Response.Listener<String>() {
					@Override
					public void onResponse(String strFilePath) {
						if (strFilePath != null) {

							String htmlContent = "<html><body><p style='font-family:arial; font-size:15pt;'><br /><img src='file://"
									+ strFilePath + "' /><br /><br /></p></body></html>";

							if (actionBar != null) {
								actionBar.setTitle(fm1.getName());
							}
							Utilities.embedWebViewWithLocalPicMap(MapActivity.this, webView, htmlContent, "text/html",
									"UTF-8");
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(MapActivity.this, I18nUtil.getStr(MapActivity.this, R.string.txt_PleaseTryAgainLater),
								Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		else {
			// Index 0, including a pick of the first menu entry, shows the conference coordinates
			// in the web view.
			sendToGoogleMap(conference.getLatitude(), conference.getLongitude(), FIXED_MAP,
					conference.getConventionCenter());
		}
	}

	/**
	 * Shows the coordinates in Google Maps: in the web view for a fixed map,
	 * otherwise through a navigation intent to the Google Maps app.
	 * 
	 * @param latitude
	 * @param longitude
	 * @param type
	 * @param strTitle
	 */
	public void sendToGoogleMap(double latitude, double longitude, int type, String strTitle) {
		// A fresh WebViewClient keeps page loads inside the web view, and JavaScript is enabled
		// before the search page loads; for example, 45.5 and -73.5 give query=45.5,-73.5.
		if (type == FIXED_MAP) {
			String StrUri = "geo:" + latitude + "," + longitude;
			Uri location = Uri.parse(StrUri);
			webView.setWebViewClient(new WebViewClient());
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			String mapUrl = "https://www.google.com/maps/search/?api=1&query=" + latitude + "," + longitude;
			webView.loadUrl(mapUrl);
		}
		else {
			Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			// setPackage limits the navigation intent to the Google Maps app.
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		}
	}

	/**
	 * Shows the address in Google Maps: in the web view for a fixed map,
	 * otherwise through a navigation intent to the Google Maps app.
	 * 
	 * @param add
	 * @param type
	 * @param strTitle
	 */
	public void sendToGoogleMapWithAddress(String add, int type, String strTitle) {
		if (type == FIXED_MAP) {
			// The address is percent-encoded with Uri.encode for both the search URL and the
			// navigation URI, so "1 Main St" becomes 1%20Main%20St.
			String StrUri = "geo:" + Uri.encode(add);
			Uri location = Uri.parse(StrUri);
			webView.setWebViewClient(new WebViewClient());
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			String mapUrl = "https://www.google.com/maps/search/?api=1&query=" + Uri.encode(add);
			webView.loadUrl(mapUrl);
		}
		else {
			Uri gmmIntentUri = Uri.parse("google.navigation:q=" + Uri.encode(add));
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			startActivity(mapIntent);
		}
	}

	/**
	 * Google Maps address APis Get the latitude and longitude using the address
	 * from Googles Map API
	 **/
	public static JSONObject getLocationInfo(String address) {

		HttpPost httppost;
		StringBuilder stringBuilder = new StringBuilder();
		InputStream stream = null;

		try {
			// Form encoding for the query string turns spaces into '+'.
			address = URLEncoder.encode(address, "UTF-8");
			String url = "http://maps.google.com/maps/api/geocode/json?address=" + address;

			httppost = new HttpPost(url);
			HttpClient httpclient = new DefaultHttpClient();

			stringBuilder = new StringBuilder();

			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();
			stream = entity.getContent();
			int b;
			// Each byte is cast straight to a char, so the body is read as single-byte characters.
			while ((b = stream.read()) != -1) {
				stringBuilder.append((char) b);
			}
		}
		catch (ClientProtocolException e) {
		}
		catch (IOException e) {
		}

		// An empty or non-JSON body throws JSONException, which is printed, so the caller gets an
		// empty JSONObject rather than null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject = new JSONObject(stringBuilder.toString());

		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks whether GPS is enabled and opens the settings if it is not.
	 */
	private void initGPS() {
		LocationManager status = (LocationManager) (getSystemService(Context.LOCATION_SERVICE));
		if (status.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

		}
		else {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_GPSNOTOPEN), Toast.LENGTH_LONG).show();
			Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, Constants.RQ_OPEN_GPS);
		}
	}

	@Override
	public void onResume() {
		// Updates are requested only when a location manager is set; lacking permission, it asks,
		// with a rationale if the system wants one, and returns early, and the MAP2 grant handler
		// starts the updates instead.
		if (locationManager != null) {
			int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					showFineLocationPermissionRationale(MY_PERMISSIONS_REQUEST_fINE_LOCATION_MAP2);
				}
				else {
					ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
							MY_PERMISSIONS_REQUEST_fINE_LOCATION_MAP2);
				}
				return;
			}
			// Updates from provider come with a 6000 ms minimum interval and a 1 metre minimum
			// distance.
			locationManager.requestLocationUpdates(provider, periodGpsUpdatesMills, 1, locationListener);

		}

		super.onResume();
	}

	/**
	 * Two request codes keep the flows apart: MAP resumes the address hand-off from onCreate, and
	 * MAP2 starts updates from onResume. They must differ because both are case labels in one
	 * switch.
	 */
	private static final int MY_PERMISSIONS_REQUEST_fINE_LOCATION_MAP = Constants.MY_PERMISSIONS_REQUEST_FINE_LOCATION_2;
	private static final int MY_PERMISSIONS_REQUEST_fINE_LOCATION_MAP2 = Constants.MY_PERMISSIONS_REQUEST_FINE_LOCATION;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_fINE_LOCATION_MAP2: {
			// Updates start only if the first result is a grant and a fresh check agrees; an empty
			// result array, as from an interrupted request, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
				if (permission == PackageManager.PERMISSION_GRANTED) {
					locationManager.requestLocationUpdates(provider, periodGpsUpdatesMills, 1, locationListener);
				}
			}
			else {
				// Permission denied, Disable the functionality that depends on
				// this permission.
				Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_fineLocationNotGranted) + ".",
						Toast.LENGTH_LONG).show();
			}
		}
			return;
		case MY_PERMISSIONS_REQUEST_fINE_LOCATION_MAP: {
			// The address hand-off runs whatever the user answered.
			passAddressToGoogle();
		}
			return;
		}
	}

	/**
	 * Explains why fine location is needed and, on OK, asks again with the caller's request code,
	 * so the answer reaches the right case in onRequestPermissionsResult; the dialog has no
	 * negative button.
	 */
	private void showFineLocationPermissionRationale(final int requestCode) {
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setMessage(I18nUtil.getStr(this, R.string.txt_finelocationText));
		alertBox.setPositiveButton(I18nUtil.getStr(this, R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(MapActivity.this,
						new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
			}
		});

		alertBox.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		android.view.MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.maps_menu, menu);
		MenuItem item = menu.findItem(R.id.action_maps);

		// The floor-map submenu is attached only when more than one floor map exists; otherwise
		// the item keeps the visibility set in the menu resource.
		if (floorMaps.size() > 1) {

			ActionProvider mActionProvider = new ActionProvider(this) {
				@Override
				public View onCreateActionView() {
					return null;
				}

				@Override
				public boolean onPerformDefaultAction() {
					return super.onPerformDefaultAction();
				}

				@Override
				public boolean hasSubMenu() {
					return true;
				}

				@Override
				public void onPrepareSubMenu(SubMenu subMenu) {
					super.onPrepareSubMenu(subMenu);
					// The submenu is rebuilt each time it opens: every entry has item id 0 and its
					// list index as order, which onOptionsItemSelected reads back as the floor-map
					// index.
					subMenu.clear();
					for (int i = 0; i < floorMaps.size(); i++) {
						subMenu.add(0, 0, i, floorMaps.get(i).getName());
					}
				}

			};
			MenuItemCompat.setActionProvider(item, mActionProvider);
			item.setVisible(true);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The parent item only opens the submenu.
		if (id == R.id.action_maps) {
			return true;
		}
		// Entries are told apart by order: picking the third name gives order 2 and
		// generateView(2), and order 0 gives the conference map.
		int idx = item.getOrder();
		if (idx >= 0 && idx < floorMaps.size()) {
			generateView(idx);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
