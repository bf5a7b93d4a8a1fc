/*
 * Keeps app geofences in a persistent store and exchanges requests with a lower layer over the
 * message bus. `start` subscribes to intents and to `GeofenceOperation` messages. Adds and
 * removals publish a `GeofenceRequestEvent` whose result handler then answers the caller's
 * response listener and updates the store. When a geofencing intent arrives, the triggering
 * geofence ids are grouped by the class name of each listener's owner. Each registered listener
 * gets its own `GeofenceEvent`, then one event with every triggered geofence is published. `pause`
 * re-requests all stored geofences while the component is active; `stop` clears listeners, then
 * unregisters.
 */
package com.nornera.android.location.visits;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.GeofencingEvent;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.location.EventHandler;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.IntentEvent;
import com.nornera.android.location.LifecycleComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.geofencing.GeofenceConverter;
import com.nornera.android.location.geofencing.GeofencingChecker;
import com.nornera.android.location.geofencing.GeofencingIntent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class GeofenceManager implements LifecycleComponent, Thread.UncaughtExceptionHandler
{

    private static final String TAG = Logger.makeTag(GeofenceManager.class);

    /**
     * Filled by `addGeofences` and emptied only by `stop`; the removal paths leave entries in
     * place. Duplicates are allowed, so a handler added twice is visited twice in
     * `handleGeofencingEvent`.
     */
    private Collection<EventHandler<GeofenceEvent>> listeners;

    private LocationContext locationComponent;

    @VisibleForTesting
    GeofenceDatabase geofenceStore;

    @VisibleForTesting
    protected GeofenceManager(LocationContext locationComponent)
    {
        this.locationComponent = locationComponent;
        this.geofenceStore = GeofenceDatabase.getInstance(locationComponent.getContext(), this);

        // Registration is what `pause` later checks with `isActive`, and what `stop` undoes.
        this.locationComponent.getComponentRegistry().register(this);

        listeners = new ArrayList<>();
    }

    @Override
    public void start()
    {
        // Intents are not handled inline; `handleIntent` re-posts the work onto the bus.
        locationComponent.getMessageBus().subscribe(IntentEvent.class, new EventListener<IntentEvent>(this)
        {
            @Override
            public void onEvent(IntentEvent event)
            {
                handleIntent(event.getIntent());
            }
        });

        locationComponent.getMessageBus().subscribe(GeofenceOperation.class, new EventListener<GeofenceOperation>(this)
        {
            @Override
            public void onEvent(GeofenceOperation event)
            {
                // Code 1 adds and code 2 removes; any other type, including the default 0 of an
                // unset builder, is ignored.
                switch (event.getType())
                {
                    case 1:
                        addGeofences(event.getGeofences(), event.getResponseListener(), event.getEventListener());
                        break;

                    case 2:
                        // When an event listener is given, the removal covers every geofence
                        // stored under its owner's class name, and the operation's own geofence
                        // collection is ignored.
                        if (event.getEventListener() != null)
                        {
                            removeGeofencesForListener(event.getResponseListener(), event.getEventListener());
                        }
                        else
                        {
                            removeGeofences(event.getGeofences(), event.getResponseListener());
                        }
                        break;
                }
            }
        });
    }

    @VisibleForTesting
    protected void addGeofences(final Collection<GeofenceData> geofences,
                                final EventHandler<GeofenceResponse> responseListener,
                                @NonNull final EventHandler<GeofenceEvent> eventListener)
    {
        // If geofencing is unavailable, `finishAdd` sends the caller a default error and deletes
        // the given geofences from the store; the event listener is not added.
        if (GeofencingChecker.isAvailable(locationComponent.getContext()))
        {
            if (geofences != null)
            {
                // The geofences are stored before the request is published, keyed by the owner's
                // class name. A failed request must therefore delete them again, which `onError`
                // does through `finishAdd`.
                geofenceStore.insertGeofences(geofences, eventListener.getOwner().getClass().getName());

                // Register the new geofences
                EventHandler listener = new EventHandler<GeofenceResultEvent>(this)
                {
                    @Override
                    public void onResult(GeofenceResultEvent event)
                    {
                        // Success only notifies; the geofences stay in the store, so `pause` can
                        // restore them later.
                        notifyAdded(geofences, responseListener);
                    }

                    @Override
                    public void onError(LocationError error)
                    {
                        finishAdd(geofences, responseListener);
                    }
                };

                GeofenceRequestEvent requestEvent = new GeofenceRequestEvent(1, geofences, listener);
                locationComponent.getMessageBus().publish(requestEvent);
            }

            // Runs even when `geofences` is null, so an add operation without geofences just
            // registers the listener for future events.
            listeners.add(eventListener);
        }
        else
        {
            finishAdd(geofences, responseListener);
        }

    }

    @VisibleForTesting
    void removeGeofences(final Collection<GeofenceData> geofences,
                         final EventHandler<GeofenceResponse> responseListener)
    {
        // Store entries are deleted only when the removal succeeds; on error the caller gets a
        // default error and the store is untouched.
        GeofenceRequestEvent requestEvent = createRemoveRequest(geofences, responseListener);
        locationComponent.getMessageBus().publish(requestEvent);
    }

    @VisibleForTesting
    void removeGeofencesForListener(EventHandler<GeofenceResponse> responseListener, EventHandler<GeofenceEvent> eventListener)
    {
        // Every listener whose owner has the same class shares one set of stored geofences, so
        // this removes all of them.
        Collection<GeofenceData> geofencesToRemove = geofenceStore.getGeofencesByListener(eventListener.getOwner().getClass().getName());
        GeofenceRequestEvent requestEvent = createRemoveRequest(geofencesToRemove, responseListener);
        locationComponent.getMessageBus().publish(requestEvent);
    }

    @Override
    public void stop()
    {
        // The clear runs in a task posted to the bus. Unregistering is posted from inside that
        // task, so it can only happen after the listeners are cleared.
        locationComponent.getMessageBus().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                listeners.clear();

                locationComponent.getMessageBus().post(GeofenceManager.this, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        locationComponent.getComponentRegistry().unregister(GeofenceManager.this);
                    }
                });
            }
        });
    }

    @Override
    public void release()
    {
    }

    @Override
    public void pause()
    {
        // After `stop` has unregistered this component, `isActive` fails and nothing is restored.
        locationComponent.getMessageBus().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                if (locationComponent.getComponentRegistry().isActive(GeofenceManager.this))
                {
                    restoreGeofences();
                }
            }
        });
    }

    @VisibleForTesting
    void handleGeofencingEvent(GeofencingEvent event)
    {
        // Example: triggering ids a, b and c, where the store maps a and b to owner class X and c
        // to Y. A listener owned by X gets an event with a and b, while a listener owned by Z gets
        // none. The broadcast below then carries all three.
        List<String> activeRequestIds = GeofenceConverter.toRequestIds(event.getTriggeringGeofences());

        Map<String, Collection<String>> requestIdsByListener = geofenceStore.groupIdsByListenerName(activeRequestIds);

        for (EventHandler<GeofenceEvent> listener : listeners)
        {
            // The lookup key is the owner's class name, matching the key `addGeofences` used when
            // storing.
            Collection<String> listenerRequestIds = requestIdsByListener.get(listener.getOwner().getClass().getName());
            if (listenerRequestIds != null)
            {
                GeofenceEvent geofenceEvent = new GeofenceEvent(event.getTriggeringLocation(), event.getGeofenceTransition(), geofenceStore.getGeofencesById(listenerRequestIds));
                // Sent only to this listener, so no other handler sees another owner's geofences
                // in this event.
                locationComponent.getMessageBus().publish(geofenceEvent, Collections.singletonList(listener));
            }
        }
        // Published with no target list, unlike the per-listener events above.
        GeofenceEvent geofenceEvent = new GeofenceEvent(event.getTriggeringLocation(), event.getGeofenceTransition(), geofenceStore.getGeofencesById(activeRequestIds));
        locationComponent.getMessageBus().publish(geofenceEvent);
    }

    /**
     * Shared by the unavailable path and the failed-request path. It reports a default error and
     * rolls the store back; a null collection skips the delete.
     */
    private void finishAdd(Collection<GeofenceData> geofences, EventHandler<GeofenceResponse> responseListener)
    {

        if (responseListener != null)
        {
            locationComponent.getMessageBus().publish(LocationError.defaultError(), Collections.singletonList(responseListener));
        }

        if (geofences != null)
        {
            geofenceStore.deleteGeofences(geofences);
        }
    }

    /**
     * Leaves the store as it is, because the geofences are now registered.
     */
    private void notifyAdded(Collection<GeofenceData> geofences, EventHandler<GeofenceResponse> responseListener)
    {
        if (responseListener != null)
        {
            GeofenceResponse response = new GeofenceResponse(1, geofences);
            locationComponent.getMessageBus().publish(response, Collections.singletonList(responseListener));
        }
    }

    /**
     * Answers with response type 2, then deletes the removed geofences from the store.
     */
    private void finishRemove(Collection<GeofenceData> geofences, EventHandler<GeofenceResponse> responseListener)
    {
        if (responseListener != null)
        {
            GeofenceResponse response = new GeofenceResponse(2, geofences);
            locationComponent.getMessageBus().publish(response, Collections.singletonList(responseListener));
        }

        if (geofences != null)
        {
            geofenceStore.deleteGeofences(geofences);
        }
    }

    /**
     * Used when a removal fails; only the error is reported, and the store keeps its entries.
     */
    private void notifyEmpty(EventHandler<GeofenceResponse> responseListener)
    {
        if (responseListener != null)
        {
            locationComponent.getMessageBus().publish(LocationError.defaultError(), Collections.singletonList(responseListener));
        }
    }

    private GeofenceRequestEvent createRemoveRequest(final Collection<GeofenceData> geofences,
                                                     final EventHandler<GeofenceResponse> responseListener)
    {
        // reports the result of the removal
        EventHandler listener = new EventHandler<GeofenceResultEvent>(this)
        {
            @Override
            public void onResult(GeofenceResultEvent event)
            {
                finishRemove(geofences, responseListener);
            }

            @Override
            public void onError(LocationError error)
            {
                notifyEmpty(responseListener);
            }
        };

        // Request type 2 mirrors the removal operation code.
        return new GeofenceRequestEvent(2, geofences, listener);
    }

    /**
     * Posts an add request for every stored geofence, so they are registered again. The store is
     * left as it is, and no one is told of the result.
     */
    private void restoreGeofences()
    {
        Collection<GeofenceData> allGeofences = geofenceStore.getAllGeofences();
        EventHandler listener = new EventHandler<GeofenceResultEvent>(this)
        {
            @Override
            public void onResult(GeofenceResultEvent event)
            {
            }

            @Override
            public void onError(LocationError error)
            {
            }
        };
        locationComponent.getMessageBus().publish(new GeofenceRequestEvent(1, allGeofences, listener));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        // Errors are handed to the location context with this manager as the source.
        locationComponent.handleUncaughtException(thread, e, this);
    }

    private void handleIntent(final Intent intent)
    {
        // Parsing happens in a posted task, not on the thread that delivered the intent.
        locationComponent.getMessageBus().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Only the geofencing action is handled; other actions fall through and are
                // ignored.
                switch (intent.getAction())
                {
                    case GeofencingIntent.ACTION_GEOFENCING:
                        GeofencingEvent geofencingEvent = PlayServicesGeofenceManager.getEventFromIntent(intent);
                        // Events that report an error are dropped without notifying anyone.
                        if (!geofencingEvent.hasError())
                        {
                            handleGeofencingEvent(geofencingEvent);
                        }
                        break;
                }
            }
        });
    }

    /**
     * If `FactoryManager` holds a factory for this class, it builds the instance. Otherwise each
     * call constructs a new manager, which registers itself with the component registry.
     */
    public static GeofenceManager getInstance(LocationContext locationComponent)
    {
        LocationModelFactory factory = (LocationModelFactory) FactoryManager.getFactory(GeofenceManager.class);
        if (factory == null)
        {
            return new GeofenceManager(locationComponent);
        }
        else
        {
            return (GeofenceManager) factory.create(locationComponent);
        }
    }
}
