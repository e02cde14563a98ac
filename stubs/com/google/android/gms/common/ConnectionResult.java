// Stand-in for Google Play services' ConnectionResult (the host program on the device cannot run here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
