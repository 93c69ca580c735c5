package cn.lansavio.embc.reading;

import android.content.DialogInterface;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.account.LoginActivity;
import cn.lansavio.embc.reading.beans.GasCom;
import cn.lansavio.embc.reading.database.ReadingProvider;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's session for the job tests: the stand-in server, and the app driven through its own
 * screens from the login screen on.
 */
public class Session {
    public final StandInServer server;

    public Session() throws Exception {
        server = StandInServer.start();
    }

    /** Stops the server once the loaders that the screens started have delivered, so none reaches the next test. */
    public void stop() {
        try {
            Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor loaders = (ThreadPoolExecutor) field.get(null);
            waitFor(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        server.stop();
    }

    /** Lets background work and the main looper run until the condition holds, or about ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The login screen, once the company list has come from the server. */
    public LoginActivity openLogin() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner companies = login.findViewById(R.id.login_company);
        waitFor(() -> ((GasCom) companies.getItemAtPosition(0)).getComUrl().equals(server.host()));
        return login;
    }

    /** Picks the company in the spinner (null: leaves it as shown), types work code and password and taps login. */
    public static void typeAndLogin(LoginActivity login, String company, String workCode, String password) {
        if (company != null) {
            pickCompany(login, company);
        }
        ((EditText) login.findViewById(R.id.login_user_no)).setText(workCode);
        ((EditText) login.findViewById(R.id.login_user_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Logs in as a user does and opens the task home screen that login starts. */
    public MainActivity login(String company, String workCode, String password) throws InterruptedException {
        LoginActivity login = openLogin();
        typeAndLogin(login, company, workCode, password);
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Downloads a task as the task home's download prompt does (its yes button) and waits for its points. */
    public static void download(MainActivity main, String taskId) throws InterruptedException {
        waitFor(() -> count(main, ReadingProvider.TASK_URI, taskId) > 0);
        main.showDownloadDialog(taskId, taskId);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(main, ReadingProvider.POINT_URI, taskId) > 0);
    }

    private static int count(MainActivity main, Uri uri, String taskId) {
        Cursor cursor = main.getContentResolver().query(uri, null, "task_id=?", new String[]{taskId}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /** Picks the company in the login screen's spinner. */
    public static void pickCompany(LoginActivity login, String company) {
        Spinner companies = login.findViewById(R.id.login_company);
        for (int i = 0; i < companies.getCount(); i++) {
            if (((GasCom) companies.getItemAtPosition(i)).getComName().equals(company)) {
                companies.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens' loaders and background queries and the main looper run for about a second. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Follows the activity that the given one started, as the system starts it. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
