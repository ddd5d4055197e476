/*
 * Runs a QR code scan on top of the barcode library's capture screen and turns the scanned text
 * into an app action: opening an attendee, session or exhibitor page, recording a check-in or
 * RSVP, or saving plain text. onCreate reads the launch extras into fields and then either starts
 * the scan or first asks for camera permission; once permission is granted,
 * onRequestPermissionsResult starts the scan. The scan result comes back through onActivityResult,
 * which hands the text to processScannedResult. That method extracts a JSON payload, checks it
 * against the current conference, and then branches on its type and on the scan mode from the
 * extras, logging and capturing scans through Configuration. Many outcomes end in an alert whose
 * OK button either returns to HomeActivity or relaunches this activity in the same mode so
 * scanning can continue.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the scan mode and target ids from the launch intent in fields, so that dialogs built later
 * in processScannedResult can relaunch the scanner with the same settings.
 */
public class QRCodeCaptureActivity extends CaptureActivity
{

	/**
	 * Session that attendees are checked into; -1 when the launch intent has no session extra. It
	 * is compared against scanned session ids and passed on when the scanner relaunches itself.
	 */
	private int sessionId;

	/**
	 * Exhibitor that scanned attendees are checked in with; -1 when the launch intent has no such
	 * extra.
	 */
	private int exhibitorId;

	/**
	 * Scan mode from the launch intent. The default 0 only shows what was scanned, while
	 * Constants.CHECK_INTO_SESSION and Constants.CHECK_IN_WITH_EXHIBITOR record attendees against
	 * sessionId or exhibitorId.
	 */
	private int scanFunction;

	/**
	 * User id passed by the caller, 0 when absent. The session and exhibitor branches treat 0 or
	 * below as not logged in, separately from BaseActivity.user.
	 */
	private int userId;

	/**
	 * The launch intent, read once in onCreate to fill the fields above.
	 */
	private Intent thisIntent;

	/**
	 * Tag for the Log.d calls in this activity.
	 */
	private static final String LOG_PREFIX_CONFPAL = "QRCodeCaptureActivity";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The superclass is set up first, before any extras are read or a scan is started.
		super.onCreate(savedInstanceState);
		thisIntent = this.getIntent();
		// The defaults matter later. A missing id of -1 makes the checks sessionId >= 0, sessionId
		// > 0 and exhibitorId > 0 treat the scanner as unrestricted, and a missing scan_function
		// gives the plain view mode.
		userId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.user_id", 0);
		sessionId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.session_id", -1);
		exhibitorId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.exhibitor_id", -1);
		scanFunction = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.scan_function", 0);



		// Without camera permission no scan starts here. The scan is started instead from
		// onRequestPermissionsResult, under the same request code, once the user grants it.
		if ( ContextCompat.checkSelfPermission( this, Manifest.permission.CAMERA ) != PackageManager.PERMISSION_GRANTED)
		{
			// From Android 6 on, permissions are granted at run time, so the rationale dialog
			// comes first when the system reports that the user has refused before.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,android.Manifest.permission.CAMERA)) {
					showCameraPermissionRationale();
				} else {
					ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},Constants.MY_PERMISSIONS_REQUEST_CAMERA);
				}
			}
			else {
				// request camera permission.
				ActivityCompat.requestPermissions(
						QRCodeCaptureActivity.this,
						new String[] { Manifest.permission.CAMERA },
						Constants.MY_PERMISSIONS_REQUEST_CAMERA);
			}
		}
		else
		{
			// Configures the library's scan screen: a beep on success, a localized prompt, saving
			// of the barcode image, and camera id 0. initiateScan launches it, and its result
			// arrives in onActivityResult.
			IntentIntegrator integrator = new IntentIntegrator(this);
			integrator.setBeepEnabled(true);
			integrator.setPrompt(I18nUtil.getStr(this, R.string.txt_ScanAQRCode));
			integrator.setBarcodeImageEnabled(true);
			integrator.setCameraId(0);
			integrator.initiateScan();
		}
	}

	/**
	 * Explains why the camera is needed. Only the OK button asks for the permission again, so the
	 * request waits until the user has seen the message.
	 */
	private void showCameraPermissionRationale()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(I18nUtil.getStr(this, R.string.txt_cameraText)).setPositiveButton(I18nUtil.getStr(this, R.string.btn_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityCompat.requestPermissions(QRCodeCaptureActivity.this,new String[]{Manifest.permission.CAMERA},Constants.MY_PERMISSIONS_REQUEST_CAMERA);
			}
		});
		builder.show();
	}

	/**
	 * parseActivityResult returns null for results that did not come from the scanner, and those
	 * are passed to the superclass unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null)
		{
			// Null contents means the scan was cancelled, so the activity shows a toast and closes
			// instead of processing anything.
			if (scanResult.getContents() == null)
			{
				Log.d(LOG_PREFIX_CONFPAL, "Cancelled scan");
				Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
				finish();
			}
			else
			{
				Log.d(LOG_PREFIX_CONFPAL, "Scanned");
				processScannedResult(scanResult.getContents());
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}


	/**
	 * Completes the permission flow started in onCreate or in the rationale dialog. The scan
	 * settings match onCreate, except that the beep is turned off here. A denial only shows a
	 * toast and starts no scan.
	 */
	@Override
	public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
	{
		switch ( requestCode ) {
			case Constants.MY_PERMISSIONS_REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					IntentIntegrator integrator = new IntentIntegrator(this);
					integrator.setBeepEnabled(false);
					integrator.setPrompt(I18nUtil.getStr(this, R.string.txt_ScanAQRCode));
					integrator.setBarcodeImageEnabled(true);
					integrator.setCameraId(0);
					integrator.initiateScan();
				}
				else
				{
					// toast a message informing the user must enable the
					// permission in the Settings application
					Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_pleaseGiveCameraPermission) + ".", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Interprets the scanned text. A JSON payload, optionally wrapped in a URL's data parameter,
	 * is dispatched on its type field together with scanFunction. Content that yields no JSON
	 * object is handled at the end as plain text.
	 */
	protected void processScannedResult(String scanContent)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Pulls the payload out of a URL. For "abc?data=XYZ&app=1", startParam is 3 and qrData
		// becomes "XYZ&app=1" after skipping the six characters of "?data=". Then endParam is 3,
		// and both qrData and scanContent end up as "XYZ". With no "&app=", qrData keeps the rest
		// of the text while scanContent stays whole.
		int startParam = scanContent.indexOf("?data=");
		int endParam = -1;
		String qrData = null;
		// When the marker is absent or sits at index 0, qrData stays null, and that null is what
		// JSONUtil receives.
		if (startParam > 0)
		{
			qrData = scanContent.substring(startParam + 6);
			endParam = qrData.indexOf("&app=");
			if (endParam > 0)
			{
				qrData = qrData.substring(0, endParam);
				scanContent = qrData;
			}
		}

		// When no object results, control goes to the final else, which treats the content as
		// plain text.
		JSONObject jsonObj = JSONUtil.getJSONObject(qrData);

		// Current conference id; a scanned JSON payload must carry the same value in its conf
		// field.
		int confId = BaseActivity.conference.getId();

		if (jsonObj != null) {
			// Each field defaults to 0 when it is missing or not an integer, because getInt throws
			// JSONException and the catch is empty. A payload without conf therefore fails the
			// conference check below, unless the current conference id is 0.
			int type = 0;
			try
			{
				type = jsonObj.getInt("type");
			}
			catch (JSONException e)
			{
			}
			int id = 0;
			try
			{
				id = jsonObj.getInt("id");
			}
			catch (JSONException e)
			{
			}
			int scanConfId = 0;
			try
			{
				scanConfId = jsonObj.getInt("conf");
			}
			catch (JSONException e)
			{
			}

			// Codes from another conference are rejected before any logging, with a dialog whose
			// OK returns to HomeActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities that sit
			// above an existing HomeActivity in the task.
			if (scanConfId != confId)
			{
				builder.setMessage(I18nUtil.getStr(QRCodeCaptureActivity.this, R.string.txt_SCANNER_NOT_FOR_CONFERENCE));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
						startActivity(intent);
					}
				});
				builder.show();
				return;
			}

			// Attendee codes: in mode 0 the attendee is shown, and in the two check-in modes the
			// attendee is recorded against the session or exhibitor this scanner was opened for.
			if (type == Constants.TYPE_QRCODE_PEOPLE)
			{
				// Login is required only when no user is signed in and either login config flag is
				// on. The redirect extra names this scanner for LoginActivity.
				if (BaseActivity.user.getId() <= 0 && (Configuration.findBoolConfigByKey("attendeeRequireLogin") || Configuration.findBoolConfigByKey("appRequireLogin")))
				{
					Configuration.logAction("qr scanned", type + "", "Not logged in", BaseActivity.getDeviceInfo());
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
					intent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				else
				{
					if (scanFunction == 0) //Just scan QR code to see attendee detail
					{
						// An id of 0 or below, including a missing id, skips the lookup and leads
						// to the not-found dialog.
						Attendee attendee = null;
						if (id > 0)
						{
							attendee = Configuration.findAttendeeByUserId(id);
						}

						// The scan is logged with qrData whether or not the attendee is found.
						Configuration.logAction("qr scanned", type + "", qrData, BaseActivity.getDeviceInfo());

						if (attendee != null)
						{
							Configuration.activityLogAction("qrattendee", attendee.getUserId());
							// Records the scan with the current user as both actor and source and
							// the attendee's user id as target. scanContent is the extracted
							// payload when a URL wrapper was removed.
							Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_USER, attendee.getUserId(), scanContent);
							//Go to attendee detail page
							Intent intent = new Intent();
							intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
							intent.putExtra("com.solnovik.confpal.c.activity.directContacted", true);
							intent.setClass(this, AttendeeDetailActivity.class);
							startActivity(intent);
						}
						else
						{
							builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
							builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									Intent intent = new Intent();
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
									startActivity(intent);
								}
							});
							builder.show();
						}
					}
					else if (scanFunction == Constants.CHECK_INTO_SESSION) //Scan QR code to check attendee into this session
					{
						// A conference mismatch here shows the attendee-not-found message and, on
						// OK, relaunches the scanner in session check-in mode.
						if (scanConfId != BaseActivity.conference.getId())
						{
							builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
							builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_INTO_SESSION);
									intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
									intent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(QRCodeCaptureActivity.this, QRCodeCaptureActivity.class);
									startActivity(intent);
								}
							});
							builder.show();
						}
						else
						{
							// Looks the attendee up by user id first and falls back to the
							// payload's email. getString throws when email is absent, which leaves
							// attendee null.
							Attendee attendee = null;
							if (id > 0)
							{
								attendee = Configuration.findAttendeeByUserId(id);
							}
							if (attendee == null)
							{
								try
								{
									String email = jsonObj.getString("email");
									if (email != null)
									{
										attendee = Configuration.findAttendeeByEmail(email);
									}
								}
								catch (JSONException e)
								{
								}
							}

							if (attendee != null)
							{
								Configuration.logAction("qr scanned", type + "", scanContent, BaseActivity.getDeviceInfo());

								// The capture pairs the session from the launch intent with the
								// attendee, rather than the current user, so the check-in is
								// recorded against that session.
								Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SESSION, sessionId, Constants.CAPTURE_TYPE_USER, attendee.getUserId(), scanContent);

								builder.setMessage(String.format("Checked in attendee: %s %s", attendee.getFirstName(), attendee.getLastName()));
								// OK relaunches this activity with the same mode, user and
								// session, so the next attendee can be scanned. The relaunch
								// intent carries no exhibitor id, so exhibitorId takes its -1
								// default.
								builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_INTO_SESSION);
										intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
										intent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(QRCodeCaptureActivity.this, QRCodeCaptureActivity.class);
										startActivity(intent);
									}
								});
								builder.show();
							}
							else
							{
								// Even when no attendee matches, the scanner restarts in the same
								// mode instead of going home.
								builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
								builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_INTO_SESSION);
										intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
										intent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(QRCodeCaptureActivity.this, QRCodeCaptureActivity.class);
										startActivity(intent);
									}
								});
								builder.show();
							}
						}
					}
					else if (scanFunction == Constants.CHECK_IN_WITH_EXHIBITOR) //Scan QR code to check attendee into this exhibitor
					{
						// Exhibitor mode follows session mode: the same lookup with an email
						// fallback, but the capture is made against exhibitorId.
						if (scanConfId != BaseActivity.conference.getId())
						{
							builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
							builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									dialog.dismiss();
									Intent intent = new Intent();
									intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
									intent.putExtra("com.solnovik.confpal.c.activity.exhibitor_id", exhibitorId);
									intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_IN_WITH_EXHIBITOR);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.setClass(QRCodeCaptureActivity.this, QRCodeCaptureActivity.class);
									startActivity(intent);
								}
							});
							builder.show();
						}
						else
						{
							Attendee attendee = null;
							if (id > 0)
							{
								attendee = Configuration.findAttendeeByUserId(id);
							}
							if (attendee == null)
							{
								try
								{
									String email = jsonObj.getString("email");
									if (email != null)
									{
										attendee = Configuration.findAttendeeByEmail(email);
									}
								}
								catch (JSONException e)
								{
								}
							}

							if (attendee != null)
							{
								Configuration.logAction("qr scanned", type + "", scanContent, BaseActivity.getDeviceInfo());

								// The source type is the exhibitor and the source id is
								// exhibitorId from the launch intent.
								Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_EXHIBITOR, exhibitorId, Constants.CAPTURE_TYPE_USER, attendee.getUserId(), scanContent);

								builder.setMessage(String.format("Checked in attendee: %s %s", attendee.getFirstName(), attendee.getLastName()));
								builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										Intent intent = new Intent();
										// The relaunch carries user, exhibitor and mode.
										// session_id is left out, so sessionId defaults to -1.
										intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
										intent.putExtra("com.solnovik.confpal.c.activity.exhibitor_id", exhibitorId);
										intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_IN_WITH_EXHIBITOR);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(QRCodeCaptureActivity.this, QRCodeCaptureActivity.class);
										startActivity(intent);
									}
								});
								builder.show();
							}
							else
							{
								builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_ATTENDEE_NOT_FOUND));
								builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
										Intent intent = new Intent();
										intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
										intent.putExtra("com.solnovik.confpal.c.activity.exhibitor_id", exhibitorId);
										intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_IN_WITH_EXHIBITOR);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.setClass(QRCodeCaptureActivity.this, QRCodeCaptureActivity.class);
										startActivity(intent);
									}
								});
								builder.show();
							}
						}
					}
				}
			}
			else if (type == Constants.TYPE_QRCODE_SESSION)
			{
				// Session codes need a signed-in user whatever the config says. The scanner's user
				// and session extras are forwarded to LoginActivity.
				if (BaseActivity.user.getId() <= 0)
				{
					Configuration.logAction("qr scanned", type + "", "Not logged in", BaseActivity.getDeviceInfo());
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
					intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
					intent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
					intent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}

				// Logged before the lookup, so unknown session ids are logged too.
				Configuration.logAction("qr scanned", type + "", qrData, BaseActivity.getDeviceInfo());

				Session session = null;
				if (id > 0)
				{
					// A scanner opened for a given session (sessionId 0 or more) refuses codes for
					// other sessions, while the default -1 accepts any session id. For example,
					// sessionId 12 with a scanned id of 15 shows the wrong-session dialog and
					// stops.
					if ((sessionId != id) && sessionId >= 0)
					{
						AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
						builder1.setTitle(null);
						builder1.setMessage(I18nUtil.getStr(this, R.string.txt_WrongSession));
						builder1.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
								startActivity(intent);
							}
						});
						builder1.show();
						return;
					}
					// Loads the session for userId from the intent, not for BaseActivity.user. An
					// id of 0 or below leaves session null, which leads to the not-found dialog.
					session = Configuration.loadSessionById(id, userId);

					if (session != null)
					{
						Configuration.activityLogAction("qrsession", session.getId());
					}
				}

				if (session != null)
				{
					// A payload without a function field is treated as view.
					String myFunc = "view";
					try
					{
						myFunc = jsonObj.getString("function");
					}
					catch (JSONException e)
					{
					}
					// This second login test uses the intent's userId. A signed-in user launched
					// without a user_id extra is therefore still sent to LoginActivity.
					if (userId <= 0)
					{
						//Not logged in
						Intent intent = new Intent();
						Configuration.logAction("qr scanned", type + "", "Not logged in", BaseActivity.getDeviceInfo());
						intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
						intent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
						startActivity(intent);
						return;
					}

					// Self check-in happens only when the payload asks for it, check-in is
					// supported and scanToCheckinSession is off. In every other case the scan goes
					// to the session detail page.
					if (myFunc.equals("checkin") && Configuration.findBoolConfigByKey("supportCheckIn") &&
							!Configuration.findBoolConfigByKey("scanToCheckinSession"))
					{
						//User scan code to check in this session
						String msg;
						// A check-in scan toggles the flag. A set flag is removed by subtraction
						// and the favorite record is deleted; an unset flag is ORed in and saved.
						// For example, with interests 5 and a flag of 4, 5 & 4 is 4, so the
						// check-in is removed and interests become 1; scanning again gives 1 | 4 =
						// 5.
						if ((session.getInterests() & Constants.checkinForSessionInterestsFlag) > 0)
						{
							session.setInterests(session.getInterests() - Constants.checkinForSessionInterestsFlag);
							Configuration.removeFavoriteSession(userId, session.getId(), Constants.checkinForSessionInterestsFlag);
							Configuration.logAction("session checkin", session.getId() + "", "-1", BaseActivity.getDeviceInfo());

							Configuration.activityLogAction("sessioncheckin-", session.getId());

							msg = I18nUtil.getStr(this, R.string.txt_CheckinRemoved);
							builder.setMessage(msg);
						}
						else
						{
							session.setInterests(session.getInterests() | Constants.checkinForSessionInterestsFlag);
							Configuration.saveFavoriteSession(userId, session.getId(), session.getInterests());
							Configuration.logAction("session checkin", session.getId() + "", "+1", BaseActivity.getDeviceInfo());

							Configuration.activityLogAction("sessioncheckin", session.getId());

							msg = I18nUtil.getStr(this, R.string.txt_CheckinRecorded);
							builder.setMessage(msg);
						}

						// Runs after either branch, so the synced favorites follow the toggled
						// state.
						DataLoader.syncFavoriteSessions(userId);

						Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_SESSION, session.getId(), scanContent);

						builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
								startActivity(intent);
							}
						});
						builder.show();
					}
					else
					{
						// View path: records the scan and opens the session detail page, passing
						// the Session object as an extra.
						Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_SESSION, session.getId(), scanContent);

						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.program", session);
						intent.setClass(QRCodeCaptureActivity.this, ProgramDetailActivity.class);
						startActivity(intent);
					}
				}
				else
				{
					builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_SESSION_NOT_FOUND));
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
							startActivity(intent);
						}
					});
					builder.show();
				}
			}
			else if (type == Constants.TYPE_QRCODE_EXHIBIT)
			{
				// Exhibitor codes need login only when appRequireLogin is on; attendeeRequireLogin
				// is not checked here.
				if (BaseActivity.user.getId() <= 0 && Configuration.findBoolConfigByKey("appRequireLogin"))
				{
					Configuration.logAction("qr scanned", type + "", "Not logged in", BaseActivity.getDeviceInfo());
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
					intent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}

				Configuration.logAction("qr scanned", type + "", qrData, BaseActivity.getDeviceInfo());

				// An id of 0 or below skips the lookup and leads to the exhibitor-not-found
				// dialog.
				Exhibitor exhibitor = null;
				if (id > 0)
				{
					exhibitor = Configuration.findExhibitorById(id);
				}

				if (exhibitor != null)
				{
					String myFunc = "view";
					try
					{
						myFunc = jsonObj.getString("function");
					}
					catch (JSONException e)
					{
					}
					// As with sessions, once the exhibitor is found, the intent's userId decides
					// whether to redirect to login.
					if (userId <= 0)
					{
						//Not logged in
						Configuration.logAction("qr scanned", type + "", "Not logged in", BaseActivity.getDeviceInfo());
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
						intent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
						startActivity(intent);
						return;
					}


					// Exhibitor check-in only sets the flag and never clears it. A repeat scan
					// gives the already-checked-in message, but it still syncs, captures and opens
					// the detail page.
					if (myFunc.equals("checkin"))
					{
						String msg;
						if ((exhibitor.getInterests() & Constants.checkinWithExhibitorInterestsFlag) > 0)
						{
							msg = I18nUtil.getStr(this, R.string.txt_AlreadyCheckedin);
						}
						else
						{
							exhibitor.setInterests(exhibitor.getInterests() | Constants.checkinWithExhibitorInterestsFlag);
							Configuration.saveFavoriteExhibitor(userId, exhibitor.getId(), exhibitor.getInterests());
							Configuration.logAction("exhibitor checkin", exhibitor.getId() + "", "+1", BaseActivity.getDeviceInfo());

							Configuration.activityLogAction("exhibitorcheckin", exhibitor.getId());

							msg = I18nUtil.getStr(this, R.string.txt_CheckinRecorded);
						}

						DataLoader.syncFavoriteExhibitor(userId);

						Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_EXHIBITOR, exhibitor.getId(), scanContent);

						// The message is passed to ExhibitorDetailActivity as an extra instead of
						// being shown here. exhibitor_id is the scanner's own exhibitorId, which
						// is -1 when it was not set.
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
						intent.putExtra("com.solnovik.confpal.c.activity.exhibitor_id", exhibitorId);
						intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
						intent.putExtra("com.solnovik.confpal.c.activity.exhibitor.alert_message", msg);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(QRCodeCaptureActivity.this, ExhibitorDetailActivity.class);
						startActivity(intent);
					}
					else
					{
						// View path: logs the exhibitor visit, records the scan, and opens the
						// exhibitor page with directContacted set.
						Configuration.activityLogAction("qrexhibitor", exhibitor.getId());

						Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_EXHIBITOR, exhibitor.getId(), scanContent);

						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
						intent.putExtra("com.solnovik.confpal.c.activity.directContacted", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(QRCodeCaptureActivity.this, ExhibitorDetailActivity.class);
						startActivity(intent);
					}
				}
				else
				{
					builder.setMessage(I18nUtil.getStr(this, R.string.txt_TIP_EXHIBITOR_NOT_FOUND));
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
							startActivity(intent);
						}
					});
					builder.show();
				}
			}
			else if (type == Constants.TYPE_QRCODE_CONFERENCE)
			{
				// 4 = conference check-in, 3 = RSVP
				int pref;
				// With the default "unknown", a payload without a function field reaches the
				// unknown-function dialog, which adds the function name to the message.
				String myFunc = "unknown";
				try
				{
					myFunc = jsonObj.getString("function");
				}
				catch (JSONException e)
				{
				}
				// Every path either sets pref or returns, so pref is assigned before use.
				if (myFunc.equals("checkin"))
				{
					pref = Constants.PREF_CHECKIN;
				}
				else if (myFunc.equals("rsvp"))
				{
					pref = Constants.PREF_RSVP;
				}
				else
				{
					final String unknownFunction = myFunc;
					// User scanned a QR code for an unknown function
					builder.setMessage(I18nUtil.getStr(QRCodeCaptureActivity.this, R.string.txt_UNKNOWN_FUNCTION) + " " + unknownFunction);
					builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							Intent intent = new Intent();
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
							startActivity(intent);
						}
					});
					builder.show();
					return;
				}

				// Login is checked only after the function is known, so an unknown function shows
				// its dialog even to a signed-out user.
				if (BaseActivity.user.getId() <= 0)
				{
					//Not logged in
					Configuration.logAction("qr scanned", type + "", "Not logged in", BaseActivity.getDeviceInfo());
					Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
					intent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
					startActivity(intent);
					return;
				}
				Configuration.logAction("qr scanned", type + "", qrData, BaseActivity.getDeviceInfo());

				// The current user's attendee record supplies a bit field from getDirectoryOptout,
				// and the check-in or RSVP bit is merged into it.
				Attendee attendee = Configuration.loadAttendeeByUserId(BaseActivity.user.getId(), BaseActivity.user.getId());
				int cur = attendee.getDirectoryOptout();
				// The scan is captured against the conference before the preference bits change.
				Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_CONFERENCE, confId, scanContent);

				//update User Preferences
				if (pref == Constants.PREF_CHECKIN)
				{
					// Each bit is added only when the test finds it clear, so repeated scans leave
					// the value unchanged. The check-in activity entries are logged only the first
					// time, and RSVP logs no activity entry.
					if ((cur & Constants.AS_CHECKED_IN) == 0)
					{
						cur += Constants.AS_CHECKED_IN;
						Configuration.activityLogAction("confcheckin", BaseActivity.conference.getId());
						Configuration.activityLogAction("qrconference", BaseActivity.conference.getId());
					}
				}
				else
				{
					if ((cur & Constants.AS_RSVP) == 0)
					{
						cur += Constants.AS_RSVP;
					}
				}
				// The merged value is sent even when no bit changed.
				DataLoader.sSendUserPreference(confId, attendee.getAttendeeId(), BaseActivity.user.getId(), cur);

				// The dialog title comes from the config label for check-in or for RSVP; the
				// confirmation message is the same for both.
				String unformatted = pref == Constants.PREF_CHECKIN ?
						Configuration.findStringConfigByKey("checkinSettingLabel") :
						Configuration.findStringConfigByKey("rsvpSettingLabel");
				builder.setTitle(unformatted);
				builder.setMessage(I18nUtil.getStr(QRCodeCaptureActivity.this, R.string.txt_PrefChangeConfirmed));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
						startActivity(intent);
					}
				});
				builder.show();
			}
		}
		else
		{
			// Plain-text content needs a signed-in user. The type string logged here is empty
			// because plain text has no type.
			if (BaseActivity.user.getId() <= 0) {
				Configuration.logAction("qr scanned", "", "Not logged in", BaseActivity.getDeviceInfo());
				Intent intent = new Intent();
				intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectQRCodeScanner");
				intent.setClass(QRCodeCaptureActivity.this, LoginActivity.class);
				startActivity(intent);
				return;
			}

			// A scanner opened in session mode with a positive sessionId records any text against
			// that session, with target CAPTURE_ID_UNKNOWN, and then relaunches itself for the
			// next scan.
			if (sessionId > 0 && scanFunction == Constants.CHECK_INTO_SESSION) {
				Configuration.logAction("qr scanned", "5", scanContent, BaseActivity.getDeviceInfo());

				Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SESSION, sessionId, Constants.CAPTURE_TYPE_QRCODE, Constants.CAPTURE_ID_UNKNOWN, scanContent);

				builder.setMessage(String.format("Session Check-in: %s", scanContent));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_INTO_SESSION);
						intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
						intent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(QRCodeCaptureActivity.this, QRCodeCaptureActivity.class);
						startActivity(intent);
					}
				});
				builder.show();
			} else if (exhibitorId > 0 && scanFunction == Constants.CHECK_IN_WITH_EXHIBITOR) {
				Configuration.logAction("qr scanned", "5", scanContent, BaseActivity.getDeviceInfo());

				Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_EXHIBITOR, exhibitorId, Constants.CAPTURE_TYPE_QRCODE, Constants.CAPTURE_ID_UNKNOWN, scanContent);

				builder.setMessage(String.format("Exhibitor Check-in: %s", scanContent));
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("com.solnovik.confpal.c.activity.user_id", userId);
						intent.putExtra("com.solnovik.confpal.c.activity.exhibitor_id", exhibitorId);
						intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_IN_WITH_EXHIBITOR);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(QRCodeCaptureActivity.this, QRCodeCaptureActivity.class);
						startActivity(intent);
					}
				});
				builder.show();
			} else {
				// In all other cases the text is saved as a general scan for the current user and
				// shown under the saved title, and OK returns home.
				Configuration.logAction("qr scanned", "5", scanContent, BaseActivity.getDeviceInfo());

				Configuration.activityLogAction("qrgeneral", BaseActivity.conference.getId());

				Configuration.captureAction(BaseActivity.user.getId(), "scan", Constants.CAPTURE_TYPE_SELF, BaseActivity.user.getId(), Constants.CAPTURE_TYPE_QRCODE, Constants.CAPTURE_ID_UNKNOWN, scanContent);

				builder.setTitle(I18nUtil.getStr(QRCodeCaptureActivity.this, R.string.txt_QRCodeSaved));
				builder.setMessage(scanContent);
				builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(QRCodeCaptureActivity.this, HomeActivity.class);
						startActivity(intent);
					}
				});
				builder.show();
			}
		}
	}
}
