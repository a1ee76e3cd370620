// Stands in for Google Play services' availability check (play-services-base), which the app
// reaches by reflection before it asks the Play Store about updates: Play services are present,
// so the update check goes on to the store stand-in (play.core.appupdate.AppUpdateService).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 (ConnectionResult.SUCCESS): Play services are available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
