/*
 * Keeps the print type chosen in a spinner and sends a test print. The spinner position is saved
 * as the type itself, so the entries must stay in type order 0 to 3.
 */
package cn.lansavio.embc.reading.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.beans.Print;
import cn.lansavio.embc.reading.task.PrintTask;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

/**
 * Print settings: the print type 0 to 3 that PrintDataTask hands to BluetPrintData.toByteAll, saved
 * as soon as it is chosen, and a test print through PrintTask.
 */
public class PrintFormatActivity extends BaseActivity {

    private PreferenceUtils preferenceUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_format);
        preferenceUtils = app.getPreferenceUtils();

        initToolbar(R.id.activity_print_format_toolbar, "打印设置");
        setToolbarBack();

        Spinner typeSpinner = (Spinner) findViewById(R.id.activity_print_format_type);
        // Preselects the stored type before the listener is attached; the spinner's first
        // selection event then saves that same position again.
        typeSpinner.setSelection(preferenceUtils.getPrintType());
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saved at once, with no separate save button.
                preferenceUtils.savePrintType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.activity_print_format_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new PrintTask carrying the test text from resources.
                new PrintTask(PrintFormatActivity.this).execute(new Print(getString(R.string.print_format_test_text)));
            }
        });
    }
}
