/*
 * Shows one searched meter's record, taken from APP.mSearchMeterList at the pager position given
 * to newInstance, and starts every per-meter action from it. initView copies the bean's values
 * into fields and views and wires listeners that write the remark, the long-unused flag and edited
 * phone numbers back to ReadingProvider.METER_URI. The read buttons hand those fields to reading
 * dialogs on the host ReadMeterPagerBySearchActivity. Printing reads the customer's meters from
 * the local meter table, asks the server to calculate the bill and passes the result to a print
 * task. The two inner dialogs call, copy or edit a phone number.
 */
package cn.lansavio.embc.reading.activity.read;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseActivity;
import cn.lansavio.embc.reading.activity.base.BaseDialog;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.activity.read.bindcode.BindQRCodeActivity;
import cn.lansavio.embc.reading.activity.read.bindcode.QrBody;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.BasePrint;
import cn.lansavio.embc.reading.beans.CustOrderBean;
import cn.lansavio.embc.reading.beans.DatongPrint;
import cn.lansavio.embc.reading.beans.EcbConfigData;
import cn.lansavio.embc.reading.beans.GasBillDetailEntity;
import cn.lansavio.embc.reading.beans.MeterDataBean;
import cn.lansavio.embc.reading.beans.PingxiangPrint;
import cn.lansavio.embc.reading.beans.ReadPrintMsgData;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingDbHelper;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.network.BaseCallback;
import cn.lansavio.embc.reading.network.Network;
import cn.lansavio.embc.reading.print.PrintBase;
import cn.lansavio.embc.reading.print.PrintFactory;
import cn.lansavio.embc.reading.task.GetCustScInfoTask;
import cn.lansavio.embc.reading.task.GetMoreCustInfoTask;
import cn.lansavio.embc.reading.task.NewPrintDataTask;
import cn.lansavio.embc.reading.task.PrintDataTask;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.DateUtils;
import cn.lansavio.embc.reading.utils.LogUtils;
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.SoftKeyBoardListener;
import cn.lansavio.embc.reading.utils.StrUtil;
import cn.lansavio.embc.reading.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.ld.blecardlibrarydes.read.ReadRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The host activity must be a ReadMeterPagerBySearchActivity, because onCreate casts to it. One
 * click listener, this class, serves every clickable view, and onClick tells them apart by
 * identity.
 */
public class MeterInfoFragment2 extends Fragment implements View.OnClickListener{
    private static final String TAG = "ReadMeterPagerActivity";
    private EditText meterCodeText;
    private TextView userCodeText;
    private TextView publicCodeText;
    private String meterCode;
    private String address;
    private String reading;
    private String remainGas;
    private String cumulateGas;
    private String userName;
    private String userCode;
    private String publicCode;
    private String userMobile;
    private String contactMobile;
    /**
     * An edited phone number kept beside the original userMobile. When it is non-empty and differs
     * from the original, it is shown instead, in red.
     */
    private String newUserMobile;
    private String newContactMobile;
    /**
     * taskId and pointId, together with recordId and the operator id, form the where-clause args
     * for every write this fragment makes to the meter table.
     */
    private String taskId, meterId;
    private String recordId;
    private String pointName;
    private String pointId;
    /**
     * picPath to picPath4 are only forwarded to the reading dialogs. picPath4 reaches only
     * showManualDialog.
     */
    private String picPath;
    private String picPath2;
    private String picPath3;
    private String lastReading;
    private String lastReadingTime;
    private String controllerReading;
    /**
     * Compared with Constants.READ_TYPE_IC to choose between the IC-card dialogs and layouts and
     * the high/low meter ones.
     */
    private String readType;
    private String meterProtocol;
    private TextView currentReadingText;
    private TextView remainGasText;
    private TextView cumulateGasText;
    private TextView flowReadingText;
    private TextView cumulateBuyGasText;
    private TextView lastBuyGasText;
    private long curRecTime;
    private String custId;
    /**
     * Compared only with Constants.METER_UPLOAD. Any other value is shown as not uploaded.
     */
    private int uploadState;
    /**
     * Result of ReadMeterBaseActivity.getIsGasIc(icMeterType). 1 picks volume titles and the
     * should-remain calculation, 2 picks money titles, and any other value picks combined titles.
     */
    private int isGasIc;
    private User user;
    private TextView uploadStatusText;
    private TextView readStatusText;
    private TextView lastReadingText;
    private TextView lastReadDateText;
    /**
     * Drives the status texts in initView and the print guards in onClick. METER_READ_NOT and
     * METER_READ_ESTIMATE both block printing.
     */
    private int readState;
    private LinearLayout icAboutLayout;
    private RelativeLayout flowLayout;
    private RelativeLayout amountOwedLayout;
    private LinearLayout warningLayout;
    private TextView warningText;
    private TextView usageText;
    private TextView orderText;
    private ScrollView mainScroll;
    private RadioGroup longtimeNotUseGasGroup;
    private RadioButton longtimeNotUseGasYes;
    private RadioButton longtimeNotUseGasNo;
    private Button btnGetUserData;

    /**
     * Set false in onCreate and true after any remark or long-unused write. A later initView call
     * then scrolls the page to the bottom.
     */
    private Boolean flagScroll;

    private Button cjqButton;
    private Button manualButton,printButton,scButton;
    private Button estimateButton;
    private Button selfButton;
    private String lastBuyGas;
    private String cumulateBuyGas;
    private TextView yhmcText,meterRemarkText,lastRemarkText,changeTime,startFireTime,installTime;
    private TextView custLabelText;
    private EditText workRemarkInput;
    private TextView  yhdzText, yhdhText,yhdhText2,  readTypeText;
    /**
     * Parsed from the bean's orders JSON in initView. It is handed unchanged to OrderRecordDialog
     * when the owed-amount row is tapped; that row is disabled when the list is empty.
     */
    private List<CustOrderBean> custOrderBeanList;
    private ImageView orderIcon;
    private String regionCode;
    private String regionName;

    /**
     * The same object as getActivity(), cast once in onCreate so the reading and loading helpers
     * of the search pager can be called directly.
     */
    private ReadMeterPagerBySearchActivity readMeterPagerActivity;
    /**
     * Held from onAttach until onDetach. It is used by the print factory and the phone permission
     * check, so those paths need the fragment to be attached.
     */
    private Context mContext;
    private APP app;
    private PreferenceUtils preferenceUtils;
    private Network network;
    /**
     * The last print tasks started are kept in these two fields. onSuccess of calculateBills
     * overwrites them on each print.
     */
    private NewPrintDataTask newPrintDataTaskTest;
    private PrintDataTask printDataTaskTest;

    private TextView balanceText, amountOwedText;
    private String gasPropType,gasCustType;
    private String icMeterType;
    private String picPath4;
    /**
     * flowGas and flowReading both come from getFlowReading. flowGas fills the flow text view, and
     * flowReading is passed to showICReadDialog.
     */
    private String flowGas;
    private String flowReading;
    /**
     * The bean's user usage tag. "02" checks the long-unused radio when no long-unused value has
     * been saved yet, and choosing "no" turns a stored "02" into "00".
     */
    private String noUse;
    private Button bindButton;
    private TextView shouldRemainGasText;
    private TextView lastPaymentMethodTv;
    private TextView controllerReadingText;
    private TextView guessReadingText;
    private TextView longNoUseText, meterProtocolText;
    private TextView lastScTime_text, lastScState_text;
    /**
     * Passed with userCode to goToOtherApp when scButton is tapped.
     */
    private String scTaskId;
    /**
     * Filled while scanning the meter rows for printing. It ends as the is_gong_user value of the
     * last row read and goes to PrintFactory.createPrintRead.
     */
    private String isGongUser;
    private TextView remainGasTitleText;
    private TextView cumulateGasTitleText;
    private TextView cumulateBuyGasTitleText;
    /**
     * Starts as "0" and is replaced in initView by the remindJm or remindFJ value of the saved
     * configuration. It is shown in the over-usage warning and passed to the reading dialogs.
     */
    private String gasRemind = "0";
    /**
     * Value "5" shows the guess-reading row. The value is also passed to the estimate dialog.
     */
    private String unReadType;
    private RelativeLayout guessReadingLayout;
/**
 * The position is stored in the arguments rather than a field so that it survives re-creation of
 * the fragment. initView reads it back as the index into APP.mSearchMeterList.
 */
public static MeterInfoFragment2 newInstance(int position) {

    Log.d(TAG, "MeterInfoFragment#newInstance" + position);

    MeterInfoFragment2 fragment = new MeterInfoFragment2();
    Bundle args = new Bundle();
    args.putInt("position", position);
    fragment.setArguments(args);
    return fragment;
}

    /**
     * Keeps the context for later calls. onDetach clears it again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Reads app, preferences, network and user from the application once. These fields are shared
     * by initView, onClick and both dialogs.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, this.toString() + "onCreate");
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        readMeterPagerActivity = (ReadMeterPagerBySearchActivity) getActivity();
        app = (APP) readMeterPagerActivity.getApplication();
        preferenceUtils = app.getPreferenceUtils();
        network = app.getNetwork();
        user = app.getCurrentUser();
        flagScroll = false;
    }

    /**
     * Only binds views and registers click listeners here. The data binding in initView runs now
     * only if the search list already exists; otherwise initViewFailure records that it must be
     * run later.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, this.toString() + "onCreateView");
        View meterInfoView = inflater.inflate(R.layout.meter_info_fragment, container, false);
        workRemarkInput = (EditText) meterInfoView.findViewById(R.id.meter_info_work_remark_input);
        longtimeNotUseGasGroup = (RadioGroup) meterInfoView.findViewById(R.id.longtime_not_use_gas_group);
        longtimeNotUseGasYes = (RadioButton) meterInfoView.findViewById(R.id.longtime_not_use_gas_group_yes);
        longtimeNotUseGasNo = (RadioButton) meterInfoView.findViewById(R.id.longtime_not_use_gas_group_no);
        mainScroll = (ScrollView) meterInfoView.findViewById(R.id.meter_info_main_scroll);
        flowLayout = (RelativeLayout) meterInfoView.findViewById(R.id.meter_info_dialog_flow_layout);
        cumulateBuyGasText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_cumulate_buy_gas);
        lastBuyGasText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_last_buy_gas_time);
        yhmcText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_yhmc);
        yhdhText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_yhdh);
        yhdhText2 = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_yhdh2);
        yhdzText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_yhdz);
        meterCodeText = (EditText) meterInfoView.findViewById(R.id.meter_info_dialog_meter_code);
        currentReadingText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_current_reading);
        flowReadingText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_flow_reading);
        remainGasText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_remain_gas);
        cumulateGasText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_cumulate_gas);
        icAboutLayout = (LinearLayout) meterInfoView.findViewById(R.id.meter_info_dialog_ic_about_layout);
        lastReadingText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_last_reading);
        lastReadDateText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_last_read_date);
        cjqButton = (Button) meterInfoView.findViewById(R.id.meter_info_dialog_cjq_read_button);
        manualButton = (Button) meterInfoView.findViewById(R.id.meter_info_dialog_manual_read_button);
        estimateButton = (Button) meterInfoView.findViewById(R.id.meter_info_dialog_estimate_button);
        selfButton = (Button) meterInfoView.findViewById(R.id.meter_info_dialog_self_read_button);
        btnGetUserData = meterInfoView.findViewById(R.id.btn_get_data);
        uploadStatusText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_upload_status);
        readStatusText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_read_status);
        warningLayout = (LinearLayout) meterInfoView.findViewById(R.id.meter_info_dialog_warning_layout);
        warningText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_warning_text);
        readTypeText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_meter_type);
        userCodeText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_user_code);
        publicCodeText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_public_code);
        printButton = (Button) meterInfoView.findViewById(R.id.meter_info_dialog_print_button);
        scButton = (Button) meterInfoView.findViewById(R.id.sc_button);
        bindButton = (Button) meterInfoView.findViewById(R.id.meter_info_dialog_bind);
        meterRemarkText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_meter_remark);
        custLabelText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_user_label);
        lastRemarkText = (TextView) meterInfoView.findViewById(R.id.meter_last_remark_text);
        guessReadingLayout = (RelativeLayout) meterInfoView.findViewById(R.id.guss_reading_ll);
        guessReadingText =  (TextView) meterInfoView.findViewById(R.id.guss_reading);
        installTime=(TextView) meterInfoView.findViewById(R.id.meter_install_time);
        startFireTime=(TextView) meterInfoView.findViewById(R.id.meter_start_fire_time);
        changeTime=(TextView) meterInfoView.findViewById(R.id.meter_change_time);
        balanceText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_balance);
        lastPaymentMethodTv = (TextView) meterInfoView.findViewById(R.id.last_payment_method_tv);
        amountOwedText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_amount_owed);
        amountOwedLayout = (RelativeLayout) meterInfoView.findViewById(R.id.meter_info_dialog_amount_owed_layout);
        orderText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_amount_owed_more_text);
        usageText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_usage);
        controllerReadingText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_controller_reading);
        shouldRemainGasText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_should_remain_gas);
        orderIcon = (ImageView) meterInfoView.findViewById(R.id.meter_info_dialog_amount_owed_more_icon);
        remainGasTitleText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_remain_gas_text);
        cumulateGasTitleText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_cumulate_gas_text);
        cumulateBuyGasTitleText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_cumulate_buy_gas_text);
        longNoUseText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_no_use);
        meterProtocolText = (TextView) meterInfoView.findViewById(R.id.meter_info_dialog_meter_protocol);
        lastScState_text = meterInfoView.findViewById(R.id.last_sc_state_text);
        lastScTime_text = meterInfoView.findViewById(R.id.last_sc_time_text);
        // The phone text views are not registered here. initView registers them, so phone taps
        // work only after initView has run.
        amountOwedLayout.setOnClickListener(this);
        cjqButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        estimateButton.setOnClickListener(this);
        selfButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        scButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        Log.d(TAG, this.toString() + "meterInfo is null?" + (ReadMeterPagerActivity.meterInfo == null));


        // When the search list is still null, nothing is filled in. The view returns empty and
        // noticeInitView can complete it later.
        if (APP.mSearchMeterList != null) {
            Log.i("TAG", "initViewFailure = false");
            initViewFailure = false;
            initView();
        } else {
            Log.i("TAG", "initViewFailure = true");
            initViewFailure = true;
        }
        return meterInfoView;
    }

    /**
     * Clearing mContext means the print factory and call permission paths must not run after
     * detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    /**
     * Set in onCreateView when the shared search list was missing. noticeInitView reads it.
     */
    private boolean initViewFailure = false;
    private boolean hasGetInfo = false;

    /**
     * Calls initView only when onCreateView had to skip it. The flag is never reset here, so every
     * later call runs initView again and re-registers its listeners.
     */
    public void noticeInitView() {
        if (initViewFailure) {
            initView();
        }
    }

    /**
     * Reads the bean at the argument position and fills every field and view from it. It also
     * installs the remark and long-unused listeners that write back to the meter table. Any
     * exception in the main body shows a toast, sets result -2 and finishes the host activity.
     */
    private void initView() {

        // Position comes from newInstance. An index outside APP.mSearchMeterList throws inside the
        // try below, which ends the activity with result -2.
        int position = getArguments().getInt("position");

        Log.d(TAG, toString() + "initView" + position);


        // 0011 区域用户显示绑定二维码功能
        if (user != null && user.getDeptCode() != null && user.getDeptCode().startsWith("0011")) {
            bindButton.setVisibility(View.VISIBLE);
        } else {
            bindButton.setVisibility(View.GONE);
        }


        // The Done key hides the keyboard and clears focus. Clearing focus fires the focus
        // listener below, which saves the remark, so Done also saves.
        workRemarkInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(imm.isActive()){
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    workRemarkInput.clearFocus();
                }
                return handled;
            }
        });

        // Hiding the soft keyboard clears the remark's focus, which saves the text through the
        // focus listener below, just as the Done key does.
        new SoftKeyBoardListener(getActivity());
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) { }

            @Override
            public void keyBoardHide(int height) {
                workRemarkInput.clearFocus();
            }
        });

        //备注监听
        workRemarkInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (!hasFocus) {
                            // Only a non-empty remark is written. Emptying the field leaves the
                            // previously stored remark in the meter table.
                            if (!TextUtils.isEmpty(workRemarkInput.getText().toString())) {
                                ContentValues values = new ContentValues();
                                values.clear();
                                values.put("work_remark", workRemarkInput.getText().toString());
                                // The argument order must match the where clause oper_id, task_id,
                                // point_id, record_id in the update below.
                                String[] args = {user.getOperId(), taskId, pointId, recordId};
                                ReadingDbHelper dbHelper = new ReadingDbHelper(readMeterPagerActivity);
                                dbHelper.getWritableDatabase();
                                dbHelper.close();

                                readMeterPagerActivity.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?", args);
                                app.updatePointAndTask(taskId, pointId);
                                // Makes the next initView call scroll to the bottom, where the
                                // remark field is.
                                flagScroll = true;

                            }

                        }

                    }
                }
        );

        // Writes the long-unused choice straight to the meter table for this record, with the same
        // four-key where clause as the remark.
        longtimeNotUseGasGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);
                // isPressed is true only for a real touch. The setChecked calls later in initView
                // also fire this listener, and this check keeps them from writing.
                if (!radioButton.isPressed()) {
                    //避免进入页面，单选框自动监听选中事件
                    return;
                }

                ReadingDbHelper dbHelper = new ReadingDbHelper(readMeterPagerActivity);
                dbHelper.getWritableDatabase();
                dbHelper.close();

                String[] args = {user.getOperId(), taskId, pointId, recordId};

                ContentValues values = new ContentValues();
                // Yes always stores "02". No stores "00" when the usage tag itself was "02", and
                // otherwise copies the tag unchanged, so a null tag writes null.
                switch (checkedId) {
                    case R.id.longtime_not_use_gas_group_yes:
                        longtimeNotUseGasYes.setChecked(true);
                        values.put("longtime_not_use_gas", "02");
                        readMeterPagerActivity.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?", args);
                        app.updatePointAndTask(taskId, pointId);
                        values.clear();
                        flagScroll = true;
                        break;

                    case R.id.longtime_not_use_gas_group_no:
                        longtimeNotUseGasNo.setChecked(true);
                        if ("02".equals(noUse)) {
                            values.put("longtime_not_use_gas", "00");
                        } else {
                            values.put("longtime_not_use_gas", noUse);
                        }
                        readMeterPagerActivity.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?", args);
                        app.updatePointAndTask(taskId, pointId);
                        values.clear();
                        flagScroll = true;
                        break;

                }


            }
        });

        // An empty or missing list reports result code -2 to the caller and finishes the activity.
        if (APP.mSearchMeterList == null || APP.mSearchMeterList.size() == 0) {
            ToastUtils.show(getActivity(), "数据异常，请重新搜索");
            Intent intent = new Intent();
            getActivity().setResult(-2, intent);
            getActivity().finish();
        }
        try {
            Log.i("TAG", "SearchMeterList-size-" + APP.mSearchMeterList.size());
            //查询表计信息并且展示
            final MeterDataBean meterDataBean = APP.mSearchMeterList.get(position);

            meterDataBean.getNewMsgFlag();
            readType = meterDataBean.getReadType();
            meterProtocol = meterDataBean.getMeterProtocol();
            meterCode = meterDataBean.getMeterCode();
            address = meterDataBean.getCustAddrDetail();
            recordId = meterDataBean.getRecordId();
            userCode = meterDataBean.getUserCode();
            publicCode = meterDataBean.getPublicCode();
            lastReading = meterDataBean.getLastReadingStr();
            lastReadingTime = meterDataBean.getLastReadTime();
            taskId = meterDataBean.getTaskId();
            pointId = meterDataBean.getPointId();
            pointName = meterDataBean.getPointName();
            picPath = meterDataBean.getPicPath();
            picPath2 = meterDataBean.getPicPath2();
            regionCode = meterDataBean.getRegionCode();
            regionName = meterDataBean.getRegionName();
            picPath3 = meterDataBean.getPicPath3();
            picPath4 = meterDataBean.getPicPath4();
            workRemarkInput.setText(meterDataBean.getWorkRemark());


            InputFilter inputFilter = new InputFilter() {
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5,\\.\\。\\，;\\:\"'!]");

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    Matcher m = pattern.matcher(source);
                    if (m.find()) {
                        ToastUtils.show(getContext(), "只能输入汉字，英文，数字，基础标点");
                        return "";
                    }
                    return null;
                }
            };

            // The character filter runs before the 100-character length limit. The filter applies
            // to typing only; the setText above ran before the filters were set, so it was not
            // checked.
            workRemarkInput.setFilters(new InputFilter[]{inputFilter, new InputFilter.LengthFilter(100)});

            reading = meterDataBean.getCurReadingStr();
            remainGas = meterDataBean.getRemainGasStr();
            cumulateGas = meterDataBean.getCumulateGasStr();
            flowGas = meterDataBean.getFlowReading();
            readState = meterDataBean.getReadState();
            userName = meterDataBean.getUserName();
            userMobile = meterDataBean.getUserMobile();
            contactMobile = meterDataBean.getContactMobile();
            newContactMobile = meterDataBean.getNewContactMobile();
            newUserMobile = meterDataBean.getNewUserMobile();
            uploadState = meterDataBean.getUploadState();
            unReadType=meterDataBean.getUnReadType();
            // Only unread type "5" shows the guess-reading row with the bean's guess reading. Any
            // other value hides it.
            if("5".equals(unReadType)){
                guessReadingLayout.setVisibility(View.VISIBLE);
                String guessReading=meterDataBean.getGuessReading();
                guessReadingText.setText(guessReading);
            }else{
                guessReadingLayout.setVisibility(View.GONE);
            }
            cumulateBuyGas = meterDataBean.getCumulateBuyGas();
            lastBuyGas = meterDataBean.getLastBuyGas();
            meterId = meterDataBean.getMeterId();
            curRecTime = meterDataBean.getCurRecTime();
            custId = meterDataBean.getCustId();
            controllerReading = meterDataBean.getControllerReading();
            flowReading = meterDataBean.getFlowReading();
            String balanceStr = meterDataBean.getBalanceStr();
            String ordersStr = meterDataBean.getOrdersStr();
            String meterRemark = meterDataBean.getMeterRemark();
            icMeterType = meterDataBean.getIcMeterType();
            noUse = meterDataBean.getUserUsageTag();
            gasCustType = meterDataBean.getGasCustType();
            gasPropType = meterDataBean.getGasPropType();
            String lastWorkRemark=meterDataBean.getLastWorkRemark();
            String install_date=meterDataBean.getInstallDate();
            String start_fire_date=meterDataBean.getStartFireDate();
            String change_date=meterDataBean.getChangeDate();
            String custLabel=meterDataBean.getCustLabelStr();
            // Each optional text falls back to "无内容" when its bean value is null. An empty string
            // is shown as it is.
            if (custLabel != null) {
                custLabelText.setText(custLabel);
            } else {
                custLabelText.setText("无内容");
            }
            if(lastWorkRemark!=null){
                lastRemarkText.setText(lastWorkRemark);
            }else{
                lastRemarkText.setText("无内容");
            }
            if(install_date!=null){
                installTime.setText(install_date);
            }else{
                installTime.setText("无内容");
            }
            if(start_fire_date!=null){
                startFireTime.setText(start_fire_date);
            }else{
                startFireTime.setText("无内容");
            }
            if(change_date!=null){
                changeTime.setText(change_date);
            }else{
                changeTime.setText("无内容");
            }
            //获取及展示上次检查状态与检查时间
            String lastScState_str = meterDataBean.getLastScStateStr();
            String lastScTime_str = meterDataBean.getLastScTimeStr();
            String existScTask = meterDataBean.getExistScTask();
            scTaskId = meterDataBean.getScTaskId();
            if(lastScState_str!=null){
                lastScState_text.setText(lastScState_str);
            }else{
                lastScState_text.setText("无内容");
            }
            if(lastScTime_str != null){
                lastScTime_text.setText(lastScTime_str);
            }else{
                lastScTime_text.setText("无内容");
            }
            //展示上次检查时间
            if(TextUtils.isEmpty(lastScTime_str)){
                // An empty or null check time overrides the text set just above and is shown in
                // red as not checked this year.
                lastScTime_text.setText("无内容 (当年未检)");
                lastScTime_text.setTextColor(getResources().getColor(R.color.colorRed));
            }else {
                String todayTime = DateUtils.dateTimeFormat(new Date());
                // Compares the first four characters of the formatted current time with those of
                // the last check time. A stored time shorter than four characters throws here, and
                // the outer catch then finishes the activity.
                boolean isThisYear = todayTime.substring(0, 4).equals(lastScTime_str.substring(0, 4));
                if(isThisYear){
                    lastScTime_text.setText(lastScTime_str + " (当年已检)");
                    lastScTime_text.setTextColor(getResources().getColor(R.color.colorPrimary));
                }else {
                    lastScTime_text.setText(lastScTime_str + " (当年未检)");
                    lastScTime_text.setTextColor(getResources().getColor(R.color.colorRed));
                }

            }
            Log.i("test", "lastScState："+lastScState_str);
            Log.i("test", "lastScTime_str："+lastScTime_str);
            Log.i("test", "existScTask："+existScTask);

            //上次缴费方式显示
            String lastPaymentMethod = meterDataBean.getLastPaymentMethod();
            if(lastPaymentMethod!=null){
                lastPaymentMethodTv.setText(lastPaymentMethod);
            }else{
                lastPaymentMethodTv.setText("无内容");
            }
            //燃气久不用
            String longtimeNotUseGas = meterDataBean.getLongtimeNotUseGas();
            // A long-unused value already saved for this record takes priority. Only when none is
            // saved does the bean's usage tag set the radio and the long-unused label.
            if (longtimeNotUseGas != null) {
                //查询数据库中是否有保存的停用气标识
                if ("02".equals(longtimeNotUseGas)) {
                    // 久不用
                    longtimeNotUseGasYes.setChecked(true);

                } else {
                    // 可用
                    longtimeNotUseGasNo.setChecked(true);

                }
            } else {
                //获取那久不用字段选中
                if ("02".equals(noUse)) {
                    longNoUseText.setText("是");
                    longNoUseText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorRed));
                    longtimeNotUseGasYes.setChecked(true);
                } else {
                    longNoUseText.setText("否");
                    longNoUseText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorBlack));
                    longtimeNotUseGasNo.setChecked(true);
                }
            }


            // The three amount titles follow the IC meter kind: volume in m³ for 1, money in 元 for
            // 2, and both units for any other value.
            isGasIc = ReadMeterBaseActivity.getIsGasIc(icMeterType);
            if (isGasIc == 1) {
                remainGasTitleText.setText("剩余气量(m\u00B3)：");
                cumulateGasTitleText.setText("累计气量(m\u00B3)：");
                cumulateBuyGasTitleText.setText("累计购气量(m\u00B3)：");
            } else if (isGasIc == 2) {
                remainGasTitleText.setText("剩余金额(元)：");
                cumulateGasTitleText.setText("累计金额(元)：");
                cumulateBuyGasTitleText.setText("累计购金额(元)：");
            } else {
                remainGasTitleText.setText("剩余气量(m\u00B3)/金额(元)：");
                cumulateGasTitleText.setText("累计气量(m\u00B3)/金额(元)：");
                cumulateBuyGasTitleText.setText("累计购气量(m\u00B3)/金额(元)：");
            }

            //表协议名称
            if (meterProtocol != null) {
                // A protocol missing from protocolNameMap sets null and leaves the view empty. A
                // null protocol leaves the view untouched.
                meterProtocolText.setText(Constants.protocolNameMap.get(meterProtocol));
            }

            meterRemarkText.setText(meterRemark);


            // An unknown read type is shown as "未知" instead of an empty text.
            String readTypeName = Constants.readTypeMap.get(readType);
            if (readTypeName != null) {
                readTypeText.setText(readTypeName);
            } else {
                readTypeText.setText("未知");
            }
            // The same department prefixes are checked again in onClick before printing, so the
            // button's visibility and the print guard agree.
            if (isComCanPrint()) {
                printButton.setVisibility(View.VISIBLE);
            } else {
                printButton.setVisibility(View.GONE);
            }

            //支持采集器表
            if(Constants.PROTOCOL_WX34.equals(meterProtocol)||
                    Constants.PROTOCOL_KP.equals(meterProtocol)||
                    Constants.PROTOCOL_MESH_KP.equals(meterProtocol)){
                // The collector-read button is offered only for the three protocol constants
                // above.
                cjqButton.setVisibility(View.VISIBLE);
            }else{
                cjqButton.setVisibility(View.GONE);

            }
            //读取用量提醒配置
            String ecb_config = PreferenceUtils.getEcbConfig(readMeterPagerActivity);
            // The saved configuration JSON supplies two reminder values. Gas property type "04"
            // uses remindJm and every other type uses remindFJ.
            EcbConfigData ecbConfigData = JSON.parseObject(ecb_config, EcbConfigData.class);
            if ("04".equals(gasPropType)) {
                gasRemind = ecbConfigData.remindJm;
            } else {
                gasRemind = ecbConfigData.remindFJ;
            }


            // An empty deptCode when there is no user makes the prefix check below fall back to
            // the generic over-usage text.
            String deptCode;
            if(user!=null) {
                //获取区域部门码
                deptCode = user.getDeptCode();
            }else{
                deptCode="";
            }


            // The activity compares this and last reading for the gas property type and returns a
            // usage-check code. NORMAL hides the warning, and the other handled codes show text
            // from usageCheckMap.
            int readCheck = readMeterPagerActivity.checkReadingLessOrMore(readMeterPagerActivity, readState, lastReading, reading,gasPropType);
            switch (readCheck) {
                case Constants.USAGE_CHECK_NORMAL:
                    warningText.setText(null);
                    warningLayout.setVisibility(View.GONE);
                    break;

                case Constants.USAGE_CHECK_LESS:
                case Constants.USAGE_CHECK_CUR_ERROR:
                    warningText.setText(Constants.usageCheckMap.get(readCheck));
                    warningLayout.setVisibility(View.VISIBLE);
                    break;
                // For department prefix 0351 the over-usage text names the gasRemind threshold.
                // For "300" it reads "用户抄表超过300方，是否继续完成抄表！".
                case Constants.USAGE_CHECK_MORE:
                    warningLayout.setVisibility(View.VISIBLE);
                    if(deptCode!=null&&deptCode.startsWith("0351")){
                        //0351 区域显示抄表超过用量提醒值
                        warningText.setText("用户抄表超过"+ gasRemind + "方，是否继续完成抄表！");
                    }else{
                        //否则显示用量超量
                        warningText.setText(Constants.usageCheckMap.get(readCheck));
                    }
                    break;
                default:
                    break;
            }
            yhmcText.setText(userName);
            userCodeText.setText(userCode);
            publicCodeText.setText(publicCode);
            yhdhText.setOnClickListener(this);
            // The edited number wins only if it is non-empty and differs from the original. For
            // example, new "13800000000" against original "13900000000" shows the new one in red.
            if(newUserMobile!=null&&newUserMobile.length()>0&&!newUserMobile.equals(userMobile)){
                yhdhText.setText(newUserMobile);
                yhdhText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorRed));
            }else{
                yhdhText.setText(userMobile);
                yhdhText.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            }

            //联系电话
            yhdhText2.setOnClickListener(this);
            //联系电话被修改过时显示新号码并标红
            if(newContactMobile!=null&& newContactMobile.length()>0 && !newContactMobile.equals(contactMobile)){
                // The contact phone follows the same edited-versus-original rule as the user phone
                // above.
                yhdhText2.setText(newContactMobile);
                yhdhText2.setTextColor(ContextCompat.getColor(getContext(),R.color.colorRed));
            }else{
                yhdhText2.setText(contactMobile);
                yhdhText2.setTextColor(ContextCompat.getColor(getContext(),R.color.colorPrimary));
            }

            yhdzText.setText(address);
            meterCodeText.setText(meterCode);

            // Collector, photo-capture and self reads all show the reading. IC meters also show
            // remain, cumulate and flow values. Not-read and estimate states put a placeholder in
            // the fields instead. Unknown states change nothing.
            switch (readState) {
                case Constants.METER_READ_NOT:
                    readStatusText.setText("未抄表");
                    currentReadingText.setText("未抄表");
                    remainGasText.setText("未抄表");
                    cumulateGasText.setText("未抄表");
                    break;
                case Constants.METER_READ_CJQ_SUCCESS:
                    readStatusText.setText("已抄表");
                    currentReadingText.setText(reading);
                    if (Constants.READ_TYPE_IC.equals(readType)) {
                        remainGasText.setText(remainGas);
                        cumulateGasText.setText(cumulateGas);
                        flowReadingText.setText(flowGas);
                    }
                    break;
                case Constants.METER_READ_CAPTURE_SUCCESS:
                    readStatusText.setText("已抄表");
                    currentReadingText.setText(reading);
                    if (Constants.READ_TYPE_IC.equals(readType)) {
                        remainGasText.setText(remainGas);
                        cumulateGasText.setText(cumulateGas);
                        flowReadingText.setText(flowGas);
                    }
                    break;
                case Constants.METER_READ_ESTIMATE:
                    readStatusText.setText("未抄见");
                    remainGasText.setText("未抄见");
                    cumulateGasText.setText("未抄见");
                    currentReadingText.setText("未抄见");
                    break;
                case Constants.METER_READ_SELF:
                    readStatusText.setText("已抄表");
                    currentReadingText.setText(reading);
                    if (Constants.READ_TYPE_IC.equals(readType)) {
                        remainGasText.setText(remainGas);
                        cumulateGasText.setText(cumulateGas);
                        flowReadingText.setText(flowGas);
                    }
                    break;
                default:
                    break;
            }
            // The IC-only purchase and flow rows are shown only for READ_TYPE_IC and are hidden
            // for every other read type.
            if (Constants.READ_TYPE_IC.equals(readType)) {
                cumulateBuyGasText.setText(cumulateBuyGas);
                lastBuyGasText.setText(lastBuyGas);
                icAboutLayout.setVisibility(View.VISIBLE);
                flowLayout.setVisibility(View.VISIBLE);
            } else {
                icAboutLayout.setVisibility(View.GONE);
                flowLayout.setVisibility(View.GONE);
            }
            lastReadingText.setText(lastReading);
            lastReadDateText.setText(lastReadingTime);
            if (uploadState == Constants.METER_UPLOAD) {
                uploadStatusText.setText("已上传");
            } else {
                uploadStatusText.setText("未上传");
            }

            try {
                BigDecimal readingBd = new BigDecimal(0);
                BigDecimal lastReadingBd = new BigDecimal(0);
                // Usage is this reading minus the last one, and it stays 0 while the meter is
                // unread. Reading "125.5" with last "100" shows "25.5"; an empty last reading
                // counts as 0.
                if (readState != Constants.METER_READ_NOT) {    //已抄表，本次读数减去上次读数
                    readingBd = new BigDecimal(reading);
                    if (lastReading != null && lastReading.length() > 0) {
                        lastReadingBd = new BigDecimal(lastReading);
                    }
                }

                // A non-numeric reading throws inside this inner try. The error is printed and the
                // usage text keeps its layout value without ending the activity.
                usageText.setText(readingBd.subtract(lastReadingBd).toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isGasIc == 1) {       //气量表需要增加显示应剩余气量
                try {
                    // Should-remain gas is cumulative bought gas minus this reading. Bought "300"
                    // with reading "125.5" gives "174.5"; when unread it shows 0. A null or
                    // non-numeric bought value throws, so the text keeps its old value.
                    BigDecimal shouldRemainGas = new BigDecimal(0);
                    BigDecimal cumulateBuyGasBd = new BigDecimal(cumulateBuyGas);  //累计购气量
                    if (readState != Constants.METER_READ_NOT) {    //已抄表，需要减去本次读数
                        BigDecimal readingBd = new BigDecimal(reading);    //本次读数
                        shouldRemainGas = cumulateBuyGasBd.subtract(readingBd);
                    }

                    shouldRemainGasText.setText(shouldRemainGas.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                shouldRemainGasText.setText("-");
            }
            controllerReadingText.setText(controllerReading);
            // The balance text is set only for a non-empty string, and "元" is appended. Otherwise
            // the layout value stays.
            if (balanceStr != null && balanceStr.length() > 0) {
                balanceText.setText(balanceStr + "元");
            }
            if (ordersStr != null && ordersStr.length() > 0) {
                custOrderBeanList = JSON.parseArray(ordersStr, CustOrderBean.class);
                if (custOrderBeanList != null && custOrderBeanList.size() > 0) {
                    // The owed amount is the sum of every order's rcvblAmount. Orders of "12.30"
                    // and "7.70" show "20.00元" in red and enable the row that opens
                    // OrderRecordDialog. Any unparsable amount throws into the outer catch.
                    BigDecimal balanceBd = new BigDecimal(0);
                    for (CustOrderBean custOrderBean : custOrderBeanList) {
                        BigDecimal orderAmountBd = new BigDecimal(custOrderBean.getRcvblAmount());
                        balanceBd = balanceBd.add(orderAmountBd);
                    }

                    orderText.setVisibility(View.VISIBLE);
                    orderIcon.setVisibility(View.VISIBLE);
                    amountOwedText.setText(balanceBd.toString() + "元");
                    amountOwedText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
                    amountOwedLayout.setEnabled(true);
                } else {
                    orderText.setVisibility(View.GONE);
                    orderIcon.setVisibility(View.GONE);
                    amountOwedText.setText("");
                    amountOwedText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
                    amountOwedLayout.setEnabled(false);
                }

            } else {
                orderText.setVisibility(View.GONE);
                orderIcon.setVisibility(View.GONE);
                amountOwedText.setText("");
                amountOwedText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
                amountOwedLayout.setEnabled(false);

            }

            // Set only by the remark and long-unused listeners, so the first binding never
            // scrolls.
            if (flagScroll) {
                mainScroll.fullScroll(View.FOCUS_DOWN);
            }


        } catch (Exception e) {
            // Any unexpected failure while binding ends the host with result -2, the same as an
            // empty search list.
            e.printStackTrace();
            Log.i("TAG", "msg-" + e.getMessage());
            ToastUtils.show(getActivity(), "数据异常，请重新搜索");
            Intent intent = new Intent();
            getActivity().setResult(-2, intent);
            getActivity().finish();
        }

    }

    /**
     * Runs GetCustScInfoTask on the thread pool with the record and customer code. onPostExecute
     * runs on the UI thread and enables scButton with the read-button background on true, or
     * disables it with the print-button background on false.
     */
    private void getCustScInfo(String recordId, String custCode) {
        GetCustScInfoTask getCustScInfoTask = new GetCustScInfoTask(((BaseActivity) getActivity())) {
            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                Log.i("getCustScInfo", "result:" + aBoolean);
                if (aBoolean) {
                    scButton.setClickable(true);
                    scButton.setBackground(getResources().getDrawable(R.drawable.meter_info_dialog_read_button));
                } else {
                    scButton.setClickable(false);
                    scButton.setBackground(getResources().getDrawable(R.drawable.meter_info_dialog_print_button));
                }

            }
        };
        getCustScInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordId, custCode);
    }

    /**
     * Runs GetMoreCustInfoTask on the thread pool with this record's id and user code. Any result
     * handling belongs to that task.
     */
    private void getMoreUserInfo() {
        GetMoreCustInfoTask getMoreCustInfoTask = new GetMoreCustInfoTask(((BaseActivity) getActivity()));
        getMoreCustInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordId, userCode);
    }

    /**
     * True only for a department code starting with one of the five listed prefixes. A null code
     * gives false.
     */
    private boolean isComCanPrint() {

        Log.i("test", "user.getDeptCode() = " + user.getDeptCode());
        if(user.getDeptCode() != null && (user.getDeptCode().startsWith("0011") || user.getDeptCode().startsWith("0024")||
                user.getDeptCode().startsWith("000301") || user.getDeptCode().startsWith("0257")||user.getDeptCode().startsWith("0303"))){
            return true;
        }
        else {
            return false;
        }

    }

    /**
     * Routes by identity to the service check, reading dialogs, billing print, owed orders, phone
     * dialogs or QR-code binding. Each reading dialog receives copies of the fields bound in
     * initView.
     */
    @Override
    public void onClick(final View v) {
        if(v == scButton){
            ((ReadMeterPagerBySearchActivity)getActivity()).goToOtherApp(scTaskId, userCode);

        }else if (v == cjqButton) {
            // Builds a one-element request list for the collector reader. The protocol is
            // translated through Constants.protocolMap, so an unmapped protocol passes null.
            ReadRequest readRequest = new ReadRequest(meterCode, Constants.protocolMap.get(meterProtocol), recordId, lastReading, address, taskId, pointId);
            ArrayList<ReadRequest> readRequestArrayList = new ArrayList<>();
            readRequestArrayList.add(readRequest);
            readMeterPagerActivity.showReadDialog(readMeterPagerActivity, readRequestArrayList,pointName);

        } else if (v == estimateButton) {  //估抄
            // The estimate dialog also gets unReadType, the same value that controls the
            // guess-reading row.
            readMeterPagerActivity.showEstimateReadMeterDialog(readMeterPagerActivity, taskId, pointId, recordId,
                    lastReading, meterCode, address,unReadType);
        }else if (v == selfButton) { //自抄
            // IC meters get the extra remain, cumulate, purchase and meter-type values. Other
            // meters get only readings, pictures and the reminder.
            if (readType.equals(Constants.READ_TYPE_IC)) {    //IC卡
                readMeterPagerActivity.showSelfReadICMeterDialog(readMeterPagerActivity,
                        taskId, pointId, recordId, remainGas, cumulateGas, meterCode, address, lastReading,
                        reading,cumulateBuyGas,lastBuyGas,icMeterType,picPath,picPath2,picPath3,gasRemind);
            } else {    //高低表
                readMeterPagerActivity.showSelfReadMeterDialog(readMeterPagerActivity, taskId, pointId, recordId,
                        lastReading, reading, meterCode, address,picPath,picPath2,gasRemind);
            }
        } else if (v == manualButton) {   //手抄
            // As with self reads, the IC variant gets purchase, controller, flow and meter-type
            // values. The other variant gets all four picture paths, the public code and
            // lastReading twice.
            if (readType.equals(Constants.READ_TYPE_IC)) {    //IC卡
                readMeterPagerActivity.showICReadDialog(readMeterPagerActivity, taskId, pointId, recordId, remainGas, cumulateGas, meterCode, address,
                        picPath, picPath2, picPath3,reading,cumulateBuyGas,lastBuyGas,controllerReading,icMeterType,flowReading,lastReading,gasRemind);
            } else {    //高低表
                readMeterPagerActivity.showManualDialog(readMeterPagerActivity, taskId, pointId, recordId, lastReading, reading, meterCode, address,
                        picPath, picPath2, picPath3, picPath4, controllerReading,lastReading,publicCode,gasRemind);
            }
        } else if (v == printButton) {
            // Unread and estimated meters are refused before any network or database work. IC
            // meters are refused outside prefix 0011.
            if (readState == Constants.METER_READ_NOT) {
                ToastUtils.show(getActivity(), "请先抄表再打印");
                return;
            }
            if (readState == Constants.METER_READ_ESTIMATE) {
                ToastUtils.show(getActivity(), "未抄见不能打印");
                return;
            }
            if (Constants.READ_TYPE_IC.equals(readType)) {
                if (!user.getDeptCode().startsWith("0011")) {
                    ToastUtils.show(getActivity(), "IC卡表不能打印");
                    return;
                }
            }
            // The allowed prefixes match isComCanPrint. Other departments get the unsupported
            // toast.
            if (user.getDeptCode() != null && (user.getDeptCode().startsWith("0011") || user.getDeptCode().startsWith("0024") ||
                    user.getDeptCode().startsWith("000301") || user.getDeptCode().startsWith("0257")||user.getDeptCode().startsWith("0303"))) {

                readMeterPagerActivity.showLoading("正在计算账单...");
                // The bill request carries the customer id and one entry per distinct meter of
                // this customer in this task.
                JSONObject requestCalculateObj = new JSONObject();
                requestCalculateObj.put("custId", custId);


                //添加计算账单所需表计信息
                JSONArray meterList = new JSONArray();

                // Reads every local meter row for this task, operator and customer. One customer
                // can have several meters, and the bill needs them all.
                ReadingDbHelper dbHelper=new ReadingDbHelper(getActivity());
                SQLiteDatabase db=dbHelper.getWritableDatabase();
                String whereStr="task_id=? AND oper_id=? AND cust_id=?";
                String[] args={taskId,user.getOperId(),custId};
                Cursor cursor=db.query("meter",null,whereStr,args,null,null,null);
                // Each row must be read. The first unread row aborts with a toast, hides the
                // loading indicator and closes the cursor and database before returning.
                for(int i=0;i<cursor.getCount();i++){
                    cursor.moveToPosition(i);
                    isGongUser=cursor.getString(cursor.getColumnIndex("is_gong_user"));
                    String meterId=cursor.getString(cursor.getColumnIndex("meter_id"));
                    int readState=cursor.getInt(cursor.getColumnIndex("read_state"));
                    if(readState==Constants.METER_READ_NOT){
                        ToastUtils.show(getActivity(), "该户为一户多表，请抄完全部表后再打印账单");
                        readMeterPagerActivity.dismissLoading();
                        cursor.close();
                        db.close();
                        return;
                    }
                    // A meterId that is already in the list is skipped, so duplicate rows add only
                    // one entry with the first row's code, time and reading.
                    boolean isExist=false;
                    for(int j=0;j<meterList.size();j++){
                        JSONObject obj=meterList.getJSONObject(j);
                        String objMeterId=obj.getString("meterId");
                        if(objMeterId.equals(meterId)){
                            isExist=true;
                        }
                    }
                    if(!isExist) {//若查询中meter_id与列表中所有meter_id不同 则进行添加操作
                        String tempMeterCode = cursor.getString(cursor.getColumnIndex("meter_code"));
                        String tempCurRecTime = cursor.getString(cursor.getColumnIndex("current_rec_time"));
                        String tempReading = cursor.getString(cursor.getColumnIndex("current_reading"));
                        JSONObject tempObj = new JSONObject();
                        tempObj.put("meterCode", tempMeterCode);
                        tempObj.put("meterId", meterId);
                        tempObj.put("thisReadingTime", tempCurRecTime);
                        tempObj.put("thisReading", tempReading);
                        meterList.add(tempObj);
                    }
                }

                cursor.close();
                db.close();
                requestCalculateObj.put("meterList",meterList);
                // The request carries the server URL and token of the current user. The loading
                // indicator shown above is dismissed in both callbacks.
                network.calculateBills(user.getServerUrl(), requestCalculateObj, user.getToken(), new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Gson gson=new Gson();
                        readMeterPagerActivity.dismissLoading();
                        LogUtils.json(gson.toJson(response));
                        // Every bill field is read as a string from billInfo. stageDetail is
                        // parsed into per-year step entries, which only the Datong branch lays
                        // out.
                        JSONObject billInfoObj=response.getJSONObject("billInfo");
                        String meterStatus=billInfoObj.getString("meterStatus");
                        String payType=billInfoObj.getString("payType");
                        String balance=billInfoObj.getString("balance");
                        String needPay=billInfoObj.getString("needPay");
                        String usage=billInfoObj.getString("usage");
                        String freeUsage=billInfoObj.getString("freeUsage");
                        String freeAmount=billInfoObj.getString("freeAmount");
                        String price=billInfoObj.getString("price");
                        String amount=billInfoObj.getString("amount");
                        String lateFee=billInfoObj.getString("lateFee");
                        String totalAmount=billInfoObj.getString("totalAmount");
                        List<GasBillDetailEntity> gasBillDetailEntityList = JSON.parseArray(billInfoObj.getString("stageDetail"), GasBillDetailEntity.class);
                        // Prefixes 0303, 0011 and 0257 build a ReadPrintMsgData and let
                        // PrintFactory choose the printer layout. Others fill a BasePrint subclass
                        // chosen by prefix.
                        if (user.getDeptCode().startsWith("0303")||user.getDeptCode().startsWith("0011")||user.getDeptCode().startsWith("0257")){
                            ReadPrintMsgData requestAllPrintData = new ReadPrintMsgData();
                            ReadPrintMsgData.BillInfoBean billInfoBeanPrint = new ReadPrintMsgData.BillInfoBean();
                            billInfoBeanPrint.setCustCode(userCode == null ? "" : userCode);
                            billInfoBeanPrint.setCustName(userName == null ? "" : userName);
                            billInfoBeanPrint.setCustAddr(address == null ? "" : address);
                            // A status missing from meterStatusMap prints "未知". Only
                            // PAY_TYPE_MONEY prints as cash, and every other pay type prints as
                            // 代扣.
                            if (meterStatus != null && Constants.meterStatusMap.get(meterStatus) != null) {
                                billInfoBeanPrint.setMeterStatus(Constants.meterStatusMap.get(meterStatus));
                            } else {
                                billInfoBeanPrint.setMeterStatus("未知");
                            }
                            if(Constants.PAY_TYPE_MONEY.equals(payType)){
                                billInfoBeanPrint.setPayType("现金");
                            }else{
                                billInfoBeanPrint.setPayType("代扣");
                            }
                            billInfoBeanPrint.setBalance(balance == null ? "" : balance);
                            billInfoBeanPrint.setNeedPay(needPay == null ? "" : needPay);
                            billInfoBeanPrint.setLastRead(lastReading == null ? "" : lastReading);
                            billInfoBeanPrint.setLastReadingTime(lastReadingTime == null ? "" : lastReadingTime);
                            billInfoBeanPrint.setCurRead(reading == null ? "" : reading);
                            // Unit suffixes are appended to the server strings here. The optional
                            // free usage and free amount are set only when the response contains
                            // them.
                            billInfoBeanPrint.setUsage(usage + "立方米");
                            if(freeUsage!=null) {
                                billInfoBeanPrint.setFreeUsage(freeUsage + "立方米");
                            }
                            if(freeAmount!=null) {
                                billInfoBeanPrint.setFreeAmount(freeAmount + "元");
                            }
                            billInfoBeanPrint.setPrice(price + "元/立方米");
                            billInfoBeanPrint.setAmount(amount + "元");
                            billInfoBeanPrint.setLateFee(lateFee + "元");
                            billInfoBeanPrint.setTotalAmount(totalAmount + "元");
                            billInfoBeanPrint.setStageDetail(gasBillDetailEntityList);
                            requestAllPrintData.setBillInfo(billInfoBeanPrint);

                            // mContext must still be attached here, because the factory receives
                            // it directly.
                            PrintBase print = PrintFactory.createPrintRead(mContext, user, requestAllPrintData,isGongUser);
                            NewPrintDataTask newPrintDataTask = new NewPrintDataTask((BaseActivity) getActivity());
                            newPrintDataTaskTest = newPrintDataTask;
                            newPrintDataTask.execute(print);

                        } else {

                            // Stays null when the department matches neither the 000301 branch nor
                            // DEPT_CODE_PINGXIANG.
                            BasePrint print = null;
                            if (user.getDeptCode().startsWith("000301")) {
                                print = new DatongPrint();
                                ((DatongPrint) print).setType(user.getDeptCode());
                                // This layout prints the public code as the customer code and
                                // carries userCode separately. It also prints the operator name
                                // and the reading time taken from curRecTime.
                                print.setCustCode(publicCode == null ? "" : publicCode);
                                print.setCustName(userName == null ? "" : userName);
                                print.setCustAddr(address == null ? "" : address);
                                print.setUsercode(userCode == null ? "" : userCode);
                                if (meterStatus != null && Constants.meterStatusMap.get(meterStatus) != null) {
                                    print.setMeterStatus(Constants.meterStatusMap.get(meterStatus));
                                } else {
                                    print.setMeterStatus("未知");
                                }
                                if(Constants.PAY_TYPE_MONEY.equals(payType)){
                                    print.setPayType("现金");
                                }else{
                                    print.setPayType("代扣");
                                }
                                print.setBalance(balance == null ? "" : balance);
                                print.setNeedPay(needPay == null ? "" : needPay);
                                print.setLastRead(lastReading == null ? "" : lastReading);
                                print.setCurRead(reading == null ? "" : reading);
                                print.setUsage(usage + "立方米");
                                if (freeUsage != null) {
                                    print.setFreeUsage(freeUsage + "立方米");
                                }
                                if (freeAmount != null) {
                                    print.setFreeAmount(freeAmount + "元");
                                }
                                print.setPrice(price + "元/立方米");
                                print.setAmount(amount + "元");
                                print.setTotalAmount(totalAmount + "元");
                                print.setWorker(user.getOperName());
                                print.setReadDate(DateUtils.dateTimeFormat(new Date(curRecTime)));
                                // Builds a text ladder table. Each year entry gets a header line
                                // and a column heading, then one row per step with non-zero usage,
                                // using column widths 5, 7, 7 and 8.
                                String stepStr="";
                                if(gasBillDetailEntityList!=null&&gasBillDetailEntityList.size()>0){
                                    boolean needStep=true;
                                    boolean calUsage=false;
                                    for(int i=0;i<gasBillDetailEntityList.size();i++){
                                        GasBillDetailEntity gasBillDetailEntity=gasBillDetailEntityList.get(i);
                                        if(gasBillDetailEntity!=null){
                                            stepStr += "\n";
                                            stepStr += "\n" + StrUtil.alignLeft(gasBillDetailEntity.getThisYear(), 5) + "年气量:";
                                            stepStr += "\n";
                                            stepStr += "\n" + StrUtil.alignLeft("阶梯", 5) + StrUtil.alignLeft("消费量",7) +
                                                    StrUtil.alignLeft("单价", 7) + StrUtil.alignLeft("金额", 8);
                                            // Each of the five steps follows the same rule. Empty
                                            // or zero usage is skipped, a parse error skips only
                                            // that step, and usage with a price adds a row and
                                            // marks calUsage.
                                            if(gasBillDetailEntity.getUseGas1()!=null&&gasBillDetailEntity.getUseGas1().length()>0){
                                                try{
                                                    double usage1=Double.parseDouble(gasBillDetailEntity.getUseGas1());
                                                    if(usage1!=0.0) {
                                                        if (gasBillDetailEntity.getPrice1() != null && gasBillDetailEntity.getPrice1().length() != 0) {
                                                            calUsage = true;
                                                            stepStr += "\n" + StrUtil.alignLeft("1", 5) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseGas1(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getPrice1(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseMoney1(), 8);
                                                        } else {
                                                            // Usage without a price stops the whole year loop,
                                                            // because break leaves the for over entries.
                                                            // needStep then becomes false and no ladder is
                                                            // printed.
                                                            needStep=false;
                                                            break;
                                                        }
                                                    }

                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }

                                            }
                                            if(gasBillDetailEntity.getUseGas2()!=null&&gasBillDetailEntity.getUseGas2().length()>0){
                                                try{
                                                    double usage2=Double.parseDouble(gasBillDetailEntity.getUseGas2());
                                                    if(usage2!=0.0) {
                                                        if (gasBillDetailEntity.getPrice2() != null && gasBillDetailEntity.getPrice2().length() != 0) {
                                                            calUsage = true;
                                                            stepStr += "\n" + StrUtil.alignLeft("2", 5) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseGas2(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getPrice2(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseMoney2(), 8);
                                                        } else {
                                                            needStep=false;
                                                            break;
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            if(gasBillDetailEntity.getUseGas3()!=null&&gasBillDetailEntity.getUseGas3().length()>0){
                                                try{
                                                    double usage3=Double.parseDouble(gasBillDetailEntity.getUseGas3());
                                                    if(usage3!=0.0) {
                                                        if (gasBillDetailEntity.getPrice3() != null && gasBillDetailEntity.getPrice3().length() != 0) {
                                                            calUsage = true;
                                                            stepStr += "\n" + StrUtil.alignLeft("3", 5) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseGas3(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getPrice3(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseMoney3(), 8);
                                                        } else {
                                                            needStep=false;
                                                            break;
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            if(gasBillDetailEntity.getUseGas4()!=null&&gasBillDetailEntity.getUseGas4().length()>0){
                                                try{
                                                    double usage4=Double.parseDouble(gasBillDetailEntity.getUseGas4());
                                                    if(usage4!=0.0) {
                                                        if (gasBillDetailEntity.getPrice4() != null && gasBillDetailEntity.getPrice4().length() != 0) {
                                                            calUsage = true;
                                                            stepStr += "\n" + StrUtil.alignLeft("4", 5) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseGas4(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getPrice4(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseMoney4(), 8);
                                                        } else {
                                                            needStep=false;
                                                            break;
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                            if(gasBillDetailEntity.getUseGas5()!=null&&gasBillDetailEntity.getUseGas5().length()>0){
                                                try{
                                                    double usage5=Double.parseDouble(gasBillDetailEntity.getUseGas5());
                                                    if(usage5!=0.0) {
                                                        if (gasBillDetailEntity.getPrice5() != null && gasBillDetailEntity.getPrice5().length() != 0) {
                                                            calUsage = true;
                                                            stepStr += "\n" + StrUtil.alignLeft("5", 5) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseGas5(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getPrice5(), 7) +
                                                                    StrUtil.alignLeft(gasBillDetailEntity.getUseMoney5(), 8);
                                                        } else {
                                                            needStep=false;
                                                            break;
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                    // The ladder is attached only when at least one row was
                                    // written and no step lacked its price.
                                    if(needStep&&calUsage){
                                        ((DatongPrint) print).setPriceLadder(stepStr);
                                    }
                                }



                            } else if (user.getDeptCode().startsWith(Constants.DEPT_CODE_PINGXIANG)) {
                                // This layout uses userCode as the customer code and prints raw
                                // values without units, with null turned into "".
                                print = new PingxiangPrint();
                                print.setCustCode(userCode == null ? "" : userCode);
                                print.setCustName(userName == null ? "" : userName);
                                print.setCustAddr(address == null ? "" : address);

                                if (meterStatus != null && Constants.meterStatusMap.get(meterStatus) != null) {
                                    print.setMeterStatus(Constants.meterStatusMap.get(meterStatus));
                                } else {
                                    print.setMeterStatus("未知");
                                }
                                if(Constants.PAY_TYPE_MONEY.equals(payType)){
                                    print.setPayType("现金");
                                }else{
                                    print.setPayType("代扣");
                                }
                                print.setBalance(balance == null ? "" : balance);
                                print.setNeedPay(needPay == null ? "" : needPay);
                                print.setLastRead(lastReading == null ? "" : lastReading);
                                print.setCurRead(reading == null ? "" : reading);
                                print.setUsage(usage==null?"":usage);
                                print.setFreeUsage(freeUsage==null?"":freeUsage);
                                print.setFreeAmount(freeAmount==null?"":freeAmount);
                                print.setPrice(price == null?"":price);
                                print.setAmount(amount == null?"":amount);
                                print.setTotalAmount(totalAmount == null?"":totalAmount);
                                print.setWorker(user.getOperName());
                                print.setReadDate(DateUtils.dateTimeFormat(new Date(curRecTime)));
                            }
                            // The Datong and Pingxiang prints run on the thread pool. The factory
                            // print above uses plain execute instead.
                            PrintDataTask printDataTask = new PrintDataTask(readMeterPagerActivity);
                            Log.d("QYXDEBUG", "打印数据"+new Gson().toJson(print));
                            printDataTaskTest = printDataTask;
                            printDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, print);
                        }

                    }

                    // A failed bill calculation only hides the loading indicator, logs the
                    // response and shows a toast. No print task starts.
                    @Override
                    public void onFailure(JSONObject response, int errorEvent) {
                        readMeterPagerActivity.dismissLoading();
                        LogUtils.json(new Gson().toJson(response));
                        ToastUtils.show(MeterInfoFragment2.this.getActivity(),"计算账单失败");
                    }
                });

            } else {
                ToastUtils.show(getActivity(), "公司不支持打印");
                return;
            }

        } else if(v == amountOwedLayout){
            // The owed row is enabled only when the order list had entries, so the dialog gets the
            // parsed list.
            OrderRecordDialog orderRecordDialog = new OrderRecordDialog((ReadMeterBaseActivity) getActivity(), custOrderBeanList);
            orderRecordDialog.show();
        } else if (v == yhdhText) {
            // The last two arguments are type 0 and mobile type 1 for the user phone, or 2 for the
            // contact phone below. EditYhdhDialog uses them to choose the column to write.
            YhdhDialog yhdhDialog = new YhdhDialog(readMeterPagerActivity, newUserMobile, userMobile,0,1);
            yhdhDialog.show();
        } else if (v == yhdhText2) {
            YhdhDialog yhdhDialog = new YhdhDialog(readMeterPagerActivity, newContactMobile,contactMobile,0,2);
            yhdhDialog.show();
        } else if (v == bindButton) {

            // Bundles the customer's address, name, region, phone and code into a QrBody for
            // BindQRCodeActivity. The button is shown only for prefix 0011.
            Intent intent = new Intent(getActivity(), BindQRCodeActivity.class);
            QrBody qrBody = new QrBody();
            qrBody.setUserAddress(address);
            qrBody.setUserName(userName);
            qrBody.setRegionCode(regionCode);
            qrBody.setRegionName(regionName);
            qrBody.setUserPhone(userMobile);
            qrBody.setUserCode(userCode);
            qrBody.setSource("易抄宝");
            qrBody.setUserType("01");// 所有用户都是01，不区分工商用户
            intent.putExtra("qrbody", qrBody);
            startActivity(intent);
        }
    }

    /**
     * Offers call, copy, edit and cancel for one phone number. It picks the edited number over the
     * original by the same non-empty and different rule the fragment uses for display.
     */
    public class YhdhDialog extends BaseDialog implements View.OnClickListener {
        /**
         * Request code for the CALL_PHONE request made from the host activity. That activity
         * receives the permission result.
         */
        public static final int REQUEST_CALL_PERMISSION = 10111;

        /**
         * Edited number and original number. The edited one is used only when it is non-empty and
         * differs from the original.
         */
        private String yhdhDialogYhdh;
        private String yhdhDialogOrigYhdh;
        private int mobileType;
        private int type;

        private TextView callButton;
        private TextView copyButton;
        private TextView editButton;
        private TextView cancelButton;

        private TextView yhdhText;


        private ReadMeterBaseActivity context;

        /**
         * Stores the numbers and modes for display and for forwarding to EditYhdhDialog. It also
         * reassigns the fragment's app field from this context.
         */
        public YhdhDialog(ReadMeterBaseActivity context, String yhdhDialogYhdh, String yhdhDialogOrigYhdh, int type, int mobileType) {
            super(context);
            this.context = context;
            app = (APP) context.getApplication();
            this.yhdhDialogYhdh = yhdhDialogYhdh;
            this.yhdhDialogOrigYhdh = yhdhDialogOrigYhdh;
            this.type = type;
            this.mobileType = mobileType;

        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ht_yhdh_dialog);


            yhdhText = (TextView) findViewById(R.id.ht_yhdh_yhdh);
            // Shows the number that call and copy will use.
            if (yhdhDialogYhdh != null && yhdhDialogYhdh.length() > 0 && !yhdhDialogYhdh.equals(yhdhDialogOrigYhdh)) {
                yhdhText.setText(yhdhDialogYhdh);
            } else {
                yhdhText.setText(yhdhDialogOrigYhdh);
            }
            callButton = (TextView) findViewById(R.id.ht_yhdh_call);
            copyButton = (TextView) findViewById(R.id.ht_yhdh_copy);
            editButton = (TextView) findViewById(R.id.ht_yhdh_edit);
            cancelButton = (TextView) findViewById(R.id.ht_yhdh_cancel);

            callButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        void requestCall() {
            ActivityCompat.requestPermissions(MeterInfoFragment2.this.getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        }

        @Override
        public void onClick(View v) {
            if (v == callButton) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                // The original number is dialed only when it has exactly 11 characters; otherwise
                // a toast says the number is invalid. The edited number below is dialed without a
                // length check.
                if (yhdhDialogYhdh == null || yhdhDialogYhdh.length() <= 0 || yhdhDialogYhdh.equals(yhdhDialogOrigYhdh)) {
                    if (yhdhDialogOrigYhdh != null && yhdhDialogOrigYhdh.length() == 11) {
                        Uri data = Uri.parse("tel:" + yhdhDialogOrigYhdh);
                        intent.setData(data);
                        // Without CALL_PHONE this tap only requests the permission and places no
                        // call. The dialog stays open so the user can tap again.
                        if (ActivityCompat.checkSelfPermission(MeterInfoFragment2.this.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            // 申请CALL_PHONE权限
                            requestCall();
                        } else {
                            context.startActivity(intent);
                            dismiss();
                        }
                    }else {
                        ToastUtils.show(context, "号码不合法");
                    }
                }else {
                    // After a successful edited-number call the dialog stays open, while the
                    // original-number path dismisses it.
                    Uri data = Uri.parse("tel:" + yhdhDialogYhdh);
                    intent.setData(data);
                    if (ActivityCompat.checkSelfPermission(MeterInfoFragment2.this.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // 申请CALL_PHONE权限
                        requestCall();
                    } else {
                        context.startActivity(intent);
                    }

                }
            } else if (v == copyButton) {
                // Copies the edited number when it applies, otherwise the original. An empty
                // original gives a toast and keeps the dialog open.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                if (yhdhDialogYhdh != null && yhdhDialogYhdh.length() > 0 && !yhdhDialogYhdh.equals(yhdhDialogOrigYhdh)) {
                    cm.setText(yhdhDialogYhdh);
                } else {
                    if (yhdhDialogOrigYhdh != null && yhdhDialogOrigYhdh.length() > 0) {
                        cm.setText(yhdhDialogOrigYhdh);
                    } else {
                        ToastUtils.show(context, "号码为空");
                        return;
                    }
                }
                ToastUtils.show(context, "号码已复制");
                dismiss();

            } else if (v == editButton) {
                // Hands the same numbers and modes to the edit dialog, then closes this one.
                EditYhdhDialog editYhdhDialog = new EditYhdhDialog(context, yhdhDialogYhdh, yhdhDialogOrigYhdh, type, mobileType);
                editYhdhDialog.show();
                dismiss();
            } else if (v == cancelButton) {
                dismiss();
            }
        }
    }

    /**
     * Edits one stored phone number. Type 0 with mobile type 1 writes new_user_mobile, any other
     * mobile type writes new_contact_mobile, and other types write nothing.
     */
    public class EditYhdhDialog extends BaseDialog implements View.OnClickListener {

        private String editDialogYhdh;
        private String editDialogOrigYhdh;
        private int type;
        private int mobileType;
        private TextView okNumButton;
        private TextView cancelButton;
        private TextView titleText;
        private TextView origYhdhText;
        private TextView origYhdhContent;
        private TextView newYhdhText;
        private EditText newYhdhContent;

        private ReadMeterBaseActivity context;

        /**
         * The fragment's taskId, pointId, recordId and user are read later in onClick, so they
         * must still hold this record's values then.
         */
        public EditYhdhDialog(ReadMeterBaseActivity context, String editDialogYhdh, String editDialogOrigYhdh, int type, int mobileType) {
            super(context);
            this.context = context;
            app = (APP) context.getApplication();
            this.editDialogYhdh = editDialogYhdh;
            this.editDialogOrigYhdh = editDialogOrigYhdh;
            this.type = type;
            this.mobileType = mobileType;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ht_edit_yhdh_dialog);

            okNumButton = (TextView) findViewById(R.id.ht_edit_yhdh_ok);
            okNumButton.setOnClickListener(this);
            cancelButton = (TextView) findViewById(R.id.ht_edit_yhdh_cancel);
            cancelButton.setOnClickListener(this);

            titleText = (TextView) findViewById(R.id.ht_edit_yhdh_title);
            origYhdhText = (TextView) findViewById(R.id.ht_edit_yhdh_orig_yhdh_text);
            origYhdhContent = (TextView) findViewById(R.id.ht_edit_yhdh_orig_yhdh);
            newYhdhText = (TextView) findViewById(R.id.ht_edit_yhdh_new_yhdh_text);
            newYhdhContent = (EditText) findViewById(R.id.ht_edit_yhdh_new_yhdh);

            // Prefills the original and the current edited number so the user can change the edit.
            origYhdhContent.setText(editDialogOrigYhdh);
            newYhdhContent.setText(editDialogYhdh);
            // Titles and labels are set only for type 0. Other types keep the layout's texts.
            if (type == 0) {
                if (mobileType == 1) {
                    titleText.setText("修改用户电话");
                    newYhdhText.setText("新用户电话：");
                    origYhdhText.setText("原用户电话：");
                } else {
                    titleText.setText("修改联系电话");
                    newYhdhText.setText("新联系电话：");
                    origYhdhText.setText("原联系电话：");
                }
            }

        }

        @Override
        public void onClick(View v) {
            if (v == okNumButton) {
                ContentValues values = new ContentValues();
                String newYhdh = newYhdhContent.getText().toString();
                // Input shorter than 11 characters is refused with a toast, and the dialog stays
                // open. Longer input is accepted as typed.
                if (newYhdh == null || newYhdh.length() < 11) {
                    ToastUtils.show(context, "请输入11位电话号码");
                    return;
                }

                // For any type other than 0 the dialog only closes without writing anything.
                if (type == 0) {
                    if (mobileType == 1) {
                        values.put("new_user_mobile", newYhdh);
                    } else {
                        values.put("new_contact_mobile", newYhdh);
                    }

                    // The argument order follows this update's own where clause, task_id,
                    // point_id, record_id, oper_id, which differs from the order used in initView.
                    // The fragment's newUserMobile and phone text views are not changed by this
                    // write.
                    String[] args = {MeterInfoFragment2.this.taskId, MeterInfoFragment2.this.pointId, MeterInfoFragment2.this.recordId, MeterInfoFragment2.this.user.getOperId()};

                    context.getContentResolver().update(ReadingProvider.METER_URI, values, "task_id=? AND point_id=? AND record_id=? AND oper_id=?", args);

                }


                dismiss();

            } else if (v == cancelButton) {
                dismiss();

            }
        }
    }
}
