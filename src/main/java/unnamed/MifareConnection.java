/*
 * Lets callers drive the card through the generic CardConnection API; each method maps onto the
 * single tag passed in, which BaseMifareCard supplies.
 */
package unnamed;

import android.nfc.tech.MifareClassic;

import java.io.IOException;

/**
 * CardConnection adapter over a MifareClassic tag; IOExceptions become CardConnectionException. The tag field is
 * per instance, so each connection uses its own tag.
 */
final class MifareConnection implements CardConnection {
    private final MifareClassic classic;

    public MifareConnection(MifareClassic classic) {
        this.classic = classic;
    }

    @Override
    public final void disconnect() throws CardConnectionException {
        try {
            classic.close();
        } catch (IOException e) {
            throw new CardConnectionException(e, e.getMessage());
        }
    }

    @Override
    public final void connect() throws CardConnectionException {
        try {
            classic.connect();
        } catch (IOException e) {
            throw new CardConnectionException(e, e.getMessage());
        }
    }

    @Override
    public final boolean isConnected() {
        return classic.isConnected();
    }

    @Override
    public final void setTimeout(long timeout) {
        // Narrowing the long to int wraps large values, e.g. 4294967796 becomes 500.
        classic.setTimeout((int) timeout);
    }

    @Override
    public final byte[] transceive(byte[] apdu) throws CardConnectionException {
        try {
            return classic.transceive(apdu);
        } catch (IOException e) {
            throw new CardConnectionException(e, e.getMessage());
        }
    }

    @Override
    public final TagInfo getCardInfo() {
        TagInfo info = new TagInfo();
        info.maxTransceiveLength = classic.getMaxTransceiveLength();
        // Readers of TagInfo must accept null historical bytes; the UID is read from the tag on
        // each call.
        info.historicalBytes = null;
        info.uid = classic.getTag().getId();
        return info;
    }
}
