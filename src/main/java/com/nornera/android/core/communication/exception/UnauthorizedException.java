/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.nornera.android.core.communication.exception;

/**
 * The app is not registered for the service it asks for.
 */
public class UnauthorizedException extends Exception
{
    public UnauthorizedException(String message)
    {
        super(message);
    }
}
