package com.nornera.android.core.exception;

/**
 * A model could not be mapped to or from its serialized form.
 */
public class InvalidMappingException extends Exception
{
    public InvalidMappingException(String message)
    {
        super(message);
    }

    public InvalidMappingException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
