/*
 * Wraps an AdClientView ad banner for a Unity game, with the base class driving loading and
 * teardown on the UI thread. The constructor builds the ad configuration map from placement,
 * server, audience and refresh settings. On the first load, the view is created with a bridge that
 * forwards ad events to the Unity listener, and it is added to the layout at the top or bottom in
 * wrap-content mode. Every load then reapplies the same configuration and requests an ad.
 */
package com.dradero.epom_unity_bridge;

import android.app.Activity;

import com.adclient.android.sdk.type.AdType;
import com.adclient.android.sdk.type.ParamsType;
import com.adclient.android.sdk.view.AdClientView;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public class Banner extends BannerBase<AdClientView> {
    static final String TAG = "Unity-EpomBanner";
    @Override protected String TAG() { return TAG; }

    /**
     * The same wrap-content mode is given to the base class and to addToUI, so both see one layout
     * mode.
     */
    private static final BannerMode.WrapContent mode = BannerMode.WrapContent.instance;

    private final Map<ParamsType, Object> configParams;
    private final AdListenerBridge listener;
    private final boolean isTopBanner;

    public Banner(
            String placementKey, String adServerUrl, boolean isTopBanner, int refreshIntervalSeconds,
            boolean isAppDirectedToChildren, boolean isAppDirectedToFamily, Integer age, String gender,
            final IUnityAdListener unityListener
    ) {
        super(
                UnityPlayer.currentActivity, isTopBanner, mode,
                new Fn1<AdClientView>() {
                    @Override public AdClientView run() {
                        // Factory handed to the base class. It builds the view with its own
                        // listener bridge, separate from the listener field.
                        return createBanner(UnityPlayer.currentActivity, new AdListenerBridge(unityListener));
                    }
                }
        );

        configParams = Utils.formStandardParams(
                placementKey, adServerUrl, isAppDirectedToChildren, isAppDirectedToFamily, age, gender
        );

        // Fixed 320x50 banner size. The refresh interval is in seconds, and text is centered.
        configParams.put(ParamsType.ADTYPE, AdType.BANNER_320X50.toString());
        configParams.put(ParamsType.REFRESH_INTERVAL, refreshIntervalSeconds);
        configParams.put(ParamsType.TEXT_ALIGN, "center");

        listener = new AdListenerBridge(unityListener);
        this.isTopBanner = isTopBanner;
    }

    private static AdClientView createBanner(
        Activity activity, AdListenerBridge adListenerBridge
    ) {
        AdClientView banner = new AdClientView(activity);
        banner.addClientAdListener(adListenerBridge);
        return banner;
    }

    @Override protected void loadRunsOnUiThread() {
        // The view is created and attached only on the first load. Later loads reuse it and only
        // reconfigure and reload.
        if (banner == null) {
            banner = createBanner(UnityPlayer.currentActivity, listener);
            addToUI(mode, isTopBanner, false);
        }
        banner.setConfiguration(configParams);
        banner.load();
    }

    @Override protected void beforeDestroyRunsOnUiThread() {
        // The base hook runs before the view is destroyed.
        super.beforeDestroyRunsOnUiThread();
        banner.destroy();
    }

    public boolean ready() { return banner.isAdLoaded(); }
}
