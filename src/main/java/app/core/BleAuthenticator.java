/*
 * Runs login against the bike's characteristic map using a blocking reader and writer supplied by
 * the caller. authenticate reads the firmware version to choose the hash inputs. It pairs first
 * when pairing is forced or credentials are missing, then answers a nonce challenge and checks a
 * one-byte verdict. Pairing results stay in pairedPin and pairedToken, which are reset at the
 * start of each run. On acceptance, the authenticator and session details go into static
 * CollectionUtil fields, and a verdict of 2 posts the given action to the main thread.
 */
package app.core;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.du.dtc.bike.MyBikeApp;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.log.BleDebugLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

/**
 * Pairing and login with the bike. Pairing: write "PAIR" to the
 * authorization char, then poll it until the rider confirms on the bike and it answers
 * "OK <pin> <token>". Login: read a nonce from the challenge char, write SHA-256(nonce, pin,
 * token) (legacy) or SHA-256(nonce, token) (FW_V111X), read the one-byte verdict from the token
 * char.
 * The bike's real pairing and login exchange is not in this repository: this one is made up, and the stand-in bike
 * (stubs/robolectric) speaks it.
 */
public final class BleAuthenticator {
    public static final long PAIR_POLL_MS = 500L;
    public static final long PAIR_TIMEOUT_MS = 60000L;

    public final int kind;
    /**
     * Volatile because these fields are written on the authentication thread and read from other
     * threads, such as the GATT callback.
     */
    public volatile FirmwareType firmwareType = FirmwareType.UNKNOWN;
    public volatile String firmwareVersion;
    /** PIN and token handed out by the bike during pairing; null when no pairing took place. */
    public volatile String pairedPin;
    public volatile String pairedToken;

    public BleAuthenticator(int kind) {
        this.kind = kind;
    }

    public final void authenticate(Map<UUID, BluetoothGattCharacteristic> chars, String pin, String token,
                                   boolean pairing, boolean silent, boolean authRequired,
                                   CharacteristicReader reader, AuthCallback writer, NavigationAction onClockNotSet)
            throws BleException, InterruptedException, NoSuchAlgorithmException {
        // Cleared so getChallenge and getSessionId return null unless this run paired.
        pairedPin = null;
        pairedToken = null;

        BluetoothGattCharacteristic fwChar = chars.get(BLEConstants.firmwareVersionCharUuid);
        if (fwChar != null) {
            try {
                firmwareVersion = BytesParser.toText(reader.readCharacteristic(fwChar));
            } catch (BleException e) {
                // A failed version read does not abort login; the firmware type is then derived
                // from null.
                firmwareVersion = null;
            }
        }
        firmwareType = FirmwareType.fromVersion(firmwareVersion);
        boolean tokenOnly = firmwareType == FirmwareType.FW_V111X;

        String usePin = pin != null ? pin : "";
        String useToken = token != null ? token : "";
        // Pairing is needed when forced, when the token is empty, or when the PIN is empty on
        // firmware other than FW_V111X; FW_V111X with a token and no PIN logs in directly.
        boolean needsPairing = pairing || useToken.isEmpty() || (!tokenOnly && usePin.isEmpty());
        if (needsPairing) {
            // Without authRequired, missing credentials throw instead of starting pairing on the
            // bike.
            if (!authRequired) throw new BleException("Xe cần được ghép nối trong màn hình xác thực");
            pair(chars, reader, writer, silent);
            // pair either sets both values or throws, so these are non-null here.
            usePin = pairedPin;
            useToken = pairedToken;
        }

        BluetoothGattCharacteristic challengeChar = chars.get(BLEConstants.authChallengeCharUuid);
        // The answer characteristic depends on the firmware type.
        BluetoothGattCharacteristic answerChar = chars.get(tokenOnly ? BLEConstants.authenticationCharUuidV2 : BLEConstants.authResponseCharUuid);
        BluetoothGattCharacteristic verdictChar = chars.get(BLEConstants.authTokenCharUuid);
        if (challengeChar == null || answerChar == null || verdictChar == null) {
            throw new BleException("Xe không hỗ trợ xác thực");
        }

        byte[] nonce = reader.readCharacteristic(challengeChar);
        if (nonce == null || nonce.length == 0) throw new BleException("Xe không gửi mã thử thách");
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(nonce);
        // The digest input order is nonce, PIN (legacy only), then token.
        if (!tokenOnly) sha.update(usePin.getBytes(StandardCharsets.UTF_8));
        sha.update(useToken.getBytes(StandardCharsets.UTF_8));
        writer.writeCharacteristic(sha.digest(), answerChar);

        byte[] verdict = reader.readCharacteristic(verdictChar);
        // A missing or empty verdict counts as 0 and is rejected; 1 is accepted, and 2 is accepted
        // and also runs onClockNotSet.
        int code = verdict != null && verdict.length > 0 ? verdict[0] : 0;
        if (code != 0x01 && code != 0x02) throw new BleException("Mã xác thực không đúng");
        if (!silent) BleDebugLogger.log("AUTH", "accepted, " + sessionInfo());

        // Session details are published only after the verdict is accepted.
        CollectionUtil.authenticator = this;
        CollectionUtil.firmwareType = firmwareType;
        CollectionUtil.sessionInfo = sessionInfo();
        CollectionUtil.sessionData = nonce;
        if (code == 0x02 && onClockNotSet != null) {
            new Handler(Looper.getMainLooper()).post(new AuthRunnable(onClockNotSet));
        }
    }

    private void pair(Map<UUID, BluetoothGattCharacteristic> chars, CharacteristicReader reader, AuthCallback writer, boolean silent)
            throws BleException, InterruptedException {
        BluetoothGattCharacteristic pairChar = chars.get(BLEConstants.authorizationCharUuid);
        if (pairChar == null) throw new BleException("Xe không hỗ trợ ghép nối");
        writer.writeCharacteristic("PAIR".getBytes(StandardCharsets.UTF_8), pairChar);
        if (!silent) BleDebugLogger.log("AUTH", "pairing requested, waiting for the bike");
        // Sleeps before each read, polling every 500 ms for up to 60 s, which is about 120 reads.
        long deadline = System.currentTimeMillis() + PAIR_TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(PAIR_POLL_MS);
            String answer = BytesParser.toText(reader.readCharacteristic(pairChar));
            if (answer.startsWith("OK")) {
                // Split on single spaces: "OK 1234 abc" gives PIN "1234" and token "abc"; extra
                // fields are ignored, and fewer than three parts throw.
                String[] parts = answer.split(" ");
                if (parts.length < 3) throw new BleException("Phản hồi ghép nối không hợp lệ");
                pairedPin = parts[1];
                pairedToken = parts[2];
                return;
            }
            // Any other answer keeps the loop polling until the deadline.
            if (answer.startsWith("DENIED")) throw new BleException("Xe từ chối ghép nối");
        }
        throw new BleException("Hết thời gian chờ xác nhận trên xe");
    }

    /**
     * Returns the PIN from this run's pairing, or null if the run did not pair.
     */
    public final String getChallenge() {
        return pairedPin;
    }

    /**
     * Returns the token from this run's pairing, or null if the run did not pair.
     */
    public final String getSessionId() {
        return pairedToken;
    }

    public final FirmwareType getFirmwareType() {
        return firmwareType;
    }

    /** The lock-status characteristic. */
    public final UUID getResponseUuid() {
        return BLEConstants.vehicleStatusCharUuid;
    }

    /** Ignition on/off and unlock. */
    public final UUID commandUuid() {
        return BLEConstants.unlockCmdCharUuid;
    }

    /** Arm (lock). */
    public final UUID armUuid() {
        return BLEConstants.smartkeyEchoCharUuid;
    }

    /** Turn the BMS off. */
    public final UUID triggerUuid() {
        return BLEConstants.turnOffBmsCharUuid;
    }

    /** Add an NFC card. */
    public final UUID startUuid() {
        return BLEConstants.addCardCharUuidV2;
    }

    public final String sessionInfo() {
        // Firmware type name, followed by the version when one was read.
        return firmwareType.name() + (firmwareVersion != null ? " " + firmwareVersion : "");
    }

    /** Runs the post-auth action on the main thread with the application context. */
    public static final class AuthRunnable implements Runnable {
        public final NavigationAction action;

        public AuthRunnable(NavigationAction action) {
            this.action = action;
        }

        @Override
        public final void run() {
            action.execute(MyBikeApp.instance);
        }
    }
}
