/*
 * Every screen extends this class and calls super.onCreate first, which fills the shared fields
 * and hands the network layer its preference store. Subclasses then call initWindow before
 * setContentView and handle taps in onClick. The fields are only set in onCreate, so they are null
 * before it runs.
 */
package com.rensanix.labeltrace.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rensanix.labeltrace.network.ApiFactory;
import com.rensanix.labeltrace.util.PreferenceStore;

import java.io.File;

/**
 * Base of every screen: the shared preferences, the logged-in user and the app folder. Layouts
 * wire their clickable views to onClick, which each screen overrides.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    protected Context context;
    /**
     * The default preferences, where the settings screen stores thresholds and switches.
     */
    protected SharedPreferences preferences;
    protected PreferenceStore userInfo;
    /**
     * The LabelTrace folder on external storage, ending with a separator; models live in its
     * model folder.
     */
    protected String basePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        userInfo = new PreferenceStore(this);
        // Done on every screen's creation so that token-carrying requests can read the stored
        // token whichever screen opens first.
        ApiFactory.init(this);
        // With external storage at /sdcard this gives /sdcard/LabelTrace/, so a caller appends
        // just "model" to reach the model folder.
        basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "LabelTrace" + File.separator;
    }

    /**
     * Screens draw their own title bar, so the theme's action bar is hidden.
     */
    protected void initWindow() {
        // getSupportActionBar is null when the theme has no action bar, so the check avoids a
        // NullPointerException there.
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Empty default, so screens without clickable views need no override.
     */
    @Override
    public void onClick(View v) {
    }
}
