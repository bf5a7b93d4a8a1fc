/*
 * Reports by reflection whether the support library's RecyclerView can be loaded, so callers use
 * it only when present.
 */
package com.nornera.android.core.util;

/**
 * Tells whether optional Android support library classes are on the class path.
 */
public class AndroidSupportDependencyHelper
{
    public static boolean isRecyclerViewAvailable()
    {
        return isClassAvailable("android.support.v7.widget.RecyclerView");
    }

    private static boolean isClassAvailable(String className)
    {
        try
        {
            // Loading also initializes the class; LinkageError covers a class that exists but
            // cannot link.
            Class.forName(className);
            return true;
        }
        catch(ClassNotFoundException | LinkageError e)
        {
            return false;
        }
    }
}
