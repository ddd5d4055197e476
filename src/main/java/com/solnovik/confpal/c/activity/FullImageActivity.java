/*
 * Shows one chat message's image full-screen in a swipeable pager, with the chat's earlier images
 * to its left and later ones to its right, and opens on the message's own image. Below Android R
 * it also asks for external storage write access. It first shows a rationale dialog when the
 * platform says one is needed, and rebuilds the pager once access is granted. Each page is a
 * FullImageFragment given one image name, built ahead of time and held by ViewPagerAdapter.
 */
package com.solnovik.confpal.c.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solnovik.confpal.c.Configuration;
import com.solnovik.confpal.c.Constants;
import com.solnovik.confpal.c.R;
import com.solnovik.confpal.c.fragments.FullImageFragment;
import com.solnovik.confpal.c.model.ChatMessages;
import com.solnovik.confpal.c.util.I18nUtil;

import java.util.ArrayList;
import java.util.List;

// This is a container for a few fragments with images - with a support for swipes to left and right.

public class FullImageActivity extends BaseActivity implements FullImageFragment.OnFragmentInteractionListener {
    public final static String LOG_PREFIX_CONFPAL = "FullImageActivity";

    private ViewPager viewPager;
    /**
     * When null, touch events still reach the views but dispatchTouchEvent returns false.
     */
    protected GestureDetector gestureDetector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initialize(savedInstanceState, R.layout.full_image_view_pager, -1);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) { // the storage permission is only asked for below Android R
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showWriteExternalStoragePermissionRationale();

                } else {

                    // Permission is not granted
                    // No explanation needed; request the permission
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } // if
        }

        viewPager = (ViewPager) findViewById(R.id.fullImageViewPager);
        setupViewPager(viewPager);
    }


    /**
     * Asks for the permission again only after the user taps OK; the request comes back in
     * onRequestPermissionsResult.
     */
    private void showWriteExternalStoragePermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(I18nUtil.getStr(this, R.string.txt_writeExternalStorageText));

        builder.setPositiveButton( I18nUtil.getStr(this, R.string.btn_ok ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ActivityCompat.requestPermissions(FullImageActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted: build the pager again
                    viewPager = (ViewPager) findViewById(R.id.fullImageViewPager);
                    // Builds a new adapter and new fragments from the same intent message,
                    // replacing the pager's current pages.
                    setupViewPager(viewPager);
                } else {
                    // permission denied: tell the user
                    Toast.makeText(this, I18nUtil.getStr(this, R.string.txt_writeExternalStorageNotGranted) + ".", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Needs the "msg" extra; msg is dereferenced below, so the pager is not built without it.
     */
    private void setupViewPager(final ViewPager viewPager) {
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        final ChatMessages msg = (ChatMessages) thisIntent.getSerializableExtra("com.solnovik.confpal.c.activity.msg");
        // Either list may be null, which just means no pages on that side.
        final List<String> listBefore = Configuration.getPreviousImages(msg);
        final List<String> listAfter = Configuration.getNextImages(msg);

        if (listBefore != null) {
            for (int i = 0; i < listBefore.size(); ++i) {
                Bundle args = new Bundle();

                args.putString("com.solnovik.confpal.c.activity.imagename", listBefore.get(i));
                Fragment frag = new FullImageFragment();
                frag.setArguments(args);
                adapter.addFrag(frag);
            }
        }
        final Bundle args = new Bundle();

        String imageName = msg.getBody();
        // Bodies of 10 characters or fewer are used as is. Longer ones lose their first 10
        // characters, then their last 2 if more than 2 remain. Example: a 20-character body keeps
        // characters 10 to 17, 8 in all.
        if (imageName.length() > 10) {
            imageName = imageName.substring(10);
            if (imageName.length() > 2) {
                imageName = imageName.substring(0, imageName.length() - 2);
            }
        }
        args.putString("com.solnovik.confpal.c.activity.imagename", imageName);
        Fragment frag = new FullImageFragment();
        frag.setArguments(args);
        adapter.addFrag(frag);

        if (listAfter != null) {
            for (int i = 0; i < listAfter.size(); ++i) {
                Bundle arg = new Bundle();

                arg.putString("com.solnovik.confpal.c.activity.imagename", listAfter.get(i));
                Fragment fragm = new FullImageFragment();
                fragm.setArguments(arg);
                adapter.addFrag(fragm);
            }
        }

        viewPager.setAdapter(adapter);
        if (listBefore != null) {
            // The message's page sits right after the earlier images. Example: 3 earlier images
            // fill pages 0 to 2, so it opens on page 3.
            viewPager.setCurrentItem(listBefore.size());
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Views always get the event first; the result returned comes only from gestureDetector.
        super.dispatchTouchEvent(ev);
        return gestureDetector != null ? gestureDetector.onTouchEvent(ev) : false;
    }

    /**
     * Holds fragments built in advance in page order; getCount and getItem read this list, so
     * every addFrag must happen before setAdapter.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment) {
            mFragmentList.add(fragment);
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
