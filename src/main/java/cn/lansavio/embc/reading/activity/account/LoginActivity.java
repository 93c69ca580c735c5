/*
 * Signs a worker in after they pick a gas company from a list that is cached in preferences and
 * refreshed from the server on each start. Two lists back the picker: gasComsStay keeps every
 * known company, while gasComs is what the spinner adapter shows and is replaced by a substring
 * filter when the search box loses focus. The chosen company reaches selectCompany from the
 * spinner, the autocomplete box or a match on the saved user's server URL, and both the login
 * button and the forgot-password link refuse to continue until it is set. A successful login
 * builds a User from the response, hands it to the application object and opens MainActivity.
 */
package cn.lansavio.embc.reading.activity.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansavio.embc.reading.BuildConfig;
import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.MainActivity;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.adapter.GasComSpinnerAdapter;
import cn.lansavio.embc.reading.adapter.SearchCompanyAutoAdapter;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.GasCom;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.network.BaseCallback;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;
import cn.lansavio.embc.reading.view.MySpinner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Application object that owns the network client used for the company list and receives the
     * logged-in user.
     */
    private APP app;

    private EditText userNo;
    private EditText userPassword;
    private Button loginButton;
    private TextView forgetPassword;
    private MySpinner serverSpinner;
    private EditText loginCompanyEditSearch;
    private AutoCompleteTextView actvCompany;
    /**
     * List shown by the spinner adapter and handed to the autocomplete adapter; it is cleared and
     * refilled in place so adapters holding this reference see the change.
     */
    private ArrayList<GasCom> gasComs;
    /**
     * Company the login and forgot-password actions use; null until one is chosen or matched to
     * the saved user, which blocks both actions.
     */
    private GasCom selectCompany;
    /**
     * Full, unfiltered company list that the focus-loss filter searches, so narrowing once does
     * not lose companies for the next search.
     */
    private ArrayList<GasCom> gasComsStay;
    /**
     * Raw JSON array text of companies, first from preferences and then replaced by the server's
     * deptInfoList.
     */
    private String gasComStr;
    private GasComSpinnerAdapter gasComSpinnerAdapter;
    private User user;
    private TextView versionNameText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        app = (APP) getApplication();
        gasComs = new ArrayList<GasCom>();
        gasComsStay=new ArrayList<GasCom>();
        gasComSpinnerAdapter = new GasComSpinnerAdapter(gasComs, this);
        // The cached list fills the picker before any network reply, so the screen starts with
        // whatever was saved last.
        gasComStr = PreferenceUtils.getGasCom(this);
        userNo = (EditText) findViewById(R.id.login_user_no);
        userPassword = (EditText) findViewById(R.id.login_user_password);
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);
        forgetPassword = (TextView) findViewById(R.id.login_forget_password);
        forgetPassword.setOnClickListener(this);

        // The saved user's fields prefill the form and its server URL picks the default company in
        // getSelectedGasComPosition, so it must be read before that method runs.
        user = PreferenceUtils.getLoginUser(this);

        userNo.setText(user.getWorkCode());
        userPassword.setText(user.getOperPassword());

        serverSpinner = (MySpinner) findViewById(R.id.login_company);
        versionNameText = (TextView)findViewById(R.id.activity_login_version_name);

        versionNameText.setText(BuildConfig.VERSION_NAME);
        ArrayList<GasCom> list = getGasComs(gasComStr);
        gasComs.clear();
        gasComs.addAll(list);
        serverSpinner.setAdapter(gasComSpinnerAdapter);
        serverSpinner.setSelection(getSelectedGasComPosition(),true);

        // Refreshes companies from the server; the reply is saved to preferences and reloaded into
        // both lists before the spinner is reselected.
        app.getNetwork().getGasCom(new BaseCallback() {
            @Override
            public void onSuccess(JSONObject baseResponse) {
                Log.i("getGasCom", "onSuccess:baseResponse = " + baseResponse);
                gasComStr = baseResponse.getString("deptInfoList");
                PreferenceUtils.saveGasCom(LoginActivity.this, gasComStr);

                ArrayList<GasCom> list = getGasComs(gasComStr);
                gasComs.clear();
                gasComs.addAll(list);
                gasComsStay.clear();
                gasComsStay.addAll(list);
                gasComSpinnerAdapter.notifyDataSetChanged();
                // Falls back to the first entry when the saved URL is not in the new list:
                // getSelectedGasComPosition returns -1 and Math.max turns it into 0.
                serverSpinner.setSelection(Math.max(getSelectedGasComPosition(), 0),true);
                int shown = serverSpinner.getSelectedItemPosition();
                // Calls the selection listener by hand so the search box and selectCompany follow
                // the shown entry even when setSelection fires no callback because the position
                // did not change; this relies on the listener set below being attached before the
                // reply arrives.
                serverSpinner.getOnItemSelectedListener().onItemSelected(serverSpinner, null, shown, shown);


            }

            @Override
            public void onFailure(JSONObject baseResponse, int errCode) {
                Log.i("getGasCom", "onFailure:baseResponse = " + baseResponse);
                ToastUtils.show(LoginActivity.this, "燃气公司信息更新失败！");
            }
        });
        // Starts the full list from the cached data; the server reply later replaces it.
        gasComsStay.clear();
        gasComsStay.addAll(list);
        loginCompanyEditSearch=(EditText)findViewById(R.id.login_company_edit_search);
        // -1 means no cached company has the saved user's URL, so the search box stays empty.
        if(getSelectedGasComPosition()!=-1)
        {
            loginCompanyEditSearch.setText(gasComs.get(getSelectedGasComPosition()).getComName());
        }
        loginCompanyEditSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点时按输入内容筛选燃气公司
                if(hasFocus==false){
                    String companyStr=loginCompanyEditSearch.getText().toString();
                    Log.i("test","Editable="+companyStr);
                    ArrayList<GasCom> matchedComs  = new ArrayList<GasCom>();
                    for(GasCom gasCom : gasComsStay)
                    {
                        // Substring match, so typing North keeps every name containing North, and
                        // an empty box keeps all companies because indexOf of an empty string is
                        // 0.
                        if(gasCom.getComName().indexOf(companyStr)!=-1)
                        {
                            matchedComs.add(gasCom);
                        }
                    }
                    Log.i("test",matchedComs.size()+"");
                    gasComs.clear();
                    gasComs.addAll(matchedComs);
                    gasComSpinnerAdapter.notifyDataSetChanged();
                    // Opens the spinner's dropdown on the filtered list, then reselects the saved
                    // user's company by its index in that filtered list.
                    serverSpinner.performClick();
                    serverSpinner.setSelection(getSelectedGasComPosition(),true);

                    // Hides the keyboard for the search box that just lost focus, getting the
                    // input method service through the Context from BMapManager.
                    InputMethodManager manager = (InputMethodManager)BMapManager.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null) {
                        manager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        serverSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if(position>=0)
                        {
                            Log.i("test","getComName()="+(gasComs.get(position)).getComName());
                            // Keeps the search text and selectCompany in step with the spinner;
                            // position indexes gasComs, which may be the filtered list.
                            loginCompanyEditSearch.setText((gasComs.get(position)).getComName());
                            selectCompany = gasComs.get(position);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );
        actvCompany = (AutoCompleteTextView) findViewById(R.id.actv_company);

        // Receives the same gasComs reference the spinner adapter uses.
        SearchCompanyAutoAdapter adapter = new SearchCompanyAutoAdapter(gasComs,LoginActivity.this);


        // Prefills the autocomplete with the saved user's company and selects it, so a returning
        // user can log in without choosing again.
        if(getSelectedGasComPosition()!=-1)
        {
            actvCompany.setText(gasComs.get(getSelectedGasComPosition()).getComName());
            selectCompany = gasComs.get(getSelectedGasComPosition());
        }
        actvCompany.setAdapter(adapter);

        //设置文本框中内容达到多少个字符时开始提示
        actvCompany.setThreshold(1);

        actvCompany.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        actvCompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取数据
                ArrayList<GasCom> results = SearchCompanyAutoAdapter.newvalues;
                GasCom result = results.get(position);

                selectCompany = results.get(position);

                //将自动填充框中文本设置为选中的提示文本
                actvCompany.setText(result.getComName());

                //将光标移到文本末尾
                actvCompany.setSelection(actvCompany.getText().length());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == loginButton) {
            String workCode = userNo.getText().toString();
            String operPassword = userPassword.getText().toString();

            if (workCode.length() == 0) {
                Toast.makeText(LoginActivity.this, getString(R.string.activity_login_toast_enter_user_name), Toast.LENGTH_SHORT).show();
                return;
            }

            if (operPassword.length() == 0) {
                Toast.makeText(LoginActivity.this, getString(R.string.activity_login_toast_enter_password), Toast.LENGTH_SHORT).show();
                return;
            }

            // Checks run in order work code, password, company, each stopping with its own toast.
            if (selectCompany == null) {
                Toast.makeText(LoginActivity.this, getString(R.string.activity_login_toast_enter_company), Toast.LENGTH_SHORT).show();
                return;
            }

            final GasCom selectGasCom = selectCompany;
            final String selectGasComUrl;
            // release and uat builds log in to the company's own URL; every other build type uses
            // the fixed address below. The chosen URL is also stored in the User.
            if (BuildConfig.BUILD_TYPE.equals("release") || BuildConfig.BUILD_TYPE.equals("uat")) {
                Log.i("TAG","equals(\"release\")__equals(\"uat\")");
                selectGasComUrl = selectGasCom.getComUrl();
            } else {
                //app服务器配置
                selectGasComUrl = "server.example";
            }
            final String selectGasComCode = selectGasCom.getComCode();
            // The loading dialog shown here is dismissed first in both callbacks.
            showLoading("登录中...");
            Log.i("TAG","/"+workCode+"/"+selectGasComUrl+"/"+selectGasComCode);
            network.login(workCode, operPassword, selectGasComUrl, selectGasComCode, new BaseCallback() {
                @Override
                public void onSuccess(JSONObject baseResponse) {
                    Log.i("TAG","loginResponse-"+baseResponse.toJSONString());
                    dismissLoading();

                    // userInfo arrives as a JSON string nested in the response, so it is parsed a
                    // second time to read the operator and department fields.
                    String userInfo = baseResponse.getString("userInfo");
                    JSONObject userJson = JSON.parseObject(userInfo);
                    String operName = userJson.getString("operName");
                    String deptName = userJson.getString("deptName");
                    String operId = userJson.getString("operId");
                    String token = baseResponse.getString("token");
                    String deptCode = userJson.getString("deptCode");
                    String needPicture = baseResponse.getString("needPicture");

                    // Keeps the typed work code and password together with selectGasComUrl in the
                    // User passed to app.login.
                    User user = new User(operName, workCode, operPassword, deptName, deptCode, operId, token, true, selectGasComUrl);

                    // needPicture equal to Constants.READ_NEED_PIC turns photo taking on; any
                    // other value, null included, turns it off.
                    if (Constants.READ_NEED_PIC.equals(needPicture)) {
                        user.setIsNeedTakePic(true);
                    } else {
                        user.setIsNeedTakePic(false);
                    }

                    app.login(user);

                    Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(mainIntent);
                    // Finishing removes the login screen so going back from MainActivity does not
                    // return here.
                    finish();
                }

                @Override
                public void onFailure(JSONObject baseResponse, int errCode) {
                    dismissLoading();
                    // A null response carries no flag, so only a generic alert is possible.
                    if (baseResponse == null) {
                        showAlert("提示", "登录失败");
                        return;
                    }
                    Log.i("test", "JSON.parseObject(responseStr) = " + baseResponse);
                    String flag = baseResponse.getString("successFlag");


                    String msg = "登录失败！";
                    // successFlag 02 means wrong account or password and 00 means the user is
                    // deregistered; any other flag keeps the generic message.
                    if ("02".equals(flag)) {
                        msg = "账号或者密码输入错误";
                    } else if ("00".equals(flag)) {
                        msg = "用户已经注销了";
                    }
                    showAlert("提示", msg);
                }
            });
        } else if (view == forgetPassword) {
            GasCom selectGasCom = selectCompany;
            if (selectGasCom == null) {
                Toast.makeText(LoginActivity.this, getString(R.string.activity_login_toast_enter_company), Toast.LENGTH_SHORT).show();
                return;
            }
            String comName = selectGasCom.getComName();
            // Passes the company's comUrl directly, without the build-type switch used for login.
            String serverUrl = selectGasCom.getComUrl();
            Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
            intent.putExtra(ForgetPasswordActivity.COM_NAME, comName);
            intent.putExtra(ForgetPasswordActivity.SERVER_URL, serverUrl);
            startActivity(intent);
        }
    }

    /**
     * Passes each element's deptName, domainName and deptCode, in that order, to GasCom; when
     * parsing yields null the loop guard returns an empty list.
     */
    private ArrayList<GasCom> getGasComs(String gasComStr) {
        ArrayList<GasCom> gasComs = new ArrayList<GasCom>();

        JSONArray gasComArr = JSON.parseArray(gasComStr);
        for (int i = 0; gasComArr != null && i < gasComArr.size(); i++) {
            JSONObject gasCom = gasComArr.getJSONObject(i);
            String gasComName = gasCom.getString("deptName");
            String gasComCode = gasCom.getString("deptCode");
            String gasComUrl = gasCom.getString("domainName");
            GasCom tempGasCom = new GasCom(gasComName, gasComUrl, gasComCode);
            gasComs.add(tempGasCom);
        }
        return gasComs;
    }



    /**
     * Returns the index in gasComs of the first company whose URL equals the saved user's server
     * URL, or -1 when none match or the list is empty; since gasComs may be filtered, the same
     * user can get different indexes.
     */
    private int getSelectedGasComPosition() {
        for (int i = 0; i < gasComs.size(); i++) {
            GasCom gasCom = gasComs.get(i);
            String comUrl = gasCom.getComUrl();
            if (comUrl != null && comUrl.equals(user.getServerUrl())) {
                return i;
            }
        }
        return -1;
    }
}
