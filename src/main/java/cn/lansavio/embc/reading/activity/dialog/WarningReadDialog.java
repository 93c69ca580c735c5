/*
 * Shows a message with confirm and cancel buttons. The confirm button gets the caller's listener
 * directly, so this dialog does nothing itself on confirm and stays open until that listener
 * dismisses it; the dialog listens only on the cancel button, which closes it.
 */
package cn.lansavio.embc.reading.activity.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.activity.base.BaseDialog;

/**
 * Asks the user to confirm an action. Confirm runs the caller's listener, which dismisses the
 * dialog itself; cancel only closes it.
 */
public class WarningReadDialog extends BaseDialog implements View.OnClickListener {

    private String message;
    private View.OnClickListener onConfirmListener;

    private TextView cancelButton;

    public WarningReadDialog(BaseActivity context, String message, View.OnClickListener onConfirmListener) {
        super(context);
        this.message = message;
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning_read_dialog);

        ((TextView) findViewById(R.id.warning_read_dialog_message)).setText(message);
        // Set as the button's own listener, so a confirm click goes to the caller and never
        // reaches onClick below.
        findViewById(R.id.warning_read_dialog_ok).setOnClickListener(onConfirmListener);
        cancelButton = (TextView) findViewById(R.id.warning_read_dialog_cancel);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            dismiss();
        }
    }
}
