/*
 * Runs secure messaging over DESFire EV2 AES sessions on top of BaseSecureChannel, replacing
 * command MACing, response MAC checks, padding, IV selection and the frame exchange. While
 * secureMessaging is set, MACs are keyed with sessionKey under a zero IV, and the MAC input is
 * built from the command or status code, the two-byte commandCounter, transactionId and the
 * payload; otherwise most work falls back to the base class. processResponse drives one exchange:
 * it enciphers or MACs the command, sends every frame, collects further response frames, advances
 * the counter and refreshes the IV seeds, then checks and strips MAC, padding or CRC from the
 * reply. isSessionActive probes the card through getVersion and may reconnect in ISO transport
 * first.
 */
package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import unnamed.CardLogger.LogLevel;

public class DesfireEv2SecureChannel extends BaseSecureChannel implements SecureSession {

    private static int stringSeed = 47;
    /**
     * Byte source read by decodeString; each log and exception text in this class is produced from
     * it by index.
     */
    private static final byte[] stringTable = {};

    private byte[] cmacKey = null;
    private int retryCount = 0;
    /**
     * Selects the session-key MAC paths in computeMac, cipherBlock, encodeCommand and
     * verifyResponseMac, the 0x80 padding marker in padData and the seeded IVs in encryptData.
     */
    private boolean secureMessaging = false;
    /**
     * Placed right after the counter in every secure command and response MAC input, so both sides
     * must hold the same value.
     */
    private byte[] transactionId = null;
    /**
     * Written as two bytes into every secure MAC input and raised by one after each secure
     * exchange in processResponse, before the reply MAC is checked, so the reply is verified
     * against the incremented value.
     */
    private int commandCounter = 0;
    /**
     * Key for secure-mode MACs in cipherBlock, used in place of the base key.
     */
    private byte[] sessionKey = null;
    /**
     * IV copied into iv by encryptData when logMode is 1; recomputed after each secure exchange.
     */
    private byte[] encryptIvSeed = null;
    /**
     * IV copied into iv by encryptData for any logMode other than 1.
     */
    private byte[] macIvSeed = null;
    private int sequenceNumber = 0;

    /**
     * Stores cardContext in the static context fields of ProtocolRegistry and ChannelRegistry, so
     * the channel built most recently sets the context those registries hold.
     */
    public DesfireEv2SecureChannel(CardContext cardContext) {
        super(cardContext);
        ProtocolRegistry.context = cardContext;
        ChannelRegistry.context = cardContext;
        this.cardVersion =
                DesfireProtocol.DesfireVersion.DESFIRE_EV2;
    }

    /**
     * In secure mode the 16-byte block is reduced to its odd bytes: r1, r3, ..., r15 move to
     * positions 0 to 7 and the first eight are returned. The in-place copy holds because the
     * source index 2i+1 is always ahead of every slot written so far. Outside secure mode AES
     * keeps the first 8 bytes, and other cipher modes return the whole block unchanged.
     */
    private byte[] computeMac(byte[] data) throws GeneralSecurityException {
        if (this.secureMessaging) {
            byte[] result = this.cipherBlock(data);
            // keep only the odd-indexed bytes of the 16-byte block
            for (int i = 0, j = 1; j < 16; j += 2, i++) {
                result[i] = result[j];
            }
            return Arrays.copyOfRange(result, 0, 8);
        }
        byte[] result = this.cipherBlock(data);
        return this.cipherMode == CipherMode.AES
                ? Arrays.copyOfRange(result, 0, 8)
                : result;
    }

    /**
     * Picks the primitive for computeMac by cipherMode; the Native and ISO cases pass to the
     * matching helpers.
     */
    private byte[] cipherBlock(byte[] data) throws GeneralSecurityException {
        byte[] result;
        switch (this.cipherMode) {
            case AES:
                if (this.secureMessaging) {
                    // Replaces the shared iv field with a zero block, so the iv in force before
                    // the MAC is gone afterwards; encryptData sets iv again from a seed before
                    // each secure encryption.
                    iv = new byte[16];
                    Arrays.fill(iv, (byte) 0);
                    result = new AesCipher(CipherFactory.BlockMode.ECB, CardContext.getByteUtils()).computeMac(this.sessionKey, data, iv);
                } else {
                    // Outside secure messaging the MAC uses the base key and whatever iv the
                    // channel holds.
                    result = new AesCipher(CipherFactory.BlockMode.ECB, CardContext.getByteUtils()).computeMac(key, data, iv);
                }
                break;
            case Native:
                result = this.cipherNative(data);
                break;
            case ISO:
                result = this.cipherIso(data);
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    @Override
    final byte[] encodeCommand(ApduCommand command) throws GeneralSecurityException {
        byte[] original = command.data;
        byte[] result;
        switch (cipherMode) {
            case AES:
                if (this.secureMessaging) {
                    if (command.transportType == TransportType.Native) {
                        byte[] macInput;
                        // A Native command with a one-byte header and no data is MACed over code,
                        // counter and transactionId alone; otherwise the header bytes after the
                        // first and the data are appended.
                        if (command.header.length == 1 && command.data == null) {
                            macInput = CardContext.getInstance().concatWithPrefix((command.getCommandCode()), new byte[][]{
                                    CardContext.getInstance().intToBytes(this.commandCounter, 2),
                                    this.transactionId});
                        } else {
                            macInput = CardContext.getInstance().concatWithPrefix(
                                    (command.getCommandCode()),
                                    new byte[][]{
                                            CardContext.getInstance().intToBytes(this.commandCounter, 2),
                                            this.transactionId,
                                            Arrays.copyOfRange(command.header,
                                                    1, command.header.length),
                                            command.data});
                        }
                        // Logs the MAC input length and its hex dump before the MAC is taken.
                        context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                                decodeString((byte) stringTable[143], (byte) stringTable[83], 1458) + macInput.length + decodeString((byte) stringTable[19], (byte) stringTable[19], (short) stringTable[1818]) + CardContext.getInstance().formatHex(macInput));
                        result = this.computeMac(macInput);
                    } else {
                        // For ISO framing the first five header bytes are left out of the MAC.
                        // Headers of five bytes or fewer add nothing beyond the data. Any other
                        // transport returns a null MAC.
                        if (command.header.length > 5 && command.transportType == TransportType.ISO) {
                            result = this.computeMac(CardContext.getInstance().concatWithPrefix(
                                    (command.getCommandCode()),
                                    new byte[][]{
                                            CardContext.getInstance().intToBytes(this.commandCounter, 2),
                                            this.transactionId,
                                            Arrays.copyOfRange(command.header,
                                                    5, command.header.length),
                                            command.data}));
                        } else {
                            if (command.header.length <= 5 && command.transportType == TransportType.ISO) {
                                result = this.computeMac(CardContext.getInstance().concatWithPrefix(
                                        (command.getCommandCode()),
                                        new byte[][]{CardContext.getInstance().intToBytes(this.commandCounter, 2),
                                                this.transactionId,
                                                command.data}));
                            } else {
                                result = null;
                            }
                        }
                    }
                    command.data = original;
                    return result;
                }
                break;
            default:
                break;
        }
        return super.encodeCommand(command);
    }

    @Override
    final boolean verifyResponseMac(ApduResponse response) throws GeneralSecurityException {
        if (response == null) {
            return false;
        }
        byte[] mac;
        switch (cipherMode) {
            case AES:
                if (response.responseData == null || response.responseData.length < 8) {
                    return !this.secureMessaging;
                }
                if (this.secureMessaging) {
                    mac = Arrays.copyOfRange(response.responseData,
                            response.responseData.length - 8, response.responseData.length);
                    byte[] calculated = this.computeMac(
                            CardContext.getInstance().concatWithPrefix(
                                    (response.statusCode),
                                    new byte[][]{
                                            CardContext.getInstance().intToBytes(this.commandCounter, 2),
                                            this.transactionId,
                                            Arrays.copyOfRange(response.responseData,
                                                    0, response.responseData.length - 8)}));
                    if (Arrays.equals(calculated, mac)) {
                        response.responseData = Arrays.copyOfRange(response.responseData,
                                0, response.responseData.length - calculated.length);
                        return true;
                    }
                    return false;
                }
                break;
            default:
                break;
        }
        return super.verifyResponseMac(response);
    }

    @Override
    final void prepareCommand(ApduCommand command) throws ChannelException {
        // ISO commands whose first header byte is not 0x90 are only logged and pass through
        // without encryption or the base step.
        if (command.transportType == TransportType.ISO && (command.header[0] != -112)) {
            context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                    decodeString((byte) stringTable[39], (byte) stringTable[457], 3378));
        } else {
            // A null or empty data field is only logged, whatever the header holds, and the base
            // step is not reached.
            if (command.data == null) {
                if (command.header == null) {
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[78], (byte) stringTable[626], 1817));
                } else if (command.header.length == 0) {
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[78], (byte) stringTable[626], 1817));
                } else {
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[78], (byte) stringTable[626], 1817));
                }
            } else if (command.data.length == 0) {
                if (command.header == null) {
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[78], (byte) stringTable[626], 1817));
                } else if (command.header.length == 0) {
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[78], (byte) stringTable[626], 1817));
                } else {
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[78], (byte) stringTable[626], 1817));
                }
            } else {
                switch (this.cipherMode) {
                    case AES:
                        if (this.secureMessaging) {
                            // Encrypt-then-MAC: the data is padded and enciphered first, so the
                            // MAC from encodeCommand covers the ciphertext. A security error is
                            // only logged and command.mac keeps its earlier value.
                            command.data = prepareForEncipher(command.data, 0);
                            command.data = encipherData(command.data);
                            try {
                                command.mac = this.encodeCommand(command);
                            } catch (GeneralSecurityException e) {
                                context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                                        e.getMessage(), e);
                            }
                        }
                        break;
                    default:
                        break;
                }
                super.prepareCommand(command);
            }
        }
    }

    @Override
    final void processResponse(ApduCommand command, ApduResponse response)
            throws IOException, ChannelException {
        try {
            switch (command.commMode) {
                case Enciphered:
                    this.prepareCommand(command);
                    break;
                case MACed:
                    if (!command.skipMac) {
                        command.mac = this.encodeCommand(command);
                    }
                    break;
                case Plain:
                    if (cipherMode != CipherMode.Native && authenticated) {
                        // The MAC is computed for a Plain command after authentication in
                        // non-Native modes but is not attached; only the call's side effects on
                        // channel state remain.
                        this.encodeCommand(command);
                    }
                    break;
            }
            // Each frame of the command is sent through the transceiver and its reply added to the
            // response, with both logged in hex.
            while (command.hasMoreFrames) {
                byte[] commandBytes = command.nextFrame();
                context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                        decodeString((byte) stringTable[933], (byte) stringTable[130], 2410) + CardContext.getInstance().toHexString((commandBytes)));
                byte[] responseBytes = context.getTransceiver().transceive((commandBytes));
                context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                        decodeString((byte) stringTable[47], (byte) stringTable[341], 949) + CardContext.getInstance().toHexString((responseBytes)));
                response.addFrame((responseBytes));
            }
            // Further response frames are fetched only when the response is not complete or
            // already carries data; each request comes from response.nextFrame and repeats while
            // response.complete stays set.
            if (!(response.complete)
                    || !((response.responseData == null)
                    || (response.responseData.length == 0))) {
                while (response.complete) {
                    byte[] commandBytes = response.nextFrame();
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[150], (byte) stringTable[341], 3082) + CardContext.getInstance().toHexString((commandBytes)));
                    byte[] responseBytes = (context.getTransceiver().transceive((commandBytes)));
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[454], (byte) stringTable[2372], 3502) + CardContext.getInstance().toHexString((responseBytes)));
                    response.addFrame((responseBytes));
                }
                if (this.secureMessaging) {
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[2051], (byte) stringTable[142], (short) (stringTable[142] | 0xa5d)) + this.commandCounter);
                    // The counter rises once per exchange, after all frames, so the reply MAC and
                    // the next command both use the new value.
                    this.commandCounter++;
                    context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                            decodeString((byte) stringTable[2051], (byte) stringTable[1818], (short) (stringTable[1818] | 0x40)) + this.commandCounter);
                    byte[] encryptIvInput = (CardContext.getInstance().concat(new byte[][]{}));
                    // Both IV seeds are made by encrypting under a zeroed iv through the base
                    // encryptData, which bypasses this class's override so the old seeds are not
                    // loaded first; the encryption seed is made with logMode 1 and the MAC seed
                    // then again with logMode 1.
                    Arrays.fill(iv, (byte) 0);
                    encryptIvSeed = super.encryptData(encryptIvInput, 1);
                    byte[] macIvInput = (CardContext.getInstance().concat(new byte[][]{}));
                    Arrays.fill(iv, (byte) 0);
                    macIvSeed = super.encryptData(macIvInput, 1);
                }
                if (!(response.responseData == null)) {
                    if (!((response.responseData.length == 0))) {
                        int zeroSuffixPos;
                        switch (response.commMode) {
                            case Enciphered:
                                if (secureMessaging) {
                                    // In secure mode the MAC is checked before deciphering, and a
                                    // failed check throws. After deciphering, padding is cut from
                                    // the end, and when totalLength is not -1 the data is cut to
                                    // that length.
                                    if (verifyResponseMac(response)) {
                                        response.responseData = decipherData(
                                                Arrays.copyOfRange(response.responseData,
                                                        0, response.responseData.length - 8));
                                        // drop the last byte and any zero bytes before it
                                        zeroSuffixPos = response.responseData.length;
                                        if (zeroSuffixPos != 0) {
                                            do {
                                                zeroSuffixPos--;
                                            } while (response.responseData[zeroSuffixPos - 1] == 0);
                                        }
                                        response.responseData = (Arrays.copyOfRange(response.responseData, 0, zeroSuffixPos));
                                        if (response.totalLength != -1) {
                                            response.responseData = Arrays.copyOfRange(response.responseData,
                                                    0, response.totalLength);
                                        }
                                    } else {
                                        throw new ChannelException(decodeString((byte) stringTable[65], (byte) -stringTable[607], 1713), 1);
                                    }
                                } else {
                                    // Without secure messaging the plaintext is deciphered first
                                    // and trailing zero bytes are dropped, keeping at least two
                                    // bytes, before the checksum is verified.
                                    response.responseData = decipherData(response.responseData);
                                    zeroSuffixPos = response.responseData.length;
                                    while (zeroSuffixPos > 2 && response.responseData[zeroSuffixPos - 1] == 0) {
                                        zeroSuffixPos--;
                                    }
                                    response.responseData = Arrays.copyOfRange(response.responseData, 0, zeroSuffixPos);
                                    if (cipherMode == CipherMode.Native) {
                                        // Native mode ends in a 2-byte CRC16; once the check
                                        // passes those two bytes are removed.
                                        if (CardContext.getInstance().checkCrc16(response.responseData)) {
                                            CardContext.getInstance();
                                            response.responseData = Arrays.copyOfRange(response.responseData, 0, zeroSuffixPos - 2);
                                        } else {
                                            throw new ChannelException(decodeString((byte) stringTable[78], (byte) -stringTable[607], 2572), 1);
                                        }
                                    } else {
                                        CardContext.getInstance();
                                        CardContext.getInstance();
                                        // Other modes end in a 4-byte CRC32 computed over the
                                        // data, the status code and the CRC bytes. For 12 trimmed
                                        // bytes the check runs over 8 data bytes, the status byte
                                        // and 4 CRC bytes, and the result keeps the 8 data bytes.
                                        if (CardContext.getInstance().checkCrc32((CardContext.getInstance().concat(
                                                new byte[][]{
                                                        Arrays.copyOfRange(response.responseData,
                                                                0, response.responseData.length - 4),
                                                        {(response.statusCode)},
                                                        Arrays.copyOfRange(response.responseData,
                                                                response.responseData.length - 4, response.responseData.length)})))) {
                                            CardContext.getInstance();
                                            response.responseData = Arrays.copyOfRange(response.responseData, 0, zeroSuffixPos - 4);
                                        } else {
                                            throw new ChannelException(decodeString((byte) stringTable[78], (byte) -stringTable[607], 2572), 1);
                                        }
                                    }
                                }
                                break;
                            case MACed:
                                // The MAC is checked when the data length is totalLength minus 8
                                // or minus 4. Otherwise, in ISO transport with a status prefix
                                // other than 0x91, the method returns without a check; in any
                                // other transport it still checks.
                                if (!(response.responseData.length == response.totalLength - 8)) {
                                    if (!(response.responseData.length == response.totalLength - 4)) {
                                        if (transportType == TransportType.ISO) {
                                            if (!(response.statusPrefix == -111)) {
                                                return;
                                            }
                                        }
                                    }
                                }
                                if (!verifyResponseMac(response)) {
                                    throw new ChannelException(decodeString((byte) stringTable[65], (byte) -stringTable[607], 1713), 1);
                                }
                                break;
                            case Plain:
                                // Plain replies carry a MAC only after authentication in
                                // non-Native modes, so only those are checked.
                                if (cipherMode != CipherMode.Native && authenticated) {
                                    if (!verifyResponseMac(response)) {
                                        throw new ChannelException(decodeString((byte) stringTable[65], (byte) -stringTable[607], 1713), 1);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
        } catch (GeneralSecurityException e) {
            throw new ChannelException(e, decodeString((byte) stringTable[129], (byte) -stringTable[607], 3761), 1);
        }
    }

    @Override
    final byte[] padData(byte[] data, int additionalBytes) {
        if (data == null) {
            return data;
        }
        if (data.length == 0) {
            return data;
        }
        int padLen;
        byte[] padded;
        if (cipherMode == CipherMode.AES) {
            padLen = (16 - (data.length + additionalBytes) % 16) % 16;
        } else {
            padLen = (8 - (data.length + additionalBytes) % 8) % 8;
        }
        if (padLen > 0) {
            padded = new byte[data.length + additionalBytes + padLen];
            System.arraycopy(data, 0, padded, 0, data.length);
            if (secureMessaging) {
                padded[data.length] = -128;
            }
        } else if (secureMessaging) {
            padded = new byte[data.length + additionalBytes + 16];
            System.arraycopy(data, 0, padded, 0, data.length);
            padded[data.length] = -128;
        } else padded = data;
        return padded;
    }

    @Override
    final byte[] encryptData(byte[] data, int logMode) throws GeneralSecurityException {
        if (secureMessaging) {
            if (logMode == 1) {
                this.iv = Arrays.copyOfRange(encryptIvSeed, 0, encryptIvSeed.length);
            } else {
                this.iv = Arrays.copyOfRange(macIvSeed, 0, macIvSeed.length);
            }
        }
        context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                decodeString((byte) stringTable[1818], (byte) -stringTable[542], 3442) + CardContext.getInstance().toHexString((iv)));
        return super.encryptData(data, logMode);
    }

    @Override
    public boolean isSessionActive() {
        byte[] r;
        try {
            r = getVersion();
        } catch (ChannelException e) {
            context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                    e.getMessage(), e);
            return false;
        } catch (IOException e) {
            context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                    e.getMessage(), e);
            return false;
        }
        // A reply of three bytes or fewer leads to a reconnect in ISO transport and one more
        // getVersion. Failures there are only logged, and the earlier reply is kept.
        if (r.length <= 3) {
            try {
                context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                        decodeString((byte) stringTable[454], (byte) stringTable[673], 1779));
                getConnection().disconnect();
                getConnection().connect();
                setTransportType(TransportType.ISO);
                r = getVersion();
            } catch (Exception e) {
                context.getLogger().log(LogLevel.DEBUG, decodeString((byte) stringTable[129], (byte) stringTable[1563], 3331),
                        e.getMessage(), e);
            }
        }
        // True only when the reply has at least four bytes and the fourth equals 18.
        if (r.length > 3) {
            return r[3] == 18;
        }
        return false;
    }

    /**
     * Builds length + 1 bytes: the first is seed + 32, and each next one is the previous byte
     * minus (table byte + 1), reading the table from offset + 4 on. A seed of 65 starts the buffer
     * at 97. The bytes become chars one for one with a zero high byte, and the result is interned.
     */
    private static String decodeString(byte length, short seed, int offset) {
        byte[] s = DesfireEv2SecureChannel.stringTable;
        byte[] buf = new byte[length + 1];
        byte end = (byte) (length);
        byte cur = (byte) (seed + 32);
        int i = 0;
        int off = offset + 4;
        for (; ; ) {
            buf[i] = cur;
            final int result = end;
            if (i == result) break;
            cur += -s[off++] - 1;
            i++;
        }
        return new String(buf, 0).intern();
    }

    @Override
    public boolean canResumeSession() {
        return false;
    }
}
