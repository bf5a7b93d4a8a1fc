package com.nornera.android.core.util;

/**
 * A factory that {@link FactoryManager} hands out in place of a class's default construction.
 */
public interface ConstructorFactory
{
}
