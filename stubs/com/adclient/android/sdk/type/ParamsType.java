// Stand-in for the banner ad network's SDK (not on these machines): the keys of an ad view's configuration.
package com.adclient.android.sdk.type;

public enum ParamsType {
    PLACEMENT_KEY, AD_SERVER_URL, APP_DIRECTED_TO_CHILDREN, APP_DIRECTED_TO_FAMILY, AGE, GENDER,
    ADTYPE, REFRESH_INTERVAL, TEXT_ALIGN
}
