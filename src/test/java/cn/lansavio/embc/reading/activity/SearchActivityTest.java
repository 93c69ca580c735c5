/*
 * Checks searching the meters stored on the device and opening the tapped meter in the search
 * pager. The test logs a user in without a server, saves the config the pager reads, and inserts
 * three meter rows directly through the provider. It then searches, checks that only the logged-in
 * operator's rows are listed, follows the tap into ReadMeterPagerBySearchActivity and checks that
 * the page's remark is saved to that meter's row.
 */
package cn.lansavio.embc.reading.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.read.ReadMeterPagerBySearchActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /**
     * Every row gets the same address, task T1 and point P1, so a keyword from the address matches
     * all of them; only record id, meter code, name and operator vary.
     */
    private static void meter(ContentResolver resolver, String recordId, String meterCode, String userName, String operId) {
        ContentValues values = new ContentValues();
        values.put("record_id", recordId);
        values.put("meter_code", meterCode);
        values.put("user_name", userName);
        values.put("meter_address", "南昌市幸福小区1栋");
        values.put("read_type", "04");
        values.put("read_state", 0);
        values.put("upload_state", 0);
        values.put("out_time_meters", "0");
        values.put("oper_id", operId);
        values.put("task_id", "T1");
        values.put("point_id", "P1");
        resolver.insert(ReadingProvider.METER_URI, values);
    }

    @Test
    public void searchListsTheOperatorsMetersAndOpensTheSearchPagerOnTheOneTapped() throws InterruptedException {
        APP app = (APP) RuntimeEnvironment.getApplication();
        // The user's operator id is OP1, so R3, stored under OP2, must be left out of the results.
        app.login(new User("抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP1", "t", true, "127.0.0.1"));
        // The pager reads this config, which is normally saved by the task home screen.
        PreferenceUtils.saveEcbConfig(app, "{\"remindFJ\":\"30\",\"remindJm\":\"50\"}"); // as the task home saves it
        ContentResolver resolver = app.getContentResolver();
        meter(resolver, "R1", "00012399", "李四", "OP1");
        meter(resolver, "R2", "00012345", "张三", "OP1");
        meter(resolver, "R3", "00012345", "张三", "OP2");

        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.activity_search_keyword)).setText("幸福小区");
        activity.findViewById(R.id.activity_search_button).performClick();

        ListView list = (ListView) activity.findViewById(R.id.activity_search_list);
        // Two rows, R1 and R2; R3 is another operator's meter.
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds R1, with meter code 00012399.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("表号：00012399", ((TextView) row.findViewById(R.id.meter_list_item_meter_no)).getText().toString());

        list.performItemClick(row, 1, 1);
        // The search screen opens the pager for a result, so the intent is taken from the
        // for-result queue.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ReadMeterPagerBySearchActivity pager = Robolectric.buildActivity(ReadMeterPagerBySearchActivity.class, intent).setup().get();
        // The pager opens on position 1, the row that was tapped.
        Session.waitFor(() -> ((ViewPager) pager.findViewById(R.id.activity_read_meter_pager_view_pager)).getCurrentItem() == 1);
        View page = null;
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            // Picks the fragment whose position argument is 1; the others are left as they are.
            page = fragment.getArguments().getInt("position") == 1 ? fragment.getView() : page;
        }
        assertEquals("00012399", ((TextView) page.findViewById(R.id.meter_info_dialog_meter_code)).getText().toString());

        // The page's remark, saved as on the detail page when the field loses focus.
        EditText remark = (EditText) page.findViewById(R.id.meter_info_work_remark_input);
        assertEquals("", remark.getText().toString());
        remark.requestFocus();
        remark.setText("门锁坏了");
        // Losing focus is what saves the remark, and it goes into R1's work_remark column.
        remark.clearFocus();
        Cursor saved = resolver.query(ReadingProvider.METER_URI, new String[]{"work_remark"}, "record_id='R1'", null, null);
        saved.moveToFirst();
        assertEquals("门锁坏了", saved.getString(0));
        saved.close();
    }
}
