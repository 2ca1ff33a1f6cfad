package ads.binder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Cuts a log message into pieces of at most 4000 characters, the most one log entry holds.
 */
public final class LogMessageSplitter {
    private static final int MAX_LENGTH = 4000;

    private LogMessageSplitter() {
    }

    public static LogMessageSplitter create() {
        return new LogMessageSplitter();
    }

    public static Iterator split(LogMessageSplitter splitter, String message) {
        List<String> pieces = new ArrayList<>();
        for (int start = 0; start < message.length(); start += MAX_LENGTH) {
            pieces.add(message.substring(start, Math.min(message.length(), start + MAX_LENGTH)));
        }
        return pieces.iterator();
    }
}
