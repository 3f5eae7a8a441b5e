/*
 * Shared base for the app's activities. onCreate applies the Hindi or default locale according to
 * the application's setting and records which one in hindiApplied. onRestart finishes and
 * relaunches the activity with its current intent whenever the application reports that a language
 * was chosen.
 */
package com.rallelor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rallelor.app.Rallelor;
import com.rallelor.ui.LocaleHelper;

public class BaseActivity extends AppCompatActivity{

    private boolean hindiApplied = false;
    private void restartActivity(){
        Intent intent = getIntent();
        // relaunch with the same intent
        finish();
        startActivity(intent);
    }

    public boolean isHindiApplied() {
        return hindiApplied;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (((Rallelor)getApplication()).isHindi()) {
            LocaleHelper.applyHindiLocale(this);
            hindiApplied = true;
        } else {
            LocaleHelper.applyDefaultLocale(this);
            hindiApplied = false;
        }
    }

    @Override
    protected void onRestart() {
        if (((Rallelor)getApplicationContext()).isLanguageChosen()){
            restartActivity();
        }
        super.onRestart();
    }
}
