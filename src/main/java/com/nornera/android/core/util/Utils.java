/*
 * Generates random identifiers as the 36-character string form of a version 4 UUID.
 */
package com.nornera.android.core.util;

import java.util.UUID;

public class Utils
{
    /**
     * A fresh random identifier (a UUID), unique for all practical purposes.
     */
    public static String generateIdentifier()
    {
        return UUID.randomUUID().toString();
    }
}
