/*
 * Builds the parameter map that the bridge's ad formats share.
 */
package com.dradero.epom_unity_bridge;

import com.adclient.android.sdk.type.ParamsType;

import java.util.HashMap;
import java.util.Map;

final class Utils {
    /**
     * Only static helpers; the private constructor prevents instances.
     */
    private Utils() { }

    /**
     * The params every ad format takes; the map is the caller's to extend. Age is left out when not given.
     */
    static Map<ParamsType, Object> formStandardParams(
            String placementKey, String adServerUrl, boolean isAppDirectedToChildren, boolean isAppDirectedToFamily,
            Integer age, String gender
    ) {
        // A fresh HashMap on every call, so callers can add their format's own entries without
        // affecting other maps.
        Map<ParamsType, Object> params = new HashMap<>();
        params.put(ParamsType.PLACEMENT_KEY, placementKey);
        params.put(ParamsType.AD_SERVER_URL, adServerUrl);
        params.put(ParamsType.APP_DIRECTED_TO_CHILDREN, isAppDirectedToChildren);
        params.put(ParamsType.APP_DIRECTED_TO_FAMILY, isAppDirectedToFamily);
        // Age is the only optional entry. Gender is put even when it is null, which a HashMap
        // accepts as a value.
        if (age != null) params.put(ParamsType.AGE, age);
        params.put(ParamsType.GENDER, gender);
        return params;
    }
}
