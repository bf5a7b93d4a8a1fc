/*
 * Holds the component a result or failure callback belongs to, next to the two abstract callbacks
 * subclasses implement.
 */
package com.nornera.android.location;

/**
 * Receives the answer to one request: a result or a failure, run on the owner's queue.
 */
public abstract class EventHandler<T>
{
    private final LifecycleComponent owner;

    public EventHandler(LifecycleComponent owner)
    {
        this.owner = owner;
    }

    public LifecycleComponent getOwner()
    {
        return owner;
    }

    public abstract void onResult(T result);

    public abstract void onError(LocationError error);
}
