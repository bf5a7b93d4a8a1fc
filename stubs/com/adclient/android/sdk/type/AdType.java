// Stand-in for the banner ad network's SDK (not on these machines): the ad sizes it serves.
package com.adclient.android.sdk.type;

public enum AdType {
    BANNER_320X50
}
