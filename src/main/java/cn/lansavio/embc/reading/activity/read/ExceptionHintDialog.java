/*
 * Shows one message in a dialog with a single button that closes it; the message is fixed when the
 * dialog is built.
 */
package cn.lansavio.embc.reading.activity.read;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseDialog;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;

/**
 * @Description 抄表提示Dialog: shows the warning CheckReadingUtils.checkWarningNew gave for a
 * saved reading.
 */
public class ExceptionHintDialog extends BaseDialog implements View.OnClickListener {

    private String message;

    /**
     * The message is only kept here and set on the text view in onCreate, so it is shown as given.
     */
    public ExceptionHintDialog(ReadMeterBaseActivity context, String message) {
        super(context);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exception_hint_dialog);

        ((TextView) findViewById(R.id.exception_hint_dialog_message)).setText(message);
        findViewById(R.id.exception_hint_dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the ok button is wired to this listener, so no check of the view is needed.
        dismiss();
    }
}
