/*
 * Because it subclasses AdvertisementException, code catching that type also catches this one; it
 * adds no state of its own.
 */
package com.nornera.android.ads.exception;

/**
 * The view or manager asking for an ad cannot be served.
 */
public class AdvertisementRequestException extends AdvertisementException
{
    public AdvertisementRequestException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
