/*
 * Shows one meter row of the shared cursor ReadMeterPagerActivity.meterInfo on a pager page,
 * picking the row by the "position" argument, copying its columns into fields and filling the
 * views. It computes the usage, the should-remain value and the owed total, and hands every read
 * action to dialogs on the host activity. Edits to the remark, the long-time-not-use flag, the ID
 * card and the phone numbers go back through ReadingProvider.METER_URI, keyed by operator, task,
 * point and record. Printing gathers every meter of the customer in the task from the local
 * database, asks the server to calculate the bill and builds a print model chosen by
 * department-code prefix. onCreate must cache the host, app and user before onCreateView, and
 * initView runs only once the shared cursor is open, either at view creation or later through
 * noticeInitView.
 */
package cn.lansavio.embc.reading.activity.read;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.support.v7.app.AlertDialog;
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
 * 计量表信息Fragment
 **/

public class MeterInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * The tag holds the host activity's string, so log lines from every page and from the host
     * group under one filter.
     */
    private static final String TAG = "ReadMeterPagerActivity";

    /**
     * Stores the page index in the arguments bundle. That bundle is kept when the fragment is
     * recreated, and initView reads it back to move the shared cursor to this page's row.
     */
    public static MeterInfoFragment newInstance(int position) {
        Log.d(TAG, "MeterInfoFragment#newInstance" + position);

        MeterInfoFragment fragment = new MeterInfoFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    private Context mContext;
    private Network network;
    private APP app;
    private User user;
    /**
     * The host activity cast in onCreate. It supplies the database helper, the content resolver,
     * the read dialogs, the loading indicator and the print tasks used throughout this class.
     */
    private ReadMeterPagerActivity readMeterPagerActivity;

    private String userCode;
    private String userState;
    private String publicCode;
    private String meterCode;
    private String readType;
    private String reading;
    private String controllerReading;
    private String lastReading;
    private String lastReadingTime;
    private String lastBuyGas;

    private String taskId; //任务编号
    private String pointId; //户id
    private String pointName; //户名
    private String userMobile; //用户电话号码
    private String contactMobile; //联系电话
    /**
     * Numbers entered on this device. When one is non-empty and differs from the original number,
     * it is shown in red in place of the original and is used for calling and copying.
     */
    private String newUserMobile;
    private String newContactMobile;
    /**
     * Reads the same "flow_reading" column as flowGas. flowGas fills the flow text view, while
     * this copy is passed to the IC manual-entry dialog.
     */
    private String flowReading;

    private String remainGas;
    private String cumulateGas;
    private String cumulateBuyGas;

    private String meterProtocol;
    private String address;
    private String recordId;
    private String userName;
    private String flowGas;
    /**
     * Copy of the meter_id column. The print path reads meter ids straight from its own query
     * rather than from this field.
     */
    private String meterId;
    private String custId;
    /**
     * Read as a long from current_rec_time and turned into a Date for the printed read date, so it
     * is treated as milliseconds since the epoch.
     */
    private long curRecTime; //当前读表时间
    /**
     * Parsed from the "orders" column in initView and passed to OrderRecordDialog. The owed-amount
     * layout is enabled only when this list is non-empty, so the dialog never opens on an empty
     * list.
     */
    private List<CustOrderBean> custOrderBeanList;
    /**
     * Compared with Constants.METER_UPLOAD. An uploaded row disables the four read buttons through
     * refreshButton.
     */
    private int uploadState;
    private String custIdCard;
    private String isGongUser;
    private String regionCode;
    private String regionName;

    private TextView usageText;
    private TextView shouldRemainGasText;
    private TextView cumulateBuyGasText;
    private TextView currentReadingText;
    private TextView flowReadingText;
    private TextView remainGasText;
    private TextView cumulateGasText; //累计气量
    private TextView lastReadingText;
    private TextView lastReadDateText;
    private TextView uploadStatusText;
    private TextView readStatusText;
    private TextView warningText;
    private TextView yhmcText;
    private TextView yhdhText;
    private TextView yhdhText2;
    private LinearLayout icAboutLayout;
    private RelativeLayout flowLayout;
    private LinearLayout warningLayout;
    private TextView yhdzText;
    private EditText meterCodeText;
    private TextView userCodeText;
    private TextView userStateText;
    private TextView publicCodeText;
    private EditText workRemarkInput;
    private TextView readTypeText;
    private TextView meterProtocolText;
    private TextView meterRemarkText;
    private TextView lastScState;
    private TextView lastScTime;

    private Button cjqButton;
    private Button manualButton;
    private Button selfButton;
    private Button printButton;
    private Button estimateButton;//估抄
    private Button bindButton;//绑定二维码信息
    private Button scButton;

    private TextView amountOwedText;
    private TextView orderText;
    private RelativeLayout amountOwedLayout;
    private ScrollView mainScroll;
    private TextView custLabel;
    private TextView lastRemarkText;

    /**
     * The read_state column. It decides which values are displayed, whether usage is calculated
     * from the current reading, and whether printing is refused as not read or estimated.
     */
    private int readState;
    /**
     * Result of ReadMeterBaseActivity.getIsGasIc for icMeterType. A value of 1 gives volume labels
     * and enables the should-remain calculation, 2 gives money labels, and any other value gives
     * combined labels.
     */
    private int isGasIc;
    private RadioGroup longtimeNotUseGasGroup;
    private RadioButton longtimeNotUseGasYes;
    private RadioButton longtimeNotUseGasNo;
    /**
     * Set to true when the shared cursor was null or closed at view creation, so noticeInitView
     * knows this page still needs filling.
     */
    private boolean initViewFailure = false;
    private boolean hasGetInfo = false;
    private TextView controllerReadingText;
    private TextView remainGasTitleText, cumulateGasTitleText, cumulateBuyGasTitleText;
    private ImageView orderIcon;

    /**
     * Photo paths of the row. They are never shown here and are forwarded unchanged to the manual
     * and self-read dialogs.
     */
    private String picPath;
    private String picPath2;
    private String picPath3;
    private String picPath4;

    private TextView lastBuyGasText; //上次购气日期
    private String gasCustType; //用户用气类别
    private String gasPropType; //用气性质
    private String noUse; //闲置标识
    private String icMeterType; //IC卡表类型
    private TextView longNoUseText;
    private TextView balanceText; //当前余额
    private String unReadType;
    private RelativeLayout guessReadingLayout;
    private TextView guessReadingText;
    private TextView custIdcardTxt;
    private TextView installTime;
    private TextView startFireTime;
    private TextView changeTime;
    private RelativeLayout rl_cust_id_card;
    private RelativeLayout layout_has_contract;
    private TextView tv_info_has_contract;
    private TextView lastPaymentMethodTv;

    /**
     * A Boolean object, set to false in onCreate before initView can unbox it. It survives across
     * initView calls, so an edit made on this page makes the next fill scroll to the bottom.
     */
    private Boolean flagScroll;//标记主界面是否需要滚到底部,

    /**
     * The sc_task_id column. It is passed with userCode to the host's goToOtherApp when the sc
     * button is tapped.
     */
    private String scTaskId;
    /**
     * Starts at "0" and is replaced in initView from the stored ECB configuration. It is passed to
     * every read dialog and appears in the over-usage warning for one department prefix.
     */
    private String gasRemind = "0";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is null between onDetach and the next attach. The call-permission check reads
        // it. Answers from the server use readMeterPagerActivity instead: every change of the
        // meter rows replaces the pages, so the page that asked may be detached by then.
        mContext = context;
    }

    /**
     * Assumes the host is a ReadMeterPagerActivity; any other host fails at the cast. It caches
     * app, network and user once, and initView, the click handlers and the dialogs all read these
     * fields.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, this.toString() + "onCreate");

        readMeterPagerActivity = (ReadMeterPagerActivity) getActivity();
        app = (APP) readMeterPagerActivity.getApplication();
        network = app.getNetwork();
        user = app.getCurrentUser();
        flagScroll = false;//默认是false，点击输入框失去焦点时和点击单选框时置为true
    }

    /**
     * Binds every view and sets the button listeners first, because initView writes into all of
     * them. It fills the page only when the shared cursor is usable; otherwise it returns the bare
     * layout and leaves filling to noticeInitView.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, this.toString() + "onCreateView");
        View meterInfoView = inflater.inflate(R.layout.meter_info_fragment, container, false);
        workRemarkInput = meterInfoView.findViewById(R.id.meter_info_work_remark_input);
        longtimeNotUseGasGroup = meterInfoView.findViewById(R.id.longtime_not_use_gas_group);
        longtimeNotUseGasYes = meterInfoView.findViewById(R.id.longtime_not_use_gas_group_yes);
        longtimeNotUseGasNo = meterInfoView.findViewById(R.id.longtime_not_use_gas_group_no);
        mainScroll = meterInfoView.findViewById(R.id.meter_info_main_scroll);
        flowLayout = meterInfoView.findViewById(R.id.meter_info_dialog_flow_layout);
        cumulateBuyGasText = meterInfoView.findViewById(R.id.meter_info_dialog_cumulate_buy_gas);
        lastBuyGasText = meterInfoView.findViewById(R.id.meter_info_dialog_last_buy_gas_time);
        yhmcText = meterInfoView.findViewById(R.id.meter_info_dialog_yhmc);
        yhdhText = meterInfoView.findViewById(R.id.meter_info_dialog_yhdh);
        yhdhText2 = meterInfoView.findViewById(R.id.meter_info_dialog_yhdh2);
        custIdcardTxt = meterInfoView.findViewById(R.id.meter_info_dialog_cust_id_card);
        yhdzText = meterInfoView.findViewById(R.id.meter_info_dialog_yhdz);
        meterCodeText = meterInfoView.findViewById(R.id.meter_info_dialog_meter_code);
        currentReadingText = meterInfoView.findViewById(R.id.meter_info_dialog_current_reading);
        flowReadingText = meterInfoView.findViewById(R.id.meter_info_dialog_flow_reading);
        remainGasText = meterInfoView.findViewById(R.id.meter_info_dialog_remain_gas);
        cumulateGasText = meterInfoView.findViewById(R.id.meter_info_dialog_cumulate_gas);
        icAboutLayout = meterInfoView.findViewById(R.id.meter_info_dialog_ic_about_layout);
        lastReadingText = meterInfoView.findViewById(R.id.meter_info_dialog_last_reading);
        lastReadDateText = meterInfoView.findViewById(R.id.meter_info_dialog_last_read_date);
        cjqButton = meterInfoView.findViewById(R.id.meter_info_dialog_cjq_read_button);
        manualButton = meterInfoView.findViewById(R.id.meter_info_dialog_manual_read_button);
        estimateButton = meterInfoView.findViewById(R.id.meter_info_dialog_estimate_button);
        selfButton = meterInfoView.findViewById(R.id.meter_info_dialog_self_read_button);
        uploadStatusText = meterInfoView.findViewById(R.id.meter_info_dialog_upload_status);
        readStatusText = meterInfoView.findViewById(R.id.meter_info_dialog_read_status);
        warningLayout = meterInfoView.findViewById(R.id.meter_info_dialog_warning_layout);
        warningText = meterInfoView.findViewById(R.id.meter_info_dialog_warning_text);
        readTypeText = meterInfoView.findViewById(R.id.meter_info_dialog_meter_type);
        userCodeText = meterInfoView.findViewById(R.id.meter_info_dialog_user_code);
        userStateText = meterInfoView.findViewById(R.id.meter_info_dialog_user_state);
        publicCodeText = meterInfoView.findViewById(R.id.meter_info_dialog_public_code);
        printButton = meterInfoView.findViewById(R.id.meter_info_dialog_print_button);
        bindButton = meterInfoView.findViewById(R.id.meter_info_dialog_bind);
        scButton = meterInfoView.findViewById(R.id.sc_button);
        meterRemarkText = meterInfoView.findViewById(R.id.meter_info_dialog_meter_remark);
        custLabel = meterInfoView.findViewById(R.id.meter_info_dialog_user_label);
        lastRemarkText = meterInfoView.findViewById(R.id.meter_last_remark_text);
        guessReadingLayout = meterInfoView.findViewById(R.id.guss_reading_ll);
        guessReadingText = meterInfoView.findViewById(R.id.guss_reading);
        installTime = meterInfoView.findViewById(R.id.meter_install_time);
        startFireTime = meterInfoView.findViewById(R.id.meter_start_fire_time);
        changeTime = meterInfoView.findViewById(R.id.meter_change_time);

        balanceText = meterInfoView.findViewById(R.id.meter_info_dialog_balance); //当前余额
        lastPaymentMethodTv = meterInfoView.findViewById(R.id.last_payment_method_tv); //上次交费方式

        amountOwedText = meterInfoView.findViewById(R.id.meter_info_dialog_amount_owed);
        amountOwedLayout = meterInfoView.findViewById(R.id.meter_info_dialog_amount_owed_layout);
        orderText = meterInfoView.findViewById(R.id.meter_info_dialog_amount_owed_more_text);

        usageText = meterInfoView.findViewById(R.id.meter_info_dialog_usage);
        controllerReadingText = meterInfoView.findViewById(R.id.meter_info_dialog_controller_reading);
        shouldRemainGasText = meterInfoView.findViewById(R.id.meter_info_dialog_should_remain_gas);

        orderIcon = meterInfoView.findViewById(R.id.meter_info_dialog_amount_owed_more_icon);
        remainGasTitleText = meterInfoView.findViewById(R.id.meter_info_dialog_remain_gas_text);
        cumulateGasTitleText = meterInfoView.findViewById(R.id.meter_info_dialog_cumulate_gas_text);
        cumulateBuyGasTitleText = meterInfoView.findViewById(R.id.meter_info_dialog_cumulate_buy_gas_text);
        longNoUseText = meterInfoView.findViewById(R.id.meter_info_dialog_no_use);
        meterProtocolText = meterInfoView.findViewById(R.id.meter_info_dialog_meter_protocol);

        lastScState = meterInfoView.findViewById(R.id.last_sc_state_text);
        lastScTime = meterInfoView.findViewById(R.id.last_sc_time_text);

        rl_cust_id_card = meterInfoView.findViewById(R.id.rl_cust_id_card);
        layout_has_contract = meterInfoView.findViewById(R.id.layout_has_contract);
        tv_info_has_contract = meterInfoView.findViewById(R.id.tv_info_has_contract);

        //设置点击事件
        amountOwedLayout.setOnClickListener(this);
        cjqButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        estimateButton.setOnClickListener(this);
        selfButton.setOnClickListener(this);
        printButton.setOnClickListener(this);
        scButton.setOnClickListener(this);
        // The phone and ID-card fields get their listeners in initView, so they do not respond to
        // taps until a row has been loaded.
        bindButton.setOnClickListener(this);


        Log.d(TAG, this.toString() + "meterInfo is null?" + (ReadMeterPagerActivity.meterInfo == null));
        // Both conditions are checked because the host can null or close the shared cursor, and
        // reading from a closed cursor throws.
        if (ReadMeterPagerActivity.meterInfo != null && !ReadMeterPagerActivity.meterInfo.isClosed()) {
            Log.i("TAG", "initViewFailure = false");
            initViewFailure = false;

            initView();
        } else {
            Log.i("TAG", "initViewFailure = true");
            initViewFailure = true;
        }

        return meterInfoView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }


    /**
     * 通知Fragment初始化View
     */
    public void noticeInitView() {
        if (initViewFailure) {
            initView();
        }
    }


    /**
     * 初始化计量表列表页
     */
    private void initView() {
        // The index written by newInstance, which is also the row of the shared cursor this page
        // shows.
        final int position = getArguments().getInt("position");
        Log.d(TAG, this.toString() + "initView" + position);

        // Only users whose department code starts with "0011" see the QR bind button, the ID-card
        // row and the contract row. A null user or department code hides all three.
        if (user != null && user.getDeptCode() != null && user.getDeptCode().startsWith("0011")) {
            bindButton.setVisibility(View.VISIBLE);
            rl_cust_id_card.setVisibility(View.VISIBLE);
            layout_has_contract.setVisibility(View.VISIBLE);
        } else {
            bindButton.setVisibility(View.GONE);
            rl_cust_id_card.setVisibility(View.GONE);
            layout_has_contract.setVisibility(View.GONE);
        }

        // The Done key hides the keyboard and clears the remark's focus. Losing focus triggers the
        // focus listener below, which saves the remark. Returning true consumes the action; other
        // actions fall through to the default handling.
        workRemarkInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 当按了完成以后，关闭软件盘
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    workRemarkInput.clearFocus();
                    return true;
                }
                return false;
            }
        });

        // Hiding the keyboard in any other way, such as the back key, also clears the remark's
        // focus, so the save below runs even when Done is never pressed.
        new SoftKeyBoardListener(getActivity());
        SoftKeyBoardListener.setListener(getActivity(), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                workRemarkInput.clearFocus();
            }
        });


        // The remark is written only when focus leaves the field and the text is non-empty, so
        // emptying the field is never stored.
        workRemarkInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点且备注不为空时保存备注
                if (!hasFocus && !TextUtils.isEmpty(workRemarkInput.getText().toString())) {
                    ContentValues values = new ContentValues();
                    values.clear();
                    values.put("work_remark", workRemarkInput.getText().toString());
                    // Operator, task, point and record together identify one meter row; every
                    // provider write in this class uses these four keys. The point and task are
                    // handed to the application only after the update, and flagScroll makes the
                    // next fill return to the bottom of the page.
                    String where = "oper_id=? AND task_id=? AND point_id=? AND record_id=?";
                    String[] whereArgs = {user.getOperId(), taskId, pointId, recordId};

                    ReadingDbHelper dbHelper = new ReadingDbHelper(readMeterPagerActivity);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                    readMeterPagerActivity.getContentResolver().update(ReadingProvider.METER_URI, values,
                            where, whereArgs);
                    dbHelper.close();
                    app.updatePointAndTask(taskId, pointId);
                    flagScroll = true;
                }

            }
        });

        // initView calls setChecked on these buttons, which also fires this listener. The
        // isPressed check lets only a real tap write to the database, so loading a row never
        // overwrites its stored flag.
        longtimeNotUseGasGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                View radioButton = group.findViewById(checkedId);

                if (!radioButton.isPressed()) {
                    return;
                }

                ReadingDbHelper dbHelper = new ReadingDbHelper(readMeterPagerActivity);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                dbHelper.close();

                String where = "oper_id=? AND task_id=? AND point_id=? AND record_id=?";
                String[] whereArgs = {user.getOperId(), taskId, pointId, recordId};

                ContentValues values = new ContentValues();

                // "Yes" always stores "02". "No" stores "00" when the original user_usage_tag
                // (noUse) was "02", and otherwise stores noUse itself. For example, noUse "02"
                // plus a tap on no stores "00"; noUse "01" stores "01"; a null noUse stores null.
                switch (checkedId) {
                    case R.id.longtime_not_use_gas_group_yes:
                        longtimeNotUseGasYes.setChecked(true);
                        values.put("longtime_not_use_gas", "02");
                        readMeterPagerActivity.getContentResolver().update(ReadingProvider.METER_URI, values,
                                where, whereArgs);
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

                        readMeterPagerActivity.getContentResolver().update(ReadingProvider.METER_URI, values,
                                where, whereArgs);
                        app.updatePointAndTask(taskId, pointId);
                        values.clear();
                        flagScroll = true;

                        break;
                }
            }
        });

        // All pages share one cursor, so each page must move it to its own row before reading. The
        // columns are copied into fields because other pages move the cursor later, and the click
        // handlers must keep using this row's values.
        if (!ReadMeterPagerActivity.meterInfo.moveToFirst()) {
            ReadMeterPagerActivity.meterInfo.moveToFirst();
        }
        ReadMeterPagerActivity.meterInfo.moveToPosition(position);

        readType = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("read_type"));
        meterProtocol = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("meter_protocol"));
        meterCode = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("meter_code"));
        address = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("meter_address"));
        recordId = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("record_id"));
        userCode = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("user_code"));
        userState = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("user_state"));
        publicCode = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("public_code"));
        lastReading = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("last_reading"));
        lastReadingTime = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("last_read_time"));
        taskId = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("task_id"));
        pointId = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("point_id"));
        pointName = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("point_name"));
        picPath = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("pic_path"));
        picPath2 = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("pic_path2"));

        // The regionCode and community columns are used only to build the QR body when the bind
        // button is tapped.
        regionCode = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("regionCode"));
        regionName = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("community"));
        isGongUser = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("is_gong_user"));

        custIdCard = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("cust_id_card"));

        picPath3 = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("pic_path3"));
        picPath4 = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("pic_path4"));

        // The stored remark is set before the filters are installed, so text already saved is not
        // rejected or cut by them.
        workRemarkInput.setText(ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("work_remark")));


        // The pattern matches any character that is not an ASCII letter, a digit, a character in
        // the CJK range 4E00–9FA5, or one of the listed half- and full-width punctuation marks. If
        // the inserted chunk contains one such character, the whole chunk is dropped with a toast;
        // returning null keeps the input. For example, "好!" passes, while "a b" is rejected
        // because of the space.
        InputFilter emojiFilter = new InputFilter() {
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9\\u4E00-\\u9FA5,\\.\\。\\，;\\:\"'!]");

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Matcher emojiMatcher = pattern.matcher(source);
                if (emojiMatcher.find()) {
                    ToastUtils.show(getContext(), "只能输入汉字，英文，数字，基础标点");
                    return "";
                }
                return null;
            }
        };
        //添加输入过滤器
        workRemarkInput.setFilters(new InputFilter[]{
                emojiFilter,
                //限制输入框的长度为100字符
                new InputFilter.LengthFilter(100)
        });


        reading = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("current_reading"));


        remainGas =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("remain_gas"));
        cumulateGas =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("cumulate_gas"));
        flowGas =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("flow_reading"));
        readState =
                ReadMeterPagerActivity.meterInfo.getInt(ReadMeterPagerActivity.meterInfo.getColumnIndex("read_state"));
        userName =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("user_name"));
        userMobile =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("user_mobile"));
        contactMobile = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("contact_mobile"));
        newContactMobile = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("new_contact_mobile"));
        newUserMobile = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("new_user_mobile"));
        uploadState =
                ReadMeterPagerActivity.meterInfo.getInt(ReadMeterPagerActivity.meterInfo.getColumnIndex("upload_state"));
        unReadType = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("unread_type"));

        // Only rows whose unread_type is "5" show the guess_reading row; every other value hides
        // it.
        if ("5".equals(unReadType)) {
            guessReadingLayout.setVisibility(View.VISIBLE);
            String guessReading = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("guess_reading"));
            guessReadingText.setText(guessReading);
        } else {
            guessReadingLayout.setVisibility(View.GONE);
        }



        cumulateBuyGas =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("cumulate_buy_gas"));
        lastBuyGas =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("last_buy_gas_date"));
        meterId =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("meter_id"));
        curRecTime =
                ReadMeterPagerActivity.meterInfo.getLong(ReadMeterPagerActivity.meterInfo.getColumnIndex("current_rec_time"));
        custId =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("cust_id"));
        controllerReading =
                ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("controller_reading"));
        flowReading = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("flow_reading"));

        String balanceStr = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("balance")); //当前余额
        String ordersStr = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("orders")); //未交费账单
        String meterRemark = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("meter_remark")); //表备注
        icMeterType = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("ic_meter_type")); //IC卡表类型
        noUse = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("user_usage_tag"));
        gasCustType = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("gas_cust_type"));
        gasPropType = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("gas_prop_type"));
        String lastWorkRemark = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("last_work_remark")); //上次备注
        String installDate = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("install_data")); //安装时间
        String startFireDate = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("start_fire_time")); //点火时间
        String changeDate = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("change_data")); //改表日期
        String custLabel_str = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("custLabel")); //客户标签

        // A null column is shown as the placeholder "无内容" rather than as an empty field.
        custLabel.setText(custLabel_str != null ? custLabel_str : "无内容");
        lastRemarkText.setText(lastWorkRemark != null ? lastWorkRemark : "无内容");
        installTime.setText(installDate != null ? installDate : "无内容");
        startFireTime.setText(startFireDate != null ? startFireDate : "无内容");
        changeTime.setText(changeDate != null ? changeDate : "无内容");

        //查询上次安检数据
        String lastScState_str = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("last_sc_state")); //上次安检状态
        String lastScTime_str = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("last_sc_time")); //上次安检时间
        String existScTask = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("exist_sc_task")); //是否存在安检任务
        scTaskId = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("sc_task_id"));
        // The time set here is always replaced by the year check below, which appends the checked
        // or not-checked note and sets the colour.
        lastScState.setText(lastScState_str != null ? lastScState_str : "无内容");
        lastScTime.setText(lastScTime_str != null ? lastScTime_str : "无内容");

        // An empty or null last check time shows the red not-checked text. Otherwise the first
        // four characters of today's DateUtils.dateTimeFormat string are compared with the first
        // four of the stored time, which assumes both strings begin with the year. When they
        // match, the time is shown as checked this year in the primary colour; when they differ,
        // it is shown as not checked in red.
        if (TextUtils.isEmpty(lastScTime_str)) {
            lastScTime.setText("无内容 (当年未检)");
            lastScTime.setTextColor(getResources().getColor(R.color.colorRed));
        } else {
            String todayTime = DateUtils.dateTimeFormat(new Date());
            //判断上次安检是否在当年
            boolean isThisYear = todayTime.substring(0, 4).equals(lastScTime_str.substring(0, 4));
            if (isThisYear) {
                lastScTime.setText(lastScTime_str + " (当年已检)");
                lastScTime.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                lastScTime.setText(lastScTime_str + " (当年未检)");
                lastScTime.setTextColor(getResources().getColor(R.color.colorRed));
            }
        }
        Log.i("test", "lastScState：" + lastScState_str);
        Log.i("test", "lastScTime_str：" + lastScTime_str);
        Log.i("test", "existScTask：" + existScTask);

        String lastPaymentMethod = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("last_payment_method")); //上次交费方式描述
        lastPaymentMethodTv.setText(lastPaymentMethod != null ? lastPaymentMethod : "无内容");

        // "1" shows 是 and "0" shows 否. Any other value, including null, leaves the contract field
        // blank.
        String hasContract = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("has_contract")); //是否有合同
        String hasContractText = "";
        if (TextUtils.equals("1", hasContract)) {
            hasContractText = "是";
        } else if (TextUtils.equals("0", hasContract)) {
            hasContractText = "否";
        }
        tv_info_has_contract.setText(hasContractText);

        // A value stored on this device in longtime_not_use_gas takes priority over the server's
        // user_usage_tag. Only the fallback branch updates longNoUseText; when the local value
        // exists, that text keeps its layout default. The setChecked calls here do not write
        // anything, because the button is not pressed.
        String longtimeNotUseGas = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("longtime_not_use_gas")); //是否长期不用气

        if (longtimeNotUseGas != null) {
            if ("02".equals(longtimeNotUseGas)) {
                longtimeNotUseGasYes.setChecked(true);
            } else {
                longtimeNotUseGasNo.setChecked(true);
            }
        } else {
            if ("02".equals(noUse)) {
                longNoUseText.setText("是");
                longNoUseText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
                longtimeNotUseGasYes.setChecked(true);
            } else {
                longNoUseText.setText("否");
                longNoUseText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorBlack));
                longtimeNotUseGasNo.setChecked(true);
            }
        }

        // The labels follow the IC meter kind. Volume meters use m³, money meters use 元, and an
        // unrecognised kind shows both units.
        isGasIc = ReadMeterBaseActivity.getIsGasIc(icMeterType);
        if (isGasIc == 1) {
            //气量
            remainGasTitleText.setText("剩余气量(m³)：");
            cumulateGasTitleText.setText("累计气量(m³)：");
            cumulateBuyGasTitleText.setText("累计购气量(m³)：");
        } else if (isGasIc == 2) {
            //金额
            remainGasTitleText.setText("剩余金额(元)：");
            cumulateGasTitleText.setText("累计金额(元)：");
            cumulateBuyGasTitleText.setText("累计购金额(元)：");
        } else {
            remainGasTitleText.setText("剩余气量(m³)/金额(元)：");
            cumulateGasTitleText.setText("累计气量(m³)/金额(元)：");
            cumulateBuyGasTitleText.setText("累计购气量(m³)/金额(元)：");
        }
        // The display name comes from Constants.protocolNameMap. A protocol missing from the map
        // sets null text, and a null protocol leaves the layout text.
        if (meterProtocol != null) {
            meterProtocolText.setText(Constants.protocolNameMap.get(meterProtocol));
        }
        meterRemarkText.setText(meterRemark);

        // A read type missing from Constants.readTypeMap is shown as 未知.
        String readTypeName = Constants.readTypeMap.get(readType);
        if (readTypeName != null) {
            readTypeText.setText(readTypeName);
        } else {
            readTypeText.setText("未知");
        }

        /**如果是支持打印的公司，设置“打印”按钮可见**/

        if (isComCanPrint()) {
            printButton.setVisibility(View.VISIBLE);
        } else {
            printButton.setVisibility(View.GONE);
        }

        // The collector-read button appears only for the WX34, KP and MESH_KP protocol constants.
        if (Constants.PROTOCOL_WX34.equals(meterProtocol) || Constants.PROTOCOL_KP.equals(meterProtocol) || Constants.PROTOCOL_MESH_KP.equals(meterProtocol)) {
            cjqButton.setVisibility(View.VISIBLE);
        } else {
            cjqButton.setVisibility(View.GONE);
        }


        // The ECB configuration is stored in preferences as JSON and parsed into EcbConfigData.
        // Rows whose gas_prop_type is "04" take remindJm as the usage reminder value; all other
        // rows take remindFJ.
        String ecb = PreferenceUtils.getEcbConfig(readMeterPagerActivity);

        EcbConfigData data = JSON.parseObject(ecb, EcbConfigData.class);
        //按用气性质取用量提醒值
        if ("04".equals(gasPropType)){
            gasRemind = data.remindJm;
        }else {
            gasRemind = data.remindFJ;
        }

        String deptCode = "";
        if (user != null) {
            deptCode = user.getDeptCode();
        }

        // The host compares the current reading with the last one and returns a USAGE_CHECK_*
        // code. A normal result hides the warning, and the less and current-error results show
        // their mapped text. The more result shows its mapped text, except for department prefix
        // "0351", which embeds gasRemind; with gasRemind "50" the text reads 用户抄表超过50方，是否继续完成抄表！.
        // Any other code leaves the warning as it was.
        int readCheck = 0;
        readCheck = readMeterPagerActivity.checkReadingLessOrMore(readMeterPagerActivity, readState,
                lastReading, reading, gasPropType);
        switch (readCheck) {
            case Constants.USAGE_CHECK_NORMAL:
                warningText.setText(null);
                warningLayout.setVisibility(View.GONE);
                break;
            case Constants.USAGE_CHECK_LESS:
                warningText.setText(Constants.usageCheckMap.get(readCheck));
                warningLayout.setVisibility(View.VISIBLE);
                break;
            case Constants.USAGE_CHECK_CUR_ERROR:
                warningText.setText(Constants.usageCheckMap.get(readCheck));
                warningLayout.setVisibility(View.VISIBLE);
                break;
            case Constants.USAGE_CHECK_MORE:
                warningLayout.setVisibility(View.VISIBLE);
                if (deptCode != null && deptCode.startsWith("0351")) {
                    warningText.setText("用户抄表超过"+gasRemind+"方，是否继续完成抄表！");
                } else {
                    warningText.setText(Constants.usageCheckMap.get(readCheck));
                }

                break;
            default:
                break;
        }


        yhmcText.setText(userName);
        userCodeText.setText(userCode);
        userStateText.setText(userState);
        publicCodeText.setText(publicCode);

        // Each phone field opens YhdhDialog when tapped. A new number is shown in red when it is
        // non-empty and differs from the original; otherwise the original is shown in the primary
        // colour. For example, a new number equal to the original shows the original in the
        // primary colour.
        yhdhText.setOnClickListener(this);
        if (newUserMobile != null && newUserMobile.length() > 0 && !newUserMobile.equals(userMobile)) {
            yhdhText.setText(newUserMobile);
            yhdhText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
        } else {
            yhdhText.setText(userMobile);
            yhdhText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
        yhdhText2.setOnClickListener(this);
        custIdcardTxt.setOnClickListener(this);//身份证号
        custIdcardTxt.setText(custIdCard);
        if (newContactMobile != null && newContactMobile.length() > 0 && !newContactMobile.equals(contactMobile)) {
            yhdhText2.setText(newContactMobile);
            yhdhText2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorRed));
        } else {
            yhdhText2.setText(contactMobile);
            yhdhText2.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }

        yhdzText.setText(address);
        meterCodeText.setText(meterCode);

        // The three successful read states show the current reading, and IC rows also show
        // remaining, cumulative and flow values. The not-read and estimated states fill
        // placeholder text. Any other state leaves these views unchanged.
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

        // Only IC rows show the purchase block and the flow row; all other read types hide both.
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

        // Once the row is uploaded, the read buttons are greyed out and disabled so the stored
        // reading cannot be changed.
        if (uploadState == Constants.METER_UPLOAD) {
            uploadStatusText.setText("已上传");
            refreshButton(true);
        } else {
            uploadStatusText.setText("未上传");
            refreshButton(false);
        }

        //计算用量
        try {
            BigDecimal readingBd = new BigDecimal(0);
            BigDecimal lastReadingBd = new BigDecimal(0);

            if (readState != Constants.METER_READ_NOT) {
                readingBd = new BigDecimal(reading);
                if (lastReading != null && lastReading.length() > 0) {
                    lastReadingBd = new BigDecimal(lastReading);
                }
            }
            //用量
            usageText.setText(readingBd.subtract(lastReadingBd).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only volume IC meters get a should-remain value: cumulative purchase minus current
        // reading. For example, "300" minus "120.5" shows "179.5", and an unread meter shows "0".
        // A null or non-numeric purchase total is caught and leaves the text unchanged. Every
        // other meter kind shows "-".
        if (isGasIc == 1) {
            try {
                BigDecimal shouldRemainGas = new BigDecimal(0);
                BigDecimal cumulateBuyGasBd = new BigDecimal(cumulateBuyGas);
                if (readState != Constants.METER_READ_NOT) {
                    BigDecimal readingBd = new BigDecimal(reading);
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

        // The balance is shown with 元 only when the column is non-empty; otherwise the layout text
        // stays.
        if (balanceStr != null && balanceStr.length() > 0) {
            balanceText.setText(balanceStr + "元");
        }


        //计算未交费账单金额
        if (ordersStr != null && ordersStr.length() > 0) {
            custOrderBeanList = JSON.parseArray(ordersStr, CustOrderBean.class);
            if (custOrderBeanList != null && custOrderBeanList.size() > 0) {
                BigDecimal balanceBd = new BigDecimal(0);
                //累计未交费金额
                for (CustOrderBean custOrderBean : custOrderBeanList) {
                    BigDecimal orderAmountBd = new BigDecimal(custOrderBean.getRcvblAmount());
                    balanceBd = balanceBd.add(orderAmountBd);
                }
                //存在欠费项目 欠费项目文本、icon显示，点击跳转
                orderText.setVisibility(View.VISIBLE);
                orderIcon.setVisibility(View.VISIBLE);
                amountOwedText.setText(balanceBd.toString() + "元");
                amountOwedText.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorRed));
                //amountOwedLayout点击响应
                amountOwedLayout.setEnabled(true);

            } else {
                //隐藏金额，隐藏文本和icon，不允许点击跳转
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
        // flagScroll is set only by an edit made on this page, so only a page that was just edited
        // returns to the bottom.
        if (flagScroll) {
            mainScroll.fullScroll(ScrollView.FOCUS_DOWN);
        }
        // This must run last. getCustScInfo reads record_id and user_code from the shared cursor,
        // which still sits on this page's row at this point.
        getCustScInfo();

    }

    /**
     * Only the four read buttons depend on upload state. Print, bind and the sc button keep their
     * own state. Uploaded rows get the grey background, and unuploaded rows get each button's own
     * drawable.
     */
    private void refreshButton(boolean isUploadState) {
        cjqButton.setEnabled(!isUploadState);
        manualButton.setEnabled(!isUploadState);
        selfButton.setEnabled(!isUploadState);
        estimateButton.setEnabled(!isUploadState);
        if (isUploadState) {
            cjqButton.setBackground(getActivity().getResources().getDrawable(R.drawable.meter_info_dialog_gray_button));
            manualButton.setBackground(getActivity().getResources().getDrawable(R.drawable.meter_info_dialog_gray_button));
            selfButton.setBackground(getActivity().getResources().getDrawable(R.drawable.meter_info_dialog_gray_button));
            estimateButton.setBackground(getActivity().getResources().getDrawable(R.drawable.meter_info_dialog_gray_button));
        } else {
            cjqButton.setBackground(getActivity().getResources().getDrawable(R.drawable.meter_info_dialog_read_button));
            manualButton.setBackground(getActivity().getResources().getDrawable(R.drawable.meter_info_dialog_manual_button));
            selfButton.setBackground(getActivity().getResources().getDrawable(R.drawable.meter_info_dialog_self_read_button));
            estimateButton.setBackground(getActivity().getResources().getDrawable(R.drawable.meter_info_dialog_estimate_button));
        }
    }

    /**
     * Asks GetCustScInfoTask whether a check may be started for this customer. A true result makes
     * the sc button clickable with the read-button background; false makes it unclickable with the
     * print-button background. The host must be a BaseActivity for the constructor cast.
     */
    private void getCustScInfo() {

        GetCustScInfoTask getCustScInfoTask = new GetCustScInfoTask((BaseActivity) getActivity()) {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                Log.i("getCustScInfo", "result:" + result);
                if (result) {
                    //允许安检
                    MeterInfoFragment.this.scButton.setClickable(true);
                    MeterInfoFragment.this.scButton.setBackground(readMeterPagerActivity.getResources().getDrawable(R.drawable.meter_info_dialog_read_button));
                } else {
                    MeterInfoFragment.this.scButton.setClickable(false);
                    MeterInfoFragment.this.scButton.setBackground(readMeterPagerActivity.getResources().getDrawable(R.drawable.meter_info_dialog_print_button));
                }
            }
        };
        // These locals are read from the cursor rather than from the fields; they hold the same
        // row because initView calls this method at its end.
        String recordId = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("record_id"));
        String custCode = ReadMeterPagerActivity.meterInfo.getString(ReadMeterPagerActivity.meterInfo.getColumnIndex("user_code"));

        // The thread-pool executor keeps this lookup from waiting behind other AsyncTasks queued
        // on the default serial executor. The task receives the record id first, then the customer
        // code.
        getCustScInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recordId, custCode);

    }


    /**
     * 判断公司是否可打印
     *
     * @return
     */
    private boolean isComCanPrint() {
        Log.i("test", "user.getDeptCode() = " + user.getDeptCode());
        if (user.getDeptCode() != null && (user.getDeptCode().startsWith("0011")
                || user.getDeptCode().startsWith("0024")
                || user.getDeptCode().startsWith("000301")
                || user.getDeptCode().startsWith("0257")
                || user.getDeptCode().startsWith("0303")))
            return true;
        return false;
    }


    @Override
    public void onClick(View view) {
        if (view == scButton) {
            ((ReadMeterPagerActivity) getActivity()).goToOtherApp(scTaskId, userCode);
        } else if (view == cjqButton) {
            // Builds one ReadRequest from this row, translating the protocol through
            // Constants.protocolMap, and wraps it in a one-element list because showReadDialog
            // takes a batch.
            ReadRequest readRequest = new ReadRequest(meterCode, Constants.protocolMap.get(meterProtocol), recordId, lastReading, address, taskId, pointId);
            ArrayList<ReadRequest> reads = new ArrayList<ReadRequest>();
            reads.add(readRequest);
            readMeterPagerActivity.showReadDialog(readMeterPagerActivity, reads, pointName);
        } else if (view == estimateButton) {
            //估表
            readMeterPagerActivity.showEstimateReadMeterDialog(readMeterPagerActivity, taskId, pointId, recordId, lastReading, meterCode, address, unReadType);
        } else if (view == selfButton) {

            // IC meters open the IC self-read dialog with remaining, cumulative and purchase
            // values and three photo paths. Other meters open the plain self-read dialog with two
            // photo paths. Both receive gasRemind for the usage reminder.
            if (readType.equals(Constants.READ_TYPE_IC)) {
                //IC卡表自抄
                readMeterPagerActivity.showSelfReadICMeterDialog(readMeterPagerActivity, taskId, pointId, recordId, remainGas, cumulateGas,
                        meterCode, address, lastReading,
                        reading, cumulateBuyGas, lastBuyGas, icMeterType, picPath, picPath2, picPath3,gasRemind);
            } else {
                //自助手工页面
                readMeterPagerActivity.showSelfReadMeterDialog(readMeterPagerActivity, taskId, pointId, recordId,
                        lastReading, reading, meterCode, address, picPath, picPath2,gasRemind);
            }
        } else if (view == manualButton) {
            // IC meters open the IC manual-entry dialog, which also takes the controller and flow
            // readings. Other meters open the manual dialog with four photo paths and the public
            // code.
            if (readType.equals(Constants.READ_TYPE_IC)) {
                //IC卡手工录入
                readMeterPagerActivity.showICReadDialog(readMeterPagerActivity, taskId, pointId, recordId, remainGas, cumulateGas,
                        meterCode, address, picPath, picPath2, picPath3,
                        reading, cumulateBuyGas, lastBuyGas, controllerReading, icMeterType, flowReading, lastReading,gasRemind);
            } else {
                readMeterPagerActivity.showManualDialog(readMeterPagerActivity, taskId, pointId, recordId,
                        lastReading, reading, meterCode, address, picPath, picPath2, picPath3, picPath4,
                        controllerReading, lastReading, publicCode,gasRemind);
            }
        } else if (view == printButton) {

            // Printing is refused, in this order, for an unread meter, for an estimated reading,
            // and for an IC meter outside the "0011" prefix. After that, the department must match
            // the printable prefixes.
            if (this.readState == Constants.METER_READ_NOT) {
                ToastUtils.show(getActivity(), "请先抄表再打印");
                return;
            }

            if (this.readState == Constants.METER_READ_ESTIMATE) {
                ToastUtils.show(getActivity(), "未抄见不能打印");
                return;
            }

            if (Constants.READ_TYPE_IC.equals(readType) && !user.getDeptCode().startsWith("0011")) {
                ToastUtils.show(getActivity(), "IC卡表不能打印");
                return;
            }

            if (user.getDeptCode() != null && (user.getDeptCode().startsWith("0011")
                    || user.getDeptCode().startsWith("0024")
                    || user.getDeptCode().startsWith("000301")
                    || user.getDeptCode().startsWith("0257")
                    || user.getDeptCode().startsWith("0303"))) {

                // The loading indicator is dismissed on each exit below: when an unread sibling
                // meter stops the print, and in both server callbacks.
                readMeterPagerActivity.showLoading("正在计算账单...");

                //计算账单

                JSONObject requestObj = new JSONObject();
                requestObj.put("custId", custId);

                JSONArray meterArray = new JSONArray();

                // The meter table is queried directly for every row with this task, operator and
                // customer, because one customer can have several meters in the same task.
                ReadingDbHelper dbHelper = new ReadingDbHelper(getActivity());
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String tableIdentify = "meter";
                String whereIdentify = "task_id=? AND oper_id=? AND cust_id=?";
                String[] whereArgsIdentify =
                        {taskId, user.getOperId(), custId};
                Cursor cursor = db.query(tableIdentify, null, whereIdentify,
                        whereArgsIdentify, null, null, null);

                // A single unread meter among them stops the whole print with a toast, because the
                // bill covers all the customer's meters.
                for (int i = 0; i < cursor.getCount(); i++) {

                    cursor.moveToPosition(i);

                    String meterId = cursor.getString(cursor.getColumnIndex("meter_id"));
                    int readState = cursor.getInt(cursor.getColumnIndex("read_state"));
                    if (readState == Constants.METER_READ_NOT) {
                        ToastUtils.show(getActivity(), "该用户为一户多表，请抄完全部表后再打印账单");
                        readMeterPagerActivity.dismissLoading();
                        cursor.close();
                        db.close();
                        return;
                    }

                    // Rows are de-duplicated by meter_id, and the first row seen for each id is
                    // the one sent. For example, rows with ids M1, M1 and M2 produce two entries.
                    boolean isExist = false;
                    for (int j = 0; j < meterArray.size(); j++) {
                        JSONObject object = meterArray.getJSONObject(j);

                        String objMeterId = object.getString("meterId");

                        if (objMeterId.equals(meterId)) {
                            isExist = true;
                        }

                    }

                    if (!isExist) {
                        String tempMeterCode = cursor.getString(cursor.getColumnIndex("meter_code"));
                        // The record time is read as a string here, while initView reads the same
                        // column as a long.
                        String tempCurRecTime = cursor.getString(cursor.getColumnIndex("current_rec_time"));
                        String tempReading = cursor.getString(cursor.getColumnIndex("current_reading"));

                        JSONObject meterObj = new JSONObject();
                        meterObj.put("meterCode", tempMeterCode);
                        meterObj.put("meterId", meterId);
                        meterObj.put("thisReadingTime", tempCurRecTime);
                        meterObj.put("thisReading", tempReading);

                        meterArray.add(meterObj);
                    }

                }
                cursor.close();
                db.close();
                requestObj.put("meterList", meterArray);


                network.calculateBills(user.getServerUrl(), requestObj, user.getToken(), new BaseCallback() {
                    @Override
                    public void onSuccess(JSONObject baseResponse) {

                        // The loading indicator is dismissed before any parsing, so it closes even
                        // if building the print data fails.
                        readMeterPagerActivity.dismissLoading();

                        LogUtils.json(new Gson().toJson(baseResponse));

                        JSONObject billInfo = baseResponse.getJSONObject("billInfo");
                        String meterStatus = billInfo.getString("meterStatus");
                        String payType = billInfo.getString("payType");
                        String balance = billInfo.getString("balance");
                        String needPay = billInfo.getString("needPay");
                        String usage = billInfo.getString("usage");
                        String freeUsage = billInfo.getString("freeUsage");
                        String freeAmount = billInfo.getString("freeAmount");
                        String price = billInfo.getString("price");
                        String amount = billInfo.getString("amount");
                        String lateFee = billInfo.getString("lateFee");
                        String totalAmount = billInfo.getString("totalAmount");

                        // stageDetail arrives as a JSON string and is parsed into one
                        // GasBillDetailEntity per stage for the tiered price lines.
                        List<GasBillDetailEntity> gasBillDetailEntityList = JSON.parseArray(billInfo.getString("stageDetail"), GasBillDetailEntity.class);


                        // Prefixes "0303", "0011" and "0257" use the ReadPrintMsgData model sent
                        // through PrintFactory and NewPrintDataTask. The other printable prefixes
                        // take the BasePrint branch below.
                        if (user.getDeptCode().startsWith("0303")
                                || user.getDeptCode().startsWith("0011")
                                || user.getDeptCode().startsWith("0257")
                        ) {
                            //新打印机
                            ReadPrintMsgData response = new ReadPrintMsgData();
                            ReadPrintMsgData.BillInfoBean billInfoBean = new ReadPrintMsgData.BillInfoBean();

                            // In this model OutCode carries the public code and CustCode carries
                            // the user code. Null text fields become empty strings.
                            billInfoBean.setOutCode(publicCode == null ? "" : publicCode);
                            billInfoBean.setCustCode(userCode == null ? "" : userCode);
                            billInfoBean.setCustName(userName == null ? "" : userName);
                            billInfoBean.setCustAddr(address == null ? "" : address);
                            // A meter status that is null or missing from Constants.meterStatusMap
                            // prints as 未知.
                            if (meterStatus != null && Constants.meterStatusMap.get(meterStatus) != null) {
                                billInfoBean.setMeterStatus(Constants.meterStatusMap.get(meterStatus));
                            } else {
                                billInfoBean.setMeterStatus("未知");
                            }

                            // Only a pay type equal to PAY_TYPE_MONEY prints as 现金. Every other
                            // value, including null, prints as 代扣.
                            if (Constants.PAY_TYPE_MONEY.equals(payType)) {
                                billInfoBean.setPayType("现金");
                            } else {
                                billInfoBean.setPayType("代扣");
                            }

                            billInfoBean.setBalance(balance == null ? "" : balance);
                            billInfoBean.setNeedPay(needPay == null ? "" : needPay);
                            billInfoBean.setLastRead(lastReading == null ? "" : lastReading);
                            billInfoBean.setLastReadingTime(lastReadingTime == null ? "" : lastReadingTime);

                            billInfoBean.setCurRead(reading == null ? "" : reading);
                            billInfoBean.setUsage(usage + "立方米");
                            // The free usage and free amount lines are set only when the server
                            // returns them; otherwise they keep the bean's defaults.
                            if (freeUsage != null) {
                                billInfoBean.setFreeUsage(freeUsage + "立方米");
                            }
                            if (freeAmount != null) {
                                billInfoBean.setFreeAmount(freeAmount + "元");
                            }
                            billInfoBean.setPrice(price + "元/立方米");

                            billInfoBean.setAmount(amount + "元");
                            billInfoBean.setLateFee(lateFee + "元");
                            billInfoBean.setTotalAmount(totalAmount + "元");

                            billInfoBean.setStageDetail(gasBillDetailEntityList);


                            response.setBillInfo(billInfoBean);


                            // The factory receives isGongUser together with the user and the bill.
                            // NewPrintDataTask runs on AsyncTask's default executor.
                            PrintBase print = PrintFactory.createPrintRead(readMeterPagerActivity, user, response, isGongUser);
                            NewPrintDataTask printDataTask = new NewPrintDataTask(readMeterPagerActivity);
                            printDataTask.execute(print);
                        } else {
                            //其他公司没有对应打印数据时打印内容为空
                            BasePrint print = null;
                            // Prefix "000301" builds a DatongPrint and prefix DEPT_CODE_PINGXIANG
                            // builds a PingxiangPrint. Any other prefix leaves print null, and the
                            // null is still passed to PrintDataTask.
                            if (user.getDeptCode().startsWith("000301")) {
                                //构造打印数据
                                print = new DatongPrint();

                                ((DatongPrint) print).setType(user.getDeptCode());

                                // Here custCode carries the public code and usercode carries the
                                // user code, unlike the Pingxiang branch, which puts the user code
                                // in custCode.
                                print.setCustCode(publicCode == null ? "" : publicCode);
                                print.setCustName(userName == null ? "" : userName);
                                print.setCustAddr(address == null ? "" : address);
                                print.setUsercode(userCode == null ? "" : userCode);
                                if (meterStatus != null && Constants.meterStatusMap.get(meterStatus) != null) {
                                    print.setMeterStatus(Constants.meterStatusMap.get(meterStatus));
                                } else {
                                    print.setMeterStatus("未知");
                                }

                                if (Constants.PAY_TYPE_MONEY.equals(payType)) {
                                    print.setPayType("现金");
                                } else {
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
                                // The read date comes from this page's meter record time,
                                // formatted by DateUtils.dateTimeFormat.
                                print.setReadDate(DateUtils.dateTimeFormat(new Date(curRecTime)));


                                // For each stage entity, the ladder text gets a year header and a
                                // column header, then one line for each of up to five tiers whose
                                // usage parses to a non-zero number and has a price. Columns are
                                // laid out by StrUtil.alignLeft at widths 5, 7, 7 and 8. For
                                // example, useGas1 "30", price1 "2.5", money1 "75" and useGas2 "0"
                                // add a single tier-1 line.
                                String priceLadder = "";

                                if (gasBillDetailEntityList != null && gasBillDetailEntityList.size() > 0) {
                                    boolean showLadder = true;
                                    boolean hasUsage = false;
                                    for (int i = 0; i < gasBillDetailEntityList.size(); i++) {
                                        GasBillDetailEntity gasBillDetailEntity = gasBillDetailEntityList.get(i);
                                        if (gasBillDetailEntity != null) {
                                            priceLadder += "\n";
                                            priceLadder += "\n" + StrUtil.alignLeft(gasBillDetailEntity.getThisYear(), 5) + "年气量:";
                                            priceLadder += "\n";
                                            priceLadder += "\n" + StrUtil.alignLeft("阶梯", 5) + StrUtil.alignLeft("消费量", 7) + StrUtil.alignLeft("单价", 7) + StrUtil.alignLeft("金额", 8);
                                            if (gasBillDetailEntity.getUseGas1() != null && gasBillDetailEntity.getUseGas1().length() > 0) {
                                                try {
                                                    double useGas = Double.parseDouble(gasBillDetailEntity.getUseGas1());
                                                    if (useGas != 0) {
                                                        // A non-zero tier without a price clears showLadder,
                                                        // and the break leaves the loop over all stage
                                                        // entities, not just this tier.
                                                        if (gasBillDetailEntity.getPrice1() == null || gasBillDetailEntity.getPrice1().length() == 0) {
                                                            showLadder = false;
                                                            break;
                                                        } else {
                                                            hasUsage = true;
                                                            priceLadder += "\n" + StrUtil.alignLeft("1", 5) + StrUtil.alignLeft(gasBillDetailEntity.getUseGas1(), 7)
                                                                    + StrUtil.alignLeft(gasBillDetailEntity.getPrice1(), 7) + StrUtil.alignLeft(gasBillDetailEntity.getUseMoney1(), 8);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (gasBillDetailEntity.getUseGas2() != null && gasBillDetailEntity.getUseGas2().length() > 0) {
                                                try {
                                                    double useGas = Double.parseDouble(gasBillDetailEntity.getUseGas2());
                                                    if (useGas != 0) {
                                                        if (gasBillDetailEntity.getPrice2() == null || gasBillDetailEntity.getPrice2().length() == 0) {
                                                            showLadder = false;
                                                            break;
                                                        } else {
                                                            hasUsage = true;
                                                            priceLadder += "\n" + StrUtil.alignLeft("2", 5) + StrUtil.alignLeft(gasBillDetailEntity.getUseGas2(), 7)
                                                                    + StrUtil.alignLeft(gasBillDetailEntity.getPrice2(), 7) + StrUtil.alignLeft(gasBillDetailEntity.getUseMoney2(), 8);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (gasBillDetailEntity.getUseGas3() != null && gasBillDetailEntity.getUseGas3().length() > 0) {
                                                try {
                                                    double useGas = Double.parseDouble(gasBillDetailEntity.getUseGas3());
                                                    if (useGas != 0) {
                                                        if (gasBillDetailEntity.getPrice3() == null || gasBillDetailEntity.getPrice3().length() == 0) {
                                                            showLadder = false;
                                                            break;
                                                        } else {
                                                            hasUsage = true;
                                                            priceLadder += "\n" + StrUtil.alignLeft("3", 5) + StrUtil.alignLeft(gasBillDetailEntity.getUseGas3(), 7)
                                                                    + StrUtil.alignLeft(gasBillDetailEntity.getPrice3(), 7) + StrUtil.alignLeft(gasBillDetailEntity.getUseMoney3(), 8);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (gasBillDetailEntity.getUseGas4() != null && gasBillDetailEntity.getUseGas4().length() > 0) {
                                                try {
                                                    double useGas = Double.parseDouble(gasBillDetailEntity.getUseGas4());
                                                    if (useGas != 0) {
                                                        if (gasBillDetailEntity.getPrice4() == null || gasBillDetailEntity.getPrice4().length() == 0) {
                                                            showLadder = false;
                                                            break;
                                                        } else {
                                                            hasUsage = true;
                                                            priceLadder += "\n" + StrUtil.alignLeft("4", 5) + StrUtil.alignLeft(gasBillDetailEntity.getUseGas4(), 7)
                                                                    + StrUtil.alignLeft(gasBillDetailEntity.getPrice4(), 7) + StrUtil.alignLeft(gasBillDetailEntity.getUseMoney4(), 8);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            if (gasBillDetailEntity.getUseGas5() != null && gasBillDetailEntity.getUseGas5().length() > 0) {
                                                try {
                                                    double useGas = Double.parseDouble(gasBillDetailEntity.getUseGas5());
                                                    if (useGas != 0) {
                                                        if (gasBillDetailEntity.getPrice5() == null || gasBillDetailEntity.getPrice5().length() == 0) {
                                                            showLadder = false;
                                                            break;
                                                        } else {
                                                            hasUsage = true;
                                                            priceLadder += "\n" + StrUtil.alignLeft("5", 5) + StrUtil.alignLeft(gasBillDetailEntity.getUseGas5(), 7)
                                                                    + StrUtil.alignLeft(gasBillDetailEntity.getPrice5(), 7) + StrUtil.alignLeft(gasBillDetailEntity.getUseMoney5(), 8);
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }

                                    // The ladder is attached only when no priced tier was missing
                                    // and at least one tier had usage, so an all-zero bill prints
                                    // without a ladder.
                                    if (showLadder && hasUsage) {
                                        ((DatongPrint) print).setPriceLadder(priceLadder);
                                    }

                                }

                            } else if (user.getDeptCode().startsWith(Constants.DEPT_CODE_PINGXIANG)) {
                                //构造打印数据
                                print = new PingxiangPrint();

                                // The Pingxiang model receives the raw numbers without unit
                                // suffixes, and each null becomes an empty string.
                                print.setCustCode(userCode == null ? "" : userCode);
                                print.setCustName(userName == null ? "" : userName);
                                print.setCustAddr(address == null ? "" : address);
                                if (meterStatus != null && Constants.meterStatusMap.get(meterStatus) != null) {
                                    print.setMeterStatus(Constants.meterStatusMap.get(meterStatus));
                                } else {
                                    print.setMeterStatus("未知");
                                }

                                if (Constants.PAY_TYPE_MONEY.equals(payType)) {
                                    print.setPayType("现金");
                                } else {
                                    print.setPayType("代扣");
                                }

                                print.setBalance(balance == null ? "" : balance);
                                print.setNeedPay(needPay == null ? "" : needPay);
                                print.setLastRead(lastReading == null ? "" : lastReading);
                                print.setCurRead(reading == null ? "" : reading);

                                print.setUsage(usage == null ? "" : usage);
                                print.setFreeUsage(freeUsage == null ? "" : freeUsage);
                                print.setFreeAmount(freeAmount == null ? "" : freeAmount);
                                print.setPrice(price == null ? "" : price);
                                print.setAmount(amount == null ? "" : amount);
                                print.setTotalAmount(totalAmount == null ? "" : totalAmount);
                                print.setWorker(user.getOperName());
                                print.setReadDate(DateUtils.dateTimeFormat(new Date(curRecTime)));
                            }

                            PrintDataTask printDataTask = new PrintDataTask(readMeterPagerActivity);
                            Log.d("QYXDEBUG", "打印数据" + new Gson().toJson(print));
                            // PrintDataTask runs on the thread pool, so printing does not wait
                            // behind other tasks queued on the serial executor.
                            printDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, print);
                        }
                    }

                    @Override
                    public void onFailure(JSONObject baseResponse, int type) {
                        readMeterPagerActivity.dismissLoading();
                        LogUtils.json(new Gson().toJson(baseResponse));
                        ToastUtils.show(getActivity(), "计算账单失败");
                    }
                });

            } else {
                ToastUtils.show(getActivity(), "公司不支持打印");
            }

        } else if (view == amountOwedLayout) {
            // This layout is enabled only when the orders list is non-empty, so the dialog always
            // receives the parsed orders.
            OrderRecordDialog orderRecordDialog = new OrderRecordDialog((ReadMeterBaseActivity) getActivity(), custOrderBeanList);
            orderRecordDialog.show();
        } else if (view == yhdhText) {
            //弹出用户电话对话框
            YhdhDialog dialog = new YhdhDialog(readMeterPagerActivity, newUserMobile, userMobile, 0, 1);
            dialog.show();
        } else if (view == yhdhText2) {
            YhdhDialog dialog = new YhdhDialog(readMeterPagerActivity, newContactMobile, contactMobile, 0, 2);
            dialog.show();
        } else if (view == custIdcardTxt) {
            //修改身份证号
            final EditText editText = new EditText(getActivity());
            AlertDialog.Builder inputDialog = new AlertDialog.Builder(getActivity());

            inputDialog.setTitle("修改身份证号").setView(editText);
            inputDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        String custIdNumb = editText.getText().toString();
                        custIdcardTxt.setText(custIdNumb);
                        ContentValues values = new ContentValues();

                        values.put("cust_id_card", custIdNumb);
                        String where = "task_id=? AND point_id=? AND record_id=? AND oper_id=?";
                        String[] whereArgs = {taskId, pointId, recordId, user.getOperId()};
                        getActivity().getContentResolver().update(ReadingProvider.METER_URI, values,
                                where, whereArgs);
                    }

                }
            });
            inputDialog.show();

        } else if (view == bindButton) {

            //点击打开二维码绑定界面
            QrBody qrBody = new QrBody();
            qrBody.setUserAddress(address); //用户地址
            qrBody.setUserName(userName); //用户名称
            qrBody.setRegionCode(regionCode); //小区代码
            qrBody.setRegionName(regionName); //小区名称
            qrBody.setUserPhone(userMobile); //绑定联系人电话
            qrBody.setUserCode(userCode); //用户代码
            qrBody.setSource("易抄宝"); //数据来源
            qrBody.setUserType("01"); //用户类型

            Intent intent = new Intent(getActivity(), BindQRCodeActivity.class);
            intent.putExtra("qrbody", qrBody);
            startActivity(intent);


        }


    }

    /**
     * 编辑新使用电话信息
     */
    public class EditYhdhDialog extends BaseDialog implements View.OnClickListener {
        private EditText newYhdhContent; //新用户电话
        private TextView origYhdhText; //原用户电话
        private TextView origYhdhContent; //原用户电话号码
        private TextView newYhdhText; //新用户电话
        private TextView cancelButton; //返回
        private TextView okNumButton; //完成
        private TextView titleText; //标题
        private ReadMeterBaseActivity context;
        private String editDialogYhdh;
        private String editDialogOrigYhdh;
        private int type; //0是更新表信息的电话
        private int mobileType; //1是用户电话，2是联系电话

        /**
         * The app assignment sets the enclosing fragment's app field, because this dialog has no
         * field of its own with that name.
         */
        public EditYhdhDialog(ReadMeterBaseActivity context,
                              String editDialogYhdh,
                              String editDialogOrigYhdh, int type, int mobileType) {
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

            okNumButton = findViewById(R.id.ht_edit_yhdh_ok);
            okNumButton.setOnClickListener(this);

            cancelButton = findViewById(R.id.ht_edit_yhdh_cancel);
            cancelButton.setOnClickListener(this);

            titleText = findViewById(R.id.ht_edit_yhdh_title);

            origYhdhText = findViewById(R.id.ht_edit_yhdh_orig_yhdh_text);
            origYhdhContent = findViewById(R.id.ht_edit_yhdh_orig_yhdh);

            newYhdhText = findViewById(R.id.ht_edit_yhdh_new_yhdh_text);
            newYhdhContent = findViewById(R.id.ht_edit_yhdh_new_yhdh);


            origYhdhContent.setText(editDialogOrigYhdh);
            newYhdhContent.setText(editDialogYhdh);

            // The phone-specific titles are set only for type 0; any other type keeps the layout's
            // titles.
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
            // Input shorter than 11 characters is rejected with a toast and the dialog stays open;
            // longer input is not refused here. For type 0 the number is written to
            // new_user_mobile or new_contact_mobile. Only the provider row changes; the fragment's
            // phone fields and text views are not updated by this dialog.
            if (v == okNumButton) {
                ContentValues values = new ContentValues();
                String newYhdh = newYhdhContent.getText().toString();
                if (newYhdh == null || newYhdh.length() < 11) {
                    ToastUtils.show(context, "请输入11位电话号码");
                    return;
                }
                if (type == 0) {
                    //修改表信息电话

                    if (mobileType == 1) {
                        values.put("new_user_mobile", newYhdh);
                    } else {
                        values.put("new_contact_mobile", newYhdh);
                    }

                    String where = "task_id=? AND point_id=? AND record_id=? AND oper_id=?";
                    String[] whereArgs = {taskId, pointId, recordId, user.getOperId()};
                    context.getContentResolver().update(ReadingProvider.METER_URI, values,
                            where, whereArgs);
                }
                dismiss();
            } else if (v == cancelButton) {
                dismiss();
            }
        }
    }

    /**
     * 电话操作对话框：拨打、复制、修改
     */
    public class YhdhDialog extends BaseDialog implements View.OnClickListener {
        /**
         * Request code passed with the CALL_PHONE request so the activity's permission result can
         * be matched to it.
         */
        public static final int REQUEST_CALL_PERMISSION = 10111;
        private TextView yhdhText; //用户电话号码
        private TextView callButton; //打电话
        private TextView copyButton; //复制
        private TextView editButton; //编辑
        private TextView cancelButton; //返回
        private ReadMeterBaseActivity context;
        private String yhdhDialogYhdh;
        private String yhdhDialogOrigYhdh;
        private int type; //0是更新表信息的电话
        private int mobileType; //1是用户电话，2是联系电话

        public YhdhDialog(ReadMeterBaseActivity context, String yhdhDialogYhdh,
                          String yhdhDialogOrigYhdh, int type, int mobileType) {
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

            yhdhText = findViewById(R.id.ht_yhdh_yhdh);
            if (yhdhDialogYhdh != null && yhdhDialogYhdh.length() > 0 && !yhdhDialogYhdh.equals(yhdhDialogOrigYhdh)) {
                yhdhText.setText(yhdhDialogYhdh);
            } else {
                yhdhText.setText(yhdhDialogOrigYhdh);
            }

            callButton = findViewById(R.id.ht_yhdh_call);

            copyButton = findViewById(R.id.ht_yhdh_copy);

            editButton = findViewById(R.id.ht_yhdh_edit);

            cancelButton = findViewById(R.id.ht_yhdh_cancel);

            callButton.setOnClickListener(this);
            copyButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        /**
         * The request goes through the fragment's activity. The call is not retried after the
         * permission is granted, so the user has to tap call again.
         */
        void requestCall() {
            ActivityCompat.requestPermissions(MeterInfoFragment.this.getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        }

        @Override
        public void onClick(View v) {
            // ACTION_CALL needs the CALL_PHONE permission, hence the check before starting it. A
            // new number has no length check and leaves the dialog open after dialling. The
            // original number must be exactly 11 characters and closes the dialog after dialling.
            // Any other case shows 号码不合法.
            if (v == callButton) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                if (yhdhDialogYhdh != null && yhdhDialogYhdh.length() > 0 && !yhdhDialogYhdh.equals(yhdhDialogOrigYhdh)) {
                    Uri data = Uri.parse("tel:" + yhdhDialogYhdh);
                    intent.setData(data);
                    if (ActivityCompat.checkSelfPermission(MeterInfoFragment.this.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestCall();
                        return;
                    }
                    context.startActivity(intent);
                } else if (yhdhDialogOrigYhdh != null && yhdhDialogOrigYhdh.length() == 11) {
                    Uri data = Uri.parse("tel:" + yhdhDialogOrigYhdh);
                    intent.setData(data);
                    if (ActivityCompat.checkSelfPermission(MeterInfoFragment.this.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestCall();
                        return;
                    }
                    context.startActivity(intent);
                    dismiss();
                } else {
                    ToastUtils.show(context, "号码不合法");
                    return;
                }
            } else if (v == copyButton) {
                // 获取系统剪贴板
                ClipboardManager cm = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (yhdhDialogYhdh != null && yhdhDialogYhdh.length() > 0 && !yhdhDialogYhdh.equals(yhdhDialogOrigYhdh)) {
                    cm.setText(yhdhDialogYhdh);
                } else if (yhdhDialogOrigYhdh != null && yhdhDialogOrigYhdh.length() > 0) {
                    cm.setText(yhdhDialogOrigYhdh);
                } else {
                    ToastUtils.show(context, "号码为空");
                    return;
                }
                // 提示号码已复制

                ToastUtils.show(context, "号码已复制");

                dismiss();
            } else if (v == editButton) {
                // The edit dialog receives the same numbers, type and mobileType, so it writes to
                // the same column that this dialog displays.
                EditYhdhDialog editYhdhDialog = new EditYhdhDialog(context, yhdhDialogYhdh, yhdhDialogOrigYhdh, type, mobileType);
                editYhdhDialog.show();

                dismiss();
            } else if (v == cancelButton) {
                dismiss();
            }
        }
    }

}
