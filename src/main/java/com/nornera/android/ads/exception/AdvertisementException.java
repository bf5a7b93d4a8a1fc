package com.nornera.android.ads.exception;

/**
 * An ad, or a request for one, is not valid.
 */
public class AdvertisementException extends Exception
{
    public AdvertisementException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
