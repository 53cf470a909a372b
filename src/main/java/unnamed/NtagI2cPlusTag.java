package unnamed;

/**
 * NTAG I2C plus tags (1K and 2K). Pages are read in memory sector 0, laid out as on the NTAG I2C
 * of the same size.
 */
public class NtagI2cPlusTag extends AbstractNfcTag implements NtagI2cPlusCard, NtagI2cFamilyCard {

    NtagI2cPlusTag(CardContext session, NfcTag.TagType type) {
        super(session);
        this.tagType = type;
        this.pageSize = 4;
        if (type == TagType.NTAGI2CPLUS_2K) {
            // 1912 user bytes; sector 0 holds pages 0 to 255.
            this.byteCapacity = 2048;
            this.totalBytes = 1912;
            this.userBytes = 512;
            this.configBytes = 478;
            this.lastPage = 0xff;
            this.maxPage = 0xff;
        } else {
            // 888 user bytes in pages 4 to 225, configuration up to page 233.
            this.byteCapacity = 1024;
            this.totalBytes = 888;
            this.userBytes = 227;
            this.configBytes = 222;
            this.lastPage = 0xe1;
            this.maxPage = 0xe9;
        }
    }
}
