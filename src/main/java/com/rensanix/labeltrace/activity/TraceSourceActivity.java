/*
 * Shows trace records for a scanned QR code. onCreate sets up the list and then calls queryTrace.
 * queryTrace sends the intent's qrCode to the tracing API and parses the JSON reply with Gson.
 * fillTraceItems turns the reply into single-entry maps in traceItems, the same list the adapter
 * shows. Tapping a row opens a dialog with its key and value, and the title-left controls return
 * to HomeActivity.
 */
package com.rensanix.labeltrace.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.adapter.TraceAdapter;
import com.rensanix.labeltrace.model.OneTrace;
import com.rensanix.labeltrace.model.TraceData;
import com.rensanix.labeltrace.model.TraceMessageResp;
import com.rensanix.labeltrace.network.ApiFactory;
import com.rensanix.labeltrace.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TraceSourceActivity extends BaseActivity {
    private static final String TAG = "TraceSourceActivity";
    @BindView(R.id.tv_title_left)
    TextView tv_title_left;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.rv_trace)
    RecyclerView recyclerView;
    @BindView(R.id.iv_label)
    ImageView iv_label;

    /**
     * Each map holds one label and its value. The adapter receives this same list object in
     * onCreate, so rows added here appear once the adapter is refreshed.
     */
    private List<Map<String, String>> traceItems;
    /**
     * When true, a blank TraceMessageResp replaces the parsed reply and fillTraceItems is skipped,
     * so the adapter is refreshed with an empty list.
     */
    private boolean debugMode = false;
    private TraceAdapter adapter;
    private String qrCode;

    /**
     * Uses only the first OneTrace. An empty list, or null data or info, throws here; the catch in
     * onResponse handles it.
     */
    private void fillTraceItems(TraceMessageResp response) {
        if (response == null) return;
        TraceData data = response.getData();
        TraceData.TraceInfo info = data.getInfo();
        List<OneTrace> list = data.getList();
        List<String> product = list.get(0).getProduct();
        for (int i = 0; i < product.size(); i++) {
            Map<String, String> map = new HashMap<>();
            // Splits on an ASCII colon first and falls back to the full-width colon. Example:
            // "产地：X" yields one part with ":", then ["产地", "X"] with "：". "a:b:c" keeps only a→b.
            // "key:" loses its empty trailing part, so it is dropped.
            String traceOrigin = product.get(i).trim();
            String[] parts = traceOrigin.split(":");
            if (parts.length < 2) {
                parts = traceOrigin.split("：");
            }
            if (parts.length >= 2) {
                map.put(parts[0], parts[1]);
                traceItems.add(map);
            }
        }
        // Four fixed rows follow the product rows in this order; the default branch is never
        // reached.
        for (int i = 0; i < 4; i++) {
            Map<String, String> map = new HashMap<>();
            String key;
            String value;
            switch (i) {
                case 0:
                    key = "证书编号";
                    value = list.get(0).getBar_code();
                    break;
                case 1:
                    key = "存证上链哈希";
                    value = list.get(0).getTx_hash();
                    break;
                case 2:
                    key = "上链时间";
                    value = list.get(0).getTime();
                    break;
                case 3:
                    key = "查询次数";
                    value = String.valueOf(info.getQuery_count());
                    break;
                default:
                    key = "null";
                    value = "null";
            }
            map.put(key, value);
            traceItems.add(map);
        }
    }

    /**
     * The key and value appear on two lines; the dialog's own OK button dismisses it.
     */
    private void showInfoDialog(String key, String value) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cause, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView tv = view.findViewById(R.id.text_qrcode_info);
        tv.setText(key + "\n" + value);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        //自定义控件
        Button btOk = view.findViewById(R.id.btn_ok);
        btOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.logError(TAG, "点击了确定");
                dialog.dismiss();
            }
        });
        // 设置背景透明
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(0.85f);
        }
    }

    private void queryTrace() {
        Intent intent = getIntent();
        // Without an intent, no request is sent and no progress dialog appears.
        if (intent == null) return;
        qrCode = intent.getStringExtra("qrCode");
        Map<String, String> params = new ArrayMap<>();
        // String concatenation turns a missing extra into the text "null" rather than a null
        // value.
        params.put("qrcCode", "" + qrCode);

        final ProgressDialog progressDialog =
                new ProgressDialog(context);
        final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Logger.logInfo(TAG, "response " + response);
                    // A null body yields a null json; Gson returns null for null input, which the
                    // check below catches.
                    String json = (response.body() != null) ? response.body().string() : null;
                    Logger.logInfo(TAG, "qrCodeTrace json:" + json);
                    TraceMessageResp resp;
                    if (debugMode) {
                        resp = new TraceMessageResp();
                    } else {
                        resp = new Gson().fromJson(json, TraceMessageResp.class);

                        if (resp == null) {
                            Logger.logError(TAG, "没有获取到溯源信息" + response);
                            Toast.makeText(context, "未查询到溯源信息", Toast.LENGTH_SHORT).show();
                            return;
                        } else if (!"SUCCESS".equals(resp.getCode())) {
                            Toast.makeText(context, "未查询到溯源信息", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        fillTraceItems(resp);
                    }
                    // The list is filled before this point, and the adapter refresh is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.a(traceItems);
                            adapter.c();
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(TAG, "qrCodeTrace", e);
                    // Catches parse errors and exceptions from fillTraceItems, such as an empty
                    // trace list.
                    Toast.makeText(context, "未查询到溯源信息", Toast.LENGTH_SHORT).show();
                } finally {
                    // Cancelled on every path, including the early returns above.
                    progressDialog.cancel();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.logException(TAG, "qrCodeTrace", t);
                // A network failure closes the dialog without a message to the user.
                progressDialog.cancel();
            }
        };
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The dialog cannot be dismissed by the user, so it stays until one of the callbacks
        // cancels it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在溯源。。。");
        progressDialog.show();
        ApiFactory.getApi("https://tracing.example/zuul/", true).qrCodeTrace(params)
                .enqueue(callback);
    }

    private void returnHome() {
        Intent intent = new Intent(context, HomeActivity.class);
        startActivity(intent);
        // Finishing keeps this screen out of the back stack once home is opened.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title-left button and text both return home.
            case R.id.ib_title_left:
            case R.id.tv_title_left:
                returnHome();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_trace_source);
        //绑定注解
        ButterKnife.bind(this);
        tv_title.setText("溯源信息");
        tv_title_left.setVisibility(View.VISIBLE);
        tv_title_left.setText("回到主界面");
        // Created before the adapter so that both refer to the same list.
        traceItems = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(manager);
        adapter = new TraceAdapter(R.layout.item_trace, traceItems, context);
        adapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                Logger.logInfo(TAG, "onItemChildClick " + position);
                Map<String, String> map = traceItems.get(position);
                // One dialog per key; since each map holds one entry, a tap normally opens one
                // dialog.
                for (String key : map.keySet()) {
                    showInfoDialog(key, map.get(key));
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Started last, once the adapter is attached, so the reply has somewhere to show.
        queryTrace();
    }
}
