/*
 * Source that exposes a key, a string result delivered asynchronously as a Task, and a refresh
 * call.
 */
package app.data;

import com.google.android.gms.tasks.Task;

public interface DataSource {
    String getKey();
    Task<String> getResult();
    void refresh();
}
