package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.RuntimeEnvironment;

import stubs.ConferenceServer;

/**
 * Starts the conference server stand-in once per test JVM from stubs/seed.json, trusts its
 * certificate and points the app at it; and the few steps every app test begins with.
 */
public final class TestServer {

	private static ConferenceServer server = null;

	private TestServer() {
	}

	public static synchronized ConferenceServer start() throws Exception {
		if (server == null) {
			server = ConferenceServer.start(new File("stubs/seed.json"), 0);
			HttpsURLConnection.setDefaultSSLSocketFactory(ConferenceServer.clientContext().getSocketFactory());
		}
		Constants.SERVER_ROOT = server.rootUrl();
		return server;
	}

	/** Points the app at a port where nothing answers, as when the network is gone. */
	public static void serverDown() throws Exception {
		ServerSocket free = new ServerSocket(0);
		Constants.SERVER_ROOT = "https://localhost:" + free.getLocalPort();
		free.close();
	}

	/** The server, an empty database of this test's own and no current conference or user, as after an install. */
	public static ConferenceServer freshApp() throws Exception {
		ConferenceServer s = start();
		// Replies still on their way to an earlier test's screens are not delivered to this one.
		RequestQueue queue = queue();
		if (queue != null) {
			queue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			queue.stop();
			Field queueHolder = VolleyUtil.class.getDeclaredField("mInstance");
			queueHolder.setAccessible(true);
			queueHolder.set(null, null);
		}
		// A cancelled scorecard send never answers, so its count is dropped with it.
		Field inFlight = DataLoader.class.getDeclaredField("scorecardsInFlight");
		inFlight.setAccessible(true);
		inFlight.setInt(null, 0);
		Application app = RuntimeEnvironment.getApplication();
		// Each test has its own files; the database of an earlier test is closed first.
		Configuration.closeDb();
		Configuration.openDatabase(app);
		BaseActivity.mSP = app.getSharedPreferences(ConfForApp.APP_CONF_NAME, Context.MODE_PRIVATE);
		BaseActivity.conference = null;
		BaseActivity.user = null;
		// androidx's FileProvider keeps the first test's files folder in a static cache.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		return s;
	}

	private static RequestQueue queue() throws Exception {
		Field queueHolder = VolleyUtil.class.getDeclaredField("mInstance");
		queueHolder.setAccessible(true);
		VolleyUtil util = (VolleyUtil) queueHolder.get(null);
		if (util == null) {
			return null;
		}
		Field queueField = VolleyUtil.class.getDeclaredField("mRequestQueue");
		queueField.setAccessible(true);
		return (RequestQueue) queueField.get(util);
	}

	/** Pumps the main looper until every request the app has sent is answered and its reply handled. */
	public static void settle() throws Exception {
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		final Set<?> requests = (Set<?>) current.get(queue());
		waitFor("replies", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				synchronized (requests) {
					return requests.isEmpty();
				}
			}
		});
	}

	/** DataLoader.sload as the splash runs it; fails the test unless a conference comes back. */
	public static Conference sload() throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		DataLoader.sload(0, new Response.Listener<Conference>() {
			@Override
			public void onResponse(Conference conf) {
				result.set(conf == null ? "null conference" : conf);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				result.set(error);
			}
		});
		waitFor("sload", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return result.get() != null;
			}
		});
		if (!(result.get() instanceof Conference)) {
			fail("sload gave " + result.get());
		}
		return (Conference) result.get();
	}

	/** A call to the stand-in as another device makes it; fails the test unless it answers 200. */
	public static void call(String pathAndQuery) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(Constants.SERVER_ROOT + pathAndQuery).openConnection();
		assertEquals(200, conn.getResponseCode());
		conn.disconnect();
	}

	/** Volley delivers on the main looper, so it is pumped until done holds. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
