/*
 * Three Robolectric tests open settings screens, change values, save them, and then check the
 * result where other code reads it: through PreferenceUtils, SearchActivity's reading check, or
 * the content provider. Each test starts from logIn with the same user, and the preferences read
 * back come from app.getPreferenceUtils(). The deletion test also reads the meter_hi table
 * straight through ReadingDbHelper, because that table is checked outside the provider.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.SearchActivity;
import cn.lansavio.embc.reading.activity.settings.protocol.HTDZSettingsActivity;
import cn.lansavio.embc.reading.activity.settings.protocol.HTKPSettingsActivity;
import cn.lansavio.embc.reading.activity.settings.protocol.MeshKPSettingsActivity;
import cn.lansavio.embc.reading.activity.settings.protocol.ProtocolsSettingsActivity;
import cn.lansavio.embc.reading.activity.settings.protocol.WX34SettingsActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingDbHelper;
import cn.lansavio.embc.reading.database.ReadingProvider;

import com.ld.blecardlibrarydes.settings.HTDZProtocolSettings;
import com.ld.blecardlibrarydes.settings.KPProtocolSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Read settings, protocol settings and the deletion of history (J21, J22, J25), as the drawer and
 * the more-settings screen open them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Set by logIn before each test. The helpers use it to reach the content resolver and the
     * preferences.
     */
    private APP app;

    @Before
    public void logIn() {
        app = (APP) RuntimeEnvironment.getApplication();
        app.login(new User("抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP1", "t", true, "127.0.0.1"));
    }

    @Test
    public void usageLimitSavedInReadSettingsIsTheOneTheReadingCheckUses() {
        // The usage field starts at 1000. The first click on the save item comes before any
        // typing, the same order the protocol editors use below.
        ReadSettingsActivity activity = Robolectric.setupActivity(ReadSettingsActivity.class);
        EditText usage = activity.findViewById(R.id.activity_read_settings_usage);
        assertEquals("1000", usage.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.read_settings_save);
        // Beyond the int range, then empty: the code's message, and the fields stay open for a new value.
        for (String refused : new String[]{"99999999999", ""}) {
            // The toast is reset on each round, so the assertion sees this round's message and not
            // the previous one.
            ShadowToast.reset();
            usage.setText(refused);
            shadowOf(activity).clickMenuItem(R.id.read_settings_save);
            // Idling the main looper runs the posted work, so the toast exists before it is read.
            shadowOf(getMainLooper()).idle();
            assertEquals("请输入消费量上限", ShadowToast.getTextOfLatestToast());
        }

        usage.setText("500");
        ((Switch) activity.findViewById(R.id.activity_read_settings_try_others_switch)).setChecked(true);
        shadowOf(activity).clickMenuItem(R.id.read_settings_save);
        assertFalse(usage.isEnabled());
        // The limit comes back as the int 500 and the switch as true, read through the same
        // PreferenceUtils that APP hands out to other screens.
        assertEquals(500, app.getPreferenceUtils().getGasUsage());
        assertEquals(true, app.getPreferenceUtils().getTryOthers());
        // The reading check of the meter pages: a rise of 600 is too much under 500 (2), not under 1000.
        SearchActivity reading = Robolectric.setupActivity(SearchActivity.class);
        assertEquals(2, reading.checkReadingLessOrMore(reading, 1, "100", "700", null));
    }

    @Test
    public void protocolRowsOpenTheirEditorsWhoseSavedSettingsTheReadersGet() {
        ProtocolsSettingsActivity hub = Robolectric.setupActivity(ProtocolsSettingsActivity.class);
        // rows and editors are parallel arrays: clicking the i-th row must start the i-th editor
        // class. A new protocol needs an entry in both arrays at the same position.
        int[] rows = {R.id.activity_protocols_wx34_layout, R.id.activity_protocols_htkp_layout,
                R.id.activity_protocols_meshkp_layout, R.id.activity_protocols_htdz_layout};
        Class<?>[] editors = {WX34SettingsActivity.class, HTKPSettingsActivity.class, MeshKPSettingsActivity.class, HTDZSettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round checks only the
            // activity its own click started.
            assertEquals(editors[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }

        HTKPSettingsActivity kp = Robolectric.setupActivity(HTKPSettingsActivity.class);
        // The save item is clicked once before editing and once after. Only the values present at
        // the second click are asserted.
        shadowOf(kp).clickMenuItem(R.id.htdz_protocol_settings_edit_save);
        ((Switch) kp.findViewById(R.id.activity_read_settings_try_this)).setChecked(false);
        ((EditText) kp.findViewById(R.id.activity_htkp_settings_try_times)).setText("3");
        shadowOf(kp).clickMenuItem(R.id.htdz_protocol_settings_edit_save);
        KPProtocolSettings read = app.getPreferenceUtils().getKPSettings();
        // Both values are wrapped in lists so one assertion compares them. The boxed Boolean and
        // Integer must equal false and 3.
        assertEquals(Arrays.asList(false, 3), Arrays.asList(read.isUse(), read.getRetryTimes()));

        HTDZSettingsActivity htdz = Robolectric.setupActivity(HTDZSettingsActivity.class);
        shadowOf(htdz).clickMenuItem(R.id.htdz_protocol_settings_edit_save);
        ((EditText) htdz.findViewById(R.id.activity_htdz_settings_out_time)).setText("20");
        ((Spinner) htdz.findViewById(R.id.activity_htdz_settings_channel)).setSelection(3);
        ((EditText) htdz.findViewById(R.id.activity_htdz_settings_key)).setText("1122334455667788");
        shadowOf(htdz).clickMenuItem(R.id.htdz_protocol_settings_edit_save);
        HTDZProtocolSettings saved = app.getPreferenceUtils().getHTDZSettings();
        assertEquals(Arrays.asList(20, 3, "1122334455667788"), Arrays.asList(saved.getOutTime(), saved.getChannel(), saved.getKey()));
    }

    /**
     * Builds ContentValues from alternating column and value strings and inserts them, so every
     * value is stored as a string.
     */
    private static void insert(ContentResolver resolver, Uri uri, String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        resolver.insert(uri, values);
    }

    private String ids(Uri uri, String column) {
        // Rows are sorted by the requested column itself, so the joined result has a stable order,
        // for example "R1 R2".
        Cursor cursor = app.getContentResolver().query(uri, new String[]{column}, null, null, column);
        StringBuilder ids = new StringBuilder();
        while (cursor.moveToNext()) {
            ids.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        // trim removes the trailing space; an empty table gives an empty string.
        return ids.toString().trim();
    }

    @Test
    public void deleteHistoryRemovesUploadedReadingsAndOutOfTimeTasksOnceConfirmed() {
        ContentResolver resolver = app.getContentResolver();
        // R1 is marked uploaded and R2 is not, and task T1 has out-of-time meters while T2 has
        // none. The confirmed deletion must remove only R1 and T1.
        insert(resolver, ReadingProvider.METER_URI, "record_id", "R1", "oper_id", "OP1", "upload_state", "1");
        insert(resolver, ReadingProvider.METER_URI, "record_id", "R2", "oper_id", "OP1", "upload_state", "0");
        insert(resolver, ReadingProvider.TASK_URI, "task_id", "T1", "oper_id", "OP1", "out_time_meters", "1");
        insert(resolver, ReadingProvider.TASK_URI, "task_id", "T2", "oper_id", "OP1", "out_time_meters", "0");
        // The meter_hi row is written directly through ReadingDbHelper and later read back the
        // same way.
        new ReadingDbHelper(app).getWritableDatabase().execSQL("INSERT INTO meter_hi (meter_code) VALUES ('001')");

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.settings_delete_history).performClick();
        // Cancelling the warning dialog must leave both readings in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_read_dialog_cancel).performClick();
        assertEquals("R1 R2", ids(ReadingProvider.METER_URI, "record_id"));

        settings.findViewById(R.id.settings_delete_history).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_read_dialog_ok).performClick();
        // Idling runs the work the OK click posted, so the toast and the deletions are complete
        // before they are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("历史抄表数据删除成功！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("R2", ids(ReadingProvider.METER_URI, "record_id"));
        assertEquals("T2", ids(ReadingProvider.TASK_URI, "task_id"));
        Cursor history = new ReadingDbHelper(app).getReadableDatabase().rawQuery("SELECT * FROM meter_hi", null);
        // Every meter_hi row is gone after the confirmed deletion.
        assertEquals(0, history.getCount());
        history.close();
    }
}
