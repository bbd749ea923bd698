/*
 * Acts as the launcher's entry and the hub that opens each feature screen from its buttons. Only a
 * fresh launcher start triggers the model copy and the guide; opening Home from inside the app or
 * recreating it after a configuration change does neither.
 */
package com.rensanix.labeltrace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.util.AssetCopier;

/**
 * Home screen and launcher. Started from the launcher, it copies the bundled models to
 * basePath/model and shows the launch guide over itself.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_home);
        // A null state skips recreation after a rotation, and ACTION_MAIN limits this to a
        // launcher start, so an explicit in-app Intent shows no guide.
        if (savedInstanceState == null && Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // The copy runs on the main thread before the guide starts, so the model files are in
            // place before any other screen opens.
            AssetCopier.copyAssets(context, "model", basePath + "model");
            startActivity(new Intent(context, LaunchActivity.class));
        }
    }

    /**
     * flag chooses the text LabelIntroduceActivity shows: 0 for the label button, 1 for the
     * platform button.
     */
    private void openIntroduce(int flag) {
        Intent intent = new Intent(context, LabelIntroduceActivity.class);
        intent.putExtra("flag", flag);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_identify:
                startActivity(new Intent(context, CameraActivity.class));
                break;
            case R.id.btn_label_introduce:
                openIntroduce(0);
                break;
            case R.id.btn_platform_introduce:
                openIntroduce(1);
                break;
            case R.id.btn_setting:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.btn_login:
                startActivity(new Intent(context, LoginActivity.class));
                break;
        }
    }
}
