/*
 * Shows one exhibitor's detail screen and the actions a user can take on it. onCreate reads the
 * exhibitor from the launching intent, reloads it and its staff by id, and calls generateView,
 * which fills the logos, text fields, description, staff rows and product rows before revealing
 * the scroll view. The exhibitor field set there is read by the menu, the click handlers and
 * onActivityResult. onCreateOptionsMenu decides which action-bar items are visible, and the
 * favourite and note handlers invalidate the menu so it is rebuilt. The Twitter share fetches a
 * message over Volley and hands back the result through cached reflected callback methods that end
 * in sendToTwitter.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Category;
import com.solnovik.confpal.c.model.Exhibitor;
import com.solnovik.confpal.c.model.ExhibitorStaff;
import com.solnovik.confpal.c.model.Location;
import com.solnovik.confpal.c.model.Note;
import com.solnovik.confpal.c.model.Product;
import com.solnovik.confpal.c.model.Scorecard;
import com.solnovik.confpal.c.model.SimpleMessage;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.ConfpalException;
import com.solnovik.confpal.c.util.ConfpalListenerWithMethod;
import com.solnovik.confpal.c.util.ConfpalParameters;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;
import com.solnovik.confpal.c.util.Utilities;
import com.solnovik.confpal.c.util.VolleyUtil;

import java.util.List;
import java.util.Map;

/**
 * Relies on state inherited from BaseActivity: thisIntent and actionBar are used after initialize
 * has run, and the static user and conference supply the current user id and conference id used in
 * URLs, lookups and logging.
 */
public class ExhibitorDetailActivity extends BaseActivity {
	public static final String LOG_PREFIX_CONFPAL = "ExhibitorDetailActivity";
	private static final String EMPTY_STRING = "";
	/**
	 * Holds the copy reloaded from Configuration in onCreate, not the intent extra. It stays null
	 * when the intent carries no exhibitor, in which case no view is built and onCreateOptionsMenu
	 * returns before showing any items.
	 */
	private Exhibitor exhibitor = null;
    /**
     * Loaded once in onCreate and read only by displayStaffSection; a null or empty list produces
     * no staff header or rows.
     */
    private List<ExhibitorStaff> staffList = null;
    private Bitmap mybitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.initialize(savedInstanceState, R.layout.exhibitor_detail, -1);

		// Only the id and name of this extra are used; the full record is fetched again below.
		exhibitor = (Exhibitor) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.exhibitor");
		String alertMsg = thisIntent.getStringExtra("com.solnovik.confpal.c.activity.exhibitor.alert_message");

		// The generic title is set first so the bar still has a title when no exhibitor extra was
		// passed; the exhibitor's name replaces it otherwise.
		if (actionBar != null)
			actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_Exibitor));

		if (exhibitor != null) {
			if (actionBar != null)
				actionBar.setTitle(exhibitor.getName());
			// Replaces the passed object with the stored one for this user id; getInterests, which
			// drives the favourite toggle and the favourite menu title, is read from this reloaded
			// object.
			exhibitor = Configuration.loadExhibitorById(exhibitor.getId(), user.getId());
            staffList = Configuration.loadStaffForExhibitor(exhibitor.getId());

			// Must run after exhibitor and staffList are assigned, since generateView and
			// displayStaffSection read both fields.
			generateView();

			if (alertMsg != null)
				Toast.makeText(this, alertMsg, Toast.LENGTH_LONG).show();

			// Records the view with the exhibitor id and name plus device info from BaseActivity.
			Configuration.logAction("exhibitor view", "" + exhibitor.getId(), exhibitor.getName(), super.getDeviceInfo());
		}
	}

	private void generateView() {
		if (exhibitor != null) {
			// exhibitor Logo photo
			if (exhibitor != null && !StringUtil.isEmpty(exhibitor.getLogo())) {
				// The image view starts hidden and is shown only when the loader's success
				// listener receives a non-null response. The error listener does nothing, so a
				// missing or failed logo leaves no empty frame. The logo is requested at 500 by
				// 500.
				final CustomNetworkImageView ivPhoto = (CustomNetworkImageView) findViewById(R.id.exhibitorDetailIV);
				ivPhoto.setVisibility(View.GONE);
				DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_IMAGES
						+ BaseActivity.conference.getId() + "&name="
						+ StringUtil.encodeUTF8ForPath(exhibitor.getLogo()),
						ivPhoto,
						0,
						ImageView.ScaleType.FIT_CENTER,
						exhibitor.getLogo(), 500, 500,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (response != null){
									ivPhoto.setVisibility(View.VISIBLE);
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
                        }
				);
			}
			
			// Membership Level (ATA) photo
			if (exhibitor != null && !StringUtil.isEmpty(exhibitor.getMembershipLevelLogo())){
				// Same hidden-until-loaded pattern as the main logo, with the file URL built from
				// the conference id and the path-encoded file name and a 200 by 200 size.
				String urlPhotoMembershipLevel = Constants.URL_PREFIX_FILE_IMAGES 
						+ BaseActivity.conference.getId() + "&name="
						+ StringUtil.encodeUTF8ForPath(exhibitor.getMembershipLevelLogo());					
				final CustomNetworkImageView ivPhoto = (CustomNetworkImageView) findViewById(R.id.exhibitorDetailATAIV);
				ivPhoto.setVisibility(View.GONE);
				DataLoader.sGetNetworkImage(urlPhotoMembershipLevel,
						ivPhoto,
						0,
						ImageView.ScaleType.FIT_CENTER,
						exhibitor.getMembershipLevelLogo(), 200, 200,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								if (response != null){
									ivPhoto.setVisibility(View.VISIBLE);
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
                        }
				);
			}	
			
			TextView tv = (TextView) findViewById(R.id.exhibitorDetailNameTV);
			tv.setText(StringUtil.myTrim(exhibitor.getName()));

			// Sponsor Level field
			tv = (TextView) findViewById(R.id.exhibitorDetailSponsorLevelTV);
			// The name is trimmed before the emptiness test, so a sponsor level made only of
			// spaces also hides the field.
			if (StringUtil.isEmpty(StringUtil.myTrim(exhibitor.getSponsorLevelName()))) {
				tv.setVisibility(View.GONE);
			} else {
				tv.setText(StringUtil.myTrim(exhibitor.getSponsorLevelName()));
			}

			// exhibitor booth
			tv = (TextView) findViewById(R.id.exhibitorDetailBoothTV);
			// The booth line is hidden when there is no booth number or when the
			// donotShowLocations config is set. Otherwise the label comes from the
			// exhibitorBoothLabel config, falling back to the localized default. For example, a
			// configured label "Stand" and booth number "12" display as "Stand 12".
			if (StringUtil.isEmpty(exhibitor.getBoothNum())
					|| Configuration.findBoolConfigByKey("donotShowLocations")) {
				tv.setHeight(1);
				tv.setVisibility(View.GONE);
			} else {
				String label = Configuration.findStringConfigByKey("exhibitorBoothLabel");
				if (StringUtil.isEmpty(label)){
					label = I18nUtil.getStr(this, R.string.txt_Booth);
				}
				tv.setText(label + " " + exhibitor.getBoothNum());
			}

			// exhibitor address, phone, URL
			tv = (TextView) findViewById(R.id.exhibitorDetailAddressTV);
			// Builds one HTML fragment: the address is added bare, while phone and URL each begin
			// with a br tag. For example, address "1 Main St", phone "555 0100" and no URL give "1
			// Main St<br>555 0100". Each helper returns an empty string for a missing part.
			String myDesc = String.format("%s%s%s",
					getExhibitorAddress(exhibitor),
					getExhibitorPhone(exhibitor),
					getExhibitorUrl(exhibitor)
					);
			// An empty fragment means all three parts are missing, so the whole field is hidden
			// instead of showing a blank line.
			if (myDesc.length() == 0) {
				tv.setVisibility(View.GONE);
			} else {
				// fromHtml turns the br tags into line breaks and the anchor into a link span; the
				// autolink mask covers plain web addresses and phone numbers.
				tv.setText(Html.fromHtml(myDesc));
			    tv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
				// The link movement method, which makes the anchor tappable, is attached only when
				// a URL fragment exists; the helper is called again here rather than reusing its
				// earlier result.
				if (getExhibitorUrl(exhibitor).length() != 0)
					tv.setMovementMethod(LinkMovementMethod.getInstance());
			}

			// exhibitor description
			WebView wv = (WebView) findViewById(R.id.exhibitorDetailDescWV);
			// The description goes to loadWebViewContent as HTML, so its markup is rendered rather
			// than shown as text.
			loadWebViewContent(wv, exhibitor.getDescription());

            // Staff rows are added to the table before the product section, so staff always appear
            // above products.
            displayStaffSection();

            // Product Section
            List<Product> listProducts = Configuration.loadProductsForExhibitor(exhibitor.getId());
            // The product section is added only when at least one product exists. Its header row
            // uses the exhibitorProductSectionLabel config or the localized default, styled like
            // the staff header.
            if (listProducts != null && listProducts.size() > 0){
				TableLayout table = (TableLayout) findViewById(R.id.exhibitorDetailTL);
				TableRow rowExhibitorSection = new TableRow(this);
				TextView textViewExhibitorSection = new TextView(this);
				TableRow.LayoutParams trlp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
				textViewExhibitorSection.setPadding(0,10,0,10);
                trlp.setMargins(0,0,0,0);
				textViewExhibitorSection.setLayoutParams(trlp);
				textViewExhibitorSection.setTextColor(Color.BLACK);
                String label = Configuration.findStringConfigByKey("exhibitorProductSectionLabel");
                if (StringUtil.isEmpty(label)){
                    label = I18nUtil.getStr(this, R.string.txt_ProductsServices);
                }
                textViewExhibitorSection.setText(label);
				textViewExhibitorSection.setTextSize(15.0f);
				textViewExhibitorSection.setTypeface(Typeface.DEFAULT_BOLD);
				textViewExhibitorSection.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
				rowExhibitorSection.addView(textViewExhibitorSection);
				table.addView(rowExhibitorSection);

				// Each product inflates its own product_line view. The view is added directly to
				// the table found by id, and tapping it opens ProductDetailActivity with that
				// product as an extra. The final local copy of product lets the click listener
				// capture it.
				for (int i = 0; i < listProducts.size(); i++) {
				    final Product product = listProducts.get(i);
				    TableRow row = new TableRow(this);

                    LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View actView = inflater.inflate(R.layout.product_line, null);
                    View parent = findViewById(R.id.exhibitorDetailTL);
                    WebView wvTitle = (WebView) actView.findViewById(R.id.productLineWV);
                    // Name and summary are inserted into the markup as they are. For example, name
                    // "Widget" and summary "Fast" become "<b>Widget</b><br />Fast".
                    loadWebViewContent(wvTitle, String.format("<b>%s</b><br />%s", product.getName(), product.getSummary()));

				    actView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.product", product);
                            intent.setClass(ExhibitorDetailActivity.this, ProductDetailActivity.class);
                            startActivity(intent);
                        }
                    });

                    ((ViewGroup)parent).addView(actView);
					table.addView(row);

				}
            }

			// With all the information updated, show it. 
			findViewById(R.id.exhibitorDetailSV).setVisibility(View.VISIBLE);
        }
		
	}

	/**
	 * Adds a header row and then one row per staff entry, drawn into the same table that the
	 * product section uses later. Each staff entry is resolved to an Attendee by user id, and
	 * entries with no matching attendee are skipped without a row.
	 */
	private void displayStaffSection() {
        TableLayout table = (TableLayout) findViewById(R.id.exhibitorDetailTL);
        if (staffList != null && staffList.size() > 0){
            // Staff Section
            TableRow rowExhibitorSection = new TableRow(this);
            TextView textViewExhibitorSection = new TextView(this);
            TableRow.LayoutParams trlp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            textViewExhibitorSection.setPadding(0,10,0,10);
            trlp.setMargins(0,0,0,0);
            textViewExhibitorSection.setLayoutParams(trlp);
            textViewExhibitorSection.setTextColor(Color.BLACK);
            textViewExhibitorSection.setTextSize(15.0f);
            textViewExhibitorSection.setTypeface(Typeface.DEFAULT_BOLD);
            textViewExhibitorSection.setBackgroundColor(getResources().getColor(R.color.tsdarkgray));
            // The header text comes from the exhibitorStaffSectionLabel config, or the localized
            // default when that config is empty.
            String label = Configuration.findStringConfigByKey("exhibitorStaffSectionLabel");
            if (StringUtil.isEmpty(label)){
                label = I18nUtil.getStr(this, R.string.txt_exhibitorStaffLabel);
            }
            rowExhibitorSection.addView(textViewExhibitorSection);
            table.addView(rowExhibitorSection);

            if (staffList.size() > 0){
                textViewExhibitorSection.setText(label);
            } else {
                textViewExhibitorSection.setHeight(10); 
            }

            for (int i = 0; i < staffList.size(); i++) {
                // The Attendee found here supplies the photo, the name, title and organisation,
                // and the object passed on click.
                final Attendee attendee = Configuration.findAttendeeByUserId(staffList.get(i).getUserId());
                if (attendee != null) {
                    TableRow row = new TableRow(this);

                    LayoutInflater lig = LayoutInflater.from(this);
                    LinearLayout layout = (LinearLayout) lig.inflate(R.layout.exhibitor_detail_staff_line, null);
                    // Reuses the header's layout params so each staff line fills the row width
                    // with weight 1.
                    layout.setLayoutParams(trlp);
                    
                    // Staff Photo
                    CustomNetworkImageView iv = (CustomNetworkImageView) layout.findViewById(R.id.exhibitorDetailStaffIV);
                    // The photo URL is built from the attendee's user id and the conference id.
                    // The unknown drawable is the placeholder, the size is 240 by 300, and no
                    // listeners are attached, so the view stays visible whether or not the load
                    // succeeds.
                    DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO
                    				+ attendee.getUserId() + "&confid="
                    				+ conference.getId()
                    		+ "", iv,
                            R.drawable.unknown,
                            ImageView.ScaleType.FIT_CENTER,
                            attendee.getPhoto(),
                            240, 300, null, null);
                    
                    TextView tvStaffName = (TextView) layout.findViewById(R.id.exhibitorDetailStaffTV);
                    TextView tvStaffCompany = (TextView) layout.findViewById(R.id.exhibitorDetailStaffCompanyTV);                   
                 	// Both branches build the name line the same way, appending ", Title" when a
                 	// title exists. They differ only in the company line. For example, first name
                 	// "A", last name "B", title "CTO" and organisation "Org" give "A B, CTO" above
                 	// "Org"; with no organisation, the company line is set to the empty string.
                 	String speakerStr = attendee.getFirstName() + " " + attendee.getLastName();
                   	if (StringUtil.isNotEmpty(attendee.getOrganization())){
                   		if (StringUtil.isNotEmpty(attendee.getTitle())){                
                   			speakerStr = speakerStr+", "+attendee.getTitle();
                   		}
                   		tvStaffName.setText(speakerStr);
                   		tvStaffCompany.setText(attendee.getOrganization());
                   	} else {
                   		if (StringUtil.isNotEmpty(attendee.getTitle())){                
                   			speakerStr = speakerStr+", "+attendee.getTitle();
                   		}
                   		tvStaffName.setText(speakerStr);
                   		tvStaffCompany.setText(EMPTY_STRING);
                   	}

                    
                    // Tapping the whole row opens AttendeeDetailActivity for the attendee captured
                    // above.
                    row.setOnClickListener(new View.OnClickListener() {
                    	 @Override
                         public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                            intent.setClass(ExhibitorDetailActivity.this, AttendeeDetailActivity.class);
                            startActivity(intent);
                         }
                     });

                    row.addView(layout);
                    table.addView(row);
                }
            }
        }
    }

	/**
	 * Returns the trimmed address or an empty string. It carries no leading br, so it can start
	 * the combined contact fragment built in generateView.
	 */
	public String getExhibitorAddress(Exhibitor ee) {
		String ret = "";
		if (ee != null && !StringUtil.isEmpty(ee.getAddress())) {
			ret = StringUtil.myTrim(ee.getAddress());
		}
		 return ret;
	 }

	 /**
	  * The leading br puts the phone on its own line after the address; a missing phone adds
	  * nothing.
	  */
	 public String getExhibitorPhone(Exhibitor ee) {
		 String ret = "";
		 if (ee != null && !StringUtil.isEmpty(ee.getPhone())) {
			 ret = "<br>" + StringUtil.myTrim(ee.getPhone());
		 }
		 return ret;
	 }

	 public String getExhibitorUrl(Exhibitor ee) {
		 String ret = "";
		 if (ee != null && StringUtil.isNotEmpty(StringUtil.myTrim(ee.getUrl()))) {
			 String url = StringUtil.myTrim(ee.getUrl());
			 String url2 = url;
			 if (!StringUtil.isAUrl(url)) {
				 url2 = "https://" + url;
			 }
				 
			 ret = "<br><a href=\"" + url2 + "\">" + url + "</a>";
		 }
		 return ret;
	 }

	/**
	 * Passes the result on to BaseActivity's note handling with this exhibitor's id and the
	 * exhibitor note type, so the note screen opened by noteClick with RQ_NOTE_UPDATE is processed
	 * here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		super.onActivityResultForNote(requestCode, resultCode, "Exhibitor", exhibitor.getId(), Constants.NOTE_TYPE_OBJ_EXHIBIT);
	}

	/**
	 * For a logged-in user (id above zero), this toggles the favourite bit in the exhibitor's
	 * interests, saves or removes it, logs the change and syncs favourites. Otherwise it opens
	 * LoginActivity with the exhibitorDetail redirect and the exhibitor, so the flow can come back
	 * to this screen.
	 */
	private void favoriteClick() {
		if (user.getId() > 0) {
			// Subtracting the flag clears only that bit because the test just confirmed it is set.
			// For example, with interests 5 and a flag of 4, removal leaves 1 and adding back
			// gives 5 again. Removal passes only the flag to Configuration, while saving passes
			// the whole updated interests value.
			if ((exhibitor.getInterests() & Constants.favoriteExhibitorForFavoriteInterestsFlag) > 0) {
				exhibitor.setInterests(exhibitor.getInterests()
						- Constants.favoriteExhibitorForFavoriteInterestsFlag);
				Configuration.removeFavoriteExhibitor(user.getId(),
						exhibitor.getId(), Constants.favoriteExhibitorForFavoriteInterestsFlag);
				Configuration.logAction("favorite exhibitor", ""
						+ exhibitor.getId(), "-1", super.getDeviceInfo());
				Configuration.activityLogAction("favexhibitor-",
						exhibitor.getId());
				Toast.makeText(
						this,
						I18nUtil.getStr(this, R.string.txt_RemovedFromMyFavorite),
						Toast.LENGTH_LONG).show();
			} else {
				exhibitor.setInterests(exhibitor.getInterests()
						| Constants.favoriteExhibitorForFavoriteInterestsFlag);
				Configuration.saveFavoriteExhibitor(user.getId(),
						exhibitor.getId(), exhibitor.getInterests());
				Configuration.logAction("favorite exhibitor", ""
						+ exhibitor.getId(), "+1", super.getDeviceInfo());
				Configuration.activityLogAction("favexhibitor",
						exhibitor.getId());
				Toast.makeText(
						this,
						I18nUtil.getStr(this, R.string.txt_AddedToMyFavorite),
						Toast.LENGTH_LONG).show();
			}
			// sync favorite exhibitors
			DataLoader.syncFavoriteExhibitor(user.getId());
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Carry it over here to let me know where we are coming from here.
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "exhibitorDetail");
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * A logged-in user goes to NoteActivity through startActivityForResult, so onActivityResult
	 * receives RQ_NOTE_UPDATE afterwards. Otherwise the same object id, type, author id and title
	 * are sent to LoginActivity under the noteView redirect.
	 */
	private void noteClick() {
		if (user.getId() > 0) {
			Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.objectId", exhibitor.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.NOTE_TYPE_OBJ_EXHIBIT);
			intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
			intent.setClass(this, NoteActivity.class);
			startActivityForResult(intent, Constants.RQ_NOTE_UPDATE);
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Carry it over here to let me know where we are coming from here.
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "noteView");
			intent.putExtra("com.solnovik.confpal.c.activity.objectId", exhibitor.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.type", Constants.NOTE_TYPE_OBJ_EXHIBIT);
			intent.putExtra("com.solnovik.confpal.c.activity.noteAuthorId", user.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Opens a chooser for an HTML email to the exhibitor's contact user, with the subject "Hello "
	 * followed by the exhibitor name. When no contact user or email is found, the recipient array
	 * holds one empty string.
	 */
	private void mailClick() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.setType("text/html");
		// This local variable hides BaseActivity's static user field for the rest of the method.
		User user = Configuration.findUserById(exhibitor.getContactUserId());
		
		String emailString = "";
		if (user != null && StringUtil.isNotEmpty(user.getEmail()))	{
			emailString = user.getEmail();
		} 
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { emailString });
		i.putExtra(Intent.EXTRA_SUBJECT, "Hello " + exhibitor.getName());
		startActivity(Intent.createChooser(i,
				I18nUtil.getStr(this, R.string.txt_SendEmail)));
	}

	/**
	 * When getDirectContacted is true, a connect request with the localized greeting is sent to
	 * the contact user and nothing else happens. Otherwise the contact user opens in
	 * BizCardActivity, or in LoginActivity with the contactAction redirect when nobody is logged
	 * in.
	 */
	private void contactClick() {
		if (getDirectContacted()){
			sendDirectConnRequest("connect",exhibitor.getContactUserId(),I18nUtil.getStr(this, R.string.txt_NiceMeetingYou));
			return;
		}
		
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		User user = Configuration.findUserById(exhibitor.getContactUserId());
		// Logged-in users go to the BizCard; others are routed to LoginActivity first.
		if (ExhibitorDetailActivity.user.getId() > 0) {
			intent.putExtra("com.solnovik.confpal.c.activity.attendee", user);
			intent.setClass(this, BizCardActivity.class);
		} else {
			intent.putExtra("com.solnovik.confpal.c.activity.redirect", "contactAction");
			intent.putExtra("com.solnovik.confpal.c.activity.attendee", user);
			intent.setClass(this, LoginActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * Tries three sources in order. First is the location's map address, used when the location id
	 * is non-zero and the address is neither empty nor the text "null". Next is the exhibitor's
	 * own address, used when no Location record is found. Otherwise the Location object is passed.
	 * Both address cases use the exhibitor's name as the map title.
	 */
	private void mapClick() {
		Intent intent = new Intent();

		if (exhibitor.getLocationId() != 0) {
			String address = Configuration.findMapAddressByLocationId(exhibitor.getLocationId());
			if (address != null && address.length() > 0
					&& !address.equalsIgnoreCase("null")) {
				intent.putExtra("com.solnovik.confpal.c.activity.address", address);
	                // Set the title to the Exhibitors title rather than the location
	                intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
				intent.setClass(this, MapActivity.class);
				startActivity(intent);
				return;
			}
		}		
		
		// When the lookup returns null and the exhibitor has no address either, the else branch
		// passes a null location extra to MapActivity.
		Location location = Configuration.findLocationById(exhibitor.getLocationId());
		if (location == null && exhibitor.getAddress() != null && exhibitor.getAddress().length() > 0) {
			intent.putExtra("com.solnovik.confpal.c.activity.address", exhibitor.getAddress());
			// Set the title to the Exhibitors title rather than the location
			intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
		} else {
			intent.putExtra("com.solnovik.confpal.c.activity.location", location);
		}
		intent.setClass(this, MapActivity.class);
		startActivity(intent);
	}

    /**
     * Both branches carry the exhibitor. Without a login it goes through LoginActivity under the
     * redirectExhibitorMeeting redirect; with one it goes straight to MyMeetingActivity.
     */
    private void meetingClick() {
    	// User has not logged in. Route him to LoginActivity
    	if (user.getId() <= 0) { // User has not logged in
        	Intent intent = new Intent();
        	intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
        	intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectExhibitorMeeting");
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
    	} else { // Logged in, carrying the exhibitor to MyMeetingActivity
    		Intent intent = new Intent();
        	intent.putExtra("com.solnovik.confpal.c.activity.exhibitor", exhibitor);
            intent.setClass(this, MyMeetingActivity.class);
            startActivity(intent);
    	}
    }
    
    /**
     * When the surveyRequireLogin config is set and nobody is logged in, a dialog asks the user to
     * log in. Its OK button sends the survey id, object id, object type and title to LoginActivity
     * under the redirectSurvey redirect, so the survey can open after login. Otherwise the survey
     * opens directly.
     */
    private void surveyClick(final int exhibitSurveyId){
    	//if configured to use logged in criteria and user not logged in, pop message requiring user to login. 
    	if (Configuration.findBoolConfigByKey("surveyRequireLogin") && BaseActivity.user.getId() <= 0){
    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            // set title
            alertDialog.setTitle(null);
            // set dialog message
            alertDialog.setMessage(I18nUtil.getStr(this, R.string.txt_LoginToFillSurvey));
            alertDialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {					
					dialog.dismiss();
					Intent intent = new Intent();
	                intent.putExtra("com.solnovik.confpal.c.activity.redirect", "redirectSurvey");
	                intent.putExtra("com.solnovik.confpal.c.activity.survey_id", exhibitSurveyId);
	                intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_id", exhibitor.getId()); 
	                intent.putExtra("com.solnovik.confpal.c.activity.survey_obj_type", Constants.OBJ_TYPE_EXHIBIT); 
	                intent.putExtra("com.solnovik.confpal.c.activity.no_title_prefix", false);
	                intent.putExtra("com.solnovik.confpal.c.activity.survey_title", exhibitor.getName());
	                intent.setClass(ExhibitorDetailActivity.this, LoginActivity.class);
	                startActivity(intent);
				}
            });
            alertDialog.show();  
    	} else {
    		// The scorecard is keyed by survey id, user id, object id and exhibit type. When
    		// DataLoader finds a stored match, that one replaces the new object, so an earlier
    		// scorecard for this exhibitor is the one passed to SurveyPageActivity.
    		Scorecard sc = new Scorecard();
        	sc.setSurveyId(exhibitSurveyId);
            sc.setUserId(BaseActivity.user.getId());
            sc.setObjectId(exhibitor.getId());
            sc.setObjectType(Constants.OBJ_TYPE_EXHIBIT);
            // Reuse an existing scorecard for this user if there is one
            Scorecard existingSc = DataLoader.findScorecard(sc);
            if (existingSc != null){
            	sc = existingSc;
            }
        	Intent intent = new Intent();
        	intent.putExtra("com.solnovik.confpal.c.activity.scorecard", sc);
        	intent.putExtra("com.solnovik.confpal.c.activity.title", exhibitor.getName());
            intent.setClass(this, SurveyPageActivity.class);
            startActivity(intent);
    	}
    }
	
	/**
	 * Dispatches Category action items by id. For favourite and note, the icon is set from the
	 * state before the click handler runs, so it shows the old favourite or note state. Map and
	 * navigation both lead to mapClick.
	 */
	protected void actionItemClick(Category item) {
		if (item.getId() == Constants.ACTION_FAVORITE) {
			if ((exhibitor.getInterests() & Constants.favoriteExhibitorForFavoriteInterestsFlag) > 0)
				item.setIcon("" + R.drawable.my_favorites);
			else
				item.setIcon("" + R.drawable.add_to_my_favorites);

			favoriteClick();
		} else if (item.getId() == Constants.ACTION_NOTE) {
			Note note = Configuration.findNoteByObjectIdTypeAndUserId(
					exhibitor.getId(), Constants.NOTE_TYPE_OBJ_EXHIBIT, user.getId());
			if (note != null && StringUtil.isNotEmpty(note.getBody()))
				item.setIcon(""+R.drawable.my_sponsor_notes);
			else
				item.setIcon(""+R.drawable.write_notes);
			
			noteClick();
		} else if (item.getId() == Constants.ACTION_EMAIL) {
			mailClick();
		} else if (item.getId() == Constants.ACTION_CONTACT) {
			contactClick();
		} else if (item.getId() == Constants.ACTION_MAP) {
			mapClick();
        } else if (item.getId() == Constants.ACTION_NAVIGATION) {
			mapClick();
        } else if (item.getId() == Constants.ACTION_SURVEY) {
			// The survey id comes from the exhibit survey found for this exhibitor; the same
			// expression decides whether the survey menu item is shown.
			surveyClick(Configuration.getSurveyId(Configuration.findSurveyOfType(Constants.OBJ_TYPE_EXHIBIT, exhibitor.getId())));
		} else if (item.getId() == Constants.ACTION_MEETING) {
			meetingClick();
		} else if (item.getId() == Constants.ACTION_QRCODE) {
			qrcodeClick();
		} else if (item.getId() == Constants.ACTION_SHARE_ON_TWITTER) {
			twitterClick();
		}
	}

	/**
	 * The code string comes from generateQRCodeString with the exhibit QR type and exhibitor id,
	 * and is passed with the name and the mybitmap field as the icon extra.
	 */
	private void qrcodeClick() {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("com.solnovik.confpal.c.activity.code", generateQRCodeString(Constants.TYPE_QRCODE_EXHIBIT, exhibitor.getId()));
        intent.putExtra("com.solnovik.confpal.c.activity.name", exhibitor.getName());
        intent.putExtra("com.solnovik.confpal.c.activity.icon", mybitmap);
		intent.setClass(this, QrCodeActivity.class);
		startActivity(intent);
	}
	
	// Callbacks are cached and passed by reflection to the listener
	private static java.lang.reflect.Method loadTwitterMsgCompletedMethod = null;
	/**
	 * Looks up the reflected callback once and caches it in a static field shared by all
	 * instances. getDeclaredMethod throws NoSuchMethodException if no
	 * loadTwitterMsgCompleted(Object) exists, so renaming that method or changing its parameter
	 * type breaks the Twitter share.
	 */
	public static java.lang.reflect.Method loadTwitterMsgCompletedMethod() throws NoSuchMethodException {
		if (loadTwitterMsgCompletedMethod != null)
			return loadTwitterMsgCompletedMethod;

		loadTwitterMsgCompletedMethod = ExhibitorDetailActivity.class
				.getDeclaredMethod("loadTwitterMsgCompleted", Object.class);
		return loadTwitterMsgCompletedMethod;
	}
	
	private static java.lang.reflect.Method loadTwitterMsgFailedMethod = null;
	/**
	 * Same lazy cache for loadTwitterMsgFailed, which must keep its ConfpalException parameter for
	 * the lookup to succeed.
	 */
	public static java.lang.reflect.Method loadTwitterMsgFailedMethod() throws NoSuchMethodException {
		if (loadTwitterMsgFailedMethod != null)
			return loadTwitterMsgFailedMethod;

		loadTwitterMsgFailedMethod = ExhibitorDetailActivity.class
				.getDeclaredMethod("loadTwitterMsgFailed", ConfpalException.class);
		return loadTwitterMsgFailedMethod;
	}
	
    /**
     * Exhibitors without a positive id are ignored. Any exception, including a failed reflection
     * lookup, is only logged, and the share is then not opened.
     */
    private void twitterClick(){
    	final int exhibitId= exhibitor.getId();
    	if (exhibitId <= 0)
    		return;
    	try {
    		loadTwitterMsg(exhibitId, loadTwitterMsgCompletedMethod(), loadTwitterMsgFailedMethod());		    	    	
    	} catch (Exception e) {
			Log.e(LOG_PREFIX_CONFPAL, "laodTwitterMsg exception: " + e.getMessage());
		}
	}
    
    /**
     * Builds a GET request to the post-info endpoint for this conference with the Twitter media
     * type, the exhibitor id and v=7. The listener receives the two reflected methods; Volley
     * success is passed to listener.onComplete, and a VolleyError is wrapped in a ConfpalException
     * for listener.onError. The retry policy allows one retry with a 1.0 backoff multiplier, and
     * the request is queued on the application context's queue with headers from VolleyUtil.
     */
    private void loadTwitterMsg(int targetId, java.lang.reflect.Method method1, java.lang.reflect.Method method2) {
    	String url = Constants.URL_PREFIX_WSPOSTINFO + BaseActivity.conference.getId();
		ConfpalParameters params = new ConfpalParameters();
		params.add("media", Constants.MEDIA_TWITTER);
		params.add("exhid", targetId);
		String url2 = url + "&v=7&" + Utilities.encodeUrl(params);
		
		final ConfpalListenerWithMethod listener = new ConfpalListenerWithMethod<SimpleMessage>(this, 
				Constants.JSON_RESPONSE_STRING, "message", SimpleMessage.class, Constants.TS_ID_NO_NEED, method1, method2);
		StringRequest jsObjRequest = new StringRequest(Request.Method.GET,
						VolleyUtil.getUrl(url2), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onComplete(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
						ConfpalException ce = new ConfpalException(error);
						listener.onError(ce);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() {
                        return VolleyUtil.getHeaders();
                    }
                };
        	jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(Constants.MY_SOCKET_TIMEOUT_MS,
        		1, 1.0f));
        	VolleyUtil.getInstance(AgendaPop.getAppContext()).addToRequestQueue(jsObjRequest);		
    }

	/**
	 * Called through reflection with the parsed message. A null message still opens the share with
	 * empty text, so the user always reaches sendToTwitter.
	 */
	public void loadTwitterMsgCompleted(Object info) {
		final String message = (String)info;
 		if (message != null){
			sendToTwitter(message);
		} else {
			sendToTwitter("");
		}
	}
	
	/**
	 * A failed fetch is logged, and the share still opens with empty text instead of being
	 * dropped.
	 */
	public void loadTwitterMsgFailed(ConfpalException e) {
		Log.e(LOG_PREFIX_CONFPAL, "loadTwitterMsgFailed: " + e.getMessage());
		sendToTwitter("");
	}
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.exhibitordetail_menu, menu);
		// Without an exhibitor extra every item stays hidden.
		if (exhibitor == null)
			return true;

		// The favourite item is always shown for a loaded exhibitor. Its title says remove or add
		// depending on the favourite bit, and only the remove state changes the icon.
		MenuItem myFavorite = menu.findItem(R.id.action_favorite);
		if ((exhibitor.getInterests() & Constants.favoriteExhibitorForFavoriteInterestsFlag) > 0){
			myFavorite.setTitle(I18nUtil.getStr(this, R.string.action_remove_from_favorite));
			myFavorite.setIcon(R.drawable.my_favorites);
		} else
			myFavorite.setTitle(I18nUtil.getStr(this, R.string.action_add_to_favorite));
		myFavorite.setVisible(true);

		//My Note
		if (!Configuration.findBoolConfigByKey("hideMyTab")){
			MenuItem myNote = menu.findItem(R.id.action_note);
			Note note = Configuration.findNoteByObjectIdTypeAndUserId(
					exhibitor.getId(), Constants.NOTE_TYPE_OBJ_EXHIBIT, user.getId());
			if (note != null && StringUtil.isNotEmpty(note.getBody())){
				myNote.setTitle(I18nUtil.getStr(this, R.string.action_edit_note));
				myNote.setIcon(R.drawable.my_sponsor_notes);
			} else {
				myNote.setTitle(I18nUtil.getStr(this, R.string.action_add_note));
			}
	        myNote.setVisible(true);
		}
        
        //Connect as Contact and Email
        User contactUser = Configuration.findUserById(exhibitor.getContactUserId());
        // Email and connect appear only when the exhibitor names a positive contact user id that
        // resolves to a stored user, since mailClick and contactClick both look up that user.
        if (exhibitor.getContactUserId() > 0 && contactUser != null){
	        menu.findItem(R.id.action_connect_as_contact).setVisible(true);
	        menu.findItem(R.id.action_email).setVisible(true);
        }

		//Twitter
		if (!Configuration.findBoolConfigByKey("disableSocialSharing")){
			menu.findItem(R.id.action_share_on_twitter).setVisible(true);
		}

		// Map
		if (!Configuration.findBoolConfigByKey("donotShowLocations")
				&& Configuration.findLocationById(exhibitor.getLocationId()) != null) {
			String address = Configuration
					.findMapAddressByLocationId(exhibitor.getLocationId());
			MenuItem action_map = menu.findItem(R.id.action_map);
			if (address != null && address.length() > 0
					&& !address.equalsIgnoreCase("null")) {
				action_map.setTitle(I18nUtil.getStr(this, R.string.action_navigation));
				action_map.setIcon(R.drawable.maps);
			} else {
				action_map.setTitle(I18nUtil.getStr(this, R.string.action_map));
				action_map.setIcon(R.drawable.maps_location);
			}
			action_map.setVisible(true);
		}

		// Meeting requests also need a resolvable contact user, unless the noExhibitorMeeting
		// config turns them off.
		if (!Configuration.findBoolConfigByKey("noExhibitorMeeting") && contactUser != null){
			menu.findItem(R.id.action_meeting_request).setVisible(true);
		}
		// Check if user is a staff of this exhibitor, if yes, display the scan action
		if (Configuration.isExhibitorStaff(BaseActivity.user.getId(), exhibitor.getId())){
			menu.findItem(R.id.action_scan_to_checkin).setVisible(true);
		}
	    // Survey
        if (Configuration.getSurveyId(Configuration.findSurveyOfType(Constants.OBJ_TYPE_EXHIBIT, exhibitor.getId())) > 0) {
        	menu.findItem(R.id.action_survey).setVisible(true);
        }


	   return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   // Handle presses on the action bar items
	   int id = item.getItemId();
	   // Favourite and note call invalidateOptionsMenu and return true. The rebuild runs later and
	   // picks up the toggled interests, so the favourite title matches the new state.
	   if (id == R.id.action_favorite) {
		   invalidateOptionsMenu();
		   favoriteClick();
		   return true;
	   }
	   if (id == R.id.action_note) {
		   invalidateOptionsMenu();
		   noteClick();
		   return true;
	   }
	   if (id == R.id.action_connect_as_contact) {
		   contactClick();
		   invalidateOptionsMenu();
		   return true;
	   }
	   // Email, meeting, map and survey do not return here, so after their handler runs the result
	   // of super.onOptionsItemSelected is returned.
	   if (id == R.id.action_email) {
		   mailClick();
	   }
	   else if (id == R.id.action_meeting_request) {
		   meetingClick();
	   }
	   else if (id == R.id.action_map) {
		   mapClick();
	   }
	   else if (id == R.id.action_survey){
		   surveyClick(Configuration.getSurveyId(Configuration.findSurveyOfType(Constants.OBJ_TYPE_EXHIBIT, exhibitor.getId())));
	   }
	   else if (id == R.id.action_share_on_twitter){
		   twitterClick();
		   return true;
		}
	   else if (id == R.id.action_scan_to_checkin){
		   // Without camera permission, the request is made and the scan continues in
		   // onRequestPermissionsResult. With permission, the scanner opens at once with the user
		   // id, exhibitor id and check-in function.
		   if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {						
				// Permission is not granted
				ActivityCompat.requestPermissions( this, new String[] {  Manifest.permission.CAMERA  },
						Constants.MY_PERMISSIONS_REQUEST_CAMERA );
			}else{
	    	Intent intent = new Intent();
			intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.exhibitor_id", exhibitor.getId());
			intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_IN_WITH_EXHIBITOR);
			intent.setClass(this, QRCodeCaptureActivity.class);
			startActivity(intent);
			}
	    	return true;
		}

	   return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Launches the same scanner intent as the already-granted path in onOptionsItemSelected,
		// so both must carry the same extras. A denial or empty result array shows a toast asking
		// for camera permission.
		if (requestCode == Constants.MY_PERMISSIONS_REQUEST_CAMERA) {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					
					// Permission was granted
			    	Intent intent = new Intent();
					intent.putExtra("com.solnovik.confpal.c.activity.user_id", user.getId());
					intent.putExtra("com.solnovik.confpal.c.activity.exhibitor_id", exhibitor.getId());
					intent.putExtra("com.solnovik.confpal.c.activity.scan_function", Constants.CHECK_IN_WITH_EXHIBITOR);
					intent.setClass(this, QRCodeCaptureActivity.class);
					startActivity(intent);					
				} else {
					// cannot use camera.
					Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_pleaseGiveCameraPermission)+".",
			                Toast.LENGTH_LONG).show();
				}
		}
	}
}
