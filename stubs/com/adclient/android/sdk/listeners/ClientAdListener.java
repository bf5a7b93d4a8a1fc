// Stand-in for the banner ad network's SDK (not on these machines): what an ad view tells its listeners.
package com.adclient.android.sdk.listeners;

import com.adclient.android.sdk.view.AdClientView;

public interface ClientAdListener {
    void onReceivedAd(AdClientView view);

    void onFailedToReceiveAd(AdClientView view);

    void onClickedAd(AdClientView view);
}
