/*
 * Probes for an optional class by name with Class.forName and returns false instead of failing
 * when that class cannot be loaded.
 */
package com.nornera.android.ads.util;

/**
 * Tells whether optional SDKs are on the app's classpath.
 */
public class DependencyHelper
{
    /**
     * Looks for the location SDK's entry for ads, so nothing touches it when it is absent.
     */
    public static boolean isLocationSdkAvailable()
    {
        try
        {
            // The single-argument forName also runs the class's static initializers when the class
            // is found.
            Class.forName("com.nornera.android.location.InLocoPrivate");
            return true;
        }
        catch(ClassNotFoundException e)
        {
            return false;
        }
    }
}
