/*
 * Sends a sop call of type stamp as plain entity fields rather than an encrypted body: account
 * identifier, hashed password, nick name and latest message timestamp. getTimestamp returns that
 * same timestamp for TimestampSource users.
 */
package app.api.request;

import app.call.ui.TimestampSource;
import app.buddy.CdnConfig;
import app.request.BaseRequest;

/**
 * "sop" request with gt=stamp and op=sst.
 */
public final class StampRequest extends BaseRequest implements TimestampSource {
    private final long stamp;

    public StampRequest(final String emailOrCetelNumber, final String hashedPassword, String newNickname, final long latestMessageTimestamp, boolean fingerChange) {
        super(true, true);
        stamp = latestMessageTimestamp;
        mHttpEntity.putString("gt", "stamp");
        mHttpEntity.putString("op", "sst");
        mHttpEntity.putString("h", hashedPassword);
        mHttpEntity.putString("t", emailOrCetelNumber);
        mHttpEntity.putString("d", newNickname);
        // putLong and putInt take the value first and the key second, the reverse of putString.
        // pts=1 is added only when fingerChange is true, and of is always 2.
        mHttpEntity.putLong(latestMessageTimestamp, "m");
        if (fingerChange) {
            mHttpEntity.putInt(1, "pts");
        }
        mHttpEntity.putInt(2, "of");
    }

    @Override
    protected final String getUrl() {
        return CdnConfig.cdnBaseUrl + "sop";
    }

    @Override
    public final long getTimestamp() {
        return stamp;
    }
}
