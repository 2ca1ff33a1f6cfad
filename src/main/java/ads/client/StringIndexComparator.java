/*
 * Singleton comparator that ranks strings by their index in SdkConfiguration.orderedValues.
 */
package ads.client;

import ads.config.SdkConfiguration;

import java.util.Comparator;
import java.util.List;

public final class StringIndexComparator implements Comparator {
  public static final StringIndexComparator INSTANCE = new StringIndexComparator();

  // Orders strings by their position in the configured list.
  @Override
  public final int compare(Object paramFirst, Object paramSecond) {
    String first = (String) paramFirst;
    String second = (String) paramSecond;
    List<String> list = SdkConfiguration.orderedValues;
    // A string missing from the list gets index -1 and sorts before all listed ones. For example,
    // indices 2 and 5 give -3, so the first sorts before the second.
    return list.indexOf(first) - list.indexOf(second);
  }

  private StringIndexComparator() {}
}
