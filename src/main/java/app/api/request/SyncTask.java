/*
 * Runs a ResultCallback request with a token and reports the result code to an optional listener.
 * If anything throws, 159 is reported in place of a code.
 */
package app.api.request;

import android.app.Activity;
import android.content.Context;

import app.call.ui.UpdateListener;

final class SyncTask implements Runnable
{

    final Context context;
    final String token;
    final boolean force;
    final UpdateListener callback;

    @Override
    public final void run()
    {
        try
        {
            // force and token come from the constructor. With the only constructor shown, force is
            // always false.
            final int r = (new ResultCallback(this.context, this.force, this.token)).request();
            if (callback != null)
            {
                callback.onUpdate(r, null);
            }
        }
        catch (final Exception e)
        {
            e.printStackTrace();
            // The listener is told of failures as well, so it is called once whichever path is
            // taken.
            if (callback != null)
            {
                callback.onUpdate(159, null);
            }
        }
    }

    /**
     * Leaves callback null, so tasks built here report to no listener.
     */
    SyncTask(Activity context, String token)
    {
        this.context = context;
        this.token = token;
        this.force = false;
        this.callback = null;
    }
}
