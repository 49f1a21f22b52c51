/*
 * Three variance directions; toString gives in, out, or, for INV, an empty string.
 */
package app.typesystem;

public enum Direction {
  IN("in"),
  OUT("out"),
  INV("");

  private final String label;

  private Direction(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return this.label;
  }
}
