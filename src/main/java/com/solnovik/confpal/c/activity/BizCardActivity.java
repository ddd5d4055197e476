/*
 * Lets the signed-in user send a connection request with a typed message and their own profile
 * data to another attendee passed in through the intent. onCreate reads the recipient, titles the
 * action bar with their full name and, when sender and recipient are both known, wires the send
 * button. A click builds a Volley POST form carrying both user ids, the message and the profile
 * data. The response or error goes to a ConfpalListenerWithMethod that dispatches to the
 * activity's completed or failed method.
 */
package com.solnovik.confpal.c.activity;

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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.solnovik.confpal.c.AgendaPop;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.SimpleResult;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

public class BizCardActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "BizCardActivity";
	
	/**
	 * Bound in displayContactInfo, so sendClick can read it only after that method has run, which
	 * is also when the send button gets its listener.
	 */
	private EditText msgET;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        super.initialize(savedInstanceState, R.layout.biz_card, -1);
                
        // The recipient arrives as a serialized User extra and is stored in the toUser field this
        // class inherits.
        toUser = (User) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.attendee");

		actionBar.setTitle(String.format(I18nUtil.getStr(this, R.string.txt_SendBusinessCardTo), toUser.getFirstName() + " " + toUser.getLastName()));
				

		// The button is wired only when both ends of the request are known; otherwise the screen
		// shows no way to send.
		if(user != null && toUser != null) {
			displayContactInfo(user);
		}
	}
	
	private void displayContactInfo(User user) {
		if(user == null) {
			return;
		}

		msgET = (EditText)findViewById(R.id.bizCardMsg);

		Button sendButton = (Button)findViewById(R.id.bizCardSend);
		sendButton.setText(I18nUtil.getStr(this, R.string.txt_SendInvitation));
		sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	sendClick();
            }
        });
	}
	
	private void sendClick() {
		// Both values are read at click time and held in finals so the anonymous request's
		// getParams can put them in the POST body.
		final String data = getProfileJsonData(user);
		final String msg = StringUtil.getTextStringTrim(msgET);
		
		// The URL is the prefix plus conference id, then "&" with the device info, then "&v=7".
		String urlString = String.format(Constants.URL_PREFIX_SEND_CONN_REQUEST + conference.getId() + "&%s", getDeviceInfo()) + "&v=7";
		
        try {
        	// The listener receives the raw body on success or a wrapped error on failure and
        	// routes each to the matching method.
        	final ConfpalListenerWithMethod<SimpleResult> listener = new ConfpalListenerWithMethod<SimpleResult>(this, Constants.JSON_RESPONSE_OBJECT, "message", SimpleResult.class, Constants.TS_ID_NO_NEED, sendConnRequestCompletedMethod(), sendConnRequestFailedMethod());
        	
	        StringRequest stringRequest = new StringRequest(Request.Method.POST, VolleyUtil.getUrl(urlString), 
	        		new Response.Listener<String>() {
	                    @Override
	                    public void onResponse(final String response) {
	        	            listener.onComplete(response);
	                    }
	                },
	                new Response.ErrorListener() {
	                    public void onErrorResponse(VolleyError error) {
	        	            Log.e(LOG_PREFIX_CONFPAL, " :" + error.getLocalizedMessage());
	        	            // Wrapping the VolleyError lets failures take the same listener path
	        	            // as successes.
	        	            ConfpalException ex = new ConfpalException(error);
	        	            listener.onError(ex);
	                    }
	                }) {
	
	            @Override
	            public Map<String, String> getHeaders() throws AuthFailureError {
	            	return VolleyUtil.getHeaders();
	            }
	
		        @Override
		        protected Map<String, String> getParams() {
		            Map<String, String> params = new HashMap<String, String>();
		
		            params.put("msg", msg);
		            // The ids are sent as decimal strings.
		            params.put("fmuserid", user.getId()+"");
		            params.put("touserid", toUser.getId()+"");
		            params.put("data", data);
		            
		            return params;
		        }
		    };
		    int socketTimeout = Constants.MY_SOCKET_TIMEOUT_MS;
		    // Only the timeout is custom; retry count and backoff multiplier keep Volley's
		    // defaults.
		    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		    stringRequest.setRetryPolicy(policy);
		    
		    VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(stringRequest);
        } catch(Exception ex) {
        	Log.e(LOG_PREFIX_CONFPAL, "sendClick exception: " + ex.getMessage());
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// Returning from the card editor runs displayContactInfo again, which re-binds the message
		// field and the send button.
		case Constants.RQ_BIZCARD_EDIT:
			displayContactInfo(user);
			break;
		}
	}
}
