package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdsSdkState;
import com.nornera.android.ads.core.AppConfig;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.profile.DeviceProfile;
import com.nornera.android.ads.profile.DeviceProfileProvider;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestOverviewListener;
import com.nornera.android.core.config.DataControllerConfig;
import com.nornera.android.core.data.local.database.DatabaseStorage;
import com.nornera.android.core.data.local.database.LazyCloseSQLiteOpenHelper;
import com.nornera.android.core.data.local.database.StorageOperation;
import com.nornera.android.core.data.remote.DataController;
import com.nornera.android.core.data.remote.DataRequestor;
import com.nornera.android.core.data.remote.JSONProcessor;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.models.Size;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.serialization.RequestOverviewSerialization;
import com.nornera.android.core.serialization.StorageOperationSerialization;
import com.nornera.android.core.util.SaltedDelayedTask;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Utils;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Singleton that turns SDK events into maps and hands them to a DataController, which stores them
 * in a local database and transmits them. It also receives request overviews and handles errors
 * from its own pipeline.
 */
public class AnalyticsLogger implements RequestOverviewListener, Thread.UncaughtExceptionHandler
{

    private static final String logTag = Logger.makeTag(AnalyticsLogger.class);

    private Context appContext;

    /**
     * All timestamps are sent in UTC. The 'Z' is a literal, so it is only correct because of the
     * time zone set just below.
     */
    private static final DateFormat timestampFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            Locale.ENGLISH);

    static
    {
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @AccessedByTests
    private static final ErrorHandlerManager errorHandlerManager;

    static
    {
        errorHandlerManager = new ErrorHandlerManager();
        errorHandlerManager.addErrorHandler(AdvertisementException.ERROR_HANDLER);
    }

    /**
     * Holds the single logger. It is an AtomicReference so that getInstance can publish it without
     * locking.
     */
    @AccessedByTests
    private static AtomicReference<AnalyticsLogger> instance = new AtomicReference<AnalyticsLogger>();

    @AccessedByTests
    private DataController dataController;

    @AccessedByTests
    private SaltedDelayedTask transmissionTask;

    /**
     * Keeps only the application context, so the singleton never holds on to an Activity.
     */
    private AnalyticsLogger(@NonNull Context context)
    {
        appContext = context.getApplicationContext();

        // Falls back to a default config when none is available. The analytics endpoint is always
        // set, whatever config is used.
        DataControllerConfig config = AnalyticsConfigProvider.getDataControllerConfig(context);
        if(config == null) config = new DataControllerConfig();
        config.setService(ServiceEndpoints.getAnalyticsService());

        // The database name matches the controller id set below. Renaming one without the other
        // splits storage from the controller that reads it.
        LazyCloseSQLiteOpenHelper sqLiteOpenHelper = new LazyCloseSQLiteOpenHelper(context, "NorneRaAdsAnalyticsLogs", null, 1, this);

        DatabaseStorage storage = new DatabaseStorage(sqLiteOpenHelper, config.getMaxDatabaseRows(), createStorageListener());

        DataRequestor requestor = new DataRequestor(context, errorHandlerManager, this);

        JSONProcessor processor = new JSONProcessor();

        this.dataController = new DataController.Builder()
                .setContext(context)
                .setDataControllerConfig(config)
                .setStorage(storage)
                .setProcessor(processor)
                .setRequestor(requestor)
                .setId("NorneRaAdsAnalyticsLogs")
                .setUncaughtExceptionHandler(this).build();
    }

    /**
     * Racing callers may each construct a logger. compareAndSet stores only the first, and every
     * caller returns the stored one, so any extra instance is dropped.
     */
    public static AnalyticsLogger getInstance(Context context)
    {
        AnalyticsLogger analyticsLogger = instance.get();

        if(analyticsLogger == null)
        {
            instance.compareAndSet(null, new AnalyticsLogger(context));
            analyticsLogger = instance.get();
        }
        return analyticsLogger;
    }

    /**
     * Every operation the storage performs is logged as an analytics event of its own.
     */
    private DatabaseStorage.Listener createStorageListener()
    {
        return new DatabaseStorage.Listener()
        {
            @Override
            public void onOperationPerformed(StorageOperation storageOperation)
            {
                AnalyticsLogger.this.logStorageOperation(storageOperation);
            }
        };
    }

    /**
     * Synchronized so that two restarts cannot both replace transmissionTask. The previous task is
     * invalidated first, so at most one pending task enables transmissions.
     */
    public static synchronized void restartTransmissions(Context context)
    {
        final AnalyticsLogger logger = getInstance(context);

        if(logger.transmissionTask != null)
        {
            logger.transmissionTask.invalidate();
        }

        if(AdsSdkState.Modules.analytics.isValid())
        {
            logger.transmissionTask = new SaltedDelayedTask()
            {
                @Override
                protected void runDelayed()
                {
                    // Checked again when the delay ends, because the analytics module may have
                    // become invalid while the task was waiting.
                    if(AdsSdkState.Modules.analytics.isValid())
                    {
                        logger.dataController.enableTransmissionsInterval(true);
                    }
                }

                @Override
                protected void onError(Throwable e)
                {
                    CriticalErrorManager.notifyError(logTag, e, AdsSdkState.Modules.analytics);
                }
            };

            logger.transmissionTask.start(logTag);
        }
    }

    public void logAnalyticsHeaders(@NonNull String sessionId)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "analytics_headers");

        addDeviceInfo(map);

        sendAnalyticsEvent(map, sessionId);
    }

    /**
     * Device fields shared by every header event.
     */
    private void addDeviceInfo(Map<String, Serializable> map)
    {
        DeviceProfile profile = DeviceProfileProvider.getProfile(appContext);

        map.put("os_version", String.valueOf(profile.getOsVersionCode()));
        map.put("manufacturer", profile.getDeviceManufacturer());
        map.put("model", profile.getDeviceModel());
        map.put("density_ratio", profile.getScreenDensityRatio());

        // Null or empty lists are left out rather than sent empty. Lists that are present are
        // copied into an ArrayList so the value is Serializable.
        if(!Validator.isNullOrEmpty(profile.getSimCountryISO()))
        {
            map.put("sim_country_iso_list", new ArrayList<String>(profile.getSimCountryISO()));
        }
        if(!Validator.isNullOrEmpty(profile.getNetworkCountryISO()))
        {
            map.put("net_country_iso_list", new ArrayList<String>(profile.getNetworkCountryISO()));
        }
        if(!Validator.isNullOrEmpty(profile.getSimOperator()))
        {
            map.put("sim_operator_list", new ArrayList<String>(profile.getSimOperator()));
        }
        if(!Validator.isNullOrEmpty(profile.getNetworkOperator()))
        {
            map.put("net_operator_list", new ArrayList<String>(profile.getNetworkOperator()));
        }

        map.put("con", profile.getConnectionType());
        map.put("mob_con_type", profile.getMobileConnectionType());
    }

    public void logAdRequest(@NonNull String sessionId, long load_duration, String req_target_id,
                             String cr_id, String cp_id)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "ad_request");
        map.put("load_duration", load_duration);
        map.put("cr_id", cr_id);
        map.put("cp_id", cp_id);
        map.put("req_target_id", req_target_id);

        sendAnalyticsEvent(map, sessionId);
    }

    public void logAdRequestFailure(@NonNull String sessionId, long load_duration,
                                    String error_msg, String req_target_id)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "ad_request_failure");
        map.put("error_msg", error_msg);
        map.put("load_duration", load_duration);
        map.put("req_target_id", req_target_id);

        sendAnalyticsEvent(map, sessionId);
    }

    public void logWebViewLoading(@NonNull Advertisement advertisement, long load_duration,
                                  long load_ts)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "webview_loading");
        map.put("load_duration", load_duration);
        map.put("load_ts", load_ts);

        logWithAdSession(map, advertisement);
    }

    public void logWebViewLoadingError(@NonNull Advertisement advertisement, long load_duration,
                                       String error_msg)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "webview_loading_error");
        map.put("load_duration", load_duration);
        map.put("error_msg", error_msg);

        logWithAdSession(map, advertisement);
    }

    public void logClickCoordinates(@NonNull Advertisement advertisement, PointF point,
                                    boolean accepted, long click_ts)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "click_coord");
        // PointF coordinates are floats and are boxed into Float values.
        map.put("click_x", point.x);
        map.put("click_y", point.y);
        map.put("accepted", accepted);
        map.put("click_ts", click_ts);

        logWithAdSession(map, advertisement);
    }

    public void logClick(Advertisement advertisement, long click_ts)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "click");
        map.put("click_ts", click_ts);

        logWithAdSession(map, advertisement);
    }

    public void logClickError(Advertisement advertisement, Throwable throwable)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "click_error");
        map.put("error_msg", throwable.getMessage());

        logWithAdSession(map, advertisement);
    }

    public void logImpression(Advertisement advertisement, long impression_ts)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "impression");
        map.put("impression_ts", impression_ts);

        logWithAdSession(map, advertisement);
    }

    public void logImpressionError(Advertisement advertisement, Throwable throwable)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "impression_error");
        map.put("error_msg", throwable.getMessage());

        logWithAdSession(map, advertisement);
    }

    public void logScreenImpressionInfo(@NonNull Advertisement advertisement, ImpressionInfo impressionInfo)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "screen_impression_info");

        map.put("viewability_ts", impressionInfo.getViewabilityTimestamp());
        map.put("impression_ts", impressionInfo.getImpressionTimestamp());
        map.put("viewability_duration", impressionInfo.getViewabilityDuration());
        map.put("total_duration", impressionInfo.getTotalDuration());

        map.put("ad_unit_type", advertisement.getAdUnitType());
        map.put("ad_content_type", advertisement.getAdContentType());
        Size adSize = advertisement.getSize();
        if(adSize != null)
        {
            map.put("ad_width", adSize.width);
            map.put("ad_height", adSize.height);
        }

        logWithAdSession(map, advertisement);
    }

    /**
     * Extra parameters are stored as toString() values, so only Strings enter the map. They are
     * added before the common fields, so a key such as "session_id" or "type" is overwritten in
     * sendAnalyticsEvent.
     */
    public void logVideoEvent(Advertisement advertisement, VideoEvent videoEvent,
                              Map<String, Object> additionalParameter)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "video");
        map.put("video_event", videoEvent.toString());

        if(additionalParameter != null)
        {
            for(String key : additionalParameter.keySet())
            {
                map.put(key, additionalParameter.get(key).toString());
            }
        }

        logWithAdSession(map, advertisement);
    }

    public void logBackToApp(Advertisement advertisement, long load_duration)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "back_to_app");
        map.put("load_duration", load_duration);

        logWithAdSession(map, advertisement);
    }

    public void logBackToAppError(Advertisement advertisement, Throwable throwable)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "back_to_app_error");
        map.put("error_msg", throwable.getMessage());

        logWithAdSession(map, advertisement);
    }

    /**
     * A fresh identifier is used, so each storage operation forms its own session group.
     */
    public void logStorageOperation(StorageOperation storageOperation)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "storage_operation");

        // putAll runs after event_type is set, so a serialized key named "event_type" would
        // replace it. The same holds in logRequestOverview.
        map.putAll(StorageOperationSerialization.toMap(storageOperation));

        sendAnalyticsEvent(map, Utils.generateIdentifier());
    }

    public void logRequestOverview(RequestOverview requestOverview)
    {
        Map<String, Serializable> map = new HashMap<String, Serializable>();
        map.put("event_type", "request_performed_event");

        map.putAll(RequestOverviewSerialization.toMap(requestOverview));

        sendAnalyticsEvent(map, Utils.generateIdentifier());
    }

    /**
     * The first event for an ad assigns it a session id, so that later events for the same ad
     * share it. This changes the ad's equals and hashCode.
     */
    private void logWithAdSession(@NonNull Map<String, Serializable> map,
                                  @NonNull Advertisement ad)
    {
        String adSessionId = ad.getSessionId();

        if(adSessionId == null)
        {
            adSessionId = Utils.generateIdentifier();
            ad.setSessionId(adSessionId);
        }

        sendAnalyticsEvent(map, adSessionId);
    }

    /**
     * The map is filled and stored on a background thread. The caller must not touch it after this
     * call.
     */
    private void sendAnalyticsEvent(@NonNull final Map<String, Serializable> map,
                                    @NonNull final String sessionId)
    {
        ThreadPool.executeInBackground(new Runnable()
        {
            public void run()
            {
                try
                {
                    // The common fields are written last, so they override caller keys with the
                    // same names.
                    map.put("type", "sdk_analytics");
                    map.put("sdk_code_version", 30102);
                    map.put("session_id", sessionId);
                    // The shared formatter is not thread-safe, and these tasks run in parallel.
                    synchronized(timestampFormat)
                    {
                        map.put("sdt", timestampFormat.format(new Date(System.currentTimeMillis())));
                    }
                    map.put("app_session_id", AdsSdkState.appSessionId);
                    map.put("app_id", String.valueOf(AppConfig.getInstance(appContext).getClientId()));
                    map.put("mad_id", Device.getGoogleAdvertisingId(appContext));
                    map.put("ilm_id", Device.getAdOrDeviceId(appContext));
                    map.put("os", "android");
                    map.put("app_package_name", appContext.getPackageName());

                    // Events are grouped by the hash of the session id. Different session ids can
                    // share a hash.
                    dataController.addEvent(sessionId.hashCode(), map);
                }
                catch(Throwable t)
                {
                    uncaughtException(Thread.currentThread(), t);
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        CriticalErrorManager.notifyError(logTag, ex, AdsSdkState.Modules.analytics);
    }

    /**
     * Request overviews are turned into analytics events through the singleton rather than through
     * this instance.
     */
    @Override
    public void handleRequestOverview(Context context, RequestOverview requestOverview)
    {
        getInstance(context).logRequestOverview(requestOverview);
    }

}
