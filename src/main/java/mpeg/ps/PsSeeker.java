package mpeg.ps;

import extractor.BinarySearchSeeker;
import extractor.ExtractorInput;
import mediautil.ParsableByteArray;
import mediautil.TimestampAdjuster;
import mediautil.Util;

import java.io.IOException;

/**
 * Seeks in PS streams.
 */
/* package */ final class PsSeeker extends BinarySearchSeeker {


  /**
   * The time range ceiling is one past durationUs. The byte range covers the whole input, from 0
   * to inputLength.
   */
  public PsSeeker(TimestampAdjuster timestampAdjuster, long durationUs, long inputLength) {
    super(
        new DefaultSeekTimestampConverter(),
        new PsTimestampSearcher(timestampAdjuster),
        durationUs,
        /* floorTimePosition= */ 0,
        /* ceilingTimePosition= */ durationUs + 1,
        /* floorBytePosition= */ 0,
        inputLength,
        /* approxBytesPerFrame= */ 188,
        /* minimumSearchRange= */ 1000);
  }

  /**
   * Reads four bytes at offset as a big-endian int, so offset + 3 must lie inside the array. For
   * example, 00 00 01 BA gives 0x1BA, the pack start code.
   */
  private static int readStartCode(byte[] data, int offset) {
    return (data[offset] & 0xFF) << 24
        | (data[offset + 1] & 0xFF) << 16
        | (data[offset + 2] & 0xFF) << 8
        | (data[offset + 3] & 0xFF);
  }

  /**
   * Peeks a window of up to 20000 bytes from the current input position and compares the SCR of
   * each pack header in it against the target.
   */
  private static final class PsTimestampSearcher implements TimestampSeeker {

    private final TimestampAdjuster timestampAdjuster;
    private final ParsableByteArray buffer;

    private PsTimestampSearcher(TimestampAdjuster timestampAdjuster) {
      this.timestampAdjuster = timestampAdjuster;
      buffer = new ParsableByteArray();
    }

    /**
     * Walks pack headers in order. If the first SCR already passes the target, the result is
     * overestimated. If a later SCR passes it, the result is the previous pack. If every SCR is
     * earlier, the result is underestimated at the end of the last pack. If no SCR is found, there
     * is no timestamp. Returned positions are absolute: bufferStartPosition plus the offset in the
     * buffer.
     */
    private TimestampSearchResult findSeekResult(
        ParsableByteArray data, long targetTimestampUs, long bufferStartPosition) {
      int lastPacketEnd = -1;
      int lastRecordedPos = -1;
      long lastTimestampUs = -9223372036854775807L;

      // A start code needs four bytes, so a shorter tail is never examined.
      while (data.bytesLeft() >= 4) {
        int startCode = readStartCode(data.getData(), data.getPosition());


        // Resyncs one byte at a time until a pack start code lines up.
        if (startCode != 0x1BA) {
          data.skipBytes(1);
          continue;
        }

        data.skipBytes(4); // Skip start code
        // readScr restores the position, so data still points at the SCR field after this call.
        long timestampPosition = PsScrReader.readScr(data);

        if (timestampPosition != -9223372036854775807L) {
          long timestampUs = timestampAdjuster.adjustTsTimestamp(timestampPosition);
          if (timestampUs > targetTimestampUs) {
            if (lastTimestampUs == -9223372036854775807L) {
              return TimestampSearchResult.overestimatedResult(
                  timestampUs, bufferStartPosition);
            }
            // lastRecordedPos is the offset of the previous pack's SCR field, just past its start
            // code.
            return TimestampSearchResult.targetFoundResult(
                bufferStartPosition + lastRecordedPos);
          } else if (timestampUs + 100000 > targetTimestampUs) {
            // Within 100 ms of the target.
            return TimestampSearchResult.targetFoundResult(
                bufferStartPosition + data.getPosition());
          }
          lastRecordedPos = data.getPosition();
          lastTimestampUs = timestampUs;
        }

        // Runs even when the SCR was rejected. skipPacketHeader always moves forward, so the loop
        // cannot stall.
        skipPacketHeader(data);
        lastPacketEnd = data.getPosition();
      }

      // The underestimate resumes from the end of the last pack that was walked, not from its SCR.
      if (lastTimestampUs != -9223372036854775807L) {
        return TimestampSearchResult.underestimatedResult(
            lastTimestampUs, bufferStartPosition + lastPacketEnd);
      } else {
        return TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
      }
    }
    /**
     * Skips the rest of the pack header, an optional system header (0x1BB) and any PES packets. It
     * stops at the next pack start code, at an end code (0x1B9), or at bytes that are not a start
     * code. If a length field runs past the limit, the position jumps to the limit, which ends the
     * caller's loop.
     */
    private static void skipPacketHeader(ParsableByteArray data) {
      // On incomplete data the position is moved to the end of the buffer.
      int startPosition = data.getLimit();

      // Ten bytes remain in a pack header after its start code: nine SCR and mux rate bytes, then
      // the stuffing length byte.
      if (data.bytesLeft() < 10) {
        data.setPosition(startPosition);
        return;
      }

      // Skip the rest of the pack header up to the stuffing length byte
      data.skipBytes(9);
      // Only the low three bits hold the stuffing length, so at most 7 bytes are skipped.
      int packStuffingLength = data.readUnsignedByte() & 0x07;

      if (data.bytesLeft() < packStuffingLength) {
        data.setPosition(startPosition);
        return;
      }

      data.skipBytes(packStuffingLength);

      // Check for system header (optional after pack header)
      if (data.bytesLeft() < 4) {
        data.setPosition(startPosition);
        return;
      }

      int startCode = readStartCode(data.getData(), data.getPosition());
      if (startCode == 0x1BB) {
        data.skipBytes(4);
        // Skip remaining system header
        int systemHeaderLength = data.readUnsignedShort();
        // The system header length counts only the bytes after the length field.
        if (data.bytesLeft() < systemHeaderLength) {
          data.setPosition(startPosition);
          return;
        }
        data.skipBytes(systemHeaderLength);
      }

      // Skip any PES packets and find next pack header
      while (data.bytesLeft() >= 4) {
        int nextStartCode = readStartCode(data.getData(), data.getPosition());
        if (nextStartCode == 0x1BA) {
          // Found next pack header, position is correct
          break;
        }
        if (nextStartCode == 0x1B9) {
          // End code found
          break;
        }
        // Not a pack header or end code, check if it's a PES packet
        if ((nextStartCode >>> 8) != 0x000001) {
          // Not a valid start code
          break;
        }
        // It's a PES packet (or other stream), skip it
        data.skipBytes(4);
        if (data.bytesLeft() < 2) {
          data.setPosition(startPosition);
          return;
        }
        // The PES length counts the bytes after this field. A length of 0 leaves the position
        // right after it.
        int pesPacketLength = data.readUnsignedShort();
        // Skip the PES packet payload
        int skipTo = data.getPosition() + pesPacketLength;
        // Clamped to the limit, so a packet that runs past the window ends the scan instead of
        // reading out of bounds.
        data.setPosition(Math.min(data.getLimit(), skipTo));
      }
    }

    @Override
    public TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp)
        throws IOException {
      long inputPosition = input.getPosition();
      // Shrinks near the end of the input. For example, with 5000 bytes left, only 5000 bytes are
      // peeked.
      int bytesToSearch =
          (int) Math.min(20000L, input.getLength() - inputPosition);
      buffer.reset(bytesToSearch);
      input.peekFully(buffer.getData(), 0, bytesToSearch);
      return findSeekResult(buffer, targetTimestamp, inputPosition);
    }

    @Override
    public void onSeekFinished() {
      // Drops the window's array once seeking ends.
      buffer.reset(Util.EMPTY_BYTES);
    }
  }


}
