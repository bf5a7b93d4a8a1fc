/*
 * Carries a failed request as a checked exception: the error text becomes the exception message,
 * kept next to the status code and the request so a listener can decide whether to retry.
 */
package com.ai.core.network;

/**
 * A failed {@link NetRequest}: the HTTP status code (0 when no answer came) and what went wrong.
 */
public class NetError extends Exception {
    private final int statusCode;
    private final NetRequest request;

    public NetError(int statusCode, String error, NetRequest request) {
        super(error);
        this.statusCode = statusCode;
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getError() {
        return getMessage();
    }

    public NetRequest getRequest() {
        return request;
    }
}
