package unnamed;

/**
 * Padding methods of the block ciphers: METHOD1 fills with zero bytes, METHOD2 with 0x80 followed
 * by zero bytes (ISO/IEC 9797-1).
 */
public enum CipherMode {
    METHOD1,
    METHOD2
}
