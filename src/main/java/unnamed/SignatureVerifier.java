/*
 * Checks the app's signing certificate against an expected fingerprint. The constructor computes
 * the actual fingerprint at once through getSignatureSha1. That method reads the first signature
 * from PackageManager, parses it as an X.509 certificate, hashes its encoding with SHA-1 and
 * formats the 20 bytes with bytesToHex. verifySignature later compares the two stored strings, so
 * the expected value must use the same format.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureVerifier {
    private Context context;

    private String actualSignature = null;
    private String expectedSignature = null;

    public SignatureVerifier(Context context, String expectedSignature) {
        this.context = context;
        this.expectedSignature = expectedSignature;

        // Computed once here; verifySignature reuses this value and does not read the package
        // again.
        this.actualSignature = this.getSignatureSha1();
    }

    public String getSignatureSha1() {

        PackageManager pm = this.context.getPackageManager();
        String packageName = this.context.getPackageName();
        int flags = PackageManager.GET_SIGNATURES;
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Signature[] signatures = packageInfo.signatures;
        // Only the first signature is used; any further signing certificates are ignored.
        byte[] cert = signatures[0].toByteArray();

        InputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (Exception e) {
            e.printStackTrace();
        }
        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(c.getEncoded());
            String publicKeyStr = bytesToHex(publicKey);
            return publicKeyStr;
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }

        // Reached only when SHA-1 is unavailable or the certificate cannot be encoded.
        return null;
    }

    /**
     * Formats bytes as uppercase two-digit hex separated by colons. A 20-byte SHA-1 gives 20 pairs
     * and 19 colons, 59 characters in all.
     */
    private String bytesToHex(byte[] array) {
        StringBuilder sb = new StringBuilder(2 * array.length);

        for (int i = 0; i < array.length; i++) {
            // toHexString sign-extends negative bytes, so -85 becomes "ffffffab" and is cut to its
            // last two digits "ab". The byte 5 gives "5" and is padded to "05". After uppercasing,
            // these two bytes give "AB:05".
            String digit = Integer.toHexString(array[i]);
            int length = digit.length();
            if (length == 1) {
                digit = "0" + digit;
            }
            if (length > 2) {
                digit = digit.substring(length - 2, length);
            }
            sb.append(digit.toUpperCase());
            if (i < array.length - 1) {
                sb.append(':');
            }
        }

        return sb.toString();
    }

    public boolean verifySignature() {
        if (this.expectedSignature != null) {
            // Both values are trimmed and then compared exactly and case-sensitively, so the
            // expected fingerprint must be uppercase hex with colons, such as "AB:05:...". A null
            // expected value is logged and the check fails.
            actualSignature = actualSignature.trim();
            expectedSignature = expectedSignature.trim();

            if (actualSignature.equals(expectedSignature)) {
                return true;
            }
        } else {
            Logger.info("SignCheck", "未给定真实的签名 SHA-1 值");
        }

        return false;
    }

}
