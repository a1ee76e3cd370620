// Stand-in for the app's borrow-QR encoding for the bike (BikeCloudSync.encodeQrPayloadForBle),
// which is not part of this build and stays hidden: it recovers nothing of the original format.
// It writes the plain stand-in QR of BorrowCrypto: the bike's MAC, the owner's auth token stored on
// this phone, the borrower's PIN and the end of the chosen duration.
package com.du.dtc.bike.borrow;

import android.content.Context;

import java.util.Locale;

public final class BikeCloudSync {

    private BikeCloudSync() {
    }

    public static String encodeQrPayloadForBle(Context context, BorrowQrPayload payload) {
        String mac = payload.deviceId.toUpperCase(Locale.US);
        String token = app.core.BikeHelper.getAppPrefs(context).getString("authToken_" + mac, "");
        long expiresAt = payload.issuedAt + app.core.BleManager.durationMinutes(payload.durationOption) * 60_000L;
        return BorrowCrypto.encode(mac, token, payload.borrowerPin, expiresAt, payload.issuedAt);
    }
}
