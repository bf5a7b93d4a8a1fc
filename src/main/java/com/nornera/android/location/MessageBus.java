/*
 * Routes work and events onto single-thread queues, one per component. getHandlerThread creates
 * and starts a component's MessageHandler on first use, and every post, subscribed event and
 * handler answer goes through it, so one component's code never runs concurrently with itself.
 * publish looks subscribers up by the event's exact class and checks each listener's component
 * against the registry before queuing. The publish overloads that take handlers skip that check.
 * postFinal retires a component's queue, so a later post starts a fresh one.
 */
package com.nornera.android.location;

import com.nornera.android.core.util.MessageHandler;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The location SDK's message bus. Every component has its own queue thread, started on first use: work posted for a
 * component, the events it subscribed to and the answers to handlers it owns all run there, one at a time.
 * Uncaught exceptions on that thread go to the component when it is a {@link Thread.UncaughtExceptionHandler}.
 */
public class MessageBus
{
    private final ComponentRegistry registry;
    /**
     * A plain map guarded by synchronized (threads) in getHandlerThread and postFinal, so creating
     * and removing a queue never interleave.
     */
    private final Map<LifecycleComponent, MessageHandler> threads = new HashMap<>();
    /**
     * A concurrent map holding copy-on-write lists, so subscribe and publish may run on different
     * threads without a lock.
     */
    private final Map<Class<?>, List<EventListener<?>>> subscribers = new ConcurrentHashMap<>();

    public MessageBus(ComponentRegistry registry)
    {
        this.registry = registry;
    }

    public MessageHandler getHandlerThread(LifecycleComponent component)
    {
        synchronized (threads)
        {
            MessageHandler thread = threads.get(component);
            if (thread == null)
            {
                thread = new MessageHandler(component.getClass().getName(),
                    component instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) component : null);
                thread.start();
                // Keyed by component instance, so two instances of one class get separate queues.
                threads.put(component, thread);
            }
            return thread;
        }
    }

    public void post(LifecycleComponent component, Runnable task)
    {
        getHandlerThread(component).post(task);
    }

    public void postDelayed(LifecycleComponent component, Runnable task, long delay, TimeUnit unit)
    {
        // Goes straight to the underlying Handler, with the delay converted to milliseconds: 2
        // SECONDS becomes 2000 ms.
        getHandlerThread(component).getHandler().postDelayed(task, unit.toMillis(delay));
    }

    /**
     * Runs the task after the work already queued for the component, then ends its queue: what the task posts for
     * the component still runs, delayed work does not.
     */
    public void postFinal(final LifecycleComponent component, final Runnable task)
    {
        final MessageHandler thread = getHandlerThread(component);
        thread.post(() ->
        {
            task.run();
            // The entry is removed under the lock before quitting, so a later getHandlerThread
            // starts a new queue instead of returning the one being ended.
            synchronized (threads)
            {
                threads.remove(component);
                thread.quitSafely();
            }
        });
    }

    public <T> void subscribe(Class<T> type, EventListener<T> listener)
    {
        // Duplicates are not filtered: a listener subscribed twice gets each event twice.
        subscribers.computeIfAbsent(type, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * Hands the event to the listeners subscribed to its class; listeners of unregistered components are dropped.
     */
    @SuppressWarnings("unchecked")
    public void publish(final Event event)
    {
        // Matched by exact class, so a listener subscribed to a superclass does not get a subclass
        // event.
        List<EventListener<?>> listeners = subscribers.get(event.getClass());
        if (listeners != null)
        {
            for (final EventListener listener : listeners)
            {
                if (registry.isActive(listener.getComponent()))
                {
                    post(listener.getComponent(), () -> listener.onEvent(event));
                }
                else
                {
                    // The copy-on-write list allows removal during the loop; the loop keeps
                    // walking its snapshot, and later publishes no longer see the listener.
                    listeners.remove(listener);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void publish(final Event result, Collection<? extends EventHandler> handlers)
    {
        // No registry check here, unlike the subscription path: every handler's owner gets the
        // result on its own queue, which is started if needed.
        for (final EventHandler handler : handlers)
        {
            post(handler.getOwner(), () -> handler.onResult(result));
        }
    }

    public void publish(final LocationError error, Collection<? extends EventHandler> handlers)
    {
        for (final EventHandler handler : handlers)
        {
            post(handler.getOwner(), () -> handler.onError(error));
        }
    }
}
