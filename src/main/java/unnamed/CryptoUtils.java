/*
 * Thin wrappers that turn strings into bytes with the platform default charset and pass them to
 * BytesCodec.digest or Encryptor.encrypt. The encrypt helpers print any exception and return null
 * instead of throwing.
 */
package unnamed;

public class CryptoUtils {

    public static String hashToString(String input) {
        byte[] hashBytes = BytesCodec.digest(input.getBytes());
        return SpacedBase64.encode(hashBytes);
    }

    /**
     * 用指定密钥加密以逗号连接的参数列表
     */
    public static byte[] encryptJoinedFields(String param1, String param2, String param3, String key) {
        // Fields are joined without escaping, so "a", "b", "c" becomes "a,b,c". A comma inside a
        // field cannot be told apart from a separator.
        String pass = param1 + "," + param2 + "," + param3;
        try {
            byte[] passBytes = pass.getBytes();
            return Encryptor.encrypt(passBytes, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] encryptBytes(String str, String key) {
        try {
            byte[] passBytes = str.getBytes();
            return Encryptor.encrypt(passBytes, key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
