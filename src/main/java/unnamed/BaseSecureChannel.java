package unnamed;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DESFire EV1 secure messaging over the session's transport: sends commands, fetches the reply
 * frames, and enciphers, deciphers and MACs data with the session key in the authentication mode
 * (native DES, ISO (3)DES or AES, with the IV chained from block to block).
 */
abstract class BaseSecureChannel implements DESFireCommunicator, DESFireCommunicator.Channel {

    protected final CardContext context;
    DesfireProtocol.DesfireVersion cardVersion = DesfireProtocol.DesfireVersion.DESFIRE_EV1;
    CipherMode cipherMode = CipherMode.Native;
    TransportType transportType = TransportType.Native;
    /** Session key and current IV; set by authentication. */
    byte[] key = null;
    byte[] iv = null;
    boolean authenticated = false;

    BaseSecureChannel(CardContext context) {
        this.context = context;
    }

    @Override
    public byte[] transceive(byte[] frame) throws ChannelException {
        try {
            return context.getTransceiver().transceive(frame);
        } catch (IOException e) {
            throw new ChannelException(e, e.getMessage(), 1);
        }
    }

    CardConnection getConnection() {
        return context.getTransport().getCard();
    }

    void setTransportType(TransportType transportType) {
        this.transportType = transportType;
    }

    /**
     * The GetVersion data: hardware, software and production information, without status bytes.
     */
    byte[] getVersion() throws ChannelException, IOException {
        byte[] header = transportType == TransportType.ISO
                ? new byte[]{(byte) 0x90, DesfireProtocol.GET_VERSION, 0x00, 0x00}
                : new byte[]{DesfireProtocol.GET_VERSION};
        ApduResponse response = new ApduResponse(this, transportType);
        processResponse(new ApduCommand(header, null, CommMode.Plain, transportType), response);
        return response.responseData == null ? new byte[0] : response.responseData;
    }

    /**
     * Protects the command data as its mode asks, sends the command and fetches and unprotects
     * the reply. A status other than OK (0x00) or more-frames (0xAF) is an error.
     */
    void processResponse(ApduCommand command, ApduResponse response) throws IOException, ChannelException {
        try {
            if (command.commMode == CommMode.Enciphered) {
                prepareCommand(command);
            } else if (command.commMode == CommMode.MACed && authenticated && !command.skipMac) {
                command.mac = encodeCommand(command);
            }
            while (command.hasMoreFrames) {
                response.addFrame(transceive(command.nextFrame()));
            }
            DESFireCommunicator.transmit(response);
            if (response.statusCode != 0x00 && response.statusCode != DesfireProtocol.ADDITIONAL_FRAME) {
                throw new ChannelException("DESFire status " + CardContext.getUtils().toHex(
                        new byte[]{response.statusPrefix, response.statusCode}), response.statusCode);
            }
            response.commMode = command.commMode;
            if (!authenticated || response.responseData == null || response.responseData.length == 0) {
                return;
            }
            if (response.commMode == CommMode.Enciphered) {
                response.responseData = decipherData(response.responseData);
            } else if (response.commMode == CommMode.MACed && !verifyResponseMac(response)) {
                throw new ChannelException("response MAC does not match", 1);
            }
        } catch (GeneralSecurityException e) {
            throw new ChannelException(e, e.getMessage(), 1);
        }
    }

    /**
     * The MAC of the command: the first 8 bytes of the AES CMAC over code, parameters and data,
     * or the first 4 bytes of the (3)DES CBC-MAC over the data.
     */
    byte[] encodeCommand(ApduCommand command) throws GeneralSecurityException {
        if (cipherMode == CipherMode.AES) {
            byte[] input = CardContext.getUtils().concatWithPrefix(command.getCommandCode(),
                    new byte[][]{Arrays.copyOfRange(command.header, 1, command.header.length), command.data});
            return Arrays.copyOf(cmac(input), 8);
        }
        return Arrays.copyOf(cipherIso(command.data == null ? new byte[0] : command.data), 4);
    }

    /**
     * Checks and strips the MAC at the end of the reply data.
     */
    boolean verifyResponseMac(ApduResponse response) throws GeneralSecurityException {
        int macLength = cipherMode == CipherMode.AES ? 8 : 4;
        byte[] data = response.responseData;
        if (data == null || data.length < macLength) {
            return false;
        }
        byte[] body = Arrays.copyOfRange(data, 0, data.length - macLength);
        byte[] mac = Arrays.copyOfRange(data, data.length - macLength, data.length);
        byte[] expected = cipherMode == CipherMode.AES
                ? Arrays.copyOf(cmac(CardContext.getUtils().concat(new byte[][]{body, {response.statusCode}})), 8)
                : Arrays.copyOf(cipherIso(body), 4);
        if (!Arrays.equals(mac, expected)) {
            return false;
        }
        response.responseData = body;
        return true;
    }

    /**
     * Enciphers the data of an enciphered command with its CRC appended. A command that already
     * carries its MAC was protected before and is left as it is.
     */
    void prepareCommand(ApduCommand command) throws ChannelException {
        if (!authenticated || command.mac != null || command.data == null || command.data.length == 0
                || command.commMode != CommMode.Enciphered) {
            return;
        }
        CardByteHelper utils = CardContext.getUtils();
        byte[] crc;
        if (cipherMode == CipherMode.Native) {
            crc = utils.crc16(command.data, command.data.length);
        } else {
            byte[] covered = utils.concatWithPrefix(command.getCommandCode(), new byte[][]{
                    Arrays.copyOfRange(command.header, 1, command.header.length), command.data});
            crc = utils.crc32(covered, covered.length);
        }
        command.data = encipherData(prepareForEncipher(utils.concat(new byte[][]{command.data, crc}), 0));
    }

    /**
     * Zero bytes up to the next whole block (8 bytes for DES, 16 for AES), counting
     * additionalBytes that will precede the data.
     */
    byte[] padData(byte[] data, int additionalBytes) {
        if (data == null || data.length == 0) {
            return data;
        }
        int block = cipherMode == CipherMode.AES ? 16 : 8;
        int padLength = (block - (data.length + additionalBytes) % block) % block;
        return padLength == 0 ? data : Arrays.copyOf(data, data.length + padLength);
    }

    byte[] prepareForEncipher(byte[] data, int additionalBytes) {
        return padData(data, additionalBytes);
    }

    /**
     * CBC encryption with the session key from the current IV; the IV becomes the last block.
     */
    byte[] encryptData(byte[] data, int logMode) throws GeneralSecurityException {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
        byte[] out = cipher.doFinal(data);
        iv = Arrays.copyOfRange(out, out.length - blockSize(), out.length);
        context.getLogger().log(CardLogger.LogLevel.DEBUG, "DESFire",
                (logMode == 1 ? "encrypted " : "MAC input encrypted ") + data.length + " bytes");
        return out;
    }

    byte[] encipherData(byte[] data) throws ChannelException {
        try {
            if (cipherMode != CipherMode.Native) {
                return encryptData(data, 1);
            }
            // Native mode sends with the decryption function: each block is deciphered after
            // the previous result is folded into it.
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(tripleDesKey(), "DESede"));
            byte[] out = new byte[data.length];
            byte[] previous = new byte[8];
            for (int i = 0; i < data.length; i += 8) {
                byte[] block = CardContext.getUtils().concatBytes(Arrays.copyOfRange(data, i, i + 8), previous);
                previous = cipher.doFinal(block);
                System.arraycopy(previous, 0, out, i, 8);
            }
            return out;
        } catch (GeneralSecurityException e) {
            throw new ChannelException(e, e.getMessage(), 1);
        }
    }

    /**
     * CBC decryption with the session key from the current IV (zero in native mode); the IV
     * becomes the last cipher block.
     */
    byte[] decipherData(byte[] data) throws ChannelException {
        try {
            if (cipherMode == CipherMode.Native) {
                iv = new byte[8];
            }
            Cipher cipher = cipher(Cipher.DECRYPT_MODE);
            byte[] out = cipher.doFinal(data);
            iv = Arrays.copyOfRange(data, data.length - blockSize(), data.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new ChannelException(e, e.getMessage(), 1);
        }
    }

    /**
     * (3)DES CBC-MAC in native mode: the last block of the zero-padded data enciphered from a zero
     * IV.
     */
    byte[] cipherNative(byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(tripleDesKey(), "DESede"), new IvParameterSpec(new byte[8]));
        byte[] out = cipher.doFinal(zeroPadded(data, 8));
        return Arrays.copyOfRange(out, out.length - 8, out.length);
    }

    /**
     * (3)DES CBC-MAC in ISO mode: as in native mode, but chained from the current IV, which then
     * becomes the MAC block.
     */
    byte[] cipherIso(byte[] data) throws GeneralSecurityException {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(zeroPadded(data, blockSize()));
        iv = Arrays.copyOfRange(out, out.length - blockSize(), out.length);
        return iv;
    }

    private byte[] cmac(byte[] data) {
        if (iv == null) {
            iv = new byte[16];
        }
        iv = new AesCipher(CipherFactory.BlockMode.ECB, CardContext.getByteUtils()).computeMac(key, data, iv);
        return iv;
    }

    private int blockSize() {
        return cipherMode == CipherMode.AES ? 16 : 8;
    }

    private static byte[] zeroPadded(byte[] data, int block) {
        int length = data.length == 0 ? block : (data.length + block - 1) / block * block;
        return Arrays.copyOf(data, length);
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        if (iv == null) {
            iv = new byte[blockSize()];
        }
        Cipher cipher;
        if (cipherMode == CipherMode.AES) {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        } else {
            cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(mode, new SecretKeySpec(tripleDesKey(), "DESede"), new IvParameterSpec(iv));
        }
        return cipher;
    }

    /**
     * The session key as a 24-byte 3DES key: a DES key is repeated three times, a 2K3DES key
     * gets its first half again.
     */
    private byte[] tripleDesKey() {
        if (key.length == 8) {
            return CardContext.getUtils().concat(new byte[][]{key, key, key});
        }
        if (key.length == 16) {
            return CardContext.getUtils().concat(new byte[][]{key, Arrays.copyOf(key, 8)});
        }
        return key;
    }
}
