/*
 * Lets a logged-in user set a new password, either by choice or because a forced change was
 * requested through the ForceChangePassword intent extra. The submit button checks the two entries
 * and posts the password to the server with Volley. The reply goes to a ConfpalListenerWithMethod,
 * which is built from reflectively looked-up changePasswordCompleted and changePasswordFailed
 * methods. Every outcome is shown through one shared AlertDialog.Builder, and its single OK
 * handler decides what happens next. After a successful forced change, OK may reload the edition
 * and sync the user's data, then opens HomeActivity and closes this screen.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.firebase.MyFirebaseMessagingService;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity {

    public ChangePasswordActivity() {
    }

    private EditText passwordTxt = null;
    private EditText passwordTxt2 = null;
    private View loginLayout = null;
    private Button submitButton = null;
    public static final String LOG_PREFIX_CONFPAL = "ChangePasswordActivity";

    /**
     * Static, so it holds the value read by the most recent onCreate of any instance; the OK
     * handler reads it to choose between finishing and moving on to home.
     */
    private static boolean forcePasswordChange = false;

    /**
     * Set once the server has changed the password; until then a forced change stays on screen.
     */
    private boolean passwordChanged = false;

    /**
     * Shared by every message on this screen: each caller sets a message and calls show(), and all
     * resulting dialogs use the one OK handler installed in onCreate, so what OK does depends on
     * forcePasswordChange and passwordChanged rather than on which message was shown.
     */
    private AlertDialog.Builder showRightorNot;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.initialize(bundle, R.layout.change_password, -1);


        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_ChangePassword));
        }

        // Defaults to false when the extra is absent, which gives the optional, user-started mode.
        forcePasswordChange = this.getIntent().getBooleanExtra("com.solnovik.confpal.constants.ForceChangePassword", false);
        if (forcePasswordChange) {
            TextView promptText = (TextView) findViewById(R.id.promptText);
            promptText.setText(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_forceChangePassword));
        }


        passwordTxt = (EditText) findViewById(R.id.newPasswordET);
        passwordTxt2 = (EditText) findViewById(R.id.newPasswordET2);

        // make sure the edit text are not focused automatically
        passwordTxt.clearFocus();
        passwordTxt2.clearFocus();

        submitButton = (Button) findViewById(R.id.newPasswordSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInClick();
            }
        });



        showRightorNot = new AlertDialog.Builder(ChangePasswordActivity.this);
        showRightorNot.setTitle(null);
        // This one handler serves every message shown through the shared builder. When
        // forcePasswordChange is false it always finishes the screen. When it is true, it reloads
        // the edition and moves to HomeActivity once the password has been changed.
        showRightorNot.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ChangePasswordActivity.this.getIntent();
                if (forcePasswordChange) {
                    // Any message shown before a successful change, such as a mismatch or a server
                    // failure, just closes here so the user can try again.
                    if (!passwordChanged) {
                        return;
                    }
                    loadingDialog = getNewLoadingDialog();
                    loadingDialog.show();
                    // The edition is reloaded first only when the appRequireLogin config is true.
                    if (Configuration.findBoolConfigByKey("appRequireLogin")) {
                        Log.d("ChangePasswordActivity", "sload called from SyncDataTask");

                        DataLoader.sload(getEdition(),
                                new Response.Listener<Conference>() {

                                    @Override
                                    public void onResponse(Conference conferenceReturned) {
                                        // These sync calls run on every successful response,
                                        // before the null check, using the user that
                                        // changePasswordCompleted stored from the server reply.
                                        DataLoader.syncFavorites(user.getId());
                                        DataLoader.syncNotePeople(user.getId());
                                        DataLoader.syncNoteSession(user.getId());
                                        DataLoader.syncNoteExhibitor(user.getId());
                                        // Only a non-null conference re-registers for push and
                                        // opens home; without one the user is told and OK retries.
                                        if (conferenceReturned != null) {

                                            loadingDialog.dismiss();
                                            // Re-registers this device for push with the "update"
                                            // action before home opens.
                                            MyFirebaseMessagingService.sendRegistrationToServer(getApplicationContext(), "update");
                                            Intent intent = new Intent();
                                            // CLEAR_TOP removes any activities above an existing
                                            // HomeActivity in the task, so home comes to the front
                                            // instead of another copy being stacked.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.setClass(ChangePasswordActivity.this, HomeActivity.class);
                                            ChangePasswordActivity.this.startActivity(intent);
                                            Log.d("ChangePasswordActivity", "sload finished from SyncDataTask");
                                            ChangePasswordActivity.this.finish();
                                        } else {
                                            loadingDialog.dismiss();
                                            showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_PleaseTryAgainLater));
                                            showRightorNot.show();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Because passwordChanged stays true, pressing OK on this
                                        // no-network message re-enters the forced branch and
                                        // starts the reload again.
                                        loadingDialog.dismiss();
                                        showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_TIPS_NO_NETWORK));
                                        showRightorNot.show();
                                    }
                                });
                    } else {
                        // Without a required login the data need no reload: home opens at once.
                        loadingDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(ChangePasswordActivity.this, HomeActivity.class);
                        ChangePasswordActivity.this.startActivity(intent);
                        ChangePasswordActivity.this.finish();
                    }
                } else {
                    ChangePasswordActivity.this.finish();
                }
            }
        });
        showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_ChangePasswordFailed));


    }


    private void signInClick() {

        String newPassword = StringUtil.getTextStringTrim(passwordTxt);

        String newPassword2 = StringUtil.getTextStringTrim(passwordTxt2);

        // An empty first entry stops here and sends no request; in optional mode, OK on this
        // message also finishes the screen.
        if (StringUtil.isEmpty(newPassword)) {
            showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_InputNewPassword));
            showRightorNot.show();
            return;
        }

        // The second entry must equal the first exactly; a null second value also counts as a
        // mismatch, since equals returns false for it.
        if (!newPassword.equals(newPassword2)) {
            showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_NewPasswordsDontMatch));
            showRightorNot.show();
            return;

        }


        // If a reflective lookup below throws NoSuchMethodException, the catch logs it, so no
        // request is queued and no dialog is shown.
        try {

            // Final copy captured by the anonymous request's getParams override.
            final String password = newPassword;

            // The listener is handed the two Method objects, so renaming changePasswordCompleted
            // or changePasswordFailed, or changing their parameter types, makes the lookups fail.
            final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod(this,
                    Constants.JSON_RESPONSE_ONE_OBJECT,
                    "user", User.class,
                    Constants.TS_ID_USER,
                    changePasswordCompletedMethod(),
                    changePasswordFailedMethod());

            // The user id goes in the query string, e.g. id 42 appends "userid=42" to the prefix;
            // the whole string passes through String.format, so the prefix must not contain %
            // sequences.
            String url = String.format(Constants.URL_PREFIX_CHANGE_PWD + "userid=%d", user.getId());

            StringRequest req = new StringRequest(Request.Method.POST,
                    VolleyUtil.getUrl(url),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            listener.onComplete(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(LOG_PREFIX_CONFPAL, " :" + error.getLocalizedMessage());

                            // Network and HTTP errors are wrapped so that the listener sees one
                            // exception type.
                            ConfpalException e = new ConfpalException(error);

                            listener.onError(e);
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return VolleyUtil.getHeaders();
                }

                @Override
                protected Map<String, String> getParams() {
                    // Sent as form fields of the POST body: the new password, and the current
                    // conference id as a decimal string.
                    Map<String, String> res = new HashMap<>();

                    res.put("password", password);
                    res.put("confid", conference.getId() + "");
                    return res;
                }
            };

            // Allows one retry; with a backoff multiplier of 1.0, Volley doubles the timeout for
            // that retry.
            req.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, 1.0f));

            VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(req);
        } catch (Exception e) {
            Log.e(LOG_PREFIX_CONFPAL, "changePassword exception: " + e.getMessage());
        }
    }


    private static java.lang.reflect.Method changePasswordCompletedMethod;

    public static java.lang.reflect.Method changePasswordCompletedMethod() throws NoSuchMethodException {
        // Looked up once with getDeclaredMethod, which also finds private methods, then cached in
        // the static field for later calls.
        if (changePasswordCompletedMethod != null) return changePasswordCompletedMethod;

        return changePasswordCompletedMethod = ChangePasswordActivity.class.getDeclaredMethod("changePasswordCompleted", new Class[]{Object.class});

    }

    private static java.lang.reflect.Method changePasswordFailedMethod;

    public static java.lang.reflect.Method changePasswordFailedMethod() throws NoSuchMethodException {
        // Same caching as changePasswordCompletedMethod, here for the failure callback that takes
        // a ConfpalException.
        if (changePasswordFailedMethod != null) return changePasswordFailedMethod;

        return changePasswordFailedMethod = ChangePasswordActivity.class.getDeclaredMethod("changePasswordFailed", new Class[]{ConfpalException.class});

    }

    private void changePasswordCompleted(Object objReturned) {
        // The reply arrives typed as Object, matching the Object parameter of the reflective
        // lookup, and is cast back to User.
        User userReturned = (User) objReturned;

        // A null result shows the failure message and leaves passwordChanged false.
        if (userReturned == null) {

            showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_ChangePasswordFailed));
            showRightorNot.show();

            return;
        }

        // Only a positive id counts as success: the user is saved locally and replaces the
        // activity's user so later syncs use it, and passwordChanged lets a forced-mode OK go on
        // to home.
        if (userReturned.getId() > 0) {

            Configuration.updateOneUser(userReturned);
            user = userReturned;
            passwordChanged = true;
            Configuration.logAction("pwd changed", user.getId() + "", getDeviceInfo());

            showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_ChangePasswordSucceeded));
            showRightorNot.show();


        } else {

            // An id of 0 or less is reported as an invalid user and leaves passwordChanged false.
            showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_InvalidUser));
            showRightorNot.show();
            return;

        }

    }

    /**
     * Reached through the listener's error path; the message is logged and the generic failure
     * text is shown.
     */
    private void changePasswordFailed(ConfpalException e) {
        Log.e(LOG_PREFIX_CONFPAL, "changePasswordFailed:" + e.getMessage());

        showRightorNot.setMessage(I18nUtil.getStr(ChangePasswordActivity.this, R.string.txt_ChangePasswordFailed));
        showRightorNot.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.changepwd_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Close finishes the screen in either mode, even when no password change has been
            // made.
            case R.id.action_close:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Both shake hooks are empty, so this screen registers and removes no shake listener.
     */
    @Override
    protected void registerShakerListener() {
    }

    @Override
    protected void removeShakerListener() {
    }
}
