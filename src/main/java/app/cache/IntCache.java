package app.cache;

import androidx.core.view.ViewCompat;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IntCache {
  private final Map cache = new LinkedHashMap();

  /**
   * A null key gives -1. An unseen key stores the value of ViewCompat.generateViewId() once, and
   * later calls reuse it.
   */
  public final int indexOf(String key) {
    if (key == null) {
      return -1;
    }
    Map data = this.cache;
    Object value = data.get(key);
    if (value == null) {
      value = ViewCompat.generateViewId();
      data.put(key, value);
    }

    return ((Number) value).intValue();
  }
}
