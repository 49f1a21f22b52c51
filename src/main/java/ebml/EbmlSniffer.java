package ebml;

import util.ParsableByteArray;

import java.io.IOException;

import extractor.ExtractorInput;

final class EbmlSniffer {

  private static final long ID_EBML = 0x1A45DFA3L;

  private int position;

  private final ParsableByteArray scratch = new ParsableByteArray(8);

  public EbmlSniffer() {}

  /**
   * Returns true only if the EBML header ID occurs within the first maxSniffBytes bytes and the
   * header's child elements exactly fill its declared size. Only peeks are used.
   */
  public boolean sniff(ExtractorInput input) throws IOException {
    long inputLength = input.getLength();
    // The search window is at most 1024 bytes, and an unknown length (-1) also gets 1024. For
    // example, a 300-byte input gets a 300-byte window.
    int maxSniffBytes = (inputLength == -1 || inputLength > 1024)
        ? 1024
        : (int) inputLength;

    // Search for the EBML header ID within the first bytes of the input.
    input.peekFully(scratch.e(), 0, 4);
    long tag = scratch.J();
    position = 4;
    while (tag != ID_EBML) {
      if (++position == maxSniffBytes) {
        return false;
      }
      input.peekFully(scratch.e(), 0, 1);
      int nextByte = scratch.e()[0] & 0xff;  // (& 0xFF) as byte in java is signed.
      tag = ((tag << 8) & 0xFFFFFF00L) | nextByte;
    }

    // Check that the elements of the EBML header fill it exactly.
    long ebmlHeaderSize = readVint(input);
    long ebmlHeaderEnd = position + ebmlHeaderSize;
    // Long.MIN_VALUE is readVint's result for a zero first byte. The header must also end before
    // the input does.
    if (ebmlHeaderSize == Long.MIN_VALUE || (inputLength != -1
        && ebmlHeaderEnd >= inputLength)) {
      return false;
    }
    while (position < ebmlHeaderEnd) {
      long id = readVint(input);
      if (id == Long.MIN_VALUE) {
        return false;
      }
      long childSize = readVint(input);
      // Sizes above int range are rejected because advancePeekPosition takes an int.
      if (childSize < 0 || childSize > Integer.MAX_VALUE) {
        return false;
      }
      if (childSize != 0) {
        int intChildSize = (int) childSize;
        input.advancePeekPosition(intChildSize);
        position += intChildSize;
      }
    }
    // A child that runs past the header end leaves position beyond it, so the check fails.
    return position == ebmlHeaderEnd;
  }

  /**
   * Peeks one EBML varint, strips its marker bit and adds its total byte count to position. For
   * example, 0x81 gives 1, and 0x40 0x02 gives 2.
   */
  private long readVint(ExtractorInput input) throws IOException {
    input.peekFully(scratch.e(), 0, 1);
    int value = scratch.e()[0] & 0xFF;  // (& 0xFF) as byte in java is signed.
    if (value == 0) {
      return Long.MIN_VALUE;
    }
    int mask = 0x80;
    int length = 0;
    // The number of zero bits above the marker equals the number of extra bytes that follow.
    while ((value & mask) == 0) {
      mask >>= 1;
      length++;
    }
    value &= ~mask;

    input.peekFully(scratch.e(), 1, length);
    for (int i = 0; i < length; i++) {
      value <<= 8;
      value += scratch.e()[i + 1] & 0xFF;  // (& 0xFF) as byte in java is signed.
    }
    position += length + 1;
    return value;
  }
}
