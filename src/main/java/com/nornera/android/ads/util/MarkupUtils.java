/*
 * Checks that ad markup has any non-whitespace content, and treats null as empty.
 */
package com.nornera.android.ads.util;

public class MarkupUtils
{
    /**
     * Markup that shows something: not null and not only whitespace.
     */
    public static boolean isValid(String markup)
    {
        return markup != null && !markup.trim().isEmpty();
    }
}
