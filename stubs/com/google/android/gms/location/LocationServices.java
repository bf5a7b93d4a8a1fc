// Stand-in for Google Play services (not on these machines): the location APIs a client is built with.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Void> API = new Api<>();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
}
