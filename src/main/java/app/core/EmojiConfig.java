/*
 * Looks for an emoji font provider on the device. create() asks the package manager for content
 * providers that answer the LOAD_EMOJI_FONT action and takes the first one belonging to a system
 * app. It builds a FontRequest from that provider's authority, package and signing certificates
 * and wraps the request in a FontMetadataLoader. Callers get null when no system provider
 * qualifies.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.core.provider.FontRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** How emoji metadata is loaded: from the font of a system emoji font provider. */
public final class EmojiConfig {
    public final RepoLoader loader;

    public EmojiConfig(RepoLoader loader) {
        this.loader = loader;
    }

    /** The config of the system app that provides the emoji font, or null when none does. */
    public static EmojiConfig create(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> providers = pm.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        for (ResolveInfo info : providers) {
            ProviderInfo provider = info.providerInfo;
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                // All of the package's signatures go into one certificate set, which FontRequest
                // uses to match the provider.
                Signature[] signatures = pm.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
                List<byte[]> certificates = new ArrayList<>();
                for (Signature signature : signatures) certificates.add(signature.toByteArray());
                FontRequest request = new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font",
                        Collections.singletonList(certificates));
                return new EmojiConfig(new FontMetadataLoader(context, request));
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, null is returned at once and any later providers in
                // the list are not tried.
                return null;
            }
        }
        return null;
    }
}
