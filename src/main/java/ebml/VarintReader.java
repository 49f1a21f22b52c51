package ebml;

import java.io.IOException;

import extractor.ExtractorInput;

/**
 * Utility class for reading variable length integer (varint) values from an {@link ExtractorInput}.
 */
final class VarintReader {

  /**
   * Length masks for each possible varint length (1-8 inclusive).
   */
  private static final long[] LENGTH_MASKS;

  static {
    // Index i holds the marker bit for a varint of length i + 1.
    LENGTH_MASKS = new long[] {0x80L, 0x40L, 0x20L, 0x10L, 0x08L, 0x04L, 0x02L, 0x01L};
  }

  private final byte[] buffer;

  /**
   * The state of the reader.
   */
  private int state;
  /**
   * The length of the varint being read or last read, in bytes.
   */
  private int length;

  public VarintReader() {
    buffer = new byte[8];
  }

  public void reset() {
    state = 0;
    length = 0;
  }

  /**
   * Returns the length of the varint being read or last read, or 0 after a reset.
   */
  public int getLength() {
    return length;
  }

  /**
   * Reads a varint from {@code input}.
   *
   * @param input The {@link ExtractorInput} from which to read the varint.
   * @param allowEndOfInput Whether the end of the input may be reached before the varint is read.
   * @param removeLengthMask An indication of whether the varint length mask should be removed from
   *     the value.
   * @param maximumAllowedLength The maximum allowed varint length. If reading a longer varint, the
   *     return value will be -2.
   * @return The read varint, or -1 if {@code allowEndOfInput} is
   *     {@code true} and the end of the input is reached before the varint is read, or
   *     -2 if the length of the varint is greater than
   *     {@code maximumAllowedLength}.
   * @throws IOException If a read error occurs.
   */
  public long readVarint(ExtractorInput input, boolean allowEndOfInput,
      boolean removeLengthMask, int maximumAllowedLength) throws IOException {
    // State 0 means no byte has been read yet. State 1 means the first byte is in the buffer and
    // the length is known. If reading the remaining bytes throws, the next call resumes without
    // rereading the first byte.
    if (state == 0) {
      if (!input.readFully(buffer, 0, 1, allowEndOfInput)) {
        return -1L;
      }
      // A first byte of 0 has no marker bit, so lengthFromMask returns -1.
      length = lengthFromMask(buffer[0] & 0xFF);
      if (length == -1) {
        // The length is invalid
        throw new IllegalStateException("No valid varint length mask found");
      }
      state = 1;
    }
    // State is reset before returning -2, so the next call starts a new varint. The bytes after
    // the first are not consumed.
    if (length > maximumAllowedLength) {
      state = 0;
      return -2L;
    }
    if (length != 1) {
      input.readFully(buffer, 1, length - 1);
    }
    state = 0;
    return decodeValue(buffer, this.length, removeLengthMask);
  }

  /**
   * Decodes a varint.
   *
   * @param src Buffer containing the data to decode.
   * @param length The expected length of the varint (from 1 to 8 inclusive).
   * @param removeLengthMask An indication of whether the varint length mask should be removed from
   *     the value.
   * @return The decoded value.
   */
  public static long decodeValue(byte[] src, int length, boolean removeLengthMask) {
    // Example: src {0x41, 0x02} with length 2. With the mask removed this gives 0x01, then (0x01
    // << 8) | 0x02 = 258. Without removal the result is 0x4102.
    long value = (src[0] & 0xFF);
    if (removeLengthMask) {
      value &= ~LENGTH_MASKS[length - 1];
    }
    for (int i = 1; i < length; i++) {
      value <<= 8;
      value |= (src[i] & 0xFF);
    }
    return value;
  }

  /**
   * Returns the varint length given by the length mask in {@code mask}, or -1 if none is found.
   */
  public static int lengthFromMask(int mask) {
    // The highest set bit decides the length and lower bits are ignored. For example, 0x1F gives
    // 4.
    for (int i = 0; i < LENGTH_MASKS.length; i++) {
      if ((LENGTH_MASKS[i] & mask) != 0) {
        return i + 1;
      }
    }
    return -1;
  }

}
