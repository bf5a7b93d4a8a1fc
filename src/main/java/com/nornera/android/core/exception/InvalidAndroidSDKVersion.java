package com.nornera.android.core.exception;

/**
 * The device runs an Android version the SDK does not support.
 */
public class InvalidAndroidSDKVersion extends Exception
{
    public InvalidAndroidSDKVersion(String message)
    {
        super(message);
    }
}
