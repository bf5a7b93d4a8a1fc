/*
 * A named switch that can only go from valid to invalid; because the flag is volatile, a
 * setInvalid on one thread is seen by isValid on others.
 */
package com.nornera.android.core;

/**
 * A part of the SDK that is valid (enabled) until it is marked invalid.
 */
public class Module
{
    private final String name;
    private volatile boolean valid = true;

    public Module(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setInvalid()
    {
        valid = false;
    }
}
