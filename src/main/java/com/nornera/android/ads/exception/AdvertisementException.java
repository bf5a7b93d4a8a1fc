/*
 * Checked exception for invalid ads or ad requests. ERROR_HANDLER maps an HTTP status and response
 * body to an AdvertisementException for 400 and returns null for any other status.
 */
package com.nornera.android.ads.exception;

import com.nornera.android.core.exception.ErrorHandler;

/**
 * An ad, or a request for one, is not valid.
 */
public class AdvertisementException extends Exception
{
    /**
     * A service that answers 400 Bad Request found the ad request it was sent invalid.
     */
    public static final ErrorHandler ERROR_HANDLER = (statusCode, responseBody) -> statusCode == 400
            ? new AdvertisementException("Invalid request: " + responseBody, null) : null;

    public AdvertisementException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
