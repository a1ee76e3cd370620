package app.core;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app locales requested through AppCompat. Below API 33 they are kept in a record file, which
 * syncLocales reconciles with the requested ones.
 */
public final class LocaleDelegate {
    public static final String RECORD_FILE = "androidx.appcompat.app.AppCompatDelegate.application_locales_record_file";
    public static AppLocales requestedLocales;
    public static boolean frameworkSyncChecked;

    public static Object getLocaleManager(Context context) {
        return context.getSystemService("locale");
    }

    /** Stores requested locales, or, when none were requested, takes the stored ones as requested. */
    public static void syncLocales(Context context) {
        if (LocaleSupport.useFramework()) return;
        if (requestedLocales != null) {
            String tags = requestedLocales.toLanguageTags();
            if (!tags.equals(CollectionUtil.readLocaleTags(context))) writeTags(context, tags);
        } else {
            String stored = CollectionUtil.readLocaleTags(context);
            if (!stored.isEmpty()) requestedLocales = new AppLocales(new PlatformLocales(LocaleListApi.forLanguageTags(stored)));
        }
    }

    private static void writeTags(Context context, String tags) {
        try (FileOutputStream out = context.openFileOutput(RECORD_FILE, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "locales");
            serializer.attribute(null, "application_locales", tags);
            serializer.endTag(null, "locales");
            serializer.endDocument();
        } catch (IOException e) {
            context.deleteFile(RECORD_FILE);
        }
    }
}
