/*
 * Robolectric tests of MapActivity, opened both as the Maps tab and as a navigation target. The
 * venue view loads a Google Maps search URL into the WebView. The maps action provider fills a
 * submenu with the venue and the floor maps. Picking a floor map with an empty address loads its
 * downloaded image as HTML, and an address starts Google Maps navigation once location is granted.
 * Floor maps and configs are saved through Configuration before each activity is built. Image
 * downloads finish in the background, so their results are polled with TestServer.waitFor.
 */
package com.solnovik.confpal.c.activity;

import static com.solnovik.confpal.c.activity.AttendeesTest.str;
import static com.solnovik.confpal.c.activity.AttendeesTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.WebView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.TestServer;
import com.solnovik.confpal.c.model.FloorMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Maps tab: the venue map, and the floor maps picked from its submenu. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * Resets the app through TestServer.freshApp and puts the loaded conference into the static
	 * BaseActivity.conference before each test builds its activity.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
		BaseActivity.conference = TestServer.sload();
	}

	/** The Google Maps search page at the conference's coordinates (stored as floats). */
	private static void assertVenue(String url) {
		// Strips the fixed prefix and splits the rest on the comma, so "...query=42.3456,-71.0432"
		// gives ["42.3456", "-71.0432"]. The 1e-5 tolerance absorbs float rounding: near 42 one
		// float step is about 3.8e-6, so the stored value is off by less than 2e-6.
		String[] q = url.substring("https://www.google.com/maps/search/?api=1&query=".length()).split(",");
		assertTrue(url, url.startsWith("https://www.google.com/maps/search/?api=1&query="));
		assertEquals(42.3456, Double.parseDouble(q[0]), 1e-5);
		assertEquals(-71.0432, Double.parseDouble(q[1]), 1e-5);
	}

	// job 79: the venue at the conference coordinates; the submenu lists the floor maps, and a floor map
	// without an address is downloaded and shown, one with an address navigates there
	@Test
	public void venueMapAndFloorMapPicker() throws Exception {
		// An empty address makes floor map 2 one that is downloaded and shown rather than
		// navigated to, and it is saved before the activity is built.
		FloorMap hallB = Configuration.findFloormapById(2);
		hallB.setAddress("");
		Configuration.saveFloorMaps(Arrays.asList(hallB));
		final MapActivity map = Robolectric.buildActivity(MapActivity.class,
				new Intent().putExtra("com.solnovik.confpal.c.activity.fromTabClick", true)).setup().get();
		final WebView web = map.findViewById(R.id.webViewMap);
		assertVenue(shadowOf(web).getLastLoadedUrl());

		MenuItem maps = ((Toolbar) map.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_maps);
		assertTrue(maps.isVisible());
		// Calls the action provider's onPrepareSubMenu directly on a fresh MenuBuilder submenu, so
		// the entries can be read without opening the picker: the venue comes first, then the
		// floor map.
		SubMenu picker = new MenuBuilder(map).addSubMenu("maps");
		MenuItemCompat.getActionProvider(maps).onPrepareSubMenu(picker);
		assertEquals(2, picker.size());
		assertEquals("Harbor Convention Center", picker.getItem(0).getTitle().toString());
		assertEquals("Hall B", picker.getItem(1).getTitle().toString());

		map.onOptionsItemSelected(picker.getItem(1));
		// The image download runs in the background, so this polls until loadDataWithBaseURL has
		// been given HTML that names floor2.png; the value is null before the first such call.
		TestServer.waitFor("floor map image", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				String html = shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
				return html != null && html.contains("floor2.png");
			}
		});
		assertEquals("Hall B", map.getSupportActionBar().getTitle().toString());

		map.onOptionsItemSelected(picker.getItem(0));
		assertVenue(shadowOf(web).getLastLoadedUrl());
	}

	// job 79: a floor map image that cannot be downloaded says so, from the screen's start and from the picker
	@Test
	public void aFloorMapThatCannotBeDownloadedAsksToTryAgain() throws Exception {
		FloorMap hallB = Configuration.findFloormapById(2);
		hallB.setAddress("");
		Configuration.saveFloorMaps(Arrays.asList(hallB));
		// Floor map 2 is the default and the server is down, so the screen tries the download as
		// it starts and must toast the retry message.
		Configuration.saveConfigs(Collections.singletonMap("defaultFloormapId", "2"));
		TestServer.serverDown();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent()).setup().get();
		waitForToast(str(R.string.txt_PleaseTryAgainLater));

		// Clears the recorded toasts, so the second wait can only succeed on a new toast raised by
		// the menu selection.
		ShadowToast.reset();
		map.onOptionsItemSelected(new MenuBuilder(map).add(0, 0, 1, "Hall B"));
		waitForToast(str(R.string.txt_PleaseTryAgainLater));
	}

	// job 79 from an exhibitor or session: an address navigates in Google Maps once location is allowed
	@Test
	public void addressNavigatesAfterLocationPermission() {
		MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent()
				.putExtra("com.solnovik.confpal.c.activity.address", "lat/long:42.3456,-71.0432")
				.putExtra("com.solnovik.confpal.c.activity.title", "Acme Devices")).setup().get();
		// Robolectric records the permission request as a started activity, so navigation has not
		// begun yet.
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Delivers the grant for request code 10009; a result of 0 is
		// PackageManager.PERMISSION_GRANTED. Only then does navigation start, with the lat/long:
		// prefix dropped.
		map.onRequestPermissionsResult(10009, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});
		Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", nav.getPackage());
		assertEquals("google.navigation:q=42.3456,-71.0432", nav.getData().toString());
	}

	// job 79: coordinates without a comma, given or from a floor map, are handed on as the address text
	@Test
	public void coordinatesWithoutACommaNavigateAsText() {
		// Granted up front, so navigation starts during setup with no permission request in
		// between.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, new Intent()
				.putExtra("com.solnovik.confpal.c.activity.address", "lat/long:42.3456 -71.0432")).setup().get();
		// Without a comma the whole address is URL-encoded as text: '/' becomes %2F, ':' becomes
		// %3A and the space becomes %20.
		assertEquals("google.navigation:q=lat%2Flong%3A42.3456%20-71.0432",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());

		FloorMap hallB = Configuration.findFloormapById(2);
		// A floor map address without a comma is also sent as encoded text instead of being
		// downloaded.
		hallB.setAddress("lat/long:42.35");
		Configuration.saveFloorMaps(Arrays.asList(hallB));
		map = Robolectric.buildActivity(MapActivity.class, new Intent()).setup().get();
		map.onOptionsItemSelected(new MenuBuilder(map).add(0, 0, 1, "Hall B"));
		assertEquals("google.navigation:q=lat%2Flong%3A42.35",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());
	}
}
