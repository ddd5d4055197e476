/*
 * Shows the ranked scores of one leaderboard, picked by an int intent extra, with an optional
 * banner image and a rules web view. onCreate resolves the score type, attaches the adapter and
 * asks DataLoader for the top scores. Both the success and error callbacks call showScreen, which
 * runs generateView. generateView reads the cached scores from Configuration, filtered by
 * lastSearchString and sorted by the chosen order, into gamerList, and the adapter draws its rows
 * from that list. Which menu items show depends on whether the rules web view is visible, so each
 * switch between rules and list calls invalidateOptionsMenu to rebuild the menu.
 */
package com.solnovik.confpal.c.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.ScoreType;
import com.solnovik.confpal.c.model.ScoreValue;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderboardListActivity extends BaseActivity {
	
	
	public static final String LOG_PREFIX_CONFPAL = "LeaderboardListActivity";
	
	/**
	 * Comes from the intent extra, or 0 when the extra is missing, and serves as the score type id
	 * for lookups, loads and logged actions.
	 */
	int leaderboardId;
	/**
	 * Replaced on each generateView call and read directly by the adapter; it stays null until the
	 * first load finishes.
	 */
	private List<ScoreValue> gamerList;
	private Map<String, List<ScoreValue>> gamerMap = new HashMap<>();
	/**
	 * The empty string means no filter; it is passed unchanged to Configuration.getTopScoreValues
	 * on every rebuild.
	 */
	private String lastSearchString = "";
	/**
	 * Passed as the sortManner flag: true asks for name order and false for rank order.
	 */
	private static boolean SORT_BY_NAME = true;
	private static boolean SORT_BY_RANK = false;
	private ListView listView = null;
	private ScoreType scoreType = null;
	private LeaderboardListAdapter adapter = null;
	private int currentGroup = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Stops here when the base setup fails, so no field below is set up.
		if( ! super.initialize(savedInstanceState, R.layout.leader_board, -1) ) 
			return;
		
		invalidateOptionsMenu();
		
		// An unknown or missing id ends up as a null score type, which is handled just below.
		leaderboardId = this.thisIntent.getIntExtra("com.solnovik.confpal.c.activity.leaderboard", 0);
		scoreType = Configuration.getScoreType(leaderboardId);
		
		// With no score type, the only way out is the dialog, whose OK button finishes the
		// activity; the early return leaves the adapter and list unset.
		if( scoreType == null ){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(null);
			builder.setMessage(I18nUtil.getStr(this, R.string.txt_noLeaderboard));
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.show();
			return;
		}
		
		if(actionBar != null){
        	actionBar.setTitle(scoreType.getDname());
        	actionBar.setDisplayHomeAsUpEnabled(true);   
        }
		
		// The adapter is attached before any data arrives, so the list starts empty because
		// gamerList is still null.
		adapter = new LeaderboardListAdapter(LeaderboardListActivity.this);
        listView = (ListView) findViewById(R.id.gamer_list);
        listView.setAdapter(adapter);
        
        final CustomNetworkImageView imageView = (CustomNetworkImageView) findViewById(R.id.gameImage);
        
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        Configuration.logAction("leaderboard", "" + leaderboardId, getDeviceInfo());
        
        
        if(  StringUtil.isNotEmpty(scoreType.getImage())  ){
        	imageView.setVisibility(View.VISIBLE);
        	// banner keeps a 640:100 aspect ratio across the screen width
        	int w = displayMetrics.widthPixels;
        	// For example, w = 1080 gives 1080 / 640 * 100 = 168.75, which truncates to h = 168.
        	int h = (int) (float) ( (float) w/640.0 * 100.0);
        	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
        	imageView.setLayoutParams(lp);

    		// One cache file per score type, so id 7 is stored as game_image_7.png.
    		String imageFileName = "game_image_" + scoreType.getId() + ".png";
    		DataLoader.sGetNetworkImage(scoreType.getImage(),  imageView, 0, ImageView.ScaleType.FIT_XY, imageFileName, w, h, null, null);
        	
        }else{
        	imageView.setVisibility(View.GONE);
        }
        
        
    	int currentColor = Configuration.findIntConfigByKey("barTintColor");
    
    	// A value of -1 means no tint is configured, and the header keeps its layout colour.
    	if( currentColor != -1 ){
    		ConstraintLayout listHeader = (ConstraintLayout) findViewById(R.id.listHeader);
    		listHeader.setBackgroundColor(Configuration.getUIColor(currentColor) );
    	}
    	
    	
    	// Both callbacks show the screen in rank order, so a failed network load still shows
    	// whatever Configuration already holds.
    	DataLoader.sloadTopScoreValues(leaderboardId, new Response.Listener<List>() {
			
			@Override
			public void onResponse(List response) {
				showScreen(leaderboardId, SORT_BY_RANK);
				
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				showScreen(leaderboardId, SORT_BY_RANK);
			}
		});
		
	}
	

	/**
	 * Creates and shows a fresh loading dialog on each call; generateView dismisses it on both of
	 * its exit paths.
	 */
	private void showScreen(int leaderboardId, boolean sortManner){
		loadingDialog = getNewLoadingDialog();
		loadingDialog.show();
		generateView(leaderboardId, sortManner);
	}
	
	


	private void generateView(int leaderboardId, boolean sortManner){
		
		WebView wbv = (WebView) findViewById(R.id.rulesWV);
    	
    	// Filtering by lastSearchString happens inside Configuration, so the adapter never filters
    	// anything itself.
    	gamerList = Configuration.getTopScoreValues(leaderboardId, sortManner, lastSearchString);

    	// with no scores yet, show the rules / intro text instead of the list
    	if( gamerList.size() == 0 ){
    		wbv.setVisibility(View.VISIBLE);
    		// The score type's own description wins; the global leaderboardIntro setting is used
    		// only when the description is empty, and when neither exists the web view is shown
    		// with nothing loaded.
    		if( StringUtil.isNotEmpty(scoreType.getDescription())   ){
    			loadWebViewContent(wbv, scoreType.getDescription());
    		}else {
        		String s = Configuration.findStringConfigByKey("leaderboardIntro");
        		if( s != null )
        			loadWebViewContent(wbv, s);
        	}
    		// Notifying here too makes the list drop rows left over from an earlier, non-empty
    		// result.
    		adapter.notifyDataSetChanged();
    		loadingDialog.dismiss();
    		return;
    	}else
    		wbv.setVisibility(View.GONE);
    	
        adapter.notifyDataSetChanged();   
        
        loadingDialog.dismiss();
	}
	

	
	
    /**
     * Reads the outer gamerList field on every call, so replacing that list and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private class LeaderboardListAdapter extends BaseAdapter {
        private Context context;
        public LeaderboardListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns 0 before the first load, while gamerList is still null.
            return gamerList != null?gamerList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return gamerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever the order or the filter
            // changes.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates a new row on every call instead of reusing convertView.
            final ScoreValue item = (ScoreValue) getItem(position);
            final int gamerUserId = item.getUserId();
            

            LayoutInflater mInflater = (LayoutInflater)this.context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view =  mInflater.inflate(R.layout.gamer_list_line, null);
            
            
            final CustomNetworkImageView gamerIV = (CustomNetworkImageView) view.findViewById(R.id.gamerIV);

            final TextView gamerRankTV = (TextView) view.findViewById(R.id.gamerRankTV);

            final TextView gamerNameTV = (TextView) view.findViewById(R.id.gamerNameTV);
            
            final TextView gamerPointTV = (TextView) view.findViewById(R.id.gamerPointTV);
            
            final ScoreValue gamer = gamerList.get(position);

            String userDetail = getUserNameCredentials(gamer);

            gamerNameTV.setText(userDetail);
            // Shows the rank held in the data, not the row position, so name order still shows
            // each player's real rank.
            gamerRankTV.setText( String.valueOf(gamer.getRank()) );
            gamerPointTV.setText( String.valueOf(gamer.getScore()) );
            
            
            gamerIV.setDefaultImageResId(R.drawable.unknown);
            
            // Requests the avatar only when the entry has a photo value; otherwise the unknown
            // drawable set above stays.
            if(! StringUtil.isEmpty(gamer.getPhoto())){
            	// The URL is built from the photo prefix, the player's user id and the current
            	// conference id.
            	DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + gamer.getUserId() + "&confid=" + conference.getId(), gamerIV, R.drawable.unknown,
    					gamer.getPhoto(), Constants.ATTENDEE_PHOTO_WIDTH, Constants.ATTENDEE_PHOTO_HEIGHT);
            }
        	
        	
			view.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v) {
		
				}
			});
        	
			
			// Tapping the avatar opens the profile screen for the signed-in user's own entry and
			// attendee details for anyone else.
			gamerIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
		            Intent intent = new Intent();
		        	
		            
		    		int userId = item.getUserId();
		            if( userId == user.getId() ){
			    		intent.setClass(LeaderboardListActivity.this, ProfileActivity.class);
			        	startActivity(intent);
		            }else{
		            	Attendee at = Configuration.loadAttendeeByUserId(gamerUserId, user.getId());
		                intent.putExtra("com.solnovik.confpal.c.activity.attendee", at);
		 		    	// When no attendee record is found for that user, nothing opens.
		 		    	if( at != null ){
		 	 		    	intent.setClass(LeaderboardListActivity.this, AttendeeDetailActivity.class);
		 	 		    	startActivity(intent);
		 		    	}
		            }
				}
			});
			
        	
            return view;

        }
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
    	
		getMenuInflater().inflate(R.menu.leaderboardlist_menu, menu);
		
		// A user id above 0 counts as signed in and shows My Score; otherwise only Login is shown.
		if( user.getId() > 0 ){
			MenuItem myScoreItem = menu.findItem(R.id.action_my_score);
			myScoreItem.setVisible(true);
			
		}else{
			MenuItem login = menu.findItem(R.id.action_login);
			login.setVisible(true);
		}
		

    	WebView wbv = (WebView) findViewById(R.id.rulesWV);
    	MenuItem resultCloseMI = menu.findItem( R.id.action_close);
    	MenuItem gameRuleMI = menu.findItem( R.id.action_game_rules);
    	MenuItem myScoreMI = menu.findItem( R.id.action_my_score);
    	MenuItem sortByMI = menu.findItem( R.id.action_sort_by);
    	ConstraintLayout listHeader = (ConstraintLayout) findViewById(R.id.listHeader);
       	RelativeLayout leaderboardRL = (RelativeLayout) findViewById(R.id.leaderboardRL);
       	MenuItem searchMI = menu.findItem(R.id.action_search);
       	// Hidden first and then shown or hidden again by the branch below.
       	leaderboardRL.setVisibility(View.GONE);

    	
    	// A visible web view means rules mode, where only Close is offered and the list header and
    	// search are hidden.
    	if( wbv.getVisibility() == View.VISIBLE ){
    		resultCloseMI.setVisible(true);
    		gameRuleMI.setVisible(false);
    		myScoreMI.setVisible(false);
    		sortByMI.setVisible(false);
    		listHeader.setVisibility(View.GONE);
    		leaderboardRL.setVisibility(View.GONE);
    		searchMI.setVisible(false);
    		
    	}else{
    		resultCloseMI.setVisible(false);
    		gameRuleMI.setVisible(true);
    		// My Score stays tied to sign-in even in list mode.
    		myScoreMI.setVisible(user.getId() > 0);
    		sortByMI.setVisible(true);
    		listHeader.setVisibility(View.VISIBLE);
    		leaderboardRL.setVisibility(View.VISIBLE);
    		searchMI.setVisible(true);
    	}
    	
    	
		
        SearchView searchView = (SearchView) searchMI.getActionView();
        String hint = I18nUtil.getStr(this, R.string.action_search_attendees);
        searchView.setQueryHint(hint);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String query) {
				// An empty submit leaves the current filter in place.
				if( query.length() == 0 )
					return true;
				String str = query.trim();
				
				// Submitting the same text again, ignoring case, skips the reload; for example
				// "ann" after "Ann" does nothing.
				if( !str.equals("") && str.equalsIgnoreCase(lastSearchString) )
					return true;
				
				
				lastSearchString = str;
				// Logs only searches that are not empty.
				if( lastSearchString != null && lastSearchString.length() > 0 )
					Configuration.logAction("gamer attendee search", "" + leaderboardId, lastSearchString, getDeviceInfo());
				// Rank order is used again after a search, which drops any name sort chosen
				// earlier.
				showScreen(leaderboardId, SORT_BY_RANK);
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String newText) {
				// Only clearing the field reloads while typing; other text filters the list only
				// when submitted.
				if( newText.length() == 0 ){
					lastSearchString = "";
					showScreen(leaderboardId, SORT_BY_RANK);
				}
				return true;
			}
		});
		new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				
				return true;
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				
				return true;
			}
		};
        		

		return true;
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
		int id = item.getItemId();
		// Consumed here so the search action view handles its own expansion.
		if( id == R.id.action_search ){
			return true;
		}else if( id == R.id.action_login ){
			Intent intent = new Intent();
			// The redirect target and the leaderboard id let the login flow return to this
			// leaderboard.
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "leaderboard");
			intent.putExtra("com.solnovik.confpal.c.activity.leaderboard", leaderboardId);
			intent.putExtra("com.solnovik.confpal.c.activity.userid", user.getId());
			
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			return true;
		}else if( id == R.id.action_game_rules ){
        	// Loads the rules into the web view, hides the list and rebuilds the menu so Close
        	// replaces the list actions.
        	WebView wbv = (WebView) findViewById(R.id.rulesWV);
        	loadWebViewContent(wbv, scoreType.getDescription());
        	wbv.setVisibility(View.VISIBLE);
    		listView.setVisibility(View.INVISIBLE);
    		invalidateOptionsMenu();
        	
			return true;
		}else if( id == R.id.action_my_score ){
			// Loads every score of the signed-in user for the conference; the success callback
			// picks the entry for this leaderboard.
			DataLoader.sloadMyScores(conference.getId(), user.getId(), new Response.Listener<List>() {
				
				@Override
				public void onResponse(List scores) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(LeaderboardListActivity.this);
		        	
					Attendee at = Configuration.findAttendeeByUserId(user.getId());
					
					
		        	// With no scores at all, an opted-out attendee gets the not-on-leaderboard
		        	// message and everyone else gets a no-score-yet message.
		        	if( scores == null || scores.size() == 0 ){
		        		builder.setTitle(null);
		        		// opt-out flag 0x08 hides the user from leaderboards
		        		if( at != null && (at.getDirectoryOptout() & Constants.USER_PREF_NO_LEADERBOARD) != 0 ){
		        			builder.setMessage(I18nUtil.getStr(LeaderboardListActivity.this, R.string.txt_NoLeaderboard));
		        		}else{
		        			builder.setMessage(I18nUtil.getStr(LeaderboardListActivity.this, R.string.txt_noScoreYet));
		        		}
		        		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
		        			
		        			@Override
		        			public void onClick(DialogInterface dialog, int which) {
		        				dialog.dismiss();
		        			}
		        		});
		        		builder.show();
		        	}else{
		        		ScoreValue myScore = null;
		        		// Stays the current time unless a matching entry is found, in which case
		        		// that entry's UTC update time is converted to local time.
		        		String updateTimeStr = TimeUtil.getNowStr();
		        		
		        		for(int i=0; i < scores.size(); i++){
		        			ScoreValue candidate = (ScoreValue) scores.get(i);
		        			if( candidate.getScoreTypeId() == leaderboardId ){
		        				myScore = candidate;
		        				builder.setTitle(null);
		        				updateTimeStr = myScore.getUpdateTime();
		        				updateTimeStr = TimeUtil.getLocalDateFromUTCString(updateTimeStr);
		        				break;
		        			}
		        		}
		        		
		        		// Opting out takes precedence even when scores exist.
		        		if( at != null && (at.getDirectoryOptout() & Constants.USER_PREF_NO_LEADERBOARD) != 0 ){
		        			builder.setMessage(I18nUtil.getStr(LeaderboardListActivity.this, R.string.txt_NoLeaderboard));
		        		}else{
		        			// With no entry for this leaderboard, the message shows a score of 0
		        			// stamped with the current time.
		        			if( myScore == null )
		        				builder.setMessage(String.format(I18nUtil.getStr(LeaderboardListActivity.this, R.string.txt_myScoreTitle), 0, 
		        						TimeUtil.getReadableDate(updateTimeStr), TimeUtil.getReadableTime(updateTimeStr)));
		        			else
		        				builder.setMessage(String.format(I18nUtil.getStr(LeaderboardListActivity.this, R.string.txt_myScoreTitle), myScore.getScore(), 
		        						TimeUtil.getReadableDate(updateTimeStr), TimeUtil.getReadableTime(updateTimeStr)));
		        		}
		        		
		        		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
		        			
		        			@Override
		        			public void onClick(DialogInterface dialog, int which) {
		        				dialog.dismiss();
		        			}
		        		});
		        		builder.show();
		        	}
		        	

				}
			}, new Response.ErrorListener() {
				
				@Override
				public void onErrorResponse(VolleyError error) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(LeaderboardListActivity.this);
		        	builder.setTitle(null);
		        	builder.setMessage(I18nUtil.getStr(LeaderboardListActivity.this, R.string.txt_ErrorOccurred));
		        	builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
		        		
		        		@Override
		        		public void onClick(DialogInterface dialog, int which) {
		        			dialog.dismiss();
		        		}
		        	});
		        	builder.show();

				}
			});
	    	
			return true;
		}else if( id == R.id.action_sort_by_name ){
			// Calls generateView directly, so no new loading dialog is shown, and the current
			// search filter is kept.
			generateView(leaderboardId, SORT_BY_NAME);
			return true;
		}else if( id == R.id.action_sort_by_score ){
			generateView(leaderboardId, SORT_BY_RANK);
			return true;
		}else if( id == R.id.action_close ){
        	// Closing the rules brings the list back and rebuilds the menu; control then falls
        	// through to the superclass handler.
        	WebView wbv = (WebView) findViewById(R.id.rulesWV);
        	wbv.setVisibility(View.GONE);
    		listView.setVisibility(View.VISIBLE);
    		invalidateOptionsMenu();
		}

		return super.onOptionsItemSelected(item);
	}
	
}
