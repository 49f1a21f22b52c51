/*
 * Keeps ArrayList storage but narrows contains, indexOf, lastIndexOf and remove to Element
 * arguments. Any other object is reported absent, as false or -1, without the list being searched.
 * The typed methods call the ArrayList versions through super, so the final overrides do not call
 * back into themselves.
 */
package app.typesystem;

import java.util.ArrayList;

public final class ElementList extends ArrayList implements ElementCollection {
  public ElementList(int initialCapacity) {
    super(initialCapacity);
  }

  public boolean containsElement(Element element) {
    return super.contains(element);
  }

  @Override
  public final boolean contains(Object element) {
    if (!(element instanceof Element)) {
      return false;
    }
    return this.containsElement((Element) element);
  }

  public int elementCount() {
    return super.size();
  }

  public int indexOfElement(Element element) {
    return super.indexOf(element);
  }

  public int lastIndexOfElement(Element element) {
    return super.lastIndexOf(element);
  }

  public boolean removeElement(Element element) {
    return super.remove(element);
  }

  @Override
  public final int indexOf(Object element) {
    if (!(element instanceof Element)) {
      return -1;
    }
    return this.indexOfElement((Element) element);
  }

  @Override
  public final int lastIndexOf(Object element) {
    if (!(element instanceof Element)) {
      return -1;
    }
    return this.lastIndexOfElement((Element) element);
  }

  @Override
  public final boolean remove(Object element) {
    if (!(element instanceof Element)) {
      return false;
    }
    return this.removeElement((Element) element);
  }

  @Override
  public final int size() {
    return this.elementCount();
  }
}
