/*
 * Shows the outcome of a label check handed over by the launching screen. parseIntent reads a
 * serialized result model from the "bundle" extra and scores it against a threshold.
 * updateResultView then sets the icon, the message and which buttons appear. onCreate must bind
 * the views and load the threshold before parseIntent runs, because the check compares against
 * that field and writes to the bound views. onClick routes the visible buttons: tracing opens
 * TraceSourceActivity with the model's QR code, the retake button reopens CameraActivity, and the
 * cause button shows a dialog.
 */
package com.rensanix.labeltrace.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.util.Logger;
import com.rensanix.labeltrace.model.IdentifyResultModel;

public class IdentifyResultActivity extends BaseActivity {

    private static final String logTag = IdentifyResultActivity.class.getSimpleName();

    @BindView(R.id.iv_identify_icon)
    ImageView iv_identify_icon;

    @BindView(R.id.tv_identify_result)
    TextView tv_identify_result;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.btn_trace_source)
    Button btn_trace_source;

    @BindView(R.id.btn_contact_service)
    Button btn_contact_service;

    @BindView(R.id.btn_cause)
    Button btn_cause;

    /**
     * Set by parseIntent from the "identifyResult" serializable; stays null when the bundle or the
     * model is missing.
     */
    private IdentifyResultModel identifyResult = null;
    /**
     * Minimum score a status-0 result needs to count as a match; loaded from preferences in
     * onCreate.
     */
    private float threshold;
    private String imagePath;
    /**
     * Taken from the model in parseIntent; btn_trace_source refuses to continue while it is null
     * or empty.
     */
    private String qrCode;

    /**
     * Success shows only the trace button. Failure hides it, shows the cause button and relabels
     * btn_contact_service as a retake-photo action whose click reopens the camera.
     */
    private void updateResultView(boolean isSuccess) {
        if(isSuccess) {
            iv_identify_icon.setImageResource(R.drawable.img_yes);
            btn_cause.setVisibility(View.GONE);
            btn_contact_service.setVisibility(View.GONE);
            btn_trace_source.setVisibility(View.VISIBLE);
            tv_identify_result.setText("标签鉴别信息匹配\n可继续查看溯源信息");
        }else{
            iv_identify_icon.setImageResource(R.drawable.img_no);
            btn_cause.setVisibility(View.VISIBLE);
            btn_contact_service.setText("继续拍照确认");
            btn_contact_service.setVisibility(View.VISIBLE);
            btn_trace_source.setVisibility(View.GONE);
            tv_identify_result.setText("标签鉴别信息不匹配\n建议联系官方客服");
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if(bundle == null) {
                Logger.logError(logTag, "Bundle is null");
                updateResultView(false);
            }else{
                identifyResult = (IdentifyResultModel) bundle.getSerializable("identifyResult");
                if(identifyResult != null) {
                    imagePath = intent.getStringExtra("imgPath");
                    // Each failed check adds one, so the total runs from 0 to 2, and any non-zero
                    // total selects the failure view.
                    int failCount = 0;
                    int status = identifyResult.getStatus();
                    float riskValue = identifyResult.getScore();
                    String codeSource = identifyResult.getGravure();
                    String riskCodeName = "";
                    String codeSourceName = "";
                    qrCode = identifyResult.getQrCode();
                    String time = intent.getStringExtra("time");
                    // A non-zero status fails outright without looking at the score.
                    if(status != 0) {
                        riskCodeName = riskCodeName + "假 ";
                        failCount ++;
                    }else{
                        // With the default threshold 0.3, a score of 0.5 passes and 0.2 fails; a
                        // score equal to the threshold passes.
                        if(riskValue >= threshold) {
                            riskCodeName = riskCodeName + "真 ";
                        }else{
                            riskCodeName = riskCodeName + "假 ";
                            failCount ++;
                        }
                    }
                    // Only the exact string "1" passes, and any other value fails. Calling equals
                    // on the literal keeps a null gravure from throwing.
                    if("1".equals(codeSource)) {
                        codeSourceName = "真 " + codeSource + "\n" + time;
                    }else{
                        codeSourceName = "假 " + codeSource + "需进一步确认\n" + time;
                        failCount ++;
                    }
                    if(failCount != 0) {
                        updateResultView(false);
                    }else{
                        updateResultView(true);
                    }
                }else{
                    Logger.logError(logTag, "IdentifyResultModel is null");
                    updateResultView(false);
                    // Overwrites the failure message set just above with a generic retrieval-error
                    // message.
                    tv_identify_result.setText("错误,获取信息失败");
                }
            }
        }else{
            // With no intent, the view is left as the layout defines it.
            Logger.logError(logTag, "intent is null ");
        }
    }

    private void showCauseDialog() {
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.dialog_cause, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(textEntryView);
        final AlertDialog dialog = builder.create();
        // The dialog is shown before its window is styled below. btn_ok is looked up in the
        // inflated view, so its click dismisses this same dialog.
        dialog.show();
        Button btn_ok = textEntryView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logError(logTag, "点击了确定");
                dialog.dismiss();
            }
        });
        //设置dialog的背景，并设置半透明
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Dims the screen behind the dialog at 85 percent.
        window.setDimAmount(0.85f);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // There is no break here, so after starting CameraActivity the case falls through to
            // finish and this screen closes.
            case R.id.btn_contact_service:
                Intent intentLabel = new Intent(context, CameraActivity.class);
                startActivity(intentLabel);
            case R.id.ib_title_left:
                this.finish();
                break;
            case R.id.btn_trace_source:
                // qrCode is null whenever parseIntent found no model, so this check also covers
                // those error paths.
                if(TextUtils.isEmpty(qrCode)) {
                    Logger.logError(logTag, "二维码信息为空");
                    Toast.makeText(this, "二维码信息为空", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(this, TraceSourceActivity.class);
                    intent.putExtra("qrCode", qrCode);
                    startActivity(intent);
                }
                break;
            // Falls into default, which only breaks.
            case R.id.btn_cause:
                showCauseDialog();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_identify_result);
        ButterKnife.bind(this);
        // Read before parseIntent because the score comparison uses this field; 0.3 applies when
        // the key was never stored.
        threshold = preferences.getFloat("xwsThreshold", 0.3f);
        tv_title.setText("鉴别结果");
        parseIntent();
    }
}
