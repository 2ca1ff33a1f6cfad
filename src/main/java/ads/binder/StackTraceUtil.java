package ads.binder;

/**
 * Finds which of the app's classes asked for an ad.
 */
public final class StackTraceUtil {

    private StackTraceUtil() {
    }

    /**
     * Returns the class name of the first frame in the given package, or null when no frame is.
     */
    public static String resolveCaller(StackTraceElement[] stackTrace, String packageName) {
        for (StackTraceElement element : stackTrace) {
            String className = element.getClassName();
            if (className != null && className.startsWith(packageName + ".")) {
                return className;
            }
        }
        return null;
    }
}
