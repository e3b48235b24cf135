package com.bm.thetrickcentre;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.bm.thetrickcentre.utils.SharedPref;

/**
 * First-run introduction. "Get started" stores "appIntro" and returns to the splash screen, which
 * then routes as usual.
 */
public class AppIntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_intro);
        getSupportActionBar().hide();

        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPref.SetValueInSharedPreference(AppIntroActivity.this, "appIntro", "yes");
                finish();
            }
        });
    }
}
