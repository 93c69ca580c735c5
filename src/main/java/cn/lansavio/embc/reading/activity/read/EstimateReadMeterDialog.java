/*
 * Builds the single-meter estimate form: the meter's address, code and last reading, a spinner of
 * unread reasons parsed from the saved preference JSON, and a guessed-reading field. onCreate
 * preselects the meter's stored reason, and choosing a reason shows or hides the guess field. Save
 * writes read_state, unread_type, the save time and, for reason 5, guess_reading to the one
 * matching meter row, then calls app.updatePointAndTask. bindReasons and plainCode are shared with
 * EstimateTaskDialog, so both dialogs list reasons and compare codes the same way.
 */
package cn.lansavio.embc.reading.activity.read;

import android.content.ContentValues;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseDialog;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.LengthInputFilter;
import cn.lansavio.embc.reading.utils.ToastUtils;
import cn.lansavio.embc.reading.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

/**
 * @Description 估抄Dialog: marks one meter as not read (read_state 3) with the unread reason the
 * user picks from the list SyncUnReadType saved. The reason "无法入户" (code 5) also takes a
 * guessed reading, which MeterInfoFragment shows and SingleUploadTask sends.
 */
public class EstimateReadMeterDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private ReadMeterBaseActivity context;

    private String taskId;
    private String pointId;
    private String recordId;
    private String lastReading;
    private String meterCode;
    private String address;
    /**
     * The meter's stored unread_type, preselected in the list.
     */
    private String unreadType;

    /**
     * Parsed once in the constructor; each element holds enunCode (the stored code) and enunValue
     * (the shown name), and its index equals the spinner position.
     */
    private JSONArray unreadTypes;

    private Spinner reasonSpinner;
    private View guessLayout;
    private EditText guessReadingText;
    private TextView saveButton;
    private TextView cancelButton;

    public EstimateReadMeterDialog(ReadMeterBaseActivity context, String taskId, String pointId, String recordId, String lastReading,
                                   String meterCode, String address, String unreadType) {
        super(context);
        this.context = context;
        this.taskId = taskId;
        this.pointId = pointId;
        this.recordId = recordId;
        this.lastReading = lastReading;
        this.meterCode = meterCode;
        this.address = address;
        this.unreadType = unreadType;
        unreadTypes = JSON.parseArray(app.getPreferenceUtils().getUnreadType());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.estimate_read_meter_dialog);

        ((TextView) findViewById(R.id.estimate_read_meter_dialog_address)).setText(address);
        ((TextView) findViewById(R.id.estimate_read_meter_dialog_meter_code)).setText(meterCode);
        ((TextView) findViewById(R.id.estimate_read_meter_dialog_last_reading)).setText(lastReading);
        guessLayout = findViewById(R.id.estimate_read_meter_dialog_guess_layout);
        guessReadingText = (EditText) findViewById(R.id.estimate_read_meter_dialog_guess_reading);
        guessReadingText.setFilters(new InputFilter[]{new LengthInputFilter(3)});
        saveButton = (TextView) findViewById(R.id.estimate_read_meter_dialog_ok);
        saveButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.estimate_read_meter_dialog_cancel);
        cancelButton.setOnClickListener(this);

        reasonSpinner = (Spinner) findViewById(R.id.estimate_read_meter_dialog_reason);
        bindReasons(reasonSpinner, unreadTypes);
        // The listener is set before the preselection below, and the spinner also reports its
        // initial selection, so the guess field starts shown or hidden to match the preselected
        // reason.
        reasonSpinner.setOnItemSelectedListener(this);
        // Codes are compared through plainCode, so a stored 5 matches an enunCode of "05"; if
        // several entries match, the last one stays selected, and with no match the spinner keeps
        // its first entry.
        for (int i = 0; i < unreadTypes.size(); i++) {
            if (plainCode(unreadTypes.getJSONObject(i).getString("enunCode")).equals(plainCode(unreadType))) {
                reasonSpinner.setSelection(i);
            }
        }
    }

    /**
     * Fills the spinner with the enunValue of each unread reason, in the saved order.
     */
    static void bindReasons(Spinner spinner, JSONArray unreadTypes) {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < unreadTypes.size(); i++) {
            names.add(unreadTypes.getJSONObject(i).getString("enunValue"));
        }
        spinner.setAdapter(new ArrayAdapter<String>(spinner.getContext(), android.R.layout.simple_spinner_dropdown_item, names));
    }

    /**
     * The unread_type column is an INTEGER column, so a code saved as "05" reads back as "5".
     * Codes are compared without leading zeros; null gives "".
     */
    static String plainCode(String code) {
        // The lookahead keeps the last character, so "005" gives "5" and "000" gives "0" rather
        // than an empty string.
        return code == null ? "" : code.replaceFirst("^0+(?=.)", "");
    }

    private String selectedCode() {
        // Reads the code at the spinner position; that position is -1 when the list is empty,
        // which is why onClick checks it before calling this.
        return unreadTypes.getJSONObject(reasonSpinner.getSelectedItemPosition()).getString("enunCode");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Hides the field for any other reason, and save only writes a guess for reason 5, so a
        // guess typed before switching away is not stored.
        guessLayout.setVisibility("5".equals(plainCode(selectedCode())) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            // A negative position means nothing is selected, which happens when the saved reason
            // list is empty.
            if (reasonSpinner.getSelectedItemPosition() < 0) {
                ToastUtils.show(context, context.getString(R.string.estimate_dialog_choose_reason));
                return;
            }
            String code = selectedCode();
            ContentValues values = new ContentValues();
            values.put("read_state", Constants.METER_READ_ESTIMATE);
            values.put("unread_type", code);
            values.put("current_rec_time", System.currentTimeMillis());
            if ("5".equals(plainCode(code))) {
                // Empty when no guess is typed; SingleUploadTask then sends none.
                values.put("guess_reading", Utils.checkNum(guessReadingText.getText().toString().trim()));
            }
            // Order must match the placeholders in the update selection: oper, task, point,
            // record.
            String[] whereArgs = new String[]{app.getCurrentUser().getOperId(), taskId, pointId, recordId};
            // All four conditions together pick one meter row; the update has no read_state
            // condition, so it overwrites whatever state that row had.
            context.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?",
                    whereArgs);
            // Called only once the row is written, and before the dialog closes.
            app.updatePointAndTask(taskId, pointId);
            ToastUtils.show(context, context.getString(R.string.estimate_read_meter_dialog_success));
            // Dismissed only after a save; a rejected save leaves the dialog open for another
            // choice.
            dismiss();
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
