/*
 * Static logging helpers that write under the tag "Ads", passing each call through isLoggable, so
 * warnings and errors always go out while debug output depends on the tag's configured level.
 * Plain debug, error and warn messages longer than 4000 characters are cut by a shared
 * LogMessageSplitter and written piece by piece, the first piece under "Ads" and the rest under
 * "Ads-cont". The variants that take a Throwable log it in a single call, and warnException builds
 * a fixed message tagged with a stack position.
 */
package ads.binder;

import android.util.Log;

import java.util.Iterator;

public final class AdsLogger
{
    /**
     * Shared by every split call and created once, when the class loads.
     */
    protected static final LogMessageSplitter splitter = LogMessageSplitter.create();


    /**
     * Reads the current thread's stack and, when at least four frames exist, appends the line
     * number of the frame at index 3; with fewer frames the message carries no line number.
     */
    static String getCallerInfo()
    {
        StackTraceElement[] elements=Thread.currentThread().getStackTrace();
        return elements.length >=4  ? "#007 Could not call remote method. @" +  elements[3].getLineNumber() : "#007 Could not call remote method.";
    }

    public static void debug(String msg)
    {
        if (isLoggable(Log.DEBUG))
        {
            // Messages longer than 4000 characters are logged in pieces
            if (msg != null && msg.length() > 4000)
            {
                // Tracks whether the next piece is the first, since only the first piece gets the
                // plain tag.
                boolean first = true;
                Iterator it = LogMessageSplitter.split(splitter, msg);

                while (it.hasNext())
                {
                    String sub = (String) it.next();

                    if (first)
                    {
                        Log.d("Ads", sub);
                        first = false;
                    }
                    else
                    {
                        Log.d("Ads-cont", sub);
                    }
                }
            }
            else
            {
                Log.d("Ads", msg);
            }

        }
    }

    public static void error(String msg)
    {
        if (isLoggable(Log.ERROR))
        {
            if (msg != null && msg.length() > 4000)
            {
                boolean first = true;
                Iterator it = LogMessageSplitter.split(splitter, msg);

                while (it.hasNext())
                {
                    String sub = (String) it.next();

                    if (first)
                    {
                        Log.e("Ads", sub);
                        first = false;
                    }
                    else
                    {
                        Log.e("Ads-cont", sub);
                    }
                }
            }
            else
            {
                Log.e("Ads", msg);
            }

        }
    }

    public static void errorWithCause(String msg, Throwable thr)
    {
        if (isLoggable(Log.ERROR))
        {
            Log.e("Ads", msg, thr);
        }
    }

    public static void warn(String msg)
    {
        if (isLoggable(Log.WARN))
        {
            if (msg != null && msg.length() > 4000)
            {
                boolean first = true;
                Iterator it = LogMessageSplitter.split(splitter, msg);

                while (it.hasNext())
                {
                    String sub = (String) it.next();

                    if (first)
                    {
                        Log.w("Ads", sub);
                        first = false;
                    }
                    else
                    {
                        Log.w("Ads-cont", sub);
                    }
                }
            }
            else
            {
                Log.w("Ads", msg);
            }

        }
    }

    public static void warnWithCause(String msg, Throwable thr)
    {
        if (isLoggable(Log.WARN))
        {
            Log.w("Ads", msg, thr);
        }
    }

    public static void warnException(Exception e)
    {
        if (isLoggable(Log.WARN))
        {
            // A null exception still logs the caller message, just without a stack trace.
            if (e!=null)
            {
                warnWithCause(getCallerInfo(), e);
            }
            else
            {
                warn(getCallerInfo());
            }
        }
    }

    // Warnings and errors are always loggable
    public static boolean isLoggable(int level)
    {
        // DEBUG, VERBOSE and INFO fall through to Log.isLoggable for the "Ads" tag, which follows
        // the device's per-tag log level setting.
        return level >= Log.WARN || Log.isLoggable("Ads", level);
    }
}
