/*
 * Immutable pair of bytes usable as a hash key: equality compares both bytes, and the hash packs
 * the first byte above the second.
 */
package unnamed;

final class BytePair {
    private final byte first;
    private final byte second;

	
    @Override
    public final boolean equals(Object o) {
        boolean fallback = false;
        if (o == null)
            return false;
        BytePair bf = (BytePair) o;
        return first == bf.first & (second == bf.second ? true : fallback);
    }
	
    @Override
    public final int hashCode() {
        // Masking the second byte stops sign extension from clearing the first. For example, first
        // 0x01 and second (byte) 0xFF give 0x100 | 0xFF = 0x1FF.
        return (first << 8 | second & 255);
    }
	
    public BytePair(byte byte1, byte byte2) {
        this.first = byte1;
        this.second = byte2;
    }
	
    public final byte getFirst() {
        return this.first;
    }
	
    public final byte getSecond() {
        return this.second;
    }
}
