// Stand-in for Google Play services' ConnectionResult (why a GoogleApiClient failed to connect): the real one comes
// from the Play services app, which this machine lacks. The stand-in client never fails, so none is ever made.
package com.google.android.gms.common.api;

public final class ConnectionResult {
    private ConnectionResult() {
    }
}
