/*
 * Tracks which lifecycle components are live in a concurrent set, so registration and lookups can
 * come from several threads without a lock.
 */
package com.nornera.android.location;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The components that run in a {@link LocationContext}. Only registered components receive published events.
 */
public class ComponentRegistry
{
    private final Set<LifecycleComponent> components = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public void register(LifecycleComponent component)
    {
        // Membership goes by equals and hashCode; registering twice keeps one entry.
        components.add(component);
    }

    public void unregister(LifecycleComponent component)
    {
        components.remove(component);
    }

    /**
     * True from registration until the component is unregistered.
     */
    public boolean isActive(LifecycleComponent component)
    {
        return components.contains(component);
    }
}
