package unnamed;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks the originality signature of NXP tags: an ECDSA signature on the curve secp128r1 over the
 * tag's UID, given as r followed by s (16 bytes each), against a public key chosen by name.
 */
public class TagSignatureVerifier {

    private static final BigInteger P = new BigInteger("fffffffdffffffffffffffffffffffff", 16);
    private static final BigInteger A = new BigInteger("fffffffdfffffffffffffffffffffffc", 16);
    private static final BigInteger N = new BigInteger("fffffffe0000000075a30d1b9038a115", 16);
    private static final BigInteger[] G = {
            new BigInteger("161ff7528b899b2d0c28607ca52c5b86", 16),
            new BigInteger("cf5ac8395bafeb13c02da292dded7a83", 16)};

    /**
     * NXP's published originality key for NTAG21x tags, used for names with no key of their own.
     */
    private static final String DEFAULT_KEY = "04494E1A386D3D3CFE3DC10E5DE68A499B1C202DB5B132393E89ED19FE5BE8BC61";

    private final Map<String, String> keys = new HashMap<>();

    /**
     * Registers an uncompressed public key ("04" + x + y in hex) under a name.
     */
    public void addKey(String name, String publicKeyHex) {
        keys.put(name, publicKeyHex);
    }

    public boolean verify(String keyName, byte[] signature, byte[] data) throws NoSuchAlgorithmException {
        if (signature == null || signature.length != 32 || data == null) {
            return false;
        }
        String hex = keys.containsKey(keyName) ? keys.get(keyName) : DEFAULT_KEY;
        if (hex.length() != 66 || !hex.startsWith("04")) {
            throw new NoSuchAlgorithmException("unsupported public key format");
        }
        BigInteger[] q = {new BigInteger(hex.substring(2, 34), 16), new BigInteger(hex.substring(34), 16)};
        BigInteger r = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 0, 16));
        BigInteger s = new BigInteger(1, java.util.Arrays.copyOfRange(signature, 16, 32));
        if (r.signum() == 0 || s.signum() == 0 || r.compareTo(N) >= 0 || s.compareTo(N) >= 0) {
            return false;
        }
        // The data is the message itself, not a hash, cut to the bit length of the order.
        BigInteger e = new BigInteger(1, data);
        if (e.bitLength() > N.bitLength()) {
            e = e.shiftRight(e.bitLength() - N.bitLength());
        }
        BigInteger w = s.modInverse(N);
        BigInteger[] x = add(multiply(G, e.multiply(w).mod(N)), multiply(q, r.multiply(w).mod(N)));
        return x != null && x[0].mod(N).equals(r);
    }

    // Affine point arithmetic on secp128r1; null stands for the point at infinity.
    private static BigInteger[] add(BigInteger[] a, BigInteger[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        BigInteger lambda;
        if (a[0].equals(b[0])) {
            if (!a[1].equals(b[1]) || a[1].signum() == 0) {
                return null;
            }
            lambda = a[0].pow(2).multiply(BigInteger.valueOf(3)).add(A)
                    .multiply(a[1].shiftLeft(1).modInverse(P)).mod(P);
        } else {
            lambda = b[1].subtract(a[1]).multiply(b[0].subtract(a[0]).modInverse(P)).mod(P);
        }
        BigInteger x = lambda.pow(2).subtract(a[0]).subtract(b[0]).mod(P);
        BigInteger y = lambda.multiply(a[0].subtract(x)).subtract(a[1]).mod(P);
        return new BigInteger[]{x, y};
    }

    private static BigInteger[] multiply(BigInteger[] point, BigInteger k) {
        BigInteger[] result = null;
        for (int i = k.bitLength() - 1; i >= 0; i--) {
            result = add(result, result);
            if (k.testBit(i)) {
                result = add(result, point);
            }
        }
        return result;
    }
}
