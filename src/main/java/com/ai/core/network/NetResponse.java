/*
 * Pairs a parsed result with the request that produced it, so a listener that serves several
 * request ids can tell which answer this is.
 */
package com.ai.core.network;

/**
 * A parsed server answer to a {@link NetRequest}.
 */
public class NetResponse<T> {
    private final NetRequest request;
    private final T result;

    public NetResponse(NetRequest request, T result) {
        this.request = request;
        this.result = result;
    }

    public NetRequest getRequest() {
        return request;
    }

    public T getResult() {
        return result;
    }
}
