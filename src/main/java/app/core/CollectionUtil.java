package app.core;

/**
 * Static holder shared by several parts of the app.
 */
public final class CollectionUtil {
    /** The authenticator of the current BLE session; BleManager reuses it when recreated. */
    public static volatile BleAuthenticator authenticator;
    public static volatile FirmwareType firmwareType = FirmwareType.UNKNOWN;
    public static volatile String sessionInfo;
    /** The last login challenge of the session. */
    public static volatile byte[] sessionData;

    private CollectionUtil() {}

    /** The what's-new entries (version code, title, date, details) from res/values/whats_new.xml. */
    public static java.util.ArrayList<LabeledValue> getWhatsNewItems(android.content.Context context) {
        android.content.res.Resources res = context.getResources();
        int[] codes = res.getIntArray(com.du.dtc.bike.R.array.whats_new_codes);
        String[] titles = res.getStringArray(com.du.dtc.bike.R.array.whats_new_titles);
        String[] dates = res.getStringArray(com.du.dtc.bike.R.array.whats_new_dates);
        String[] details = res.getStringArray(com.du.dtc.bike.R.array.whats_new_details);
        java.util.ArrayList<LabeledValue> items = new java.util.ArrayList<>();
        for (int i = 0; i < codes.length; i++) {
            items.add(new LabeledValue(codes[i], titles[i], dates[i], details[i]));
        }
        return items;
    }

    /** The whole text of an asset file (UTF-8), or null when it cannot be read. */
    public static String readAsset(android.content.Context context, String path) {
        try (java.io.InputStream in = context.getAssets().open(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** Whether value contains any of the keywords, ignoring case; blank keywords never match. */
    public static boolean containsAny(String value, String[] keywords) {
        if (value == null || keywords == null) return false;
        String lower = value.toLowerCase(java.util.Locale.ROOT);
        for (String keyword : keywords) {
            if (keyword != null && !keyword.trim().isEmpty() && lower.contains(keyword.toLowerCase(java.util.Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the list holds at least one non-blank keyword. */
    public static boolean hasKeywords(String[] keywords) {
        if (keywords == null) return false;
        for (String keyword : keywords) {
            if (keyword != null && !keyword.trim().isEmpty()) return true;
        }
        return false;
    }

    /** Text made safe to put inside HTML. */
    public static String escape(String text) {
        return text == null ? "" : android.text.TextUtils.htmlEncode(text);
    }

    /** Makes a collected set read-only and returns it. */
    public static java.util.Set build(java.util.Set set) {
        ((InvalidatedIdSet) set).readOnly = true;
        return set;
    }

    /** The shared in-app update component, built on first use. */
    public static ProviderFactory instance;

    /** The decimal text of value. */
    public static String toText(Integer value) {
        return String.valueOf(value);
    }

    /** The app locales stored by AppCompat for API levels without per-app locales, or "". */
    public static String readLocaleTags(android.content.Context context) {
        try (java.io.FileInputStream in = context.openFileInput(LocaleDelegate.RECORD_FILE)) {
            org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == org.xmlpull.v1.XmlPullParser.START_TAG && "locales".equals(parser.getName())) {
                    String tags = parser.getAttributeValue(null, "application_locales");
                    return tags == null ? "" : tags;
                }
            }
        } catch (java.io.IOException | org.xmlpull.v1.XmlPullParserException e) {
            return "";
        }
        return "";
    }

    /** The short label of a BMS protection code, shown beside its name. */
    public static String describe(int code) {
        return String.format(java.util.Locale.US, "P%02d", code);
    }
}
