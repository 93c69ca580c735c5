/*
 * Drives the detail pager's bind button end to end and checks the URL that ends up in the QR code.
 * One meter record is inserted through the provider, and the pager is opened on a selection that
 * matches it. The intent started by the bind click is replayed into BindQRCodeActivity. The bitmap
 * in that activity's image view is then decoded with ZXing, so the assertion compares the text
 * actually encoded, not a string held by the screen. The login and the saved config are set up
 * before the pager is built.
 */
package cn.lansavio.embc.reading.activity.read.bindcode;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.Session;
import cn.lansavio.embc.reading.activity.read.ReadMeterPagerActivity;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;
import cn.lansavio.embc.reading.database.ReadingProvider;
import cn.lansavio.embc.reading.utils.PreferenceUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindQRCodeActivityTest {

    @Test
    public void detailPagesBindButtonShowsTheCodeOfTheBindUrlWithTheCustomersFields() throws Exception {
        APP app = (APP) RuntimeEnvironment.getApplication();
        // OP1 here also appears in the record's oper_id and in the selectionArgs, so all three
        // agree and the pager's query can find the row.
        app.login(new User("抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP1", "t", true, "127.0.0.1"));
        PreferenceUtils.saveEcbConfig(app, "{\"remindFJ\":\"30\",\"remindJm\":\"50\"}"); // as the task home saves it
        ContentValues meter = new ContentValues();
        String[] pairs = {"record_id", "R1", "task_id", "T1", "oper_id", "OP1", "out_time_meters", "0", "read_type", "01",
                "meter_address", "南昌市幸福小区1栋", "user_name", "张三", "regionCode", "R01", "community", "幸福小区",
                "user_mobile", "13800000000", "user_code", "U001"};
        // pairs alternates column and value, so stepping by two puts each even entry as the key of
        // the entry after it; the array must have an even length.
        for (int i = 0; i < pairs.length; i += 2) {
            meter.put(pairs[i], pairs[i + 1]);
        }
        app.getContentResolver().insert(ReadingProvider.METER_URI, meter);
        // The selection and its arguments travel as extras and filter on task_id T1 and oper_id
        // OP1, the two values the inserted row carries.
        Intent page = new Intent(app, ReadMeterPagerActivity.class).putExtra("selection", "task_id=? AND oper_id=?")
                .putExtra("selectionArgs", new String[]{"T1", "OP1"});
        ReadMeterPagerActivity detail = Robolectric.buildActivity(ReadMeterPagerActivity.class, page).setup().get();
        // Session.waitFor polls until the bind button exists, so the click below never runs on a
        // null view.
        Session.waitFor(() -> detail.findViewById(R.id.meter_info_dialog_bind) != null);
        detail.findViewById(R.id.meter_info_dialog_bind).performClick();
        // The intent the click started is handed unchanged to a new BindQRCodeActivity, so the
        // screen sees exactly the extras the pager put.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        BindQRCodeActivity activity = Robolectric.buildActivity(BindQRCodeActivity.class, intent).setup().get();

        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.activity_bind_qr_code_image)).getDrawable()).getBitmap();
        // getPixels fills width times height ARGB ints row by row, with a stride equal to the
        // width, which is the layout RGBLuminanceSource expects.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // HybridBinarizer turns the luminance into black and white for QRCodeReader; an image with
        // no readable code throws and fails the test.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        // regionCode R01, userPhone 13800000000 and userCode U001 appear as inserted, and userType
        // carries the read_type 01. The non-ASCII values appear percent-encoded, in the order the
        // code appends the parameters.
        assertEquals("https://bind.meter-service.example/qrcode/"
                + "?userAddress=%E5%8D%97%E6%98%8C%E5%B8%82%E5%B9%B8%E7%A6%8F%E5%B0%8F%E5%8C%BA1%E6%A0%8B"
                + "&userName=%E5%BC%A0%E4%B8%89&regionCode=R01&regionName=%E5%B9%B8%E7%A6%8F%E5%B0%8F%E5%8C%BA"
                + "&userPhone=13800000000&userCode=U001&source=%E6%98%93%E6%8A%84%E5%AE%9D&userType=01", content);
    }
}
