// Stand-in for Google Play services (not on these machines): the outcome of a connection attempt, which the SDK
// does not read.
package com.google.android.gms.common;

/**
 * Carries no error code, unlike the library's ConnectionResult.
 */
public class ConnectionResult {
}
