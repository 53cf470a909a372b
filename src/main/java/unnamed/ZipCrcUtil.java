package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

/**
 * Static utilities to read files in zip format.
 */
final class ZipCrcUtil {
  /**
   * Computes the CRC32 of the central directory of the zip file at the provided location.
   *
   * @param file the file to read from. Must exist.
   * @return the computed CRC32 value.
   * @throws IOException if an error occurs while reading the file or if the file is not a
   *                     properly formatted zipfile.
   */
  static long computeFileCrc(File file) throws IOException {
    // The file is closed in finally whether the search or the CRC fails.
    RandomAccessFile raFile = new RandomAccessFile(file, "r");
    try {
      EndOfCentralDirectory end = findEndOfCentralDirectory(raFile);
      return computeCrc(raFile, end);
    } finally {
      raFile.close();
    }
  }

  /**
   * Contains the values labeled "size of central directory" and "offset of central directory"
   * in the end of central directory entry. Sufficient to compute a crc of the central directory.
   */
  static class EndOfCentralDirectory {
    long centralDirSize;
    long centralDirOffset;
  }

  /**
   * Find the end of central directory section of a zip file.
   *
   * <p>In a zip file, the end of central directory (an entry in the file listing all other
   * entries in the file) is found near the end of the file.
   * That entry has a variable length payload, so the only way to find it is to scan the file
   * until we find its well-defined signature.
   *
   * @param file the file to read from.
   * @return the size and offset of the central directory.
   * @throws IOException  if an error occurs while reading the file.
   * @throws ZipException if the file is not a valid zip file.
   */
  static EndOfCentralDirectory findEndOfCentralDirectory(RandomAccessFile file)
      throws IOException, ZipException {
    long fileLength = file.length();
    // 22 bytes is the smallest end record, so it is the latest place its signature can start.
    long position = fileLength - 22; // Make room for the size of an empty end of central directory.
    if (position < 0) {
      throw new ZipException("File too short to be a zip file: " + fileLength);
    }
    // The record can be followed by a comment of up to 65535 bytes, so the search goes back that
    // far and no further.
    long minPosition = position - 65536; // Search for end of central directory, in the worst case
    // it could be preceded by a 64k comment.
    if (minPosition < 0) {
      minPosition = 0;
    }
    // The signature is stored little-endian while readInt reads big-endian, so the constant is
    // byte-swapped for the compare.
    int endOfCentralDirectorySignature = Integer.reverseBytes(0x06054b50);
    // Scans backwards one byte at a time, so the last match in the window wins, including one that
    // appears inside a comment.
    do {
      file.seek(position);
      int signature = file.readInt();
      if (signature == endOfCentralDirectorySignature) {
        break;
      }
      position--;
    } while (position >= minPosition);

    if (position < minPosition) {
      throw new ZipException("End Of Central Directory signature not found");
    }
    // After the match the file pointer sits just past the 4-byte signature, so these skips land on
    // the size field.
    file.skipBytes(2); // Skip disk number.
    file.skipBytes(2); // Skip disk with central dir.
    file.skipBytes(2); // Number of central directory records on this disk.
    file.skipBytes(2); // Total number of central directory records.
    // Notice the mix of big and little endian here, do not change without the spec.
    EndOfCentralDirectory result = new EndOfCentralDirectory();
    // The fields are little-endian unsigned 32-bit values; masking keeps values above 2^31
    // positive, such as 0xFFFFFFF0 giving 4294967280.
    result.centralDirSize = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
    result.centralDirOffset = Integer.reverseBytes(file.readInt()) & 0xFFFFFFFFL;
    return result;
  }

  /**
   * Computes the CRC32 for the subsection of the file listing all files in the zip archive. Read
   * {@link #findEndOfCentralDirectory} for details.
   *
   * @param file   the file to read from.
   * @param values values returned from a call to {@link #findEndOfCentralDirectory}.
   * @return the computed CRC32 value.
   * @throws IOException if an error occurs while reading the file.
   */
  static long computeCrc(RandomAccessFile file, ZipCrcUtil.EndOfCentralDirectory values)
      throws IOException {
    CRC32 crc = new CRC32();

    long centralDirSize = values.centralDirSize;
    file.seek(values.centralDirOffset);

    // Reads at most 16384 bytes at a time; an empty directory reads zero bytes.
    int need = (int) Math.min(16384L, centralDirSize);
    byte[] workingBuffer = new byte[16384];
    // A read returning 0 when size is 0 leaves the loop returning the empty CRC; a file ending
    // early stops at -1 and returns the CRC of what was read.
    int got = file.read(workingBuffer, 0, need);
    while (got != -1) {
      crc.update(workingBuffer, 0, got);
      centralDirSize -= got;
      if (centralDirSize == 0) {
        return crc.getValue();
      }
      need = (int) Math.min(16384L, centralDirSize);
      got = file.read(workingBuffer, 0, need);
    }
    return crc.getValue();
  }


}
