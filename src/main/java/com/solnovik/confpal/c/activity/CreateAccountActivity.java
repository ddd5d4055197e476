/*
 * Runs a two-step sign-up screen: it validates name, email and password, then posts them to the
 * sign-up URL for the current conference through the shared Volley queue. On the first step,
 * Create or Resend sends the names and a resend flag. A success reply locks the form and shows the
 * code-entry and resend rows. Submit then sends the code, and a success reply stores the returned
 * user and ticket, loads conference data and opens the profile screen. Replies are parsed into
 * LoginResult by a ConfpalListenerWithMethod, which calls createAccountCompleted or
 * createAccountFailed through reflected Method objects cached in static fields. When a Facebook
 * user arrives in the intent, name and email are prefilled and locked, and a success reply
 * completes sign-up without a code.
 */
package com.solnovik.confpal.c.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
import com.solnovik.confpal.c.model.Conference;
import com.solnovik.confpal.c.model.FacebookUser;
import com.solnovik.confpal.c.model.LoginResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CreateAccountActivity extends BaseActivity {
	
	public static final String LOG_PREFIX_CONFPAL = "CreateAccountActivity";
	
	/**
	 * True only after Submit was pressed; createAccountCompleted reads it to tell a success that
	 * means "code sent" (false) from one that means "account ready, log in" (true).
	 */
	private boolean isVerifying=false;
	/**
	 * Non-null prefills and locks the name fields and makes any SIGNUP_SUCCESS finish sign-up
	 * directly, even while isVerifying is false.
	 */
	private FacebookUser facebookUser=null;
	
	private EditText firstName;
	private EditText lastName;
	private EditText email1;
	private EditText email2;
	private EditText password1;
	private EditText password2;
	private EditText code;
	private Button createAccountResendButton;
	private Button createAccountButton;
	private Button createAccountSubmitButton;
	
	/**
	 * Email of the last request, handed to LoginActivity as the username when the server answers
	 * that the user exists or a selection is pending.
	 */
	private String emailStr;
	private String passwordStr;
	
	/**
	 * Compared with LoginResult.getResult() in createAccountCompleted; any other value takes the
	 * generic failure branch.
	 */
	private static final int SIGNUP_INVALID=-1;
	private static final int SIGNUP_DENY=0;
	private static final int SIGNUP_SUCCESS=1;
	private static final int SIGNUP_PENDING_USER_SELECTION=2;
	
	public void onCreate(Bundle savedInstanceState) {
	 
	    super.onCreate(savedInstanceState);    
				
		super.initialize(savedInstanceState,R.layout.create_account_edit,-1);
		
		if(actionBar!=null){
		     actionBar.setTitle(I18nUtil.getStr(this,R.string.txt_CreateAnAccount));
		}
		
		// get the intent parameters
		if(thisIntent!=null){
			// Stays null when the screen is opened without Facebook data; the cast expects the
			// extra to hold a FacebookUser.
			facebookUser=(FacebookUser)thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.facebookuser");
		}
		
		
		firstName=(EditText)findViewById(R.id.createAccountFirstName);
		lastName=(EditText)findViewById(R.id.createAccountLastName);	
		email1=(EditText)findViewById(R.id.createAccountEmail1);
		email2=(EditText)findViewById(R.id.createAccountEmail2);
		password1=(EditText)findViewById(R.id.createAccountPassword1);
		password2=(EditText)findViewById(R.id.createAccountPassword2);
		code=(EditText)findViewById(R.id.createAccountCode);
		
		// set input value
		if(facebookUser!=null){
			// set first name, last name and email
			firstName.setText(facebookUser.getFirstName());
			firstName.setEnabled(false);
			
			lastName.setText(facebookUser.getLastName());
			lastName.setEnabled(false);
			
			// Both email fields get the same value so the equality check in sendCodeAction passes
			// although the second field is hidden.
			email1.setText(facebookUser.getEmail());
			email2.setText(facebookUser.getEmail());
			email2.setVisibility(View.GONE);
		}
		
		createAccountButton=(Button)findViewById(R.id.createAccountDoBtn);
		createAccountButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Create and Resend both clear isVerifying so a success reply is treated as "code
				// sent"; they differ only in the resend flag, 0 or 1.
				isVerifying=false;
				sendCodeAction(0);
			}	
		});
		
		createAccountResendButton=(Button)findViewById(R.id.createAccountResendBtn);	
		createAccountResendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isVerifying=false;
				sendCodeAction(1);
			}	
		});
		
		createAccountSubmitButton=(Button)findViewById(R.id.createAccountSubmitBtn);
		createAccountSubmitButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Marks this request as the verification step so a success reply logs the user in.
				isVerifying=true;
				createAccountAction();
			}	
		});
		
	}
	
	private void sendCodeAction(int resend){
		
		String firstNameStr=StringUtil.getTextStringTrim(firstName);
		String lastNameStr=StringUtil.getTextStringTrim(lastName);	
		
		String email1Str;
		String email2Str;
		String password1Str;
		String password2Str;
		
		if(StringUtil.isEmpty(firstNameStr)){
			baseTips.setMessage(I18nUtil.getStr(this,R.string.txt_InputFirstName));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}
		
		if(StringUtil.isEmpty(lastNameStr)){
			baseTips.setMessage(I18nUtil.getStr(this,R.string.txt_InputLastName));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}
		
		// Email1
		email1Str=StringUtil.getTextStringTrim(email1);
		email2Str=StringUtil.getTextStringTrim(email2);
	
		if(StringUtil.isEmpty(email1Str)){
			baseTips.setMessage(I18nUtil.getStr(this,R.string.txt_InputEmail));
			baseTips.setTitle("");
			baseTips.show(); 
			return;
		}
		else if(!StringUtil.isValidEmail(email1Str)){
			baseTips.setMessage(I18nUtil.getStr(this,R.string.txt_EnterValidEmail));
			baseTips.setTitle("");
			baseTips.show(); 
			return;
		}
		else if ( StringUtil.isEmpty(email2Str) || !email1Str.equals(email2Str) ){
			baseTips.setMessage( I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_BothEmailsNotSame) );
			baseTips.setTitle("");
			baseTips.show();
			return;
		}
		
		
		// password
		password1Str=StringUtil.getTextStringTrim(password1);
		password2Str=StringUtil.getTextStringTrim(password2);
		
		if ( StringUtil.isEmpty(password1Str) ){
			baseTips.setMessage( I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_BothPassowrdsNotSame) );
			baseTips.setTitle("");
			baseTips.show();
			return;
		}
		else if ( ! password1Str.equals(password2Str) ){
			baseTips.setMessage( I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_BothPassowrdsNotSame) );
			baseTips.setTitle("");
			baseTips.show();
			return;
		}
		
		
		
		// Recorded before the request so the reply handler can pass it on to the login screen.
		emailStr=email1Str;
		createAccountIn(firstNameStr,lastNameStr,email1Str,password1Str,null,resend);
		
	}
	
	/**
	 * Sends without validation and reads the fields as they stand; after a first-step success they
	 * are locked. If the code field is empty, createAccountIn falls back to sending names with
	 * resend 0, the same request as the first Create.
	 */
	private void createAccountAction(){	
		
		String firstNameStr=StringUtil.getTextStringTrim(firstName);
		String lastNameStr=StringUtil.getTextStringTrim(lastName);	
		String codeStr=StringUtil.getTextStringTrim(code);
		
		String email1Str;
		String password1Str;
		
		// no need to verify, as all of them are needed
		
		// Email1
		email1Str=StringUtil.getTextStringTrim(email1);
		emailStr=email1Str;
		
		// password
		password1Str=StringUtil.getTextStringTrim(password1);				
		passwordStr=password1Str;
		
		createAccountIn(firstNameStr,lastNameStr,email1Str,password1Str,codeStr,0);	
		
		
	}
	
	/**
	 * Posts to the sign-up prefix plus the conference id and "&v=7"; the form body comes from
	 * getParams below. The code goes out only when it is non-empty and isCodeResend is 0. Example:
	 * pressing Resend with "1234" typed sends resend 1 plus the names, and the code is dropped.
	 */
	private void createAccountIn(final String firstNameStr,final String lastNameStr,final String email1Str,final String password1Str,final String codeStr,
			final int isCodeResend){
		
		final ConfpalParameters paraList= new ConfpalParameters();
		
		final String url=Constants.URL_PREFIX_SIGN_UP+conference.getId();
		String newUrl= url + "&v=7";
		
		paraList.add("email",email1Str);
		paraList.add("pwd", password1Str);
		
		// code
		if(StringUtil.isNotEmpty(codeStr) && isCodeResend==0){
			paraList.add("code", codeStr);		
		}
		else{
			paraList.add("firstname", firstNameStr);
			paraList.add("lastname", lastNameStr);	
			paraList.add("resend", isCodeResend);
		}
		
		try {
			final ConfpalListenerWithMethod listener;
        	// The two reflective method lookups can throw NoSuchMethodException here; the catch
        	// below only logs it, so no request is queued and no dialog appears.
        	listener= new ConfpalListenerWithMethod<LoginResult>(this,Constants.JSON_RESPONSE_CREATE_ACCOUNT_RESULT,
            		Constants.ROOT_NOT_NEEDED, LoginResult.class,Constants.TS_ID_NO_NEED,createAccountCompletedMethod(),
					createAccountFailedMethod());
			
			final StringRequest request = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(newUrl), new Response.Listener<String>(){
				@Override
				public void onResponse(String response) {
					listener.onComplete(response);
					
				}
			}, new Response.ErrorListener() {
				// Network failures are wrapped in a ConfpalException and take the same path as
				// parse errors, ending in createAccountFailed.
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e(LOG_PREFIX_CONFPAL, " :"+error.getLocalizedMessage());
					ConfpalException confpalException = new ConfpalException(error);
					listener.onError(confpalException);
				}

			}){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return VolleyUtil.getHeaders();
				}
				@Override
				protected Map<String, String> getParams()
				{  
					// Volley form-encodes this map as the POST body; the resend flag is sent as
					// the string "0" or "1".
					Map<String, String>  params = new HashMap<String, String>(); 

					params.put("email",email1Str);
					params.put("pwd", password1Str);

					// code
					if(StringUtil.isNotEmpty(codeStr) && isCodeResend==0){
						params.put("code", codeStr);		
					}
					else{
						params.put("firstname", firstNameStr);
						params.put("lastname", lastNameStr);	
						params.put("resend", ""+isCodeResend);
					}

					return params;  
				}
			};
					
			// One retry with the same timeout, since a backoff multiplier of 1.0 does not lengthen
			// it.
			request.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,1,1.0f));
			VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(request);
			
		} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "createAccount exception: " + e.getMessage());
		}

	}
	
	
	/**
	 * CLEAR_TOP drops any activities above an existing ProfileActivity in the task, and finish
	 * closes this screen.
	 */
	private void startProfileActivity(){
		Intent newIntent=new Intent();
		newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP );
		newIntent.setClass(CreateAccountActivity.this, ProfileActivity.class);
		startActivity(newIntent);
		finish();
	}
	
	
	/**
	 * Resolved on first use and reused for later requests.
	 */
	private static java.lang.reflect.Method createAccountCompletedMethod;
	
	public static java.lang.reflect.Method createAccountCompletedMethod() throws NoSuchMethodException{
		if(createAccountCompletedMethod!=null){
			return createAccountCompletedMethod;
		}
		
		// The lookup must match createAccountCompleted(Object) exactly; renaming it or changing
		// its parameter makes every sign-up request fail at setup.
		createAccountCompletedMethod=CreateAccountActivity.class
				.getDeclaredMethod("createAccountCompleted", new Class[]{Object.class});
		return createAccountCompletedMethod;
	}
	
/**
 * A null result shows a generic failure. Otherwise each result code configures baseTips in its own
 * branch. After the chain, a non-empty server message replaces whatever message a branch set, and
 * the dialog is shown once at the end. A first-step success switches the form into code-entry
 * mode.
 */
public void createAccountCompleted(Object result){
		
		com.solnovik.confpal.c.model.LoginResult loginResult=(com.solnovik.confpal.c.model.LoginResult)result;
		
		if(loginResult==null){
			// sign up failed
			baseTips.setMessage(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpFailed));
			baseTips.setTitle("");
			baseTips.show();
			return;
		}
		
		// Blank unless a branch below sets its own title.
		baseTips.setTitle("");
		
		// trigger the status
		if(loginResult.getResult()==SIGNUP_DENY){	
			baseTips.setTitle(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_UserExists));
			baseTips.setMessage(loginResult.getMessage());
			baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					Intent newIntent=new Intent();
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.putExtra("com.solnovik.confpal.c.activity.username", emailStr);
					newIntent.setClass(CreateAccountActivity.this, LoginActivity.class);
					startActivity(newIntent);
				}
			});
		}
		else if(loginResult.getResult()==SIGNUP_INVALID){
			baseTips.setTitle(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpFailed));
			baseTips.setMessage(loginResult.getMessage());
			baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		else if(loginResult.getResult()==SIGNUP_PENDING_USER_SELECTION){
			baseTips.setTitle(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpPendingSelection));
			baseTips.setMessage(loginResult.getMessage());
			baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// log
					Configuration.logAction("create account", ""+user.getId(), "facebook", getDeviceInfo());
					dialog.dismiss();
					
					Intent newIntent=new Intent();
					newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.putExtra("com.solnovik.confpal.c.activity.username", emailStr);
					newIntent.setClass(CreateAccountActivity.this, LoginActivity.class);
					startActivity(newIntent);
				}
			});
		}
		else if(loginResult.getResult()==SIGNUP_SUCCESS){
			// A user with id 0 or below, or no user at all, skips login, and the dialog then shows
			// with a blank title.
			if(isVerifying || facebookUser!=null){
				// verify code
				// login and run dataLoader
				com.solnovik.confpal.c.model.User newUser=loginResult.getUser();
				if(newUser!=null && newUser.getId()>0){
					Configuration.updateOneUser(newUser);
					// The ticket and user set here are the ones the file writes, the logging and
					// the later data load read.
					ticket=loginResult.getTicket();
					
			    	user=newUser;
			    	
			    	//save autologin
			    	try {
						// Saves username, the value "false#" for autologin, the ticket and the
						// user id; an IOException is ignored, so sign-up goes on.
						Utilities.writeLineToFile(this, "userName.txt", user.getEmail());
						Utilities.writeLineToFile(this, "autoLogin.txt", "false#");
						Utilities.writeLineToFile(this, "ticket.txt", ticket);
						Utilities.writeLineToFile(this, "userId.txt", ""+user.getId());
					} catch ( IOException e) {
					}
					
					// log
					if ( facebookUser != null )
						Configuration.logAction("create account", ""+ user.getId(), "facebook", getDeviceInfo());
					else
						Configuration.logAction("create account", ""+ user.getId(), "create", getDeviceInfo());
			    	baseTips.setTitle(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpSucceded));
					baseTips.setMessage(loginResult.getMessage());
					baseTips.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							// After OK, conference data for the current edition loads behind a
							// loading dialog. The profile opens only when a non-null Conference
							// arrives; on error the dialog just closes and the user stays here.
							loadingDialog=getNewLoadingDialog();
							loadingDialog.show();
	
							DataLoader.sload(getEdition(), 
									new com.android.volley.Response.Listener<Conference>(){
								@Override
								public void onResponse(Conference cf) {
									loadingDialog.dismiss();
									if(cf!=null){
										startProfileActivity();
									}									
								}
						    }, new com.android.volley.Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError err) {
									loadingDialog.dismiss();		
								}
					        });
						}
					});
				}
			}
			// from sign up
			else{		
				// Locks the details that were sent so Submit, which reads these fields again,
				// sends the same email and password with the code.
				firstName.setEnabled(false);
				lastName.setEnabled(false);
				email1.setEnabled(false);
				email2.setEnabled(false);
				password1.setEnabled(false);
				password2.setEnabled(false);
				createAccountButton.setVisibility(View.GONE);
				
				findViewById(R.id.createAccountSubmitLL).setVisibility(View.VISIBLE);
				findViewById(R.id.createAccountResendLL).setVisibility(View.VISIBLE);
			}		
		}
		else {
			// unexpected result
			baseTips.setMessage(I18nUtil.getStr(CreateAccountActivity.this, R.string.txt_SignUpFailed));
		}
		
		// Runs for every non-null result, so a server message also replaces the fallback text of
		// the unexpected-result branch.
		if ( StringUtil.isNotEmpty( loginResult.getMessage()) )
			baseTips.setMessage(loginResult.getMessage());
		
		baseTips.show();
}

	private static java.lang.reflect.Method createAccountFailedMethod;
	
	/**
	 * Same lazy caching as the completion method; the parameter type must stay ConfpalException.
	 */
	public static java.lang.reflect.Method createAccountFailedMethod() throws NoSuchMethodException{
		if(createAccountFailedMethod!=null){
			return createAccountFailedMethod;
		}
		
		createAccountFailedMethod=CreateAccountActivity.class
				.getDeclaredMethod("createAccountFailed", new Class[]{ConfpalException.class});
		return createAccountFailedMethod;
	}
	public void createAccountFailed(ConfpalException e) {		
		Log.e(LOG_PREFIX_CONFPAL, "createAccountFailed: " + e.getMessage());
		baseTips.setMessage(e.getLocalizedMessage());
		baseTips.setTitle(R.string.txt_ErrorOccurred);
		baseTips.show();
	}

	/**
	 * Shake handling is left empty on this screen.
	 */
	@Override
	protected void removeShakerListener() {		
	}

	@Override
	protected void registerShakerListener() {		
	}

}
