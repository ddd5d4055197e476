/*
 * Shows the current user's card and lets the user edit it or open a QR code for it. onCreate only
 * sets the title; onResume fills every view from the user field, so any change made in the edit
 * screen is shown when this screen comes back to the front. The options menu starts the editor for
 * a result and starts QrCodeActivity with the encoded user code and the full name.
 */
package com.solnovik.confpal.c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

/**
 * The logged-in user's own card: photo, name, titles, contact data and bio. From here the card is
 * edited (BizCardEditActivity) and the user's QR code shown.
 */
public class ProfileActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ProfileActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initialize(savedInstanceState, R.layout.profile, -1);

        if (actionBar != null) {
            actionBar.setTitle(I18nUtil.getStr(this, R.string.txt_ShowProfile));
        }
    }

    /**
     * Drawn on every resume, so changes saved in BizCardEditActivity show on return.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((TextView) findViewById(R.id.attendeeDetailTV)).setText(getUserNameCredentials(user));
        ((TextView) findViewById(R.id.attendeeDetailTV2)).setText(getUserTitles(user));

        StringBuilder info = new StringBuilder();
        // Contact values in display order; the address is joined into one string from its six
        // parts.
        String[] values = {user.getEmail1(), user.getEmail2(), user.getPhone(), user.getCellphone(), user.getUrl(),
                user.getLinkedin(), user.getTwitter(), user.getFacebook(),
                StringUtil.getFullAddress(user.getAddrStreet1(), user.getAddrStreet2(), user.getAddrCity(),
                        user.getAddrState(), user.getAddrZip(), user.getAddrCountry())};
        // Blank or empty values are skipped and the rest are joined by line breaks, with none
        // before the first: email1 "a@x" and phone "123" with all else blank give "a@x\n123".
        for (String value : values) {
            if (StringUtil.isNotEmpty(StringUtil.myTrim(value))) {
                info.append(info.length() > 0 ? "\n" : "").append(StringUtil.myTrim(value));
            }
        }
        ((TextView) findViewById(R.id.bizCardInfo)).setText(info.toString());

        String bio = StringUtil.myTrim(user.getBio());
        TextView bioTV = (TextView) findViewById(R.id.bizCardBio);
        // HTML bios are rendered as styled text and plain bios are set as they are, so tags are
        // not shown raw and plain text is not parsed.
        if (StringUtil.isHtml(bio)) {
            bioTV.setText(Html.fromHtml(bio));
        } else {
            bioTV.setText(bio);
        }

        CustomNetworkImageView photoIV = (CustomNetworkImageView) findViewById(R.id.bizCardPhotoIV);
        // Only a user with a photo value triggers a network load; the URL carries the user and
        // conference ids, and the unknown drawable stands in when the image is missing.
        if (StringUtil.isNotEmpty(user.getPhoto())) {
            DataLoader.sGetNetworkImage(Constants.URL_PREFIX_FILE_USERPHOTO + user.getId() + "&confid=" + conference.getId(),
                    photoIV, R.drawable.unknown, user.getPhoto(), Constants.ATTENDEE_PHOTO_WIDTH, Constants.ATTENDEE_PHOTO_HEIGHT);
        } else {
            // Without a photo the view just gets the placeholder.
            photoIV.setDefaultImageResId(R.drawable.unknown);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            Intent intent = new Intent();
            intent.setClass(this, BizCardEditActivity.class);
            // The result is not read here; onResume redraws the card on return anyway.
            startActivityForResult(intent, Constants.RQ_BIZCARD_EDIT);
            return true;
        } else if (id == R.id.action_my_qr_code) {
            // The same user code type (2) that Home's "My QR code" shows.
            Intent intent = new Intent();
            intent.putExtra("com.solnovik.confpal.c.activity.code", generateQRCodeString(Constants.TYPE_QRCODE_PEOPLE, user.getId()));
            intent.putExtra("com.solnovik.confpal.c.activity.name", getUserFullName(user));
            intent.setClass(this, QrCodeActivity.class);
            startActivity(intent);
            return true;
        }
        // Other items fall through to BaseActivity.
        return super.onOptionsItemSelected(item);
    }
}
