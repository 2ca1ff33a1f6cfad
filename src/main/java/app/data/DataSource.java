package app.data;

import app.async.LazyValue;

/**
 * A keyed source whose string result is read lazily through getResult.
 */
public interface DataSource {
    String getKey();
    LazyValue<String> getResult();
    void refresh();
}
