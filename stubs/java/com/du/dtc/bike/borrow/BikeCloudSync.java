// Stand-in for the app's borrow-QR encoding for the bike (BikeCloudSync.encodeQrPayloadForBle),
// which is not part of this build and stays hidden: it recovers nothing of the original format.
// It writes the plain stand-in QR of BorrowCrypto: the bike's MAC, the owner's auth token stored on
// this phone, the borrower's PIN and the end of the chosen duration.
package com.du.dtc.bike.borrow;

import android.content.Context;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BikeCloudSync {

    private BikeCloudSync() {
    }

    public static String encodeQrPayloadForBle(Context context, BorrowQrPayload payload) {
        String mac = payload.deviceId.toUpperCase(Locale.US);
        String token = app.core.BikeHelper.getAppPrefs(context).getString("authToken_" + mac, "");
        long expiresAt = payload.issuedAt + durationMs(payload.durationOption);
        return BorrowCrypto.encode(mac, token, payload.borrowerPin, expiresAt, payload.issuedAt);
    }

    /** "30 phút", "4 giờ", "1 ngày" (or minute/hour/day): the number times its unit. */
    static long durationMs(String option) {
        Matcher m = Pattern.compile("(\\d+)").matcher(option);
        if (!m.find()) {
            return 0L;
        }
        long amount = Long.parseLong(m.group(1));
        String unit = option.toLowerCase(Locale.ROOT);
        long minutes = unit.contains("ngày") || unit.contains("day") ? amount * 1440
                : unit.contains("giờ") || unit.contains("hour") ? amount * 60 : amount;
        return minutes * 60_000L;
    }
}
