/*
 * Holds the fixed integer resource identifier of the default style.
 */
package app.resources;

public abstract class StyleIds {
  public static final int DefaultStyle = 2131820567;
}
