/*
 * Picks one of two texts by the "agreement" extra and shows it with its title; the title bar's
 * left button closes the screen.
 */
package com.rensanix.labeltrace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rensanix.labeltrace.R;

/**
 * Shows the user agreement ("agreement" extra 0) or the privacy policy (1).
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_agreement);
        // A missing extra reads as 0, so only a non-zero value shows the privacy policy: 1 or 5
        // both give privacy, none gives the user agreement.
        boolean user = getIntent().getIntExtra("agreement", 0) == 0;
        ((TextView) findViewById(R.id.tv_title)).setText(user ? R.string.agreement_user_title : R.string.agreement_privacy_title);
        ((TextView) findViewById(R.id.tv_agreement_info)).setText(user ? R.string.agreement_user_text : R.string.agreement_privacy_text);
    }

    @Override
    public void onClick(View v) {
        // Other clicks are ignored.
        if (v.getId() == R.id.ib_title_left) {
            finish();
        }
    }
}
