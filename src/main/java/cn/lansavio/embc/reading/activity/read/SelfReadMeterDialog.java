/*
 * Shows a dialog where a meter reader enters a reading for one meter record and can attach up to
 * two photos, then writes them to the meter table through the content provider. The host activity
 * opens the photo picker through onClick, and photo results come back into updateResult, which
 * stamps the capture time on each photo and keeps it in memory until the confirm button is
 * pressed. On confirm, onClick either updates the record with the reading and any stored picture
 * paths, or first saves the new photos as JPEG files and records their paths. checkWarning
 * compares the reading with the previous one and adds the address to the exception or over-usage
 * list, which the host activity then shows.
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
import android.text.InputFilter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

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
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;
import cn.lansavio.embc.reading.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;

import org.devio.takephoto.app.SimpleActivity;
import org.devio.takephoto.model.TImage;

/**
 * @Description 定义自抄表Dialog
 */
public class SelfReadMeterDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Host activity that starts the photo picker, supplies the content resolver and shows the
     * exception and hint dialogs after a save.
     */
    private ReadMeterBaseActivity context;

    // 定义标题
    private TextView addressText;

    // 取消按钮
    private TextView cancelButton;

    // 确认按钮
    private TextView saveNumButton;

    /**
     * Shows the previous reading passed to the constructor.
     */
    private TextView lastReadText;

    // 手动抄表码输入框
    private EditText manualReadMeterText;

    // 重新拍照文字
    private TextView retake;

    // 拍照layout
    private FrameLayout readPicLayout, readPicLayout2;
    // 拍照view
    private ImageView readPic, readPic2;

    // 新图片
    private Bitmap newBitmap, newBitmap2;

    /**
     * Current user; its operator id scopes every update, and its department code prefix decides
     * the photo extra and whether a photo is required.
     */
    private User user;

    private APP app;

    /**
     * Usage threshold read from preferences; a usage strictly above it puts the address on the
     * over-usage list.
     */
    private int warningGas;

    /**
     * Only stores the arguments here, because the views do not exist until onCreate inflates the
     * layout. The two result lists are created once and are only appended to afterwards, so they
     * cover every save made through this dialog instance.
     */
    public SelfReadMeterDialog(ReadMeterBaseActivity context, String taskId, String pointId, String recordId, String lastReading, String currentReading,
                               String meterCode, String address, String picPath, String picPath2, String gasRemind) {
        super(context);
        this.context = context;

        // The application object must be an APP, or this cast throws ClassCastException.
        app = (APP) context .getApplication();
        preferenceUtils = app.getPreferenceUtils();
        warningGas = preferenceUtils.getGasUsage();
        user = app.getCurrentUser();

        this.recordId = recordId;
        this.taskId = taskId;
        this.pointId = pointId;
        this.meterCode = meterCode;
        this.reading = currentReading;
        this.lastReadingStr = lastReading;
        this.address = address;

        exceptionMetersList = new ArrayList<String>();
        warningMetersList = new ArrayList<String>();
        this.picPath = picPath;
        this.picPath2 = picPath2;

        this.gasRemind = gasRemind;
    }

    private PreferenceUtils preferenceUtils;
    private String recordId;
    private String taskId;
    private String pointId;
    private String meterCode;
    private String reading;
    private String gasRemind = "0";
    private String lastReadingStr;
    private String address;
    private String picPath;
    private String picPath2;

    // 抄表异常户列表
    private ArrayList<String> exceptionMetersList;
    // 抄表超标户列表
    private ArrayList<String> warningMetersList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView; calling it after the content
        // is set throws an AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.self_read_meter_dialog);

        saveNumButton = (TextView) findViewById(R.id.manual_read_meter_dialog_ok);
        saveNumButton.setOnClickListener(this);
        cancelButton = (TextView) findViewById(R.id.manual_read_meter_dialog_cancel);
        cancelButton.setOnClickListener(this);
        addressText = (TextView) findViewById(R.id.manual_read_meter_dialog_address);
        lastReadText = (TextView) findViewById(R.id.manual_read_meter_dialog_last_reading);
        manualReadMeterText = (EditText) findViewById(R.id.manual_read_meter_dialog_number);
        manualReadMeterText.setFilters(new InputFilter[]{new LengthInputFilter(3)});
        retake = (TextView) findViewById(R.id.manual_read_meter_dialog_retake);
        retake.setOnClickListener(this);
        readPicLayout = (FrameLayout) findViewById(R.id.self_read_meter_dialog_pic_layout);
        readPicLayout2 = (FrameLayout) findViewById(R.id.self_read_meter_dialog_pic_layout2);
        readPic = (ImageView) findViewById(R.id.self_read_meter_dialog_pic);
        readPic2 = (ImageView) findViewById(R.id.self_read_meter_dialog_pic2);
        // Both picture slots share this listener, and onClick tells them apart by object identity.
        readPicLayout.setOnClickListener(this);
        readPicLayout2.setOnClickListener(this);

        // Must run after the findViewById calls above, since it writes into those views.
        initView();
    }

    /**
     * 初始化View
     */
    public void initView() {
        addressText.setText(address);
        lastReadText.setText(lastReadingStr);
        manualReadMeterText.setText(reading);

        try {
            // A file that cannot be decoded makes decodeFile return null, and its slot shows the
            // camera icon.
            if (picPath != null) {
                retake.setVisibility(View.VISIBLE);
                Bitmap bitmap = BitmapFactory.decodeFile(picPath);
                if (bitmap != null && !bitmap.isRecycled()) {
                    Glide.with(context.getApplicationContext()).load(picPath).into(readPic);
                } else {
                    Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic);
                }
            } else {
                retake.setVisibility(View.GONE);
                Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic);
            }

            if (picPath2 != null) {
                retake.setVisibility(View.VISIBLE);
                Bitmap bitmap = BitmapFactory.decodeFile(picPath2);
                if (bitmap != null && !bitmap.isRecycled()) {
                    Glide.with(context.getApplicationContext()).load(picPath2).into(readPic2);
                } else {
                    Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic2);
                }
            } else {
                Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TAG", "图片加载异常-" + e.getMessage());
            ToastUtils.show(context, "图片加载异常-" + e.getMessage());
        }
    }

    /**
     * 更新结果
     */
    public void updateResult(int requestCode, ArrayList<TImage> images) {
        Log.i("TAG", "updateResult-" + requestCode);
        // Request codes 71 and 72 are the ones used in onClick, so 71 fills the first picture and
        // 72 the second; images must hold at least one entry.
        if (requestCode == ReadMeterBaseActivity.SELF_READ_TAKE_PICTURE) {
            newBitmap = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800f, 800f);
            StringBuffer sb = new StringBuffer();
            sb.append("拍照时间：");
            sb.append(DateUtils.dateTimeFormat.format(new Date()));
            newBitmap = drawTextToBitmap(newBitmap, sb.toString());
            readPic.setImageBitmap(newBitmap);
        } else if (requestCode == ReadMeterBaseActivity.SELF_READ_TAKE_PICTURE2) {
            newBitmap2 = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800f, 800f);
            StringBuffer sb = new StringBuffer();
            sb.append("拍照时间：");
            sb.append(DateUtils.dateTimeFormat.format(new Date()));
            newBitmap2 = drawTextToBitmap(newBitmap2, sb.toString());
            readPic2.setImageBitmap(newBitmap2);
        }
    }

    /**
     * 给 bitmap 添加 text 文字
     */
    private static Bitmap drawTextToBitmap(Bitmap bitmap, String text) {
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(10);       // 文本的大小
        textPaint.setARGB(0xFF, 0xFF, 0, 0);       // 设置文本颜色以及alpha值
        textPaint.setDither(true);       //设置图像的抖动
        textPaint.setFilterBitmap(true);       //设置位图过滤
        textPaint.setAntiAlias(true);

        StaticLayout layout = new StaticLayout(text, textPaint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        Bitmap.Config bitmapConfig = bitmap.getConfig();
        if (bitmapConfig == null) {
            // Bitmaps with no known config are copied as ARGB_4444.
            bitmapConfig = Bitmap.Config.ARGB_4444;
        }
        bitmap = bitmap.copy(bitmapConfig, true);// 复制为可修改的位图
        Canvas canvas = new Canvas(bitmap);

        canvas.save();//保存原来画布位置
        // The layout draws downward from its top-left corner, so on an 800-pixel-tall image the
        // text starts at x 5, y 780.
        canvas.translate(5, bitmap.getHeight() - 20);//把画布向右移动5像素，移到距底部20像素处。
        layout.draw(canvas);
        canvas.restore();//恢复原始位置,这样不影响后面的图片处理

        return bitmap;
    }

    /**
     * 设置点击事件监听
     */
    @Override
    public void onClick(View v) {
        // The retake link refreshes the first slot, the same as tapping it.
        if (v == readPicLayout || v == retake) {
            Intent i = new Intent(context, SimpleActivity.class);
            if (user.getDeptCode().startsWith("0011")) {
                i.putExtra("flag_take_photo", false);
            }
            // The picker result goes to the host activity's onActivityResult, not to this dialog.
            context.startActivityForResult(i, ReadMeterBaseActivity.SELF_READ_TAKE_PICTURE);
        } else if (v == readPicLayout2) {
            Intent i = new Intent(context, SimpleActivity.class);
            if (user.getDeptCode().startsWith("0011")) {
                i.putExtra("flag_take_photo", false);
            }
            context.startActivityForResult(i, ReadMeterBaseActivity.SELF_READ_TAKE_PICTURE2);
        } else if (v == saveNumButton) {
            Date now = new Date();

            // The order must match the four placeholders in the update selection below: operator,
            // task, point, record.
            String[] whereArgs = new String[]{user.getOperId(), taskId, pointId, recordId};

            String text = manualReadMeterText.getText().toString().trim();
            if (!TextUtils.isEmpty(text)) {
                text = Utils.checkNum(text);
            }
            // 如果没有拍照，就提醒
            if (newBitmap == null && newBitmap2 == null) {
                // A photo is required only when both stored paths are null or empty, the user must
                // take pictures, and the department code does not start with "0303". For example,
                // a "0303..." user with no pictures may still save a reading.
                if ((picPath == null || picPath.length() == 0) && (picPath2 == null || picPath2.length() == 0)) {
                    if (user.getIsNeedTakePic()) {
                        if (!user.getDeptCode().startsWith("0303")) {
                            ToastUtils.show(context, "请拍照");
                            return;
                        }
                    }
                }

                Log.i("TAG", "text-" + text);
                // In this branch a reading is mandatory; without one nothing is saved.
                if (text.length() <= 0) {
                    ToastUtils.show(context, "请输入抄表读数");
                    return;
                }
                Log.i("TAG", "nowTime-" + now.getTime());
                Log.i("TAG", "systemTime-" + System.currentTimeMillis());

                // Runs before the update so that the address is already in the lists when they are
                // checked after the branches.
                checkWarning(text);

                ContentValues values = new ContentValues();
                values.put("current_reading", text);
                // The record is marked as captured and its picture as not uploaded, even when the
                // paths are unchanged.
                values.put("read_state", Constants.METER_READ_CAPTURE_SUCCESS);
                values.put("current_rec_time", System.currentTimeMillis());
                values.put("pic_path", picPath);
                values.put("pic_path2", picPath2);
                values.put("pic_upload_state", Constants.METER_PIC_NOT_UPLOAD);

                context.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?",
                        whereArgs);
                app.updatePointAndTask(taskId, pointId);
                ToastUtils.show(context, "读数保存成功");

                dismiss();

                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                    newBitmap = null;
                }

                if (newBitmap2 != null && !newBitmap2.isRecycled()) {
                    newBitmap2.recycle();
                    newBitmap2 = null;
                }
            } else {
                // Photos are stored in a folder named after the task.
                APP.initStorage(APP.picPath + taskId + "/");

                ContentValues values = new ContentValues();
                if (newBitmap != null) {
                    Date date = new Date();
                    String time = String.valueOf(date.getTime());
                    // The name is the record id followed by the epoch milliseconds, so record "R1"
                    // at time 12345 gives "R112345.jpg"; the second photo gets "_2.jpg".
                    String realPath = APP.picPath + taskId + "/" + recordId + time + ".jpg";
                    ImageUtils.saveBitmap(realPath, newBitmap, Bitmap.CompressFormat.JPEG);

                    values.put("pic_path", realPath);
                    // The old pic_url is cleared together with the new local path.
                    values.putNull("pic_url");
                }

                if (newBitmap2 != null) {
                    Date date = new Date();
                    String time = String.valueOf(date.getTime());
                    String realPath = APP.picPath + taskId + "/" + recordId + time + "_2.jpg";
                    ImageUtils.saveBitmap(realPath, newBitmap2, Bitmap.CompressFormat.JPEG);

                    values.put("pic_path2", realPath);
                    values.putNull("pic_url2");
                }

                Log.i("TAG", "text-" + text);
                // With photos, a reading is optional. With a reading, the full record is written.
                // Without one, only the picture columns and the upload state change, read_state
                // stays as it was, and updatePointAndTask is not called.
                if (text.length() > 0) {
                    Log.i("TAG", "nowTime-" + now.getTime());
                    Log.i("TAG", "systemTime-" + System.currentTimeMillis());

                    checkWarning(text);

                    values.put("current_reading", text);
                    values.put("read_state", Constants.METER_READ_CAPTURE_SUCCESS);
                    values.put("current_rec_time", System.currentTimeMillis());
                    values.put("pic_upload_state", Constants.METER_PIC_NOT_UPLOAD);
                    context.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?", whereArgs);
                    app.updatePointAndTask(taskId, pointId);

                    ToastUtils.show(context, "拍照抄表成功");
                } else {
                    values.put("pic_upload_state", Constants.METER_PIC_NOT_UPLOAD);
                    context.getContentResolver().update(ReadingProvider.METER_URI, values, "oper_id=? AND task_id=? AND point_id=? AND record_id=?", whereArgs);
                    ToastUtils.show(context, "图片保存成功");
                }

                dismiss();

                if (newBitmap != null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                    newBitmap = null;
                }

                if (newBitmap2 != null && !newBitmap2.isRecycled()) {
                    newBitmap2.recycle();
                    newBitmap2 = null;
                }
                // Cleared so that the reading box is empty if this dialog instance is shown again.
                manualReadMeterText.setText("");
            }

            // The lists hold addresses from every save made through this dialog, not only this
            // one.
            if (exceptionMetersList.size() > 0 || warningMetersList.size() > 0) {
                context.showExceptionMetersListDialog(context, exceptionMetersList, warningMetersList);
            }

            // Runs after either save path, including a photo-only save where text is empty. The
            // early returns for a missing photo or reading skip it.
            String messageNew = CheckReadingUtils.checkWarningNew(lastReadingStr, text, gasRemind);
            context.showExceptionHintDialog(context, messageNew);
        } else if (v == cancelButton) {
            dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }

    /**
     * 检查是否抄表异常
     *
     * @param curReadingStr 本次读数
     */
    private void checkWarning(String curReadingStr) {
        try {
            // A current reading with decimals is truncated like the previous one.
            int curReading = (int) Double.parseDouble(curReadingStr);
            int lastReading = 0;
            lastReading = (int) Double.parseDouble(lastReadingStr);
            int usage = curReading - lastReading;
            if (usage < 0) {
                exceptionMetersList.add(address);
            } else {
                if (usage > warningGas) {
                    warningMetersList.add(address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
