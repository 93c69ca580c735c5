/*
 * Shows a dialog where a meter reader enters a self-read current reading plus remaining and
 * cumulative values for an IC meter, with up to three photos. The constructor stores the record
 * keys, prefilled values and stored picture paths, and onCreate binds the views and calls initView
 * to fill them. Tapping a photo slot opens the picker activity; updateResult then stamps the
 * returned image with the capture time and keeps it in memory. Saving writes any new photos to
 * disk, updates the matching meter row through the content provider, refreshes point and task
 * state, and then shows the reading warning dialog.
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
import cn.lansavio.embc.reading.utils.PreferenceUtils;
import cn.lansavio.embc.reading.utils.ToastUtils;
import cn.lansavio.embc.reading.utils.Utils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Date;

import org.devio.takephoto.app.SimpleActivity;
import org.devio.takephoto.model.TImage;

/**
 * Click handling for all buttons and photo slots is routed through the single onClick below, so
 * each registered view must be compared there.
 */
public class SelfReadICMeterDialog extends BaseDialog implements View.OnClickListener {
	private ReadMeterBaseActivity context;
	private APP app;
	private PreferenceUtils preferenceUtils;
	private TextView remainGasTitleText;
	private TextView cumulateGasTitleText;
	private Bitmap newBitmap;
	private Bitmap newBitmap2;
	private Bitmap newBitmap3;
	private String gasRemind="0";
	private String recordId;
	private String taskId;
	private String pointId;
	/**
	 * Decides the field labels and hints in initView: 1 and 2 show a single unit, and any other
	 * value shows both units side by side.
	 */
	private int isGasIc; //IC表：1气量；2金额；其他气量/金额
	private String meterCode;
	private String reading;
	private String remainGas;
	private String cumulateGas;
	private String address;
	private String buyGas;
	private String lastBuyTime;
	private ArrayList<String> exceptionMetersList ;
	private ArrayList<String> warningMetersList ;
	private int warningGas;
 	private String lastReadingStr;
	private String picPath;
	private String picPath2;
	private String picPath3;
	private User user;
	private TextView saveNumButton;
	private TextView cancelButton;
	private TextView addressText;
	private TextView lastReadText;
	private EditText manualReadMeterText;
	private ImageView readPic;
	private ImageView readPic2;
	private ImageView readPic3;
	private FrameLayout readPicLayout;
	private FrameLayout readPicLayout2;
	private FrameLayout readPicLayout3;
	private TextView retake;
	private EditText remainGasText;
	private EditText cumulateGasText;

	/**
	 * Only stores arguments and derived settings; views are not touched here because they exist
	 * only after onCreate runs, so initView must not be called from the constructor.
	 */
	public SelfReadICMeterDialog(ReadMeterBaseActivity context, String taskId,
								 String pointId, String recordId, String lastReading,
								 String reading, String meterCode, String address,
								 String remainGas, String cumulateGas, String buyGas,
								 String lastBuyTime, String icMeterType,
								 String picPath, String picPath2, String picPath3,
								 String gasRemind) {
		super(context);
		this.context = context;
		app = (APP) context.getApplication();
		preferenceUtils = app.getPreferenceUtils();
		warningGas = preferenceUtils.getGasUsage();
		user = app.getCurrentUser();
		this.recordId = recordId;
		this.taskId = taskId;
		this.pointId = pointId;
		this.meterCode = meterCode;
		this.reading = reading;
		this.remainGas = remainGas;
		this.cumulateGas = cumulateGas;
		this.buyGas = buyGas;
		this.lastBuyTime = lastBuyTime;
		this.lastReadingStr = lastReading;
		this.address = address;
		this.exceptionMetersList = new ArrayList<>();
		this.warningMetersList = new ArrayList<>();
		// The meter type string is reduced to the 1/2/other code through the activity's static
		// helper, so the labels follow whatever mapping that helper uses.
		this.isGasIc = ReadMeterBaseActivity.getIsGasIc(icMeterType);
		this.picPath = picPath;
		this.picPath2 = picPath2;
		this.picPath3 = picPath3;
		this.gasRemind = gasRemind;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android framework requires the no-title feature to be requested before
		// setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.self_read_ic_meter_dialog);

         remainGasTitleText = findViewById(R.id.ic_read_meter_dialog_remain_gas_text);
         cumulateGasTitleText = findViewById(R.id.ic_read_meter_dialog_cumulate_gas_text);
		saveNumButton = findViewById(R.id.manual_read_meter_dialog_ok);
		saveNumButton.setOnClickListener(this);

		cancelButton = findViewById(R.id.manual_read_meter_dialog_cancel);
		cancelButton.setOnClickListener(this);

		addressText = findViewById(R.id.manual_read_meter_dialog_address);
		lastReadText = findViewById(R.id.manual_read_meter_dialog_last_reading);
		manualReadMeterText = findViewById(R.id.ic_read_meter_dialog_cur_reading);
		// Limits what can be typed into the current-reading field through the project's custom
		// filter.
		manualReadMeterText.setFilters(new InputFilter[]{new LengthInputFilter(3)});

		readPic = findViewById(R.id.ic_read_meter_dialog_pic);
		readPic2 = findViewById(R.id.ic_read_meter_dialog_pic2);
		readPic3 = findViewById(R.id.ic_read_meter_dialog_pic3);
		readPicLayout = findViewById(R.id.ic_read_meter_dialog_pic_layout);
		readPicLayout2 = findViewById(R.id.ic_read_meter_dialog_pic_layout2);
		readPicLayout3 = findViewById(R.id.ic_read_meter_dialog_pic_layout3);
		// The retake button and the first slot share one click target, while slots two and three
		// each have their own request code in onClick.
		readPicLayout.setOnClickListener(this);
		readPicLayout2.setOnClickListener(this);
		readPicLayout3.setOnClickListener(this);
		retake = findViewById(R.id.ic_read_meter_dialog_retake);
		retake.setOnClickListener(this);

		remainGasText = findViewById(R.id.ic_read_meter_dialog_remain_gas);
		cumulateGasText = findViewById(R.id.ic_read_meter_dialog_cumulate_gas);

		// Runs last because it writes into every view found above.
		initView();
	}

	/**
	 * Fills the fields from the constructor's values and shows stored photos, so it depends on
	 * onCreate having found the views first.
	 */
	public void initView() {
		addressText.setText(address);
		lastReadText.setText(lastReadingStr);
		manualReadMeterText.setText(reading);
		remainGasText.setText(remainGas);
		cumulateGasText.setText(cumulateGas);

		if(isGasIc==1){
			remainGasTitleText.setText("剩余气量(m\u00B3)：");
			cumulateGasTitleText.setText("累计气量(m\u00B3)：");
			remainGasText.setHint("请输入气量");
			cumulateGasText.setHint("请输入气量");
		}else if(isGasIc==2){
			remainGasTitleText.setText("剩余金额(元)：");
			cumulateGasTitleText.setText("累计金额(元)：");
			remainGasText.setHint("请输入金额");
			cumulateGasText.setHint("请输入金额");
		}else {
			remainGasTitleText.setText("剩余气量(m\u00B3)/金额(元)：");
			cumulateGasTitleText.setText("累计气量(m\u00B3)/金额(元)：");
			remainGasText.setHint("请输入气量/金额");
			cumulateGasText.setHint("请输入气量/金额");
		}

		// The first path decides whether retake starts visible or hidden, but a non-null second or
		// third path makes it visible again afterwards.
		if (picPath != null) {
			retake.setVisibility(View.VISIBLE);
			// The file is decoded only to check that it is a readable image; if decoding yields
			// null, for example for a deleted file, the slot shows the camera icon instead of the
			// path.
			Bitmap bm = BitmapFactory.decodeFile(picPath);
			if (bm != null && !bm.isRecycled()) {
				Glide.with(context.getApplicationContext()).load(picPath).into(readPic);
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
				Glide.with(context.getApplicationContext()).load(picPath2).into(readPic2);
			} else {
				Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic2);
			}
		}

		if (picPath3 != null) {
			retake.setVisibility(View.VISIBLE);
			Bitmap bm = BitmapFactory.decodeFile(picPath3);
			if (bm != null && !bm.isRecycled()) {
				Glide.with(context.getApplicationContext()).load(picPath3).into(readPic3);
			} else {
				Glide.with(context.getApplicationContext()).load(R.drawable.camera_icon).into(readPic3);
			}
		}

	}

	/**
	 * Takes the first image of the picker result, loads it within 800 by 800 bounds, and stamps it
	 * with the current time. The result stays only in memory until save writes it to disk. A
	 * request code other than the three photo codes is ignored, and an empty result list would
	 * fail on get(0).
	 */
	public void updateResult(int requestCode, ArrayList<TImage> results) {
		if (requestCode == ReadMeterBaseActivity.SELF_IC_READ_TAKE_PICTURE) {
			newBitmap = ImageUtils.getBitmap(results.get(0).getCompressPath(), 800,
					800);
			StringBuffer str = new StringBuffer();
			str.append("拍照时间：");
			str.append(DateUtils.dateTimeFormat.format(new Date()));
			// Replaces the loaded bitmap with the stamped copy, because drawTextToBitmap returns a
			// new mutable bitmap rather than drawing on the one passed in.
			newBitmap = drawTextToBitmap(newBitmap, str.toString());
			readPic.setImageBitmap(newBitmap);
		} else if (requestCode == ReadMeterBaseActivity.SELF_IC_READ_TAKE_PICTURE2) {
			newBitmap2 = ImageUtils.getBitmap(results.get(0).getCompressPath(), 800,
					800);
			StringBuffer str = new StringBuffer();
			str.append("拍照时间：");
			str.append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap2 = drawTextToBitmap(newBitmap2, str.toString());
			readPic2.setImageBitmap(newBitmap2);
		} else if (requestCode == ReadMeterBaseActivity.SELF_IC_READ_TAKE_PICTURE3) {
			newBitmap3 = ImageUtils.getBitmap(results.get(0).getCompressPath(), 800,
					800);
			StringBuffer str = new StringBuffer();
			str.append("拍照时间：");
			str.append(DateUtils.dateTimeFormat.format(new Date()));
			newBitmap3 = drawTextToBitmap(newBitmap3, str.toString());
			readPic3.setImageBitmap(newBitmap3);
		}
	}

	/**
	 * Draws the text in red at size 10, wrapped at 200 pixels wide, near the lower left corner of
	 * a mutable copy. For an 800 by 600 bitmap, the canvas is moved to (5, 580), so the first line
	 * starts 5 pixels from the left and 20 pixels above the bottom. Longer text wraps into more
	 * lines that run further down.
	 */
	private static Bitmap drawTextToBitmap(Bitmap bitmap, String text) {
		TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(10);
		// This ARGB call overrides the black colour set just above, so the stamp comes out opaque
		// red.
		textPaint.setARGB(0xFF, 0xFF, 0, 0);
		textPaint.setDither(true);
		textPaint.setFilterBitmap(true);
		textPaint.setAntiAlias(true);
		StaticLayout layout = new StaticLayout(text, textPaint, 200,
				Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
		Bitmap.Config bitmapConfig = bitmap.getConfig();
		// set default bitmap config if none
		if (bitmapConfig == null) {
			bitmapConfig = Bitmap.Config.ARGB_8888;
		}

		// Copying with mutable set to true is what lets a Canvas draw onto the result; the bitmap
		// passed in is left unchanged.
		bitmap = bitmap.copy(bitmapConfig, true);

		Canvas canvas = new Canvas(bitmap);

		// Saving and restoring the canvas keeps the translate from affecting any drawing done
		// after this call.
		canvas.save();
		canvas.translate(5, bitmap.getHeight() - 20);

		layout.draw(canvas);
		canvas.restore();

		return bitmap;
	}

	@Override
	public void onClick(View v) {
		// Each request code tells updateResult which slot and which bitmap field the returned
		// photo belongs to.
		if (v == readPicLayout || v == retake) {
			Intent i = new Intent(context, SimpleActivity.class);
			// For users whose department code starts with this prefix, the picker is started with
			// the take-photo flag set to false.
			if (user.getDeptCode().startsWith("0011")) {
				i.putExtra("flag_take_photo", false);
			}
			context.startActivityForResult(i, ReadMeterBaseActivity.SELF_IC_READ_TAKE_PICTURE);
		} else if (v == readPicLayout2) {
			// Photos must be taken in order: slot two opens only once slot one has a stored path
			// or a new bitmap, and slot three likewise waits for slot two.
			if ((picPath == null || picPath.length() == 0) && newBitmap == null) {
				ToastUtils.show(context, "请先拍第一张");
				return;
			}
			Intent i = new Intent(context, SimpleActivity.class);
			if (user.getDeptCode().startsWith("0011")) {
				i.putExtra("flag_take_photo", false);
			}
			context.startActivityForResult(i, ReadMeterBaseActivity.SELF_IC_READ_TAKE_PICTURE2);
		} else if (v == readPicLayout3) {
			if ((picPath2 == null || picPath2.length() == 0) && newBitmap2 == null) {
				ToastUtils.show(context, "请先拍第二张");
				return;
			}
			Intent i = new Intent(context, SimpleActivity.class);
			if (user.getDeptCode().startsWith("0011")) {
				i.putExtra("flag_take_photo", false);
			}
			context.startActivityForResult(i, ReadMeterBaseActivity.SELF_IC_READ_TAKE_PICTURE3);
		} else if (v == saveNumButton) {
			// The order of these values must match the four placeholders in the update selection
			// below.
			String[] selectionArg = new String[]{user.getOperId(), taskId,
					pointId, recordId};

			String remainGas = remainGasText.getText().toString().trim();
			String cumulateGas=cumulateGasText.getText().toString().trim();
			String curReading = manualReadMeterText.getText().toString().trim();
			if (!TextUtils.isEmpty(curReading)) {
				// Normalises the typed reading through the project helper; an empty field skips
				// this and is then rejected by the length check below.
				curReading = Utils.checkNum(curReading);
			}
			// With no new photos, the row keeps its existing picture paths. A photo is demanded
			// only when all three stored paths are empty and the user's setting requires one.
			if (newBitmap == null
					&& newBitmap2 == null
					&& newBitmap3 == null) {
				if (((picPath == null || picPath.length() == 0)
						&& (picPath2 == null || picPath2.length() == 0)
						&& (picPath3 == null || picPath3.length() == 0))
						&& user.getIsNeedTakePic()) {
					ToastUtils.show(context, "请拍照");
					return;
				} else {
					// UPDATE
					//剩余金额/气量以及累计金额/气量
					if (remainGas.length() > 0 & cumulateGas.length()>0
							& curReading.length() > 0) {
						ContentValues values = new ContentValues();
						values.put("remain_gas", remainGas);
						values.put("cumulate_gas", cumulateGas);
						values.put("current_reading", curReading);
						values.put("read_state", Constants.METER_READ_SELF);
						values.put("current_rec_time", System.currentTimeMillis());
						// The stored paths are written back as they are, so null paths stay null
						// in the row.
						values.put("pic_path", picPath);
						values.put("pic_path2", picPath2);
						values.put("pic_path3",picPath3);
						context.getContentResolver().update(
								ReadingProvider.METER_URI,
								values,
								"oper_id=? AND task_id=? AND point_id=? AND record_id=?",
								selectionArg);
						app.updatePointAndTask(taskId, pointId);
						dismiss();
						Toast.makeText(
								context,
								context.getString(R.string.activity_read_meters_read_data_save_success),
								Toast.LENGTH_SHORT).show();
					} else {
						// 没有填写读数
						Toast.makeText(
								context,
								context.getString(R.string.activity_read_meters_please_input_read),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
			} else {
				// Makes sure the per-task folder exists before any JPEG is written into it.
				APP.initStorage(APP.picPath + taskId + "/");
				ContentValues values = new ContentValues();
				//新拍的三种图片
				if (newBitmap != null) {// 更新图片
					// Each new photo is named by record id within its task folder. For task T1 and
					// record R9 this gives T1/R9.jpg, with T1/R9_2.jpg and T1/R9_3.jpg for the
					// other slots.
					String newPicPath = APP.picPath + taskId + "/" + recordId
							+ ".jpg";
					ImageUtils.saveBitmap(newPicPath, newBitmap,
							Bitmap.CompressFormat.JPEG);
					values.put("pic_path", newPicPath);
					// Clears the uploaded-URL column for this slot together with the new path, so
					// the row does not pair the new file with an earlier URL.
					values.putNull("pic_url");
				}
				if (newBitmap2 != null) {
					String newpicPath2 = APP.picPath + taskId + "/" + recordId
							+ "_2.jpg";
					ImageUtils.saveBitmap(newpicPath2, newBitmap2,
							Bitmap.CompressFormat.JPEG);
					values.put("pic_path2", newpicPath2);
					values.putNull("pic_url2");
				}
				if (newBitmap3 != null) {
					String newpicPath3 = APP.picPath + taskId + "/" + recordId
							+ "_3.jpg";
					ImageUtils.saveBitmap(newpicPath3, newBitmap3,
							Bitmap.CompressFormat.JPEG);
					values.put("pic_path3", newpicPath3);
					values.putNull("pic_url3");
				}
				// Photo files are already written before this check, so a rejected save still
				// leaves them on disk, but the row is not updated.
				if (remainGas.length() > 0&cumulateGas.length()>0
						& curReading.length() > 0) {
					values.put("remain_gas", remainGas);
					values.put("cumulate_gas", cumulateGas);
					values.put("current_reading", curReading);
					values.put("read_state", Constants.METER_READ_SELF);
					values.put("current_rec_time",
							System.currentTimeMillis());
					context.getContentResolver().update(
							ReadingProvider.METER_URI,
							values,
							"oper_id=? AND task_id=? AND point_id=? AND record_id=?",
							selectionArg);
					// Refreshes the point and task state after the row changes; the dialog is
					// dismissed only after a successful update.
					app.updatePointAndTask(taskId, pointId);
					dismiss();
					Toast.makeText(
							context,
							context.getString(R.string.activity_read_meters_read_data_save_success),
							Toast.LENGTH_SHORT).show();

				} else {
					// 没有填写读数
					Toast.makeText(
							context,
							context.getString(R.string.activity_read_meters_please_input_read),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

			// This runs only after a successful save, because every failing branch above returns.
			// It compares the previous reading with the saved one and passes the resulting message
			// to the host activity's hint dialog.
			String messageNew = CheckReadingUtils.checkWarningNew(lastReadingStr, curReading, gasRemind);
			context.showExceptionHintDialog(context, messageNew);
		} else if (v == cancelButton) {
			dismiss();
		}

	}

}
