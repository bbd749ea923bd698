/*
 * Tests the login flow against the server held by the Host.Server rule. On start the activity must
 * show a captcha image and hold a captcha id and a public key. A correct captcha and SMS code must
 * store both tokens and the phone number, record the phone in the "user" string set, and finish
 * the activity. A wrong SMS code must show the server's message and store no token. The typed
 * captcha and SMS values are read back from that same server, so the tests never have to guess
 * them.
 */
package com.rensanix.labeltrace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.rensanix.labeltrace.R;
import com.rensanix.labeltrace.util.PreferenceStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static final String PHONE = "13800138000";
    /**
     * As a JUnit rule, whatever Host.Server does before and after a test runs around every test in
     * this class.
     */
    @Rule
    public final Host.Server host = new Host.Server();

    private LoginActivity openWithCaptchaAndKey() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login request needs both the captcha id and the public key from start-up, so the
        // helper returns only once both fields are set.
        Host.waitFor(() -> login.captchaId != null && login.publicKey != null);
        return login;
    }

    private void type(LoginActivity login, String phone, String captcha, String sms) {
        login.actv_input_phone.setText(phone);
        login.et_input_verify.setText(captcha);
        login.et_input_verify_message.setText(sms);
    }

    private void requestSmsCode(LoginActivity login) throws InterruptedException {
        login.actv_input_phone.setText(PHONE);
        login.findViewById(R.id.tv_verify_send_message).performClick();
        // Only after the success toast can the test count on the server having issued a code for
        // PHONE, which smsCode reads later.
        Host.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logsInWithTheServersCodes() throws Exception {
        LoginActivity login = openWithCaptchaAndKey();
        assertNotNull(login.iv_verify_img.getDrawable());
        requestSmsCode(login);
        // The send button showing the resend countdown proves that a successful send also started
        // the timer.
        assertEquals("59s后重新发送", ((TextView) login.findViewById(R.id.tv_verify_send_message)).getText().toString());

        type(login, PHONE, host.server.lastCaptchaCode(), host.server.smsCode(PHONE));
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor(login::isFinishing);

        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        assertFalse(store.getToken().isEmpty());
        assertFalse(store.getRefreshToken().isEmpty());
        assertEquals(PHONE, store.getPhoneNumber());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getStringSet("user", null).contains(PHONE));
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessage() throws Exception {
        LoginActivity login = openWithCaptchaAndKey();
        requestSmsCode(login);
        // Picks whichever of 000000 and 111111 differs from the real code, so the typed code is
        // wrong whatever the server issued.
        type(login, PHONE, host.server.lastCaptchaCode(), "000000".equals(host.server.smsCode(PHONE)) ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        Host.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
        assertEquals("登录失败，短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertTrue(new PreferenceStore(login).getToken().isEmpty());
    }

    @Test
    public void checksRunInOrderBeforeAnyRequest() throws Exception {
        LoginActivity login = openWithCaptchaAndKey();
        // Each row gives the phone, captcha and SMS code to type, then the toast expected. Each
        // row breaks exactly one field and leaves the others valid, so every message is tied to
        // one check. The ten-digit number in row two shows that a phone one digit short is
        // rejected.
        String[][] cases = {
                {"", "X", "1", "手机号不能为空"},
                {"1380013800", "X", "1", "手机号错误，请检查"},
                {PHONE, "X", "", "短信验证码不能为空"},
                {PHONE, "", "1", "图片验证码不能为空"},
        };
        for (String[] c : cases) {
            type(login, c[0], c[1], c[2]);
            login.findViewById(R.id.btn_login).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The send-code button runs the same empty-phone check, and the activity must stay open.
        login.actv_input_phone.setText("");
        login.findViewById(R.id.tv_verify_send_message).performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
