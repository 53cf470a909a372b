/*
 * Base64 encoder and decoder with the standard alphabet and '=' padding. The encoder adds a space
 * after every 15 four-character groups, i.e. every 60 characters. The decoder skips whitespace and
 * control characters only between groups. decode gathers the bytes that decodeTo writes into a
 * ByteArrayOutputStream and returns them as an array.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SpacedBase64 {

    private final static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    public static String encode(byte[] data) { 
        int len = data.length;
        // This is only a starting capacity; the buffer grows if the output plus its spaces needs
        // more.
        StringBuffer sb = new StringBuffer(((data.length * 3) / 2));
        // The loop runs while at least three bytes remain. E.g. with 5 bytes, end is 2: one full
        // group is written, then i is 3 and the two-byte tail branch handles the rest. Empty input
        // skips everything and returns "".
        int end = len - 3;
        int i = 0;
        int n = 0;
        while (i <= end) {
            int val = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8) | (data[i + 2] & 0xFF);
            sb.append(alphabet[(val >> 18) & 0x3F]);
            sb.append(alphabet[(val >> 12) & 0x3F]);
            sb.append(alphabet[(val >> 6) & 0x3F]);
            sb.append(alphabet[val & 0x3F]);
            i += 3;
            // 每输出15组后插入一个空格
            if (n++ >= 14) {
                n = 0;
                sb.append(" ");
            }
        }
        // Two leftover bytes give 18 bits, written as three characters plus one '='.
        if (i == len - 2) {             
            int val = ((data[i] & 0xFF) << 16) | ((data[i + 1] & 0xFF) << 8);
            sb.append(alphabet[(val >> 18) & 0x3F]);
            sb.append(alphabet[(val >> 12) & 0x3F]);
            sb.append(alphabet[(val >> 6) & 0x3F]);
            sb.append("=");
        } else if (i == len - 1) {             
            int val = (data[i] & 0xFF) << 16;
            sb.append(alphabet[(val >> 18) & 0x3F]);
            sb.append(alphabet[(val >> 12) & 0x3F]);
            sb.append("==");
        }
        return sb.toString();
    } 

    private static int decodeChar(char c){
        switch (c){
            case 'Z':
            case 'Y':
            case 'X':
            case 'W':
            case 'V':
            case 'U':
            case 'T':
            case 'S':
            case 'R':
            case 'Q':
            case 'P':
            case 'O':
            case 'N':
            case 'M':
            case 'L':
            case 'K':
            case 'J':
            case 'I':
            case 'H':
            case 'G':
            case 'F':
            case 'E':
            case 'D':
            case 'C':
            case 'B':
            case 'A':
                return c - 'A';
            case 'z':
            case 'y':
            case 'x':
            case 'w':
            case 'v':
            case 'u':
            case 't':
            case 's':
            case 'r':
            case 'q':
            case 'p':
            case 'o':
            case 'n':
            case 'm':
            case 'l':   
            case 'k':
            case 'j':
            case 'i':
            case 'h':
            case 'g':
            case 'f':
            case 'e':
            case 'd':
            case 'c':
            case 'b':
            case 'a':
                return c - 'a' + 26;
            case '9':
            case '8':
            case '7':
            case '6':
            case '5':
            case '4':
            case '3':
            case '2':
            case '1':
            case '0':
                // Digits map to 52 through 61, after the 26 upper-case and 26 lower-case letters.
                return c - '0' + 26 +26;
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                // '=' counts as zero so padded positions add no bits; decodeTo stops writing at
                // them.
                return 0;
            default: 
                // Any other character, including whitespace inside a group, throws a
                // RuntimeException that names it.
                throw new RuntimeException("unexpected code: " + c);
        }
    }



    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes; 
    }

    private static void decodeTo(String s, OutputStream out)throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            // Skips every character whose code is at most a space, such as spaces, tabs and
            // newlines, before each group.
            while (i < len && s.charAt(i) <= ' ')
                i++; 
            if (i == len)
                break;        
            // Assumes four characters remain; a group cut short by the end of the string throws
            // StringIndexOutOfBoundsException.
            int tri = (decodeChar(s.charAt(i)) << 18) + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6) + (decodeChar(s.charAt(i + 3)));
            out.write((tri >> 16) & 255);
            // '=' in the third position leaves one data byte, and '=' in the fourth leaves two.
            // Either one ends decoding, so text after the padding is ignored; e.g. "TWE=" writes
            // 77 and 97 ("Ma") and stops.
            if (s.charAt(i + 2) == '=')
                break;
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=')
                break;
            out.write(tri & 255);
            i += 4;
        }
    } 
}
