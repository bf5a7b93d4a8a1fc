/*
 * Holds the shared pieces for every component and ties their lifetime to the registry: start
 * registers and then starts a component, and an uncaught error unregisters it, which also stops
 * bus delivery to it. The worker thread is created and started on first request and then reused.
 */
package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.MessageHandler;
import com.nornera.android.location.visits.LocationSdk;

/**
 * What the location SDK's components share: the application context, the message bus, the component registry and
 * a worker thread for platform callbacks. {@link ConfigLoader} creates it once.
 */
public class LocationContext
{
    private static final String TAG = Logger.makeTag(LocationContext.class);

    private final Context context;
    private final ComponentRegistry registry = new ComponentRegistry();
    /**
     * Declared after registry because field initializers run in order and the bus needs the
     * registry built.
     */
    private final MessageBus messageBus = new MessageBus(registry);
    private MessageHandler worker;

    public LocationContext(Context context)
    {
        this.context = context.getApplicationContext();
    }

    public Context getContext()
    {
        return context;
    }

    public MessageBus getMessageBus()
    {
        return messageBus;
    }

    public ComponentRegistry getComponentRegistry()
    {
        return registry;
    }

    /**
     * The thread on whose looper platform callbacks such as location updates arrive.
     */
    public synchronized MessageHandler getWorker()
    {
        if (worker == null)
        {
            // A null exception handler leaves uncaught errors to the thread's default handling.
            worker = new MessageHandler("NorneRa Worker", null);
            worker.start();
        }
        return worker;
    }

    /**
     * Registers the component and starts it.
     */
    public void start(LifecycleComponent component)
    {
        // Registered before start, so anything the component publishes or awaits during start
        // already sees it as active.
        registry.register(component);
        component.start();
    }

    /**
     * A component's queue thread died of the given error: the error is reported against the location module and
     * the component leaves the registry.
     */
    public void handleUncaughtException(Thread thread, Throwable error, LifecycleComponent component)
    {
        CriticalErrorManager.notifyError(TAG, error, LocationSdk.LocationModules.LOCATION);
        registry.unregister(component);
    }
}
