/*
 * Subscription callback base that pairs each onEvent with the component whose registration and
 * queue govern delivery.
 */
package com.nornera.android.location;

/**
 * Receives every published event of the class it subscribed to, on its component's queue, while the component is
 * registered.
 */
public abstract class EventListener<T>
{
    private final LifecycleComponent component;

    public EventListener(LifecycleComponent component)
    {
        this.component = component;
    }

    public abstract void onEvent(T event);

    public LifecycleComponent getComponent()
    {
        return component;
    }
}
