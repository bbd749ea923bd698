/*
 * Lets the user type two ten-character crown numbers and submits them with the label's QR code for
 * a second check. Each field's watcher calls updateDigits, which shows the text one uppercase
 * character per cell. It also keeps codeMap holding a row only while that row has exactly ten
 * characters. readIntent copies the model, image path and time from the launching intent, and the
 * identify button sends qrCode and both rows through ApiFactory. A status-0 reply forwards the
 * same model, image path and time to IdentifyResultActivity; other outcomes show a toast. onCreate
 * runs initViews first, because later steps use the list, map and input manager it creates.
 */
package com.rensanix.labeltrace.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.adapter.CrownAdapter;
import com.rensanix.labeltrace.network.ApiFactory;
import com.rensanix.labeltrace.util.Logger;
import com.rensanix.labeltrace.model.IdentifyResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InputCrownActivity extends BaseActivity {

    private static final String logTag = InputCrownActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.et_crown_one)
    EditText et_crown_one;

    @BindView(R.id.et_crown_only)
    EditText et_crown_only;

    @BindView(R.id.et_crown_two)
    EditText et_crown_two;

    @BindView(R.id.iv_crown_label)
    ImageView iv_crown_label;

    @BindView(R.id.rv_crown)
    RecyclerView recyclerView;

    @BindView(R.id.btn_identify_again)
    Button btn_identify_again;

    @BindView(R.id.tv_input1)
    TextView tv_input1;

    @BindView(R.id.tv_input2)
    TextView tv_input2;

    @BindView(R.id.tv_input3)
    TextView tv_input3;

    @BindView(R.id.tv_input4)
    TextView tv_input4;

    @BindView(R.id.tv_input5)
    TextView tv_input5;

    @BindView(R.id.tv_input6)
    TextView tv_input6;

    @BindView(R.id.tv_input7)
    TextView tv_input7;

    @BindView(R.id.tv_input8)
    TextView tv_input8;

    @BindView(R.id.tv_input9)
    TextView tv_input9;

    @BindView(R.id.tv_input10)
    TextView tv_input10;

    @BindView(R.id.tv_input1_two)
    TextView tv_input1_two;

    @BindView(R.id.tv_input2_two)
    TextView tv_input2_two;

    @BindView(R.id.tv_input3_two)
    TextView tv_input3_two;

    @BindView(R.id.tv_input4_two)
    TextView tv_input4_two;

    @BindView(R.id.tv_input5_two)
    TextView tv_input5_two;

    @BindView(R.id.tv_input6_two)
    TextView tv_input6_two;

    @BindView(R.id.tv_input7_two)
    TextView tv_input7_two;

    @BindView(R.id.tv_input8_two)
    TextView tv_input8_two;

    @BindView(R.id.tv_input9_two)
    TextView tv_input9_two;

    @BindView(R.id.tv_input10_two)
    TextView tv_input10_two;

    /**
     * Passed unchanged to IdentifyResultActivity on a status-0 reply; this screen reads only its
     * QR code.
     */
    private IdentifyResultModel identifyResult = null;
    /**
     * Path to the photo file; it is decoded for iv_crown_label and forwarded with the result.
     */
    private String imagePath;
    /**
     * A null or empty qrCode stops btn_identify_again before any request is made.
     */
    String qrCode;
    private String time;
    /**
     * Backs the RecyclerView adapter. It is created in initViews, so the adapter must be built
     * after that call.
     */
    private ArrayList<String> crownList;
    private CrownAdapter crownAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * Holds complete rows only: key 0 for et_crown_one and key 1 for et_crown_two, each a
     * ten-character uppercase string.
     */
    private Map<Integer,String> codeMap;

    /**
     * Logs the first two callbacks and redraws the first row's cells after every edit.
     */
    TextWatcher crownOneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.logInfo(logTag, String.format(" beforeTextChanged_one s:%s, start:%s, after:%s , count:%s", s, start, after,count));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logInfo(logTag, String.format(" onTextChanged_one s:%s, start:%s, before:%s , count:%s", s, start, before,count));
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateDigits(true,s);
        }
    };

    /**
     * Works like crownOneWatcher for the second row, and also jumps focus back to row one when row
     * two is emptied.
     */
    TextWatcher crownTwoWatcher = new TextWatcher() {
        boolean ignoreChanges;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.logInfo(logTag, String.format(" beforeTextChanged_two s:%s, start:%s, after:%s , count:%s", s, start, after,count));
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.logInfo(logTag, String.format(" onTextChanged_two s:%s, start:%s, before:%s , count:%s", s, start, before,count));
        }
        @Override
        public void afterTextChanged(Editable s) {
            updateDigits(false,s);
            // Moves focus back to the first row once the second is emptied.
            if(s.length() == 0) {
                focusInput(true);
            }
        }
    };

    /**
     * Focuses the chosen field, puts the cursor after its last character and asks for the soft
     * keyboard. inputMethodManager must already be set by initViews.
     */
    private void focusInput(boolean focusOne) {
        if(focusOne) {
            et_crown_one.requestFocus();
            et_crown_one.setSelection(et_crown_one.getText().length());
            inputMethodManager.showSoftInput(et_crown_one, 0);
        }else{
            et_crown_two.requestFocus();
            et_crown_two.setSelection(et_crown_two.getText().length());
            inputMethodManager.showSoftInput(et_crown_two, 0);
        }
    }

    /**
     * rowOne true handles the first row. The text is uppercased before display, and each of the ten
     * cells shows one character.
     */
    private void updateDigits(boolean rowOne,CharSequence s) {
        String str;
        int length;
        if(rowOne) {
            str = et_crown_one.getText().toString().toUpperCase();
            length = str.length();
            Logger.logInfo(logTag, "afterTextChanged " + str + " len:" + str.length());
            // All ten cells are cleared first, so deleting characters leaves the trailing cells
            // blank.
            tv_input1.setText("");
            tv_input2.setText("");
            tv_input3.setText("");
            tv_input4.setText("");
            tv_input5.setText("");
            tv_input6.setText("");
            tv_input7.setText("");
            tv_input8.setText("");
            tv_input9.setText("");
            tv_input10.setText("");
            // Each case falls through to the lower ones, so filling starts at the last used cell
            // and goes down. For "AB12", case 4 sets cell 4 to "2", then cells 3, 2 and 1 get "1",
            // "B" and "A". A length over ten matches no case, so every cell stays empty.
            switch (length) {
                case 10:
                    tv_input10.setText(str.subSequence(9, 10));
                case 9:
                    tv_input9.setText(str.subSequence(8, 9));
                case 8:
                    tv_input8.setText(str.subSequence(7, 8));
                case 7:
                    tv_input7.setText(str.subSequence(6, 7));
                case 6:
                    tv_input6.setText(str.subSequence(5, 6));
                case 5:
                    tv_input5.setText(str.subSequence(4, 5));
                case 4:
                    tv_input4.setText(str.subSequence(3, 4));
                case 3:
                    tv_input3.setText(str.subSequence(2, 3));
                case 2:
                    tv_input2.setText(str.subSequence(1, 2));
                case 1:
                    tv_input1.setText(str.subSequence(0, 1));
                default:
                    break;
            }
            // Until initViews has created codeMap, only the cells are updated.
            if(codeMap == null) {
                return;
            }
            // A row counts only at exactly ten characters. Nine or eleven characters remove key 0,
            // so submitIdentify then gets null for this row.
            if(length == 10) {
                codeMap.put(0, str);
                Logger.logInfo(logTag, "加入map值1 " + str);
            }else{
                codeMap.remove(0);
                Logger.logInfo(logTag, "删除map中的值1");
            }
        }else{
            // The second row repeats the first branch with the _two cells and key 1.
            tv_input1_two.setText("");
            tv_input2_two.setText("");
            tv_input3_two.setText("");
            tv_input4_two.setText("");
            tv_input5_two.setText("");
            tv_input6_two.setText("");
            tv_input7_two.setText("");
            tv_input8_two.setText("");
            tv_input9_two.setText("");
            tv_input10_two.setText("");
            str = et_crown_two.getText().toString().toUpperCase();
            length = str.length();
            switch (length) {
                case 10:
                    tv_input10_two.setText(str.subSequence(9, 10));
                case 9:
                    tv_input9_two.setText(str.subSequence(8, 9));
                case 8:
                    tv_input8_two.setText(str.subSequence(7, 8));
                case 7:
                    tv_input7_two.setText(str.subSequence(6, 7));
                case 6:
                    tv_input6_two.setText(str.subSequence(5, 6));
                case 5:
                    tv_input5_two.setText(str.subSequence(4, 5));
                case 4:
                    tv_input4_two.setText(str.subSequence(3, 4));
                case 3:
                    tv_input3_two.setText(str.subSequence(2, 3));
                case 2:
                    tv_input2_two.setText(str.subSequence(1, 2));
                case 1:
                    tv_input1_two.setText(str.subSequence(0, 1));
                default:
                    break;
            }
            if(codeMap == null) {
                return;
            }
            // As with the first row, key 1 is present only while the text is exactly ten
            // characters long.
            if(length == 10) {
                codeMap.put(1, str);
                Logger.logInfo(logTag, "加入map值2 " + str);
            }else{
                codeMap.remove(1);
                Logger.logInfo(logTag, "删除map中的值2");
            }
        }
    }

    /**
     * Creates the input manager, the list and codeMap before attaching the watchers, so any later
     * edit finds codeMap set. The focus listeners only log.
     */
    private void initViews() {
        tv_title.setText("输入冠字号");
        inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        crownList = new ArrayList<>();
        codeMap = new HashMap<>();
        et_crown_one.addTextChangedListener(crownOneWatcher);
        et_crown_two.addTextChangedListener(crownTwoWatcher);
        et_crown_one.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Logger.logDebug(logTag, "onFocusChange one:" + b);
            }
        });
        et_crown_two.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                Logger.logDebug(logTag, "onFocusChange two:" + b);
            }
        });
    }

    /**
     * Missing data is only logged here, and the screen stays open. qrCode then stays null, which
     * blocks submission.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle");
            if(bundle == null) {
                Logger.logError(logTag, "Bundle is null");
            }else{
                identifyResult = (IdentifyResultModel) bundle.getSerializable("identifyResult");
                if(identifyResult != null) {
                    imagePath = intent.getStringExtra("imgPath");
                    // decodeFile returns null for a file it cannot decode, and the image view then
                    // keeps its layout content.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    if(bitmap != null) {
                        iv_crown_label.setImageBitmap(bitmap);
                    }
                    qrCode = identifyResult.getQrCode();
                    // Identification time; it is only forwarded to IdentifyResultActivity.
                    time = intent.getStringExtra("time");
                }else{
                    Logger.logError(logTag, "IdentifyResultModel is null");
                }
            }
        }else{
            Logger.logError(logTag, "intent is null ");
        }
    }

    /**
     * Sends the QR code and the stored crown numbers asynchronously. A missing map entry is left
     * out of the request.
     */
    private void submitIdentify() {
        try {
            Map<String,String> map = new HashMap<>();
            // codeMap.get returns null for a row that is not exactly ten characters long, so
            // either code value may be null here.
            map.put("grcCode",qrCode);
            map.put("codeTop",codeMap.get(0));
            map.put("codeBottom",codeMap.get(1));
            Call<ResponseBody> rmbIdentify = ApiFactory.getApi("https://service.example/zuul/", true).identifyCrown(map);
            rmbIdentify.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.logException(logTag, "请求失败：", t);
                    Toast.makeText(context, "网络请求出错！！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Logger.logError(logTag, "解析response：" + response);
                    try {
                        // A null body or a non-JSON reply throws here and ends in the generic
                        // network-error toast of the catch below.
                        String str = response.body().string();
                        Logger.logInfo(logTag, "rmbIdentify json:" + str);
                        JSONObject jsonObject = new JSONObject(str);
                        // A missing or non-numeric status becomes -1 and takes the default branch.
                        int status = jsonObject.optInt("status", -1);
                        String message = jsonObject.optString("msg");
                        Toast toast = null;
                        switch (status) {
                            /**
                             * 0--鉴伪成功
                             * 1--二维码不存在
                             */
                            case 0:
                                // Forwards the model and extras this screen received, not the
                                // reply body, so IdentifyResultActivity runs its checks on the
                                // original result.
                                Intent intent = new Intent(context, IdentifyResultActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtra("qrCode", qrCode);
                                bundle.putSerializable("identifyResult", identifyResult);
                                intent.putExtra("bundle",bundle);
                                intent.putExtra("imgPath",imagePath);
                                intent.putExtra("time", time);	//鉴别时间
                                startActivity(intent);
                                // Returns before toast.show, because this case leaves toast null.
                                return;
                            case 1:
                                toast = Toast.makeText(context, "不存在此二维码", Toast.LENGTH_SHORT);
                                break;
                            case 2:
                                toast = Toast.makeText(context, "输入的冠字号不能通过验证，请核对是否输入正确", Toast.LENGTH_SHORT);
                                break;
                            case 3:
                                toast = Toast.makeText(context, "输入的冠字号不能验证", Toast.LENGTH_SHORT);
                                break;
                            default:
                                // Any other status shows the server's error text appended to the
                                // message, or nothing extra when that field is absent.
                                String error = jsonObject.optString("error");
                                toast = Toast.makeText(context, "网络错误"+error, Toast.LENGTH_SHORT);
                                break;
                        }
                        toast.show();
                    }catch (Exception e) {
                        Logger.logException(logTag, "rmbIdentify onResponse error", e);
                        Toast.makeText(context, "网络错误", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e) {
            // Anything thrown while building or enqueuing the call lands here and is only logged,
            // with no message to the user.
            Logger.logException(logTag, "identifyCrown", e);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap on each row's container focuses the matching EditText and raises the keyboard.
            case R.id.cl_input_one:
                Logger.logInfo(logTag, "点击输入框");
                focusInput(true);
                break;
            case R.id.cl_input_two:
                Logger.logInfo(logTag, "点击输入框2");
                // Tapping the second row types into it, empty or not.
                focusInput(false);
                break;
            case R.id.btn_identify_again:
                // Only a missing QR code is checked. Incomplete crown rows are not checked and are
                // sent as null values.
                if(TextUtils.isEmpty(qrCode)) {
                    Logger.logError(logTag, "二维码信息为空");
                    Toast.makeText(this, "二维码信息为空", Toast.LENGTH_SHORT).show();
                }else{
                    submitIdentify();
                }
                break;
            case R.id.ib_title_left:
                this.finish();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        setContentView(R.layout.activity_input_crown);
        ButterKnife.bind(this);
        // Must run before the adapter is built, because it creates crownList.
        initViews();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(layoutManager);
        crownAdapter = new CrownAdapter(R.layout.item_crown,crownList,context);
        recyclerView.setAdapter(crownAdapter);
        crownAdapter.a(new BaseQuickAdapter.a_2() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
               switch (view.getId()) {
                   // Only the delete view of an item acts: the entry at position is removed from
                   // crownList, which was passed to the adapter on construction, and then
                   // crownAdapter.c() is called.
                   case R.id.tv_crown_item_delete:
                       crownList.remove(position);
                       crownAdapter.c();
                       break;
               }
            }
        });
        // Runs last, after binding, so the decoded image can be placed in iv_crown_label.
        readIntent();
    }

}
