/*
 * Runs the app's sign-in screen as a multi-step exchange with the server. signInClick posts the
 * entered user name through Volley, or, once the server has asked for one, the password together
 * with the server-issued sid. ConfpalListenerWithMethod is handed the response text along with
 * Method handles for logIntoServerCompleted and logIntoServerFailed. logIntoServerCompleted
 * switches on the result code: it may list several matching accounts in a spinner, reveal the
 * password row, or, on success, save the session to small files, start data syncs and call
 * postProcessing. postProcessing opens the screen named by the launching intent's redirect extra,
 * or the home screen when none matches. An optional, separate flow posts the entered name to a
 * login-help URL and shows the message the server returns.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.Presentation;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.Session;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.ui.MySpinner;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the login state between server round trips in instance fields. sid and selectedUserId come
 * from earlier responses and are read back by the next signInClick, so an instance must live
 * across the whole exchange.
 */
public class LoginActivity extends BaseActivity {
    public final static String LOG_PREFIX_CONFPAL = "LoginActivity";

    private Button signInButton = null; 
    private EditText usernameTxt=null;
    private EditText passwordTxt=null;
    private View loginLayout=null;
    /**
     * Set when Enter in the user name field has moved focus to a visible password field. The
     * password field's listener clears it on the first Enter event it receives, which swallows the
     * key up of that same press.
     */
    private boolean enterKeyFromUsername=false;
    /**
     * User name passed in by the launching intent. When it is not empty it replaces the name saved
     * from the last successful login.
     */
    private String inputUsername = null;
    private Button signOutButton = null;
    private TextView loginedTip=null;
    private TextView loginPrompts=null;
    private CheckBox loginAutoLogin=null;
    private View loginPasswordTR=null;
    /**
     * Candidate accounts from a result-2 response. Spinner row N maps to wsUsers.get(N) because
     * the adapter is filled in the same order.
     */
    private List<User> wsUsers = null;
    private ArrayAdapter<String> adapter;
    private MySpinner spinner=null;
    /**
     * Account chosen in the spinner. The value -1 means none was chosen, and signInClick only
     * sends a userid when this is 0 or more. logIntoServerCompleted resets it to -1 on every
     * response, so a pick is sent with one request only.
     */
    private int selectedUserId = -1;
    private TextView forgotPasswordTxt=null;
    private AlertDialog.Builder forgotPasswordAlert;
    private AlertDialog.Builder showRightorNot;
    /**
     * Session id from a result-3 response. It is sent back with the password so the server can
     * match the password step to the user name step.
     */
    private int sid=0;
    /**
     * Trimmed text taken from the inputs by each signInClick. The request body and the forced
     * password change screen read these fields later.
     */
    private String userName=null;
    private String password=null;
    List<String> permissionNeeds = Arrays.asList(new String[]{"public_profile", "email"});

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.login, R.string.txt_Login);

        usernameTxt=(EditText)findViewById(R.id.loginName_in);
        passwordTxt=(EditText)findViewById(R.id.loginPassword_in);
        loginPasswordTR=findViewById(R.id.loginPasswordTR);

        // Clears focus so neither input is focused when the screen first opens.
        usernameTxt.clearFocus();
        passwordTxt.clearFocus();
        
        usernameTxt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A repeat count of 0 ignores auto-repeat while Enter is held. Returning true for
                // both key down and key up keeps the key from reaching other handlers.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getRepeatCount() == 0)) {
                    // Only key down signs in. The flag is set only when the shown password field
                    // takes the focus, as only then does the key up of this press reach it.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The && stops early, so the flag is true only when requestFocus succeeds
                        // and the password field is also shown. Before a result-3 response the
                        // password row is normally hidden, the flag stays false, and no stray key
                        // up needs swallowing.
                        enterKeyFromUsername=passwordTxt.requestFocus() && passwordTxt.isShown();
                        signInClick();
                    }
                    return true;
                }
                return false;
            }
        });

        passwordTxt.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // No action check here, so the branch runs for any non-repeated Enter event that
                // reaches this field, key down or key up.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getRepeatCount() == 0)) {
                    // This event is the key up of a press that already signed in from the user
                    // name field. Clearing the flag and consuming the event avoids a second
                    // request.
                    if (enterKeyFromUsername) {
                        enterKeyFromUsername=false;
                    } else {
                        hiddeIME();
                        // Hides the keyboard, then lets the thread post signInClick to the UI
                        // thread after about 200 ms. See TimerAnimiation.
                        new TimerAnimiation().start();
                    }
                    return true;
                }
                return false;
            }
        });

        signInButton=findViewById(R.id.signInBtn);
        enableSignInButton(signInButton, R.drawable.btn_signin, R.string.btn_signIn, new View.OnClickListener(){
            // Sign in
            @Override
            public void onClick(View v) {
                signInClick();
            }
        });
        // Pre-fills the name written to userName.txt after the last successful login. Any failure,
        // such as the file not existing yet, is ignored and leaves the field as it is.
        try {
            String lastUserName = Utilities.readLineFromFile(this, "userName.txt");
            usernameTxt.setText(lastUserName);
        } catch(Exception e) {}

        // Runs after the file read, so a non-empty username extra wins over the saved name.
        if (null != thisIntent) {
            inputUsername = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.username");
            if (StringUtil.isNotEmpty(inputUsername)) {
                usernameTxt.setText(inputUsername);
            }
        }

        // One builder is reused for every login-help dialog. Each path sets its message just
        // before show(), and the button only dismisses the dialog.
        forgotPasswordAlert = new AlertDialog.Builder(this);
        forgotPasswordAlert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The whole login-help link is wired up only when the supportLoginHelp setting is true.
        // Otherwise its layout keeps its default visibility.
        if (Configuration.findBoolConfigByKey("supportLoginHelp")) {
        	findViewById(R.id.forgotPasswordLL).setVisibility(View.VISIBLE);
            forgotPasswordTxt=(TextView)findViewById(R.id.forgotPasswordLink);
            forgotPasswordTxt.setOnClickListener(new View.OnClickListener() {
                // Sends a password reminder for the entered user name
            	@Override
                public void onClick(View v) {
                    final String userName=((EditText)findViewById(R.id.loginName_in)).getText().toString();
                    // An empty name shows a prompt instead of sending a request with a blank
                    // email.
                    if (userName==null || userName.length()==0) {
                        forgotPasswordAlert.setMessage(I18nUtil.getStr(LoginActivity.this, R.string.txt_EnterUserName));
                        forgotPasswordAlert.show();
                    } else {
                        String url=Constants.URL_PREFIX_LOGIN_HELP;
                        // A relative help path gets the server root put in front of it. A full
                        // http or https URL is used as it is.
                        if (!url.startsWith("https://") && !url.startsWith("http://")) {
                            url=Constants.get_SERVER_ROOT() + url;
                        }
                        try {
                            final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod<SimpleMessage>(
                            	LoginActivity.this, 
                        		Constants.JSON_RESPONSE_OBJECT,
                        		"message",
                        		SimpleMessage.class,
                        		Constants.TS_ID_NO_NEED,
                                forgotPasswordCompletedMethod(), 
                                forgotPasswordFailedMethod());
                            // Volley hands the raw response text to the listener. A network or
                            // HTTP failure is wrapped in ConfpalException and routed to the
                            // listener's error path, which leads to forgotPasswordFailed.
                            StringRequest jsonSR = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(url), new Response.Listener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    listener.onComplete(result);
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Log.e(LOG_PREFIX_CONFPAL," :" + error.getLocalizedMessage());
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
                                    // Sends the form body confid=<conference id>&email=<entered
                                    // name>. The text typed as a user name is sent as the email.
                                    Map<String, String> params = new HashMap<>();
                                    params.put("confid", "" + BaseActivity.conference.getId());
                                    params.put("email", userName);
                                    return params;
                                }
                            };
                            // Allows one retry after the configured timeout. The sign-in request
                            // uses Volley's default retry count instead.
                            jsonSR.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // Queues the request on the application context, so the queue does not
                            // hold a reference to this activity.
                            VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(jsonSR);
                        } catch(Exception e) {
                            Log.e(LOG_PREFIX_CONFPAL,"signInClick exception: " + e.getMessage());
                        }
                    }
                }
            });
        }

        // Shared dialog builder for every sign-in message. Title and message stay between shows,
        // so callers set the message each time. logIntoServerFailed changes the title, and later
        // shows keep that title.
        showRightorNot=new AlertDialog.Builder(this);
        showRightorNot.setTitle(R.string.loginFailed);
        showRightorNot.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        showRightorNot.setMessage(R.string.loginFailedDefaultMsg);

        loginLayout=findViewById(R.id.loginLayout);
        loginLayout.setOnClickListener(new View.OnClickListener() {
            // Hide the keyboard when tapping outside the inputs
            @Override
            public void onClick(View v) {
                hiddeIME();
            }
        });
        
        signOutButton=findViewById(R.id.signOutBtn);
        // Signs out through the base class, then switches the screen back to the input form and
        // reloads the local user.
        enableSignInButton(signOutButton, R.drawable.btn_signin, R.string.btn_signOut, new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                logoutClick();
                switchStatus(false);
            }
        });
        // Starts hidden. switchStatus below shows it again when a user is already signed in, so
        // these two lines must stay in this order.
        signOutButton.setVisibility(View.GONE);
        
        loginedTip=(TextView)findViewById(R.id.loginedTipTV);
        loginPrompts=(TextView)findViewById(R.id.loginPrompts);
        String loginPrompt=Configuration.findStringConfigByKey("loginPrompt");
        // Each configured text replaces the layout's default only when it is not empty.
        if (StringUtil.isNotEmpty(loginPrompt)) {
            loginPrompts.setText(loginPrompt);
        }
        String loginInstruction=Configuration.findStringConfigByKey("loginInstruction");
        if (StringUtil.isNotEmpty(loginInstruction)) {
            TextView tv=(TextView)findViewById(R.id.loginTips);
            tv.setText(loginInstruction);
        }
        // A user id above 0 counts as signed in. It decides whether the form or the signed-in note
        // is shown first.
        switchStatus(user.getId()>0);
        
        loginAutoLogin=(CheckBox)findViewById(R.id.loginAutoLogin);
        // Holds only display names. The User objects stay in wsUsers at the same positions.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner=(MySpinner)findViewById(R.id.selectUserSpinner);
        // Picking a row records that account's id and at once sends the user name again with that
        // userid. The server then answers for that account alone.
        spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener(){
            // Sign in again as the user picked from the list
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                User user=wsUsers.get(position);
                selectedUserId=user.getId();
                signInClick();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });
        spinner.setAdapter(adapter);

        if (Configuration.findBoolConfigByKey("supportCreateAccount")) {
            findViewById(R.id.createAccountLL).setVisibility(View.VISIBLE);
            Button createAccountBtn = (Button)findViewById(R.id.createAccountBtn);
            createAccountBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // CLEAR_TOP together with finish() keeps this login screen from staying behind
                    // the account creation screen.
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(LoginActivity.this, CreateAccountActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            TextView aTxt=(TextView)findViewById(R.id.createAccountTips);
            // The Facebook button and its tip appear only when the supportFacebookLogin setting is
            // true and account creation is also on.
            if (Configuration.findBoolConfigByKey("supportFacebookLogin")) {
                findViewById(R.id.ConnectToFacebook).setVisibility(View.VISIBLE);
                aTxt.setText(I18nUtil.getStr(LoginActivity.this, R.string.txt_createAccountWithFacebookEntryTips));
            } else {
                aTxt.setText(I18nUtil.getStr(LoginActivity.this, R.string.txt_createAccountEntryTips));
            }
        }
    }


    /**
     * Cached handle for the success callback. The first call looks the method up by name with an
     * exact Object parameter, and later calls reuse it. Renaming logIntoServerCompleted or
     * changing its parameter type makes the lookup throw NoSuchMethodException, which signInClick
     * only logs.
     */
    private static java.lang.reflect.Method logIntoServerCompletedMethod;
    public static java.lang.reflect.Method logIntoServerCompletedMethod() throws NoSuchMethodException {
        if (null != logIntoServerCompletedMethod) {
            return logIntoServerCompletedMethod;
        } else {
            logIntoServerCompletedMethod = LoginActivity.class.getDeclaredMethod("logIntoServerCompleted", Object.class);
            return logIntoServerCompletedMethod;
        }
    }

    /**
     * Same lazy lookup for the failure callback, which must keep exactly one ConfpalException
     * parameter.
     */
    private static java.lang.reflect.Method logIntoServerFailedMethod;
    public static java.lang.reflect.Method logIntoServerFailedMethod() throws NoSuchMethodException {
        if (null != logIntoServerFailedMethod) {
            return logIntoServerFailedMethod;
        } else {
            logIntoServerFailedMethod = LoginActivity.class.getDeclaredMethod("logIntoServerFailed", ConfpalException.class);
            return logIntoServerFailedMethod;
        }
    }

     /**
      * The response argument is cast straight to LoginResult, so the listener must deliver that
      * type or null. Result codes: 0 is success, 1 and 11 mean an invalid name, 2 means choose an
      * account, 3 means enter a password, and any other value is a generic failure. Example:
      * posting username=alice returns 3 with sid 42. The password row appears, and the next
      * signInClick posts sid=42 plus the password, which returns 0.
      */
     public void logIntoServerCompleted(Object arg) {
        final LoginResult response = (LoginResult)arg;
        int result=0;
        String message=null;
        int forceChangePwd=0;
        // Cleared before anything else, so the account chosen for this round trip is not sent
        // again by a later, unrelated sign-in.
        selectedUserId=-1;
        // A null result is shown as a network problem, and the method stops before reading any
        // fields.
        if (null==response) {
            showRightorNot.setMessage(I18nUtil.getStr(LoginActivity.this, R.string.txt_TIPS_NO_NETWORK));
            showRightorNot.show();
            return;
        }
        result=response.getResult();
        switch(result){
        case 0:
            break;
        case 1:
        case 11:
            message = response.getMessage();
            // Shows the server's message when it has one, and otherwise a local invalid-name text.
            message=(StringUtil.isEmpty(message))?I18nUtil.getStr(this, R.string.txt_InvalidLoginName):message;
            showRightorNot.setMessage(message);
            showRightorNot.show();
            break;
        case 2:
            wsUsers = response.getUsers();
            message = response.getMessage();
            message = StringUtil.isEmpty(message) ? I18nUtil.getStr(this, R.string.txt_PleaseIdentifyYourself) : message;
            // Opening the spinner makes the user choose. The selection listener then sends the
            // request again with that account's id. If the users list is null, the spinner opens
            // empty.
            spinner.setPrompt(message);
            adapter.clear();
            if (null != wsUsers) {
                for (User user : wsUsers) {
                    adapter.add(user.getName());
                }
            }
            spinner.performClick();
            break;
        case 3:
            showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_PleaseEnterPassword ));
            showRightorNot.show();
            // Keeps the sid for the password request. Showing the password row is what makes the
            // next signInClick send a password. Disabling the name field keeps the name fixed
            // between the two steps.
            sid = response.getSid();
            loginPasswordTR.setVisibility(View.VISIBLE);
            usernameTxt.setEnabled(false);
            break;
        default:
            showRightorNot.setMessage(R.string.loginFailedDefaultMsg);
            showRightorNot.show();
        }
        if (0==result) {
            User userBean=response.getUser();
            // A success code without a user whose id is above 0 is treated as failure in the else
            // branch below.
            if (userBean!=null && userBean.getId()>0) {
                Configuration.updateOneUser(userBean);
                // The ticket and the forced change flag are read only for a valid user. Otherwise
                // forceChangePwd stays 0.
                ticket = response.getTicket();
                forceChangePwd = response.getForceChangePwd();
            } else {
                userBean=null;
            }
            if (null!=userBean && userBean.getId()>0) {
                user=userBean;
                try {
                    // userName.txt is read back in onCreate. autoLogin.txt stores the checkbox as
                    // "true#" or "false#". An IOException skips the remaining writes and the login
                    // action log, but sign-in still goes on.
                    Utilities.writeLineToFile(this, "userName.txt", usernameTxt.getText().toString());
                    Utilities.writeLineToFile(this, "autoLogin.txt", loginAutoLogin.isChecked() + "#");
                    Utilities.writeLineToFile(this, "ticket.txt", ticket);
                    Utilities.writeLineToFile(this, "userId.txt", "" + userBean.getId());
                    Configuration.logAction("login", "" + userBean.getId(), getDeviceInfo());
                } catch (IOException e) {
                }
                // A value of 1 sends the user to the forced password change screen with the
                // trimmed name from the last signInClick. This screen is not finished and
                // postProcessing is not called.
                if (forceChangePwd==1) {
                    Intent intent =new Intent(this, ChangePasswordActivity.class);
                    intent.setClass(this, ChangePasswordActivity.class);
                    intent.putExtra("com.solnovik.confpal.constants.ForceChangePassword", true);
                    intent.putExtra("com.solnovik.confpal.constants.UserName", userName);
                    startActivity(intent);                    
                } else {
                    // The loading dialog must exist before postProcessing runs, because
                    // postProcessing dismisses it.
                    loadingDialog=getNewLoadingDialog();
                    loadingDialog.show();
                    // Send token to server
                    MyFirebaseMessagingService.sendRegistrationToServer(getApplicationContext(), "update");
                    // When the app needs login, the conference data is loaded again for this user
                    // before leaving the screen. A null result or an error calls
                    // postProcessing(-1), which only closes the dialog and stays here.
                    if (Configuration.findBoolConfigByKey("appRequireLogin")) {
                        DataLoader.sload(getEdition(), new Response.Listener<Conference>() {
                            @Override
                            public void onResponse(Conference result) {
                                if (null != result) {
                                    postProcessing(1);
                                } else {
                                    postProcessing(-1);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                postProcessing(-1);
                            }
                        });
                        // Logged right after sload is called, not from its callbacks.
                        Log.d(LOG_PREFIX_CONFPAL,"sload finished from SyncDataTask");
                    } else {
                        postProcessing(1);
                    }
                    if (null!=userBean && userBean.getId()>0) {
                        // The favourite and note syncs start whether or not navigation has already
                        // happened. postProcessing(1) on the else path above has already called
                        // finish().
                        DataLoader.syncFavorites(userBean.getId());
                        DataLoader.syncNotePeople(userBean.getId());
                        DataLoader.syncNoteSession(userBean.getId());
                        DataLoader.syncNoteExhibitor(userBean.getId());
                    }
                }
            } else {
                showRightorNot.setMessage(R.string.loginFailedDefaultMsg);
                showRightorNot.show();
            }
        }    
    }

    /**
     * Shows the exception's localized message. Setting the title here also changes the title that
     * later login-failure dialogs use.
     */
    public void logIntoServerFailed(ConfpalException e) {
        Log.e(LOG_PREFIX_CONFPAL,"logIntoServerFailed: " + e.getMessage());
        showRightorNot.setTitle(R.string.txt_ErrorOccurred);
        showRightorNot.setMessage(e.getLocalizedMessage());
        showRightorNot.show();
    }

    private static java.lang.reflect.Method forgotPasswordCompletedMethod;
    /**
     * Lazy, cached lookup of forgotPasswordCompleted, which needs exactly one Object parameter.
     */
    public static java.lang.reflect.Method forgotPasswordCompletedMethod() throws NoSuchMethodException {
        if (null != forgotPasswordCompletedMethod) {
            return forgotPasswordCompletedMethod;
        } else {
            forgotPasswordCompletedMethod = LoginActivity.class.getDeclaredMethod("forgotPasswordCompleted", Object.class);
            return forgotPasswordCompletedMethod;
        }
    }

    private static java.lang.reflect.Method forgotPasswordFailedMethod;
    /**
     * Lazy, cached lookup of forgotPasswordFailed, which needs exactly one ConfpalException
     * parameter.
     */
    public static java.lang.reflect.Method forgotPasswordFailedMethod() throws NoSuchMethodException {
        if (null != forgotPasswordFailedMethod) {
            return forgotPasswordFailedMethod;
        } else {
            forgotPasswordFailedMethod = LoginActivity.class.getDeclaredMethod("forgotPasswordFailed", ConfpalException.class);
            return forgotPasswordFailedMethod;
        }
    }

    public void forgotPasswordCompleted(Object arg) {
        // Unlike the login callback there is no null check, so the listener must deliver a
        // SimpleMessage here.
        final SimpleMessage response = (SimpleMessage) arg;
        String message = response.getMessage();
        forgotPasswordAlert.setMessage(message);
        forgotPasswordAlert.show();    
    }

    public void forgotPasswordFailed(ConfpalException e) {
        Log.e(LOG_PREFIX_CONFPAL,"forgotPasswordFailed: " + e.getMessage());
        // Once this has run, later help dialogs from the same builder also carry the error title.
        forgotPasswordAlert.setTitle(I18nUtil.getStr(this, R.string.txt_ErrorOccurred));
        forgotPasswordAlert.setMessage(e.getLocalizedMessage());
        forgotPasswordAlert.show();    
    }    

    private void signInClick() {
        
        String url=Constants.URL_PREFIX_LOGIN;
        // Both inputs are trimmed, so " bob " is sent as "bob". A name made only of spaces counts
        // as empty.
        userName=StringUtil.getTextStringTrim(usernameTxt);
        password=StringUtil.getTextStringTrim(passwordTxt);
        // An empty name returns without any message. This also covers Enter pressed in a blank
        // field.
        if (StringUtil.isEmpty(userName)) {
            return;
        }
        // A password is needed only while the password row is visible, that is after a result-3
        // response. Otherwise any typed password is ignored and the user name step is sent.
        if (loginPasswordTR.getVisibility()==View.VISIBLE) {
            if (StringUtil.isEmpty(password)) {
                showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_PleaseEnterPassword));
                showRightorNot.show();
                return;
            }
        } else {
            password=null;
        }
        // Needs a loaded conference with id 1 or more. Without one the user sees the no-network
        // message.
        if (null != conference && conference.getId() >= 1){
            ConfpalParameters params = new ConfpalParameters();
            if (null !=password) {
                url=Constants.URL_PREFIX_SEND_PASSWORD;
            } else {
                // The user name step also carries the name in the URL query, not only in the form
                // body.
                url += "username=" + userName;
            }
            if (null !=password) {
                params.add("sid", sid);
                params.add("password", password);
            } else {
                params.add("username", userName);
                if (selectedUserId >= 0) {
                    params.add("userid", selectedUserId);
                }
            }
            // Only a relative path gets the server root and the v=7 query pair. An absolute http
            // or https prefix is sent exactly as built above.
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url=Constants.get_SERVER_ROOT() + url;
                url += "&v=7";
            }
            try {           
                // Ties the parsing settings and the two reflective callbacks to this activity.
                // Failed lookups throw here and land in the catch below.
                final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod<LoginResult>(
                        LoginActivity.this,
                        Constants.JSON_RESPONSE_LOGIN_RESULT,
                        Constants.ROOT_NOT_NEEDED,
                        LoginResult.class,
                        Constants.TS_ID_NO_NEED,
                        logIntoServerCompletedMethod(),
                        logIntoServerFailedMethod());
                // The anonymous request needs an effectively final copy. This pins the password
                // chosen for this request, while sid, userName and selectedUserId are read from
                // the fields when the body is built.
                final String finalPwd = password;
                StringRequest jsonSR = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(url), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        listener.onComplete(result);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG_PREFIX_CONFPAL," :" + error.getLocalizedMessage());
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
                        Map<String, String> params = new HashMap<>();
                        // The body matches the URL choice above. The password step sends sid and
                        // password. The name step sends username, plus userid when an account was
                        // picked from the spinner.
                        if (null !=finalPwd) {
                            params.put("sid", "" + sid);
                            params.put("password", finalPwd);
                        } else {
                            params.put("username", userName);
                            if (selectedUserId >= 0) {
                                params.put("userid", "" + selectedUserId);
                            }
                        }
                        return params;
                    }
                };
                // Uses the configured timeout with Volley's default retry count and backoff.
                jsonSR.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(jsonSR);
            } catch(Exception e) {
                Log.e(LOG_PREFIX_CONFPAL,"signInClick exception: " + e.getMessage());
            }
        } else {
            showRightorNot.setMessage(I18nUtil.getStr(this, R.string.txt_TIPS_NO_NETWORK));
            showRightorNot.show();
        }
    }

    /** Switch login status */
    private void switchStatus(boolean isLogined) {
        // Signed in: hides the form and shows a note with the last and first name of the current
        // user. Signed out: empties the password, shows the form and takes the user from the local
        // store again.
        if (isLogined) {
            findViewById(R.id.loginUserPwdView).setVisibility(View.GONE);
            loginedTip.setText(user.getLastName()+" "+user.getFirstName()+" has logged in");
            loginedTip.setVisibility(View.VISIBLE);
            signOutButton.setVisibility(View.VISIBLE);
        } else {
            passwordTxt.setText("");
            findViewById(R.id.loginUserPwdView).setVisibility(View.VISIBLE);
            user = getLocalUser();
            loginedTip.setText("");
            loginedTip.setVisibility(View.GONE);
            signOutButton.setVisibility(View.GONE);
        }
    }

    private void hiddeIME() {
        // Moves focus to the layout first, then asks the system for the focused view. Its window
        // token is used to hide the keyboard, and a null token is passed when no view has focus.
        loginLayout.requestFocus(); 
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
        View v = getCurrentFocus();
        IBinder ibinder = null;
        if (null != v) {
            ibinder = v.getWindowToken();
        }
        imm.hideSoftInputFromWindow(ibinder, InputMethodManager.HIDE_NOT_ALWAYS); 
    }

    /** Setting Button Text */
    public Button enableSignInButton(Button button, int iconId, int textId, View.OnClickListener listener) {
        // Only a positive resource id replaces the button text. The button is always made visible
        // and given the listener, and the same instance is returned.
        if (textId > 0) {
            button.setText(textId);
        }

        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);

        return button;
    }

    @Override
    protected void  registerShakerListener() {
        // do not register shaker if on this activity!
    }

    @Override
    protected void  removeShakerListener() {
        // do not remove shaker if on this activity!
    }    

    /**
     * A result of 0 or more means success. A negative result only closes the loading dialog and
     * leaves the user on this screen. Each redirect branch below opens one screen with CLEAR_TOP,
     * finishes this activity and returns. An unknown or missing redirect falls through to the home
     * screen.
     */
    protected void postProcessing(Integer result) {
        Configuration.resetChatGroupsLastMsgTime();
        // Expects loadingDialog to have been created and shown in logIntoServerCompleted before
        // any caller gets here.
        loadingDialog.dismiss();
        if (result >= 0) {
            final Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (null != thisIntent) {
                String redirect = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.redirect");
                if ("attendeeRequireLogin".equals(redirect)) {
                    intent.setClass(this, AttendeeGroupActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectShakerLogin".equals(redirect)) {
                    intent.setClass(this, ShakerListActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectJustFinishLogin".equals(redirect)) {
                    // Just closes the login screen, so the user is back on the screen that asked
                    // for login.
                    finish();
                    return;
                } else if ("redirectMeetingLogin".equals(redirect)) {
                    intent.setClass(this, MyMeetingActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectJoinGroup".equals(redirect)) {
                    // The group name is passed both as the group name and as the list title. A
                    // missing member flag defaults to -1.
                    String group_name = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_name");
                    String group_desc = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.group_desc");
                    int is_member_group = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.member_group", -1);
                    intent.putExtra("com.solnovik.confpal.c.activity.group", Constants.I_ATTENDEE_MEMBER_GROUPS);
                    intent.putExtra("com.solnovik.confpal.c.activity.group_name", group_name);
                    intent.putExtra("com.solnovik.confpal.c.activity.group_desc", group_desc);
                    intent.putExtra("com.solnovik.confpal.c.activity.member_group", is_member_group);
                    intent.putExtra("com.solnovik.confpal.c.activity.title", group_name);
                    intent.setClass(this, AttendeeListActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectChatList".equals(redirect)) {
                    intent.setClass(this, ChatListActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectChatWithAttendee".equals(redirect)) {
                    Attendee a = (Attendee)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");
                    intent.setClass(this, AttendeeDetailActivity.class);
                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", a);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectSurvey".equals(redirect)) {
                    int surveyId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_id", 0);
                    int objectId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_obj_id", 0);
                    int objectType = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.survey_obj_type", 0);
                    Boolean noTitlePrefix = thisIntent.getBooleanExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
                    String surveyTitle = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.survey_title");
                    // Builds a lookup key from survey, user and object. A scorecard already stored
                    // for that key is passed on. Otherwise the key itself is passed on as a new,
                    // empty scorecard.
                    Scorecard scorecardVar = new Scorecard();
                    scorecardVar.setSurveyId(surveyId);
                    scorecardVar.setUserId(user.getId());
                    scorecardVar.setObjectId(objectId);
                    scorecardVar.setObjectType(objectType);

                    Scorecard scorecard = DataLoader.findScorecard(scorecardVar);
                    if (null == scorecard) {
                        intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecardVar);
                    } else {
                        intent.putExtra("com.solnovik.confpal.c.activity.scorecard", scorecard);
                    }
                    intent.putExtra("com.solnovik.confpal.c.activity.title", surveyTitle);
                    intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", noTitlePrefix);
                    intent.setClass(this, SurveyPageActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectDownLoadSlidesFromPresentation".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    String presenterStr = extras.getString("com.solnovik.confpal.c.activity.presenterStr");
                    Session p = (Session) extras.getSerializable("com.solnovik.confpal.c.activity.session");
                    Presentation slide = (Presentation) extras.getSerializable("com.solnovik.confpal.c.activity.slide");
                    intent.putExtra("com.solnovik.confpal.c.activity.slide", slide);
                    intent.putExtra("com.solnovik.confpal.c.activity.session", p);
                    intent.putExtra("com.solnovik.confpal.c.activity.presenterStr", presenterStr);
                    intent.setClass(this, ProgramDetailPresentationWebActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectDownloadSlidesFromSession".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    Session p = (Session) extras.getSerializable("com.solnovik.confpal.c.activity.program");
                    intent.putExtra("com.solnovik.confpal.c.activity.program", p);
                    intent.setClass(this, ProgramDetailActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("checkInOrRSVP".equals(redirect)) {
                    // Adds the preference bit only if it is not already set. Example: with
                    // settings 5 (binary 101), prefValue 2 gives 5 & 2 = 0, so the result is 7.
                    // prefValue 4 gives 5 & 4 = 4, so the settings stay 5. Adding is the same as
                    // setting the bit only because of this check.
                    int prefValue = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.pref_value", 0);
                    Attendee a = Configuration.loadAttendeeByUserId(user.getId(), user.getId());
                    int oldSettings = a.getDirectoryOptout();
                    int attendeeSettings = oldSettings;
                    if ((oldSettings & prefValue) == 0) {
                        attendeeSettings = oldSettings + prefValue;
                    }
                    int activeId = a.getAttendeeId();
                    DataLoader.sSendUserPreference(conference.getId(), activeId, user.getId(), attendeeSettings);

                    // The dialog title is the check-in label when prefValue is the checked-in
                    // flag. Any other value gets the RSVP label.
                    String redeemTitle = prefValue == Constants.AS_CHECKED_IN ? Configuration.findStringConfigByKey("checkinSettingLabel") : Configuration.findStringConfigByKey("rsvpSettingLabel");
                    final AlertDialog.Builder informDialog = new AlertDialog.Builder(this);
                    informDialog.setTitle(redeemTitle);
                    informDialog.setMessage(I18nUtil.getStr(this, R.string.txt_PrefChangeConfirmed));
                    // The dialog cannot be cancelled, so its only exit is OK, which goes to the
                    // home screen and finishes this activity.
                    informDialog.setCancelable(false);
                    informDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(LoginActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    informDialog.show();
                    return;
                } else if ("redirectQRCodeScanner".equals(redirect)) {
                    int sessionId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.session_id", -1);
                    intent.putExtra("com.solnovik.confpal.c.activity.session_id", sessionId);
                    intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
                    intent.setClass(this, QRCodeCaptureActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("redirectExhibitorMeeting".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    Exhibitor e = (Exhibitor)extras.getSerializable("com.solnovik.confpal.c.activity.exhibitor");
                    intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", e);
                    intent.setClass(this, MyMeetingActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("questionBoard".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    Session p = (Session)extras.getSerializable("com.solnovik.confpal.c.activity.program");
                    intent.putExtra("com.solnovik.confpal.c.activity.program", p);
                    intent.setClass(this, QuestionBoardActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("noteView".equals(redirect)) {
                    int objectId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.objectId", -1);
                    int type = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.type", -1);
                    int noteAuthorId = thisIntent.getIntExtra("com.solnovik.confpal.c.activity.noteAuthorId", -1);
                    String noteTitle = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.title");

                    intent.putExtra("com.solnovik.confpal.c.activity.objectId", objectId);
                    intent.putExtra("com.solnovik.confpal.c.activity.type", type);
                    intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", noteAuthorId);
                    intent.putExtra("com.solnovik.confpal.c.activity.title", noteTitle);
                    intent.setClass(this, NoteActivity.class);
                    // The note screen is started for a result, and this activity finishes right
                    // after.
                    startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
                    finish();
                    return;
                } else if ("attendeeDetail".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    Attendee e = (Attendee)extras.getSerializable("com.solnovik.confpal.c.activity.attendee");
                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", e);
                    intent.setClass(this, AttendeeDetailActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("contactAction".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    Attendee e = (Attendee)extras.getSerializable("com.solnovik.confpal.c.activity.attendee");
                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", e);
                    intent.setClass(this, BizCardActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("contactListAction".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    // A missing tab index is passed on as -1.
                    int tabParam = extras.getInt("com.solnovik.confpal.c.activity.tabParam", -1);
                    intent.putExtra("com.solnovik.confpal.c.activity.tabParam", tabParam);
                    intent.setClass(this, ContactListActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("programDetail".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    Session p = (Session)extras.getSerializable("com.solnovik.confpal.c.activity.program");
                    intent.putExtra("com.solnovik.confpal.c.activity.program", p);
                    intent.setClass(this, ProgramDetailActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("exhibitorDetail".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    Exhibitor e = (Exhibitor)extras.getSerializable("com.solnovik.confpal.c.activity.exhibitor");
                    intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", e);
                    intent.setClass(this, ExhibitorDetailActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("profileSettings".equals(redirect)) {
                    intent.setClass(this, SettingsActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("leaderboard".equals(redirect)) {
                    Bundle extras = thisIntent.getExtras();
                    int leaderboardId = extras.getInt("com.solnovik.confpal.c.activity.leaderboard", -1);
                    intent.setClass(this, LeaderboardListActivity.class);
                    intent.putExtra("com.solnovik.confpal.c.activity.leaderboard", leaderboardId);
                    startActivity(intent);
                    finish();
                    return;
                } else if ("myInfo".equals(redirect)) {
                    intent.setClass(this, MyActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }
            }
            intent.setClass(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs signInClick once after a short delay. The Handler is created in a field initializer,
     * which runs on the thread that constructs this object, the UI thread here. So posted work
     * runs there and not on this thread. Because stop starts true, the do-while loop runs exactly
     * once per start() unless something clears stop first.
     */
    class TimerAnimiation extends Thread {
        /**
         * Delay in milliseconds before each posted sign-in.
         */
        private final static int intervals = 200;
        private Handler handler = new Handler();
        
        private boolean running=false;
        private boolean stop = true;
        private boolean pause = false;

        public void run() {
            running = true;
            
            do {
                // wait() needs this object's monitor, or it throws IllegalMonitorStateException.
                // doStop and doResume notify on the same monitor to end the wait early.
                synchronized (this) {
                    try {
                        // While paused, the wait has no timeout and ends only on a notify from
                        // doStop or doResume.
                        if (pause) {
                            wait();
                        } else {
                            wait(intervals);
                        }
                    } catch (InterruptedException e) {
                    }
                }
                handler.post(new Runnable(){
                    public void run() {
                        signInClick();
                    }});
                
            } while (!stop);     
            running = false;
        }

        public void doStop() {
            // Stop is set before the notify, so a thread woken from its wait leaves the loop after
            // posting one final sign-in.
            stop = true;
            synchronized (this) {
                this.notifyAll();
            }
        }

        public void doResume() {
            pause = false;
            synchronized (this) {
                this.notifyAll();
            }
        }

        public void doPause() {
            // Takes effect at the next pass through the wait. No notify is needed, because the
            // thread is not yet blocked without a timeout.
            pause = true;
        }

        public boolean isRunning() {
            return running;
        }
    } 
}
