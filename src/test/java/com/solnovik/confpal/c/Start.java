package com.solnovik.confpal.c;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovik.confpal.c.activity.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ConferenceServer;

/**
 * The start: does the host's part and no more. Starts the conference server stand-in (stubs/), points the app at it,
 * launches SplashActivity under Robolectric as Android would, follows each activity the app starts, and prints what each
 * screen shows (title and visible texts) and saves a PNG of it in target/screens/.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dorgcode=CONF2026] [-Dlogin=ann@example.com -Dpassword=secret1]
 * Where a screen waits for the user, the given values are typed in, in that order, and its button pressed, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private int screens = 0;
    private final List<String> typed = new ArrayList<String>();
    private AlertDialog shownDialog = null;

    @Test
    public void start() throws Exception {
        ConferenceServer server = ConferenceServer.start(new File("stubs/seed.json"), 0);
        HttpsURLConnection.setDefaultSSLSocketFactory(ConferenceServer.clientContext().getSocketFactory());
        Constants.SERVER_ROOT = server.rootUrl();
        // the user grants notifications when Android asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        try {
            for (String key : new String[] {"orgcode", "login", "password"}) {
                String v = System.getProperty(key);
                if (v != null && !v.isEmpty()) {
                    typed.add(v);
                }
            }
            Activity current = launch(SplashActivity.class, new Intent());
            for (int step = 0; step < 12; step++) {
                Intent next = settle(current);
                show(current);
                if (next == null && actAsUser(current)) {
                    continue;
                }
                if (next == null || next.getComponent() == null) {
                    break;
                }
                current = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            }
        } finally {
            server.stop();
        }
    }

    /** Starts an activity as Android does: one that finishes in onCreate is not resumed. */
    private static Activity launch(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).create();
        if (!c.get().isFinishing()) {
            c.start().postCreate(null).resume().visible();
        }
        return c.get();
    }

    /** Lets the app's loading run (real network, the main looper's clock moved on) until it starts the next screen. */
    private Intent settle(Activity activity) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Types the next values given on the command line into the empty fields of a waiting screen and presses its first
     * button, as a user would; a screen with no field but a Login menu item gets that item chosen while a login is left.
     */
    private boolean actAsUser(Activity activity) {
        if (typed.isEmpty()) {
            return false;
        }
        List<View> all = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), all);
        int filled = 0;
        Button button = null;
        for (View v : all) {
            if (v instanceof EditText && v.isShown() && ((EditText) v).getText().length() == 0 && !typed.isEmpty()) {
                ((EditText) v).setText(typed.remove(0));
                filled++;
            } else if (v instanceof Button && v.isShown() && button == null && !(v instanceof CompoundButton)) {
                button = (Button) v;
            }
        }
        if (filled > 0 && button != null) {
            System.out.println("  [the user types " + filled + " value(s) and presses \"" + button.getText() + "\"]");
            button.performClick();
            return true;
        }
        if (filled == 0 && System.getProperty("login") != null && shadowOf(activity).clickMenuItem(R.id.action_login)) {
            System.out.println("  [the user chooses Login]");
            return true;
        }
        return false;
    }

    private void show(Activity activity) throws Exception {
        screens++;
        System.out.println("== Screen " + screens + ": " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        List<View> all = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                System.out.println("   " + ((TextView) v).getText().toString().replace('\n', ' '));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            CharSequence message = shadowOf(dialog).getMessage();
            System.out.println("   [dialog] " + shadowOf(dialog).getTitle() + " " + (message == null ? "" : message));
        }
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screens/" + screens + "-" + activity.getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(out)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("   (saved " + out + ")");
        }
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
