/*
 * Tests DataLoader's loads and sends against the HTTPS test server, which TestServer starts once
 * per JVM, and before each test TestServer.freshApp gives an empty database with no current
 * conference or user. Replies arrive on the main looper, so each test keeps the result in a
 * listener-filled AtomicReference or the database and calls TestServer.waitFor. That method pumps
 * the looper until the condition holds, or fails after 30 seconds.
 */
package com.solnovik.confpal.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.activity.BaseActivity;
import com.solnovik.confpal.c.activity.LoginActivity;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Question;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SurveyIndicator;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * DataLoader against the server stand-in, each test from an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLoaderTest {

	@Before
	public void setUp() throws Exception {
		TestServer.freshApp();
	}

	@Test
	public void sloadFillsTheConferenceProgramPeopleAndExhibitorsFromAnEmptyDatabase() throws Exception {
		// TestServer.sload calls DataLoader.sload(0, ...) and fails the test unless a non-null
		// Conference comes back.
		Conference conf = TestServer.sload();

		assertEquals(1, conf.getId());
		assertEquals("ConfPal Summit 2026", conf.getName());
		assertNotNull("the start date is derived", conf.getFromDateDate());
		assertEquals(1, Configuration.findCurrentConference().getId());
		// Two conferences are stored while only conference 1 becomes current.
		assertEquals(2, Configuration.findAllConferences().size());
		assertTrue("nothing is new on a first load", Configuration.findNewConferences().isEmpty());

		assertEquals("Opening Keynote", Configuration.findSessionById(1).getName());
		assertEquals(102, Configuration.findAttendeeByUserId(102).getUserId());
		assertEquals("ann@example.com", Configuration.findUserById(101).getEmail());
		assertEquals("Acme Devices", Configuration.findExhibitorById(1).getName());
		assertEquals("Sign in with your e-mail", Configuration.findStringConfigByKey("loginPrompt"));
		// Read after the load; the first indicator must still carry its two nested choices.
		List<SurveyIndicator> indicators = DataLoader.loadSurveyIndicators(2);
		assertEquals("nested choices are kept", 2, indicators.get(0).getChoices().size());
	}

	@Test
	public void aSecondLoadTakesOnlyWhatChanged() throws Exception {
		// The seed rows must lie in an earlier second than the first load's sync time.
		Thread.sleep(1100);
		// The first load fills the database; its sync time is the one the seed rows must predate.
		TestServer.sload();

		// Session 1 is renamed only in the local database, so if the second load sent it again,
		// the server's name would overwrite this one.
		Session session = Configuration.findSessionById(1);
		session.setName("Renamed here");
		Configuration.saveSessions(Collections.singletonList(session));
		// Another device changes an attendee on the server.
		TestServer.call("/wsattendee.do?confid=1&attendeeid=205&userid=105&settings=1027");

		// Only the attendee changed on the server since the first load should arrive.
		TestServer.sload();

		assertEquals("the changed row is taken", 1027, Configuration.findAttendeeByUserId(105).getDirectoryOptout());
		assertEquals("an unchanged row is not sent again", "Renamed here", Configuration.findSessionById(1).getName());
	}

	@Test
	public void aLoginRoundTripSendsTheFavouritesKeptBeforeIt() throws Exception {
		// The loaded conference is made the static current one before the login screen is built.
		BaseActivity.conference = TestServer.sload();
		// A favourite is kept before login for user 101, session 2, conference 1, matching what
		// loadSessionsForUser(101, 1) reads back below.
		Configuration.saveFavoriteSession(101, 2, 1);

		final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.loginName_in)).setText("ann@example.com");
		// A click with only the name filled reveals the password row; waitFor pumps the looper
		// until it shows.
		activity.findViewById(R.id.signInBtn).performClick();
		TestServer.waitFor("the password step", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return activity.findViewById(R.id.loginPasswordTR).getVisibility() == View.VISIBLE;
			}
		});
		((EditText) activity.findViewById(R.id.loginPassword_in)).setText("secret1");
		activity.findViewById(R.id.signInBtn).performClick();
		// Done once a user is set and no favourite is left unsent, so the one kept above was sent
		// after login.
		TestServer.waitFor("the favourites sync", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return BaseActivity.user != null && Configuration.loadUnsentFavoriteSessions().isEmpty();
			}
		});

		assertEquals(101, BaseActivity.user.getId());
		List<Session> favourites = Configuration.loadSessionsForUser(101, 1);
		assertEquals("the server's copy is stored", 1, favourites.size());
		assertEquals(2, favourites.get(0).getId());
	}

	@Test
	public void aSentQuestionComesBackFromTheServer() throws Exception {
		BaseActivity.conference = TestServer.sload();
		// nanoTime makes the body unique, since the server keeps questions from earlier tests in
		// the same JVM and the reply may list them.
		final String body = "Will the slides be shared? " + System.nanoTime();
		final AtomicReference<List> questions = new AtomicReference<List>();

		DataLoader.sSendQuestion(1, 101, 1, body, new Response.Listener<List>() {
			@Override
			public void onResponse(List list) {
				questions.set(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				fail("sSendQuestion: " + error);
			}
		});
		TestServer.waitFor("the questions", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return questions.get() != null;
			}
		});

		// The reply is a raw List; each entry is cast to Question, and the one with this body is
		// kept.
		Question sent = null;
		for (Object o : questions.get()) {
			if (body.equals(((Question) o).getBody())) {
				sent = (Question) o;
			}
		}
		assertNotNull("the question is listed", sent);
		// The author name comes from the server's record of user 101; the request carries no name.
		assertEquals("the server names the author", "Ann Archer", sent.getAuthorName());
	}

	@Test
	public void anErrorReplyGoesToTheErrorListener() throws Exception {
		BaseActivity.conference = TestServer.sload();
		// Holds whichever callback comes first, a list or an error, so the wait ends on either
		// path.
		final AtomicReference<Object> result = new AtomicReference<Object>();

		// An empty body gets an exception reply from the server.
		DataLoader.sSendQuestion(1, 101, 1, "", new Response.Listener<List>() {
			@Override
			public void onResponse(List list) {
				result.set(list);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				result.set(error);
			}
		});
		TestServer.waitFor("the reply", new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return result.get() != null;
			}
		});

		assertTrue("an exception reply is an error, not a list", result.get() instanceof VolleyError);
	}
}
