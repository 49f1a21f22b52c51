package app.cache;

import androidx.core.view.c0_2;

import maps.MapFactory;

import java.util.Map;

public final class IntCache {
  private final Map cache = MapFactory.create();

  /**
   * A null key gives -1. An unseen key stores the value of c0_2.m() once, and later calls reuse
   * it.
   */
  public final int indexOf(String key) {
    if (key == null) {
      return -1;
    }
    Map data = this.cache;
    Object value = data.get(key);
    if (value == null) {
      value = c0_2.m();
      data.put(key, value);
    }

    return ((Number) value).intValue();
  }
}
