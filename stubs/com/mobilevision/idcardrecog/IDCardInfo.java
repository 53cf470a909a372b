// Stand-in for the MobileVision ID card recognition SDK (com.mobilevision.idcardrecog): what it
// reads from a Chinese ID card, and the card's photo (JPEG bytes).
package com.mobilevision.idcardrecog;

public class IDCardInfo {
    public byte[] bitmapData;
    public int bitmapLen;

    private final String idNum;
    private final String idName;
    private final String idAddress;
    private final String idNation;
    private final String idSex;

    public IDCardInfo(String idNum, String idName, String idAddress, String idNation, String idSex,
                      byte[] bitmapData) {
        this.idNum = idNum;
        this.idName = idName;
        this.idAddress = idAddress;
        this.idNation = idNation;
        this.idSex = idSex;
        this.bitmapData = bitmapData;
        this.bitmapLen = bitmapData == null ? 0 : bitmapData.length;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getIdNameStr() {
        return idName;
    }

    public String getIdAddressStr() {
        return idAddress;
    }

    public String getIdNationStr() {
        return idNation;
    }

    public String getIdSexStr() {
        return idSex;
    }
}
