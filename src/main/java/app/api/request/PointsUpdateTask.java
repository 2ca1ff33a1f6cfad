/*
 * Runs a GetPointsRequest on the calling thread and then passes the outcome on. When gt is 0,
 * ChatService.handleSendResult decides whether points are applied. For any other gt, a zero result
 * code applies them and a non-zero code is broadcast as an error. Applied points update
 * BuddyStore's latest sequence and post an IntValue(2) event. The listener gets the result code
 * and the raw response unless an exception aborts the run first.
 */
package app.api.request;

import android.app.Activity;
import android.content.Context;

import app.buddy.BuddyStore;
import app.billing.IntValue;
import app.call.ui.UpdateListener;
import app.request.BaseRequest;

import com.velbetro.sayhi.ChatService;

import events.EventDispatcher;

import log.Logger;

public final class PointsUpdateTask implements Runnable
{
	public final Context context;
	public final String s, token;
	public final int gt;
	public final long gid;
	public final UpdateListener lis;
	

	@Override
	public final void run()
	{
		final Context ctx = this.context;
		final String u = this.s;
		final String t = this.token;
		final int gt = this.gt;
		final long gid = this.gid;
		final UpdateListener lis = this.lis;
		BaseRequest req;

		int r;
		try
		{
			req = new GetPointsRequest(ctx, u, t, gt, gid);
			r = req.execute();

			// The gt value was also sent with the request, and here it picks which way the result
			// is handled.
			if (gt == 0)
			{
				if (ChatService.handleSendResult(ctx, ctx.getContentResolver(),
						r, u,gid))
				{
					int pts;
					try
					{
						// If pts is missing or unreadable it becomes -1, but the update below
						// still goes ahead.
						pts = req.response.getInt("pts");
					}
					catch (final Exception e)
					{
						Logger.error("IRequest", "ERROR in getPoints left", e);
						pts = -1;
					}

					// This getLong has no local guard. If ts is missing, the exception reaches the
					// outer catch and the listener is never called.
					BuddyStore.updateLatestSeq(pts,
							req.response.getLong("ts"));

					EventDispatcher.getInstance().post(new IntValue(2));
				}

			}
			else
			{
				if(r == 0)
				{
				    int pts;
					try
					{
						pts = req.response.getInt("pts");
					}
					catch (final Exception e)
					{
					    try
                        {
                            Logger.error("IRequest", "ERROR in getPoints left", e);
                            pts = -1;
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                            // Returning here, or at the later return, skips the listener call
                            // below.
                            return;
                        }
					}

					try
                    {
                        BuddyStore.updateLatestSeq(pts, req.response.getLong("ts"));
                        EventDispatcher.getInstance().post(new IntValue(2));

                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        return;
                    }
				}
				else
				{
					// Failed requests with gt other than 0 are broadcast with an empty message.
					// The listener is still called afterwards.
					ChatService.resultNotifier.broadcastErrorCode(r, "");
				}
			}
            try
            {
                // This runs for every path that reaches it, including failures. A null listener
                // causes an exception that is caught and only printed.
                lis.onUpdate(r, req.response);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }


		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("WeakerAccess")
    public PointsUpdateTask(Activity ctx, String s, String token, int gt, long gid, UpdateListener lis)
	{
		context = ctx;
		this.s = s;
		this.token = token;
		this.gt = gt;
		this.gid = gid;
		this.lis = lis;
	}


}
