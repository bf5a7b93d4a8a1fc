// Stand-in for the banner ad network's SDK (not on these machines): a plain view that "loads" an ad when asked,
// keeping the configuration it was given, and tells its listeners (received, or failed without a placement key;
// a tap on it is a click). No ad server is called.
package com.adclient.android.sdk.view;

import android.content.Context;
import android.view.View;

import com.adclient.android.sdk.listeners.ClientAdListener;
import com.adclient.android.sdk.type.ParamsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdClientView extends View {
    private final List<ClientAdListener> listeners = new ArrayList<>();
    private Map<ParamsType, Object> configuration = new HashMap<>();
    private boolean adLoaded;

    public AdClientView(Context context) {
        super(context);
        setOnClickListener(v -> {
            for (ClientAdListener listener : listeners) listener.onClickedAd(this);
        });
    }

    public void addClientAdListener(ClientAdListener listener) { listeners.add(listener); }

    public void setConfiguration(Map<ParamsType, Object> configuration) {
        this.configuration = new HashMap<>(configuration);
    }

    public Map<ParamsType, Object> getConfiguration() { return configuration; }

    public void load() {
        adLoaded = configuration.get(ParamsType.PLACEMENT_KEY) != null;
        for (ClientAdListener listener : listeners) {
            if (adLoaded) listener.onReceivedAd(this);
            else listener.onFailedToReceiveAd(this);
        }
    }

    public void destroy() {
        adLoaded = false;
        listeners.clear();
    }

    public boolean isAdLoaded() { return adLoaded; }
}
