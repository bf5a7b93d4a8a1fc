package com.nornera.android.core.exception;

/**
 * The SDK's general error, handed to listeners.
 */
public class NorneRaException extends Exception
{
    public NorneRaException(String message)
    {
        super(message);
    }

    public NorneRaException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
