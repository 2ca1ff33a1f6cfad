/*
 * Declares four typed readers, each taking a string plus a value matching its result type.
 */
package ads.binder;

public interface FlagValueReader {
    String getString(String str, String str2);

    Double getDouble(String str, double d);

    Long getLong(long j, String str);

    Boolean getBoolean(String str, boolean z);
}
