/*
 * Holds a fixed catalog of bike notification and alert messages, each keyed by a string such as
 * MSG_BG_BIKE_READY and grouped under a category label, and turns it into ready-to-use texts.
 * loadLocalized overwrites each record's category, description and default text in place with
 * matching Android string resources, then resolves every key through resolveMessage and stores the
 * results in the public static text fields. resolveMessage prefers a text the user saved in
 * SharedPreferences under the same key and otherwise falls back to the record's current default.
 * The text fields stay null until loadLocalized has run once, and each later call overwrites them.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Only static members are declared, so the class is used directly rather than through instances;
 * its state lives in messageList and the text fields below.
 */
public abstract class BikeMessages {
    // Resolved message texts, filled by loadLocalized
    public static String bikeReadyText;
    /**
     * None of these fields has an initializer, so reading one before loadLocalized has run yields
     * null.
     */
    public static String disconnectedText;
    public static String turningOnText;
    public static String turningOffText;
    public static String unlockingText;
    public static String lockingText;
    public static String findingText;
    public static String powerOnWaitCardText;
    public static String parkText;
    public static String modeDText;
    public static String modeSText;
    public static String powerOffText;
    public static String ttsAutoOnHintText;
    public static String authHintText;
    public static String lockFailText;
    public static String lockSuccessText;
    public static String lockDelayedFailText;
    public static String lockFarTriggeredText;
    public static String battCriticalText;
    public static String battLow1Text;
    public static String battLow2Text;
    public static String battAdvice20Text;
    public static String battAdviceLfpText;
    public static String battEstimateText;
    public static String autoOnUnlockText;
    public static String autoOnPowerText;
    public static String autoOffPowerText;
    public static String shipUnlockText;
    public static String shipPowerOnText;
    public static String shipPowerOffText;
    public static String shipLockText;
    public static String shipSuccessText;
    public static String shipFailText;
    public static String safeMotorHotText;
    public static String safeBattHotText;
    public static String safeBattFullText;
    public static String safeNoPowerText;
    public static String safeOverSpeedText;

    /**
     * A raw list whose elements are all ConnectionRecord objects; loadLocalized and resolveMessage
     * cast every element and rely on that. The reference is final, but loadLocalized changes the
     * records inside it, so localized texts persist for later resolveMessage calls.
     */
    public static final ArrayList messageList;

    static {
        // Keys must stay unique, because resolveMessage returns at the first record whose address
        // equals the requested key, so a later duplicate would never be read.
        messageList = new ArrayList();
        // This group's label contains none of the words loadLocalized checks, so its records fall
        // back to the notif category resource.
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_BIKE_READY", "Xe đã kích hoạt", "Xe đã kích hoạt, nút mở nguồn đã sẵn sàng.", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_DISCONNECTED", "Ngắt kết nối", "Đã ngắt kết nối với xe.", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_TURNING_ON", "Đang bật xe", "⏳ Đang bật xe...", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_TURNING_OFF", "Đang tắt xe", "⏳ Đang tắt xe...", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_UNLOCKING", "Đang mở khoá", "⏳ Đang mở khoá xe...", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_LOCKING", "Đang khoá", "⏳ Đang khoá xe...", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_FINDING", "Tìm xe", "🔔 Đang tìm xe...", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_POWER_ON_WAIT_CARD", "Chờ quét thẻ", "Xe đã được bật. Đang chờ quét thẻ...", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_PARK", "Chế độ chờ", "Xe đang ở chế độ chờ.", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_MODE_D", "Chế độ lái nhẹ nhàng", "Xe đang ở chế độ lái nhẹ nhàng.", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_MODE_S", "Chế độ lái thể thao", "Xe đang ở chế độ lái thể thao.", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_POWER_OFF", "Đã tắt máy", "Xe đã tắt máy.", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_BG_NEED_PERMISSION", "Cần quyền Bluetooth", "Ứng dụng cần cấp quyền Bluetooth để chạy nền", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_TTS_AUTO_ON_HINT", "Nhắc tự mở nguồn khi rời xe", "Bạn đã rời khỏi xe. Xe sẽ tự động mở nguồn khi quay trở lại.", 0));

        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_AUTH_HINT", "Gợi ý khi lỗi xác thực kết nối xe", "Chú ý: Bạn nên ngắt kết nối hoặc tắt ứng dụng chính chủ của đạt bike trước. Sau đó hãy làm theo đúng hướng dẫn đang hiển thị để bảo đảm xác thực thành công. Đồng thời, hãy chắc chắn bạn đang dùng firmware chính thức, không phải bản beta.", 0));

        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_LOCK_FAIL", "Bật khoá thất bại", "Không thể bật khoá chống trộm. Vui lòng kiểm tra lại!", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_LOCK_SUCCESS", "Bật khoá thành công", "Xe đã bật khoá chống trộm thành công!", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_LOCK_DELAYED_FAIL", "Khoá trễ thất bại (mất kết nối)", "Xe nằm ngoài vùng phủ sóng, không thể khoá xe!", 0));
        messageList.add(new ConnectionRecord("Thông báo hoạt động xe", "MSG_LOCK_FAR_TRIGGERED", "Khoá xe khi rời khỏi xe", "Đang gửi lệnh khoá xe do phát hiện rời xa khỏi xe..", 0));

        // The label contains "Pin", which loadLocalized maps to the resource suffix batt.
        messageList.add(new ConnectionRecord("Cảnh báo Pin", "MSG_BATT_CRITICAL", "Cảnh báo pin cực thấp", "Cảnh báo cực kỳ nghiêm trọng. Vui lòng sạc pin ngay lập tức!", 0));
        messageList.add(new ConnectionRecord("Cảnh báo Pin", "MSG_BATT_LOW_1", "Nhắc nhở pin thấp mức 1", "Chú ý sắp hết pin. Vui lòng sạc pin ngay!", 0));
        messageList.add(new ConnectionRecord("Cảnh báo Pin", "MSG_BATT_LOW_2", "Nhắc nhở pin thấp mức 2", "Chú ý sắp hết pin. Vui lòng tìm trạm sạc gần nhất!", 0));
        messageList.add(new ConnectionRecord("Cảnh báo Pin", "MSG_BATT_ADVICE_20", "Lời khuyên sạc trước 20%", "Bạn nên sạc pin trước khi mức pin xuống dưới ngưỡng 20% để bảo đảm tuổi thọ tốt nhất cho cell pin.", 0));
        messageList.add(new ConnectionRecord("Cảnh báo Pin", "MSG_BATT_ADVICE_LFP", "Lời khuyên duy trì tuổi thọ pin LFP", "Không nên thường xuyên xả cạn pin vì sẽ giảm tuổi thọ. Tuổi thọ pin LFP phụ thuộc vào chu kỳ sạc (độ sâu xả), không phải số lần sạc, nên cần sử dụng hợp lý.", 0));
        // The last argument is 1 only on the four entries whose text holds a %d placeholder (this
        // one, MSG_SAFE_MOTOR_HOT, MSG_SAFE_BATT_HOT and MSG_SAFE_OVER_SPEED) and 0 on all others.
        // Here %d%% formatted with 42 by String.format yields "42%".
        messageList.add(new ConnectionRecord("Cảnh báo Pin", "MSG_BATT_ESTIMATE", "Ước tính % pin thật (%d là số %)", "Phần trăm pin hiển thị trên xe có khả năng không đúng thực tế, dự kiến còn %d%%. Hãy kiểm soát chủ động bằng cách xem quãng đường và kinh nghiệm những lần trước để bảo đảm không hết pin đột ngột khi đang di chuyển.", 1));

        // "Tự động" in this label maps to the auto category.
        messageList.add(new ConnectionRecord("Tự động (Smart Key)", "MSG_AUTO_ON_UNLOCK", "Đang mở khoá xe", "Đang mở khoá xe", 0));
        messageList.add(new ConnectionRecord("Tự động (Smart Key)", "MSG_AUTO_ON_POWER", "Đang mở nguồn xe", "Đang mở nguồn xe", 0));
        messageList.add(new ConnectionRecord("Tự động (Smart Key)", "MSG_AUTO_OFF_POWER", "Đang tắt nguồn xe", "Đang tắt nguồn xe", 0));

        // "Giao hàng" in this label maps to the ship category.
        messageList.add(new ConnectionRecord("Chế độ Giao hàng", "MSG_SHIP_UNLOCK", "Đang mở khoá xe", "Đang gửi lệnh mở khoá xe.", 0));
        messageList.add(new ConnectionRecord("Chế độ Giao hàng", "MSG_SHIP_POWER_ON", "Đang mở nguồn xe", "Đang gửi lệnh mở nguồn xe.", 0));
        messageList.add(new ConnectionRecord("Chế độ Giao hàng", "MSG_SHIP_POWER_OFF", "Đang tắt nguồn xe", "Đang gửi lệnh tắt nguồn xe.", 0));
        messageList.add(new ConnectionRecord("Chế độ Giao hàng", "MSG_SHIP_LOCK", "Đang bật chống trộm", "Đang gửi lệnh bật khoá chống trộm.", 0));
        messageList.add(new ConnectionRecord("Chế độ Giao hàng", "MSG_SHIP_SUCCESS", "Hoàn tất tắt & khoá", "Đã tắt nguồn xe và khoá xe thành công.", 0));
        messageList.add(new ConnectionRecord("Chế độ Giao hàng", "MSG_SHIP_FAIL", "Lỗi không thể tắt xe", "Không thể tắt nguồn xe. Hãy khoá xe thủ công hoặc tự trông chừng xe của bạn.", 0));

        // "An toàn" in this label maps to the safe category.
        messageList.add(new ConnectionRecord("Cảnh báo An toàn", "MSG_SAFE_MOTOR_HOT", "Động cơ quá nóng (%d = nhiệt độ)", "Chú ý! Động cơ quá nóng. Hãy giảm tốc độ. Nhiệt độ động cơ hiện tại là %d độ C", 1));
        messageList.add(new ConnectionRecord("Cảnh báo An toàn", "MSG_SAFE_BATT_HOT", "Pin quá nóng (%d = nhiệt độ)", "Chú ý! Pin nóng khi sạc. Vui lòng rút sạc. Nhiệt độ pin hiện tại là %d độ C", 1));
        messageList.add(new ConnectionRecord("Cảnh báo An toàn", "MSG_SAFE_BATT_FULL", "Pin đã sạc đầy", "Chú ý! Pin sắp đầy. Hãy rút sạc để duy trì tuổi thọ pin.", 0));
        messageList.add(new ConnectionRecord("Cảnh báo An toàn", "MSG_SAFE_NO_POWER", "Mất nguồn điện khi sạc", "Chú ý! Mất nguồn sạc. Hãy kiểm tra lại ổ cắm hoặc thiết bị sạc.", 0));
        messageList.add(new ConnectionRecord("Cảnh báo An toàn", "MSG_SAFE_THROTTLE_ERR", "Lỗi cảm biến tay ga", "Chú ý! Phát hiện lỗi cảm biến tay ga.", 0));
        messageList.add(new ConnectionRecord("Cảnh báo An toàn", "MSG_SAFE_OVER_SPEED", "Cảnh báo quá tốc độ (%d = tốc độ)", "Chú ý! Tốc độ xe hiện tại là %d km/h. Hãy giảm tốc độ.", 1));
    }

    /**
     * Every record is changed in place, so a second call starts from the texts the first call
     * wrote and replaces only those that have a matching resource.
     */
    public static void loadLocalized(Context ctx) {
        // All resource lookups and the SharedPreferences file below use the context returned here
        // instead of the caller's.
        ctx = EdgeToEdgeHelper.getLocalizedContext(ctx);
        for (Object obj : messageList) {
            ConnectionRecord rec = (ConnectionRecord) obj;
            // Map the category title to a resource key suffix
            String catKey = "notif";
            // The checks run in order and the first hit wins. contains is case-sensitive, so a
            // label with only "battery" in lower case falls through to notif. The English and
            // upper-case words let a label already replaced by an earlier call still map, if the
            // localized text contains one of them.
            if (rec.title != null) {
                if (rec.title.contains("Pin") || rec.title.contains("Battery") || rec.title.contains("BATT")) {
                    catKey = "batt";
                } else if (rec.title.contains("Tự động") || rec.title.contains("Auto") || rec.title.contains("AUTO")) {
                    catKey = "auto";
                } else if (rec.title.contains("Giao hàng") || rec.title.contains("Ship") || rec.title.contains("SHIP")) {
                    catKey = "ship";
                } else if (rec.title.contains("An toàn") || rec.title.contains("Safe") || rec.title.contains("SAFE")) {
                    catKey = "safe";
                }
            }
            // getIdentifier returns 0 when no string resource of that name exists. In that case
            // the record keeps its current value, so a missing translation leaves the earlier text
            // in place instead of blanking it. Example: "Cảnh báo Pin" leads to msg_cat_batt.
            int resId = ctx.getResources().getIdentifier("msg_cat_" + catKey, "string", ctx.getPackageName());
            if (resId != 0) rec.title = ctx.getString(resId);
            Resources resources = ctx.getResources();
            resId = resources.getIdentifier("msg_desc_" + rec.address.toLowerCase(Locale.ROOT), "string", ctx.getPackageName());
            if (resId != 0) rec.subtitle = ctx.getString(resId);
            // summary is the text resolveMessage falls back to, so this lookup decides what users
            // without a saved override see.
            resId = ctx.getResources().getIdentifier("msg_default_" + rec.address.toLowerCase(Locale.ROOT), "string", ctx.getPackageName());
            if (resId != 0) rec.summary = ctx.getString(resId);
        }
        // This runs after the loop so that every fallback below
        // already uses the localized default.
        SharedPreferences prefs = ctx.getSharedPreferences("messages_prefs", Context.MODE_PRIVATE);
        // Each call scans messageList from its start until the key matches, reading the summary
        // this method has just localized.
        bikeReadyText = resolveMessage(prefs, "MSG_BG_BIKE_READY");
        disconnectedText = resolveMessage(prefs, "MSG_BG_DISCONNECTED");
        turningOnText = resolveMessage(prefs, "MSG_BG_TURNING_ON");
        turningOffText = resolveMessage(prefs, "MSG_BG_TURNING_OFF");
        unlockingText = resolveMessage(prefs, "MSG_BG_UNLOCKING");
        lockingText = resolveMessage(prefs, "MSG_BG_LOCKING");
        findingText = resolveMessage(prefs, "MSG_BG_FINDING");
        powerOnWaitCardText = resolveMessage(prefs, "MSG_BG_POWER_ON_WAIT_CARD");
        parkText = resolveMessage(prefs, "MSG_BG_PARK");
        modeDText = resolveMessage(prefs, "MSG_BG_MODE_D");
        modeSText = resolveMessage(prefs, "MSG_BG_MODE_S");
        powerOffText = resolveMessage(prefs, "MSG_BG_POWER_OFF");
        resolveMessage(prefs, "MSG_BG_NEED_PERMISSION");
        ttsAutoOnHintText = resolveMessage(prefs, "MSG_TTS_AUTO_ON_HINT");
        authHintText = resolveMessage(prefs, "MSG_AUTH_HINT");
        lockFailText = resolveMessage(prefs, "MSG_LOCK_FAIL");
        lockSuccessText = resolveMessage(prefs, "MSG_LOCK_SUCCESS");
        lockDelayedFailText = resolveMessage(prefs, "MSG_LOCK_DELAYED_FAIL");
        lockFarTriggeredText = resolveMessage(prefs, "MSG_LOCK_FAR_TRIGGERED");
        battCriticalText = resolveMessage(prefs, "MSG_BATT_CRITICAL");
        battLow1Text = resolveMessage(prefs, "MSG_BATT_LOW_1");
        battLow2Text = resolveMessage(prefs, "MSG_BATT_LOW_2");
        battAdvice20Text = resolveMessage(prefs, "MSG_BATT_ADVICE_20");
        battAdviceLfpText = resolveMessage(prefs, "MSG_BATT_ADVICE_LFP");
        battEstimateText = resolveMessage(prefs, "MSG_BATT_ESTIMATE");
        autoOnUnlockText = resolveMessage(prefs, "MSG_AUTO_ON_UNLOCK");
        autoOnPowerText = resolveMessage(prefs, "MSG_AUTO_ON_POWER");
        autoOffPowerText = resolveMessage(prefs, "MSG_AUTO_OFF_POWER");
        shipUnlockText = resolveMessage(prefs, "MSG_SHIP_UNLOCK");
        shipPowerOnText = resolveMessage(prefs, "MSG_SHIP_POWER_ON");
        shipPowerOffText = resolveMessage(prefs, "MSG_SHIP_POWER_OFF");
        shipLockText = resolveMessage(prefs, "MSG_SHIP_LOCK");
        shipSuccessText = resolveMessage(prefs, "MSG_SHIP_SUCCESS");
        shipFailText = resolveMessage(prefs, "MSG_SHIP_FAIL");
        safeMotorHotText = resolveMessage(prefs, "MSG_SAFE_MOTOR_HOT");
        safeBattHotText = resolveMessage(prefs, "MSG_SAFE_BATT_HOT");
        safeBattFullText = resolveMessage(prefs, "MSG_SAFE_BATT_FULL");
        safeNoPowerText = resolveMessage(prefs, "MSG_SAFE_NO_POWER");
        resolveMessage(prefs, "MSG_SAFE_THROTTLE_ERR");
        safeOverSpeedText = resolveMessage(prefs, "MSG_SAFE_OVER_SPEED");
    }

    // Returns the user's stored text for the key, or the default when none is stored or it equals a default
    public static String resolveMessage(SharedPreferences prefs, String address) {
        // The stored preference is read only after the key is found in the catalog, so a
        // preference under an unknown key is never returned.
        for (Object obj : messageList) {
            ConnectionRecord rec = (ConnectionRecord) obj;
            if (rec.address.equals(address)) {
                // Using null as the default separates a missing preference from a stored empty
                // string. An empty string the user saved is returned as is, unless it equals one
                // of the defaults.
                String eff = prefs.getString(address, null);
                if (eff == null) return rec.summary;
                // A stored value equal to originalSummary or to the current summary counts as
                // unchanged and follows the current default. Example: if the stored text equals
                // originalSummary while summary now holds a localized text, the localized text is
                // returned, not the stored one.
                if (eff.equals(rec.originalSummary) || eff.equals(rec.summary)) return rec.summary;
                return eff;
            }
        }
        // A key absent from messageList gives an empty string rather than null. Callers can use
        // the result without a null check, but cannot tell an unknown key from an empty message.
        return "";
    }
}
