/*
 * Packs one unit of deferred work into a Runnable. An int type picks one of many unrelated
 * actions, and two Object slots carry that action's operands, so a single class can serve as the
 * callback for handlers, executors, UI-thread posts and lifecycle hooks. run() switches on type
 * and casts first and second to what that branch expects. It then either does the work inline or
 * calls a private helper that reads the same two fields. The branches cover UI resets, BLE command
 * writes and GATT dumps, trip and log persistence, backup export and pruning, scan result delivery
 * and future chaining. The three fields are final, and some branches post further instances of
 * this class or of sibling runnables to carry the work onto another thread.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.AdvancedActivity;
import com.du.dtc.bike.activity.HealthActivity;
import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.activity.VehicleConfigActivity;
import com.du.dtc.bike.ble.BLEConstants;
import com.du.dtc.bike.borrow.BorrowQrActivity;
import com.du.dtc.bike.db.BikeDatabase;
import com.du.dtc.bike.db.BikeLogDao;
import com.du.dtc.bike.db.BikeLogEntity;
import com.du.dtc.bike.db.TripEntity;
import com.du.dtc.bike.log.BleDebugLogger;
import com.du.dtc.bike.model.BikeStateKt;
import com.du.dtc.bike.model.ConnectionState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;

/**
 * Runnable whose work is selected by {@code type}; {@code first} and {@code second} carry its inputs.
 */
public final class ActivityMessage implements Runnable {
    /**
     * Selects the branch run() takes. Values 0 through 28 have their own cases, and any other
     * value falls to the default branch.
     */
    public final int type;
    /**
     * First operand. Its expected type depends on type, and several branches cast it to an
     * ActivityRef and use that ref's target.
     */
    public final Object first;
    /**
     * Second operand, cast per branch like first. Branches 5 and 27 check it for null before use.
     */
    public final Object second;

    /**
     * Argument order is first, type, second, which differs from the field order. Swapping first
     * and second makes the casts in run() throw ClassCastException.
     */
    public ActivityMessage(Object first, int type, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    /**
     * Each case casts first and second to the types it expects, then returns. A wrong pairing of
     * objects and type fails with ClassCastException here. Branches that touch views must run on
     * the main thread, while the BLE, database and file branches block and belong off it.
     */
    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                AdvancedActivity activity = (AdvancedActivity) this.first;
                EditText editText = (EditText) this.second;
                // Shows the soft keyboard for the given field. SHOW_IMPLICIT asks for it without
                // forcing it, and a null service is skipped.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                return;

            case 1:
                // Dismisses the progress dialog first, then builds a non-cancelable success alert
                // on the host activity. The alert's single button restarts through ClickListener
                // with selector 1 and the host.
                RestoreDialogHost restoreHost = (RestoreDialogHost) this.first;
                restoreHost.getClass();
                ((ProgressDialog) this.second).dismiss();
                Context hostContext = restoreHost.activity;
                AlertDialogBuilder builder = new AlertDialogBuilder(hostContext);
                String title = hostContext.getString(R.string.title_restore_success);
                AlertParams alertParams = builder.params;
                alertParams.title = title;
                alertParams.message = hostContext.getString(R.string.msg_restore_success_desc);
                alertParams.cancelable = false;
                builder.setPositiveButton(hostContext.getString(R.string.btn_restart_now), new ClickListener(1, restoreHost));
                builder.show();
                return;

            case 2:
                SerialExecutor executor = (SerialExecutor) this.first;
                Runnable runnable = (Runnable) this.second;
                executor.getClass();
                // runNext is in finally, so one failing task cannot stall the executor. The task's
                // exception still propagates to whoever runs this message.
                try {
                    runnable.run();
                    return;
                } finally {
                    executor.runNext();
                }

            case 3:
                TripMeter tripMeter = (TripMeter) this.first;
                TripEntity trip = (TripEntity) this.second;
                Objects.requireNonNull(tripMeter);
                try {
                    // A positive row id from insertTrip is the only signal of success. The saved
                    // flag is cleared only then, so a failed insert leaves "is_trip_active" true
                    // in prefs (finishTrip already ended the trip in memory).
                    if (tripMeter.database.tripDao().insertTrip(trip) > 0) {
                        SharedPreferences.Editor editor = tripMeter.prefs.edit();
                        editor.putBoolean("is_trip_active", false);
                        // commit writes synchronously on the calling thread.
                        editor.commit();
                    }
                    return;
                } catch (Exception e) {
                    BleDebugLogger.log("TripMeter", "insertTrip failed: " + e.getMessage());
                    return;
                }

            case 4:
                // Sends a text command as UTF-8 bytes to the characteristic stored under
                // BLEConstants.nameCharUuid. If that characteristic is absent, nothing is sent,
                // and any exception from the write is caught and dropped.
                BleManager bleManager = (BleManager) this.first;
                String cmd = (String) this.second;
                Objects.requireNonNull(bleManager);
                try {
                    BluetoothGattCharacteristic cmdChar = bleManager.characteristics.get(BLEConstants.nameCharUuid);
                    if (cmdChar != null) {
                        bleManager.writeCharacteristic(cmd.getBytes(StandardCharsets.UTF_8), cmdChar);
                    }
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    return;
                }

            case 5:
                BleManager dumpManager = (BleManager) this.first;
                Runnable finalRunnable = (Runnable) this.second;
                // isDumping is raised and prepareDump is called before any read. The flag is
                // lowered only after every service has been walked.
                dumpManager.isDumping.set(true);
                dumpManager.prepareDump();

                BleDebugLogger.log("DUMP", "=== START GATT DUMP ===");
                // Counts reads that returned, whether empty or not. A read that throws is not
                // counted because the increment comes after readCharacteristic.
                int readCount = 0;
                
                List<BluetoothGattService> services = dumpManager.gatt.getServices();
                for (BluetoothGattService service : services) {
                    BleDebugLogger.log("DUMP", "📦 Service: " + service.getUuid().toString());
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    
                    for (BluetoothGattCharacteristic chara : characteristics) {
                        // Only characteristics with the READ property bit set are read. The others
                        // are skipped without a pause.
                        if ((chara.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                            try {
                                // The first 8 characters of the UUID string, its first hex group,
                                // serve as a short label in the log.
                                String shortUuid = chara.getUuid().toString().substring(0, 8);
                                BleDebugLogger.log("DUMP", " ⏳ Đang đọc [" + shortUuid + "]...");
                                
                                // readCharacteristic hands back the value bytes directly, so the
                                // dump proceeds one read at a time on this thread.
                                byte[] value = dumpManager.readCharacteristic(chara);
                                readCount++;
                                
                                if (value != null && value.length > 0) {
                                    String hex = BikeStateKt.toHexString(value);
                                    // Control bytes 0x00 to 0x1F become dots so each entry stays
                                    // on one log line. For example, bytes 41 0A 42 log as "A.B".
                                    String ascii = new String(value, StandardCharsets.UTF_8).replaceAll("[\\x00-\\x1F]", ".");
                                    BleDebugLogger.log("DUMP", "   ✅ [" + shortUuid + "]: " + ascii);
                                    BleDebugLogger.log("DUMP", "   ✅ Char [" + chara.getUuid() + "]: Hex=" + hex + " | Str=" + ascii);
                                } else {
                                    BleDebugLogger.log("DUMP", "   ✅ [" + shortUuid + "]: (Rỗng)");
                                    BleDebugLogger.log("DUMP", "   ✅ Char [" + chara.getUuid() + "]: (EMPTY)");
                                }
                            } catch (Exception e) {
                                BleDebugLogger.log("DUMP", "   \u26a0\ufe0f Lỗi đọc char: " + e.getMessage());
                            }
                            // A 50 ms pause follows every readable characteristic, including ones
                            // whose read threw, which spaces out requests to the device.
                            try { Thread.sleep(50); } catch (InterruptedException ignored) {}
                        }
                    }
                }
                
                BleDebugLogger.log("BLEManager", "=== KẾT THÚC TRÍCH XUẤT (" + readCount + " mục) ===");
                BleDebugLogger.log("DUMP", "=== END GATT DUMP ===");
                dumpManager.isDumping.set(false);

                if (finalRunnable != null) {
                    // The completion runnable is posted to the main looper, so the caller's
                    // callback runs on the UI thread even though the dump ran here.
                    new Handler(Looper.getMainLooper()).post(finalRunnable);
                }
                return;

            case 6:
                BleManager queueManager = (BleManager) this.first;
                GattOperation operation = (GattOperation) this.second;
                Objects.requireNonNull(queueManager);
                try {
                    // Runs one queued GATT operation, then waits 50 ms before the next one is
                    // started.
                    operation.task.run();
                    Thread.sleep(50);
                } catch (Exception e) {
                    String opName = operation.name;
                    e.getMessage();
                } finally {
                    // This is in finally so the queue advances whether the task succeeded or
                    // threw. Without it, one failure would leave every later command waiting.
                    queueManager.processNextCommand();
                }
                return;

            case 7:
                BikeGattCallback callback = (BikeGattCallback) this.first;
                BluetoothGatt gatt = (BluetoothGatt) this.second;
                BleManager manager = callback.manager;
                // Guards against a stale callback. Discovery starts only while the manager is
                // still CONNECTING and the gatt passed in is, by identity, the manager's current
                // one.
                if (manager.state != ConnectionState.CONNECTING || (manager.gatt != gatt)) return;
                try {
                    gatt.discoverServices();
                } catch (Exception e) {
                    e.getMessage();
                }
                return;

            case 8:
                Context context = (Context) this.first;
                RestoreDialogHost restoreDialogHost = (RestoreDialogHost) this.second;
                try {
                    JSONObject exportData = new JSONObject();
                    JSONObject prefExport = new JSONObject();
                    
                    // Lists the shared_prefs folder under the app data dir, so every preference
                    // file present is exported, not just ones the code names.
                    String dataDir = context.getApplicationInfo().dataDir;
                    File prefsDir = new File(dataDir, "shared_prefs");
                    
                    if (prefsDir.exists() && prefsDir.isDirectory()) {
                        File[] prefFiles = prefsDir.listFiles();
                        if (prefFiles != null) {
                            for (File prefFile : prefFiles) {
                                if (prefFile.getName().endsWith(".xml")) {
                                    // The preference name is the file name without ".xml", which
                                    // is the name getSharedPreferences needs to reopen the same
                                    // file.
                                    String prefName = prefFile.getName().replace(".xml", "");
                                    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
                                    Map<String, ?> allEntries = sp.getAll();
                                    
                                    JSONObject spData = new JSONObject();
                                    // Each stored key keeps its value as the JSON value. Each file
                                    // becomes one JSON object nested under its name in prefExport.
                                    for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                                        spData.put(entry.getKey(), entry.getValue());
                                    }
                                    prefExport.put(prefName, spData);
                                }
                            }
                        }
                    }
                    exportData.put("shared_preferences", prefExport);
                    
                    BikeDatabase db = BikeDatabase.getInstance(context);
                    Objects.requireNonNull(db);
                    JSONObject dbExport = new JSONObject();
                    
                    ArrayList<DatabaseJsonSync> tables = new ArrayList<>();
                    // Two DatabaseJsonSync helpers, with selectors 0 and 1, each write their part
                    // of the database into dbExport.
                    tables.add(new DatabaseJsonSync(db, 0));
                    tables.add(new DatabaseJsonSync(db, 1));
                    
                    for (DatabaseJsonSync backupTable : tables) {
                        backupTable.exportJson(dbExport);
                    }
                    
                    exportData.put("database", dbExport);
                    
                    Locale locale = Locale.getDefault();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", locale);
                    // The timestamp is 15 characters: the date digits, an underscore, then the
                    // time digits. The same string goes into the file name and is the second
                    // argument to encrypt.
                    String timestamp = sdf.format(new Date());
                    String fileName = "DTCBike_" + timestamp + ".dtc";
                    
                    String jsonStr = exportData.toString();
                    
                    String encryptedData = BackupRestoreManager.encrypt(jsonStr, timestamp);
                    
                    // From API 29 (Q), the file is created through MediaStore in a backup folder
                    // under Documents. Earlier versions write it directly into the public
                    // Documents folder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
                        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/DTCBike_Backups");
                        
                        // insert returns null when MediaStore cannot create the entry. In that
                        // case an error is shown on the UI thread and nothing is written.
                        Uri uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                        if (uri != null) {
                            // Success here is reported with a display path built from the relative
                            // folder and file name, not a filesystem path. StartupTask gets
                            // selector 2.
                            try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                                os.write(encryptedData.getBytes(StandardCharsets.UTF_8));
                                String filePath = "Documents/DTCBike_Backups/" + fileName;
                                restoreDialogHost.activity.runOnUiThread(new CompletionRunnable(restoreDialogHost, restoreDialogHost.progressDialog, filePath, new StartupTask(context, 2), 1));
                            }
                        } else {
                            restoreDialogHost.activity.runOnUiThread(new DispatchRunnable(restoreDialogHost, restoreDialogHost.progressDialog, "Không thể tạo file qua MediaStore", 0));
                        }
                    } else {
                        File docDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
                        File backupDir = new File(docDir, "DTCBike_Backups");
                        if (!backupDir.exists()) {
                            // If the folder cannot be created, opening the stream below throws and
                            // the catch block reports the message.
                            backupDir.mkdirs();
                        }
                        File file = new File(backupDir, fileName);
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            fos.write(encryptedData.getBytes(StandardCharsets.UTF_8));
                            String filePath = file.getAbsolutePath();
                            // On this path the reported path is the absolute file path, and
                            // StartupTask gets selector 3 instead of 2.
                            restoreDialogHost.activity.runOnUiThread(new CompletionRunnable(restoreDialogHost, restoreDialogHost.progressDialog, filePath, new StartupTask(context, 3), 1));
                        }
                    }
                } catch (Exception e) {
                    e.getMessage();
                    String message = e.getMessage();
                    // Any failure in gathering, encrypting or writing ends here. It is shown
                    // through DispatchRunnable on the UI thread with the exception message, which
                    // may be null.
                    restoreDialogHost.activity.runOnUiThread(new DispatchRunnable(restoreDialogHost, restoreDialogHost.progressDialog, message, 0));
                }
                return;

            case 9:
                List fileList = (List) this.first;
                Context ctx = (Context) this.second;
                // The first four entries are kept; every later backup is deleted.
                for (int index = 4; index < fileList.size(); index++) {
                    File fileToDelete = (File) fileList.get(index);
                    String name = fileToDelete.getName();
                    boolean deletedLocal = false;
                    // Tries a direct delete first. deletedLocal stays false when the file is
                    // missing or delete fails.
                    if (fileToDelete.exists()) {
                        deletedLocal = fileToDelete.delete();
                    }
                    
                    // On API 29 and later, a file that could not be deleted through File is looked
                    // up in MediaStore by display name, under a relative path containing the
                    // backup folder name. The first matching row is then deleted by id.
                    if (!deletedLocal && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        try {
                            Uri mediaUri = MediaStore.Files.getContentUri("external");
                            String selection = MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ? AND " + MediaStore.MediaColumns.DISPLAY_NAME + " = ?";
                            // With % on both sides, LIKE matches the folder name anywhere in
                            // RELATIVE_PATH. Selection arguments keep the file name out of the SQL
                            // text.
                            String[] selectionArgs = {"%DTCBike_Backups%", name};
                            try (Cursor cursor = ctx.getContentResolver().query(mediaUri, new String[]{MediaStore.MediaColumns._ID}, selection, selectionArgs, null)) {
                                if (cursor != null && cursor.moveToFirst()) {
                                    long id = cursor.getLong(0);
                                    Uri uri = ContentUris.withAppendedId(mediaUri, id);
                                    ctx.getContentResolver().delete(uri, null, null);
                                }
                            }
                        } catch (Exception e) {
                            // Failures are swallowed here so one undeletable file does not stop
                            // the loop from pruning the rest.
                            e.getMessage();
                        }
                    }
                }
                return;

            case 10:
                BikeBackgroundService service = (BikeBackgroundService) this.first;
                BikeLogEntity logEntity = (BikeLogEntity) this.second;
                BikeBackgroundService backgroundService = BikeBackgroundService.instance;
                service.getClass();
                // The log row is inserted synchronously through the DAO, on whatever thread runs
                // this message.
                BikeLogDao bikeLogDao = BikeDatabase.getInstance(service).bikeLogDao();
                bikeLogDao.insertLog(logEntity);
                
                long ts = logEntity.timestamp;
                String.format("%.1f", logEntity.current);
                String.format("%.1f", logEntity.maxCharge);
                String.format("%.1f", logEntity.maxDischarge);
                return;

            case 11:
                HashMap logs = BleDebugLogger.logMap;
                AlertDialog lostDialog = (AlertDialog) this.first;
                Activity lostActivity = (Activity) this.second;
                // Dismisses the dialog only if it is still showing, then opens the share flow for
                // the diagnostic report from the given activity.
                if (lostDialog.isShowing()) lostDialog.dismiss();
                BleDebugLogger.shareReport(lostActivity, "Báo cáo lỗi chẩn đoán (Diagnostic report)");
                return;

            case 12:
                BorrowQrActivity borrowActivity = (BorrowQrActivity) this.first;
                ScrollView scrollView = (ScrollView) this.second;
                Objects.requireNonNull(borrowActivity);
                // Scrolls until the QR image's top edge reaches the viewport top. getTop is
                // relative to the image's parent, so this lines up when that parent is the scroll
                // content.
                scrollView.smoothScrollTo(0, borrowActivity.qrImageView.getTop());
                return;

            case 13:
                ScanContext scanContext = (ScanContext) ((ActivityRef) this.first).target;
                // returnImagePath decides whether the frame is saved as a JPEG and its path added
                // to the result.
                boolean returnImage = scanContext.returnImagePath;
                DecodeMessage decodeResult = (DecodeMessage) this.second;
                Activity scanActivity = scanContext.activity;
                String imagePath = null;
                if (returnImage) {
                    FrameData frameData = decodeResult.frame;
                    YuvPlane plane = frameData.plane;
                    int width = plane.width;
                    int height = plane.height;
                    Rect imageRect = new Rect(0, 0, width, height);
                    YuvImage yuvImage = new YuvImage(plane.data, frameData.format, plane.width, plane.height, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The YUV frame is encoded to JPEG at quality 90 over the whole frame, then
                    // decoded with inSampleSize 2, which halves each side. For example, a 1280x720
                    // frame yields a 640x360 bitmap.
                    yuvImage.compressToJpeg(imageRect, 90, baos);
                    byte[] byteArray = baos.toByteArray();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
                    
                    int orientation = frameData.rotation;
                    // Rotation is applied only when non-zero, using the frame's rotation in
                    // degrees. A 90 degree turn makes that 640x360 bitmap 360x640.
                    if (orientation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(orientation);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    }
                    
                    try {
                        // The image is written to a new temp file in the app cache dir. On
                        // IOException, imagePath stays null and the result is still returned
                        // without it.
                        File imgFile = File.createTempFile("barcodeimage", ".jpg", scanActivity.getCacheDir());
                        FileOutputStream fos = new FileOutputStream(imgFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                        imagePath = imgFile.getAbsolutePath();
                    } catch (IOException ioe) {
                        ioe.toString();
                    }
                }

                // The result uses the scan action and the SCAN_RESULT extra names, so a caller
                // reading those extras gets the text, format, raw bytes and metadata.
                Intent returnIntent = new Intent("com.google.zxing.client.android.SCAN");
                returnIntent.addFlags(524288);
                
                returnIntent.putExtra("SCAN_RESULT", decodeResult.result.text);
                
                ActionResult actionResult = decodeResult.result;
                returnIntent.putExtra("SCAN_RESULT_FORMAT", actionResult.format.toString());
                
                byte[] rawBytes = actionResult.rawBytes;
                // Raw bytes are added only when present and non-empty.
                if (rawBytes != null && rawBytes.length > 0) {
                    returnIntent.putExtra("SCAN_RESULT_BYTES", rawBytes);
                }
                
                Map metadata = actionResult.metadata;
                if (metadata != null) {
                    if (metadata.containsKey(com.google.zxing.ResultMetadataType.UPC_EAN_EXTENSION)) {
                        returnIntent.putExtra("SCAN_RESULT_UPC_EAN_EXTENSION", metadata.get(com.google.zxing.ResultMetadataType.UPC_EAN_EXTENSION).toString());
                    }
                    Number orientation = (Number) metadata.get(com.google.zxing.ResultMetadataType.ORIENTATION);
                    if (orientation != null) {
                        returnIntent.putExtra("SCAN_RESULT_ORIENTATION", orientation.intValue());
                    }
                    String ecLevel = (String) metadata.get(com.google.zxing.ResultMetadataType.ERROR_CORRECTION_LEVEL);
                    if (ecLevel != null) {
                        returnIntent.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel);
                    }
                    Iterable<?> byteSegments = (Iterable<?>) metadata.get(com.google.zxing.ResultMetadataType.BYTE_SEGMENTS);
                    if (byteSegments != null) {
                        // Byte segments become numbered extras starting at 0. For example, two
                        // segments give SCAN_RESULT_BYTE_SEGMENTS_0 and
                        // SCAN_RESULT_BYTE_SEGMENTS_1.
                        int segCount = 0;
                        for (Object segment : byteSegments) {
                            returnIntent.putExtra("SCAN_RESULT_BYTE_SEGMENTS_" + segCount, (byte[]) segment);
                            segCount++;
                        }
                    }
                }
                
                if (imagePath != null) {
                    returnIntent.putExtra("SCAN_RESULT_IMAGE_PATH", imagePath);
                }
                
                // -1 is Activity.RESULT_OK. The result is set before finishScan so it is in place
                // when the scan screen closes.
                scanActivity.setResult(-1, returnIntent);
                scanContext.finishScan();
                return;

            case 14:
                androidx.activity.ComponentActivity holder = (androidx.activity.ComponentActivity) this.first;
                androidx.activity.OnBackPressedDispatcher dispatcherState = (androidx.activity.OnBackPressedDispatcher) this.second;
                holder.getClass();
                int holderFlag = 0;
                // Adds a BackDispatcherObserver for the dispatcher to the activity's lifecycle, so
                // the two are linked through that lifecycle.
                holder.getLifecycle().addObserver(new BackDispatcherObserver(dispatcherState, holder));
                return;

            case 15:
                List<BluetoothListenerCallback> listeners = (List<BluetoothListenerCallback>) this.first;
                Checks.checkNotNullParameter(listeners, "$listenersList");
                ListenerOwner owner = (ListenerOwner) this.second;
                Checks.checkNotNullParameter(owner, "this$0");
                // Each listener, in list order, receives the owner's currentState as read at the
                // time of its call.
                for (BluetoothListenerCallback listener : listeners) {
                    listener.onStateChanged(owner.currentState);
                }
                return;

            case 16:
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.first;
                ExecutableFuture innerFuture = (ExecutableFuture) this.second;
                worker.getClass();
                Checks.checkNotNullParameter(innerFuture, "$innerFuture");
                Object object = worker.g;
                // Both branches run inside synchronized on g, so they cannot interleave with other
                // code locking that same object.
                synchronized (object) {
                    // When h is set, the worker's future is completed with a RETRY result.
                    // Otherwise it is chained to innerFuture and completes when that future does.
                    if (worker.h) {
                        ResultFuture future = worker.future;
                        Checks.checkNotNullExpressionValue(future, "future");
                        Logger.get();
                        future.set(new WorkResult(WorkResultType.RETRY));
                    } else {
                        worker.future.setFuture(innerFuture);
                    }
                }
                return;

            case 17:
                HealthActivity healthActivity = (HealthActivity) ((ActivityRef) this.first).target;
                // Clears the running flag, hides the progress layout and re-enables the refresh
                // button at full opacity before showing the message. Case 18 does the same reset
                // before showing a report.
                healthActivity.analysisRunning = false;
                healthActivity.analysisProgressLayout.setVisibility(View.GONE);
                healthActivity.refreshButton.setEnabled(true);
                healthActivity.refreshButton.setAlpha(1.0f);
                
                String msg = (String) this.second;
                Toast.makeText(healthActivity, msg, Toast.LENGTH_LONG).show();
                return;

            case 18:
                HealthActivity reportActivity = (HealthActivity) ((ActivityRef) this.first).target;
                boolean result0 = false;
                reportActivity.analysisRunning = result0;
                reportActivity.analysisProgressLayout.setVisibility(View.GONE);
                reportActivity.refreshButton.setEnabled(true);
                reportActivity.refreshButton.setAlpha(1.0f);
                
                TripData healthReport = (TripData) this.second;
                // The report is shown after the controls are reset, so the refresh button is
                // usable again while it is displayed.
                reportActivity.showReport(healthReport);
                return;

            case 19:
                MainActivity mainActivity = (MainActivity) this.first;
                View view = (View) this.second;
                mainActivity.getClass();
                // Only an ImageView has a color filter to clear here; other views skip this step.
                if (view instanceof ImageView) {
                    ((ImageView) view).clearColorFilter();
                }
                // Posts MainActionRunnable with selector 3 via runOnUiThread, which runs it at
                // once if this is already the UI thread.
                mainActivity.runOnUiThread(new MainActionRunnable(mainActivity, 3));
                return;

            case 20:
                MainActivity ownerActivity = (MainActivity) this.first;
                String errorStr = (String) this.second;
                // The toast text is the localized prefix, a colon, then the error text. A null
                // errorStr shows as "null".
                Toast.makeText(ownerActivity, ownerActivity.getString(R.string.msg_error_prefix) + ": " + errorStr, Toast.LENGTH_SHORT).show();
                return;

            case 21:
                ProfileInstallerInitializer initializer = (ProfileInstallerInitializer) this.first;
                Context appContext = (Context) this.second;
                initializer.getClass();
                
                // On API 28 and later, an async handler is used so its messages are not held back
                // by sync barriers. Older versions use a plain main-looper handler.
                Handler handler = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is always 1000, so nextInt gives 0 to 999 and the delay falls
                // between 5000 and 5999 ms.
                int delayMs = new Random().nextInt(Math.max(1000, 1)) + 5000;
                
                // StartupTask with selector 4 runs on the main looper after that randomized delay.
                handler.postDelayed(new StartupTask(appContext, 4), delayMs);
                return;

            case 22:
                applyTypeface();
                return;

            case 23:
                showSmartKeyStep();
                return;

            case 24:
                retryWithToken();
                return;

            case 25:
                runAndRelease();
                return;

            case 26:
                showToastAndCallback();
                return;

            case 27:
                setupVehicleConfig();
                return;

            case 28:
                completeOrCancel();
                return;

            default:
                FutureHolder futureHolder = (FutureHolder) this.first;
                ExecutableFuture executableFuture = (ExecutableFuture) this.second;
                // Cancels the other future, with interruption allowed, only when the holder's
                // result future already holds a CancelState. Otherwise nothing happens.
                if (futureHolder.resultFuture.value instanceof CancelState) {
                    executableFuture.cancel(true);
                    return;
                }
                return;
        }
    }

    /**
     * Type 22: applies the Typeface in second to the TextView in first.
     */
    private final void applyTypeface() {
        ((android.widget.TextView) this.first).setTypeface((Typeface) this.second);
    }

    /**
     * Type 23: points the overlay at the target view and binds the step title, body, flag and
     * button label. It then requests layout before starting the animation, so the new content is
     * measured first.
     */
    private final void showSmartKeyStep() {
        TutorialOverlay overlay = (TutorialOverlay) this.first;
        View targetView = (View) this.second;
        overlay.targetView = targetView;
        overlay.bindContent("Bước 3: Cấu hình Smart Key", "Đây là khu vực <b>SMART KEY</b>. Bạn có thể bật/tắt tự động mở xe khi lại gần và tự động tắt xe khi đi xa. Tiếp theo chúng ta sẽ thiết lập khoảng cách nhận diện tự động.", 4, true, "Bắt đầu thiết lập");
        overlay.requestLayout();
        overlay.startAnimation();
    }

    /**
     * Type 24: passes the token back to the host's dispatcher with code 3.
     */
    private final void retryWithToken() {
        TokenHost host = (TokenHost) this.first;
        AuthToken token = (AuthToken) this.second;
        Checks.checkNotNullParameter(host, "this$0");
        Checks.checkNotNullParameter(token, "$token");
        host.dispatcher.dispatch(token, 3);
    }

    /**
     * Type 25: same work as type 2 but with the operands swapped, the command first and the
     * executor second. runNext runs in finally whether the command throws or not.
     */
    private final void runAndRelease() {
        Runnable runnable = (Runnable) this.first;
        SerialExecutor executor = (SerialExecutor) this.second;
        Checks.checkNotNullParameter(runnable, "$command");
        Checks.checkNotNullParameter(executor, "this$0");
        try {
            runnable.run();
        } finally {
            executor.runNext();
        }
    }

    /**
     * Type 26: shows the message and runs the prompt's callback only while UpdatePrompt.isActive
     * holds for the prompt. A null callback is skipped.
     */
    private final void showToastAndCallback() {
        UpdatePromptController controllerBase = (UpdatePromptController) this.first;
        UpdatePrompt prompt = controllerBase.prompt;
        if (UpdatePrompt.isActive(prompt)) {
            Toast.makeText(prompt.activity, (String) this.second, Toast.LENGTH_SHORT).show();
            Runnable cb = prompt.callback;
            if (cb != null) cb.run();
        }
    }

    /**
     * Type 27: scrolls to the smart key area, locks its controls and starts a tutorial overlay
     * over them, with the step text arriving shortly after through a type-23 message.
     */
    private final void setupVehicleConfig() {
        VehicleConfigActivity configActivity = (VehicleConfigActivity) this.first;
        ScrollView scrollView = (ScrollView) this.second;
        // A null scroll view only skips the scroll; the lock and tutorial setup still run.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, configActivity.layoutSmartKey.getTop());
        }
        configActivity.layoutSmartKey.setEnabled(false);
        // Disables the container and each of its direct children so the controls can't be changed
        // during the tutorial. Views nested below those children keep their own state.
        for (int i = 0; i < configActivity.layoutSmartKey.getChildCount(); i++) {
            configActivity.layoutSmartKey.getChildAt(i).setEnabled(false);
        }

        LinearLayout smartKeyContainer = configActivity.layoutSmartKey;
        TutorialOverlay tutorialOverlay = new TutorialOverlay(configActivity);
        tutorialOverlay.show(configActivity);
        // The step is posted 400 ms later on the main looper, so it runs after this method has
        // returned and the overlay has been shown.
        new Handler(Looper.getMainLooper()).postDelayed(new ActivityMessage(tutorialOverlay, 23, smartKeyContainer), 400L);
        // The activity keeps the overlay in tutorialState, and a ControllerBase built on the
        // activity is set as the overlay's listener.
        configActivity.tutorialState = tutorialOverlay;
        tutorialOverlay.setListener(new ControllerBase(configActivity));
    }

    /**
     * Type 28: links the result future to the worker's foreground info, or cancels it if the
     * request has been cancelled.
     */
    private final void completeOrCancel() {
        RequestHolder requestHolder = (RequestHolder) this.first;
        ResultFuture resultFuture = (ResultFuture) this.second;
        // If the request's own future holds no CancelState, the result follows
        // getForegroundInfoAsync. Otherwise the result future is cancelled with interruption
        // allowed.
        if (!(requestHolder.future.value instanceof CancelState)) {
            resultFuture.setFuture(requestHolder.worker.getForegroundInfoAsync());
        } else {
            resultFuture.cancel(true);
        }
    }

    /**
     * Fixes type to 3 so callers pass only the trip meter and the trip. The double argument is
     * ignored.
     */
    public ActivityMessage(TripMeter tripMeter, TripEntity tripEntity, double ignored) {
        this.type = 3;
        this.first = tripMeter;
        this.second = tripEntity;
    }
}
