package cn.lansavio.embc.reading.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.read.ReadMeterPagerBySearchActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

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
        resolver.insert(ReadingProvider.METER_URI, values);
    }

    @Test
    public void searchListsTheOperatorsMeterAndOpensTheSearchPagerOnIt() {
        APP app = (APP) RuntimeEnvironment.getApplication();
        app.login(new User("抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP1", "t", true, "127.0.0.1"));
        ContentResolver resolver = app.getContentResolver();
        meter(resolver, "R1", "00012399", "李四", "OP1");
        meter(resolver, "R2", "00012345", "张三", "OP1");
        meter(resolver, "R3", "00012345", "张三", "OP2");

        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        ((EditText) activity.findViewById(R.id.activity_search_keyword)).setText("张三");
        activity.findViewById(R.id.activity_search_button).performClick();

        ListView list = (ListView) activity.findViewById(R.id.activity_search_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("表号：00012345", ((TextView) row.findViewById(R.id.meter_list_item_meter_no)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReadMeterPagerBySearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("R2", intent.getStringExtra("recordId"));
        // The pager's own query: the caller's selection, then the operator it appends.
        Cursor pages = resolver.query(ReadingProvider.METER_URI, null,
                intent.getStringExtra("selection") + " AND oper_id= ? AND out_time_meters!= 1",
                intent.getStringArrayExtra("selectionArgs"), intent.getStringExtra("sortOrderStr"));
        assertEquals(1, pages.getCount());
        pages.moveToPosition(intent.getIntExtra("position", -1));
        assertEquals("R2", pages.getString(pages.getColumnIndex("record_id")));
        pages.close();
    }
}
