/*
 * Turns one ICY metadata block into a Metadata holding a single IcyInfo entry with the raw bytes,
 * the stream title and the stream URL. decode first reads the bytes as text, trying UTF-8 and then
 * Latin-1, and then scans that text for key='value'; pairs. The two decoders are fields reused
 * across calls, so each is reset after use. The buffer is rewound so that decode can still copy
 * its bytes afterwards.
 */
package app.metadata.icy;

import decoding.BaseMetadataDecoder;
import decoding.MetadataInput;

import text.AsciiText;
import text.CharsetConstants;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.icy.IcyInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class IcyMetadataDecoder extends BaseMetadataDecoder {
  /**
   * Flag 32 is Pattern.DOTALL, so values may span line breaks. The reluctant groups stop at the
   * first quote-semicolon, so StreamTitle='A';StreamUrl='B'; yields two matches.
   */
  private static final Pattern METADATA_PATTERN =
          Pattern.compile("(.+?)='(.*?)';", 32);
  private final CharsetDecoder utf8Decoder;
  private final CharsetDecoder latin1Decoder;

  public IcyMetadataDecoder() {
    this.utf8Decoder = CharsetConstants.UTF8.newDecoder();
    this.latin1Decoder = CharsetConstants.LATIN1.newDecoder();
  }

  /**
   * Returns null when the bytes are neither valid UTF-8 nor valid Latin-1; on every path the
   * buffer ends rewound.
   */
  private String decodeText(ByteBuffer buffer) {
    String res;
    try {
      res = this.utf8Decoder.decode(buffer).toString();
    } catch (CharacterCodingException e) {
      this.utf8Decoder.reset();
      ((Buffer) buffer).rewind();

      try {
        res = this.latin1Decoder.decode(buffer).toString();
      } catch (CharacterCodingException e1) {
        res = null;
      } finally {
        this.latin1Decoder.reset();
        ((Buffer) buffer).rewind();
      }
    } finally {
      this.utf8Decoder.reset();
      ((Buffer) buffer).rewind();
    }

    return res;
  }

  @Override
  protected Metadata decode(MetadataInput input, ByteBuffer buffer) {
    String data = this.decodeText(buffer);

    // Relies on decodeText having rewound the buffer, so the copy runs from position zero up to
    // the limit.
    byte[] rawMetadata = new byte[buffer.limit()];
    buffer.get(rawMetadata);

    // Text that cannot be decoded still yields an entry, carrying only the raw bytes.
    if (data == null) {
      Metadata.Entry[] entries = new Metadata.Entry[1];
      IcyInfo info = new IcyInfo(rawMetadata, null, null);
      entries[0] = info;
      return new Metadata(entries);
    }

    Matcher matcher = METADATA_PATTERN.matcher(data);
    String streamTitle = null;
    String streamUrl = null;

    // Each search resumes at the previous match's end; a repeated key keeps its last value.
    for (int position = 0; matcher.find(position); position = matcher.end()) {
      String key = matcher.group(1);
      String value = matcher.group(2);
      if (key == null) {
        continue;
      }

      // Keys compare without regard to case, so StreamTitle and STREAMTITLE both match.
      key = AsciiText.toLowerCase(key);
      if (key.equals("streamurl")) {
        streamUrl = value;
      } else if (key.equals("streamtitle")) {
        streamTitle = value;
      }
    }

    Metadata.Entry[] entries = new Metadata.Entry[1];
    IcyInfo info = new IcyInfo(rawMetadata, streamTitle, streamUrl);
    entries[0] = info;
    return new Metadata(entries);
  }
}
