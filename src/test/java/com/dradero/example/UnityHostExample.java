/*
 * Drives the bridges the way game code would, all against one Robolectric activity. Sentry events
 * are caught by a send callback that prints and rejects them. Two banners are loaded and destroyed
 * while the content frame's child count is printed. A rewarded ad is then fetched from a local
 * AdServer and shown, and the requests the server recorded are listed.
 */
package com.dradero.example;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.dradero.epom_unity_bridge.Banner;
import com.dradero.epom_unity_bridge.IUnityAdListener;
import com.dradero.sentry_android.SentryAndroidBridge;
import com.solrarel.garleno_bridge.Rewarded.IRewardedListener;
import com.solrarel.garleno_bridge.Rewarded.Rewarded;
import com.unity3d.player.UnityPlayer;

import java.util.Collections;

import io.sentry.Sentry;
import io.sentry.event.Event;
import io.sentry.event.interfaces.SentryStackTraceElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.AdServer;

/**
 * Plays the Unity engine: an activity stands in for the engine's, and the calls below are the ones game code makes
 * on the bridges. Run with the README's start command; it prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This must be set before any bridge is built, because Banner and BaseAdBridge's
        // constructor both read the current activity.
        UnityPlayer.currentActivity = activity;

        // Crash reporting: the DSN's host is not called, the event is printed instead of sent.
        Sentry.getStoredClient().addShouldSendEventCallback(event -> {
            System.out.println("Sentry event: " + event.getMessage() + " level=" + event.getLevel()
                    + " culprit=" + event.getCulprit() + " tags=" + event.getTags() + " extra=" + event.getExtra()
                    + " frames=" + event.getSentryInterfaces().get("sentry.interfaces.Stacktrace"));
            // Returning false keeps the client from sending, so the event is only printed.
            return false;
        });
        SentryAndroidBridge.setStaticTags(Collections.singletonMap("scene", "desert"));
        SentryAndroidBridge.setStaticExtras(Collections.singletonMap("lap", 2));
        SentryAndroidBridge.setUser("42", "rider", null, null, Collections.emptyMap());
        // Builds one frame per index from three parallel arrays, which must have equal lengths;
        // the bridge test shows that a mismatch throws IllegalArgumentException.
        SentryStackTraceElement[] stack = SentryAndroidBridge.getSentryStackTraceElems(
                new String[]{"BikeController", "RaceManager"}, new String[]{"BikeController.cs", "RaceManager.cs"},
                new int[]{120, 48});
        // Message, level and culprit come from the arguments. The per-call tag and extra maps are
        // merged with the static ones set above, for this event only.
        SentryAndroidBridge.report(stack, "NullReferenceException", Event.Level.ERROR, "unity-host",
                Collections.singletonMap("track", "canyon"), Collections.singletonMap("speed", 87));

        // Banners: the ad network is a stand-in that "loads" at once and tells the listener.
        Banner top = new Banner("top-placement", "http://127.0.0.1/", true, 30, false, false, 16, "male",
                printingListener("top"));
        Banner bottom = new Banner("bottom-placement", "http://127.0.0.1/", false, 60, false, true, null, "female",
                printingListener("bottom"));
        top.load();
        // The second load reuses the first view, so the printed count is 1: top's single view,
        // with bottom never loaded.
        top.load();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("top banner ready: " + top.ready() + ", views over the game: " + content.getChildCount());
        top.destroy();
        bottom.destroy(); // never loaded: nothing to take down
        System.out.println("after destroy, top banner ready: " + top.ready() + ", views over the game: "
                + content.getChildCount());

        // Rewarded video: the GarleNo queue fills from the stand-in ad server (the server URL setting points at
        // 127.0.0.1:18631), then the game shows the ad; the listener prints each callback.
        AdServer garleNoServer = new AdServer(18631);
        // The response carries a single campaign, id 4, with a 600 s interval before the next
        // request.
        garleNoServer.serve("/ads/rewardedVideos", "application/json", "{\"configuration\":{"
                + "\"numDaysStoreServedCampaigns\":5,\"nextRequestIntervalSec\":600,\"isRemoteLogging\":false},"
                + "\"rewardedVideos\":[{\"campaignId\":4,\"impressionUrl\":\"" + garleNoServer.url()
                + "/event/card_imp/4?userId={user_id}&device={device name}\"}]}");
        // Building Rewarded runs BaseAdBridge's constructor, which initialises GarleNo with the
        // activity set above.
        Rewarded rewarded = new Rewarded(new IRewardedListener() {
            @Override public void onVideoStarted() { System.out.println("Rewarded: onVideoStarted"); }
            @Override public void onRewarded() { System.out.println("Rewarded: onRewarded"); }
            @Override public void onVideoClosed() { System.out.println("Rewarded: onVideoClosed"); }
            @Override public void onVideoFailed() { System.out.println("Rewarded: onVideoFailed"); }
        });
        // Polls up to 500 times at 10 ms (about 5 s), idling the main looper each round so posted
        // callbacks run. isReady may still be false when the loop ends, and it is printed either
        // way.
        for (int i = 0; i < 500 && !rewarded.isReady(); i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Rewarded ready: " + rewarded.isReady());
        rewarded.show();
        // Waits up to about 5 s for five recorded requests without idling the looper, then prints
        // whatever arrived.
        for (int i = 0; i < 500 && garleNoServer.requests().size() < 5; i++) {
            Thread.sleep(10);
        }
        for (AdServer.Request request : garleNoServer.requests()) {
            System.out.println("GarleNo server got: " + request.method + " " + request.uri);
        }
        // Frees port 18631, which AdQueueLogicTest also binds.
        garleNoServer.stop();
    }

    /**
     * Prefixes each callback with the banner's name, so the top and bottom output can be told
     * apart.
     */
    private static IUnityAdListener printingListener(String name) {
        return new IUnityAdListener() {
            @Override public void onAdLoaded() { System.out.println(name + " banner: loaded"); }
            @Override public void onAdFailedToLoad() { System.out.println(name + " banner: failed to load"); }
            @Override public void onAdClicked() { System.out.println(name + " banner: clicked"); }
        };
    }
}
