/*
 * An immutable pair of two references, serializable only when both values are.
 */
package com.nornera.android.core.util;

import java.io.Serializable;

/**
 * Two values kept together, such as a tracking URL and its offset.
 */
public class Pair<F, S> implements Serializable
{
    private final F first;
    private final S second;

    /**
     * Either value may be null; no check is made.
     */
    public Pair(F first, S second)
    {
        this.first = first;
        this.second = second;
    }

    public F getFirst()
    {
        return first;
    }

    public S getSecond()
    {
        return second;
    }
}
