/*
 * Runs one full Session. It logs in, accepts the dialog that offers new tasks, and waits for the
 * task list. It then uses VersionActivity's menu to switch which list screen a task's read button
 * opens, and to run the upgrade check. readFirstTask builds the first row from the adapter, clicks
 * its read button and returns the class that click started, so each menu switch is checked by its
 * effect on MainActivity.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.read.MetersListActivity;
import cn.lansavio.embc.reading.activity.read.PointListActivity;

import com.tencent.bugly.beta.Beta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    /** Taps the read button of the first task and gives the screen it opens. */
    private static String readFirstTask(MainActivity main) {
        ListView tasks = main.findViewById(R.id.content_main_gridview);
        // A fresh row view is built from the adapter on each call, so the click uses the current
        // setting.
        tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.main_task_item_read).performClick();
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuSelectsTheReadingListAndTheUpgradeCheckEndsInBetasAnswer() throws Exception {
        Session session = new Session();
        MainActivity main = session.login("演示燃气一公司", "sr001", "sr123456");
        Session.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // download the new tasks
        // button1 is the dialog's positive button. It starts the download whose tasks the next
        // wait counts.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ListView tasks = main.findViewById(R.id.content_main_gridview);
        Session.waitFor(() -> tasks.getCount() > 0);

        VersionActivity version = Robolectric.setupActivity(VersionActivity.class);
        // The old choice must make the read button open MetersListActivity, and the new choice
        // must make it open PointListActivity.
        shadowOf(version).clickMenuItem(R.id.version_change_old);
        assertEquals(MetersListActivity.class.getName(), readFirstTask(main));
        shadowOf(version).clickMenuItem(R.id.version_change_new);
        assertEquals(PointListActivity.class.getName(), readFirstTask(main));

        shadowOf(version).clickMenuItem(R.id.version_check_update);
        // The check must end in the toast text Beta uses for an upgrade error; waitFor polls until
        // that toast appears.
        Session.waitFor(() -> Beta.strToastCheckUpgradeError.equals(ShadowToast.getTextOfLatestToast()));
        // The session is stopped only here, so a failed wait above leaves it running until the
        // runner ends.
        session.stop();
    }
}
