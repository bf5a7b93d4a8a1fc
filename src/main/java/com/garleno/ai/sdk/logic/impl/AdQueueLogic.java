package com.garleno.ai.sdk.logic.impl;

import android.util.Log;

import com.ai.core.network.NetError;
import com.ai.core.network.NetListener;
import com.ai.core.network.NetRequest;
import com.ai.core.network.NetResponse;
import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.GarleNo;
import com.garleno.ai.sdk.logic.BaseLogic;
import com.garleno.ai.sdk.logic.IAdEventListener;
import com.garleno.ai.sdk.logic.GarleNoLogicManager;
import com.garleno.ai.sdk.logic.model.AdRequest;
import com.garleno.ai.sdk.net.model.AdItem;
import com.garleno.ai.sdk.net.model.ConfigurationItem;
import com.garleno.ai.sdk.net.model.ProductItem;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Keeps one ad queue, configuration, request interval and request task per ad type, and refreshes
 * each type's queue from server responses.
 */
public class AdQueueLogic extends BaseLogic implements NetListener<ProductItem<? extends AdItem>>, IAdEventListener {
    private static final String TAG = AdQueueLogic.class.getSimpleName();

    private String stubCardJson = "{\"configuration\":{\"numDaysStoreServedCampaigns\":5," +
            "\"numHoursAdsAvailable\":2,\"nextRequestIntervalSec\":600,\"isRemoteLogging\":false," +
            "\"numAdsPreload\":5},\"cards\":[{\"campaignId\":1,\"cardUrl\":\"" +
            "http://sdk.stub.example/build/card/1?userId={user_id}&device={device_name}" +
            "\",\"impressionUrl\":\"" +
            "http://sdk.stub.example/event/card_imp/1?userId={user_id}&device={device name}" +
            "\"},{\"campaignId\":2," +
            "\"cardUrl\":\"http://sdk.stub.example/build/card/2?userId={user_id}&device={device_name}\",\"impressionUrl\":" +
            "\"http://sdk.stub.example/event/card_imp/2?userId={user_id}&device={device name}\"},{\"campaignId\":3," +
            "\"cardUrl\":\"http://sdk.stub.example/build/card/3?userId={user_id}&device={device_name}\",\"impressionUrl\":\"" +
            "http://sdk.stub.example/event/card_imp/3?userId={user_id}&device={device name}\"}]}\n";

    private String stubRewardedJson = "{\"configuration\":{\"numDaysStoreServedCampaigns\":5," +
            "\"numHoursAdsAvailable\":2,\"nextRequestIntervalSec\":600,\"isRemoteLogging\":false," +
            "\"numAdsPreload\":5},\"rewardedVideos\":[{\"campaignId\":4,\"vastUrl\":\"" +
            "http://sdk.stub.example/build/vast/4?userId={user_id}&device={device_name}" +
            "\",\"cardUrl\":\"" +
            "http://sdk.stub.example/build/card/4?userId={user_id}&device={device_name}" +
            "\",\"impressionUrl\":\"" +
            "http://sdk.stub.example/event/card_imp/4?userId={user_id}&device={device name}" +
            "\"},{\"campaignId\":5," +
            "\"vastUrl\":\"http://sdk.stub.example/build/vast/5?userId={user_id}&device={device_name}\",\"cardUrl\":" +
            "\"http://sdk.stub.example/build/card/5?userId={user_id}&device={device_name}\",\"impressionUrl\":\"" +
            "http://sdk.stub.example/event/card_imp/5?userId={user_id}&device={device name}\"},{\"campaignId\":6," +
            "\"vastUrl\":\"http://sdk.stub.example/build/vast/6?userId={user_id}&device={device_name}\",\"cardUrl\":\"" +
            "http://sdk.stub.example/build/card/6?userId={user_id}&device={device_name}\",\"impressionUrl\":\"" +
            "http://sdk.stub.example/event/card_imp/6?userId={user_id}&device={device name}\"}]}\n";
    /**
     * request configurations for ad types
     */
    private Map<AdType, ConfigurationItem> configs;
    /**
     * scheduled requests for ad types
     */
    private Map<AdType, AdRequestTask> requestTasks;

    /**
     * Seconds between scheduled requests per type; resumeAdRequests uses these to work out how
     * much of the wait is left.
     */
    private Map<AdType, Long> intervalsSec;

    /**
     * One task instance per type, so removeCallbacks with the same instance cancels a pending post
     * of that type.
     */
    private AdRequestTask cardTask = new AdRequestTask(AdType.CARD);
    private AdRequestTask videoTask = new AdRequestTask(AdType.VIDEO);
    private AdRequestTask rewardedTask = new AdRequestTask(AdType.REWARDED_VIDEO);

    /**
     * queues of ad types
     */
    private Map<AdType, PriorityQueue<AdItem.FIFOEntry<? extends AdItem>>> adQueues;

    public AdQueueLogic(GarleNoLogicManager logicManager) {
        super(logicManager);
        adQueues = new HashMap<>();
        adQueues.put(AdType.VIDEO,
                new PriorityQueue<AdItem.FIFOEntry<? extends AdItem>>());
        adQueues.put(AdType.CARD,
                new PriorityQueue<AdItem.FIFOEntry<? extends AdItem>>());
        adQueues.put(AdType.REWARDED_VIDEO,
                new PriorityQueue<AdItem.FIFOEntry<? extends AdItem>>());
        configs = new HashMap<>();
        configs.put(AdType.CARD, new ConfigurationItem());
        configs.put(AdType.REWARDED_VIDEO, new ConfigurationItem());
        configs.put(AdType.VIDEO, new ConfigurationItem());
        intervalsSec = new HashMap<>();
        // Default of 2 * 60 * 60 = 7200 seconds, used until the first response for the type
        // supplies its own interval.
        intervalsSec.put(AdType.CARD, 2 * 60 * 60L);
        intervalsSec.put(AdType.VIDEO, 2 * 60 * 60L);
        intervalsSec.put(AdType.REWARDED_VIDEO, 2 * 60 * 60L);

        requestTasks = new HashMap<>();
        requestTasks.put(AdType.REWARDED_VIDEO, rewardedTask);
        requestTasks.put(AdType.CARD, cardTask);
        requestTasks.put(AdType.VIDEO, videoTask);
    }

    /**
     * Schedules next server request by using
     * {@link com.garleno.ai.sdk.net.model.ConfigurationItem}
     * object that is returned on previous request
     *
     * @param productItem configuration object that is returned on previous request
     * @param type ad type
     */
    private void scheduleNextRequest(final ProductItem productItem, AdType type) {
        long nextRequestIntervalSec = productItem.getConfiguration().getNextRequestIntervalSec();
        // Removing first keeps at most one pending request per type when a response arrives while
        // another is still scheduled.
        this.getGarleNoLogicManager().getHandler().removeCallbacks(requestTasks.get(type));
        // The interval is in seconds and the handler takes milliseconds, e.g. 600 becomes 600000.
        this.getGarleNoLogicManager().getHandler().postDelayed(requestTasks.get(type), nextRequestIntervalSec * 1000);
        intervalsSec.put(type, nextRequestIntervalSec);
    }

    /**
     * Creates new queue from server response and replaces previous one
     *
     * @param productList ads returned by the server
     * @param type ad type
     */
    private void replaceQueue(List<? extends AdItem> productList, AdType type) {
        // The whole old queue, including ads not yet shown, is discarded rather than merged.
        PriorityQueue<AdItem.FIFOEntry<? extends AdItem>> adQueue =
                new PriorityQueue<AdItem.FIFOEntry<? extends AdItem>>();
        for (AdItem adItem : productList) {
            adQueue.add(new AdItem.FIFOEntry<>(adItem));
        }
        adQueues.put(type, adQueue);
        AdItem.FIFOEntry<? extends AdItem> next = getAdQueue(type).peek();
        // An empty product list leaves the queue empty and prepares nothing.
        if (next != null) {
            // hand the head of the new queue to the logic manager
            this.getGarleNoLogicManager().prepareNextAd(next.getEntry());
        }
    }

    /**
     * Applies new {@link com.garleno.ai.sdk.net.model.ConfigurationItem}
     * and its server log level
     *
     * @param productItem server response holding the configuration
     * @param type ad type
     */
    private void applyConfiguration(ProductItem productItem, AdType type) {
        configs.put(type, productItem.getConfiguration());
        this.getGarleNoLogicManager().getLogger().setServerLogLevel(productItem.getConfiguration()
                .getLogLevel());
    }

    /**
     * Request for ad.
     * It can be: video, card, rewarded
     * depending on ad type value
     *
     * @param type ad type
     */
    private void requestAds(AdType type) {
        this.getGarleNoLogicManager().getNetworkManager().sendRequest(this,
                this.getGarleNoLogicManager().getAdDataManager().createRequest(type), type);
    }

    /**
     * Method returns {@link com.garleno.ai.sdk.net.model.AdItem} that hadn't shown yet.
     * Returns null if ad queue is empty
     *
     * @param type ad type
     * @return next {@link com.garleno.ai.sdk.net.model.AdItem}
     */
    public AdItem peekAd(AdType type) {
        AdItem adItem = null;
        AdItem.FIFOEntry<? extends AdItem> fifoEntry = getAdQueue(type).peek();
        if (fifoEntry != null) {
            adItem = fifoEntry.getEntry();
        }
        return adItem;
    }

    /**
     * Method cancels any requests to server
     * scheduled by {@link com.garleno.ai.sdk.logic.impl.AdQueueLogic.AdRequestTask}
     * that was created when server has returned list of ads {@link #onNetFinished(NetResponse)}
     */
    public void cancelAdRequests() {
        this.getGarleNoLogicManager().getLogger().log(TAG, "Cancel next Ad requests");
        // requestTasks is null after cleanup, so this becomes a no-op.
        if (requestTasks != null) {
            for (AdRequestTask task : requestTasks.values()) {
                this.getGarleNoLogicManager().getHandler().removeCallbacks(task);
            }
        }
    }

    /**
     * Method is called when ad is shown.
     * It removes ad from current queue and stores it as served.
     * If queue is exhausted it creates new request
     *
     * @param adItem {@link com.garleno.ai.sdk.net.model.AdItem} that was shown
     * @param <T>    type of ad item
     */
    public <T extends AdItem> void onAdShown(T adItem) {
        this.getGarleNoLogicManager().getLogger().log(TAG, "Save shown ad to history");
        ConfigurationItem configuration = getConfiguration(adItem.getAdType());
        // Fallback of one day, used when no configuration is stored for the type, as after cleanup.
        int numberOfDays = 1;
        if (configuration != null) {
            numberOfDays = configuration.getNumDaysStoreServedCampaigns();
        }
        this.getGarleNoLogicManager().getAdDataManager().setAdServed(adItem, numberOfDays);

        // After cleanup the served record is still saved, but no queue is touched.
        if (adQueues != null) {
            // remove the shown ad
            // This removes the head, not necessarily adItem, so callers must show the ad returned
            // by peekAd for that type.
            adQueues.get(adItem.getAdType()).poll();

            Log.w(TAG, "onAdItemShown : _queueMap.get(adItem.getAdType()).size() = " + adQueues.get(adItem.getAdType()).size());

            // When ads remain, the new head is prepared. When none remain, the prepared ad is
            // dropped and a request is sent at once.
            if (adQueues.get(adItem.getAdType()).size() > 0) {
                // next ad
                this.getGarleNoLogicManager().prepareNextAd(adQueues.get(adItem.getAdType()).peek().getEntry());
            } else {
                // queue is empty, drop the prepared ad and request new ones
                this.getGarleNoLogicManager().dropNextAd(adItem.getAdType());
                onQueueExhausted(adItem);
            }
        }
    }

    @Override
    public boolean onNetError(NetError exception) {
        // A 401 is reported as handled. Other errors return false after their retry delay has been
        // adjusted.
        boolean handled = true;
        if (exception.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            this.getGarleNoLogicManager().getLogger().log(Log.WARN,
                    GarleNo.class.getSimpleName(),
                    " WARN: Access Token is invalid");
        } else {
            this.getGarleNoLogicManager().getLogger().log(TAG,
                    "onNetError status code: " + exception.getStatusCode() + " " + exception.getError());
            NetRequest request = exception.getRequest();
            int nRequestPolicy = request.getRetryPolicy();
            // Policy 2 gets a 2000 ms delay and policy 1 a 60000 ms delay; any other policy keeps
            // its delay unchanged.
            if (nRequestPolicy == 2) {
                request.setRetryDelay(2 * 1000);
            } else if (nRequestPolicy == 1) {
                request.setRetryDelay(60 * 1000);
            }
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean onNetFinished(NetResponse<ProductItem<? extends AdItem>> response) {
        boolean handled = false;
        AdType type = null;
        // The request id decides the ad type; an unknown id leaves type null and the response is
        // ignored.
        switch (response.getRequest().getRequestId()) {
            case 101:
                this.getGarleNoLogicManager().getLogger().log(TAG,
                        "onNetFinished - handle card response");
                type = AdType.CARD;
                break;
            case 102:
                this.getGarleNoLogicManager().getLogger().log(TAG,
                        "onNetFinished - handle card response");
                type = AdType.VIDEO;
                break;
            case 103:
                this.getGarleNoLogicManager().getLogger().log(TAG,
                        "onNetFinished - handle rewarded video response");
                type = AdType.REWARDED_VIDEO;
                break;
        }

        if (type != null) {
            ProductItem productItem = response.getResult();
            // Order matters: configuration is stored first, then the queue is replaced and the
            // head prepared, then the next request is scheduled from the same configuration.
            applyConfiguration(productItem, type);
            for (AdItem adItem : (List<AdItem>) productItem.getProductList()) {
                this.getGarleNoLogicManager().getLogger().log(TAG,
                        "Received " + type.name() + " Item Id = " + adItem.getCampaignId());
            }
            replaceQueue(productItem.getProductList(), type);
            scheduleNextRequest(productItem, type);
        }
        // Always false, including for responses that were processed.
        return handled;
    }

    /**
     * Returns {@link com.garleno.ai.sdk.net.model.ConfigurationItem}
     * object that is returned on previous request ad type
     *
     * @param type ad type
     * @return {@link com.garleno.ai.sdk.net.model.ConfigurationItem}
     * or null if it was not set
     */
    public ConfigurationItem getConfiguration(AdType type) {
        ConfigurationItem configuration = null;
        if (configs != null) {
            configuration = configs.get(type);
        }
        return configuration;
    }

    /**
     * The task that sends a server request for its ad type when it runs
     */
    private class AdRequestTask implements Runnable {
        private final AdType adType;

        private long lastRequestTime;

        public long getLastRequestTime() {
            return lastRequestTime;
        }

        public AdType getAdType() {
            return adType;
        }

        public AdRequestTask(AdType adType) {
            this.adType = adType;
        }

        @Override
        public void run() {
            // Runs of this task update the time, and so do direct requests from onQueueExhausted.
            this.lastRequestTime = System.currentTimeMillis();
            AdRequest request = AdQueueLogic.this.getGarleNoLogicManager().getAdDataManager().createRequest(adType);
            AdQueueLogic.this.getGarleNoLogicManager().getNetworkManager().sendRequest(AdQueueLogic.this, request, adType);
        }
    }

    /**
     * Resumes requests that were cancelled by {@link #cancelAdRequests()}
     * using scheduled for each timeout from pre-saved tasks
     */
    public void resumeAdRequests() {
        if (requestTasks != null) {
            for (AdRequestTask task : requestTasks.values()) {
                // time passed since request was started in milliseconds
                long timePassed = System.currentTimeMillis() - task.getLastRequestTime();
                if (timePassed < 0) {
                    timePassed = 0;
                }
                // time remaining in milliseconds till next scheduled interval
                long delayMs = intervalsSec.get(task.getAdType()) * 1000 - timePassed;
                if (delayMs < 0) {
                    delayMs = 0;
                }
                // Removing first keeps resume from stacking a second post on a task that is still
                // pending.
                this.getGarleNoLogicManager().getHandler().removeCallbacks(task);
                this.getGarleNoLogicManager().getHandler().postDelayed(task, delayMs);
            }
        }

    }

    /**
     * Cancels the scheduled request for the type and asks right away; the next scheduled request
     * is posted when that response arrives.
     */
    public <T extends AdItem> void onQueueExhausted(T adItem) {
        this.getGarleNoLogicManager().getHandler().removeCallbacks(requestTasks.get(adItem.getAdType()));
        requestTasks.get(adItem.getAdType()).lastRequestTime = System.currentTimeMillis();
        requestAds(adItem.getAdType());
    }

    /**
     * Returns current queue of ads
     *
     * @param type ad type
     * @return current queue
     */
    public PriorityQueue<AdItem.FIFOEntry<? extends AdItem>> getAdQueue(AdType type) {
        // Returns null after cleanup.
        PriorityQueue<AdItem.FIFOEntry<? extends AdItem>> queue = null;
        if (adQueues != null) {
            queue = adQueues.get(type);
        }
        return queue;
    }

    @Override
    public void cleanup() {
        this.getGarleNoLogicManager().getLogger().log(TAG, "cleanup");
        super.cleanup();

        // Must run before requestTasks is cleared, since it iterates those tasks to remove them
        // from the handler.
        cancelAdRequests();

        // After this, getAdQueue and getConfiguration return null and the null-guarded methods do
        // nothing.
        adQueues.clear();
        adQueues = null;

        configs.clear();
        configs = null;

        intervalsSec.clear();
        intervalsSec = null;

        requestTasks.clear();
        requestTasks = null;
    }

    @Override
    public void onGotEvent(String eventUrl , String eventName) {
        Log.i(TAG , "onGotEvent : eventUrl = "+eventUrl+" eventName = "+eventName);
        this.getGarleNoLogicManager().getLogger().log(TAG, eventName);
        this.getGarleNoLogicManager().getNetworkManager().sendEvent(eventUrl);
    }

}
