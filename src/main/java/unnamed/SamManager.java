/*
 * Holds one SamManager per class loader, created on the first getInstance call, whose CardContext
 * supplies the SAM interface it hands out.
 */
package unnamed;

public class SamManager {

    public enum SamType {
        SOFTWARE,
        HARDWARE
    }

    private static SamManager instance;

    private CardContext samLayer;

    protected SamManager() {
        samLayer = new CardContext();
    }

    public KeySlotStore getSamInterface() throws CryptoException {
        return samLayer.getSamInterface();
    }

    public static SamManager getInstance() {
        if (instance == null)
            return instance = new SamManager();
        return instance;
    }
}
