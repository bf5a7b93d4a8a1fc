// Stand-in for Google Play services (not on these machines): names an API that a client is built for.
package com.google.android.gms.common.api;

public final class Api<O> {
}
