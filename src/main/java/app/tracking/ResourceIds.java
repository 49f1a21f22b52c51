/*
 * Holds fixed integer resource identifiers for a list icon and title.
 */
package app.tracking;

public abstract class ResourceIds {
  public static final int ListIcon = 2131428099;

  public static final int ListTitle = 2131428547;
}
