// Stand-in for Google Play services' Api (names a service a GoogleApiClient connects to): the real one needs the
// Play services app, which this machine lacks.
package com.google.android.gms.common.api;

/**
 * Not generic, unlike the real Api<O>.
 */
public final class Api {
}
