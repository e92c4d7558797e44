// Stand-in for Google Play services' ProviderInstaller: the real one updates the security provider from the
// Play services app, which this machine lacks. The JVM's own TLS provider is used as it is, so there is nothing to do.
package com.google.android.gms.security;

import android.content.Context;

public final class ProviderInstaller {
    private ProviderInstaller() {
    }

    /**
     * Never throws; the real one can throw Play services exceptions.
     */
    public static void installIfNeeded(Context context) {
    }
}
