/*
 * getApi builds a fresh OkHttp client and Retrofit service on every call. init must run first:
 * BaseActivity calls it in onCreate, and it stores the preference store that the token interceptor
 * reads. The optional system property redirects requests to another server, and callbacks come
 * back on the main looper. Map parameters are sent as JSON bodies and identify as multipart.
 */
package com.rensanix.labeltrace.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.rensanix.labeltrace.model.IdentifyResultModel;
import com.rensanix.labeltrace.util.PreferenceStore;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Builds the backend service; maps go as JSON bodies, where a null value is left out. The system
 * property labeltrace.server (for example http://127.0.0.1:8090) replaces the scheme and host of
 * the given base URL; unset, the URL stands.
 */
public class ApiFactory {

    /**
     * Read on every getApi call, so setting it changes only services built afterwards.
     */
    public static final String SERVER_PROPERTY = "labeltrace.server";

    /**
     * Static and null until init runs; a withToken request sent before then fails inside the
     * interceptor.
     */
    private static PreferenceStore userInfo;

    public interface Api {
        @GET("auth/publicKey")
        Call<ResponseBody> getPublicKey();

        @GET("auth/captcha")
        Call<ResponseBody> getCaptcha();

        @POST("auth/smsCode")
        Call<ResponseBody> getVerificationCode(@Body Map<String, String> params);

        @POST("auth/login")
        Call<ResponseBody> login(@Body Map<String, String> params);

        @POST("label/identify")
        Call<IdentifyResultModel> identify(@Body MultipartBody body);

        @POST("label/identifyCrown")
        Call<ResponseBody> identifyCrown(@Body Map<String, String> params);

        @POST("trace/qrCodeTrace")
        Call<ResponseBody> qrCodeTrace(@Body Map<String, String> params);
    }

    public static void init(Context context) {
        userInfo = new PreferenceStore(context);
    }

    /**
     * withToken sends the stored access token as a bearer header. Callbacks run on the main
     * thread.
     */
    public static Api getApi(String baseUrl, final boolean withToken) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, and so does the
        // property value below.
        HttpUrl url = HttpUrl.get(baseUrl);
        String server = System.getProperty(SERVER_PROPERTY);
        // TextUtils.isEmpty treats null as empty, so an unset property and an empty one both leave
        // the URL alone.
        if (!TextUtils.isEmpty(server)) {
            HttpUrl target = HttpUrl.get(server);
            url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        }
        // The token is read when each request is sent, not when the service is built, so a login
        // after getApi still applies to later calls.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            if (withToken) {
                // header replaces any Authorization value already on the request.
                request = request.newBuilder().header("Authorization", "Bearer " + userInfo.getToken()).build();
            }
            return chain.proceed(request);
        }).build();
        // Used as the callback executor, so enqueue callbacks run on the UI thread and may touch
        // views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }
}
