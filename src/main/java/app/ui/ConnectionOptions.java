/*
 * Holds a fixed set of connection settings built through the nested Builder. Values are set on a
 * Builder with void setters, so calls cannot be chained, and build copies them into a new
 * immutable ConnectionOptions. Getters only read those copies. Options not set keep the Builder's
 * defaults: retry off, maxRetries -1, timeout 0, redirects off, concurrency 1, no callback and
 * verbose off.
 */
package app.ui;

import smiley.SmileyItemActions;

@Deprecated
public final class ConnectionOptions {

    /**
     * One Builder can produce several ConnectionOptions. Each holds the values as they were when
     * build was called, so changes made later do not touch earlier results.
     */
    public static final class Builder {
        private boolean allowRetry = false;
        private int maxRetries = -1;
        private int timeout = 0;
        private boolean followRedirects = false;
        private int concurrency = 1;
        private SmileyItemActions callback;
        private boolean verbose = false;

        public void setAllowRetry(final boolean allowRetry) {
            this.allowRetry = allowRetry;
        }

        @Deprecated
        public void setMaxRetries(final int maxRetries) {
            this.maxRetries = maxRetries;
        }

        public void setTimeout(final int timeout) {
            this.timeout = timeout;
        }

        public void setFollowRedirects(final boolean followRedirects) {
            this.followRedirects = followRedirects;
        }

        public void setConcurrency(final int concurrency) {
            this.concurrency = concurrency;
        }

        public void setCallback(final SmileyItemActions callback) {
            this.callback = callback;
        }

        public void setVerbose(final boolean verbose) {
            this.verbose = verbose;
        }

        public ConnectionOptions build() {
            return new ConnectionOptions(this);
        }
    }

    private final boolean allowRetry;
    private final int maxRetries;
    private final int timeout;
    private final boolean followRedirects;
    private final int concurrency;
    private final SmileyItemActions callback;
    private final boolean verbose;

    /**
     * Package-private, so code outside app.ui must go through Builder.build.
     */
    ConnectionOptions(final Builder builder) {
        allowRetry = builder.allowRetry;
        maxRetries = builder.maxRetries;
        timeout = builder.timeout;
        followRedirects = builder.followRedirects;
        concurrency = builder.concurrency;
        callback = builder.callback;
        verbose = builder.verbose;
    }

    public int getConcurrency() {
        return concurrency;
    }

    @Deprecated
    public int getMaxRetries() {
        return maxRetries;
    }

    public int getTimeout() {
        return timeout;
    }

    public SmileyItemActions getCallback() {
        return callback;
    }

    public boolean isFollowRedirects() {
        return followRedirects;
    }

    public boolean isAllowRetry() {
        return allowRetry;
    }

    public boolean isVerbose() {
        return verbose;
    }
}
