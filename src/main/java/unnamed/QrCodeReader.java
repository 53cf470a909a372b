package unnamed;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code from a picture. The hints may be given under decode or encode keys: a character
 * set under either is used to read the text, and the search tries harder.
 */
public class QrCodeReader {

    private final QRCodeReader reader = new QRCodeReader();

    public Result decode(BinaryBitmap image, Map<?, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        Map<DecodeHintType, Object> decodeHints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        decodeHints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (hints != null) {
            for (Map.Entry<?, ?> entry : hints.entrySet()) {
                if (entry.getKey() instanceof DecodeHintType) {
                    decodeHints.put((DecodeHintType) entry.getKey(), entry.getValue());
                } else if (entry.getKey() == EncodeHintType.CHARACTER_SET) {
                    decodeHints.put(DecodeHintType.CHARACTER_SET, entry.getValue());
                }
            }
        }
        return reader.decode(image, decodeHints);
    }
}
