/*
 * Checks the rewarded video bridge against a local HTTP server. The server answers the rewarded
 * video request with two campaigns; the first show must give the listener started, rewarded and
 * closed, and each shown campaign's impression URL must be called. Loading and impression calls
 * run on other threads, so the test polls. It idles the main looper while waiting for the bridge
 * to be ready and sleeps while waiting for the server to log the requests.
 */
package com.solrarel.garleno_bridge.Rewarded;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {
    @Test
    public void unityListenerIsRewardedForQueuedAdAndQueueMovesOn() throws Exception {
        AdServer server = new AdServer(18631);
        // The finally block stops the server even when an assertion fails, which frees the fixed
        // port for the next run.
        try {
            // %d takes the campaign id. The query with its placeholders is cut off before the
            // paths are compared, so how the bridge fills them does not matter here.
            String impression = server.url() + "/event/card_imp/%d?userId={user_id}&device={device name}";
            server.serve("/ads/rewardedVideos", "application/json", "{\"configuration\":{"
                    + "\"numDaysStoreServedCampaigns\":5,\"nextRequestIntervalSec\":600,\"isRemoteLogging\":false},"
                    + "\"rewardedVideos\":[{\"campaignId\":4,\"impressionUrl\":\"" + String.format(impression, 4)
                    + "\"},{\"campaignId\":5,\"impressionUrl\":\"" + String.format(impression, 5) + "\"}]}");
            UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
            final List<String> calls = new ArrayList<>();
            Rewarded rewarded = new Rewarded(new IRewardedListener() {
                @Override public void onRewarded() { calls.add("rewarded"); }
                @Override public void onVideoStarted() { calls.add("started"); }
                @Override public void onVideoClosed() { calls.add("closed"); }
                @Override public void onVideoFailed() { calls.add("failed"); }
            });
            // Up to 500 rounds of 10 ms, about 5 s, waiting for the load; idling the main looper
            // lets work posted there from the loading thread run.
            for (int i = 0; i < 500 && !rewarded.isReady(); i++) {
                Thread.sleep(10);
                shadowOf(getMainLooper()).idle();
            }
            rewarded.show();
            // All three listener calls for the first show have happened by the time show returns,
            // in this order.
            assertEquals(Arrays.asList("started", "rewarded", "closed"), calls);
            rewarded.show();
            // The second show should fire the second impression. The wait ends once the server has
            // logged five requests or about 5 s have passed.
            for (int i = 0; i < 500 && server.requests().size() < 5; i++) {
                Thread.sleep(10);
            }
            // Only /event/ requests count, compared as a set of paths, so both impressions must
            // arrive while their order and any repeats do not matter.
            assertEquals(new HashSet<>(Arrays.asList("/event/card_imp/4", "/event/card_imp/5")),
                    server.requests().stream().filter(r -> r.uri.startsWith("/event/"))
                            .map(r -> r.uri.substring(0, r.uri.indexOf('?'))).collect(Collectors.toSet()));
        } finally {
            server.stop();
        }
    }
}
