/*
 * Holds numbered key slots in a map of SamKeyStorage objects and lets callers create a slot,
 * replace a slot with a fresh one of a given key type, store key bytes into a slot, and read a
 * slot or a versioned key back. The constructor builds three block ciphers through the supplied
 * factory and pre-fills slots 0 to 15 with 2K3DES storage, so those numbers exist before any call.
 * Each rejected call throws CryptoException with code 2 and a message that decodeString assembles
 * from the static byte table.
 */
package unnamed;

import java.util.HashMap;

public class DesKeySlotStore implements KeySlotStore {
    private CardLogger tagTransport = null;
    private BlockCipher ecbEncrypter = null;
    private BlockCipher ecbDecrypter = null;
    private BlockCipher cbcCipher = null;
    private CipherFactory cipherFactory = null;
    /**
     * Static, so each constructor call overwrites it, and every instance then sees the context
     * passed to the most recently built store.
     */
    private static CardByteHelper cryptoContext;
    /**
     * Keyed by slot number. Every method treats a null lookup as a missing slot, and put is only
     * ever given a non-null SamKeyStorage.
     */
    private HashMap<Integer, SamKeyStorage> keySlots = null;

    public DesKeySlotStore(CardLogger transport, CardByteHelper context, CipherFactory factory) {
        this.tagTransport = transport;
        cryptoContext = context;
        this.cipherFactory = factory;
        this.ecbEncrypter = this.cipherFactory.createCipher(CipherFactory.BlockMode.ECB);
        this.cbcCipher = this.cipherFactory.createCipher(CipherFactory.BlockMode.CBC);
        this.ecbDecrypter = this.cipherFactory.createCipherWithIv(CipherFactory.BlockMode.ECB);

        this.keySlots = new HashMap<>();

        // Slots 0 through 15 start as 2K3DES with 0 as the second constructor argument.
        // createKeySlot therefore throws for any of these sixteen numbers, and only other numbers,
        // such as 16 or -1, can be added through it.
        for (int i = 0; i < 16; i++) {
            SamKeyStorage slot = new SamKeyStorage(KeystoreConstants.KeyType.KEYSTORE_KEY_TYPE_2K3DES, 0, i);
            this.keySlots.put(i, slot);
        }
    }

    /**
     * Adds a slot only when the number is free. An occupied number, including the preset 0 to 15,
     * raises CryptoException code 2 and leaves the existing slot untouched.
     */
    public void createKeySlot(int slotNumber, KeystoreConstants.KeyType keyType) throws CryptoException {
        boolean exists = this.keySlots.get(slotNumber) != null;

        if (exists) {
            String message = decodeString(381, (byte) encodedStrings[533], (byte) encodedStrings[25]).intern();
            throw new CryptoException(message, 2);
        } else {
            SamKeyStorage slot = new SamKeyStorage(keyType, 0, slotNumber);
            this.keySlots.put(slotNumber, slot);
        }
    }

    /**
     * Ensures the slot exists, then replaces it with a new SamKeyStorage of the requested type.
     * Any key bytes and version stored earlier in that slot are dropped. An INVALID type raises
     * CryptoException code 2.
     */
    @Override
    public void createKey(int slotNumber, KeystoreConstants.KeyType keyType) throws CryptoException {
        boolean exists = this.keySlots.get(slotNumber) != null;
        if (!exists) {
            this.createKeySlot(slotNumber, keyType);
        }

        if (keyType != KeystoreConstants.KeyType.KEYSTORE_KEY_TYPE_INVALID) {
            SamKeyStorage slot = new SamKeyStorage(keyType, 0, slotNumber);
            // add key slot to map
            this.keySlots.put(slotNumber, slot);
        } else {
            String message = decodeString(134, (byte) encodedStrings[56], (byte) encodedStrings[25]).intern();
            throw new CryptoException(message, 2);
        }
    }

    /**
     * Stores key bytes under a version in an existing slot. Three checks run in order: the slot
     * must exist, the caller's key type must equal the slot's own type, and the array length must
     * equal slot.getSize(). The first check that fails throws CryptoException code 2 with its own
     * message. A null key array gets past the first two checks and then throws
     * NullPointerException at key.length.
     */
    @Override
    public void setKey(int slotNumber, byte version, KeystoreConstants.KeyType keyType, byte[] key) throws CryptoException {
        boolean exists = this.keySlots.get(slotNumber) != null;

        if (!exists) {
            String message = decodeString(251, (byte) encodedStrings[6], (byte) encodedStrings[94]).intern();
            throw new CryptoException(message, 2);
        } else {
            SamKeyStorage slot = this.keySlots.get(slotNumber);
            KeystoreConstants.KeyType slotType = slot.getKeyType();

            if (slotType != keyType) {
                String message = decodeString(473, (byte) encodedStrings[52], (byte) encodedStrings[94]).intern();
                throw new CryptoException(message, 2);
            } else {
                int size = slot.getSize();

                if (size != key.length) {
                    // The literal 55 as length seed gives a 58-character message, while the other
                    // calls take both seeds from the table.
                    String message = decodeString(61, (byte) 55, (byte) encodedStrings[94]).intern();
                    throw new CryptoException(message, 2);
                } else {
                    slot.setKey(version, key);
                    this.keySlots.put(slotNumber, slot);
                }
            }
        }
    }

    /**
     * Returns the SamKeyStorage object held in the map, typed as KeySlot, so the caller works on
     * the same slot object the store keeps.
     */
    @Override
    public KeySlot getKeyEntry(int slotNumber) throws CryptoException {
        KeySlot entry = null;
        boolean exists = this.keySlots.get(slotNumber) != null;

        if (!exists) {
            // Same three arguments as the missing-slot case in setKey and getKeyData, so all three
            // report the same message.
            String message = decodeString(251, (byte) encodedStrings[6], (byte) encodedStrings[94]).intern();
            throw new CryptoException(message, 2);
        } else {
            entry = this.keySlots.get(slotNumber);
        }

        return entry;
    }

    /**
     * Looks up the slot, fails with CryptoException code 2 if it is absent, and otherwise returns
     * whatever SamKeyStorage.getKeyData gives for the requested version.
     */
    @Override
    public byte[] getKeyData(int slotNumber, byte version) throws CryptoException {
        byte[] keyData = null;
        boolean exists = this.keySlots.get(slotNumber) != null;

        if (!exists) {
            String message = decodeString(251, (byte) encodedStrings[6], (byte) encodedStrings[94]).intern();
            throw new CryptoException(message, 2);
        } else {
            SamKeyStorage slot = this.keySlots.get(slotNumber);
            keyData = slot.getKeyData(version);
        }

        return keyData;
    }

    // Decodes an obfuscated string stored as deltas in encodedStrings.
    private static String decodeString(int offset, byte lengthSeed, byte charSeed) {
        // The message length is lengthSeed plus 3 and the first character code is charSeed plus
        // 65, both worked out in int from the signed byte seeds. A lengthSeed below -3 makes the
        // array size negative, and exactly -3 gives a zero-length array that fails on the first
        // store.
        int length = lengthSeed + 2 + 1;
        int current = charSeed + 64 + 1;
        byte[] chars = new byte[length];

        int last = length - 1;
        int index = 0;
        // The first table delta is read at offset plus 5: offset moves ahead by 4 here and by 1
        // more after the first character is written. For example, offset 61 reads deltas from
        // index 66 on.
        offset += 4;

        while (true) {
            chars[index] = (byte) current;
            offset++;

            // The break check comes after the store and before the delta read, so a message of n
            // characters reads exactly n minus 1 deltas.
            if (index == last) {
                break;
            }

            int delta = encodedStrings[offset];
            index++;
            // Each next character code is the previous one minus the table delta minus 2. The byte
            // cast on the store keeps only the low 8 bits.
            current = current - delta - 2;
        }

        // The String(byte[], int) constructor with hibyte 0 maps each byte to the char with its
        // unsigned value, so no charset is involved.
        return new String(chars, 0).intern();
    }

    private static final byte[] encodedStrings = {82, 66, -2, 34, -7, -15, 43, -39, -4, -7, -1, 82, -79, -10, 0, -3, 82, -68, -5, 67,
            -78, 5, -11, 5, -15, 10, 70, -81, 7, 68, -19, -7, 20, -68, -25, 3, 13, -16, 81, -81, -5, 80, -78, 5, -16,
            -2, 67, -3, -16, -20, -1, -3, 52, -24, 0, -1, 17, -33, -35, 29, -19, -5, -2, -7, -7, 5, -31, 9, 0, -8, 1,
            -5, 2, -1, 66, -45, -28, -22, 87, -53, -24, -19, 19, 67, -75, -12, 81, -80, -3, -7, 82, -71, -14, -6, 18,
            -13, 74, -86, 3, 77, -86, 10, 1, 67, -72, -11, -5, 3, 10, -21, -2, 13, -1, 66, -77, 4, -22, 87, -86, -7, 7,
            9, 53, -6, -16, 34, -24, 0, -1, 17, -33, -35, 29, -19, -5, -2, -7, -7, 5, -28, -22, 87, -54, -39, 7, 9, 67,
            -75, -12, 81, -43, -39, -10, 19, -13, 1, 3, 52, -7, -15, 43, -39, -4, -7, -1, 82, -79, -10, 0, -3, 82, -68,
            -5, 67, -78, 5, -11, 5, -15, 10, 70, -81, 7, 68, -26, 22, -68, -25, 3, 13, -16, 81, -81, -5, 80, -78, 5,
            -16, -2, 67, -6, -16, 34, -22, -1, -3, 18, -33, -35, 29, -19, -5, -2, -7, -7, 5, -8, -9, 6, 1, -15, 80, -80,
            -3, -7, 82, -75, -7, 3, -13, 9, -13, 17, -13, 1, -19, 19, -1, -4, 9, -3, 67, -75, -12, 81, 4, -22, 87, -86,
            -7, 7, 9, 67, -75, -12, 81, -31, 9, 0, -8, 1, -5, 2, -1, 66, -45, -28, -22, 87, -70, -13, 8, -16, 81, -80,
            -3, -7, 82, -71, -21, 13, -12, -3, 82, -75, -7, 76, -86, 10, 1, 67, -77, 4, -22, 87, -85, -3, 3, -5, 11, 53,
            4, -22, 87, -79, -10, 0, -3, 82, -68, -5, 67, -78, 5, -11, 5, -15, 10, 70, -81, 7, 68, -20, -4, 18, -68,
            -25, 3, 13, -16, 81, -67, -15, 8, 66, -70, -7, -15, 43, -39, -4, -7, -1, 82, -79, -10, 0, -3, 82, -68, -5,
            67, -78, 5, -11, 5, -15, 10, 70, -81, 7, 68, -26, 22, -68, -25, 3, 13, -16, -30, 7, -16, -5, 20, -19, 11,
            24, -28, -22, 36, -35, 3, -5, 11, -6, -16, -28, -22, 87, -53, -35, 3, -5, 11, 67, -67, -13, -8, 11, 2, -5,
            -23, 87, -37, -46, -1, -8, 17, -10, -7, -7, 81, -86, 10, 1, 67, -53, -31, 9, 0, -8, 1, -5, 2, -1, 66, -45,
            -28, -22, -7, -15, 43, -39, -4, -7, -1, 82, -79, -10, 0, -3, 82, -68, -5, 67, -78, 5, -16, -2, 81, -86, 10,
            5, -15, 76, -81, -5, 80, -71, -14, -6, 18, -13, 74, -86, 3, 77, -28, 24, -21, 0, 15, -68, -25, 3, 13, -16,
            67, -31, 9, 0, -8, 1, -5, 2, -1, 66, -45, -28, -22, 87, -86, -7, 7, 9, 67, -75, -12, 81, -70, -7, 1, -2, -1,
            -15, 11, -11, -8, 82, -72, -14, 1, 0, 75, -86, 10, 1, 67, -72, -11, -5, 3, 10, -21, -2, 13, -1, 66, -81, -1,
            7, 53, -12, 41, -27, -13, 4, 25, -28, -22, 51, -39, -15, 15, -15, -3, 8, 1, -5, 4, 0, -21, 9, -8, -1, 76,
            -75, -12, 81, -48, -35, -7, 82, -67, -17, -2, 2, 1, 4, 0, -3, -12, 5, 67, -85, 12, -17, 82, -75, -13, 82,
            -86, 3, 77, -72, 3, -13, -9, 12, 53, -3, -16, -20, -1, -3, 4, -22, 87, -79, -10, 0, -3, 82, -68, -5, 67,
            -78, 5, -11, 5, -15, 10, 70, -81, 7, 68, -19, -7, 20, -68, -25, 3, 13, -16};
}
