/*
 * Receives callbacks as an EBML reader walks the input: it classifies element IDs, is told where
 * each master element starts and ends, gets decoded integer, float and string values, and reads
 * binary contents itself from the input.
 */
package ebml;

import common.ParserException;

import java.io.IOException;

import extractor.ExtractorInput;

/**
 * Listener for EBML element events.
 */
public interface EbmlListener {

  public int getElementType(int id);

  public boolean isLevel1Element(int id);

  public void startMasterElement(int id, long contentPosition, long contentSize)
      throws ParserException;

  public void endMasterElement(int id) throws ParserException;

  public void integerElement(int id, long value)
      throws ParserException;

  public void floatElement(int id, double value)
      throws ParserException;

  public void stringElement(int id, String value)
      throws ParserException;

  public void readBinaryElement(int id, int contentsSize, ExtractorInput input)
      throws IOException;

}
