package com.nornera.android.core.exception;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks its handlers, in the order they were added, what a failed response means.
 */
public class ErrorHandlerManager
{
    private final List<ErrorHandler> handlers = new CopyOnWriteArrayList<ErrorHandler>();

    public void addErrorHandler(ErrorHandler handler)
    {
        handlers.add(handler);
    }

    /**
     * The first handler's exception for the response, else a plain IOException naming the status.
     */
    public Exception toException(int statusCode, String responseBody)
    {
        for(ErrorHandler handler : handlers)
        {
            Exception exception = handler.toException(statusCode, responseBody);
            if(exception != null)
            {
                return exception;
            }
        }
        return new IOException("HTTP " + statusCode);
    }
}
