/*
 * Estimates a program stream's duration from System Clock References: it reads the last SCR from
 * the final 20000 bytes, then the first from the opening 20000 bytes, and subtracts their adjusted
 * values. extract is called repeatedly. When the input is not where the next window begins,
 * extract stores that position in the holder and returns 1, so the caller seeks and calls again;
 * otherwise it returns 0. The static readScr is also used by PsSeeker.
 */
package mpeg.ps;

import extractor.ExtractorInput;
import extractor.PositionHolder;
import mediautil.ParsableByteArray;
import mediautil.TimestampAdjuster;
import mediautil.Util;

import java.io.IOException;

final class PsScrReader {

  private final TimestampAdjuster timestampAdjuster;

  private long firstScrUs;
  private long lastScrUs;
  private long durationUs;

  private boolean firstScanDone;
  private boolean lastScanDone;
  private boolean scanStarted;

  private final ParsableByteArray buffer;

  public PsScrReader() {
    timestampAdjuster = new TimestampAdjuster(0);
    // Long.MIN_VALUE + 1 marks a time that has not been found.
    firstScrUs = -9223372036854775807L;
    lastScrUs = -9223372036854775807L;
    durationUs = -9223372036854775807L;
    buffer = new ParsableByteArray();
  }

  /**
   * Takes the 9 bytes after a 0x000001BA start code and checks the fixed bits of an MPEG-2 pack
   * header: the leading 01, the three SCR markers, the marker after the SCR extension and the two
   * markers after the mux rate.
   */
  private static boolean isPackHeader(byte[] data) {
    // Check the marker bits of the SCR field
    if ((data[0] & 0xC4) != 0x44) { // 01xx x1xx
      return false;
    }
    if ((data[2] & 0x04) != 0x04) {
      return false;
    }
    if ((data[4] & 0x04) != 0x04) {
      return false;
    }
    if ((data[5] & 0x01) != 0x01) {
      return false;
    }
    if ((data[8] & 0x03) != 0x03) {
      return false;
    }
    return true;
  }

  private int startScan(ExtractorInput input) {
    buffer.reset(Util.EMPTY_BYTES);
    scanStarted = true;
    input.resetPeekPosition();
    return 0;
  }

  private int readInt32(byte[] data, int offset) {
    return (data[offset] & 0xFF) << 24
        | (data[offset + 1] & 0xFF) << 16
        | (data[offset + 2] & 0xFF) << 8
        | (data[offset + 3] & 0xFF);
  }

  private int readFirstScr(ExtractorInput input, PositionHolder seekPositionHolder)
      throws IOException {

    // Example: a 50000-byte input is searched in its first 20000 bytes; an 8000-byte input is
    // searched whole.
    int searchBytes = (int) Math.min(20000L, input.getLength());
    int searchStartPosition = 0;
    long inputPosition = input.getPosition();
    if (inputPosition != searchStartPosition) {
      seekPositionHolder.position = searchStartPosition;
      return 1;
    }

    buffer.reset(searchBytes);
    input.resetPeekPosition();
    input.peekFully(buffer.getData(), 0, searchBytes);
    firstScrUs = findFirstScrInBuffer(buffer);
    firstScanDone = true;
    return 0;
  }

  private long findFirstScrInBuffer(ParsableByteArray data) {
    int startPos = data.getPosition();
    int searchEnd = data.getLimit() - 3;
    for (int i = startPos; i < searchEnd; i++) {
      // Big-endian read compared with 00 00 01 BA; a match whose next 9 bytes fail the pack-header
      // check keeps the scan going.
      if (readInt32(data.getData(), i) == 0x1BA) {
        data.setPosition(i + 4); // Skip start code
        long scr = readScr(data);
        if (scr != -9223372036854775807L) {
          return scr;
        }
      }
    }
    return -9223372036854775807L;
  }

  /** Reads the last SCR (System Clock Reference) from the end of the stream. */
  private int readLastScr(ExtractorInput input, PositionHolder seekPositionHolder)
      throws IOException {

    long inputLength = input.getLength();
    int searchBytes = (int) Math.min(20000L, inputLength);
    // Example: a 50000-byte input needs the reader at 30000; an 8000-byte input needs it at 0.
    long searchStartPosition = inputLength - searchBytes;
    if (input.getPosition() != searchStartPosition) {
      seekPositionHolder.position = searchStartPosition;
      return 1;
    }

    buffer.reset(searchBytes);
    input.resetPeekPosition();
    input.peekFully(buffer.getData(), 0, searchBytes);
    lastScrUs = findLastScrInBuffer(buffer);

    lastScanDone = true;
    return 0;
  }

  private long findLastScrInBuffer(ParsableByteArray data) {
    int startPos = data.getPosition();
    // Starts at the last offset with four readable bytes and walks backwards, so the latest valid
    // pack wins.
    int searchEnd = data.getLimit() - 4;

    // Search backwards for pack start code
    for (int i = searchEnd; i >= startPos; i--) {
      if (readInt32(data.getData(), i) == 0x1BA) {
        data.setPosition(i + 4); // Skip start code
        long scr = readScr(data);
        if (scr != -9223372036854775807L) {
          return scr;
        }
      }
    }

    return -9223372036854775807L;
  }

  public static long readScr(ParsableByteArray packetBuffer) {
    int position = packetBuffer.getPosition();
    // Fewer than 9 bytes after the start code cannot hold the SCR and mux-rate markers.
    if (packetBuffer.bytesLeft() < 9) {
      return -9223372036854775807L;
    }
    byte[] scrBytes = new byte[9];
    packetBuffer.readBytes(scrBytes, 0, scrBytes.length);
    // The position is restored, so callers see the buffer where it was, just after the start code.
    packetBuffer.setPosition(position);
    if (!isPackHeader(scrBytes)) {
      return -9223372036854775807L;
    }
    return parseScr(scrBytes);
  }

  /**
   * Reassembles the 33-bit SCR base from its 3, 15 and 15 bit fields, skipping the marker bits;
   * the 9-bit extension is ignored.
   */
  private static long parseScr(byte[] packet) {
    long scr = 0;
    scr |= ((packet[0] & 0x38L) >> 3) << 30;
    scr |= ((packet[0] & 0x03L) << 28);
    scr |= ((packet[1] & 0xFFL) << 20);
    scr |= ((packet[2] & 0xF8L) >> 3) << 15;
    scr |= ((packet[2] & 0x03L) << 13);
    scr |= ((packet[3] & 0xFFL) << 5);
    scr |= ((packet[4] & 0xF8L) >> 3);
    return scr;
  }

  public long getDurationUs() {
    return durationUs;
  }
  public TimestampAdjuster getTimestampAdjuster() {
    return timestampAdjuster;
  }
  public boolean isScanStarted() {
    return scanStarted;
  }
  public int extract(ExtractorInput input, PositionHolder seekPositionHolder) throws IOException {
    if (!lastScanDone) {
      return readLastScr(input, seekPositionHolder);
    }
    // Without a last SCR the duration stays unset, and every later call lands here.
    if (lastScrUs == -9223372036854775807L) {
      return startScan(input);
    }
    if (!firstScanDone) {
      return readFirstScr(input, seekPositionHolder);
    }
    if (firstScrUs == -9223372036854775807L) {
      return startScan(input);
    }
    // The duration is the adjusted last SCR minus the adjusted first; each call after that
    // recomputes it and returns 0.
    long minScrPositionUs = timestampAdjuster.adjustTsTimestamp(firstScrUs);
    long maxScrPositionUs = timestampAdjuster.adjustFollowingTsTimestamp(lastScrUs);
    durationUs = maxScrPositionUs - minScrPositionUs;
    return startScan(input);
  }

}
