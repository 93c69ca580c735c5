package cn.lansavio.embc.reading.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.activity.read.ReadMeterPagerBySearchActivity;
import cn.lansavio.embc.reading.adapter.HtMeterListAdapter2;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.SortCursor;
import cn.lansavio.embc.reading.utils.ToastUtils;

/**
 * Searches the operator's downloaded meters by meter code, user name, address or user code, and
 * opens the search pager on a result. The pager gets the same selection and appends the operator
 * condition itself, so the operator id is the last selection argument.
 */
public class SearchActivity extends ReadMeterBaseActivity {

    private static final int REQUEST_SEARCH_READ = 100;
    private static final String SELECTION =
            "(meter_code LIKE ? OR user_name LIKE ? OR meter_address LIKE ? OR user_code LIKE ?)";
    private static final String SORT_ORDER = "meter_code";

    private EditText keywordText;
    private HtMeterListAdapter2 adapter;
    private String[] selectionArgs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initToolbar(R.id.activity_search_toolbar, "搜索");
        setToolbarBack();

        keywordText = (EditText) findViewById(R.id.activity_search_keyword);
        ListView listView = (ListView) findViewById(R.id.activity_search_list);
        adapter = new HtMeterListAdapter2(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchActivity.this, ReadMeterPagerBySearchActivity.class);
                intent.putExtra("sortOrderStr", SORT_ORDER);
                intent.putExtra("selection", SELECTION);
                intent.putExtra("selectionArgs", selectionArgs);
                intent.putExtra("position", position);
                intent.putExtra("recordId", adapter.getDatas().get(position).getRecordId());
                startActivityForResult(intent, REQUEST_SEARCH_READ);
            }
        });
        findViewById(R.id.activity_search_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordText.getText().toString().trim();
                if (keyword.length() == 0) {
                    ToastUtils.show(SearchActivity.this, "请输入搜索内容");
                    return;
                }
                String like = "%" + keyword + "%";
                selectionArgs = new String[]{like, like, like, like, ((APP) getApplication()).getCurrentUser().getOperId()};
                search();
                if (adapter.getCount() == 0) {
                    ToastUtils.show(SearchActivity.this, "没有找到表具");
                }
            }
        });
    }

    /**
     * Runs the pager's own query, so the rows and their order are the pages it will show.
     */
    private void search() {
        Cursor cursor = getContentResolver().query(ReadingProvider.METER_URI, null,
                SELECTION + " AND oper_id= ? AND out_time_meters!= 1", selectionArgs, SORT_ORDER);
        new SortCursor(cursor, SortCursor.SORT_BY_METER_CODE);
        if (cursor != null) {
            cursor.close();
        }
        adapter.setDatas(APP.mSearchMeterList);
    }

    /**
     * The pager answers with FLAG "100" when the meter it was left on has a reading, so the rows
     * are read again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SEARCH_READ && data != null && "100".equals(data.getStringExtra("FLAG"))) {
            search();
        }
    }
}
