/*
 * Builds the points request from a token, a text value, a gt flag and a numeric id, and keeps that
 * id as the timestamp it reports. The constructor fills the request parameters straight away.
 * getPath only supplies the fixed endpoint. TrackingInstant.hasSession decides which key
 * identifies the caller and whether the query goes as a plain ed parameter or as an encrypted
 * body.
 */
package app.api.request;

import android.content.Context;

import app.billing.AppUtil;
import app.buddy.CdnConfig;
import app.call.ui.TimestampSource;
import app.request.BaseRequest;
import app.request.ConnectionChecker;
import app.request.LoginRequest;

import live.brainbattle.TrackingInstant;

public final class GetPointsRequest extends BaseRequest implements TimestampSource
{
    /**
     * The equals field {@code m}.
     */
    public final long timestamp;

	public GetPointsRequest(final Context ctx, final String s, final String token, final int gt, long gid)
	{
		super(false, true);

        // The same gid is also sent below as the m value, so getTimestamp returns the id of this
        // request.
        timestamp = gid;

        // Only the text after the first underscore is sent as d, so "abc_42" gives "42"; a token
        // with no underscore is sent whole.
        final int idx = token.indexOf('_');
        final String user = idx > -1 ? token.substring(idx + 1) : token;

		final StringBuilder sb = new StringBuilder();

		// Read once, so the key choice and the encoding choice below always agree.
		boolean hasSession = TrackingInstant.hasSession();

			sb.append("s").append("=").append(
					hasSession  ? ConnectionChecker.sessionId : ConnectionChecker.apiKey).append("&")
					.append("d").append("=").append(user)
					.append("&").append("m").append("=")
					.append(gid).append("&").append("t")
					.append("=").append(s).append("&")
					.append("gt").append("=").append(gt)
					.append("&");
			AppUtil.appendSystemParams(ctx, sb);

			// With a session the query is put in ed as it is. Without one it is encrypted with
			// LoginRequest.encrypt, set as the body, and an int parameter is added as well.
			if(hasSession)
				params.putString("ed", sb.toString());
			else
			{
				params.setEncryptedBody(LoginRequest.encrypt(sb.toString()));
				params.putInt(1, "A");
			}

	}



    @Override
	protected final String getPath()
	{
		return new StringBuilder().append(CdnConfig.cdnBaseUrl).append("app.example/sg").toString();
	}

    @Override
    public long getTimestamp()
    {
        return this.timestamp;
    }
}
