/*
 * Compares two objects as ListItem through compareWith; objects of any other type throw
 * ClassCastException.
 */
package app.util;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
  @Override
  public final int compare(final Object o1, final Object o2) {
    final ListItem listItem1 = (ListItem) o1;
    final ListItem listItem2 = (ListItem) o2;

    return listItem1.compareWith(listItem2);
  }
}
