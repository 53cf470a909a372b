/*
 * Adapts an Android IsoDep tag to the CardConnection interface. Connect, disconnect, timeout and
 * transceive go straight to the tag, and any IOException is rethrown as CardConnectionException
 * with the same cause and message. The ATQA and SAK are not read from the tag but taken from the
 * constructor and stored. getCardInfo reads the historical bytes, UID and maximum transceive
 * length from the tag on each call.
 */
package unnamed;

import android.nfc.tech.IsoDep;

import java.io.IOException;

/**
 * Wrapper Transport class for transceiving and transmitting ISO-DEP APDUs between card and NFC device.
 */
public class IsoDepTransport implements CardConnection
{
    /**
     * The tag and the ATQA/SAK this IsoDepTransport was built with.
     */
    private IsoDep isoDep;
    private byte[] atqa = null;
    private short sak = -1;

    public IsoDepTransport(IsoDep tech,byte[] atqa,short sak)
    {
        isoDep = tech;
        this.atqa = atqa;
        this.sak = sak;
    }

    @Override
    public void connect() throws CardConnectionException {
        try {
            isoDep.connect();
        } catch (IOException e) {
            throw new CardConnectionException(e,e.getMessage());
        }
    }

    @Override
    public void disconnect() throws CardConnectionException {
        try {
            isoDep.close();
        } catch (IOException e) {
            throw new CardConnectionException(e,e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        return isoDep.isConnected();
    }

    @Override
    public void setTimeout(long i) {
        // The timeout is narrowed to int as IsoDep expects, so a value above Integer.MAX_VALUE,
        // such as 3000000000, wraps to a negative int.
        isoDep.setTimeout((int)i);
    }

    @Override
    public byte[] transceive(byte[] cmd) throws CardConnectionException {
        try
        {
            return isoDep.transceive(cmd);
        }
        catch (IOException e)
        {
            throw new CardConnectionException(e,e.getMessage());
        }
    }

    @Override
    public TagInfo getCardInfo()
    {
        TagInfo tag = new TagInfo();
        // This stores the constructor's array reference, so the returned TagInfo shares that array
        // with this transport.
        tag.atqa = atqa;
        tag.historicalBytes = isoDep.getHistoricalBytes();
        tag.uid = isoDep.getTag().getId();
        tag.maxTransceiveLength = isoDep.getMaxTransceiveLength();
        tag.sak = sak;
        return tag;
    }
}
