/*
 * Records an IC-card meter reading in a dialog. The hosting activity passes in the stored values
 * and up to three photo paths. The dialog fills editable fields and lets the user take photos in
 * order through a camera activity. The host activity must forward each photo result to the
 * matching updateResult overload, which loads the image, stamps the capture time on it and keeps
 * it until save. On save, any new photos are written as JPEGs under APP.picPath plus the task id.
 * The entered values then update the meter row through the content resolver, and a reading warning
 * check runs for the host to display.
 */
package cn.lansavio.embc.reading.activity.read;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.activity.base.BaseDialog;
import cn.lansavio.embc.reading.activity.base.ReadMeterBaseActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.CheckReadingUtils;
import cn.lansavio.embc.reading.utils.Constants;
import cn.lansavio.embc.reading.utils.DateUtils;
import cn.lansavio.embc.reading.utils.ImageUtils;
import cn.lansavio.embc.reading.utils.LengthInputFilter;
import cn.lansavio.embc.reading.utils.ToastUtils;
import cn.lansavio.embc.reading.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;

import org.devio.takephoto.app.SimpleActivity;
import org.devio.takephoto.model.TImage;

/**
 * IC卡表抄表对话框
 */
public class ICReadMeterDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Application object; it supplies the current user and refreshes the point and task after a
     * successful save.
     */
    private APP app;

    private ImageView readPic;
    private ImageView readPic2;
    private ImageView readPic3;
    private FrameLayout readPicLayout;
    private FrameLayout readPicLayout2;
    private FrameLayout readPicLayout3;
    private TextView retake;
    private TextView saveNumButton;
    private TextView cancelButton;
    /**
     * Host activity that photo requests are started on, so its result handling must call
     * updateResult with the same request code for the photo to reach this dialog.
     */
    private ReadMeterBaseActivity context;
    private User user;
    /**
     * Stamped photo taken in this dialog session for slot 1; it stays null until updateResult
     * runs, and a non-null value makes the OK handler write it to disk and replace the stored
     * path. The 2 and 3 variants work the same for their slots.
     */
    private Bitmap newBitmap;
    private Bitmap newBitmap2;
    private Bitmap newBitmap3;
    private String recordId;
    private String taskId;
    private String pointId;
    private String meterCode;
    private String address;
    /**
     * Photo paths already stored for the record; null or empty means the slot has no earlier
     * photo, which the slot-ordering checks in onClick rely on.
     */
    private String picPath;
    private String picPath2;
    private String picPath3;
    private String remainGas; //剩余气量
    private String cumulateGas; //累计气量
    private String curReading; //本次读数
    private String buyGas; //本次购气量
    private String lastBuyTime; //上次购气时间
    private String controllerReading; //控制器读数
    private String icMeterType; //表类型
    /**
     * Derived from icMeterType in the constructor; 1 gives gas-volume labels, 2 gives money
     * labels, and any other value gives the combined labels in initView.
     */
    private int isGasIc;
    private String flowReading; //流量读数
    private EditText remainGasText; //剩余气量
    private EditText cumulateGasText; //累计气量
    private EditText curReadingText; //本次读数
    private TextView buyGasText; //本次购气量
    private TextView lastBuyTimeText; //上次购气时间
    private TextView buyGasWarningText; //购气气量预警提示
    private TextView lastBuyTimeWarningText; //上次购气时间预警提示
    private EditText controllerReadingText; //控制器读数
    private EditText flowReadingText; //流量读数
    private TextView remainGasTitleText; //剩余气量title提示
    private TextView cumulateGasTitleText; //累计气量title提示
    /**
     * Previous reading, compared with the entered current reading by
     * CheckReadingUtils.checkWarningNew after the save attempt.
     */
    private String lastReadingStr;
    /**
     * The constructor always overwrites this default with its argument, even when that argument is
     * null.
     */
    private String gasRemind="0";

    /**
     * Only stores the arguments; the views do not exist until onCreate, so the fields are filled
     * later by initView. The current user is read once here and later dereferenced without a null
     * check.
     */
    public ICReadMeterDialog(ReadMeterBaseActivity context, String taskId, String pointId, String recordId, String remainGas, String cumulateGas,
                             String meterCode, String address, String picPath, String picPath2, String picPath3,
                             String curReading, String buyGas, String lastBuyTime, String controllerReading, String icMeterType, String flowReading, String lastReading, String gasRemind) {
        super(context);
        this.context = context;
        app = (APP) context.getApplication();
        user = app.getCurrentUser();
        this.recordId = recordId;
        this.taskId = taskId;
        this.pointId = pointId;
        this.meterCode = meterCode;
        this.address = address;
        this.picPath = picPath;
        this.picPath2 = picPath2;
        this.picPath3 = picPath3;
        this.remainGas = remainGas;
        this.cumulateGas = cumulateGas;
        this.curReading = curReading;
        this.buyGas = buyGas;
        this.lastBuyTime = lastBuyTime;
        this.controllerReading = controllerReading;
        this.icMeterType = icMeterType;
        this.isGasIc = ReadMeterBaseActivity.getIsGasIc(icMeterType);
        this.flowReading = flowReading;
        this.lastReadingStr = lastReading;
        this.gasRemind = gasRemind;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so these two lines
        // cannot swap.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ic_read_meter_dialog);
        remainGasTitleText = (TextView) findViewById(R.id.ic_read_meter_dialog_remain_gas_text);
        cumulateGasTitleText = (TextView) findViewById(R.id.ic_read_meter_dialog_cumulate_gas_text);
        readPic = (ImageView) findViewById(R.id.ic_read_meter_dialog_pic);
        readPic2 = (ImageView) findViewById(R.id.ic_read_meter_dialog_pic2);
        readPic3 = (ImageView) findViewById(R.id.ic_read_meter_dialog_pic3);
        readPicLayout = (FrameLayout) findViewById(R.id.ic_read_meter_dialog_pic_layout);
        readPicLayout2 = (FrameLayout) findViewById(R.id.ic_read_meter_dialog_pic_layout2);
        readPicLayout3 = (FrameLayout) findViewById(R.id.ic_read_meter_dialog_pic_layout3);
        readPicLayout.setOnClickListener(this);
        readPicLayout2.setOnClickListener(this);
        readPicLayout3.setOnClickListener(this);
        retake = (TextView) findViewById(R.id.ic_read_meter_dialog_retake);
        retake.setOnClickListener(this);
        saveNumButton = (TextView) findViewById(R.id.ic_read_meter_dialog_ok);
        saveNumButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.ic_read_meter_dialog_cancel);
        cancelButton.setOnClickListener(this);

        remainGasText = (EditText) findViewById(R.id.ic_read_meter_dialog_remain_gas);
        cumulateGasText = (EditText) findViewById(R.id.ic_read_meter_dialog_cumulate_gas);
        // Shows the purchase warning when the entered cumulative value exceeds buyGas; for
        // example, with buyGas "50", typing "60" shows it and "40" hides it. If buyGas is null or
        // not numeric, the parse throws, the catch leaves the warning as it was, and only the
        // colour is reset.
        cumulateGasText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                try {
                    if (text.length() > 0) {
                        double buyGasDouble = Double.parseDouble(buyGas);
                        double textDouble = Double.parseDouble(text);
                        if (textDouble > buyGasDouble) {
                            // All branches set the same black colour, so only the warning
                            // visibility differs between them.
                            buyGasWarningText.setVisibility(View.VISIBLE);
                            cumulateGasText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                        } else {
                            buyGasWarningText.setVisibility(View.GONE);
                            cumulateGasText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                        }
                    } else {
                        buyGasWarningText.setVisibility(View.GONE);
                        cumulateGasText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cumulateGasText.setTextColor(ContextCompat.getColor(context, R.color.colorBlack));
                }
            }
        });

        curReadingText = (EditText) findViewById(R.id.ic_read_meter_dialog_cur_reading);
        curReadingText.setFilters(new InputFilter[]{new LengthInputFilter(3)});
        buyGasText = (TextView) findViewById(R.id.ic_read_meter_dialog_buy_gas);
        lastBuyTimeText = (TextView) findViewById(R.id.ic_read_meter_dialog_last_buy_time);
        // The watcher above reads this field, so it must be assigned before any text is set on
        // cumulateGasText, which happens in initView.
        buyGasWarningText = (TextView) findViewById(R.id.ic_read_meter_dialog_buy_gas_warning);
        lastBuyTimeWarningText = (TextView) findViewById(R.id.ic_read_meter_dialog_last_buy_gas_warning);
        controllerReadingText = (EditText) findViewById(R.id.ic_read_meter_dialog_controller_reading);
        flowReadingText = (EditText) findViewById(R.id.ic_read_meter_dialog_flow_reading);

        // Runs last because it fills every view looked up above.
        initView();
    }

    /**
     * Copies the constructor values into the views, shows the stored photos, checks how old the
     * last purchase is, and chooses labels by meter type.
     */
    public void initView() {
        buyGasText.setText(buyGas);
        lastBuyTimeText.setText(lastBuyTime);

        try {
            Date lastBuyTimeDate = DateUtils.dateTimeFormat.parse(lastBuyTime);
            // Whole days since the last purchase, with integer division dropping partial days. A
            // purchase 100 days ago gives 8640000000 / 86400000 = 100, which is at least 90, so
            // the warning shows. 89.9 days truncates to 89, so the warning stays hidden.
            int buyGasOverdueDays = (int) ((System.currentTimeMillis() - lastBuyTimeDate.getTime()) / 86400000L);
            if (buyGasOverdueDays >= 90) {
                lastBuyTimeWarningText.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // A null or unparsable lastBuyTime ends up here and leaves the warning in its layout
            // state.
            e.printStackTrace();
        }

        // Null stored values become empty fields, so the OK handler sees them as missing.
        if (remainGas != null) {
            remainGasText.setText(remainGas);
        } else {
            remainGasText.setText("");
        }
        if (cumulateGas != null) {
            cumulateGasText.setText(cumulateGas);
        } else {
            cumulateGasText.setText("");
        }
        if (curReading != null) {
            curReadingText.setText(curReading);
        } else {
            curReadingText.setText("");
        }

        // Retake shows when any stored photo path is non-null. Slot 1 hides it only when picPath
        // is null, and slots 2 and 3 can make it visible again.
        if (picPath != null) {
            retake.setVisibility(View.VISIBLE);
            // The decoded bitmap only tests that the file can be decoded. Glide loads the image
            // separately from the path, and the camera icon is used as a placeholder when decoding
            // fails.
            Bitmap bm = BitmapFactory.decodeFile(picPath);
            if (bm != null && !bm.isRecycled()) {
                Glide.with(context.getApplicationContext()).load(picPath)
                        .into(readPic);
            } else {
                Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic);
            }
        } else {
            retake.setVisibility(View.GONE);
        }
        if (picPath2 != null) {
            retake.setVisibility(View.VISIBLE);
            Bitmap bm = BitmapFactory.decodeFile(picPath2);
            if (bm != null && !bm.isRecycled()) {
                Glide.with(context.getApplicationContext()).load(picPath2)
                        .into(readPic2);
            } else {
                Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic2);
            }
        }

        if (picPath3 != null) {
            retake.setVisibility(View.VISIBLE);
            Bitmap bm = BitmapFactory.decodeFile(picPath3);
            if (bm != null && !bm.isRecycled()) {
                Glide.with(context.getApplicationContext()).load(picPath3)
                        .into(readPic3);
            } else {
                Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic3);
            }
        }

        controllerReadingText.setText(controllerReading);
        // Switches titles and hints between volume (m³), money (元) and both, matching the field
        // meaning to the meter type.
        if (isGasIc == 1) {
            remainGasTitleText.setText("剩余气量(m³)：");
            cumulateGasTitleText.setText("累计气量(m³)：");
            remainGasText.setHint("请输入气量");
            cumulateGasText.setHint("请输入气量");
        } else if (isGasIc == 2) {
            remainGasTitleText.setText("剩余金额(元)：");
            cumulateGasTitleText.setText("累计金额(元)：");
            remainGasText.setHint("请输入金额");
            cumulateGasText.setHint("请输入金额");
        } else {
            remainGasTitleText.setText("剩余气量(m³)/金额(元)：");
            cumulateGasTitleText.setText("累计气量(m³)/金额(元)：");
            remainGasText.setHint("请输入气量/金额");
            cumulateGasText.setHint("请输入气量/金额");
        }
        flowReadingText.setText(flowReading);
    }


    /**
     * Handles a camera result written to APP.picPath plus "temp.jpg". The file is loaded through
     * ImageUtils.getBitmap with 500 by 500 bounds, stamped with the current time and shown in the
     * slot chosen by the request code; any other code does nothing.
     */
    public void updateResult(int requestCode) {
        if (requestCode == ReadMeterBaseActivity.IC_READ_TAKE_PICTURE) {
            newBitmap = ImageUtils.getBitmap(APP.picPath + "temp.jpg", 500.0F, 500.0F);
            StringBuffer sb = new StringBuffer();
            sb.append("拍照时间：");
            sb.append(DateUtils.dateTimeFormat.format(new Date()));

            // drawTextToBitmap returns a new mutable copy, so the field ends up holding the
            // stamped copy rather than the loaded bitmap.
            newBitmap = drawTextToBitmap(newBitmap, sb.toString());

            readPic.setImageBitmap(newBitmap);
        } else if (requestCode == ReadMeterBaseActivity.IC_READ_TAKE_PICTURE2) {
            //获取图片
            newBitmap2 = ImageUtils.getBitmap(APP.picPath + "temp.jpg", 500.0F, 500.0F);
            StringBuffer sb = new StringBuffer();
            sb.append("拍照时间：");
            sb.append(DateUtils.dateTimeFormat.format(new Date()));

            newBitmap2 = drawTextToBitmap(newBitmap2, sb.toString());

            readPic2.setImageBitmap(newBitmap2);
        } else if (requestCode == ReadMeterBaseActivity.IC_READ_TAKE_PICTURE3) {
            //获取图片
            newBitmap3 = ImageUtils.getBitmap(APP.picPath + "temp.jpg", 500.0F, 500.0F);
            StringBuffer sb = new StringBuffer();
            sb.append("拍照时间：");
            sb.append(DateUtils.dateTimeFormat.format(new Date()));

            newBitmap3 = drawTextToBitmap(newBitmap3, sb.toString());

            readPic3.setImageBitmap(newBitmap3);
        }
    }

    /**
     * Same flow for a picker result. It uses the compressed path of the first TImage with 800 by
     * 800 bounds, so images must hold at least one entry or get(0) throws.
     */
    public void updateResult(int requestCode, ArrayList<TImage> images) {
        if (requestCode == ReadMeterBaseActivity.IC_READ_TAKE_PICTURE) {
            newBitmap = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800.0F, 800.0F);

            StringBuffer sb = new StringBuffer();
            sb.append("拍照时间：");
            sb.append(DateUtils.dateTimeFormat.format(new Date()));

            newBitmap = drawTextToBitmap(newBitmap, sb.toString());

            readPic.setImageBitmap(newBitmap);
        } else if (requestCode == ReadMeterBaseActivity.IC_READ_TAKE_PICTURE2) {
            newBitmap2 = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800.0F, 800.0F);
            StringBuffer sb = new StringBuffer();
            sb.append("拍照时间：");
            sb.append(DateUtils.dateTimeFormat.format(new Date()));

            newBitmap2 = drawTextToBitmap(newBitmap2, sb.toString());

            readPic2.setImageBitmap(newBitmap2);
        } else if (requestCode == ReadMeterBaseActivity.IC_READ_TAKE_PICTURE3) {
            newBitmap3 = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800.0F, 800.0F);
            StringBuffer sb = new StringBuffer();
            sb.append("拍照时间：");
            sb.append(DateUtils.dateTimeFormat.format(new Date()));

            newBitmap3 = drawTextToBitmap(newBitmap3, sb.toString());

            readPic3.setImageBitmap(newBitmap3);
        }
    }

    /**
     * Photos are taken in order. Slot 2 opens only if slot 1 has a stored path or a new bitmap,
     * and slot 3 only if slot 2 does. Otherwise a toast asks for the earlier photo.
     */
    @Override
    public void onClick(View v) {
        if (v == readPicLayout || v == retake) {
            Intent i = new Intent(context, SimpleActivity.class);
            // For users whose department code starts with "0011", the camera activity receives the
            // flag_take_photo extra set to true.
            if (user.getDeptCode().startsWith("0011")) {
                i.putExtra("flag_take_photo", true);
            }
            // Retake reuses slot 1's request code, so it always replaces the first photo.
            context.startActivityForResult(i, ReadMeterBaseActivity.IC_READ_TAKE_PICTURE);
        } else if (v==readPicLayout2) {
            if ((picPath!=null&&picPath.length()!=0)||newBitmap!=null) {
                Intent i = new Intent(context, SimpleActivity.class);
                if (user.getDeptCode().startsWith("0011")) {
                    i.putExtra("flag_take_photo", true);
                }
                context.startActivityForResult(i, ReadMeterBaseActivity.IC_READ_TAKE_PICTURE2);
            } else {
                ToastUtils.show(context, "请先拍第一张");
            }
        } else if (v==readPicLayout3) {
            if ((picPath2!=null&&picPath2.length()!=0)||newBitmap2!=null) {
                Intent i = new Intent(context, SimpleActivity.class);
                if (user.getDeptCode().startsWith("0011")) {
                    i.putExtra("flag_take_photo", true);
                }
                context.startActivityForResult(i, ReadMeterBaseActivity.IC_READ_TAKE_PICTURE3);
            } else {
                ToastUtils.show(context, "请先拍第二张");
            }
        } else if (v == saveNumButton) {
            // This local copy hides the curReading field. Utils.checkNum is applied only to
            // non-empty input, and the same value is later passed to the warning check.
            String curReading = curReadingText.getText().toString().trim();
            if (!TextUtils.isEmpty(curReading)) {
                curReading = Utils.checkNum(curReading);
            }

            // Values appear in the same order as the placeholders of the update's where clause:
            // operator, task, point, record.
            String[] args = {user.getOperId(), taskId, pointId, recordId};
            // With at least one new photo, the new files are saved and their paths replace the
            // stored ones. Slots without a new photo keep their current columns because they are
            // not put into the values.
            if (newBitmap != null || newBitmap2 != null || newBitmap3 != null) {
                APP.initStorage(APP.picPath + taskId + "/");
                ContentValues values = new ContentValues();
                if (newBitmap != null) {
                    // Files are named from the task and record ids. For example, task "T1" and
                    // record "R9" give T1/R9.jpg, T1/R9_2.jpg and T1/R9_3.jpg under APP.picPath.
                    String newPicPath1 = APP.picPath + taskId + "/" + recordId + ".jpg";
                    ImageUtils.saveBitmap(newPicPath1, newBitmap, Bitmap.CompressFormat.JPEG);
                    values.put("pic_path", newPicPath1);
                    // Each replaced photo also has its matching url column set to null.
                    values.putNull("pic_url");
                }
                if (newBitmap2 != null) {
                    String newpicPath2 = APP.picPath + taskId + "/" + recordId + "_2.jpg";
                    ImageUtils.saveBitmap(newpicPath2, newBitmap2, Bitmap.CompressFormat.JPEG);
                    values.put("pic_path2", newpicPath2);
                    values.putNull("pic_url2");
                }
                if (newBitmap3 != null) {
                    String newpicPath3 = APP.picPath + taskId + "/" + recordId + "_3.jpg";
                    ImageUtils.saveBitmap(newpicPath3, newBitmap3, Bitmap.CompressFormat.JPEG);
                    values.put("pic_path3", newpicPath3);
                    values.putNull("pic_url3");
                }
                String remainGas = remainGasText.getText().toString().trim(); //剩余气量
                String cumulateGas = cumulateGasText.getText().toString().trim(); //累计气量
                String controllerReading = controllerReadingText.getText().toString().trim();
                String flowReading = flowReadingText.getText().toString().trim();
                // Remaining, cumulative and current reading are required; controller and flow
                // readings may be saved empty.
                if (remainGas.length() > 0 && cumulateGas.length() > 0 && curReading.length() > 0) {
                    values.put("controller_reading", controllerReading);
                    values.put("flow_reading", flowReading);
                    values.put("remain_gas", remainGas);
                    values.put("cumulate_gas", cumulateGas);
                    values.put("current_reading", curReading);
                    // The row is marked as captured, gets the current time in milliseconds, and
                    // its photo upload state is set to not uploaded.
                    values.put("read_state", Constants.METER_READ_CAPTURE_SUCCESS);
                    values.put("current_rec_time", System.currentTimeMillis());
                    values.put("pic_upload_state", Constants.METER_PIC_NOT_UPLOAD);
                    context.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?", args);
                    // Refreshes the point and task after the meter row changes, before the dialog
                    // closes.
                    app.updatePointAndTask(taskId, pointId);
                    dismiss();
                    Toast.makeText(context, context.getString(R.string.activity_read_meters_read_data_save_success),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.activity_read_meters_please_input_read),
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                // Without new photos, saving is blocked only when all three stored paths are empty
                // and the user requires photos. The return also skips the warning check below.
                if ((picPath==null||picPath.length()==0)&&(picPath2==null||picPath2.length()==0)&&(picPath3==null||picPath3.length()==0)&&user.getIsNeedTakePic()) {
                    ToastUtils.show(context, "请拍照");
                    return;
                } else {
                    String controllerReading = controllerReadingText.getText().toString().trim();
                    String flowReading = flowReadingText.getText().toString().trim();
                    String remainGas = remainGasText.getText().toString().trim();
                    String cumulateGas = cumulateGasText.getText().toString().trim();
                    if (remainGas.length() > 0 && cumulateGas.length() > 0 && curReading.length() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("controller_reading", controllerReading);
                        values.put("flow_reading", flowReading);
                        values.put("remain_gas", remainGas);
                        values.put("cumulate_gas", cumulateGas);
                        values.put("current_reading", curReading);
                        values.put("read_state", Constants.METER_READ_CAPTURE_SUCCESS);
                        values.put("current_rec_time", System.currentTimeMillis());
                        // The stored paths are written back unchanged, so null paths stay null.
                        values.put("pic_path", picPath);
                        values.put("pic_path2", picPath2);
                        values.put("pic_path3", picPath3);
                        values.put("pic_upload_state", Constants.METER_PIC_NOT_UPLOAD);
                        context.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?", args);
                        app.updatePointAndTask(taskId, pointId);
                        dismiss();
                        Toast.makeText(context, context.getString(R.string.activity_read_meters_read_data_save_success), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.activity_read_meters_please_input_read), Toast.LENGTH_SHORT).show();
                    }

                }
            }
            // Runs after either save branch, even when validation failed and the dialog stayed
            // open. The host activity shows the message it produces.
            String messageNew=CheckReadingUtils.checkWarningNew(lastReadingStr, curReading, gasRemind);
            context.showExceptionHintDialog(context, messageNew);
        } else if (v == cancelButton) {
            // Closes without saving; photos taken in this session are dropped with the dialog.
            dismiss();
        }
    }


    /**
     * 在图片上添加文字
     */
    private static Bitmap drawTextToBitmap(Bitmap bitmap,
                                           String gText) {
        // 获取 bitmap 配置
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // Stamps text on a mutable copy, wrapping it at 200 px and drawing it 5 px from the left,
        // 20 px above the bottom edge. For a bitmap 500 px high, the text starts at y = 480.
        TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        tp.setColor(Color.BLACK); // 字体颜色
        // 文字的size
        tp.setTextSize(10);
        // Replaces the black set above with opaque red, so the stamp is drawn in red at size 10.
        tp.setARGB(0xFF, 0xFF, 0x00, 0x00);
        tp.setDither(true);  //使图像抖动时更柔和
        tp.setFilterBitmap(true);
        tp.setAntiAlias(true);//去除锯齿
        // 绘制文字的路径
        StaticLayout mTextLayout = new StaticLayout(gText,
                tp, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // A bitmap can report a null config, so ARGB_8888 is used for the copy in that case.
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // 将 bitmap 复制到图片上并且是可以更改的
        bitmap = bitmap.copy(bitmapConfig, true);
        // A Canvas needs a mutable bitmap, which is why the copy above passes true. The caller's
        // bitmap is not drawn on.
        Canvas canvas = new Canvas(bitmap);

        // Save and restore keep the translation limited to the text drawing.
        canvas.save();
        // 移动到图片底部绘制文字
        canvas.translate(5, bitmap.getHeight() - 20);
        mTextLayout.draw(canvas);
        canvas.restore();
        return bitmap;
    }
}
