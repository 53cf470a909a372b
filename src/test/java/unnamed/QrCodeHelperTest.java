package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The personal card code as MyQRCodeActivity makes it (prefix + encrypted "phone,nickname"), read
 * back from the picture and decrypted as the scan handler does; a picture with no code reads null.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QrCodeHelperTest {

    @Test
    public void cardCodeIsReadBackAndDecryptedAndBlankPictureHasNoCode() {
        QrCodeHelper helper = new QrCodeHelper();
        String content = AppConfig.QRCODE_PREFIX + CryptoUtil.encrypt("13800000001,张三", AppConfig.ENCRYPT_KEY);
        Bitmap code = helper.encodeQrCode(content, BarcodeFormat.QR_CODE, 200, 200);

        Result result = helper.decodeQrCode(code);
        assertEquals(content, result.getText());
        assertTrue(result.getText().startsWith(AppConfig.QRCODE_PREFIX));
        String data = result.getText().substring(AppConfig.QRCODE_PREFIX.length());
        assertEquals("13800000001,张三", CryptoUtil.decrypt(data, AppConfig2.publicKeyId));

        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(helper.decodeQrCode(blank));
    }
}
