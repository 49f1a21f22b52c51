/*
 * Declares a single release callback that implementing objects must supply.
 */
package app.cache;

public interface Releasable {
  void release();
}
