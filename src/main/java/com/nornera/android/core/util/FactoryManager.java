/*
 * Looks up a per-class replacement factory held in a static concurrent map.
 */
package com.nornera.android.core.util;

import com.nornera.android.core.annotations.AccessedByTests;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factories that replace the default construction of a class; a class without one is built as usual.
 */
public class FactoryManager
{
    @AccessedByTests
    private static final Map<Class<?>, ConstructorFactory> factories = new ConcurrentHashMap<>();

    public static ConstructorFactory getFactory(Class<?> type)
    {
        // Null when no factory is stored for the type; a null type throws, since ConcurrentHashMap
        // rejects null keys.
        return factories.get(type);
    }
}
