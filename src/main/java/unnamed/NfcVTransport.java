package unnamed;

import android.nfc.tech.NfcV;

import java.io.IOException;

/**
 * Wrapper Transport class for transceiving and transmitting NFC-V commands between card and NFC device.
 */
public class NfcVTransport implements CardConnection
{
    /**
     * Instance field: the tag this NfcVTransport uses.
     */
    private NfcV nfcV;
    public NfcVTransport(NfcV tech)
    {
        nfcV = tech;
    }

    @Override
    public void connect() throws CardConnectionException {
        try {
            nfcV.connect();
        } catch (IOException e) {
            throw new CardConnectionException(e,e.getMessage());
        }
    }

    @Override
    public void disconnect() throws CardConnectionException {
        try {
            nfcV.close();
        } catch (IOException e) {
            throw new CardConnectionException(e,e.getMessage());
        }
    }

    @Override
    public boolean isConnected() {
        return nfcV.isConnected();
    }

    @Override
    public void setTimeout(long i) {
        // Callers that set a timeout on any CardConnection must catch this unchecked exception for NFC-V.
        throw new RuntimeException("NFC V Reader does not support setTimeOut functionality");
    }

    @Override
    public byte[] transceive(byte[] cmd) throws CardConnectionException {
        try
        {
            return nfcV.transceive(cmd);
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
        tag.maxTransceiveLength = nfcV.getMaxTransceiveLength();
        tag.responseFlags = nfcV.getResponseFlags();
        // ATQA and SAK keep their defaults, since NFC-V has neither.
        tag.historicalBytes = null;
        tag.dsfId = nfcV.getDsfId();
        tag.uid = nfcV.getTag().getId();
        return tag;
    }
}
