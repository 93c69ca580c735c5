/*
 * Checks login through the real screens against the session's server. One test logs two operators
 * of different companies in and checks the saved user. The other checks the server's error
 * messages and the local empty-work-code check. Each test starts a new session and stops it in
 * tearDown.
 */
package cn.lansavio.embc.reading.activity.account;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Session session;

    @Before
    public void setUp() throws Exception {
        session = new Session();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void companyFromTheServerWorkCodeAndPasswordOpenTheTaskHome() throws Exception {
        // A null company leaves the spinner on its first item, the first company from the server.
        MainActivity main = session.login(null, "sr001", "sr123456");

        assertEquals("上饶抄表员", ((TextView) main.findViewById(R.id.nav_header_main_user_name)).getText().toString());
        APP app = (APP) RuntimeEnvironment.getApplication();
        assertEquals("OP0011", app.getCurrentUser().getOperId());
        // The saved user keeps the server host but an empty password.
        assertEquals(session.server.host(), PreferenceUtils.getLoginUser(app).getServerUrl());
        assertEquals("", PreferenceUtils.getLoginUser(app).getOperPassword());

        // After logging into the second company, a login with no company picked succeeds as xy001,
        // so the spinner keeps the last company chosen.
        session.login("演示燃气二公司", "xy001", "xy123456");
        main = session.login(null, "xy001", "xy123456");
        assertEquals("信阳抄表员", ((TextView) main.findViewById(R.id.nav_header_main_user_name)).getText().toString());
    }

    @Test
    public void wrongPasswordCancelledAccountAndEmptyWorkCodeGiveTheCodesMessages() throws Exception {
        LoginActivity login = session.openLogin();

        Session.typeAndLogin(login, "演示燃气一公司", "sr001", "wrong");
        // The server's rejection appears as an alert, and button1 closes it before the next try.
        Session.waitFor(() -> "账号或者密码输入错误".equals(alertShown()));

        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        Session.typeAndLogin(login, "演示燃气二公司", "zx001", "zx123456");
        // A cancelled account gets its own message from the server.
        Session.waitFor(() -> "用户已经注销了".equals(alertShown()));

        // With an empty work code, the screen shows the enter-user-name toast and stays open.
        Session.typeAndLogin(login, "演示燃气二公司", "", "zx123456");
        assertEquals(login.getString(R.string.activity_login_toast_enter_user_name), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /** The message of the alert on the screen. */
    private static String alertShown() {
        Dialog alert = ShadowDialog.getLatestDialog();
        // Unlike the task home test's version, this one assumes a shown dialog always has a
        // message view.
        return alert != null && alert.isShowing() ? ((TextView) alert.findViewById(android.R.id.message)).getText().toString() : null;
    }
}
