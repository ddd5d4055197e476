/*
 * Debug screen whose grid shows one button per entry of btnTxtList; tapping a button starts the
 * activity at the same index of activityClassList. getCount uses only the label array, so both
 * arrays must keep the same length and order for each label to open its own screen.
 */
package com.solnovik.confpal.c.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.solnovik.confpal.c.R;

/**
 * just for testing the screens
 */
public class TestActivity extends Activity {

    private GridView gridView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set; here it removes the title
        // bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tr_test);

        gridView = (GridView) findViewById(R.id.gridView);
        gridView.setAdapter(new TestButtonAdapter(this));
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public class TestButtonAdapter extends BaseAdapter {
        private Context cntxt;
        private final String[] btnTxtList = {
                "Splash",
                "Home", "Program", "Sponsors",
                "ProgramList", "ProgramDetail",
                "KeynoteSpeakers",
                "Attendees", "Exhibitors",
                "Login",
                "Maps"
        };
        private final Class<?>[] activityClassList = {
                SplashActivity.class,
                HomeActivity.class, ProgramActivity.class, HomeDetailSponsorsActivity.class,
                ProgramListActivity.class, ProgramDetailActivity.class,
                HomeDetailKeynoteSpeakersActivity.class,
                AttendeeListActivity.class, ExhibitorListActivity.class,
                LoginActivity.class,
                MapActivity.class
        };

        //gives us context to app
        public TestButtonAdapter(Context c) {
            cntxt = c;
        }

        //total number of cells
        public int getCount() {
            return btnTxtList.length;
        }

        /**
         * Returns null and 0 because clicks go through each button's own listener, so the grid
         * never looks items up by position.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        //gives a button to each grid cell
        public View getView(final int position, View convertView, ViewGroup parent) {
            Button aBtn;
            // New buttons are sized 85 by 85 pixels. A recycled button keeps its size but gets the
            // label and a new listener for its new position, so it never opens its previous
            // screen.
            if (convertView == null) {  // if it's not recycled, initialize some attributes
                aBtn = new Button(cntxt);
                aBtn.setLayoutParams(new GridView.LayoutParams(85, 85));
            } else {
                aBtn = (Button) convertView;
            }
            aBtn.setText(btnTxtList[position]);
            aBtn.setOnClickListener(new TestButtonClickListener(activityClassList[position]));
            return aBtn;
        }

        class TestButtonClickListener implements View.OnClickListener {
            Class<?> clazz;

            public TestButtonClickListener(Class<?> clz) {
                clazz = clz;
            }
            /**
             * Starts the chosen screen with an explicit intent; TestActivity is not finished, so
             * back returns to the grid.
             */
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(TestActivity.this, clazz);
                startActivity(intent);
            }

        }

    }

}
