package app.crystal;

import android.app.Activity;

import app.call.request.CrystalCountRequest;
import app.call.ui.UpdateListener;
import app.request.ConnectionChecker;

import com.velbetro.sayhi.ChatService;

/**
 * Holds the crystal balance last read from the server, as {crystals left, crystals earned in
 * total}.
 */
public final class CrystalBalanceProvider {

    private static final CrystalBalanceProvider instance = new CrystalBalanceProvider();

    private volatile long[] counts;

    private CrystalBalanceProvider() {
    }

    public static CrystalBalanceProvider getInstance() {
        return instance;
    }

    /**
     * Returns the counts already known, or null before the first answer, and asks the server
     * again on ChatService.executor. The listener is called there: 0 with a new long[] of the
     * counts, or the error code with null (103 without a session, 19235 without a network).
     */
    public long[] getCrystalCounts(final Activity activity, final UpdateListener listener) {
        ChatService.executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!ConnectionChecker.checkPreconditions(activity, listener)) {
                    return;
                }
                try {
                    final CrystalCountRequest request = new CrystalCountRequest(activity);
                    final int code = request.execute();
                    if (code != 0) {
                        listener.onUpdate(code, null);
                        return;
                    }
                    final long[] result = new long[]{request.response.getLong("c"), request.response.getLong("t")};
                    counts = result;
                    listener.onUpdate(0, result);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onUpdate(888, null);
                }
            }
        });
        return counts;
    }
}
