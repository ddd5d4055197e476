/*
 * Lets the user enter an organizer code and, when the server accepts it, switches the app over to
 * that organization. searchClick reads the trimmed code, and loadAppSettings POSTs it with Volley.
 * Both Volley callbacks pass the result to a ConfpalListenerWithMethod, which is given reflected
 * handles to loadAppSettingCompleted and loadAppSettingFailed; those handles are looked up once
 * and cached in static fields. On success the old push topic is dropped, stored conference and
 * user data are cleared, and the app restarts at SplashActivity. A single AlertDialog.Builder is
 * reused for every error message.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.messaging.FirebaseMessaging;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.ConfForApp;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.AppBean;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class OrgCodeActivity extends BaseActivity {

	public static final String LOG_PREFIX_CONFPAL = "OrgCodeActivity";

	private EditText orgCodeET;
	private AlertDialog.Builder showAlert;
	/**
	 * Read from the intent extra, defaulting to false; when true, onBackPressed ignores the back
	 * key, so the screen cannot be left without entering a code.
	 */
	boolean modalView = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the keyboard when the screen opens and resizes the layout so the field stays above
		// it.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		super.initialize(savedInstanceState, R.layout.enter_organizer_code, -1);

		thisIntent = this.getIntent();

		modalView = thisIntent.getBooleanExtra("com.solnovik.confpal.agendapop.modal", false);

		LinearLayout orgCodeLayout = (LinearLayout) findViewById(R.id.OrgCodeView);

		int orgCodeBClr = getResources().getColor(R.color.changeOrgCodeColor);
		int orgCodeTClr = getResources().getColor(R.color.orgCodeTextColor);
		String orgStr = Configuration.findStringConfigByKey("orgLabel");

		// The same label fills the "%s" of both the prompt and the hint, so a missing config key
		// still gives readable text.
		if (StringUtil.isEmpty(orgStr)) {
			orgStr = "Organizer";
		}

		TextView orgUrlTV = (TextView) findViewById(R.id.OrgId);
		orgUrlTV.setText(String.format(I18nUtil.getStr(this, R.string.txt_EnterOrgCode), orgStr));
		orgCodeLayout.setBackgroundColor(orgCodeBClr);

		ImageView image = (ImageView) this.findViewById(R.id.imageView);
		image.setImageResource(R.drawable.orgcode);

		orgCodeET = (EditText) this.findViewById(R.id.orgCodeET);
		String orgCodeOrigHint = String.format(I18nUtil.getStr(this, R.string.txt_OrgCode), orgStr);
		orgCodeET.setHint(orgCodeOrigHint);
		orgCodeET.setTextColor(orgCodeTClr);

		showAlert = new AlertDialog.Builder(this);

		Button searchButton = (Button) this.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchClick();
			}
		});
		this.orgCodeET.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_DOWN keeps the matching key-up from firing a second
				// search; returning true consumes Enter, while returning false for other keys lets
				// normal typing through.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {

						searchClick();

						return true;
					}
				}
				return false;
			}
		});

	}

	private void searchClick() {

		String orgCode = StringUtil.getTextStringTrim(this.orgCodeET);
		// A code that is empty or only whitespace shows a toast and sends no request.
		if (StringUtil.isNotEmpty(orgCode)) {
			this.loadAppSettings(orgCode);
		} else {
			Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_EnterValidOrgCode), Toast.LENGTH_LONG).show();
		}

	}


	@Override
	public void onBackPressed() {
		if (!modalView) {
			super.onBackPressed();
		}
	}

	private void loadAppSettings(String orgCode) {

		String address = Constants.URL_PREFIX_APP_SETTINGS;

		// A relative path gets the server root in front and "&v=7" appended; an absolute http(s)
		// constant is used as it stands.
		if (!address.startsWith("https://") && !address.startsWith("http://")) {
			address = Constants.get_SERVER_ROOT() + address + "&v=7";
		}

		// Anything thrown while building the request, including NoSuchMethodException from the
		// reflective lookups, is only logged, and nothing is queued.
		try {
			final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod(this, Constants.JSON_RESPONSE_ONE_OBJECT, "app", AppBean.class, Constants.TS_ID_NO_NEED, loadAppSettingCompletedMethod(), loadAppSettingFailedMethod());
			StringRequest loadConfigurationRequest = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(address), new Response.Listener<String>() {
				@Override
				public void onResponse(String s) {
					listener.onComplete(s);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					Log.e(LOG_PREFIX_CONFPAL, " :" + volleyError.getLocalizedMessage());
					// Wrapping the Volley error lets failures reach the same listener, and so the
					// same reflected failure method, as successful responses.
					ConfpalException ce = new ConfpalException(volleyError);
					listener.onError(ce);
				}
			}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return VolleyUtil.getHeaders();
				}

				@Override
				protected Map<String, String> getParams() {
					// Form body: name is the trimmed code and edition is always "0"; containerid
					// is added only for the generic app.
					Map<String, String> params = new HashMap<String, String>();

					params.put("name", orgCode);

					params.put("edition", "0");

					if (ConfForApp.isGenericApp) {
						params.put("containerid", "" + ConfForApp.containerAppId);
					}

					return params;
				}

			};
			// Uses the app's socket timeout with Volley's default retry count and backoff
			// multiplier.
			loadConfigurationRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(loadConfigurationRequest);

		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "orgCode search exception: " + e.getMessage());
		}
	}

	/**
	 * Reached only through the reflected handle, hence the suppressed warning. A null bean shows
	 * the no-network tip, and an id of zero or less means the code was not recognized; in both
	 * cases the current organization stays untouched.
	 */
	@SuppressWarnings("unused")
	public void loadAppSettingCompleted(Object arg) {

		AppBean returnedApp = (AppBean) arg;

		if (returnedApp == null) {

			showAlert.setMessage(R.string.txt_TIPS_NO_NETWORK);
			showAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			showAlert.show();

			return;
		}

		if (returnedApp.getId() <= 0) {

			showAlert.setMessage(R.string.txt_IncorrectOrgCode);
			showAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			showAlert.show();

			return;
		}

		// The previous app name doubles as the push topic. It is unsubscribed before being
		// overwritten; the empty default skips this on the first switch.
		String theWholeTopic = mSP.getString("kAppKeyName", "");
		if (theWholeTopic.length() > 0) {
			FirebaseMessaging.getInstance().unsubscribeFromTopic(theWholeTopic);
		}
		mSP.edit().putString("kAppKeyName", returnedApp.getName()).apply();

		// Order here is clear data, log out, reset device info, then blank the stored user name;
		// an IOException from the file write is ignored.
		Configuration.cleanConferenceData(true);

		logoutClick();

		resetDeviceInfoMap();

		try {
			Utilities.writeLineToFile(OrgCodeActivity.this, "userName.txt", "");
		} catch (IOException e1) { /* NOP */
		}

		Configuration.logAction("change org", "" + returnedApp.getId(), returnedApp.getTarget(), this.getDeviceInfo());

		Intent i = new Intent();
		// CLEAR_TOP together with finish() leaves no older screen to return to after
		// SplashActivity loads the new organization.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setClass(this, SplashActivity.class);
		startActivity(i);
		finish();

	}

	@SuppressWarnings("unused")
	public void loadAppSettingFailed(ConfpalException e) {

		Log.e(LOG_PREFIX_CONFPAL, "loadAppSettingFailed: " + e.getMessage());

		showAlert.setMessage(I18nUtil.getStr(this, R.string.txt_ErrorSearchingOrgCode));
		// Blanks any title left on the shared builder before the generic search error is shown.
		showAlert.setTitle("");
		showAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		showAlert.show();

	}

	/***** method pre-load ****/
	private static java.lang.reflect.Method loadAppSettingCompletedMethod;
	/**
	 * Cached reflected callbacks; each stays null until its accessor below is first called.
	 */
	private static java.lang.reflect.Method loadAppSettingFailedMethod;

	public static java.lang.reflect.Method loadAppSettingCompletedMethod()
			throws NoSuchMethodException {
		if (loadAppSettingCompletedMethod != null) return loadAppSettingCompletedMethod;

		// The lookup needs the exact name and Object parameter type. Renaming the method or
		// changing its parameter makes this throw, which loadAppSettings catches and logs.
		loadAppSettingCompletedMethod = OrgCodeActivity.class
				.getDeclaredMethod("loadAppSettingCompleted", Object.class);

		return loadAppSettingCompletedMethod;
	}

	public static java.lang.reflect.Method loadAppSettingFailedMethod()
			throws NoSuchMethodException {
		if (loadAppSettingFailedMethod != null) return loadAppSettingFailedMethod;

		loadAppSettingFailedMethod = OrgCodeActivity.class.getDeclaredMethod(
				"loadAppSettingFailed", ConfpalException.class);

		return loadAppSettingFailedMethod;
	}
}
