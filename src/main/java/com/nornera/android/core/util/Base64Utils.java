/*
 * Decodes a batch of Base64 strings into UTF-8 text, one output entry per input.
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class Base64Utils
{
    /**
     * Adds each Base64 string decoded as UTF-8 text to {@code out}; one that is not valid Base64 adds null.
     */
    public static void decode(Collection<String> encoded, Collection<String> out)
    {
        for (String value : encoded)
        {
            String decoded = null;
            try
            {
                // Both a malformed value (IllegalArgumentException) and a null element
                // (NullPointerException) leave decoded null, so list outputs stay aligned with the
                // input.
                decoded = new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
            }
            catch (IllegalArgumentException | NullPointerException e)
            {
            }
            out.add(decoded);
        }
    }
}
