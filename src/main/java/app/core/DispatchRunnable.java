/*
 * Carries up to three untyped arguments and picks one of five behaviours in run() from the action
 * code given to the constructor. Codes 0 and 1 dismiss a ProgressDialog and toast a backup or
 * restore error. Code 2 reads a backup file from a Uri, restores SharedPreferences and database
 * data, then posts success or failure back to the UI thread. Code 3 hands a thread pool to the
 * emoji font loader and starts it. Any other code waits on a work Future and notifies the
 * processor's listeners.
 */
package app.core;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import com.du.dtc.bike.R;
import com.du.dtc.bike.db.BikeDatabase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(): 0 to 3 have their own cases, and every other value reaches the
     * work-completion branch.
     */
    public final int action;
    /**
     * The three arguments are cast per action, so their types and order must match. For example,
     * action 2 expects a Context, a Uri and a RestoreDialogHost, and a mismatch throws
     * ClassCastException when run() executes.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable(Object first, Object second, Object third, int action) {
        this.action = action;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.action) {
            // Expects a RestoreDialogHost, a ProgressDialog and the String message for the
            // formatted toast.
            case 0:
                RestoreDialogHost backupHost = (RestoreDialogHost) this.first;
                ((ProgressDialog) this.second).dismiss();
                // The third argument is the error message inserted into the string.
                Toast.makeText(backupHost.activity, backupHost.activity.getString(R.string.msg_backup_error_prefix, new Object[]{(String) this.third}), Toast.LENGTH_LONG).show();
                return;
            // Restore failure. Case 2 posts this code to the UI thread when a restore throws.
            case 1:
                RestoreDialogHost restoreHost = (RestoreDialogHost) this.first;
                ((ProgressDialog) this.second).dismiss();
                Toast.makeText(restoreHost.activity, restoreHost.activity.getString(R.string.msg_restore_error_prefix, new Object[]{(String) this.third}), Toast.LENGTH_LONG).show();
                return;
            case 2:
                Context context = (Context) this.first;
                Uri uri = (Uri) this.second;
                RestoreDialogHost host = (RestoreDialogHost) this.third;
                JSONObject root;
                // Any exception from reading, decoding or applying the backup is caught below and
                // reported through action 1 with its message.
                try {
                    StringBuilder sb = new StringBuilder();
                    // The whole file is read into memory as UTF-8 text. Try-with-resources closes
                    // the reader and stream even when reading fails.
                    try (InputStream stream = context.getContentResolver().openInputStream(uri);
                         InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                        char[] buffer = new char[1024];
                        while (true) {
                            int read = reader.read(buffer);
                            // read returns -1 at end of stream, which ends the loop.
                            if (read <= 0) {
                                break;
                            }
                            sb.append(buffer, 0, read);
                        }
                    }
                    // The timestamp in the backup's file name is the decryption key; fall back to plain Base64.
                    try {
                        String fileName = PermissionUtils.getDisplayName(context, uri);
                        String key;
                        // Example: DTCBike_12345678_123456.dtc matches, and dropping the
                        // 8-character prefix and the 4-character .dtc suffix leaves
                        // 12345678_123456 as the key.
                        if (fileName != null && fileName.matches("^DTCBike_\\d{8}_\\d{6}\\.dtc$")) {
                            key = fileName.substring(8, fileName.length() - 4);
                        } else {
                            // A null name, or any name not in that pattern, gets an empty key.
                            key = "";
                        }
                        root = new JSONObject(PermissionUtils.decrypt(sb.toString(), key));
                    } catch (Exception ignored) {
                        // Reached whenever decryption or JSON parsing throws, whatever the file
                        // name. Flag 0 is Base64.DEFAULT.
                        try {
                            root = new JSONObject(new String(Base64.decode(sb.toString(), 0), StandardCharsets.UTF_8));
                        } catch (Exception ignoredAgain) {
                            // Both decodings failed. This message becomes the text of the restore
                            // error toast.
                            throw new Exception("File sao lưu bị hỏng hoặc không đúng định dạng chuẩn.");
                        }
                    }
                    // shared_preferences maps each preference file name to an object of key/value
                    // pairs. Values that are not strings, booleans or numbers, such as arrays or
                    // nulls, match none of the checks below and are skipped.
                    if (root.has("shared_preferences")) {
                        JSONObject prefsJson = root.getJSONObject("shared_preferences");
                        Iterator<String> prefsNames = prefsJson.keys();
                        while (prefsNames.hasNext()) {
                            String prefsName = prefsNames.next();
                            JSONObject values = prefsJson.getJSONObject(prefsName);
                            // The editor is not cleared, so existing
                            // entries that are absent from the backup are kept.
                            SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
                            Iterator<String> keys = values.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                Object value = values.get(key);
                                if (value instanceof String) {
                                    editor.putString(key, (String) value);
                                } else if (value instanceof Boolean) {
                                    editor.putBoolean(key, ((Boolean) value).booleanValue());
                                } else if (value instanceof Number) {
                                    Number number = (Number) value;
                                    String lowerKey = key.toLowerCase(Locale.ROOT);
                                    // Integral values outside int range or with a time-like key are stored as long.
                                    if ((value instanceof Double) || (value instanceof Float)) {
                                        editor.putFloat(key, number.floatValue());
                                    } else if (number.longValue() > 2147483647L || number.longValue() < -2147483648L || lowerKey.contains("time") || lowerKey.contains("date") || lowerKey.contains("millis") || lowerKey.equals("time_above_90")) {
                                        editor.putLong(key, number.longValue());
                                    } else {
                                        editor.putInt(key, number.intValue());
                                    }
                                }
                            }
                            // One editor per preference file; apply writes it asynchronously.
                            editor.apply();
                        }
                    }
                    // A backup with a database object restores from that object. Otherwise the
                    // root itself is passed as the data, so both layouts are accepted.
                    if (root.has("database")) {
                        JSONObject databaseJson = root.getJSONObject("database");
                        BikeDatabase database = BikeDatabase.getInstance(context);
                        // Two DatabaseJsonSync instances, modes 0 and 1, each import from the same
                        // JSON in that order.
                        ArrayList<DatabaseJsonSync> restorers = new ArrayList<>();
                        restorers.add(new DatabaseJsonSync(database, 0));
                        restorers.add(new DatabaseJsonSync(database, 1));
                        for (DatabaseJsonSync restorer : restorers) {
                            restorer.importJson(databaseJson);
                        }
                    } else {
                        BikeDatabase database = BikeDatabase.getInstance(context);
                        ArrayList<DatabaseJsonSync> restorers = new ArrayList<>();
                        restorers.add(new DatabaseJsonSync(database, 0));
                        restorers.add(new DatabaseJsonSync(database, 1));
                        for (DatabaseJsonSync restorer : restorers) {
                            restorer.importJson(root);
                        }
                    }
                    // Success is handed to the UI thread through ActivityMessage, together with
                    // the host's progress dialog.
                    host.activity.runOnUiThread(new ActivityMessage(host, 1, host.progressDialog));
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    // Failure reuses this class with action 1 on the UI thread, passing the
                    // exception message as the toast text. Preferences or tables already written
                    // before the failure stay written.
                    host.activity.runOnUiThread(new DispatchRunnable(host, host.progressDialog, e.getMessage(), 1));
                    return;
                }
            // Emoji font setup. Expects an EmojiExecutorInitializer, a BikeHelper and a
            // ThreadPoolExecutor.
            case 3:
                EmojiExecutorInitializer emojiExecutorInitializer = (EmojiExecutorInitializer) this.first;
                BikeHelper bikeHelper = (BikeHelper) this.second;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.third;
                try {
                    EmojiConfig config = EmojiConfig.create(emojiExecutorInitializer.context);
                    // A null config is thrown as an error, so it takes the same failure path as
                    // any load error.
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    RepoLoader loader = config.loader;
                    FontMetadataLoader fontLoader = (FontMetadataLoader) loader;
                    // The executor is assigned under the loader's own lock, before load is called.
                    synchronized (fontLoader.lock) {
                        fontLoader.executor = threadPoolExecutor;
                    }
                    loader.load(new LoaderCallback(bikeHelper, threadPoolExecutor));
                } catch (Throwable t) {
                    // Any Throwable, including a failed cast of the loader, is reported to
                    // bikeHelper, and then the pool is shut down.
                    bikeHelper.onLoadFailed(t);
                    threadPoolExecutor.shutdown();
                }
                return;
            // Work completion. future.get blocks the current thread until the work finishes.
            default:
                WorkProcessor processor = (WorkProcessor) this.first;
                Future future = (Future) this.second;
                FutureHolder futureHolder = (FutureHolder) this.third;
                boolean result;
                try {
                    result = ((Boolean) future.get()).booleanValue();
                } catch (InterruptedException | ExecutionException ignored) {
                    // An interrupted or failed future is reported to listeners as true.
                    result = true;
                }
                synchronized (processor.lock) {
                    ExecutionId id = IdResolver.resolve(futureHolder.workSpec);
                    String workKey = id.workSpecId;
                    FutureHolder current = processor.getWorkerWrapper(workKey);
                    // Identity check: the worker is removed only if the processor still holds this
                    // exact holder, so a newer holder under the same id is left in place.
                    if (current == futureHolder) {
                        processor.removeWorker(workKey);
                    }
                    Logger.get();
                    // Every listener is called while processor.lock is still held, with the
                    // resolved id and the result.
                    Iterator it = processor.listeners.iterator();
                    while (it.hasNext()) {
                        ((Applier) it.next()).apply(id, result);
                    }
                }
                return;
        }
    }
}
