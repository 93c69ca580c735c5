package cn.lansavio.embc.reading.activity.read.bindcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import cn.lansavio.embc.reading.R;
import cn.lansavio.embc.reading.application.APP;
import cn.lansavio.embc.reading.beans.User;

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

@RunWith(RobolectricTestRunner.class)
public class BindQRCodeActivityTest {

    @Test
    public void shownCodeDecodesToTheBindUrlWithTheCustomersFields() throws Exception {
        APP app = (APP) RuntimeEnvironment.getApplication();
        app.login(new User("抄表员", "sr001", "sr123456", "上饶营业所", "0011", "OP1", "t", true, "127.0.0.1"));
        // As the meter page's bind button fills it.
        QrBody qrBody = new QrBody();
        qrBody.setUserAddress("南昌市幸福小区1栋");
        qrBody.setUserName("张三");
        qrBody.setRegionCode("R01");
        qrBody.setRegionName("幸福小区");
        qrBody.setUserPhone("13800000000");
        qrBody.setUserCode("U001");
        qrBody.setSource("易抄宝");
        qrBody.setUserType("01");
        Intent intent = new Intent(app, BindQRCodeActivity.class).putExtra("qrbody", qrBody);
        BindQRCodeActivity activity = Robolectric.buildActivity(BindQRCodeActivity.class, intent).setup().get();

        Bitmap code = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.activity_bind_qr_code_image)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("https://bind.meter-service.example/qrcode/"
                + "?userAddress=%E5%8D%97%E6%98%8C%E5%B8%82%E5%B9%B8%E7%A6%8F%E5%B0%8F%E5%8C%BA1%E6%A0%8B"
                + "&userName=%E5%BC%A0%E4%B8%89&regionCode=R01&regionName=%E5%B9%B8%E7%A6%8F%E5%B0%8F%E5%8C%BA"
                + "&userPhone=13800000000&userCode=U001&source=%E6%98%93%E6%8A%84%E5%AE%9D&userType=01", content);
    }
}
