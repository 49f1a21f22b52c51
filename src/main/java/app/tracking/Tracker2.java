package app.tracking;

import lists.ListUtils;

import java.util.ArrayList;

final class Tracker2 {
  private final ArrayList items = new ArrayList();

  public Tracker2() {}

  public final void clearAll() {
    int lastIndex = ListUtils.lastIndex(this.items);
    // Only a non-empty list gets here: its last item is handed over, then this aborts.
    if (-1 < lastIndex) {
      android.support.v4.media.session.b_2.a(this.items.get(lastIndex));
      // throw null raises a NullPointerException, so this branch never returns normally.
      throw null;
    }
  }
}
