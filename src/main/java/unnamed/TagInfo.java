package unnamed;

/**
 * Class for information about the nfc card detected
 * 
 */
public class TagInfo
{
    public byte [] atqa = null;
    public short sak = -1;
    public byte [] historicalBytes = null;
    public byte [] uid = null;

    public int maxTransceiveLength = -1;
    public byte dsfId = -1;
    public byte responseFlags = -1;


}
