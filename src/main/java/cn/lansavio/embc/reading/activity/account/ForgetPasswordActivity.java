/*
 * Resets a forgotten password in two steps against the company server whose URL and display name
 * arrive as intent extras. The send button asks the server to send an auth code for the entered
 * work code and shows the phone number it went to. The submit button checks the code and new
 * password locally, then sends the work code, the code and an MD5 string of the password. Both
 * requests go through the network field from BaseActivity and report results only by toast, so the
 * user stays on this screen until they press back.
 */
package cn.lansavio.embc.reading.activity.account;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.network.BaseCallback;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.utils.MD5;
import cn.lansavio.embc.reading.utils.TimeCount;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {

    /**
     * Intent extra keys; LoginActivity fills them with the selected company's name and URL.
     */
    public static final String COM_NAME = "comName";
    public static final String SERVER_URL = "serverUrl";

    private TextView comNameText;
    private EditText newPassword;
    private EditText newPasswordConfirm;
    private EditText workCode;
    private EditText code;
    private TextView sendPhone;
    private Button sendBt;
    private Button submitBt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initToolbar(R.id.forget_password_toolbar, getString(R.string.activity_title_forget_password));
        setToolbarBack();
        // Declared final so both click listeners below can capture it; every request on this
        // screen goes to this URL.
        final String serverUrl = getIntent().getStringExtra(SERVER_URL);
        String comName = getIntent().getStringExtra(COM_NAME);
        comNameText = (TextView) findViewById(R.id.forget_password_com_name);
        comNameText.setText(comName);
        newPassword = (EditText) findViewById(R.id.forget_password_new_password);
        newPasswordConfirm = (EditText) findViewById(R.id.forget_password_new_password_confirm);
        workCode = (EditText) findViewById(R.id.forget_password_work_code);
        code = (EditText) findViewById(R.id.forget_password_code);
        sendPhone = (TextView) findViewById(R.id.forget_password_send_phone);
        sendBt = (Button) findViewById(R.id.forget_password_send_code);
        sendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String workCodeStr = workCode.getText().toString();
                // The code request needs only a work code; an empty field stops here with a toast
                // and sends nothing.
                if (workCodeStr.length() == 0) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入工号", Toast.LENGTH_SHORT).show();
                    return;
                }
                network.getAuthCode(serverUrl, workCodeStr, new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject baseResponse) {
                        // The server answers with the phone number the code was sent to, shown so
                        // the user knows where to look.
                        String mobile = baseResponse.getString("mobile");
                        sendPhone.setText("验证码已发送至：" + mobile);
                        // Hands the send button to a TimeCount with 60000 and 1000, so what the
                        // button does after a successful send is left to that class.
                        new TimeCount(60000, 1000, sendBt).start();
                        Toast.makeText(ForgetPasswordActivity.this, getString(R.string.activity_forget_password_send_success_toast), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(JSONObject baseResponse, int errCode) {
                        ToastUtils.show(ForgetPasswordActivity.this, "验证码发送失败");
                    }
                });
            }
        });
        submitBt = (Button) findViewById(R.id.forget_password_submit);
        submitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String workCodeStr = workCode.getText().toString();
                String codeStr = code.getText().toString();
                String newPasswordStr = newPassword.getText().toString();
                String newPasswordConfirmStr = newPasswordConfirm.getText().toString();

                // Checks run in a fixed order and stop at the first failure, so the user sees one
                // toast at a time: work code, code present, code length, password present,
                // password length, then match.
                if (workCodeStr.length() == 0) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入工号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (codeStr.length() == 0) {
                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.activity_forget_password_enter_code_toast), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only a minimum is enforced: a 5-character code such as 12345 is rejected, while
                // 6 or more characters go on to the server.
                if (codeStr.length() < 6) {
                    Toast.makeText(ForgetPasswordActivity.this, getString(R.string.activity_forget_password_code_format_toast), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (newPasswordStr.length() == 0) {
                    ToastUtils.show(ForgetPasswordActivity.this, "请输入新密码");
                    return;
                }

                // Counts chars, so lengths 8 through 20 pass; a 7-character or 21-character
                // password is rejected before any request.
                if (newPasswordStr.length() < 8 || newPasswordStr.length() > 20) {
                    ToastUtils.show(ForgetPasswordActivity.this, "请输入8到20位的密码");
                    return;
                }

                // Compared only after the length check, so the mismatch toast never appears for a
                // password that is also too short or too long.
                if (!newPasswordConfirmStr.equals(newPasswordStr)) {
                    ToastUtils.show(ForgetPasswordActivity.this, "两次输入的密码不一致");
                    return;
                }

                // The server receives the string from MD5.MD5Encode instead of the typed password.
                String md5Pwd = MD5.MD5Encode(newPasswordStr);
                network.changePassword(serverUrl, workCodeStr, codeStr, md5Pwd, new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject baseResponse) {
                        ToastUtils.show(ForgetPasswordActivity.this, "修改成功，请使用新密码登录");
                        return;
                    }

                    @Override
                    public void onFailure(JSONObject baseResponse, int errCode) {
                        // Network.ERR_SERVER means the server replied with its own error, so its
                        // errMsg text is shown; any other error code gets a generic failure toast.
                        if (errCode == Network.ERR_SERVER) {
                            ToastUtils.show(ForgetPasswordActivity.this, baseResponse.getString("errMsg"));
                            return;
                        } else {
                            ToastUtils.show(ForgetPasswordActivity.this, "修改失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0 when it
     * is absent, and then the height stays 0 pixels.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow enabled by setToolbarBack arrives as android.R.id.home and
            // closes this screen, back to the previous one.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
