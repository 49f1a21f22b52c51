/*
 * Reads EBML elements from an input and reports them to the listener that was set.
 */
package ebml;

import java.io.IOException;

import extractor.ExtractorInput;

interface EbmlReader {
  public void setListener(EbmlListener listener);
  public void reset();
  public boolean read(ExtractorInput input) throws IOException;
}
