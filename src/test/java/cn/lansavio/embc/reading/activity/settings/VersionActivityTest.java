package cn.lansavio.embc.reading.activity.settings;

import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.read.MetersListActivity;
import cn.lansavio.embc.reading.activity.read.PointListActivity;
import cn.lansavio.embc.reading.application.APP;

import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.common.info.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = VersionActivityTest.HostApp.class)
public class VersionActivityTest {

    /**
     * The app as Robolectric hosts it. Beta initialises only in the process named by
     * initProcessName (the package, by default), and the host's process has no name of that kind:
     * Bugly reads it from /proc/pid/cmdline, which Robolectric's pid lacks. This names the process
     * as Bugly reads it before APP.onCreate initialises Bugly.
     */
    public static class HostApp extends APP {
        @Override
        public void onCreate() {
            Beta.initProcessName = AppInfo.a(this, Process.myPid());
            super.onCreate();
        }
    }

    /** Taps the read button of the first task and gives the screen it opens. */
    private static String readFirstTask(MainActivity main) {
        ListView tasks = main.findViewById(R.id.content_main_gridview);
        tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.main_task_item_read).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuSelectsTheReadingListAndTheUpgradeCheckEndsInBetasAnswer() throws Exception {
        Session session = new Session();
        MainActivity main = session.login("演示燃气一公司", "sr001", "sr123456");
        Session.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // download the new tasks
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ListView tasks = main.findViewById(R.id.content_main_gridview);
        Session.waitFor(() -> tasks.getCount() > 0);

        VersionActivity version = Robolectric.setupActivity(VersionActivity.class);
        shadowOf(version).clickMenuItem(R.id.version_change_old);
        assertEquals(MetersListActivity.class.getName(), readFirstTask(main));
        shadowOf(version).clickMenuItem(R.id.version_change_new);
        assertEquals(PointListActivity.class.getName(), readFirstTask(main));

        shadowOf(version).clickMenuItem(R.id.version_check_update);
        Session.waitFor(() -> Beta.strToastCheckUpgradeError.equals(ShadowToast.getTextOfLatestToast()));
        session.stop();
    }
}
