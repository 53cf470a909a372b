/*
 * Checks that a MIFARE Classic EV1 card carries a valid factory signature over its serial number.
 * checkOriginality connects the tag, reads the seven-byte serial from block 0, authenticates
 * sector 17 with key B to read a 32-byte signature from blocks 69 and 70, then verifies it as
 * ECDSA on the secp128r1 curve against the embedded public key. Read and verification failures are
 * logged and yield false, and the tag is closed afterwards. The factory builds this subclass and
 * shares the static tag state of BaseMifareCard.
 */
package unnamed;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

public class MifareClassicEv1Card extends BaseMifareCard implements VerifiableMifareCard {
    /**
     * Uncompressed point form checked below: "04" then 32 hex digits of x and 32 of y, 66
     * characters in all; any other form leaves the key spec null.
     */
    private static String nxpPublicKeyHex = "044F6D3F294DEA5737F0F46FFEE88A356EED95695DD7E0C27A591E6F6F65962BAF";
    private static final byte[] originalityKey = {0, 0, 0, 0, 0, 0};

    public MifareClassicEv1Card(MifareClassic classic) {
        super(classic);
    }

    /**
     * The 32-byte signature holds r in bytes 0 to 15 and s in 16 to 31 and is re-encoded as DER
     * before verifying. Key and signature errors are logged and give false, but a missing
     * algorithm or a null signature throws to the caller.
     */
    private static boolean verifySignature(ECPublicKeySpec keySpec, byte[] signature, byte[] data) throws NoSuchAlgorithmException {
        KeyFactory factory;

        try {
            factory = KeyFactory.getInstance("EC");
        } catch (NoSuchAlgorithmException e) {
            // Fallback for providers that register EC keys under "ECDSA"; if neither name exists
            // the exception propagates.
            factory = KeyFactory.getInstance("ECDSA");
        }
        if (factory == null) {
            return false;
        }
        try {
            PublicKey pubKey = factory.generatePublic(keySpec);
            // NONEwithECDSA applies no digest, so the data bytes themselves are the signed
            // message.
            java.security.Signature sig = Signature.getInstance("NONEwithECDSA");
            sig.initVerify(pubKey);
            sig.update(data);
            byte[] r = Arrays.copyOfRange(signature, 0, 16);
            byte[] s = Arrays.copyOfRange(signature, 16, 32);
            int rLen = r.length;
            int sLen = s.length;
            // DER integers are signed, so a half whose top bit is set needs a leading 0x00; r[0] =
            // 0x9A makes rLen 17.
            if ((r[0] & 0x80) != 0) {
                rLen++;
            }
            if ((s[0] & 0x80) != 0) {
                sLen++;
            }
            // DER sequence of two integers built from the raw r and s halves
            byte[] derSig = new byte[rLen + sLen + 6];
            derSig[0] = 0x30;
            derSig[1] = (byte) (rLen + sLen + 4);
            derSig[2] = 2;
            derSig[3] = (byte) rLen;
            derSig[4 + rLen] = 2;
            derSig[5 + rLen] = (byte) sLen;
            // Halves are copied right-aligned: with rLen 17, r starts at index 5 after the zero
            // pad at index 4. With both halves padded the array is 40 bytes and its length byte is
            // 38.
            System.arraycopy(r, 0, derSig, 4 + rLen - r.length, r.length);
            System.arraycopy(s, 0, derSig, 6 + rLen + sLen - s.length, s.length);

            return sig.verify(derSig);
        } catch (SignatureException e) {
            NfcLog.error("MFClassicEV1", e.getMessage(), e);
        } catch (InvalidKeySpecException e) {
            NfcLog.error("MFClassicEV1", e.getMessage(), e);
        } catch (InvalidKeyException e) {
            NfcLog.error("MFClassicEV1", e.getMessage(), e);
        }
        return false;
    }

    @Override
    public boolean checkOriginality() throws TransceiveException {
        NfcLog.debug("MFClassicEV1", "doOriginalityCheck");


        if (memorySize == 4096) {
            throw new UnsupportedOperationException("do originality check is not supported in MIFARE EV1 Classic 4K cards");
        }

        boolean authenticated = false;
        String resultMessage;
        try {
            classic.connect();
            byte[] uid;
            try {
                // If block 0 cannot be read the stored UID is used instead, and a UID whose first
                // byte has low nibble F ends the check with TransceiveException code 2.
                uid = readSerialNumber();
            } catch (CryptoException e) {
                uid = getUid();
                if (hasValidTrailer(uid)) {
                    throw new TransceiveException("UID found is FNUID: Authentication of sector0 is required", 2);
                }
            }
            // Null on any failure; verifySignature then throws NullPointerException, which the
            // outer handler logs with the unsupported-command message.
            byte[] signature = readSignature();
            boolean result = false;
            try {
                String str = MifareClassicEv1Card.nxpPublicKeyHex;
                // Domain parameters of the standard secp128r1 curve: prime p, coefficients a and
                // b, generator (x, y), order n and cofactor 1.
                BigInteger p = new BigInteger("fffffffdffffffffffffffffffffffff", 16);
                ECFieldFp ecFieldFp = new ECFieldFp(p);
                BigInteger a = new BigInteger("fffffffdfffffffffffffffffffffffc", 16);
                BigInteger b = new BigInteger("e87579c11079f43dd824993c2cee5ed3", 16);
                EllipticCurve curve = new EllipticCurve(ecFieldFp, a, b);
                BigInteger x = new BigInteger("161ff7528b899b2d0c28607ca52c5b86", 16);
                BigInteger y = new BigInteger("cf5ac8395bafeb13c02da292dded7a83", 16);
                ECPoint generator = new ECPoint(x, y);
                BigInteger n = new BigInteger("fffffffe0000000075a30d1b9038a115", 16);
                ECParameterSpec parameterSpec = new ECParameterSpec(curve, generator, n, 1);
                ECPublicKeySpec pubKeySpec = null;
                // The embedded 66-character key always passes, giving x from hex digits 2 to 33
                // and y from 34 to 65.
                if (str != null && str.length() == 66 && str.startsWith("04")) {
                    x = new BigInteger(str.substring(2, 34), 16);
                    y = new BigInteger(str.substring(34, 66), 16);
                    ECPoint point = new ECPoint(x, y);
                    pubKeySpec = new ECPublicKeySpec(point, parameterSpec);
                }
                result = MifareClassicEv1Card.verifySignature(pubKeySpec, signature, uid);
            } catch (NoSuchAlgorithmException e) {
            }
            if (result) {
                authenticated = true;
                resultMessage = "signature verified with NXP Public ke";
            } else {
                resultMessage = "Signature can't verified";
            }
        } catch (Exception e) {
            NfcLog.error("MFClassicEV1", e.getMessage(), e);
            resultMessage = "Tag does not support Read Signature command";
        }
        // Runs whatever the outcome so the tag is released; a close error is only logged.
        try {
            if (classic.isConnected()) {
                classic.close();
            }
        } catch (Exception e) {
            NfcLog.error("MFClassicEV1", e.getMessage(), e);
        }
        NfcLog.debug("MFClassicEV1", "doOriginalityCheck RESULT: verified" + resultMessage);
        return authenticated;
    }

    private byte[] readSignature() {
        try {
            // Sector 17 spans blocks 68 to 71, so 69 and 70 are its second and third blocks; their
            // 16 bytes each become r then s.
            authenticateWithKeyB(17, originalityKey);
            byte[] block1 = readBlock(69);
            byte[] block2 = readBlock(70);
            byte[] signature = new byte[32];
            System.arraycopy(block1, 0, signature, 0, 16);
            System.arraycopy(block2, 0, signature, 16, 16);
            return signature;
        } catch (Exception e) {
            NfcLog.error("MFClassicEV1", e.getMessage(), e);
            return null;
        }
    }

    /**
     * Same checks and static side effects as fromTag2, but builds this subclass.
     */
    public static VerifiableMifareCard fromTagForOriginality(Tag tag) {
        if (tag == null) {
            throw new NullPointerException();
        }
        if (!KeyStoreHolder.getInstance().isInitialized()) {
            return null;
        }
        nfcA2 = NfcA.get(tag);
        if (nfcA2 == null) {
            return null;
        }
        uid = nfcA2.getTag().getId();
        classic = MifareClassic.get(tag);
        if (classic == null) {
            return null;
        }
        VerifiableMifareCard card = new MifareClassicEv1Card(classic);
        try {
            classic.close();
        } catch (IOException e) {
            NfcLog.error("MFClassicEV1", e.getMessage(), e);
        }
        return card;
    }
}
