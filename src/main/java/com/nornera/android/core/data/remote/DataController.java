package com.nornera.android.core.data.remote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stores events in its storage and, once transmissions are enabled, sends all stored events to the configured
 * service at every interval, on its own thread. Events are removed only when the service has accepted them, so a
 * failed transmission keeps them for the next one.
 */
public class DataController
{
    private final Context context;
    private final DataControllerConfig config;
    private final DatabaseStorage storage;
    private final JSONProcessor processor;
    private final DataRequestor requestor;
    private final Thread.UncaughtExceptionHandler exceptionHandler;
    private final ScheduledExecutorService transmitter;
    private ScheduledFuture<?> transmissions;

    private DataController(Builder builder)
    {
        context = builder.context.getApplicationContext();
        config = builder.config;
        storage = builder.storage;
        processor = builder.processor;
        requestor = builder.requestor;
        exceptionHandler = builder.exceptionHandler;
        final String threadName = "nornera-" + builder.id;
        transmitter = Executors.newSingleThreadScheduledExecutor(runnable ->
        {
            Thread thread = new Thread(runnable, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Stores the event under its group; it is transmitted with the rest of the stored events.
     */
    public void addEvent(int groupId, Map<String, Serializable> event)
    {
        storage.insert(groupId, processor.toJson(event));
    }

    /**
     * Starts transmitting at once and then at every configured interval, or stops transmitting.
     */
    public synchronized void enableTransmissionsInterval(boolean enabled)
    {
        if(transmissions != null)
        {
            transmissions.cancel(false);
            transmissions = null;
        }
        if(enabled)
        {
            transmissions = transmitter.scheduleWithFixedDelay(this::transmit, 0,
                    config.getTransmissionIntervalMillis(), TimeUnit.MILLISECONDS);
        }
    }

    private void transmit()
    {
        try
        {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity.getActiveNetworkInfo();
            if(network == null || !network.isConnected())
            {
                return;
            }
            LinkedHashMap<Long, String> events = storage.readAll();
            if(!events.isEmpty()
                    && requestor.post(config.getService(), processor.toRequestBody(events.values())))
            {
                storage.deleteUpTo(Collections.max(events.keySet()));
            }
        }
        catch(Throwable t)
        {
            exceptionHandler.uncaughtException(Thread.currentThread(), t);
        }
    }

    public static class Builder
    {
        private Context context;
        private DataControllerConfig config;
        private DatabaseStorage storage;
        private JSONProcessor processor;
        private DataRequestor requestor;
        private String id;
        private Thread.UncaughtExceptionHandler exceptionHandler;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setDataControllerConfig(DataControllerConfig config)
        {
            this.config = config;
            return this;
        }

        public Builder setStorage(DatabaseStorage storage)
        {
            this.storage = storage;
            return this;
        }

        public Builder setProcessor(JSONProcessor processor)
        {
            this.processor = processor;
            return this;
        }

        public Builder setRequestor(DataRequestor requestor)
        {
            this.requestor = requestor;
            return this;
        }

        /**
         * Names the controller's thread.
         */
        public Builder setId(String id)
        {
            this.id = id;
            return this;
        }

        public Builder setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
        {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public DataController build()
        {
            return new DataController(this);
        }
    }
}
