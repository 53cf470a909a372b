/*
 * Card operations over a MIFARE Classic tag: key A or key B sector authentication, block reads,
 * size, UID and a raw connection.
 */
package unnamed;

import java.io.IOException;

public interface MifareCard {
    public int getSize();

    public void authenticateWithKeyA(int sectorIndex, byte[] key) throws IOException, TransceiveException;

    public byte[] readBlock(int blockIndex) throws IOException;

    public void authenticateWithKeyB(int sectorIndex, byte[] key) throws IOException, TransceiveException;

    public byte[] getUid();

    public CardConnection getConnection();

}
