/*
 * Runs one startup job chosen by kind. Kind 0 copies stored app locales to the platform once, on
 * API 33 and later, then marks the check done. Kind 1 syncs locales, and kinds 2 and 3 preload
 * typefaces. Kind 4 starts a one-thread executor that runs kind 5, and any other kind schedules
 * profile writing with a DirectExecutor.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.LocaleList;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {
    public final Context context;
    public final int kind;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                if (Build.VERSION.SDK_INT >= 33) {
                    Context mContext = this.context;
                    // The enabled state of this component records that the handover has happened;
                    // once it is enabled, the block is skipped.
                    ComponentName componentName = new ComponentName(mContext, "androidx.appcompat.app.AppLocalesMetadataHolderService");
                    if (mContext.getPackageManager().getComponentEnabledSetting(componentName) != 1) {
                        AppLocales locales;
                        // Reads the requested locales either from the delegate's in-memory copy
                        // or, on the framework path, from the LocaleManager; a missing source
                        // counts as empty.
                        if (!LocaleSupport.useFramework()) {
                            locales = LocaleDelegate.requestedLocales;
                            if (locales == null) {
                                locales = AppLocales.EMPTY;
                            }
                        } else {
                            Object localeManager = LocaleDelegate.getLocaleManager(mContext);
                            if (localeManager != null) {
                                LocaleList list = LocaleManagerApi.getApplicationLocales(localeManager);
                                locales = new AppLocales(new PlatformLocales(list));
                            } else {
                                locales = AppLocales.EMPTY;
                            }
                        }
                        // Stored tags are copied to the platform only when no locales were found,
                        // so an existing choice is not overwritten.
                        if (locales.impl.locales.isEmpty()) {
                            String tags = CollectionUtil.readLocaleTags(mContext);
                            Object systemService = mContext.getSystemService("locale");
                            if (systemService != null) {
                                LocaleManagerApi.setApplicationLocales(systemService, LocaleListApi.forLanguageTags(tags));
                            }
                        }
                        // The arguments are COMPONENT_ENABLED_STATE_ENABLED and DONT_KILL_APP, so
                        // enabling the marker does not restart the app.
                        mContext.getPackageManager().setComponentEnabledSetting(componentName, 1, 1);
                    }
                }
                // Set on every path, including below API 33, so the check is recorded as done.
                LocaleDelegate.frameworkSyncChecked = true;
                return;
            case 1:
                LocaleDelegate.syncLocales(this.context);
                return;
            case 2:
                TypefaceUtils.preload(this.context);
                return;
            case 3:
                TypefaceUtils.preload(this.context);
                return;
            case 4:
                // With core size 0, maximum size 1 and an unbounded queue, the first task creates
                // one thread. With a keep-alive of 0, that thread ends as soon as it is idle.
                new ThreadPoolExecutor(
                        0,
                        1,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue()
                ).execute(new StartupTask(this.context, 5));
                return;
            default:
                ProfileWriter.schedule(this.context, new DirectExecutor(1), null, false);
                return;
        }
    }
}
