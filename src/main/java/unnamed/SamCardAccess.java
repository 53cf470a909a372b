/*
 * Drives a SAM over android.smartcardio by building its command APDUs, sending each through
 * exchangeCommand and turning known error status words into SamException. The commands are key
 * entry change and read, MAC generation and verification, and data encipher and decipher.
 * exchangeCommand wraps every command in the secure messaging picked by fSamVersion and unwraps
 * the response the same way. Version 1 uses a CMAC or a CRC-and-encrypt envelope, chosen per
 * command by getCmdProtection. Version 2 uses CBC encryption and CMAC, both tied to a running
 * command counter and carried across chained frames. The splitting methods send data in 240-byte
 * frames, so the chaining flags, pending IVs, pending MAC input and counter must advance in the
 * order the SAM receives frames.
 */
package unnamed;

import android.smartcardio.Card;
import android.smartcardio.CardException;
import android.smartcardio.CommandAPDU;
import android.smartcardio.ResponseAPDU;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the keys, IV and chaining state of one SAM session; no method synchronizes, so exchanges
 * interleaved on one instance would mix the counter and chaining state.
 */
class SamCardAccess extends SamBase implements KeystoreConstants {

    private static final String TAG = "Sam";

    /**
     * These are passed straight to Cipher.init as the mode and equal Cipher.ENCRYPT_MODE (1) and
     * Cipher.DECRYPT_MODE (2), so desCrypt uses them as well.
     */
    private static final int AES_ENCRYPT = 1;
    private static final int AES_DECRYPT = 2;

    /**
     * Passed to generateIv: MODE_MAC gives the command IV with marker byte 1 and MODE_DEC gives
     * the response IV with marker byte 2.
     */
    private static final int MODE_DEC = 0;
    private static final int MODE_MAC = 1;

    // Status words (SW1, SW2) mapped to their error descriptions.
    private static HashMap errorMessages = new HashMap();

    /**
     * Every exchange transmits on this card's basic channel; when it is null, exchangeCommand
     * throws IllegalStateException before anything is sent.
     */
    Card card;
    /**
     * Key used by encrypt, decrypt and generateCmacAes; appendMac and checkResponseMac swap
     * fCmacKey in for one CMAC and then restore this value.
     */
    byte[] fSessionKey;
    /**
     * MAC key for version 2 command and response MACs, used only by temporarily assigning it to
     * fSessionKey.
     */
    byte[] fCmacKey;
    /**
     * Shared CBC and CMAC chaining value; it is overwritten before each use, by zeroing, by
     * generateIv's result or by a pending IV, so its value depends on the last call that ran.
     */
    byte[] fIv;
    // 1 = SAM AV1, 2 = SAM AV2
    byte fSamVersion;
    /**
     * Selects the version 2 protection reset on a first command (1 gives MAC only, 2 gives MAC
     * plus encryption, anything else gives none); value 4 triggers the key entry reread in
     * changeKeyEntry.
     */
    byte fAuthMode;
    /**
     * 1 when the current key counts as authenticated; getCmdProtection only applies version 1 MACs
     * when this is 1, and buildSecureCommand then includes the header in the CRC.
     */
    int fKeyAuthenticated;
    /**
     * Picks the cipher (DESede or AES), the CMAC padding block and the sizes from getKeySizes;
     * types with no case make encrypt and decrypt return null.
     */
    KeyType fKeyType;
    /**
     * Written from getKeyLength(3) in buildSecureCommand and unwrapResponse, which reads this same
     * field.
     */
    int fCrcLength;
    /**
     * Enters every version 2 MAC input and IV as four big-endian bytes; exchangeCommand increments
     * it after each first command frame, before the frame is sent.
     */
    int fCommandCounter;
    /**
     * Key whose entry isKeepIvSet reads when the MAC frame methods decide on the keep-IV bit.
     */
    int fKeyNumber;
    /**
     * When true, the final MAC frame looks up the key entry of fKeyNumber and may set bit 7 of P2.
     */
    boolean keepIvFlag;
    /**
     * Set by getCmdProtection from the key entry; when 1, buildSecureCommand uses a 2-byte CRC and
     * 8-byte blocks and skips encryption.
     */
    private int fMifareMode;
    /**
     * Put into the CLA byte of every command as fLogicalChannel - 128, which gives 0x80 for
     * channel 0.
     */
    private int fLogicalChannel;
    // High nibble set: encrypt the command data, low nibble set: MAC the command.
    private byte fCommandProtection;
    // High nibble set: decrypt the response data, low nibble set: verify the response MAC.
    private byte fResponseProtection;
    /**
     * 1 after a version 2 command frame marked non-last, so the next frame is treated as a
     * continuation and not as a first command.
     */
    private byte fCmdChaining;
    /**
     * 1 after a response ending in 90 AF; it makes the next command and response continuations,
     * and checkResponse sets it as well.
     */
    private byte fRspChaining;
    /**
     * Truncated CMAC of the last completed command chain, appended by appendMac.
     */
    private byte[] fMacBuffer;
    /**
     * MAC input gathered from earlier frames of a chained response, extended by checkResponseMac
     * until the last frame.
     */
    private byte[] fLastMacState;
    /**
     * Expected response MAC that checkResponseMac computes on the last frame.
     */
    private byte[] fPendingRespMac;
    /**
     * CBC IV for the next encrypted command frame: from generateIv on the first frame, then the
     * last ciphertext block of each non-last frame.
     */
    private byte[] fPendingIv;
    /**
     * CBC IV for the next encrypted response frame, chained the same way as fPendingIv.
     */
    private byte[] fPendingRespIv;
    /**
     * MAC input gathered from earlier non-last command frames, which appendMac continues on the
     * following frame.
     */
    private byte[] fPendingCommandData;

    static {
        // Keys are built from signed bytes, so (byte) -112 is 0x90; lookups in checkResponse match
        // because StatusWord compares and hashes the two bytes exactly.
        errorMessages.put(new StatusWord((byte) 98, (byte) -126), "End of file reached before reading Le bytes");
        errorMessages.put(new StatusWord((byte) 100, (byte) 0), "Execution error");
        errorMessages.put(new StatusWord((byte) 100, (byte) 1), "Interface error");
        errorMessages.put(new StatusWord((byte) 101, (byte) 1), "Create key failed ");
        errorMessages.put(new StatusWord((byte) 101, (byte) 2), "SAM key reference invalid");
        errorMessages.put(new StatusWord((byte) 101, (byte) 3), "SAM key usage counter number invalid");
        errorMessages.put(new StatusWord((byte) 101, (byte) -127), "Memory failure (unsuccessful updating)");
        errorMessages.put(new StatusWord((byte) 103, (byte) 0), "Wrong length");
        errorMessages.put(new StatusWord((byte) 104, (byte) -125), "Final chained command expected");
        errorMessages.put(new StatusWord((byte) 105, (byte) -126), "Security Status not satisfied");
        errorMessages.put(new StatusWord((byte) 105, (byte) -124), "Reference data invalid");
        errorMessages.put(new StatusWord((byte) 105, (byte) -123), "Access conditions not satisfied/Host authentication KUC required");
        errorMessages.put(new StatusWord((byte) 105, (byte) -122),
                "Command not allowed (part1 of authentication procedure has to be executed first)");
        errorMessages.put(new StatusWord((byte) 106, (byte) -128), "Incorrect data field in the command data field");
        errorMessages.put(new StatusWord((byte) 106, (byte) -126),
                "Wrong parameters P1 and/or P2 / Application not found / File not found");
        errorMessages.put(new StatusWord((byte) 106, (byte) -124), "SAM Host protection error,only valid in AV2 mode");
        errorMessages.put(new StatusWord((byte) 106, (byte) -122), "Wrong parameters P1 and/or P2 / File not found");
        errorMessages.put(new StatusWord((byte) 106, (byte) -121), "Wrong parameters Lc inconsistent with P1-P2");
        errorMessages.put(new StatusWord((byte) 107, (byte) 0), "Wrong parameters P1 and/or P2 / Wrong length");
        errorMessages.put(new StatusWord((byte) 108, (byte) 0), "File not found / Wrong Le field");
        errorMessages.put(new StatusWord((byte) 109, (byte) 0), "Instruction not supported");
        errorMessages.put(new StatusWord((byte) 110, (byte) 0), "Wrong CLA");
        errorMessages.put(new StatusWord((byte) 111, (byte) 0), "No precise diagnostics");
        errorMessages.put(new StatusWord((byte) -112, (byte) 30), "Correct execution,Authentication failed");
        errorMessages.put(new StatusWord((byte) -112, (byte) -66), "Mifare PICC sent incorrect amount of data,wrong length of CMAC");
        errorMessages.put(new StatusWord((byte) -112, (byte) -65), "Mifare PICC returned error");
        errorMessages.put(new StatusWord((byte) -112, (byte) -32), "No response from card");
        errorMessages.put(new StatusWord((byte) -112, (byte) -31), "ISO 14443 protocol error");
        errorMessages.put(new StatusWord((byte) -112, (byte) -30), "Parity error");
        errorMessages.put(new StatusWord((byte) -112, (byte) -29), "Buffer overflow");
        errorMessages.put(new StatusWord((byte) -112, (byte) -28), "ACK expected,CRC mismatch");
        errorMessages.put(new StatusWord((byte) -112, (byte) -27), "RF field inactive");
        errorMessages.put(new StatusWord((byte) -112, (byte) -26), "Temperature error");
        errorMessages.put(new StatusWord((byte) -112, (byte) -25), "FIFO write error");
        errorMessages.put(new StatusWord((byte) -112, (byte) -24), "Collision error");
        errorMessages.put(new StatusWord((byte) -112, (byte) -23), "transaction error");
        errorMessages.put(new StatusWord((byte) -112, (byte) -22), "Correct execution,Authentication failed");
        errorMessages.put(new StatusWord((byte) -112, (byte) -21), "Correct execution,Authentication failed");
        errorMessages.put(new StatusWord((byte) -112, (byte) -20), "Correct execution,Authentication failed");
        errorMessages.put(new StatusWord((byte) -112, (byte) -19), "Correct execution,Authentication failed");
    }

    /**
     * ORs all given flag words together and returns the result as two bytes, low byte first; with
     * no arguments it returns two zeros.
     */
    public final byte[] combineFlags(short... flags) {

        byte[] result = new byte[2];
        short tempResult = 0;

        NfcLog.log(TAG, "getExtSetFlag, length of array is " + flags.length);

        for (int i = 0; i < flags.length; i++) {
            tempResult |= flags[i];
        }

        // Example: flags 0x0004 and 0x0200 combine to 0x0204, giving {0x04, 0x02}.
        result[0] = (byte) tempResult;
        result[1] = (byte) (tempResult >> 8);

        return result;
    }

    /**
     * Builds a change-key-entry command from three or two stored key versions and a parameter
     * block, sends it under the current secure messaging and then updates fKeyAuthenticated.
     */
    void changeKeyEntry(int newKeyNo, int newKeyVersion, int keyNoToAuth, byte keyType, byte[] pAid, byte keyNoDes, byte wKeyNocek, byte wCekNoNew, byte wKucNo,
                        byte[] keySetting, byte[] kye_version, byte wNoMac) throws GeneralSecurityException, CryptoException {

        byte[] encData;
        NfcLog.log(TAG, "changeKeyEntry PARAMETERS: swkeyNo " + newKeyNo + "s wkeyVer " + newKeyVersion + " updateKeyNo " + keyNoToAuth + " dfAid "
                + CardByteUtils.toHex(pAid) + " dfKeyNo " + keyNoDes + " keyNoCek " + wKeyNocek + " keyNoCek " + wCekNoNew + " refNoKuc " + wKucNo
                + " setBytes " + CardByteUtils.toHex(keySetting) + " versionBytes " + CardByteUtils.toHex(kye_version));
        NfcLog.log(TAG, "changeKeyEntry param, extSet is " + wNoMac);

        // The length checks run before any keystore access, so bad lengths fail with
        // CryptoException code 3 without touching the SAM.
        if (pAid.length != 3) {
            throw new CryptoException("Invalid DESFire application id length", 3);
        }

        if (keySetting.length != 2) {

            throw new CryptoException("Invalid configuration settings length", 3);
        }

        if (kye_version.length < 2 || kye_version.length > 3) {

            throw new CryptoException("Invalid version bytes length", 3);
        }

        byte[] oldCek, oldCmac, oldD;

        byte[] parameterData;

        // The local key slot store supplies key bytes by key number and version; the key type
        // found there picks how many versions go into the command.
        KeySlotStore keyEntry = KeyStoreHolder.getInstance().getKeySlotStore();
        KeyType keyTypeAtLoc = keyEntry.getKey(newKeyNo).getKeyType();

        byte keyVer = (byte) newKeyVersion;
        NfcLog.log(TAG, "Key type =" + keyEntry.getKey(newKeyNo).getKeyType());
        // This range check runs after the keystore lookups above, so an out-of-range number
        // reaches getKey first.
        if (newKeyNo < 0 | newKeyNo > 127) throw new SamException("ChangeKeyEntry - keyNo not between 0 and 127", 2);

        // Parameter block layout: 3-byte AID, keyNoDes, wKeyNocek, wCekNoNew, wKucNo, 2 setting
        // bytes, then the version bytes; that is 11 or 12 bytes.
        parameterData = CardByteUtils.appendByte(pAid, keyNoDes);
        parameterData = CardByteUtils.appendByte(parameterData, wKeyNocek);
        parameterData = CardByteUtils.appendByte(parameterData, wCekNoNew);
        parameterData = CardByteUtils.appendByte(parameterData, wKucNo);

        parameterData = CardByteUtils.concat(parameterData, keySetting);

        parameterData = CardByteUtils.concat(parameterData, kye_version);

        // Key versions are consecutive: keyVer, keyVer + 1 and, for the three-key case, keyVer +
        // 2.
        oldCek = keyEntry.getKeyData(newKeyNo, keyVer);

        oldCmac = keyEntry.getKeyData(newKeyNo, (byte) (newKeyVersion + 1));
        // AES192 and 3K3DES entries carry two keys; every other type carries three.
        if ((keyTypeAtLoc == KeyType.KEYSTORE_KEY_TYPE_AES192) || (keyTypeAtLoc == KeyType.KEYSTORE_KEY_TYPE_3K3DES)) {

            // A two-byte version field is padded with one zero, so the parameter block is always
            // 12 bytes at this point.
            if (kye_version.length == 2) {
                parameterData = CardByteUtils.concat(parameterData, new byte[]{0});
            }

            encData = CardByteUtils.concat(oldCek, oldCmac);
        } else {
            if (kye_version.length == 2) {
                parameterData = CardByteUtils.concat(parameterData, new byte[]{0});

            }

            oldD = keyEntry.getKeyData(newKeyNo, (byte) (newKeyVersion + 2));
            encData = CardByteUtils.concatAll(new byte[][]{oldCek, oldCmac, oldD});
        }

        // SAM AV2 expects the extended settings byte as well
        if (fSamVersion == 2) {
            // With the extra byte the version 2 parameter block is 13 bytes.
            parameterData = CardByteUtils.appendByte(parameterData, wNoMac);
        }

        // Final data field: key bytes first, parameter block last.
        encData = CardByteUtils.concat(encData, parameterData);

        // The Lc byte is encData.length cast to a byte; exchangeCommand later overwrites the CLA
        // byte with the logical channel.
        byte[] command = new byte[]{(byte) 0x80, (byte) 0xC1, (byte) keyNoToAuth, keyType, (byte) encData.length};
        byte[] commandData = CardByteUtils.concat(command, encData);
        SamApduCommand apduCommand = new SamApduCommand(commandData);
        SamResponse samResponse = new SamResponse();
        // Goes through exchangeCommand, so the version 1 or 2 protection is applied here; for
        // version 1 this INS makes getCmdProtection read the key entry named by keyNoToAuth first.
        byte[] response = exchangeCommand(apduCommand.toBytes());
        samResponse.addFrame(response);
        NfcLog.log(TAG, "response received is " + CardByteUtils.toHex(Arrays.copyOfRange(response, 0, (response.length - 2))));
        // Throws for any listed error status before the authentication state below is touched.
        checkResponse(samResponse);

        // Update the authentication status of the new key
        if (keyNoToAuth == 0x00 && fSamVersion == 1) {
            NfcLog.log(TAG, "changeKeyEntry PARAMETERS:  Param1: " + fSamVersion);
            // Only with fAuthMode 4 is the state taken from the SAM: the last byte of key entry 0
            // decides it; other modes leave fKeyAuthenticated unchanged.
            if (fAuthMode == 4) {
                byte[] keyEntryBytes;
                try {
                    keyEntryBytes = getKeyEntry(0);
                } catch (IOException ex) {
                    throw new CryptoException(ex, "getKeyEntry API Failed..", 0);
                }
                if (keyEntryBytes[keyEntryBytes.length - 1] == 1) {
                    fKeyAuthenticated = 1;
                } else {
                    fKeyAuthenticated = 0;
                }
            }

        } else if (encData[56] == 0x01) { // check the auth byte status in the command
            fKeyAuthenticated = 1;
        } else {
            fKeyAuthenticated = 0;

        }

        NfcLog.log(TAG, "changeKeyEntry Success");
    }

    /**
     * Computes the CMAC of input with AES under fSessionKey; the chaining start value comes from
     * fIv, so callers set fIv first.
     */
    final byte[] generateCmacAes(byte[] input) throws GeneralSecurityException {
        NfcLog.log(TAG, "generateCMACAES " + CardByteUtils.toHex(input));
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        byte[] cmacResult;

        SecretKeySpec keySpec = new SecretKeySpec(fSessionKey, "AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

        cmacResult = computeCmac(cipher, input);

        return cmacResult;
    }

    /**
     * Pads the input to whole blocks, derives the CMAC subkeys by encrypting a zero block, folds
     * K1 or K2 into the last block and CBC-chains all blocks starting from fIv.
     */
    private byte[] computeCmac(Cipher cipher, byte[] input) throws GeneralSecurityException {
        NfcLog.log(TAG, "generateCMACISOAES " + CardByteUtils.toHex(input));

        int blockSize = cipher.getBlockSize();

        int xorResult = 0;

        byte[] m_last;

        // A copy is taken so the chaining below never changes fIv itself.
        byte[] X = Arrays.copyOf(fIv, fIv.length);
        byte[] Y;
        int mLen;
        byte[] sampleInput;
        // Empty or null input becomes one zero block and then takes the padding branch, giving the
        // one-block padded case.
        if (input == null || input.length == 0) {
            input = new byte[0];
            sampleInput = new byte[blockSize];
        } else {
            switch (fKeyType) {
                case KEYSTORE_KEY_TYPE_DES:
                case KEYSTORE_KEY_TYPE_2K3DES:
                case KEYSTORE_KEY_TYPE_3K3DES:
                    // Zero-fills up to the block size of the key type: 20 bytes with AES give mLen
                    // 12 and a 32-byte buffer, and 16 bytes give mLen 0.
                    mLen = (8 - (input.length % 8)) % 8;
                    sampleInput = new byte[input.length + mLen];
                    System.arraycopy(input, 0, sampleInput, 0, input.length);
                    break;
                case KEYSTORE_KEY_TYPE_AES128:
                case KEYSTORE_KEY_TYPE_AES192:
                    mLen = (16 - (input.length % 16)) % 16;
                    sampleInput = new byte[input.length + mLen];
                    System.arraycopy(input, 0, sampleInput, 0, input.length);
                    break;
                default:
                    sampleInput = null;
            }
        }
        // Subkey derivation
        byte[] K1 = new byte[blockSize];
        byte[] K2 = new byte[blockSize];

        // L is the encryption of a zero block; K1 is L shifted left one bit, with the constant for
        // this block size folded into the last byte when the top bit of L was set.
        byte[] L = cipher.doFinal(new byte[blockSize]);
        System.arraycopy(CardByteUtils.leftShift(L), 0, K1, 0, blockSize);

        if ((L[0] & 0x80) != 0) {
            K1[blockSize - 1] ^= (blockSize == 16 ? 0x87 : 0x1B);
        }

        // MAC computation
        if (input.length > 0 && input.length % blockSize == 0) {
            // last block is complete, xor with K1
            m_last = CardByteUtils.xor(Arrays.copyOfRange(sampleInput, sampleInput.length - blockSize, sampleInput.length), K1);
            // Input that fills whole blocks has its last block XORed with K1 in place and gets no
            // padding: 32 bytes give two blocks.
            System.arraycopy(m_last, 0, sampleInput, sampleInput.length - blockSize, blockSize);
        } else {
            // padding
            sampleInput[input.length] = (byte) 0x80;

            // Otherwise 0x80 is written just after the data, and K2 (K1 shifted, with the same
            // conditional constant) is XORed into the last block; 20 bytes give 0x80 at index 20
            // inside 32 bytes.
            System.arraycopy(CardByteUtils.leftShift(K1), 0, K2, 0, blockSize);

            if ((K1[0] & 0x80) != 0) {
                K2[blockSize - 1] ^= (blockSize == 16 ? 0x87 : 0x1B);
            }
            m_last = CardByteUtils.xor(Arrays.copyOfRange(sampleInput, sampleInput.length - blockSize, sampleInput.length), K2);

            System.arraycopy(m_last, 0, sampleInput, sampleInput.length - blockSize, blockSize);
        }
        // Plain CBC over the prepared buffer; the final cipher block X is the full-length MAC,
        // which callers truncate.
        int counter = 0;
        while (counter < sampleInput.length) {
            xorResult = counter + blockSize;
            Y = CardByteUtils.xor(X, Arrays.copyOfRange(sampleInput, counter, xorResult));
            X = cipher.doFinal(Y);
            counter = xorResult;
        }

        return X;
    }

    /**
     * Encrypts pData in CBC mode without padding, using fSessionKey and fIv; its length must be a
     * multiple of the cipher block, or the GeneralSecurityException comes back as SamException.
     */
    final byte[] encrypt(byte[] pData) throws SamException {

        NfcLog.log(TAG, "encrypt data " + CardByteUtils.toHex(pData));
        byte[] pEncData;
        // Null input is rejected, while decrypt returns null input unchanged.
        if (pData == null) throw new IllegalArgumentException("encrypt - data == null");
        try {
            switch (fKeyType) {
                case KEYSTORE_KEY_TYPE_DES:
                case KEYSTORE_KEY_TYPE_2K3DES:
                case KEYSTORE_KEY_TYPE_3K3DES:
                    pEncData = desCrypt(pData, AES_ENCRYPT);
                    break;
                case KEYSTORE_KEY_TYPE_AES128:
                case KEYSTORE_KEY_TYPE_AES192:
                    pEncData = aesCrypt(pData, AES_ENCRYPT);
                    break;
                default:
                    // Key types outside the listed cases give null rather than an exception.
                    pEncData = null;
            }
        } catch (GeneralSecurityException ex) {
            throw new SamException(ex, "encrypt", 1);
        }
        return pEncData;
    }

    /**
     * Reverses encrypt with the same key, IV and cipher choice; null and empty input are returned
     * as they are.
     */
    final byte[] decrypt(byte[] pEncData) throws GeneralSecurityException, SamException {
        byte[] pData;
        // The empty check also protects Cipher.doFinal from a zero-length call in unwrapResponse.
        if (pEncData == null) return pEncData;
        if (pEncData.length == 0) return pEncData;
        try {
            switch (fKeyType) {
                case KEYSTORE_KEY_TYPE_DES:
                case KEYSTORE_KEY_TYPE_2K3DES:
                case KEYSTORE_KEY_TYPE_3K3DES:
                    pData = desCrypt(pEncData, AES_DECRYPT);
                    break;
                case KEYSTORE_KEY_TYPE_AES128:
                case KEYSTORE_KEY_TYPE_AES192:
                    pData = aesCrypt(pEncData, AES_DECRYPT);
                    break;
                default:
                    pData = null;
            }
        } catch (GeneralSecurityException ex) {
            throw new SamException(ex, "encrypt", 1);
        }
        return pData;
    }

    /**
     * One-shot AES/CBC/NoPadding call; the IV comes from fIv, so the caller sets fIv to the right
     * chain value first.
     */
    private byte[] aesCrypt(byte[] data, int mMode) throws GeneralSecurityException {
        Cipher cipher;
        byte[] pEncData;
        NfcLog.log(TAG, "Nxp :AES data Length" + data.length);

        NfcLog.log(TAG, "IV " + CardByteUtils.toHex(fIv));

        cipher = Cipher.getInstance("AES/CBC/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(fSessionKey, "AES");
        cipher.init(mMode, keySpec, new IvParameterSpec(fIv));
        pEncData = cipher.doFinal(data);
        NfcLog.log(TAG, "Nxp : After AES ");
        return pEncData;
    }

    /**
     * Same as aesCrypt with DESede; fSessionKey must be a valid DESede key and fIv 8 bytes long.
     */
    private byte[] desCrypt(byte[] data, int mMode) throws GeneralSecurityException {
        Cipher cipher;
        byte[] pEncData;

        NfcLog.log(TAG, "IV: " + CardByteUtils.toHex(fIv));
        NfcLog.log(TAG, "Session Length " + fSessionKey.length + " IV Length " + fIv.length + "original Length: " + data.length);

        NfcLog.log(TAG, "Before data is " + CardByteUtils.toHex(data));
        cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(fSessionKey, "DESede");
        cipher.init(mMode, keySpec, new IvParameterSpec(fIv));
        pEncData = cipher.doFinal(data);
        return pEncData;

    }

    /**
     * Accepts 90 00, records 90 AF as response chaining, and throws SamException for any status
     * word in errorMessages; unlisted non-success statuses pass without error.
     */
    final void checkResponse(SamResponse samResponse)
            throws SamException {
        // sw1 and sw2 are compared with 144 and 0, so the SamResponse fields must hold unsigned
        // values for success to be seen.
        if (samResponse.sw1 != 144 || samResponse.sw2 != 0) {
            if (samResponse.sw1 == 144 && samResponse.sw2 == 175) {
                // more data follows: response chaining
                fRspChaining = 1;
                return;
            }
            // The lookup builds a StatusWord from the two fields; it only matches when they cast
            // to the same signed bytes used in the table.
            if (errorMessages.containsKey(new StatusWord(samResponse.sw1, samResponse.sw2))) {
                NfcLog.logWarning(TAG, "Response: " + (String) errorMessages.get(new StatusWord(samResponse.sw1, samResponse.sw2)));
                throw new SamException("ISO invalidResponse: " + (String) errorMessages.get(new StatusWord(samResponse.sw1, samResponse.sw2)), 0);
            }
        }
    }

    /**
     * Applies the secure messaging of the current SAM mode to the command,
     * sends it to the SAM and removes the secure messaging from the response.
     *
     * @param command the plain command APDU
     * @return the response APDU including the status word
     */
    public byte[] exchangeCommand(byte[] command) {
        // The caller's command array is changed in place: the CLA byte always, and Lc during
        // encryption.
        byte[] finalCommand = command;
        NfcLog.log(TAG, "Final Command  --->" + CardByteUtils.toHex(command) + "Length " + command.length);
        // Every command's CLA is replaced, whatever the caller put there.
        command[0] = (byte) (fLogicalChannel - 128);
        byte ins = command[1];
        byte p1 = command[2];
        byte p2 = command[3];
        if (ins == 126) {
            NfcLog.log(TAG, "Sam command exchange ");
        } else {
            NfcLog.log(TAG, "Sam command not a exchange");
        }
        // Version 1: getCmdProtection never sets both flags for the same direction, so a command
        // is either MACed or CRC-and-encrypted, never both.
        if (fSamVersion == 1) {
            byte[] protection = getCmdProtection(ins, p1, p2, false);
            byte macFlag = protection[0];
            byte cryptFlag = protection[1];
            finalCommand = macFlag == 1 ? appendCmac(command) : finalCommand;
            if (cryptFlag == 1) {
                finalCommand = buildSecureCommand(command);
            }
        } else if (fSamVersion == 2) {
            NfcLog.log(TAG, " samAv2GetFirstLastCommand, sam cmd is " + ins);
            NfcLog.log(TAG, " samAv2GetFirstLastCommand, p1 is " + p1);
            NfcLog.log(TAG, " samAv2GetFirstLastCommand, p2 is " + p2);
            byte[] firstLast = new byte[2];
            int firstCmd;
            // A frame is first unless the previous command frame was non-last or the previous
            // response ended in 90 AF.
            if (fCmdChaining == 1) {
                firstCmd = 0;
            } else {
                firstCmd = 1;
            }
            if (fRspChaining == 1) {
                firstCmd = 0;
            }
            fCmdChaining = 0;
            int lastCmd;
            // P1 0xAF marks a non-last frame for these INS values, which include those used by
            // verifyMacFrame (92), generateMacFrame (124), encipherDataFrame (-19) and
            // decipherDataFrame (-35); the next frame then becomes a continuation.
            if (p1 == -81) {
                switch (ins) {
                    case -45:
                    case -35:
                    case -20:
                    case -19:
                    case 13:
                    case 14:
                    case 92:
                    case 124:
                        fCmdChaining = 1;
                        lastCmd = 0;
                        break;
                    default:
                        lastCmd = 1;
                        break;
                }
            } else {
                lastCmd = 1;
            }
            // A second group of INS values signals chaining through P2 0xAF instead of P1.
            if (p2 == -81 && (ins == 21 || ins == 23 || ins == 25 || ins == 27 || ins == 29 || ins == 51)) {
                fCmdChaining = 1;
                lastCmd = 0;
            }
            // Protection is chosen only on the first frame of a chain, so continuation frames keep
            // the values set when their chain began.
            if (firstCmd == 1) {
                if (fAuthMode == 1) {
                    fCommandProtection = 15;
                    fResponseProtection = 15;
                } else if (fAuthMode == 2) {
                    fCommandProtection = -1;
                    fResponseProtection = -1;
                } else {
                    fCommandProtection = 0;
                    fResponseProtection = 0;
                }
                // Per-INS exceptions to the mode default: some clear response or command
                // protection, others OR in 0xF0 to add response encryption for a certain P1 or P2.
                switch (ins) {
                    case -114:
                    case -93:
                    case -2:
                    case 10:
                    case 28:
                    case 67:
                        if (fRspChaining == 15) {
                            fCommandProtection = 0;
                            break;
                        }
                        fResponseProtection = 0;
                        break;
                    case -60:
                        fResponseProtection = 0;
                        break;
                    case -59:
                        if (p2 == 1 && fAuthMode == 1) {
                            fResponseProtection |= 0xfffffff0;
                        }
                        break;
                    case -43:
                    case -42:
                        if (p1 == 1 && fAuthMode == 1) {
                            fResponseProtection |= 0xfffffff0;
                        }
                        break;
                    // Cases -35 and 13 keep only the MAC nibble for the command; cases -19 and 14
                    // do the same for the response.
                    case -35:
                    case 13:
                        fCommandProtection &= 0xf;
                        break;
                    case -19:
                    case 14:
                        fResponseProtection &= 0xf;
                        break;
                    case 16:
                        fCommandProtection = 0;
                        fResponseProtection = 0;
                        break;
                    case 51:
                        if (p1 != 0) {
                            if (p1 == 1) {
                                fCommandProtection = 0;
                                break;
                            }
                            NfcLog.log(TAG, "No changed");
                            break;
                        }
                        fResponseProtection = 0;
                        break;
                    case 52:
                    case 53:
                        if (p1 == 1) {
                            fCommandProtection = 0;
                            break;
                        }
                        fResponseProtection = 0;
                        break;
                    default:
                        break;
                }
            }
            firstLast[0] = (byte) firstCmd;
            firstLast[1] = (byte) lastCmd;
            NfcLog.log(TAG, "lastCmd " + lastCmd);
            byte first = firstLast[0];
            byte last = firstLast[1];
            NfcLog.log(TAG, "first cmd is " + first);
            NfcLog.log(TAG, "last cmd is " + last);
            // The byte widens with its sign, so a set high nibble (for example -1) masks to -16
            // while 15 masks to 0; only the full nibble turns on encryption.
            if ((fCommandProtection & ~0xf) == -16) {
                try {
                    int length = command.length;
                    // parseCommandHeader yields {Lc length, Lc present, Le present}; these select
                    // which bytes after the 5-byte header form the plaintext.
                    byte[] header = SamUtils.parseCommandHeader(command);
                    byte mLcLength = header[0];
                    byte mLcPresent = header[1];
                    byte mLePresent = header[2];
                    NfcLog.log(TAG, " mLcLength " + mLcLength);
                    NfcLog.log(TAG, " mLcPresent " + mLcPresent);
                    NfcLog.log(TAG, " mLePresent " + mLePresent);
                    byte[] encrypted;
                    // A command with no data field is sent without encryption.
                    if (mLcLength == 0) {
                        NfcLog.log(TAG, "mLcLength " + mLcLength);
                        encrypted = finalCommand;
                    } else {
                        byte le = command[length - 1];
                        byte[] buffer;
                        // A first frame starts a new IV: generateIv encrypts the current counter
                        // with marker 1, so the counter must not change between here and the MAC.
                        if (first == 1) {
                            fPendingIv = generateIv(MODE_MAC);
                            NfcLog.log(TAG, "Load Iv" + CardByteUtils.toHex(fPendingIv));
                            if (mLcPresent == 1 && mLePresent == 1) {
                                NfcLog.log(TAG, "Both present ");
                                buffer = CardByteUtils.subArray(command, 5, length - 5 - 1);
                            } else if (mLcPresent == 1) {
                                buffer = CardByteUtils.subArray(command, 5, length - 5);
                            } else {
                                buffer = finalCommand;
                            }
                            // Non-last frames are encrypted without padding, so their data must be
                            // whole 16-byte blocks; 240-byte frames are 15 blocks.
                            if (last == 0) {
                                fIv = fPendingIv;
                                buffer = encrypt(buffer);
                                // The last ciphertext block becomes the IV of the next frame,
                                // keeping CBC continuous across the chain.
                                fPendingIv = CardByteUtils.subArray(buffer, buffer.length - 16, 16);
                                command[4] = (byte) buffer.length;
                                encrypted = CardByteUtils.concat(CardByteUtils.subArray(command, 0, 5), buffer);
                            } else {
                                encrypted = finalCommand;
                            }
                        } else {
                            // Continuation frame: encryption goes on from the IV left by the
                            // previous frame.
                            NfcLog.log(TAG, "Else Load Iv" + CardByteUtils.toHex(fPendingIv));
                            if (mLcPresent == 1 && mLePresent == 1) {
                                NfcLog.log(TAG, "Both present ");
                                buffer = CardByteUtils.subArray(command, 5, length - 5 - 1);
                                encrypted = finalCommand;
                            } else if (mLcPresent != 1) {
                                encrypted = finalCommand;
                                buffer = encrypted;
                            } else {
                                buffer = CardByteUtils.subArray(command, 5, length - 5);
                                encrypted = finalCommand;
                            }
                            if (last == 0) {
                                fIv = fPendingIv;
                                buffer = encrypt(buffer);
                                fPendingIv = CardByteUtils.subArray(buffer, buffer.length - 16, 16);
                                command[4] = (byte) buffer.length;
                                encrypted = CardByteUtils.concat(CardByteUtils.subArray(command, 0, 5), buffer);
                            }
                        }
                        NfcLog.log(TAG, "Buffer: " + CardByteUtils.toHex(buffer));
                        NfcLog.log(TAG, "Buffer legth " + buffer.length);
                        // The last frame is padded with 0x80 and then zeros to a 16-byte multiple:
                        // 20 bytes get 0x80 plus 11 zeros (32 bytes), and exactly 16 bytes get a
                        // whole extra block.
                        if (last == 1) {
                            fIv = fPendingIv;
                            NfcLog.log(TAG, "Update IV : " + CardByteUtils.toHex(fIv));
                            // ISO padding up to the next 16 byte block
                            int remainder = buffer.length % 16;
                            int blockLength = remainder == 0 ? 16 : 16 - remainder;
                            byte[] tmpBuffer = CardByteUtils.appendZeros(CardByteUtils.appendByte(buffer, (byte) 0x80), blockLength - 1);
                            NfcLog.log(TAG, "tmp : " + CardByteUtils.toHex(tmpBuffer));
                            NfcLog.log(TAG, "tmp length: " + tmpBuffer.length);
                            byte[] encData = encrypt(tmpBuffer);
                            encrypted = CardByteUtils.concat(CardByteUtils.subArray(encrypted, 0, 5), encData);
                            encrypted[4] = (byte) encData.length;
                        }
                        // Le was saved from the original last byte, so it stays outside the
                        // ciphertext and is put back at the end.
                        if (mLePresent == 1) {
                            encrypted = CardByteUtils.appendByte(encrypted, le);
                        }
                        NfcLog.log(TAG, "encrypt data : " + CardByteUtils.toHex(encrypted));
                        NfcLog.log(TAG, "encrypt data length : " + encrypted.length);
                    }
                    NfcLog.log(TAG, "Encryption Mode after");
                    if (encrypted != null) {
                        finalCommand = new byte[encrypted.length];
                    }
                    NfcLog.log(TAG, "Encryption Mode " + CardByteUtils.toHex(encrypted));
                    finalCommand = encrypted;
                } catch (SamException ex) {
                    NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                    NfcLog.log(TAG, "SAM transceive failed. " + ex.getMessage());
                    // Encryption failures, including a non-block-aligned frame, leave this method
                    // as IllegalStateException and not as SamException.
                    throw new IllegalStateException("SAM command encryption failed", ex);
                }
            }
            // The MAC is computed over the command as encrypted above, so encryption has to come
            // first.
            if ((fCommandProtection & 0xf) == 15) {
                NfcLog.log(TAG, "MAC Mode " + CardByteUtils.toHex(finalCommand) + " Length " + finalCommand.length);
                finalCommand = appendMac(finalCommand, first, last);
                NfcLog.log(TAG, "MAC Mode after");
                NfcLog.log(TAG, "recAppendData " + CardByteUtils.toHex(finalCommand));
                NfcLog.log(TAG, "recAppendData " + CardByteUtils.toHex(finalCommand));
            }
            // The counter advances once per chain, after its first frame has been protected and
            // before transmission; response MACs and IVs for this exchange therefore use the new
            // value.
            if (first == 1 && ins != -92 && ins != 16) {
                fCommandCounter++;
            }
        }
        NfcLog.log(TAG, "Updated Final Command  --->" + CardByteUtils.toHex(finalCommand) + "Length " + finalCommand.length);
        ResponseAPDU responseApdu = null;
        byte[] response = null;
        try {
            if (card == null) {
                throw new CardException("Reader is not present");
            }
            // A transmit failure is rethrown as IllegalStateException; the protection state
            // changed above is not rolled back.
            responseApdu = card.getBasicChannel().transmit(new CommandAPDU(finalCommand));
            NfcLog.log(TAG, "Sw = " + Integer.toHexString(responseApdu.getSW()));
            response = responseApdu.getBytes();
            NfcLog.log(TAG, "Response :" + CardByteUtils.toHex(response));
        } catch (CardException ex) {
            NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            NfcLog.log(TAG, "SAM transcieve failed. " + ex.getMessage());
            throw new IllegalStateException("SAM transceive failed", ex);
        }
        // Version 1 responses are checked with the same per-command flags, computed for the
        // response direction.
        if (fSamVersion == 1) {
            byte[] protection = getCmdProtection(ins, p1, p2, true);
            byte macFlag = protection[0];
            byte cryptFlag = protection[1];
            if (macFlag == 1) {
                try {
                    // A MAC mismatch makes exchangeCommand return null, and the caller's next
                    // length access will fail.
                    response = checkRecMac(response);
                } catch (SamException ex) {
                    NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                    NfcLog.log(TAG, "SAM transcieve failed.." + ex.getMessage());
                    return null;
                }
                NfcLog.log(TAG, "Verified remove mac called");
            }
            // Only cmd -59 with P2 1 has its response decrypted and CRC-checked.
            if (cryptFlag == 1) {
                response = unwrapResponse(response);
            }
        } else if (fSamVersion == 2) {
            // Status 6A 84, which errorMessages lists as the version 2 host protection error,
            // turns off protection so this error response is neither MAC-checked nor decrypted.
            if (responseApdu.getSW1() == 106 && responseApdu.getSW2() == 132) {
                fCommandProtection = 0;
                fResponseProtection = 0;
            }
            int sw1 = responseApdu.getSW1();
            int sw2 = responseApdu.getSW2();
            NfcLog.log(TAG, " samAv2GetFirstLastResponse, cmd chaining is " + fCmdChaining);
            NfcLog.log(TAG, " samAv2GetFirstLastResponse, rsp chaining is " + fRspChaining);
            NfcLog.log(TAG, "SW1SW2: " + sw1 + " " + sw2);
            byte[] firstLast = {1, 1};
            // A response is first unless the previous one ended in 90 AF.
            if (fRspChaining == 1) {
                firstLast[0] = 0;
            }
            fRspChaining = 0;
            // 90 AF marks this response as non-last and the next as a continuation; any other
            // non-success status ends both command and response chaining.
            if (sw1 != 144 || sw2 != 0) {
                if (sw1 == 144 && sw2 == 175) {
                    NfcLog.log(TAG, "Chaining ");
                    fRspChaining = 1;
                    NfcLog.log(TAG, "Chaining " + fRspChaining);
                    firstLast[1] = 0;
                } else {
                    fRspChaining = 0;
                    firstLast[0] = 1;
                    fCmdChaining = 0;
                }
            }
            byte first = firstLast[0];
            byte last = firstLast[1];
            // The MAC is checked and stripped before decryption, so decryption sees only
            // ciphertext plus status word.
            if ((fResponseProtection & 0xf) == 15) {
                NfcLog.log(TAG, "Response before MACing called");
                response = checkResponseMac(response, first, last);
                NfcLog.log(TAG, "Response After MACing called" + CardByteUtils.toHex(response));
            }
            if ((fResponseProtection & ~0xf) == -16) {
                NfcLog.log(TAG, "Response decryption called");
                try {
                    int length = response.length;
                    NfcLog.log(TAG, "samAV2Decrypt :" + CardByteUtils.toHex(response) + "wRxLength " + length);
                    // The first response frame of a chain gets a new IV from the counter with
                    // marker 2; continuations use the IV left by the previous frame.
                    if (first == 1) {
                        fPendingRespIv = generateIv(MODE_DEC);
                        NfcLog.log(TAG, "pendingRespIv : " + CardByteUtils.toHex(fPendingRespIv));
                    } else {
                        fIv = new byte[16];
                        fIv = fPendingRespIv;
                    }
                    // Responses shorter than 18 bytes (one block plus SW) are left as they are;
                    // longer ones must carry whole 16-byte blocks before the status word.
                    if (length >= 18) {
                        int dataLength = length - 2;
                        if (dataLength % 16 != 0) {
                            throw new SamException("SAM response length error", 1);
                        }
                        byte[] currentIv = fPendingRespIv;
                        // For a non-last frame, its last ciphertext block becomes the next frame's
                        // IV before decryption, mirroring the command side.
                        if (last == 0) {
                            NfcLog.log(TAG, "last command");
                            fPendingRespIv = CardByteUtils.subArray(response, dataLength - 16, 16);
                        }
                        fIv = currentIv;
                        NfcLog.log(TAG, "Before decrypt :" + CardByteUtils.toHex(response));
                        byte[] decrypted = decrypt(CardByteUtils.subArray(response, 0, dataLength));
                        NfcLog.log(TAG, "After decrypt :" + CardByteUtils.toHex(decrypted) + "Length :" + length);
                        // Only the last frame carries padding; it is removed and 90 00 is
                        // appended, so callers always see a success status after decryption.
                        if (last == 1) {
                            byte[] unpadded = SamUtils.removePadding(decrypted);
                            NfcLog.log(TAG, "removed padding " + CardByteUtils.toHex(unpadded) + "Removed length " + unpadded.length);
                            decrypted = CardByteUtils.appendByte(CardByteUtils.appendByte(unpadded, (byte) -112), (byte) 0);
                            NfcLog.log(TAG, "removed padding " + CardByteUtils.toHex(decrypted));
                            NfcLog.log(TAG, "bLast == STATUS_ON ");
                        }
                        NfcLog.log(TAG, "After remove data:" + CardByteUtils.toHex(decrypted));
                        response = decrypted;
                    }
                    NfcLog.log(TAG, "respbytes " + CardByteUtils.toHex(response));
                } catch (SamException ex) {
                    NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                } catch (GeneralSecurityException ex) {
                    NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                }
            }
        } else {
            // Any other version sends and returns the raw response; the error is only logged.
            try {
                throw new SamException("SAM response internal error", 2);
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            }
        }
        return response;
    }

    /**
     * Sends one verify-MAC frame: bit 0 of chainedFrameOption sets P1 0xAF for a non-last frame,
     * bit 6 leaves the header zeroed, and bit 7 suppresses sending.
     */
    public final void verifyMacFrame(byte chainedFrameOption, byte num, byte[] data) throws SamException {
        NfcLog.log(TAG, "verifyMac PARAMETERS: chainedFrameOption " + chainedFrameOption + " num " + num + "data " + CardByteUtils.toHex(data));
        byte[] header = new byte[5];
        if ((chainedFrameOption & 0x40) != 64) {
            header[0] = -128;
            header[1] = 92;
            int chained = chainedFrameOption & 1;
            if (chained == 1) {
                header[2] = -81;
            } else {
                header[2] = 0;
            }
            if (chained != 1) {
                if (keepIvFlag) {
                    // On the final frame with keepIvFlag, bit 7 of num is set when the key's
                    // keep-IV attribute is on; isKeepIvSet sends its own key entry command first.
                    header[3] = (byte) (isKeepIvSet(fKeyNumber) ? (byte) (num | 0xffffff80) : num);
                } else {
                    header[3] = num;
                }
            } else {
                header[3] = num;
            }
            header[4] = (byte) data.length;
        }
        byte[] commandData = CardByteUtils.concat(header, data);
        // Widening keeps the sign, so any option with bit 7 set masks to -128 and nothing is sent.
        if ((chainedFrameOption & ~0x7f) != -128) {
            SamApduCommand apduCommand = new SamApduCommand(commandData);
            SamResponse samResponse = new SamResponse();
            byte[] response = exchangeCommand(apduCommand.toBytes());
            samResponse.addFrame(response);
            NfcLog.log(TAG, "Response " + CardByteUtils.toHex(Arrays.copyOfRange(response, 0, response.length - 2)));
            checkResponse(samResponse);
        }
        NfcLog.log(TAG, "verifyMac Success");
    }

    /**
     * Splits data into 240-byte frames sent as chained and then one final frame; 500 bytes give
     * 240, 240 and 20, while exactly 240 bytes go as one final frame.
     */
    public final void verifyMac(byte num, byte[] data) throws SamException {
        NfcLog.log(TAG, "verifyMac PARAMETERS: num " + num + "data " + CardByteUtils.toHex(data));
        int length = data.length;
        byte[] block = new byte[240];
        NfcLog.log(TAG, "input data length is " + length);
        int offset = 0;
        // send the data in chained frames of 240 bytes
        while (length > 240) {
            System.arraycopy(data, offset, block, 0, 240);
            try {
                verifyMacFrame((byte) 1, num, block);
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                throw ex;
            }
            length -= 240;
            offset += 240;
        }
        // Empty data sends nothing and returns without error.
        byte[] lastBlock = new byte[length];
        if (length > 0) {
            System.arraycopy(data, offset, lastBlock, 0, length);
            try {
                verifyMacFrame((byte) 0, num, lastBlock);
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                throw ex;
            }
            NfcLog.log(TAG, "verifyMac Success");
        }
    }

    /**
     * Sends one generate-MAC frame and returns its response data without the status word; chaining
     * and suppression bits work as in verifyMacFrame, and version 1 always uses P2 0.
     */
    public final byte[] generateMacFrame(byte chainedFrameOption, byte num, byte[] data) throws SamException {
        NfcLog.log(TAG, "generateMac chainedFrameOption is " + chainedFrameOption + ", num is " + num + ", data is " + CardByteUtils.toHex(data));
        byte[] header = new byte[5];
        if ((chainedFrameOption & 0x40) != 64) {
            header[0] = -128;
            header[1] = 124;
            int chained = chainedFrameOption & 1;
            if (chained == 1) {
                header[2] = -81;
            } else {
                header[2] = 0;
            }
            if (fSamVersion == 2) {
                if (chained != 1) {
                    if (keepIvFlag) {
                        header[3] = (byte) (isKeepIvSet(fKeyNumber) ? (byte) (num | 0xffffff80) : num);
                    } else {
                        header[3] = num;
                    }
                } else {
                    header[3] = num;
                }
            } else {
                header[3] = 0;
            }
            header[4] = (byte) data.length;
        }
        byte[] commandData = CardByteUtils.concat(header, data);
        byte[] mac;
        if ((chainedFrameOption & ~0x7f) != -128) {
            // Chained frames go without Le; the final frame adds Le 0 so the SAM returns the MAC.
            if ((chainedFrameOption & 1) == 1) {
                SamApduCommand apduCommand = new SamApduCommand(commandData);
                SamResponse samResponse = new SamResponse();
                byte[] response = exchangeCommand(apduCommand.toBytes());
                samResponse.addFrame(response);
                mac = Arrays.copyOfRange(response, 0, response.length - 2);
                checkResponse(samResponse);
            } else {
                SamApduCommand apduCommand = new SamApduCommand(CardByteUtils.appendByte(commandData, (byte) 0));
                SamResponse samResponse = new SamResponse();
                byte[] response = exchangeCommand(apduCommand.toBytes());
                samResponse.addFrame(response);
                mac = Arrays.copyOfRange(response, 0, response.length - 2);
                checkResponse(samResponse);
            }
        } else {
            mac = null;
        }
        NfcLog.log(TAG, "generateMac success!!");
        return mac;
    }

    /**
     * Sends chained frames with num 0 and drops their outputs, then returns the MAC from the final
     * frame, or null on empty data or a SamException.
     */
    public final byte[] generateMac(byte num, byte[] data) throws SamException {
        NfcLog.log(TAG, "generateMac num is " + num + ", data is " + CardByteUtils.toHex(data));
        int length = data.length;
        byte[] block = new byte[240];
        NfcLog.log(TAG, "input data length is " + length);
        int offset = 0;
        while (length > 240) {
            System.arraycopy(data, offset, block, 0, 240);
            try {
                // Errors on chained frames are only logged, so the final frame is still sent after
                // a failed chained one.
                NfcLog.log(TAG, "testchaining, inside while, generated mac is " + CardByteUtils.toHex(generateMacFrame((byte) 1, (byte) 0, block)));
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            }
            length -= 240;
            offset += 240;
        }
        byte[] lastBlock = new byte[length];
        byte[] mac;
        if (length > 0) {
            System.arraycopy(data, offset, lastBlock, 0, length);
            try {
                mac = generateMacFrame((byte) 0, num, lastBlock);
                NfcLog.log(TAG, "testchaining, inside while, generated mac is " + CardByteUtils.toHex(mac));
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                mac = null;
            }
        } else {
            mac = null;
        }
        NfcLog.log(TAG, "generateMac success!!!");
        return mac;
    }

    /**
     * Sends one encipher frame with offset as P2 and Le 0, returning the response data without the
     * status word, or null when bit 7 suppresses sending.
     */
    public byte[] encipherDataFrame(byte chainedFrameOption, byte offset, byte[] data) throws SamException {
        NfcLog.log(TAG, "encipherData PARAMETERS:chainedFrameOption" + chainedFrameOption + "offset" + offset + "data " + CardByteUtils.toHex(data));
        byte[] header = new byte[5];
        if ((chainedFrameOption & 0x40) != 64) {
            header[0] = -128;
            header[1] = -19;
            if ((chainedFrameOption & 1) == 1) {
                header[2] = -81;
            } else {
                header[2] = 0;
            }
            header[3] = offset;
            header[4] = (byte) data.length;
        }
        byte[] commandData = CardByteUtils.concat(header, data);
        byte[] output;
        if ((chainedFrameOption & ~0x7f) != -128) {
            SamApduCommand apduCommand = new SamApduCommand(CardByteUtils.appendByte(commandData, (byte) 0));
            SamResponse samResponse = new SamResponse();
            byte[] response = exchangeCommand(apduCommand.toBytes());
            samResponse.addFrame(response);
            output = Arrays.copyOfRange(response, 0, response.length - 2);
            NfcLog.log(TAG, "output of the encipher is " + CardByteUtils.toHex(output));
            checkResponse(samResponse);
        } else {
            output = null;
        }
        NfcLog.log(TAG, "encipherData Success");
        return output;
    }

    /**
     * Enciphers data in 240-byte chained frames and joins each frame's output in order; 300 bytes
     * give a chained 240 and a final 60, with both outputs concatenated.
     */
    public byte[] encipherData(byte offset, byte[] data) throws SamException {
        NfcLog.log(TAG, "encipherData PARAMETERS:  offset " + offset + " data " + CardByteUtils.toHex(data));
        int length = data.length;
        byte[] block = new byte[240];
        NfcLog.log(TAG, "input data length is " + length);
        byte[] result = null;
        int position = 0;
        while (length > 240) {
            System.arraycopy(data, position, block, 0, 240);
            try {
                byte[] part = encipherDataFrame((byte) 1, offset, block);
                NfcLog.log(TAG, "testChainingFeature, result, ChainingVerifyMacCommand, inside while, is " + CardByteUtils.toHex(part));
                if (result != null) {
                    part = CardByteUtils.concat(result, part);
                }
                result = part;
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                throw ex;
            }
            length -= 240;
            position += 240;
        }
        byte[] lastBlock = new byte[length];
        byte[] output;
        if (length > 0) {
            System.arraycopy(data, position, lastBlock, 0, length);
            try {
                output = encipherDataFrame((byte) 0, offset, lastBlock);
                NfcLog.log(TAG, "testChainingFeature, result, ChainingVerifyMacCommand, out of while, is " + CardByteUtils.toHex(output));
                if (result != null) {
                    output = CardByteUtils.concat(result, output);
                }
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                throw ex;
            }
        } else {
            output = result;
        }
        NfcLog.log(TAG, "encipherData Success");
        return output;
    }

    /**
     * Sends one decipher frame; with option bit 2 the 3-byte encrypted-length field goes right
     * after the header and Lc grows by 3, so 240 data bytes give Lc 243.
     */
    public byte[] decipherDataFrame(byte chainedFrameOption, byte[] data, byte[] encLengthBytes) throws SamException {
        NfcLog.log(TAG,
                "decipherData PARAMETERS:chainedFrameOption" + chainedFrameOption + "data " + CardByteUtils.toHex(data) + "lenEncInputData"
                        + CardByteUtils.toHex(encLengthBytes));
        byte[] header = new byte[5];
        byte[] output = null;
        byte[] prefix;
        if ((chainedFrameOption & 0x40) != 64) {
            header[0] = -128;
            header[1] = -35;
            if ((chainedFrameOption & 1) == 1) {
                header[2] = -81;
            } else {
                header[2] = 0;
            }
            header[3] = 0;
            // option 4: the first frame carries the length of the encrypted input
            int withLength = chainedFrameOption & 4;
            if (withLength == 4) {
                header[4] = (byte) (data.length + 3);
            } else {
                header[4] = (byte) data.length;
            }
            if (withLength == 4) {
                prefix = CardByteUtils.concat(header, encLengthBytes);
                NfcLog.log(TAG, "1. appendData is " + CardByteUtils.toHex(prefix));
            } else {
                prefix = header;
            }
        } else {
            prefix = null;
        }
        // With bit 6 set, prefix is null and the frame is data alone, so concat must accept a null
        // first part.
        byte[] commandData = CardByteUtils.concat(prefix, data);
        NfcLog.log(TAG, "2. appendData is " + CardByteUtils.toHex(commandData));
        if ((chainedFrameOption & ~0x7f) != -128) {
            SamApduCommand apduCommand = new SamApduCommand(CardByteUtils.appendByte(commandData, (byte) 0));
            SamResponse samResponse = new SamResponse();
            byte[] response = exchangeCommand(apduCommand.toBytes());
            samResponse.addFrame(response);
            output = Arrays.copyOfRange(response, 0, response.length - 2);
            checkResponse(samResponse);
        }
        NfcLog.log(TAG, "decipherData Success");
        return output;
    }

    /**
     * Deciphers in 240-byte chained frames; only the first frame carries the 3-byte total length
     * (option 5 when more frames follow, 4 when it is the only one), and outputs are joined in
     * order.
     */
    public byte[] decipherData(byte[] data, int encLength) throws SamException {
        NfcLog.log(TAG, "decipherData data is " + CardByteUtils.toHex(data));
        int length = data.length;
        byte[] encLengthBytes = CardByteUtils.intToBytes(encLength, 3);
        byte[] block = new byte[240];
        byte[] result = null;
        int position = 0;
        boolean firstFrame = true;
        while (length > 240) {
            System.arraycopy(data, position, block, 0, 240);
            try {
                byte[] part;
                if (firstFrame) {
                    part = decipherDataFrame((byte) 5, block, encLengthBytes);
                    firstFrame = false;
                } else {
                    part = decipherDataFrame((byte) 1, block, encLengthBytes);
                }
                NfcLog.log(TAG, "testChainingFeature, result, ChainingVerifyMacCommand, inside while, is " + CardByteUtils.toHex(part));
                if (result != null) {
                    part = CardByteUtils.concat(result, part);
                }
                result = part;
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                throw ex;
            }
            length -= 240;
            position += 240;
        }
        byte[] lastBlock = new byte[length];
        byte[] output;
        if (length > 0) {
            System.arraycopy(data, position, lastBlock, 0, length);
            try {
                if (firstFrame) {
                    output = decipherDataFrame((byte) 4, lastBlock, encLengthBytes);
                } else {
                    output = decipherDataFrame((byte) 0, lastBlock, encLengthBytes);
                }
                NfcLog.log(TAG, "testChainingFeature, result, ChainingVerifyMacCommand, out of while, is " + CardByteUtils.toHex(output));
                if (result != null) {
                    output = CardByteUtils.concat(result, output);
                }
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                throw ex;
            }
        } else {
            output = result;
        }
        NfcLog.log(TAG, "decipherData Success");
        return output;
    }

    /**
     * Send GetKeyEntry command to SAM.
     *
     * @param keyNo Number of key information.
     * @return Response from SAM without the status word.
     * @throws SamException If we had a wrong response from SAM.
     */
    public byte[] getKeyEntry(int keyNo) throws IOException, SamException {

        NfcLog.log(TAG, "getKeyEntry PARAMETERS:keyNo" + keyNo);

        // Key numbers outside 0 to 127 fail with IOException before any exchange.
        if (keyNo < 0 | keyNo > 127) throw new IOException("getKeyEntry - keyNo has to be between 0 and 127.");
        byte[] response;
        SamApduCommand apduCommand = new SamApduCommand((byte) 0x64, (byte) keyNo);
        SamResponse samResponse = new SamResponse();
        byte[] response1 = exchangeCommand(apduCommand.toBytes());
        samResponse.addFrame(response1);
        response = Arrays.copyOfRange(response1, 0, (response1.length - 2));
        checkResponse(samResponse);

        int responseLength = response.length;
        // checkResponse runs first, so error statuses throw with their own message; a short
        // successful response then fails here.
        if (responseLength < 12) throw new SamException("SAM response is less then 13byte", 3);
        NfcLog.log(TAG, "getKeyEntry Success");
        return response;

    }

    // 1: key length, 2: IV length, 3: CRC length
    private byte getKeyLength(byte lengthType) {
        // lengthType 1 returns the key length of fKeyType, 2 returns its IV length, 3 returns
        // fCrcLength; anything unknown gives 0.
        switch (lengthType) {
            case 1:
                switch (fKeyType) {
                    case KEYSTORE_KEY_TYPE_DES:
                        return 8;
                    case KEYSTORE_KEY_TYPE_2K3DES:
                    case KEYSTORE_KEY_TYPE_AES128:
                        return 16;
                    case KEYSTORE_KEY_TYPE_3K3DES:
                    case KEYSTORE_KEY_TYPE_AES192:
                        return 24;
                    case KEYSTORE_KEY_TYPE_AES256:
                        return 32;
                    default:
                        return 0;
                }
            case 2:
                switch (fKeyType) {
                    case KEYSTORE_KEY_TYPE_DES:
                    case KEYSTORE_KEY_TYPE_2K3DES:
                    case KEYSTORE_KEY_TYPE_3K3DES:
                        return 8;
                    case KEYSTORE_KEY_TYPE_AES128:
                    case KEYSTORE_KEY_TYPE_AES192:
                    case KEYSTORE_KEY_TYPE_AES256:
                        return 16;
                    default:
                        return 0;
                }
            case 3:
                return (byte) fCrcLength;
            default:
                return 0;
        }
    }

    /**
     * Status word key for errorMessages; equality and hash use both bytes.
     */
    static final class StatusWord {

        private byte sw1;
        private byte sw2;

        @Override
        public final boolean equals(Object obj) {
            if (obj == null)
                return false;
            // The cast assumes only StatusWord instances are compared, which holds for
            // errorMessages lookups.
            StatusWord sw = (StatusWord) obj;
            return ((sw1 == sw.sw1) & (sw2 == sw.sw2));
        }

        @Override
        public final int hashCode() {
            // sw1 widens with its sign and sw2 is masked: (-112, 0) hashes to -28672, and equal
            // pairs always hash the same.
            return (sw1 << 8) | (sw2 & 0x000000FF);
        }

        public StatusWord(byte sw1, byte sw2) {
            super();
            this.sw1 = sw1;
            this.sw2 = sw2;
        }
    }

    // Returns {key size, IV size, block size, CRC size} for the key type.
    static int[] getKeySizes(KeyType keyType, int keyVersion) {
        // Defaults are 16-byte key, 8-byte IV and 4-byte CRC; each case overrides the block size
        // and any values that differ.
        int crcSize = 4;
        int[] sizes = new int[4];
        int ivSize = 8;
        int keySize = 16;
        int blockSize;

        switch (keyType) {
            case KEYSTORE_KEY_TYPE_DES:
                blockSize = 8;
                crcSize = 2;
                break;
            case KEYSTORE_KEY_TYPE_2K3DES:
                // 2K3DES uses a 2-byte CRC only for version 0 or 1; callers here always pass 0.
                if (keyVersion != 0 && keyVersion != 1) {
                    blockSize = 8;
                    break;
                }
                blockSize = 8;
                crcSize = 2;
                break;
            case KEYSTORE_KEY_TYPE_3K3DES:
                blockSize = 8;
                ivSize = 16;
                keySize = 24;
                break;
            case KEYSTORE_KEY_TYPE_AES128:
                blockSize = 16;
                ivSize = 16;
                break;
            case KEYSTORE_KEY_TYPE_AES192:
                blockSize = 16;
                ivSize = 16;
                keySize = 24;
                break;
            default:
                // AES256 and invalid types return null, so a caller that indexes the result will
                // fail.
                return null;
        }

        sizes[0] = keySize;
        sizes[1] = ivSize;
        sizes[2] = blockSize;
        sizes[3] = crcSize;
        return sizes;
    }

    /**
     * Appends the CMAC over header, command counter and data to the command.
     *
     * @param data     - command APDU
     * @param firstCmd - flag first command
     * @param lastCmd  - flag last command
     * @return the command with the MAC appended
     */
    protected byte[] appendMac(byte[] data, byte firstCmd, byte lastCmd) {
        // Builds the version 2 command MAC input (CLA, INS, counter, P1, P2, Lc, optional Le, then
        // data), gathers it across chained frames and appends the truncated CMAC on the last
        // frame.
        byte[] result = data;
        int dataLength = data.length;
        NfcLog.log(TAG, "appendMac PARAM : " + dataLength);
        NfcLog.log(TAG, "appendMAcing: firstCmd" + firstCmd);
        NfcLog.log(TAG, "appendMAcing: lastCmd" + lastCmd);
        byte[] tmpBuf = new byte[16];

        // Lc length, Lc presence and Le presence decide which trailing bytes are data and which
        // are Le.
        byte[] response = SamUtils.parseCommandHeader(data);

        int mLcLength = SamUtils.readLength(new byte[]{response[0]});
        byte mLcPresent = response[1];
        byte mLePresent = response[2];

        NfcLog.log(TAG, "appendMAcing: mLcLength " + mLcLength);
        NfcLog.log(TAG, "appendMAcing: mLcPresent " + mLcPresent);
        NfcLog.log(TAG, "appendMAcing: mLePresent " + mLePresent);

        byte mTempLe = data[dataLength - 1];
        byte[] mnBuffer;

        // A first frame starts a new MAC input; the zero IV makes each CMAC independent of earlier
        // chains.
        if (firstCmd == 1) {
            // The IV is all zeroes for the MAC generation
            fIv = new byte[16];
            Arrays.fill(fIv, (byte) 0);
            tmpBuf[0] = data[0];
            tmpBuf[1] = data[1];

            // The counter goes in big-endian: counter 5 gives bytes 00 00 00 05.
            tmpBuf[2] = (byte) (fCommandCounter >> 24);
            tmpBuf[3] = (byte) (fCommandCounter >> 16);
            tmpBuf[4] = (byte) (fCommandCounter >> 8);
            tmpBuf[5] = (byte) fCommandCounter;

            NfcLog.log(TAG, "mTmpBuf " + CardByteUtils.toHex(tmpBuf));

            // On a non-last frame, P1 or P2 0xAF is replaced by 0 in the MAC input, so the
            // chaining marker does not enter the MAC.
            int p1Value = SamUtils.readLength(new byte[]{data[2]});
            int p2Value = SamUtils.readLength(new byte[]{data[3]});

            // P1 and P2; a chaining marker is replaced by zero
            if ((lastCmd == 0) && (p1Value == 175)) {
                tmpBuf[6] = 0;
            } else {
                tmpBuf[6] = data[2];
            }
            if ((lastCmd == 0) && (p2Value == 175)) {
                tmpBuf[7] = 0;
            } else {
                tmpBuf[7] = data[3];
            }
            // The header part is 9 bytes, or 10 when Le is present without a data field.
            int headerLength = 9;
            if (lastCmd == 1) {
                // Lc grows by 8 for the MAC about to be appended, and the MAC input carries that
                // new Lc: 16 data bytes give Lc 24.
                byte macLc = tmpBuf[8] = (byte) (mLcLength + 8);
                if (data.length <= 4) {
                    result = CardByteUtils.appendByte(data, (byte) 0);
                }
                result[4] = macLc;
                // With Le but no data, Le belongs to the header part of the MAC input, not to the
                // data part.
                if (mLcPresent == 0 && mLePresent != 0) {
                    tmpBuf[9] = mTempLe;
                    headerLength = 10;
                }
            } else {
                tmpBuf[8] = 0;
            }

            NfcLog.log(TAG, "mHelper : " + (16 - headerLength));
            // The data part excludes the 5-byte header and, when Le is present, the final Le byte.
            if (mLcPresent == 0) {
                mnBuffer = CardByteUtils.concatAll(new byte[][]{CardByteUtils.subArray(tmpBuf, 0, headerLength)});
            } else if (mLePresent == 0) {
                mnBuffer = CardByteUtils.concat(CardByteUtils.subArray(tmpBuf, 0, headerLength), CardByteUtils.subArray(result, 5, dataLength - 5));
            } else {
                mnBuffer = CardByteUtils.concat(CardByteUtils.subArray(tmpBuf, 0, headerLength), CardByteUtils.subArray(result, 5, dataLength - 5 - 1));
            }
            NfcLog.log(TAG, "appendMAcing: buffer " + CardByteUtils.toHex(mnBuffer) + "Length " + mnBuffer.length);

        } else {
            // Continuation frames extend the MAC input stored in fPendingCommandData by the
            // previous frame.
            fIv = new byte[16];
            Arrays.fill(fIv, (byte) 0);
            if (lastCmd == 1) {
                data[4] = (byte) (mLcLength + SamUtils.readLength(new byte[]{fPendingCommandData[4]}) + 8);
            }

            NfcLog.log(TAG, "pendingCommandData: " + CardByteUtils.toHex(fPendingCommandData) + "Length " + fPendingCommandData.length);
            mnBuffer = CardByteUtils.concat(fPendingCommandData, CardByteUtils.subArray(data, 5, dataLength - 5 - 1));
        }

        // Only the last frame produces a MAC; Le is appended to the MAC input when both Lc and Le
        // are present.
        if (lastCmd == 1) {
            if ((mLcPresent != 0) && (mLePresent != 0)) {
                NfcLog.log(TAG, "lastCmd 3 ");
                mnBuffer = CardByteUtils.concat(mnBuffer, new byte[]{mTempLe});
            }

            try {
                NfcLog.log(TAG, "buffer: " + CardByteUtils.toHex(mnBuffer));
                // The CMAC key is swapped in only for this one call, and fSessionKey is restored
                // right after, so later encryption still uses the session key.
                byte[] sessionKeyBeforeCopy = fSessionKey;
                fSessionKey = fCmacKey;
                fMacBuffer = generateCmacAes(mnBuffer);
                fSessionKey = sessionKeyBeforeCopy;

                fMacBuffer = CardByteUtils.truncate(fMacBuffer);
                NfcLog.log(TAG, "Mac Calculated : " + CardByteUtils.toHex(fMacBuffer));
            } catch (GeneralSecurityException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            }

            // The MAC goes between the data and Le: a 5 + 16 + 1 byte command becomes 5 + 16 + 8 +
            // 1 = 30 bytes.
            if ((mLcPresent == 1) && (mLePresent == 1)) {
                result = CardByteUtils.appendByte(CardByteUtils.concat(CardByteUtils.subArray(result, 0, result.length - 1), fMacBuffer), mTempLe);
            } else if (mLcPresent == 1) {
                result = CardByteUtils.concat(result, fMacBuffer);
            } else if (mLePresent == 1) {
                result = CardByteUtils.appendByte(CardByteUtils.concat(result, fMacBuffer), mTempLe);
            } else {
                result = CardByteUtils.concat(result, fMacBuffer);
            }

        } else {
            // Non-last frames go out without a MAC; their input waits here for the next frame.
            fPendingCommandData = mnBuffer;
        }

        return result;

    }

    /**
     * Verifies the MAC of the response (data + MAC + SW) and removes it.
     *
     * @param data      response APDU
     * @param firstFlag first response of a chain
     * @param nLastCmd  last response of a chain
     * @return the response without the MAC, or null if the MAC does not match
     */
    private byte[] checkResponseMac(byte[] data, byte firstFlag, byte nLastCmd) {
        // Builds the response MAC input from SW1, SW2 (0 for 90 AF), the counter and the response
        // data, gathers it across chained frames, and on the last frame compares the CMAC with the
        // received one.
        byte[] result = data;
        int dataLength = data.length;
        byte[] mTempBuf = new byte[16];
        byte[] newRespData;
        // The first response frame starts the input with the status word and counter, so the
        // counter must already hold the value set for this command.
        if (firstFlag == 1) {
            int swPos = dataLength - 2;
            mTempBuf[0] = data[swPos];
            int sw1Value = data[swPos] & 0xFF;
            int sw2Pos = dataLength - 1;
            int sw2Value = data[sw2Pos] & 0xFF;

            // A 90 AF status enters the MAC input as 90 00, just as P1 and P2 chaining markers do
            // on the command side.
            if ((sw1Value == 144) && (sw2Value == 175)) {
                mTempBuf[1] = 0;
            } else {
                NfcLog.log(TAG, "Else");
                mTempBuf[1] = data[sw2Pos];
            }

            mTempBuf[2] = (byte) (fCommandCounter >> 24);
            mTempBuf[3] = (byte) (fCommandCounter >> 16);
            mTempBuf[4] = (byte) (fCommandCounter >> 8);
            mTempBuf[5] = (byte) fCommandCounter;

            // On the last frame, the 8 MAC bytes before the status word are left out of the input.
            if (nLastCmd == 1) {
                newRespData = CardByteUtils.concat(CardByteUtils.subArray(mTempBuf, 0, 6), CardByteUtils.subArray(data, 0, swPos - 8));
            } else {
                newRespData = CardByteUtils.concat(CardByteUtils.subArray(mTempBuf, 0, 6), CardByteUtils.subArray(data, 0, swPos));
            }

        } else {
            // Continuation frames append data without the trailing MAC and SW to the stored input.
            newRespData = CardByteUtils.concat(fLastMacState, CardByteUtils.subArray(data, 0, dataLength - 8 - 2));
            fIv = new byte[16];
            Arrays.fill(fIv, (byte) 0);
        }
        if (nLastCmd == 1) {
            try {
                NfcLog.log(TAG, "buffer: " + CardByteUtils.toHex(newRespData));
                NfcLog.log(TAG, "buffer: " + newRespData.length);
                // As in appendMac, fCmacKey replaces fSessionKey only for this CMAC.
                byte[] sessionKeyBeforeCopy = fSessionKey;
                fSessionKey = fCmacKey;
                fPendingRespMac = generateCmacAes(newRespData);
                fSessionKey = sessionKeyBeforeCopy;
            } catch (GeneralSecurityException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            }
            fPendingRespMac = CardByteUtils.truncate(fPendingRespMac);
            NfcLog.log(TAG, "mPendingRespMac: " + CardByteUtils.toHex(fPendingRespMac));
            // The MAC of the received data, without the SW.
            int macLength = fPendingRespMac.length;
            byte[] pendingRespMac = fPendingRespMac;
            // Example: 16 data bytes, 8 MAC bytes and 2 SW bytes give length 26, MAC position 16
            // and an 18-byte result.
            int macPosition = dataLength - macLength - 2;
            if (!Arrays.equals(pendingRespMac, CardByteUtils.subArray(data, macPosition, macLength))) {
                NfcLog.log(TAG, "Not equal ");
                return null;
            }
            byte[] statusWord = CardByteUtils.subArray(data, dataLength - 2, 2);
            result = CardByteUtils.concat(CardByteUtils.subArray(data, 0, macPosition), statusWord);
        } else {
            // Non-last frames are returned unchanged; their MAC input is kept for the next frame.
            fLastMacState = newRespData;
        }

        return result;

    }

    /**
     * Returns {MAC flag, encryption flag} for a SAM AV1 command or response.
     */
    private byte[] getCmdProtection(byte cmd, byte p1, byte p2, boolean isResponse) {

        // Returns {MAC flag, encryption flag}; for requests only INS -63 and -52 are encrypted,
        // and for responses only INS -59 with P2 1.
        NfcLog.log(TAG, "samAv1GetCmdProtection: " + cmd + "P1: " + p1 + "P2: " + p2 + "isResponse: " + isResponse);

        byte[] protection = new byte[2];
        int crypt;

        if (!isResponse) {
            if (cmd != -63 && cmd != -52) {
                crypt = 0;
            } else {
                try {
                    // For these INS values, P1 names a key entry that is read with a nested
                    // getKeyEntry exchange before this command is sent; a key type byte of 0xFE on
                    // version 1 turns on MIFARE mode.
                    byte[] response = getKeyEntry((int) p1);
                    NfcLog.log(TAG, "key entry is " + CardByteUtils.toHex(response));
                    byte keyType = response[response.length - 5];
                    if ((fSamVersion == 1) && (keyType == (byte) 0xFE)) {
                        fMifareMode = 1;
                    } else {
                        fMifareMode = 0;
                    }
                } catch (IOException ex) {
                    NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                } catch (SamException ex) {
                    NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
                }
                crypt = 1;
            }
        } else if (cmd != -59 || p2 != 1) {
            crypt = 0;
        } else {
            crypt = 1;
        }

        int mac;
        // No MAC unless a valid key is authenticated; a few INS values never get a MAC.
        if ((fKeyType != KeyType.KEYSTORE_KEY_TYPE_INVALID) && (fKeyAuthenticated == 1)
                && cmd != -126 && cmd != -124 && cmd != -120 && cmd != -92) {
            if (cmd == -63 || cmd == -52) {
                mac = isResponse ? 1 : 0;
            } else if (cmd == -59) {
                mac = (p2 == 1 && isResponse) ? 0 : 1;
            } else if (cmd == -54) {
                mac = (fAuthMode == 2 && isResponse) ? 0 : 1;
            } else if (cmd != -43 ? cmd == 16 : p1 == 1 && isResponse) {
                mac = 0;
            } else {
                mac = 1;
            }
        } else {
            mac = 0;
        }

        protection[0] = (byte) mac;
        protection[1] = (byte) crypt;
        return protection;
    }

    /**
     * SAM AV1: appends the CRC to the command, pads it and encrypts the data field.
     *
     * @param data the command APDU
     */
    private byte[] buildSecureCommand(byte[] data) {

        // Appends a CRC to a version 1 command, zero-pads the data field to whole blocks, sets Lc
        // to the padded length and encrypts everything after the 5-byte header with a zero IV.
        int mmLcLength = data.length;

        fCrcLength = getKeyLength((byte) 3);

        int blockSize;
        int fixedCrcLength;

        // MIFARE mode fixes a 2-byte CRC and 8-byte blocks; otherwise getKeySizes gives them from
        // fKeyType.
        if (fMifareMode == 1) {
            fixedCrcLength = 2;
            blockSize = 8;
        } else {
            int[] pKeySizes = getKeySizes(fKeyType, 0);
            blockSize = pKeySizes[2];
            fixedCrcLength = pKeySizes[3];
        }
        fIv = new byte[blockSize];
        Arrays.fill(fIv, (byte) 0);
        NfcLog.log(TAG, "samAV1Encrypt block length =" + blockSize + " and crclength is " + fixedCrcLength);

        // Example with 8-byte blocks and a 2-byte CRC: a 15-byte command gives mnLength 17,
        // remainder (17 - 5) % 8 = 4, 4 padding bytes and Lc 16.
        int mnLength = mmLcLength + fixedCrcLength;
        int mPaddedLength = (mnLength - 5) % blockSize;
        NfcLog.log(TAG, "samAV1Encrypt padding length before " + mPaddedLength);
        if (mPaddedLength > 0) {
            mPaddedLength = blockSize - mPaddedLength;
        }
        NfcLog.log(TAG, "samAV1Encrypt padding length after " + mPaddedLength);
        // Lc is written before the CRC is taken, so when the header is included the CRC covers the
        // final Lc.
        data[4] = (byte) (mnLength + mPaddedLength - 5);
        NfcLog.log(TAG, "samAV1Encrypt data =" + CardByteUtils.toHex(data) + " and length is " + data.length);
        byte[] calCrcData;

        // Authenticated keys get a CRC over the whole command including the header; otherwise only
        // the data field is covered.
        if (fKeyAuthenticated == 1) {
            calCrcData = data;
        } else {
            calCrcData = CardByteUtils.subArray(data, 5, data.length - 5);
        }
        NfcLog.log(TAG, "crcInput: " + CardByteUtils.toHex(calCrcData) + "Length: " + calCrcData.length);
        // crc calculation
        byte[] appdData1;
        int length;
        // The CRC is appended least significant byte first.
        if (fixedCrcLength == 2) {
            int crcSend = CardByteUtils.crc16(calCrcData);
            appdData1 = CardByteUtils.appendByte(CardByteUtils.appendByte(data, (byte) crcSend), (byte) (crcSend >> 8));
            length = appdData1.length;
        } else {
            int crcSend = CardByteUtils.crc32(calCrcData);
            appdData1 = CardByteUtils.appendByte(data, (byte) crcSend);
            appdData1 = CardByteUtils.appendByte(appdData1, (byte) (crcSend >> 8));
            appdData1 = CardByteUtils.appendByte(appdData1, (byte) (crcSend >> 16));
            appdData1 = CardByteUtils.appendByte(appdData1, (byte) (crcSend >> 24));
            length = appdData1.length;
        }
        NfcLog.log(TAG, "samAV1Encrypt appdata, after crc =" + CardByteUtils.toHex(appdData1) + " and length is " + length + "Option: 0");

        // Padding zeros follow the CRC; in MIFARE mode the result is sent without encryption.
        byte[] appdData = CardByteUtils.appendZeros(appdData1, mPaddedLength);
        if (fMifareMode != 1) {
            // encrypt everything after the APDU header
            try {
                byte[] paddedData = CardByteUtils.subArray(appdData, 5, appdData.length - 5);
                NfcLog.log(TAG, "original: " + CardByteUtils.toHex(paddedData));
                NfcLog.log(TAG, "original Length: " + paddedData.length);
                appdData = encrypt(paddedData);
            } catch (SamException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            }
        }

        NfcLog.log(TAG, "after encryption :" + CardByteUtils.toHex(appdData));

        // The 5-byte header stays in the clear, with the new Lc.
        return CardByteUtils.concat(CardByteUtils.subArray(data, 0, 5), appdData);
    }

    /**
     * SAM AV1: decrypts the response and checks its CRC.
     *
     * @return the decrypted response, or null if the CRC does not match
     */
    private byte[] unwrapResponse(byte[] data) {

        // Decrypts a version 1 response and returns it only if the CRC check below passes,
        // otherwise null; a decryption failure makes the result null.
        fCrcLength = getKeyLength((byte) 3);
        int crcLength = getKeySizes(fKeyType, 0)[3];

        NfcLog.log(TAG, "Option1");

        byte[] bytP;
        try {
            bytP = decrypt(data);
        } catch (SamException ex) {
            NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            bytP = null;
        } catch (GeneralSecurityException ex) {
            NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            bytP = null;
        }

        byte crc16Value;
        byte crc32Value;
        // The CRC value is built from bytes 6 onward of the received data and cast to a single
        // byte before the comparison.
        if (crcLength == 2) {
            byte crcLow = data[6];
            crc16Value = (byte) (data[7] << 8 | crcLow);
            crc32Value = 0;
        } else {
            byte crcLow = data[6];
            crc32Value = (byte) (data[7] << 8 | crcLow | data[8] << 16 | data[9] << 24);
            crc16Value = 0;
        }

        byte[] crcInput = new byte[6];
        if (crcLength == 2) {
            System.arraycopy(data, 0, crcInput, 0, 6);
            if (CardByteUtils.crc16(crcInput) != crc16Value) {
                return null;
            }
        } else {
            System.arraycopy(data, 0, crcInput, 0, 6);
            if (CardByteUtils.crc32(crcInput) != crc32Value) {
                return null;
            }
        }
        return bytP;
    }

    /**
     * Appends the truncated CMAC of the data field (after the 5-byte header) under fSessionKey; if
     * the CMAC fails, the command is returned without a MAC and Lc is left as it was.
     */
    private byte[] appendCmac(byte[] data) {
        byte[] cmac;
        try {
            cmac = CardByteUtils.truncate(generateCmacAes(CardByteUtils.subArray(data, 5, data.length - 5)));
            return CardByteUtils.concat(data, cmac);
        } catch (GeneralSecurityException ex) {
            NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            return data;
        }
    }

    /**
     * Reads the key entry and tests bit 2 of its little-endian two-byte attribute field: bytes
     * {0x04, 0x00} give true.
     */
    private boolean isKeepIvSet(int myKeyNumber) {

        NfcLog.log(TAG, "getKeepIvStatus PARAMETERS: keyNo " + myKeyNumber);
        byte[] keyAttributes = null;
        byte[] xbKeyEntryBuffer;
        try {
            // A failed read leaves the buffer null, and the slicing below then fails.
            xbKeyEntryBuffer = getKeyEntry(myKeyNumber);
        } catch (SamException ex) {
            NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            xbKeyEntryBuffer = null;
        } catch (IOException ex) {
            NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            xbKeyEntryBuffer = null;
        }

        // Version 2 attributes are the two bytes before the last byte; version 1 uses the last two
        // bytes.
        if (fSamVersion == 2) {
            keyAttributes = Arrays.copyOfRange(xbKeyEntryBuffer, xbKeyEntryBuffer.length - 3, xbKeyEntryBuffer.length - 1);
        }
        if (fSamVersion == 1) {
            keyAttributes = Arrays.copyOfRange(xbKeyEntryBuffer, xbKeyEntryBuffer.length - 2, xbKeyEntryBuffer.length);
        }

        // bit 2 of the key attributes is the keep IV flag
        return ((short) ((keyAttributes[1] << 8) + keyAttributes[0]) & 4) != 0;
    }

    /**
     * Builds a 16-byte block (four marker bytes, then the counter big-endian three times) and
     * encrypts it under the session key with a zero IV; fIv is left zeroed.
     */
    private byte[] generateIv(int mode) throws SamException {

        byte[] tempBufByte = new byte[16];
        fIv = new byte[16];
        Arrays.fill(fIv, (byte) 0);

        // first 4 bytes: 1 for the command IV, 2 for the response IV
        byte marker = (byte) (mode == MODE_MAC ? 1 : 2);
        // With counter 1 and MODE_MAC, the block is 01 01 01 01 followed by 00 00 00 01 three
        // times.
        for (int i = 0; i < 4; i++) {
            tempBufByte[i] = marker;
        }

        // command counter in the 2nd, 3rd and 4th word
        for (int i = 1; i < 4; i++) {
            int position = i * 4;
            tempBufByte[position] = (byte) (fCommandCounter >> 24);
            tempBufByte[position + 1] = (byte) (fCommandCounter >> 16);
            tempBufByte[position + 2] = (byte) (fCommandCounter >> 8);
            tempBufByte[position + 3] = (byte) fCommandCounter;
        }

        NfcLog.log(TAG, "Before encrypt IV " + CardByteUtils.toHex(tempBufByte));
        // The block is 16 bytes, so with a DES type it spans two 8-byte blocks.
        byte[] computedIv = encrypt(tempBufByte);
        NfcLog.log(TAG, "After encrypt IV" + CardByteUtils.toHex(computedIv));

        return computedIv;
    }

    /**
     * For version 1 responses of 10 bytes or more, takes the last 8 bytes as the received MAC,
     * computes a CMAC and throws SamException when the first 8 bytes differ.
     */
    private byte[] checkRecMac(byte[] data) throws SamException {

        int dataLength = data.length;
        byte[] bRecMac = new byte[8];
        byte[] bCalcMac = new byte[16];
        byte ivLength = getKeyLength((byte) 2);
        byte crcLength = getKeyLength((byte) 3);
        if (dataLength >= 10) {
            dataLength = dataLength - 8;

            System.arraycopy(data, dataLength, bRecMac, 0, 8);

            try {
                // The CMAC is taken over the whole data array, under fSessionKey and the current
                // fIv.
                bCalcMac = generateCmacAes(data);
            } catch (GeneralSecurityException ex) {
                NfcLog.logWithThrowable(TAG, ex.getMessage(), ex);
            }

            NfcLog.log(TAG, "bCalcMacLen " + bCalcMac.length);

            // With no CRC length fIv is reset to a zero array; otherwise the computed MAC becomes
            // the next IV when its length matches the IV length.
            if (crcLength == 0) {
                fIv = new byte[ivLength];
            } else {
                int calcMacLength = bCalcMac.length;
                byte currentIvLength = getKeyLength((byte) 2);
                if (calcMacLength == currentIvLength) {
                    System.arraycopy(bCalcMac, 0, fIv, 0, currentIvLength);
                }
            }

            if (!Arrays.equals(Arrays.copyOfRange(bRecMac, 0, 8), Arrays.copyOfRange(bCalcMac, 0, 8))) {
                throw new SamException("Crypto error", 2);
            }

        }

        NfcLog.log(TAG, "pLengthOut " + dataLength);
        NfcLog.log(TAG, "bRecMac " + CardByteUtils.toHex(bRecMac));

        // Returns the 8 received MAC bytes, which exchangeCommand then uses as the response.
        return bRecMac;

    }

}
