/*
 * Describes one request by its id, URL and retry settings. The sender reads the URL, and a
 * listener may change the retry delay before it returns false from its error callback, so that the
 * next attempt waits that long.
 */
package com.ai.core.network;

/**
 * One server request: its id tells the listener what was asked for, its retry policy and delay
 * how it is repeated after an error that was not handled.
 */
public class NetRequest {
    private final int requestId;
    private final String url;
    private final int retryPolicy;
    /** Milliseconds before a retry, until a listener sets its own. */
    private int retryDelay = 60 * 1000;

    public NetRequest(int requestId, String url, int retryPolicy) {
        this.requestId = requestId;
        this.url = url;
        this.retryPolicy = retryPolicy;
    }

    public int getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public int getRetryPolicy() {
        return retryPolicy;
    }

    public int getRetryDelay() {
        return retryDelay;
    }

    /**
     * The delay is not final so that a listener can change the wait before the next attempt.
     * NetworkManager reads it only when it schedules that retry.
     */
    public void setRetryDelay(int retryDelay) {
        this.retryDelay = retryDelay;
    }
}
