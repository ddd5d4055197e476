/*
 * Shows a list of nearby conference attendees ("shakers") that refreshes itself while the screen
 * is visible. onCreate and onRequestPermissionsResult obtain fine-location permission, and then
 * handleLocation sets up the GPS manager and listener. onResume starts a Timer whose task posts a
 * message to mHandler every 15 seconds. The handler runs generateView on the main thread; it reads
 * the last known GPS fix, asks the server for shakers near it and rebuilds the table from the
 * reply. onPause cancels the timer and stops location updates, so polling and GPS use happen only
 * between onResume and onPause.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.DataLoader;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.model.Attendee;
import com.solnovik.confpal.c.model.Shaker;
import com.solnovik.confpal.c.model.User;
import com.solnovik.confpal.c.util.CustomNetworkImageView;
import com.solnovik.confpal.c.util.I18nUtil;
import com.solnovik.confpal.c.util.StringUtil;

import java.text.NumberFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ShakerListActivity extends BaseActivity {
    public static final String LOG_PREFIX_CONFPAL = "ShakerListActivity";

    /**
     * Interval in milliseconds between list refreshes; the first refresh is scheduled 100 ms after
     * onResume.
     */
    private static final int periodMills = 15000;
    /**
     * Minimum time in milliseconds between GPS updates requested in onResume.
     */
    private static final int periodGpsUpdatesMills = 6000;
    /**
     * Equatorial radius used by gps2m to turn a central angle in radians into meters.
     */
    private static final double EARTH_RADIUS = 6378137.0;   // in meters
    /**
     * Created by handleLocation; stays null until permission has been granted and handleLocation
     * has run, which onResume and onPause check before using it.
     */
    LocationManager locationManager;
    LocationListener loclistener;
    String provider;
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A false result from the base initialization means the screen cannot be set up, so none
        // of the title or location work below runs.
        if (!super.initialize(savedInstanceState, R.layout.shaker, -1)) {
            return;
        }
        String txt = I18nUtil.getStr(this, R.string.txt_FindPeopleNearby);
        if (actionBar != null) {
            actionBar.setTitle(txt);
        }

        // Without permission, the request is answered in onRequestPermissionsResult, which calls
        // handleLocation only on a grant. With permission, location is set up right away.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showFineLocationPermissionRational();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            }
        } else {
            handleLocation();
        }
    }

    /**
     * Explains why location is needed before asking again; the request is issued only if the user
     * taps OK, so dismissing the dialog leaves location unset until a later onResume finds the
     * permission granted.
     */
    protected void showFineLocationPermissionRational() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(I18nUtil.getStr(this, R.string.txt_finelocationText));
        builder.setPositiveButton(I18nUtil.getStr(this, R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(ShakerListActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            }
        });
        builder.show();
    }

    /**
     * Must run before onResume registers updates, because requestLocationUpdates uses the provider
     * and loclistener fields assigned here. The listener callbacks do no work with their
     * arguments; generateView reads the position through getLastKnownLocation instead.
     */
    private void handleLocation() {
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        //使用gps定位
        provider = locationManager.GPS_PROVIDER;
        //监听状态
        loclistener = new LocationListener() {

            @Override
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
                if (ContextCompat.checkSelfPermission(ShakerListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }

            @Override
            public void onProviderEnabled(String arg0) {
            }

            @Override
            public void onProviderDisabled(String arg0) {
            }

            @Override
            public void onLocationChanged(Location fromLocation) {
                if (ContextCompat.checkSelfPermission(ShakerListActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
            }
        };
        // Prompts the user and opens the location settings screen when GPS is off; the result
        // (code 13000) only reaches the base class.
        initGPS();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the fine-location request is handled here; an empty grantResults array, as when the
        // request is cancelled, counts as a denial.
        if (requestCode == Constants.MY_PERMISSIONS_REQUEST_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted, start using location
                handleLocation();
            } else {
                // permission denied, tell the user location is not used
                Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_locationNotUsed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs on every timer tick and rebuilds the whole table, so the list always reflects the
     * latest server reply rather than adding to earlier ones.
     */
    private void generateView() {
        Location l = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // With no permission or no GPS fix yet, l stays null and both coordinates stay 0, and
            // 0,0 is what is sent to the server.
            l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        double longitude = 0, latitude = 0;
        if (l != null) {
            longitude = l.getLongitude();
            latitude = l.getLatitude();
        }

        final TableLayout layout = (TableLayout) findViewById(R.id.shakerTL);
        // The table is cleared before the asynchronous request, so it stays empty if the request
        // fails, until a later tick gets a reply.
        layout.removeAllViews();

        // Copies into final locals so the response listener, which runs later, can read the
        // coordinates used for this request.
        final double longLocal = longitude;
        final double latLocal = latitude;

        DataLoader.sloadShakers(conference.getId(), user.getId(), longitude, latitude
                , new Response.Listener<List>() {
                    @Override
                    public void onResponse(List shakerList) {
                        if (shakerList != null && shakerList.size() > 0) {
                            for (int i = 0; i < shakerList.size(); i++) {
                                final Shaker shaker = (Shaker) shakerList.get(i);
                                // Shakers whose user id is not in the locally loaded configuration
                                // are skipped and get no row.
                                final User attendee = Configuration.findUserById(shaker.getUserId());
                                if (attendee != null) {
                                    TableRow tableRow = new TableRow(ShakerListActivity.this);
                                    TableLayout.LayoutParams lp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    tableRow.setLayoutParams(lp);
                                    RelativeLayout relativeLayout =
                                            (RelativeLayout) LayoutInflater.from(ShakerListActivity.this).inflate(R.layout.shaker_line, null);

                                    CustomNetworkImageView npiv = (CustomNetworkImageView) relativeLayout.findViewById(R.id.shakerListIV);
                                    // The photo URL is built from the attendee id and the
                                    // conference id. The placeholder image is set first, and the
                                    // network load is started only when the attendee has a photo
                                    // value.
                                    String selfPhotoURL = Constants.URL_PREFIX_FILE_USERPHOTO + attendee.getId() + "&confid=" + conference.getId();
                                    npiv.setDefaultImageResId(R.drawable.unknown);
                                    npiv.setImageResource(R.drawable.unknown);
                                    if (!StringUtil.isEmpty(attendee.getPhoto())) {
                                        DataLoader.sGetNetworkImage(selfPhotoURL, npiv, R.drawable.unknown, attendee.getPhoto(), Constants.ATTENDEE_PHOTO_WIDTH, Constants.ATTENDEE_PHOTO_HEIGHT);
                                    }

                                    TextView unameTV = (TextView) relativeLayout.findViewById(R.id.shakerListTV);
                                    // For example, first "Ann", last "Lee" and suffix "PhD"
                                    // display as "Ann Lee, PhD"; with an empty suffix the comma
                                    // part is left out.
                                    String uname = attendee.getFirstName() + " " + attendee.getLastName();

                                    if (!StringUtil.isEmpty(attendee.getSuffix())) {
                                        uname = uname + ", " + attendee.getSuffix();
                                    }
                                    unameTV.setText(uname);

                                    TextView title = (TextView) relativeLayout.findViewById(R.id.shakerListTitleTV);
                                    title.setText(getUserTitlesOnly(attendee));
                                    TextView org = (TextView) relativeLayout.findViewById(R.id.shakerListOrgTV);
                                    org.setText(getUserOrgsOnly(attendee));

                                    TextView distanceTV = (TextView) relativeLayout.findViewById(R.id.shakerListDistanceTV);

                                    // show distance if sender location is available
                                    if (latLocal == 0 && longLocal == 0
                                            || shaker.getLatitude() == 0 && shaker.getLongitude() == 0) {
                                        distanceTV.setVisibility(View.INVISIBLE);
                                    } else {
                                        double distance = gps2m(latLocal, longLocal, shaker.getLatitude(), shaker.getLongitude());

                                        // Always shows exactly one decimal in the default locale's
                                        // format; for example, 121.7403 yards shows as "121.7yd".
                                        NumberFormat nf = NumberFormat.getInstance();
                                        nf.setMaximumFractionDigits(1);
                                        nf.setMinimumFractionDigits(1);

                                    distanceTV.setText(nf.format(distance) + "yd");
                                    }

                                    // no need to go to biz card if attendee is current user
                                    if (attendee.getId() != user.getId()) {
                                        tableRow.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent();
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                // A user id of 0 or less is treated as not logged
                                                // in, so the tap goes to the login screen instead of
                                                // the business card.
                                                if (user.getId() > 0) {
                                                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", attendee);
                                                    intent.setClass(ShakerListActivity.this, BizCardActivity.class);
                                                } else {
                                                    intent.setClass(ShakerListActivity.this, LoginActivity.class);
                                                }
                                                startActivity(intent);
                                            }
                                        });

                                        Button profileIV = relativeLayout.findViewById(R.id.shakerListProfileIV);
                                        profileIV.setVisibility(View.VISIBLE);
                                        profileIV.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Looks up the Attendee record separately from the
                                                // User shown in the row. If it is missing, a toast
                                                // with the user id appears and no screen is opened.
                                                Attendee a = Configuration.findAttendeeByUserId(shaker.getUserId());
                                                if (a == null) {
                                                    Toast.makeText(ShakerListActivity.this, I18nUtil.getStr(ShakerListActivity.this, R.string.txt_TIP_ATTENDEE_NOT_FOUND) + " uid: " + attendee.getId(), Toast.LENGTH_LONG).show();
                                                } else {
                                                    Intent intent = new Intent();
                                                    intent.putExtra("com.solnovik.confpal.c.activity.attendee", a);
                                                    intent.setClass(ShakerListActivity.this, AttendeeDetailActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                    tableRow.addView(relativeLayout);
                                    layout.addView(tableRow);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        );
    }

    /**
     * Haversine great-circle distance on a sphere of EARTH_RADIUS, returned in yards. For example,
     * points 0.001 degrees of latitude apart on the same meridian give a central angle of about
     * 1.745e-5 rad, so 111.3195 m, then 121.74 yd.
     */
    private static double gps2m(double lat_a, double lng_a, double lat_b, double lng_b) {
        double radLat1 = (lat_a * Math.PI / 180.0);
        double radLat2 = (lat_b * Math.PI / 180.0);
        double a = radLat1 - radLat2;
        double b = (lng_a - lng_b) * Math.PI / 180.0;
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        s = s * EARTH_RADIUS; // in meters
        // Rounds the meter value to four decimal places before converting. The abs has no effect,
        // because the asin of a non-negative square root is never negative.
        s = Math.abs(Math.round(s * 10000) / 10000.0);
        // meters to yards
        s = s * 1.093613;

        return s;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void isGpsOpen() {
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (alm != null) {
            boolean gps = alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            boolean network = alm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        }
    }

    private void initGPS() {
        LocationManager alm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (alm != null) {
            boolean gps = alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
            if (!gps) {
                Toast.makeText(this,
                        I18nUtil.getStr(this, R.string.txt_GPSNOTOPEN), Toast.LENGTH_LONG).show();
                // The result of the settings screen comes back with Constants.RQ_OPEN_GPS, and
                // onActivityResult passes it only to the base class, so nothing here re-checks GPS
                // afterwards.
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constants.RQ_OPEN_GPS);
            }
        }
    }

    @Override
    public void onResume() {
        // Any timer left from an earlier resume is cancelled first so that two polling timers
        // never run at once.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer("Shaker List Timer");
        loadingData();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A permission granted in the system settings after a denial is set up here.
            if (locationManager == null) {
                handleLocation();
            }
            // Registers for updates at most every 6 s or 1 m of movement. This keeps the GPS
            // provider producing fixes for getLastKnownLocation in generateView.
            locationManager.requestLocationUpdates(provider, periodGpsUpdatesMills, 1, loclistener);
        }
        super.onResume();
    }

    /**
     * Expects onResume to have just created the timer. The task runs on the timer's background
     * thread, so it only posts a message, leaving view work to the main-thread handler.
     */
    private void loadingData() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = mHandler.obtainMessage();
                msg.what = 1;
                msg.sendToTarget();
            }
        };
        timer.schedule(timerTask, 100, periodMills);
    }

    @Override
    public void onPause() {
        // Relies on onResume having created the timer. After cancel the Timer cannot be
        // rescheduled, so onResume always creates a new one.
        timer.cancel();
        timer = null;
        // Location updates were registered only if handleLocation ran, so the null check covers
        // the case where permission was never granted.
        if (locationManager != null)
            locationManager.removeUpdates(loclistener);
        super.onPause();
    }

    /**
     * An empty override, so the base-class hook registers nothing for this screen;
     * removeShakerListener below is likewise empty.
     */
    @Override
    protected void registerShakerListener() {
    }

    @Override
    protected void removeShakerListener() {
    }

    /**
     * Created in a field initializer, so the handler is bound to the looper of the thread
     * constructing the activity, the main thread. That lets generateView touch views when a timer
     * message arrives.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //取出Message消息中的msg属性值
            if (msg.what == 1) {
                //重新更新View
                generateView();
            }
            super.handleMessage(msg);
        }
    };

}
