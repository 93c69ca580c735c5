/*
 * Lists two groups of meter addresses, each under a title that carries its count. onCreate fills
 * the titles from string resources with the list sizes and joins each list one address per line;
 * the single ok button closes the dialog.
 */
package cn.lansavio.embc.reading.activity.read;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseDialog;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;

import java.util.ArrayList;

/**
 * @Description 抄表异常户Dialog: the addresses of the meters whose new reading is below the last
 * one (exception) and of those whose usage is above the set limit (warning).
 */
public class ExceptionMetersListDialog extends BaseDialog implements View.OnClickListener {

    /**
     * One address per entry; the lists are held by reference, not copied, and read once in
     * onCreate.
     */
    private ArrayList<String> exceptionMetersList;
    private ArrayList<String> warningMetersList;

    public ExceptionMetersListDialog(ReadMeterBaseActivity context, ArrayList<String> exceptionMetersList, ArrayList<String> warningMetersList) {
        super(context);
        this.exceptionMetersList = exceptionMetersList;
        this.warningMetersList = warningMetersList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty list gives a title with 0 and a blank body, since TextUtils.join of no items
        // returns an empty string.
        setContentView(R.layout.exception_meters_list_dialog);

        ((TextView) findViewById(R.id.exception_meters_list_dialog_exception_title))
                .setText(context.getString(R.string.exception_meters_list_dialog_exception, exceptionMetersList.size()));
        ((TextView) findViewById(R.id.exception_meters_list_dialog_exception)).setText(TextUtils.join("\n", exceptionMetersList));
        ((TextView) findViewById(R.id.exception_meters_list_dialog_warning_title))
                .setText(context.getString(R.string.exception_meters_list_dialog_warning, warningMetersList.size()));
        ((TextView) findViewById(R.id.exception_meters_list_dialog_warning)).setText(TextUtils.join("\n", warningMetersList));
        findViewById(R.id.exception_meters_list_dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The only listener is on the ok button, so this always closes the dialog.
        dismiss();
    }
}
