/*
 * Holds fixed integer resource identifiers for three screen layouts.
 */
package app.resources;

public abstract class LayoutIds {
  public static final int SplashLayout = 2131492869;

  public static final int MainLayout = 2131492910;

  public static final int ListLayout = 2131492936;
}
