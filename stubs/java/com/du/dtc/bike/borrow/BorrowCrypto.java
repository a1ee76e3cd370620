// Stand-in for the app's borrow-QR cipher (BorrowCrypto), which is not part of this build and stays
// hidden: it recovers nothing of the original format. The QR it writes is plain, unencrypted text
// ("dubike-borrow:" + URL-safe Base64 of a JSON object with mac, token, pin, exp, iat), and decode
// reads only that stand-in format back.
package com.du.dtc.bike.borrow;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import app.core.BorrowInfo;
import app.core.BorrowPayload;

public final class BorrowCrypto {
    public static final String PREFIX = "dubike-borrow:";

    private BorrowCrypto() {
    }

    public static String buildQrUri(BorrowInfo token, String pin) {
        return encode(token.mac, token.authToken, pin, token.expiresAt, token.createdAt);
    }

    public static String encode(String mac, String authToken, String pin, long expiresAt, long issuedAt) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", "DUBIKE_BORROW");
            json.put("mac", mac);
            json.put("token", authToken);
            json.put("pin", pin);
            json.put("exp", expiresAt);
            json.put("iat", issuedAt);
            byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
            return PREFIX + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The borrowed bike of a QR text in the stand-in format, or null for any other text. */
    public static BorrowPayload decode(String text) {
        if (text == null || !text.trim().startsWith(PREFIX)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(text.trim().substring(PREFIX.length()), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            if (!"DUBIKE_BORROW".equals(json.optString("type"))) {
                return null;
            }
            BorrowPayload payload = new BorrowPayload();
            payload.mac = json.optString("mac", null);
            payload.authToken = json.optString("token", null);
            payload.authPin = json.optString("pin", "");
            payload.expiresAt = json.optLong("exp", 0L);
            payload.issuedAt = json.optLong("iat", 0L);
            return payload;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
