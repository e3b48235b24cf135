/*
 * A splash screen that draws behind a transparent status bar on Lollipop and later, shows the
 * installed versionName, and decides where to go next. On each onResume it either opens the app
 * intro, when appIntro is "ND", or schedules a task to run 3000 ms later that routes by stored
 * login state. That task opens MenuActivity when apiKey is set and isVerified is "yes",
 * VerificationActivity when only apiKey is set, and LoginActivity otherwise. onPause cancels the
 * pending timer, so the routing happens only if the screen is still in front.
 */
package com.bm.thetrickcentre;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bm.thetrickcentre.controller.AppController;
import com.bm.thetrickcentre.utils.SharedPref;

import java.util.Timer;
import java.util.TimerTask;

public class SpllashActivity extends AppCompatActivity {

    TextView version;

    /**
     * Recreated on every resume that schedules routing, and null until the first timer is made.
     */
    Timer RunSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spllash);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar, which changeStatusBarColor makes
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        changeStatusBarColor();

        version = (TextView) findViewById(R.id.version);
        version.setVisibility(View.INVISIBLE);


        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // This local name shadows the field, so the field is reached through
            // SpllashActivity.this below. A null or empty versionName leaves the label invisible.
            String version = packageInfo.versionName;
            if (version != null && !version.equals("")) {
                SpllashActivity.this.version.setText("version " + version);
                SpllashActivity.this.version.setVisibility(View.VISIBLE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "appIntro").equals("ND")) {
            startActivity(new Intent(SpllashActivity.this, AppIntroActivity.class));
        }

        // While the intro is pending, only the notification setting is turned on and no timer is
        // scheduled, so no routing happens from this screen.
        if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "appIntro").equals("ND"))
            SharedPref.SetValueInSharedPreference(SpllashActivity.this, "notification", "true");
        else {
            RunSplash = new Timer();

            // Task to do when the timer ends
            TimerTask ShowSplash = new TimerTask() {
                // Runs on the Timer's own thread. The verified check comes first because an
                // unverified user also has an apiKey and would otherwise be sent to verification.
                @Override
                public void run() {
                    if (!SharedPref.getValueFromSharedPreference(getApplicationContext(), "apiKey").equals("ND") && SharedPref.getValueFromSharedPreference(getApplicationContext(), "isVerified").equals("yes")) {
                        // Before opening the menu, it checks push registration, calls
                        // AppController.updateUserVersionCode, and fills notification and
                        // loadimages with "true" when they hold "ND".
                        checkGCMRegistration();

                        AppController.updateUserVersionCode(getApplicationContext());

                        if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "notification").equals("ND")) {
                            SharedPref.SetValueInSharedPreference(SpllashActivity.this.getApplicationContext(), "notification", "true");
                        }

                        if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "loadimages").equals("ND")) {
                            SharedPref.SetValueInSharedPreference(SpllashActivity.this.getApplicationContext(), "loadimages", "true");
                        }

                        startActivity(new Intent(SpllashActivity.this, MenuActivity.class));
                    } else if (!SharedPref.getValueFromSharedPreference(getApplicationContext(), "apiKey").equals("ND")) {
                        startActivity(new Intent(SpllashActivity.this, VerificationActivity.class));
                    } else {
                        startActivity(new Intent(SpllashActivity.this, LoginActivity.class));
                    }
                }
            };

            // Start the timer
            RunSplash.schedule(ShowSplash, 3000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A splash left within the delay routes no more; onResume schedules it again.
        if (RunSplash != null) {
            RunSplash.cancel();
        }
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Registers with GCM when gcmid is "ND". Otherwise it sends the stored id through
     * AppController.registerUser when gcmidonourserver is "ND" or "false", and does nothing for
     * any other value.
     */
    public void checkGCMRegistration() {
        if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "gcmid").equals("ND")) {
            // Register GCM...
            AppController.registerOnGcm(getApplicationContext());
        } else {
            if (SharedPref.getValueFromSharedPreference(getApplicationContext(), "gcmidonourserver").equals("ND") || SharedPref.getValueFromSharedPreference(getApplicationContext(), "gcmidonourserver").equals("false")) {
                AppController.registerUser(getApplicationContext(), SharedPref.getValueFromSharedPreference(getApplicationContext(), "gcmid"));
            }
        }
    }

}
