/*
 * A pair of callbacks for a request's outcome. NetworkManager calls exactly one of them per
 * attempt, and the error callback's answer decides whether a retry follows.
 */
package com.ai.core.network;

/**
 * Receives the outcome of a {@link NetRequest} on the network manager's handler.
 *
 * @param <T> type of the parsed response
 */
public interface NetListener<T> {
    /**
     * @return true when the error was handled; false has the request retried after its retry delay
     */
    boolean onNetError(NetError exception);

    boolean onNetFinished(NetResponse<T> response);
}
