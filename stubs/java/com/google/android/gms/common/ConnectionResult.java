// Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services, which
// these machines lack: only the called member.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
