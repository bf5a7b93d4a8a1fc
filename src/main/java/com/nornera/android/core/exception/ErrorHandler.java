package com.nornera.android.core.exception;

/**
 * Recognises the errors that a service answers with and turns them into exceptions.
 */
public interface ErrorHandler
{
    /**
     * The exception that the failed response stands for, or null when this handler does not know it.
     */
    Exception toException(int statusCode, String responseBody);
}
