/*
 * A dialog for entering one meter's current reading and an optional controller reading, attaching
 * up to four timestamped photos, and writing them into the matching meter row through
 * ReadingProvider.METER_URI. The constructor stores the row keys, the previous reading and any
 * saved photo paths. onCreate binds the views and initView fills them in. Tapping a photo slot
 * asks the host activity to start SimpleActivity with a per-slot request code; the host must pass
 * the result back through updateResult, which keeps the stamped photo in the matching newBitmap
 * field until save or cancel. Saving writes either the reading alone or new photo files plus the
 * reading, then the host shows any usage warnings.
 */
package cn.lansavio.embc.reading.activity.read;

import android.content.ContentValues;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
 * 手动录入抄表读数并拍照的Dialog
 */

public class ManualReadMeterDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * manualReadMeterText holds the typed current reading; controllerReadingText holds a second
	 * value that every save writes to the controller_reading column.
	 */
	private EditText manualReadMeterText, controllerReadingText;
	/**
	 * Four photo slots; the suffix 2–4 lines up with picPath2–4, newBitmap2–4 and the
	 * MANUAL_READ_TAKE_PICTURE2–4 request codes.
	 */
	private ImageView readPic,readPic2,readPic3,readPic4;
	/**
	 * retake launches the same capture as the first slot, so its result replaces photo 1.
	 */
	private TextView saveNumButton, cancelButton, addressText,lastReadTime,outNumber,retake;

	/**
	 * Kept as ReadMeterBaseActivity because the dialog starts activities for result through it and
	 * uses its dialogs for warnings; results arrive at the host, which has to forward them to
	 * updateResult.
	 */
	private ReadMeterBaseActivity context;

	/**
	 * picPath to picPath4 are photo files saved earlier for this record. taskId, pointId and
	 * recordId, together with the user's oper id, select the row to update.
	 */
	private String pointId, meterCode, picPath,picPath2,picPath3,picPath4, recordId, taskId, reading, address, controllerReading,
			lastReadNum, outNumberCode;
	/**
	 * Previous reading as text; checkWarning parses it as a double, and it is also handed to
	 * CheckReadingUtils.checkWarningNew after a save.
	 */
	private String lastReadingStr;
	/**
	 * checkWarning adds the meter address here when usage is negative; the host shows the list
	 * after save whenever it is non-empty.
	 */
	private ArrayList<String> exceptionMetersList;
	private ArrayList<String> warningMetersList;
	private FrameLayout readPicLayout,readPicLayout2,readPicLayout3,readPicLayout4;
	/**
	 * Usage strictly greater than this value puts the address into warningMetersList; usage equal
	 * to it does not.
	 */
	private int warningGas;//用气警告值
	/**
	 * Photos taken during this dialog session but not yet written to disk. A non-null value makes
	 * save take the branch that writes files, and all four are recycled and nulled after save or
	 * cancel.
	 */
	private Bitmap newBitmap, newBitmap2,newBitmap3,newBitmap4;

    /**
     * Passed unchanged to CheckReadingUtils.checkWarningNew when saving.
     */
    private String gasRemind = "0";
	private PreferenceUtils preferenceUtils;
	private User user;
	private APP app;

	/**
	 * Only stores values, because views do not exist until onCreate. The warning threshold and
	 * current user are read once here, so later preference or user changes do not reach an open
	 * dialog.
	 */
	public ManualReadMeterDialog(ReadMeterBaseActivity context, String taskId, String pointId, String recordId,
			String lastReading, String reading, String meterCode, final String address, String picPath, final String picPath2,
			String picPath3, String picPath4,
			String controllerReading, String lastReadNum, String outNumberCode, String gasRemind) {
		super(context);
		this.context = context;
		// The application object must be an APP; the cast throws ClassCastException otherwise.
		app = ((APP) context.getApplication());
		preferenceUtils =  app.getPreferenceUtils();
		warningGas = preferenceUtils.getGasUsage();
		user=app.getCurrentUser();

		this.recordId = recordId;
		this.taskId = taskId;
		this.pointId = pointId;
		this.meterCode = meterCode;
		this.picPath = picPath;
		this.picPath2 = picPath2;
		this.picPath3 = picPath3;
		this.picPath4 = picPath4;
		this.reading = reading;
		this.lastReadingStr=lastReading;
		this.address = address;
		// Both lists start empty for each dialog instance.
		exceptionMetersList = new ArrayList<String>();
		warningMetersList = new ArrayList<String>();
		this.controllerReading = controllerReading;
		this.lastReadNum = lastReadNum;
		this.outNumberCode = outNumberCode;
        this.gasRemind = gasRemind;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.manual_read_meter_dialog);

		readPic = (ImageView) findViewById(R.id.manual_read_meter_dialog_pic);
		readPic2 = (ImageView) findViewById(R.id.manual_read_meter_dialog_pic2);
		readPic3 = (ImageView) findViewById(R.id.manual_read_meter_dialog_pic3);
		readPic4 = (ImageView) findViewById(R.id.manual_read_meter_dialog_pic4);

		readPicLayout = (FrameLayout) findViewById(R.id.manual_read_meter_dialog_pic_layout);
		readPicLayout2 = (FrameLayout) findViewById(R.id.manual_read_meter_dialog_pic_layout2);
		readPicLayout3 = (FrameLayout) findViewById(R.id.manual_read_meter_dialog_pic_layout3);
		readPicLayout4 = (FrameLayout) findViewById(R.id.manual_read_meter_dialog_pic_layout4);
		// All photo layouts, retake, save and cancel share this dialog as listener; onClick tells
		// them apart by view identity.
		readPicLayout.setOnClickListener(this);
		readPicLayout2.setOnClickListener(this);
		readPicLayout3.setOnClickListener(this);
		readPicLayout4.setOnClickListener(this);
		retake = (TextView) findViewById(R.id.manual_read_meter_dialog_retake);
		retake.setOnClickListener(this);
		saveNumButton = (TextView) findViewById(R.id.manual_read_meter_dialog_ok);
		saveNumButton.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.manual_read_meter_dialog_cancel);
		cancelButton.setOnClickListener(this);
		addressText = (TextView) findViewById(R.id.manual_read_meter_dialog_address);
		manualReadMeterText = (EditText) findViewById(R.id.manual_read_meter_dialog_number);
		manualReadMeterText.setFilters(new InputFilter[] { new LengthInputFilter(3) });
		lastReadTime = (TextView) findViewById(R.id.manual_last_read_num_dialog_text);
		outNumber = (TextView) findViewById(R.id.manual_out_number_dialog_text);

		// The Done and Search keyboard actions hide the soft keyboard and consume the event; any
		// other action returns false so default handling continues.
		manualReadMeterText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(manualReadMeterText.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		controllerReadingText = (EditText) findViewById(R.id.manual_read_meter_dialog_controller_reading);
		// Called last because it writes into every view found above.
		initView();
	}

	/**
	 * A null reading shows as empty text with the cursor at the end. lastReadNum and outNumberCode
	 * are joined to their labels, so a null value appears as the text "null".
	 */
	public void initView() {
		addressText.setText(address);
		if (reading != null)
			manualReadMeterText.setText(reading);
		else
			manualReadMeterText.setText("");
		manualReadMeterText.setSelection(manualReadMeterText.getText().length());
		lastReadTime.setText("上次读数(m³)：" + lastReadNum);
		outNumber.setText("外部编号：" + outNumberCode);
		// Each saved path is test-decoded with BitmapFactory.decodeFile, which returns null for a
		// missing or undecodable file, so that slot falls back to the camera icon. Glide then
		// loads the path itself; the test bitmap is not reused. retake is hidden only by the first
		// branch and shown by any non-null path, so picPath null with picPath3 set ends visible.
		try {
			if (picPath != null) {//图片路径不为空
				retake.setVisibility(View.VISIBLE);
				Bitmap bm = BitmapFactory.decodeFile(picPath);
				if(bm != null && !bm.isRecycled()){
					Glide.with(context.getApplicationContext()).load(picPath).into(readPic);
				}else{
					Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic);
				}
			} else {
				retake.setVisibility(View.GONE);
				Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic);
			}
			if (picPath2 != null) {//图片路径不为空
				retake.setVisibility(View.VISIBLE);
				Bitmap bm2 = BitmapFactory.decodeFile(picPath2);
				if(bm2 != null && !bm2.isRecycled()){
					Glide.with(context.getApplicationContext()).load(picPath2).into(readPic2);
				}else{
					Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic2);
				}
			} else {
				Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic2);
			}
			if (picPath3 != null) {//图片路径不为空
				retake.setVisibility(View.VISIBLE);
				Bitmap bm3 = BitmapFactory.decodeFile(picPath3);
				if(bm3 != null && !bm3.isRecycled()){
					Glide.with(context.getApplicationContext()).load(picPath3).into(readPic3);
				}else{
					Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic3);
				}
			} else {
				Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic3);
			}
			if (picPath4 != null) {//图片路径不为空
				retake.setVisibility(View.VISIBLE);
				Bitmap bm4 = BitmapFactory.decodeFile(picPath4);
				if(bm4 != null && !bm4.isRecycled()){
					Glide.with(context.getApplicationContext()).load(picPath4).into(readPic4);
				}else{
					Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic4);
				}
			} else {
				Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic4);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.show(context, "图片加载异常-" + e.getMessage());
		}
		controllerReadingText.setText(controllerReading);
	}

	/**
	 * Handles capture results that land in the fixed file APP.picPath + "temp.jpg". The matching
	 * slot gets the image stamped with "拍照时间：" and the current time. An unknown request code
	 * changes nothing.
	 */
	public void updateResult(int requestCode) {
		Log.i("TAG", "updateResult-" + requestCode);
		if (requestCode == ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE) {
			newBitmap = ImageUtils.getBitmap(APP.picPath + "temp.jpg", 800, 800);
			StringBuffer sb = new StringBuffer();
			sb.append("拍照时间：").append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap = drawTextToBitmap(newBitmap, sb.toString());
			readPic.setImageBitmap(newBitmap);
		} else if (requestCode == ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE2) {
			newBitmap2 = ImageUtils.getBitmap(APP.picPath + "temp.jpg", 800, 800);
			StringBuffer sb = new StringBuffer();
			sb.append("拍照时间：").append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap2 = drawTextToBitmap(newBitmap2, sb.toString());
			readPic2.setImageBitmap(newBitmap2);
		} else if (requestCode == ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE3) {
			newBitmap3 = ImageUtils.getBitmap(APP.picPath + "temp.jpg", 800, 800);
			StringBuffer sb = new StringBuffer();
			sb.append("拍照时间：").append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap3 = drawTextToBitmap(newBitmap3, sb.toString());
			readPic3.setImageBitmap(newBitmap3);
		} else if (requestCode == ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE4) {
			newBitmap4 = ImageUtils.getBitmap(APP.picPath + "temp.jpg", 800, 800);
			StringBuffer sb = new StringBuffer();
			sb.append("拍照时间：").append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap4 = drawTextToBitmap(newBitmap4, sb.toString());
			readPic4.setImageBitmap(newBitmap4);
		}
	}
	/**
	 * Same as the single-argument form, but reads the compressed path of the first TImage; an
	 * empty list throws IndexOutOfBoundsException at get(0), and any further images are ignored.
	 */
	public void updateResult(int requestCode,ArrayList<TImage> images) {
		Log.i("TAG", "updateResult-" + requestCode);
		if (requestCode == ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE) {
			newBitmap = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800, 800);
			StringBuffer sb = new StringBuffer();
			sb.append("拍照时间：").append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap = drawTextToBitmap(newBitmap, sb.toString());
			readPic.setImageBitmap(newBitmap);
		} else if (requestCode == ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE2) {
			newBitmap2 = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800, 800);
			StringBuffer sb = new StringBuffer();
			sb.append("拍照时间：").append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap2 = drawTextToBitmap(newBitmap2, sb.toString());
			readPic2.setImageBitmap(newBitmap2);
		} else if (requestCode == ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE3) {
			newBitmap3 = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800, 800);
			StringBuffer sb = new StringBuffer();
			sb.append("拍照时间：").append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap3 = drawTextToBitmap(newBitmap3, sb.toString());
			readPic3.setImageBitmap(newBitmap3);
		} else if (requestCode == ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE4) {
			newBitmap4 = ImageUtils.getBitmap(images.get(0).getCompressPath(), 800, 800);
			StringBuffer sb = new StringBuffer();
			sb.append("拍照时间：").append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap4 = drawTextToBitmap(newBitmap4, sb.toString());
			readPic4.setImageBitmap(newBitmap4);
		}
	}

	@Override
	public void onClick(View v) {

		// The flag_take_photo extra is added only for users whose department code starts with
		// "0011"; the request code decides which slot updateResult fills.
		if (v == readPicLayout || v == retake) {
			Intent i = new Intent(context, SimpleActivity.class);
			if (user.getDeptCode().startsWith("0011")){
				i.putExtra("flag_take_photo",true);
			}
			context.startActivityForResult(i, ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE);
		} else if (v == readPicLayout2 ) {
			Intent i = new Intent(context, SimpleActivity.class);
			if (user.getDeptCode().startsWith("0011")){
				i.putExtra("flag_take_photo",true);
			}
			context.startActivityForResult(i, ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE2);
		} else if (v == readPicLayout3) {
			Intent i = new Intent(context, SimpleActivity.class);
			if (user.getDeptCode().startsWith("0011")){
				i.putExtra("flag_take_photo",true);
			}
			context.startActivityForResult(i, ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE3);
		} else if (v == readPicLayout4) {
			Intent i = new Intent(context, SimpleActivity.class);
			if (user.getDeptCode().startsWith("0011")){
				i.putExtra("flag_take_photo",true);
			}
			context.startActivityForResult(i, ReadMeterBaseActivity.MANUAL_READ_TAKE_PICTURE4);
		} else if (v == saveNumButton) {
			// Empty input is kept as "" rather than passed to Utils.checkNum; later, "" leads to
			// the "请输入抄表读数" toast or to a photo-only save.
			String text = manualReadMeterText.getText().toString().trim();
			// 为空时不做数字格式化
			if (!TextUtils.isEmpty(text))
				text = Utils.checkNum(text);

			Date now = new Date();
			// Order must match the placeholders oper_id, task_id, point_id, record_id in the where
			// clause of each update below.
			String[] args = new String[] { user.getOperId(), taskId, pointId, recordId };
			// No new photo in this session: only the reading is written, and the stored paths are
			// written back unchanged.
			if (newBitmap == null&& newBitmap2 == null&& newBitmap3 == null&& newBitmap4 == null) {
				// Save is refused only when all four stored paths are null or empty, the user
				// requires photos, and the department code does not start with "0303". For
				// example, no paths and a code starting "0303" still proceeds.
				if ((picPath == null || picPath.length() == 0)&&
						(picPath2 == null || picPath2.length() == 0)&&
						(picPath3 == null || picPath3.length() == 0)&&
						(picPath4 == null || picPath4.length() == 0)&&
						user.getIsNeedTakePic()&&!user.getDeptCode().startsWith("0303")) {
					ToastUtils.show(context, "请拍照");
					return;
				}
				String controllerReadingStr = controllerReadingText.getText().toString().trim();
				Log.i("TAG", "text-" + text);
				// With an empty reading nothing is written and the dialog stays open, but
				// execution still falls through to the warning dialogs after this block.
				if (text.length() > 0) {
					Log.i("TAG", "nowTime-" + now.getTime());
					Log.i("TAG", "systemTime-" + System.currentTimeMillis());
					// Runs before the update and only appends to the warning lists; it never
					// blocks the save.
					checkWarning(text);
					ContentValues values = new ContentValues();
					values.put("controller_reading", controllerReadingStr);
					values.put("current_reading", text);
					values.put("read_state", Constants.METER_READ_CAPTURE_SUCCESS);
					values.put("current_rec_time", System.currentTimeMillis());
					values.put("pic_path", picPath);
					values.put("pic_path2", picPath2);
					values.put("pic_path3", picPath3);
					values.put("pic_path4", picPath4);
					// The upload state is reset to not uploaded even though the photo paths are
					// unchanged.
					values.put("pic_upload_state", Constants.METER_PIC_NOT_UPLOAD);
					context.getContentResolver().update(ReadingProvider.METER_URI, values,
							"oper_id=? AND task_id=? AND point_id=? AND record_id=?", args);
					((APP) context.getApplication()).updatePointAndTask(taskId, pointId);
					ToastUtils.show(context, "读数保存成功");
					dismiss();
					if (newBitmap != null&& (!newBitmap.isRecycled())) {
						newBitmap.recycle();
						newBitmap=null;
					}
					if (newBitmap2 != null&& (!newBitmap2.isRecycled())) {
						newBitmap2.recycle();
						newBitmap2=null;
					}
					if (newBitmap3 != null&& (!newBitmap3.isRecycled())) {
						newBitmap3.recycle();
						newBitmap3=null;
					}
					if (newBitmap4 != null&& (!newBitmap4.isRecycled())) {
						newBitmap4.recycle();
						newBitmap4=null;
					}

				} else
					ToastUtils.show(context, "请输入抄表读数");
			} else {// 有新拍的照片，先保存图片
				// Files are written into the per-task folder APP.picPath + taskId + "/".
				APP.initStorage(APP.picPath + taskId + "/");
				ContentValues values = new ContentValues();
				if (newBitmap!= null ) {
					Date date = new Date();
					long nowTime = date.getTime();// 时间戳
					// The name is recordId followed by the millisecond time, with no suffix for
					// slot 1 and _2, _3 or _4 for the others. For example, recordId "R7" at time
					// 123456 gives "R7123456_2.jpg" for slot 2.
					String newPicPath1 = APP.picPath  + taskId + "/" + recordId+nowTime + ".jpg";
					ImageUtils.saveBitmap(newPicPath1, newBitmap, Bitmap.CompressFormat.JPEG);
					values.put("pic_path", newPicPath1);
					// Each new path is paired with a cleared pic_url column for the same slot.
					// Slots without a new photo add no keys, so their columns stay as they were.
					values.putNull("pic_url");
				}
				if (newBitmap2!= null ) {
					Date date = new Date();
					long nowTime = date.getTime();
					String newpicPath2 = APP.picPath + taskId + "/" + recordId+nowTime + "_2" + ".jpg";
					ImageUtils.saveBitmap(newpicPath2, newBitmap2, Bitmap.CompressFormat.JPEG);
					values.put("pic_path2", newpicPath2);
					values.putNull("pic_url2");
				}
				if (newBitmap3!= null ) {
					Date date = new Date();
					long nowTime = date.getTime();
					String newpicPath3 = APP.picPath + taskId + "/" + recordId+nowTime + "_3" + ".jpg";
					ImageUtils.saveBitmap(newpicPath3, newBitmap3, Bitmap.CompressFormat.JPEG);
					values.put("pic_path3", newpicPath3);
					values.putNull("pic_url3");
				}
				if (newBitmap4 != null ) {
					Date date = new Date();
					long nowTime = date.getTime();
					String newpicPath4 = APP.picPath + taskId + "/" + recordId+nowTime + "_4" + ".jpg";
					ImageUtils.saveBitmap(newpicPath4, newBitmap4, Bitmap.CompressFormat.JPEG);
					values.put("pic_path4", newpicPath4);
					values.putNull("pic_url4");
				}
				String controllerReadingStr = controllerReadingText.getText().toString().trim();
				Log.i("TAG", "text-" + text);
				// A non-empty reading marks the row read with the current time, in the same update
				// as the photo columns.
				if (text.length() > 0) {
					Log.i("TAG", "nowTime-" + now.getTime());
					Log.i("TAG", "systemTime-" + System.currentTimeMillis());
					checkWarning(text);
					values.put("controller_reading", controllerReadingStr);
					values.put("current_reading", text);
					values.put("read_state", Constants.METER_READ_CAPTURE_SUCCESS);
					values.put("current_rec_time", System.currentTimeMillis());
					values.put("pic_upload_state", Constants.METER_PIC_NOT_UPLOAD);
					context.getContentResolver().update(ReadingProvider.METER_URI, values,
							"oper_id=? AND task_id=? AND point_id=? AND record_id=?", args);
					((APP) context.getApplication()).updatePointAndTask(taskId, pointId);
					ToastUtils.show(context, "拍照抄表成功");
				} else {// 没有输入抄表读数
					values.put("controller_reading", controllerReadingStr);
					values.put("pic_upload_state", Constants.METER_PIC_NOT_UPLOAD);
					context.getContentResolver().update(ReadingProvider.METER_URI, values,
							"oper_id=? AND task_id=? AND point_id=? AND record_id=?", args);
					ToastUtils.show(context, "图片保存成功");
				}
				dismiss();
				if (newBitmap != null&& (!newBitmap.isRecycled())) {
					newBitmap.recycle();
					newBitmap=null;
				}
				if (newBitmap2 != null&& (!newBitmap2.isRecycled())) {
					newBitmap2.recycle();
					newBitmap2=null;
				}
				if (newBitmap3 != null&& (!newBitmap3.isRecycled())) {
					newBitmap3.recycle();
					newBitmap3=null;
				}
				if (newBitmap4 != null&& (!newBitmap4.isRecycled())) {
					newBitmap4.recycle();
					newBitmap4=null;
				}
				// Clears the input after a photo save.
				manualReadMeterText.setText("");
			}
			// Runs after both save branches, including the empty-reading case. The host shows the
			// exception and warning lists if either is non-empty, then shows whatever message
			// checkWarningNew builds from the last reading, the entered text and gasRemind.
			if (exceptionMetersList.size() > 0 || warningMetersList.size() > 0)
				context.showExceptionMetersListDialog(context, exceptionMetersList, warningMetersList);
			String messageNew = CheckReadingUtils.checkWarningNew(lastReadingStr,text,gasRemind);
			context.showExceptionHintDialog(context, messageNew);
		} else if (v == cancelButton) {
			dismiss();
			if (newBitmap != null&& (!newBitmap.isRecycled())) {
				newBitmap.recycle();
				newBitmap=null;
			}
			if (newBitmap2 != null&& (!newBitmap2.isRecycled())) {
				newBitmap2.recycle();
				newBitmap2=null;
			}
			if (newBitmap3 != null&& (!newBitmap3.isRecycled())) {
				newBitmap3.recycle();
				newBitmap3=null;
			}
			if (newBitmap4 != null&& (!newBitmap4.isRecycled())) {
				newBitmap4.recycle();
				newBitmap4=null;
			}
		}
	}

	/**
	 * 在图片左下角绘制文字
	 * 
	 * @param bitmap
	 * @param text
	 * @return
	 */
	private static Bitmap drawTextToBitmap(Bitmap bitmap, String text) {

		// The text is drawn at size 10 in red; setARGB below replaces the black color set first.
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		// 设置画笔
		textPaint.setColor(Color.BLACK);

		// 字体大小
		textPaint.setTextSize(10);

		textPaint.setARGB(255, 255, 0, 0);
		textPaint.setDither(true);
		textPaint.setFilterBitmap(true);
		textPaint.setAntiAlias(true);
		// Layout width is 200 pixels, so longer text wraps onto further lines upward from the
		// drawing origin's first line.
		StaticLayout textLayout = new StaticLayout(text, textPaint, 200, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

		// 复制一份可编辑的bitmap
		Bitmap.Config bitmapConfig = bitmap.getConfig();

		// getConfig can return null for some bitmaps; ARGB_4444 is then used for the copy.
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_4444;
		}

		// Canvas needs a mutable bitmap, so a mutable copy is drawn on and returned; the input
		// bitmap is left as it was.
		bitmap = bitmap.copy(bitmapConfig, true);
		// 将bitmap绘制成canvas
		Canvas canvas = new Canvas(bitmap);

		canvas.save();
		// The text starts 5 pixels from the left and 20 pixels above the bottom; for an image 800
		// pixels high it starts at y 780.
		canvas.translate(5, bitmap.getHeight() - 20);
		textLayout.draw(canvas);
		canvas.restore();
		return bitmap;
	}

	/**
	 * 
	 * 计算用量，用量为负记为异常表，超过警告值记为警告表
	 * 
	 */
	private void checkWarning(String curReadingStr) {
		// Both readings are cast to int, which truncates toward zero. For example, last "100.5"
		// becomes 100 and current "95" gives usage -5, so the address goes to the exception list.
		// With warningGas 50, current "160" gives 60 and the address goes to the warning list
		// instead.
		try {
			int curReading = (int) Double.parseDouble(curReadingStr);
			int lastReading = (int) Double.parseDouble(lastReadingStr);// 上次读数为double，需强转
			int usage = curReading - lastReading;
			if (usage < 0) {
				exceptionMetersList.add(address);
			} else if (usage > warningGas) {
				warningMetersList.add(address);
			}
		} catch (Exception e) {
			// A null or non-numeric reading throws inside parseDouble and lands here, and then
			// neither list changes.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the current reading is a whole number that is at least the truncated
	 * last reading. "12.5" fails Integer.parseInt and yields false, as does any parse failure.
	 */
	private boolean checkReading(String curReadingStr){
		try {
			int curReading = Integer.parseInt(curReadingStr);
			int lastReading = (int) Double.parseDouble(lastReadingStr);// 上次读数为double，需强转
			int usage = curReading - lastReading;
			if (usage < 0) {
				return false;
			}
			if (usage>=0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
