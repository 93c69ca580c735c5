/*
 * Sets one unread reason on many meters at once. The constructor parses the reason list from
 * preferences, onCreate fills the spinner through EstimateReadMeterDialog.bindReasons, and save
 * builds one set of values and applies it either to the whole task or point by point. Only rows
 * with read_state 0 change, so meters already read or estimated keep their state, and saving twice
 * changes nothing the second time.
 */
package cn.lansavio.embc.reading.activity.read;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.activity.base.BaseDialog;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

/**
 * @Description 整体估抄Dialog: every meter of the task's points that is still unread (read_state 0)
 * becomes not read (read_state 3) with the unread reason the user picks.
 */
public class EstimateTaskDialog extends BaseDialog implements View.OnClickListener {

    private String taskId;
    /**
     * The caller's list, filled in place by its loader, so it is read when the user confirms.
     * Empty means the points are not loaded yet, and the whole task is marked.
     */
    private ArrayList<String> pointIds;

    private JSONArray unreadTypes;

    private Spinner reasonSpinner;
    private TextView saveButton;
    private TextView cancelButton;

    public EstimateTaskDialog(BaseActivity context, String taskId, ArrayList<String> pointIds) {
        super(context);
        this.taskId = taskId;
        this.pointIds = pointIds;
        unreadTypes = JSON.parseArray(app.getPreferenceUtils().getUnreadType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estimate_task_dialog);

        reasonSpinner = (Spinner) findViewById(R.id.estimate_task_dialog_reason);
        EstimateReadMeterDialog.bindReasons(reasonSpinner, unreadTypes);
        saveButton = (TextView) findViewById(R.id.estimate_task_dialog_ok);
        saveButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.estimate_task_dialog_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            if (reasonSpinner.getSelectedItemPosition() < 0) {
                ToastUtils.show(context, context.getString(R.string.estimate_dialog_choose_reason));
                return;
            }
            // The same values object serves every per-point update; nothing in the loop changes
            // it.
            ContentValues values = new ContentValues();
            values.put("read_state", Constants.METER_READ_ESTIMATE);
            // Same lookup as EstimateReadMeterDialog.selectedCode: the spinner position indexes
            // the parsed reason array.
            String code = unreadTypes.getJSONObject(reasonSpinner.getSelectedItemPosition()).getString("enunCode");
            values.put("unread_type", code);
            values.put("current_rec_time", System.currentTimeMillis());
            if ("5".equals(EstimateReadMeterDialog.plainCode(code))) {
                // A task estimate takes no guess; SingleUploadTask reads guess_reading for reason 5.
                values.put("guess_reading", "");
            }
            String operId = app.getCurrentUser().getOperId();
            // Sums the rows changed; for example, points with 3 and 0 unread meters give 3.
            int count = 0;
            // The task-wide branch calls app.updateTask once; the per-point branch calls
            // app.updatePointAndTask for each point instead.
            if (pointIds == null || pointIds.isEmpty()) {
                count = context.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND read_state=0",
                        new String[]{operId, taskId});
                app.updateTask(taskId);
            } else {
                // A point listed twice adds 0 the second time, since its meters no longer have
                // read_state 0.
                for (String pointId : pointIds) {
                    count += context.getContentResolver().update(ReadingProvider.METER_URI, values,
                            "oper_id=? AND task_id=? AND point_id=? AND read_state=0", new String[]{operId, taskId, pointId});
                    app.updatePointAndTask(taskId, pointId);
                }
            }
            // The count is a format argument of the success string, so it can be 0 when every
            // meter was already read.
            ToastUtils.show(context, context.getString(R.string.estimate_task_dialog_success, count));
            dismiss();
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
