/*
 * Adapts an Android NfcA tag to CardConnection by forwarding each call to the tag and wrapping any
 * IOException in CardConnectionException with the same cause and message. Unlike the ISO-DEP
 * wrapper, getCardInfo reads the ATQA and SAK directly from the tag and leaves the historical
 * bytes null.
 */
package unnamed;

import android.nfc.tech.NfcA;

import java.io.IOException;

/**
 * Wrapper Transport class for transceiving and transmitting NFC-A commands between card and NFC device.
 */
public class NfcATransport implements CardConnection
{
    /**
     * Instance field: the tag this NfcATransport uses.
     */
    private NfcA nfcA;

    public NfcATransport(NfcA tech)
    {
        nfcA = tech;
    }

    @Override
    public void connect() throws CardConnectionException {
        try {
            nfcA.connect();
        } catch (IOException e) {
            throw new CardConnectionException(e,e.getMessage());
        }
    }

    @Override
    public void disconnect() throws CardConnectionException {
        try {
            nfcA.close();
        } catch (IOException e) {
            throw new CardConnectionException(e,e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        return nfcA.isConnected();
    }

    @Override
    public void setTimeout(long i) {
        // The long timeout is cast to int, so values beyond Integer.MAX_VALUE wrap instead of
        // being capped.
        nfcA.setTimeout((int)i);
    }

    @Override
    public byte[] transceive(byte[] cmd) throws CardConnectionException {
        try
        {
            return nfcA.transceive(cmd);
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
        tag.atqa = nfcA.getAtqa();
        tag.maxTransceiveLength = nfcA.getMaxTransceiveLength();
        tag.historicalBytes = null;
        tag.uid = nfcA.getTag().getId();
        // getSak already returns a short, which fits TagInfo.sak without conversion.
        tag.sak = nfcA.getSak();
        return tag;
    }
}
