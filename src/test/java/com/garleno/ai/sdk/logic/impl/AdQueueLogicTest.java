/*
 * Robolectric tests of AdQueueLogic against a local AdServer on port 18631. setUp serves card,
 * video and rewarded-video responses and then builds a GarleNoLogicManager, whose queue logic
 * requests all three. Tests wait by polling while idling the main looper, read queue order by
 * draining a copy of the priority queue, and read the next scheduled request from the looper's
 * next task time. They cover filling and the follow-up request, showing ads until a queue is
 * empty, retry on errors, unknown request ids, pausing and resuming the wait, and cleanup.
 */
package com.garleno.ai.sdk.logic.impl;

import static android.os.Looper.getMainLooper;
import static com.garleno.ai.sdk.AdType.CARD;
import static com.garleno.ai.sdk.AdType.REWARDED_VIDEO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;

import com.ai.core.network.NetError;
import com.ai.core.network.NetRequest;
import com.ai.core.network.NetResponse;
import com.garleno.ai.sdk.AdType;
import com.garleno.ai.sdk.logic.GarleNoLogicManager;
import com.garleno.ai.sdk.net.model.AdItem;
import com.garleno.ai.sdk.net.model.ConfigurationItem;
import com.garleno.ai.sdk.net.model.ProductItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class AdQueueLogicTest {
    private AdServer server;
    private GarleNoLogicManager manager;
    private AdQueueLogic logic;

    @Before
    public void setUp() throws Exception {
        server = new AdServer(18631);
        // Cards get a 900 s interval with id 1, videos 900 s with id 2, and rewarded videos 600 s
        // with ids 4, 5 and 6.
        serve("cards", 900, 1);
        serve("videos", 900, 2);
        serve("rewardedVideos", 600, 4, 5, 6);
        // The responses are registered before the manager is built, so its first requests find
        // them.
        manager = new GarleNoLogicManager(RuntimeEnvironment.getApplication());
        logic = manager.getAdQueueLogic();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void responseFillsQueueInOrderPreparesHeadAndSchedulesNextRequest() throws Exception {
        awaitFilled();
        assertEquals(Arrays.asList(4L, 5L, 6L), queueIds(REWARDED_VIDEO));
        assertEquals(4, manager.getPreparedAd(REWARDED_VIDEO).getCampaignId());
        assertEquals(600, logic.getConfiguration(REWARDED_VIDEO).getNextRequestIntervalSec());
        // The 600 s rewarded interval is the nearest scheduled task, ahead of the 900 s card and
        // video tasks.
        assertEquals(Duration.ofSeconds(600), nextTaskIn());
        // Advancing the looper by 600 s fires the scheduled request, so a second rewarded request
        // reaches the server.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(600));
        await(() -> requests("/ads/rewardedVideos").size() == 2);
    }

    @Test
    public void shownAdPreparesNextOrDropsAndRequestsWithServedCampaignsWhenEmpty() throws Exception {
        awaitFilled();
        // Each show removes the head and prepares the next ad. After three shows the queue is
        // empty and the prepared ad is null. A new request goes out at once, listing all three ids
        // as served in any order, which is why the pattern uses [456].
        logic.onAdShown(logic.peekAd(REWARDED_VIDEO));
        assertEquals(Arrays.asList(5L, 6L), queueIds(REWARDED_VIDEO));
        assertEquals(5, manager.getPreparedAd(REWARDED_VIDEO).getCampaignId());
        logic.onAdShown(logic.peekAd(REWARDED_VIDEO));
        logic.onAdShown(logic.peekAd(REWARDED_VIDEO));
        assertNull(manager.getPreparedAd(REWARDED_VIDEO));
        await(() -> requests("/ads/rewardedVideos").size() == 2);
        assertTrue(requests("/ads/rewardedVideos").get(1).matches(".*served=[456],[456],[456]"));
    }

    @Test
    public void unauthorizedIsHandledOtherErrorsRetryAfterPolicyDelay() throws Exception {
        // With 1 as the last argument the retry delay becomes 60000 ms; with 2 it becomes 2000 ms.
        NetRequest policy1 = new NetRequest(103, "", 1);
        NetRequest policy2 = new NetRequest(103, "", 2);
        // A 401 returns true, so there is no retry. A 500 returns false and sets the retry delay
        // on the request.
        assertTrue(logic.onNetError(new NetError(401, "Unauthorized", policy1)));
        assertFalse(logic.onNetError(new NetError(500, "Server Error", policy1)));
        assertEquals(60000, policy1.getRetryDelay());
        assertFalse(logic.onNetError(new NetError(500, "Server Error", policy2)));
        assertEquals(2000, policy2.getRetryDelay());

        // Cards answer 401 and rewarded videos answer 503. Three requests go out, and the next
        // task is the 60 s retry of the rewarded request.
        server.respond("/ads/cards", 401, "text/plain", new byte[0]);
        server.respond("/ads/rewardedVideos", 503, "text/plain", new byte[0]);
        await(() -> requests("/ads/").size() == 3 && nextTaskIn().equals(Duration.ofSeconds(60)));
        // After the 60 s delay the rewarded request is repeated and fills one ad, while cards,
        // which got 401, are never asked again.
        serve("rewardedVideos", 600, 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        await(() -> queueIds(REWARDED_VIDEO).size() == 1);
        assertEquals(1, requests("/ads/cards").size());
    }

    @Test
    public void unknownRequestIdIsIgnored() throws Exception {
        // Request id 104 matches no request the logic made, so its response must leave the
        // configuration, the queue and the prepared ad unchanged.
        ConfigurationItem configuration = logic.getConfiguration(CARD);
        List<AdItem> ads = Collections.singletonList(
                new AdItem(new JSONObject("{\"campaignId\":9,\"impressionUrl\":\"\"}"), CARD));
        logic.onNetFinished(new NetResponse<ProductItem<? extends AdItem>>(new NetRequest(104, "", 1),
                new ProductItem<>(new ConfigurationItem(), ads)));
        assertSame(configuration, logic.getConfiguration(CARD));
        assertTrue(logic.getAdQueue(CARD).isEmpty());
        assertNull(manager.getPreparedAd(CARD));
    }

    @Test
    public void resumeKeepsTheRemainingWait() throws Exception {
        awaitFilled();
        // Cancelling empties the looper's schedule. Resuming reschedules only the time left, which
        // is 600 s minus about the 1 s slept.
        logic.cancelAdRequests();
        assertEquals(Duration.ZERO, nextTaskIn());
        Thread.sleep(1000);
        logic.resumeAdRequests();
        long remaining = nextTaskIn().toMillis();
        assertTrue(remaining + " ms", remaining <= 599000 && remaining > 590000);
        // A request made at once for an empty queue starts the wait anew.
        for (int shown = 0; shown < 3; shown++) {
            logic.onAdShown(logic.peekAd(REWARDED_VIDEO));
        }
        await(() -> manager.getPreparedAd(REWARDED_VIDEO) != null);
        logic.cancelAdRequests();
        logic.resumeAdRequests();
        remaining = nextTaskIn().toMillis();
        // A value above 599000 ms shows the wait restarted when the new response arrived, rather
        // than continuing from the first fill.
        assertTrue(remaining + " ms", remaining > 599000);
    }

    @Test
    public void cleanupCancelsRequestsAndDropsQueuesAndConfigurations() throws Exception {
        // cleanup runs right after construction, before any response, so it must also cancel
        // requests still pending.
        logic.cleanup();
        assertTrue(shadowOf(getMainLooper()).isIdle());
        for (AdType type : AdType.values()) {
            assertNull(logic.getAdQueue(type));
            assertNull(logic.getConfiguration(type));
        }
        // An ad shown after cleanup is still recorded as served.
        logic.onAdShown(new AdItem(new JSONObject("{\"campaignId\":9,\"impressionUrl\":\"\"}"), CARD));
        // createRequest for cards lists the served id 9.
        assertEquals(Arrays.asList(9L), manager.getAdDataManager().createRequest(CARD).getServedCampaignIds());
    }

    /**
     * Builds a response with one comma-joined ad per id, each with an impression URL at
     * /event/<id> on the server, and the given request interval.
     */
    private void serve(String key, int intervalSec, int... ids) {
        StringBuilder ads = new StringBuilder();
        for (int id : ids) {
            ads.append(ads.length() == 0 ? "" : ",").append("{\"campaignId\":").append(id)
                    .append(",\"impressionUrl\":\"").append(server.url()).append("/event/").append(id).append("\"}");
        }
        server.serve("/ads/" + key, "application/json", "{\"configuration\":{\"numDaysStoreServedCampaigns\":5,"
                + "\"nextRequestIntervalSec\":" + intervalSec + ",\"isRemoteLogging\":false},\"" + key + "\":[" + ads + "]}");
    }

    private void awaitFilled() throws InterruptedException {
        await(() -> manager.getPreparedAd(CARD) != null && manager.getPreparedAd(AdType.VIDEO) != null
                && manager.getPreparedAd(REWARDED_VIDEO) != null);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, idling the main looper each round so posted
     * callbacks run, and fails if the condition still does not hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private List<Long> queueIds(AdType type) {
        List<Long> ids = new ArrayList<>();
        // Polling a copy yields the queue's priority order without changing the live queue.
        PriorityQueue<AdItem.FIFOEntry<? extends AdItem>> queue = new PriorityQueue<>(logic.getAdQueue(type));
        while (!queue.isEmpty()) {
            ids.add(queue.poll().getEntry().getCampaignId());
        }
        return ids;
    }

    private List<String> requests(String prefix) {
        return server.requests().stream().map(r -> r.uri).filter(u -> u.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * The looper reports zero when nothing is scheduled; otherwise the absolute uptime is turned
     * into the time left from now.
     */
    private static Duration nextTaskIn() {
        Duration next = shadowOf(getMainLooper()).getNextScheduledTaskTime();
        return next.isZero() ? next : next.minusMillis(SystemClock.uptimeMillis());
    }
}
