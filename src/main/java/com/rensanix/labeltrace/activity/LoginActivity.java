/*
 * Runs a phone-number login that needs an SMS code, an image captcha and the server's RSA public
 * key. onResume loads a captcha into the image view and, while none is held, the public key. The
 * results sit in captchaId and publicKey, which login() checks before it sends anything. Asking
 * for an SMS code starts a 60-second countdown on a main-looper Handler, and onClick refuses a new
 * request until it reaches zero. A successful login stores the tokens in userInfo, records the
 * phone in a history set kept in preferences under "user" for the autocomplete box, and closes the
 * screen.
 */
package com.rensanix.labeltrace.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.network.ApiFactory;
import com.rensanix.labeltrace.util.Logger;
import com.rensanix.labeltrace.util.RsaUtil;
import com.rensanix.labeltrace.model.TokenData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Filled by ButterKnife.bind in onCreate through LoginActivity_ViewBinding, so these views are
     * null until setContentView and bind have run.
     */
    @BindView(R.id.et_input_verify_message) EditText et_input_verify_message;
    @BindView(R.id.tv_verify_send_message) TextView tv_verify_send;
    @BindView(R.id.btn_login) Button btn_login;
    @BindView(R.id.actv_input_phone) AutoCompleteTextView actv_input_phone;
    @BindView(R.id.iv_verify_img) ImageView iv_verify_img;
    @BindView(R.id.et_input_verify) EditText et_input_verify;

    /**
     * Backs the phone box's dropdown; its list is rebuilt from phoneHistory after each successful
     * login.
     */
    ArrayAdapter<String> phoneAdapter;
    /**
     * Mutable copy of the phone numbers stored under "user"; being a set, a number logged in twice
     * is kept once.
     */
    Set<String> phoneHistory;

    /**
     * Id returned with the current captcha image. It is set to null whenever fetching fails, and
     * login() stops while it is empty.
     */
    String captchaId;
    /**
     * Key text from the server, passed to RsaUtil.loadPublicKey on each login. Once fetched it
     * stays set, so onResume fetches it only while it is empty.
     */
    String publicKey;

    // Counts down once per second until the SMS code may be requested again
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        // Only what 0 is handled. Each tick decrements, shows the remaining seconds and posts the
        // next tick one second later. At zero it restores the yellow background and the send label
        // and posts nothing, which ends the chain. Starting from 60, the label shows 59 down to 0,
        // and the reset comes on the 61st tick, about 60 seconds after the send.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (countdownSeconds > 0) {
                    tv_verify_send.setBackgroundResource(R.drawable.bg_radius_gray);
                    countdownSeconds--;
                    tv_verify_send.setText(String.format("%ss后重新发送", countdownSeconds));
                    countdownHandler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    tv_verify_send.setBackgroundResource(R.drawable.bg_radius_yellow);
                    tv_verify_send.setText("发送验证码");
                }
            }
        }
    };

    /**
     * Shared by the handler and onClick; a value of 0 or less means a new SMS code may be
     * requested.
     */
    private int countdownSeconds = 0;

    /**
     * Asynchronous. publicKey is written only when the reply has status 0; on any other outcome it
     * keeps its previous value and a toast is shown.
     */
    private void fetchPublicKey() {
        ApiFactory.getApi("https://api.example/zuul/", false).getPublicKey().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.logException(TAG, "getVerifyImg onFailure", t);
                Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Toast toast;
                    if (response.isSuccessful()) {
                        // string() reads and consumes the body, so it can be read only once.
                        String content = response.body().string();
                        Logger.logInfo(TAG, "getVerifyImg onResponse " + content);

                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        // optInt yields 0 when "status" is absent, so a body without that key
                        // takes this branch and publicKey becomes the "publicKey" value or an
                        // empty string.
                        if (status == 0) {
                            publicKey = jsonObject.optString("publicKey");
                            return;
                        } else
                            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT);
                    }
                    // Reached only on the failure branches, because the success branch has already
                    // returned.
                    toast.show();
                } catch (Exception e) {
                    Logger.logException(TAG, "getVerifyImg onResponse error", e);
                    Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Loads a fresh captcha image and its id. It is called on every onResume and on each tap on
     * the image, so each call replaces the id that login() will send.
     */
    private void fetchCaptcha() {

        ApiFactory.getApi("https://api.example/zuul/", false).getCaptcha().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.logException(TAG, "getVerifyImg onFailure", t);
                Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Toast toast;
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        Logger.logInfo(TAG, "getVerifyImg onResponse " + content);

                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            captchaId = jsonObject.optString("id");
                            // The picture arrives as a data URL; the Base64 payload follows the comma
                            String picBase64 = jsonObject.optString("pic");
                            // A value of the form prefix,payload splits into two parts, and index
                            // 1 is the payload. Text without a comma throws
                            // ArrayIndexOutOfBoundsException, which the catch below handles by
                            // clearing captchaId.
                            String base64Url = picBase64.split(",")[1];
                            byte[] bytes = Base64.decode(base64Url, Base64.DEFAULT);
                            // decodeByteArray returns null when the bytes are not an image, which
                            // leaves the view empty while captchaId is still set.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                            iv_verify_img.setImageBitmap(bitmap);
                            return;
                        } else {
                            // Clearing the id makes login() refuse until a new captcha loads, so
                            // an id from an earlier image is not sent.
                            captchaId = null;
                            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                        }
                    } else {
                        captchaId = null;
                        toast = Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT);
                    }
                    toast.show();
                } catch (Exception e) {
                    // This also covers a failure after captchaId was already set at the top of the
                    // success branch.
                    captchaId = null;
                    Logger.logException(TAG, "getVerifyImg onResponse error", e);
                    Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Checks the phone the same way login() does (non-empty and exactly 11 characters, with the
     * characters themselves unchecked) and posts it as phoneNumber. Only a reply with status 0
     * starts the countdown. Failures show a toast and leave countdownSeconds untouched, so the
     * user can retry at once.
     */
    private void sendVerifyCode() {

        String phone = actv_input_phone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (phone.length() != 11) {
            Toast.makeText(context, "手机号错误，请检查", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phone);
        ApiFactory.getApi("https://api.example/zuul/", false).getVerificationCode(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.logException(TAG, "getVerificationCode onFailure", t);
                Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Toast toast;
                    if (response.isSuccessful()) {
                        String content = response.body().string();
                        Logger.logInfo(TAG, "getVerificationCode onResponse " + content);

                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.optInt("status");
                        String msg = jsonObject.optString("msg");
                        if (status == 0) {
                            Toast.makeText(context, "发送成功", Toast.LENGTH_SHORT).show();
                            // Sixty one-second ticks must pass before onClick allows another
                            // request.
                            countdownSeconds = 60;
                            // A tick chain left by an earlier send is dropped, so one chain runs.
                            countdownHandler.removeMessages(0);
                            countdownHandler.sendEmptyMessage(0);
                            return;
                        } else
                            toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT);
                    }
                    toast.show();
                } catch (Exception e) {
                    Logger.logException(TAG, "getVerificationCode onResponse error", e);
                    Toast.makeText(context, "发送失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Checks run in order, and each failure shows a toast and returns: phone present, phone 11
     * characters, SMS code present, captcha text present, captcha id held. Without a public key it
     * only starts fetchPublicKey and returns with no toast, so the user must press login again
     * once the key has arrived. The outer try catches exceptions thrown by encryption.
     */
    private void login() {
        try {
            String phone = actv_input_phone.getText().toString();
            String verifyMessage = et_input_verify_message.getText().toString();
            String verifyImage = et_input_verify.getText().toString();

            Logger.logInfo(TAG, String.format("login phone:%s", phone));
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (phone.length() != 11) {
                Toast.makeText(context, "手机号错误，请检查", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(verifyMessage)) {
                Toast.makeText(context, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(verifyImage)) {
                Toast.makeText(context, "图片验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(captchaId)) {
                Toast.makeText(context, "图片验证码错误，请重新获取输入", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(publicKey)) {
                fetchPublicKey();
                return;
            }

            // Phone and SMS code are sent RSA-encrypted with the server's public key
            byte[] encryptedPhone = RsaUtil.encrypt(phone.getBytes(), RsaUtil.loadPublicKey(publicKey));
            // The key text is parsed again for each value, and both values use the same key.
            byte[] encryptedCode = RsaUtil.encrypt(verifyMessage.getBytes(), RsaUtil.loadPublicKey(publicKey));
            Logger.logInfo(TAG, String.format("RSA加密后的数据 \nphone:%s\nverifyMessage:%s",
                    RsaUtil.encodeBase64(encryptedPhone), RsaUtil.encodeBase64(encryptedCode)));

            // username and password carry the Base64 ciphertexts. The captcha code goes as typed,
            // paired with the id of the image it was read from.
            Map<String, String> params = new HashMap<>();
            params.put("username", RsaUtil.encodeBase64(encryptedPhone));
            params.put("password", RsaUtil.encodeBase64(encryptedCode));
            params.put("captchaCode", verifyImage);
            params.put("captchaId", captchaId);
            ApiFactory.getApi("https://api.example/zuul/", false).login(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.logException(TAG, "login onFailure", t);
                    Toast.makeText(context, "网络出错", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Failed responses carry their message in the error body
                        ResponseBody body = response.body() != null ? response.body() : response.errorBody();
                        String content = body.string();
                        // Only status 200 can succeed; any other code is read as a JSON error
                        // carrying a "message" field.
                        if (response.code() == 200) {
                            // A 200 body that contains the substring "error" anywhere is treated
                            // as a failure, and its "message" field is shown.
                            if (content.contains("error")) {
                                JSONObject jsonObject = new JSONObject(content);
                                Toast.makeText(context, "登录失败，" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Gson gson = new Gson();
                            TokenData tokenData = gson.fromJson(content, TokenData.class);
                            Logger.logInfo(TAG, "login onResponse " + tokenData);
                            // Gson returns null for an empty body. The tokens are then left
                            // unchanged, but the login still counts as successful below.
                            if (tokenData != null) {
                                userInfo.setAccessToken(tokenData.getAccess_token());
                                userInfo.setRefreshToken(tokenData.getRefresh_token());
                            }
                            // The adapter is cleared and refilled from the set, so a repeated
                            // phone appears once. The order follows the HashSet, not recency.
                            phoneAdapter.clear();
                            phoneHistory.add(phone);
                            phoneAdapter.addAll(phoneHistory);
                            // Persists the whole history under "user", the key onCreate reads.
                            preferences.edit().putStringSet("user", phoneHistory).apply();
                            userInfo.setPhone(phone);
                            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // A body that is not JSON throws here, and the catch shows the generic
                            // failure toast.
                            JSONObject jsonObject = new JSONObject(content);
                            Toast.makeText(context, "登录失败，" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Logger.logException(TAG, "login onResponse error", e);
                        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Logger.logException(TAG, "登录出错", e);
            Toast.makeText(context, "登录出错", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.iv_verify_img:
                fetchCaptcha();
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_verify_send_message:
                Logger.logInfo(TAG, "点击发送验证码");
                // The countdown gates resending: while it is above zero, a toast says the code was
                // already sent.
                if (countdownSeconds <= 0)
                    sendVerifyCode();
                else
                    Toast.makeText(context, "验证码已发送，如未收到，请稍后再试", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks the views up in it.
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Copy the stored set, since the instance returned by SharedPreferences must not be modified
        phoneHistory = preferences.getStringSet("user", new HashSet<>());
        phoneHistory = new HashSet<>(phoneHistory);
        // Writes the copied set straight back under "user".
        preferences.edit().putStringSet("user", phoneHistory).apply();
        // The adapter gets its own list built from the set. Later changes reach it only through
        // clear and addAll in login().
        phoneAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>(phoneHistory));
        actv_input_phone.setAdapter(phoneAdapter);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick, so the countdown stops touching tv_verify_send once the screen
        // is destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new captcha is requested on every resume, replacing both the image and its id, so the
        // user must read the new image.
        fetchCaptcha();
        if (TextUtils.isEmpty(publicKey))
            fetchPublicKey();
    }
}
