/*
 * A callback pair for one request: a result of any type on success, or a NorneRaException on
 * failure.
 */
package com.nornera.android.core.communication.interfaces;

import com.nornera.android.core.exception.NorneRaException;

/**
 * Hears how a request ended; called on the thread that ran the request.
 */
public interface RequestListener
{
    void onRequestFinished(Object result);

    void onRequestFailed(NorneRaException error);
}
