/*
 * Shows a list of customer work-order records in a dialog with no title bar. The constructor
 * copies the given beans into a new list adapter. onCreate inflates the layout, attaches that
 * adapter to a vertical RecyclerView and makes the close icon dismiss the dialog.
 */
package cn.lansavio.embc.reading.activity.read;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.adapter.OrderRecordListAdapter;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.CustOrderBean;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import java.util.List;

/**
 * 客户工单记录对话框
 */
public class OrderRecordDialog extends Dialog implements View.OnClickListener {
    private BaseActivity activity;
    private APP app;
    private PreferenceUtils preferenceUtils;
    private List<CustOrderBean> custOrderBeanList;

    private ImageView closeIcon;
    private RecyclerView orderListView;
    private OrderRecordListAdapter adapter;

    public OrderRecordDialog(BaseActivity activity, List<CustOrderBean> custOrderBeans) {
        super(activity);
        this.activity = activity;
        this.app = (APP) activity.getApplication();
        // Only a reference to the caller's list is kept here. The adapter's rows come from the
        // addAll below.
        this.custOrderBeanList = custOrderBeans;
        this.adapter = new OrderRecordListAdapter(activity);
        // The beans are appended to the adapter's list once, at construction and before any view
        // exists. Later changes to the caller's list are not shown unless the adapter is updated.
        this.adapter.getCustOrderBeanList().addAll(custOrderBeans);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This has to run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_order_record);

        closeIcon = (ImageView) findViewById(R.id.dialog_order_record_close_icon);
        closeIcon.setOnClickListener(this);
        orderListView = (RecyclerView) findViewById(R.id.dialog_order_record_list);
        orderListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        orderListView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // Compared by reference because the close icon is the only view that registers this
        // listener.
        if (v == closeIcon) {
            dismiss();
        }
    }
}
