/*
 * Shows the app version and edits scanning settings kept in shared preferences: a blurry
 * threshold, two switches, a float threshold and three align scores. initViews fills each field
 * from its key with a default, and onDestroy writes the values back under the same keys, so the
 * two methods must keep their keys and types in step. Clicks open the agreements or a test screen,
 * close the screen, or log out. Logging out clears the access token and phone in userInfo and
 * starts LoginActivity.
 */
package com.rensanix.labeltrace.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.util.Logger;

public class SettingActivity extends BaseActivity {
    private static final String TAG = SettingActivity.class.getSimpleName();

    /**
     * Bound in onCreate through SettingActivity_ViewBinding.
     */
    @BindView(R.id.tv_title) TextView tv_title;
    @BindView(R.id.tv_version) TextView tv_version;
    @BindView(R.id.et_blurryThreshold) EditText et_blurryThreshold;
    @BindView(R.id.et_xwsThreshold) EditText et_xwsThreshold;
    @BindView(R.id.et_alignScore) EditText et_alignScore;
    @BindView(R.id.et_alignScore2) EditText et_alignScore2;
    @BindView(R.id.et_alignScore3) EditText et_alignScore3;
    @BindView(R.id.switch_blurry) Switch switch_blurry;
    @BindView(R.id.switch_saveImg) Switch switch_saveImg;
    @BindView(R.id.tv_agreement) TextView tv_agreement;
    @BindView(R.id.btn_test) Button btn_test;
    @BindView(R.id.cl_setting) ConstraintLayout cl_setting;

    /**
     * Dispatches by view id; ids without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout:
                logout();
                break;
            case R.id.tv_agreement_user:
                // The index travels as the "agreement" extra: 0 from the user-agreement view, 1
                // from tv_agreement.
                openAgreement(0);
                break;
            case R.id.tv_agreement:
                openAgreement(1);
                break;
            case R.id.btn_test:
                startActivity(new Intent(context, TestActivity.class));
                break;
            case R.id.ib_title_left:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_setting);
        // bind must follow setContentView, and initViews must follow bind, because it writes to
        // the bound views.
        ButterKnife.bind(this);

        initViews();
    }

    private void openAgreement(int index) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtra("agreement", index);
        startActivity(intent);
    }

    private void initViews() {
        // The test button and cl_setting start hidden, and nothing here shows them again.
        btn_test.setVisibility(View.GONE);
        cl_setting.setVisibility(View.GONE);

        tv_title.setText("设置");
        PackageManager manager = getPackageManager();
        try {
            // Flag 0 asks for no extra package data. A missing package only logs, leaving the
            // version text as the layout set it.
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String versionName = info.versionName;
            tv_version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(TAG, "获取版本信息失败", e);
        }
        // blurryThreshold is stored as a String with default "30"; the other numbers use typed
        // float and int keys.
        et_blurryThreshold.setText(preferences.getString("blurryThreshold", "30"));
        switch_blurry.setChecked(preferences.getBoolean("blurrySwitch", true));
        switch_saveImg.setChecked(preferences.getBoolean("saveImg", true));
        // %s prints the number through toString, so the default 0.3f shows as "0.3" and the
        // alignScore2 default shows as "9".
        et_xwsThreshold.setText(String.format("%s", preferences.getFloat("xwsThreshold", 0.3f)));
        et_alignScore.setText(String.format("%s", preferences.getFloat("alignScore", 0.3f)));
        et_alignScore2.setText(String.format("%s", preferences.getInt("alignScore2", 9)));
        et_alignScore3.setText(String.format("%s", preferences.getInt("alignScore3", 4)));

    }

    private void logout() {

        // Only the access token and the phone are cleared here.
        userInfo.setAccessToken("");
        userInfo.setPhone("");
        startActivity(new Intent(context, LoginActivity.class));
        Toast.makeText(context, "注销成功", Toast.LENGTH_SHORT).show();
        // Closes settings after starting the login screen.
        finish();
    }

    /**
     * Settings are saved only when the screen is destroyed. A number that does not parse keeps its
     * saved value, and the others are still written; the blurry threshold is stored as typed once
     * it parses, since the camera parses it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Parsed only to check that it is a number. Typed text such as "30.5" is stored
            // unchanged, while "abc" leaves the stored value as it was.
            Double.parseDouble(et_blurryThreshold.getText().toString());
            preferences.edit().putString("blurryThreshold", et_blurryThreshold.getText().toString()).apply();
        } catch (NumberFormatException e) {
            Logger.logException(TAG, "blurryThreshold", e);
        }
        // Switch states always save, whatever the text fields hold.
        preferences.edit().putBoolean("blurrySwitch", switch_blurry.isChecked()).apply();
        preferences.edit().putBoolean("saveImg", switch_saveImg.isChecked()).apply();
        try {
            // For example, "0.45" stores 0.45f, while an empty field throws NumberFormatException
            // and keeps the old value.
            preferences.edit().putFloat("xwsThreshold", Float.parseFloat(et_xwsThreshold.getText().toString())).apply();
        } catch (NumberFormatException e) {
            Logger.logException(TAG, "xwsThreshold", e);
        }
        try {
            preferences.edit().putFloat("alignScore", Float.parseFloat(et_alignScore.getText().toString())).apply();
        } catch (NumberFormatException e) {
            Logger.logException(TAG, "alignScore", e);
        }
        try {
            // Integer.parseInt rejects "9.0", so a decimal typed here keeps the previous
            // alignScore2.
            preferences.edit().putInt("alignScore2", Integer.parseInt(et_alignScore2.getText().toString())).apply();
        } catch (NumberFormatException e) {
            Logger.logException(TAG, "alignScore2", e);
        }
        try {
            preferences.edit().putInt("alignScore3", Integer.parseInt(et_alignScore3.getText().toString())).apply();
        } catch (NumberFormatException e) {
            Logger.logException(TAG, "alignScore3", e);
        }
        Logger.logError(TAG, "onDestroy");
    }
}
