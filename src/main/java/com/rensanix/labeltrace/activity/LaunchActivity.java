/*
 * Shows a first-run guide made of four full-screen launch images in a swipeable banner. Clicking
 * the banner's enter or skip view finishes this activity. A click on the login button id opens the
 * camera screen.
 */
package com.rensanix.labeltrace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.util.Logger;

public class LaunchActivity extends BaseActivity {

    private static final String TAG = LaunchActivity.class.getSimpleName();
    @BindView(R.id.bgaBanner)
    BGABanner bgaBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_launch);
        ButterKnife.bind(this);
        setupBanner();
    }

    private void setupBanner() {
        // The images appear in the order given, so the enter view is reached on the last one.
        bgaBanner.setData(R.drawable.launch_1, R.drawable.launch_2, R.drawable.launch_3, R.drawable.launch_4);

        // Close the guide when the enter or skip view is clicked
        bgaBanner.setEnterSkipViewIdAndDelegate(R.id.btn_enter, R.id.tv_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                Logger.logInfo(TAG,"点击了进入或跳过");
                // Finishing removes the guide, so pressing back later does not return to it.
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                startActivity(new Intent(LaunchActivity.this, CameraActivity.class));
                break;
        }
    }
}
