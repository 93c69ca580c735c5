/*
 * Walks the password reset from the login screen. The test picks the first company, opens the
 * reset screen from the intent login started and sends a code for work code sr001. It checks the
 * masked mobile and the countdown on the send button, then tries three bad submissions before a
 * good one. Finally it logs in with the new password.
 */
package cn.lansavio.embc.reading.activity.account;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    /**
     * Each test gets a new session with a fresh server, stopped in tearDown after the loaders
     * finish.
     */
    private Session session;
    private ForgetPasswordActivity forget;

    @Before
    public void setUp() throws Exception {
        session = new Session();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /** Fills code, new password and confirmation, taps submit and gives the toast it shows. */
    private String submit(String code, String password, String confirm) {
        ((EditText) forget.findViewById(R.id.forget_password_code)).setText(code);
        ((EditText) forget.findViewById(R.id.forget_password_new_password)).setText(password);
        ((EditText) forget.findViewById(R.id.forget_password_new_password_confirm)).setText(confirm);
        forget.findViewById(R.id.forget_password_submit).performClick();
        // Runs the main looper so the toast from the submit tap is posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void codeSentToTheOperatorsMobileSetsTheNewPasswordThatThenLogsIn() throws Exception {
        LoginActivity login = session.openLogin();
        Session.pickCompany(login, "演示燃气一公司");
        login.findViewById(R.id.login_forget_password).performClick();
        // Builds the reset screen from the intent that the login screen's link started.
        forget = Robolectric.buildActivity(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        ((EditText) forget.findViewById(R.id.forget_password_work_code)).setText("sr001");
        forget.findViewById(R.id.forget_password_send_code).performClick();
        TextView sentTo = forget.findViewById(R.id.forget_password_send_phone);
        // The server masks the middle of the operator's mobile; the wait covers the send request's
        // round trip.
        Session.waitFor(() -> "验证码已发送至：138****0011".equals(sentTo.getText().toString()));
        // After a send, the button turns into a resend countdown.
        assertTrue(((TextView) forget.findViewById(R.id.forget_password_send_code)).getText().toString().startsWith("重新获取("));

        // The code the server issued, so only the field under test is wrong in each bad submission
        // below.
        String code = session.server.authCode("sr001");
        // A 5-digit code, a 5-character password and mismatched passwords each give their own
        // toast.
        assertEquals("请输入6位验证码", submit("12345", "newpass123", "newpass123"));
        assertEquals("请输入8到20位的密码", submit(code, "short", "short"));
        assertEquals("两次输入的密码不一致", submit(code, "newpass123", "newpass124"));
        submit(code, "newpass123", "newpass123");
        Session.waitFor(() -> "修改成功，请使用新密码登录".equals(ShadowToast.getTextOfLatestToast()));

        // Session.login asserts that the task home opens, so the new password must work.
        session.login("演示燃气一公司", "sr001", "newpass123");
    }
}
