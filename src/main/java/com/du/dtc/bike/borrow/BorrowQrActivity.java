/*
 * Lets a bike owner issue a borrow QR code. After rejecting borrowing guests, it checks for a
 * six-digit PIN and an active BLE session, records the borrow through BikeHelper and sends a share
 * command to the bike. Only after the bike accepts is a payload encoded into a QR image. The
 * generate handler fills qrBitmap, which the share handler later turns into a captioned image,
 * writes to the cache directory and offers through a FileProvider URI. Once the QR is shown, the
 * input views are hidden and the user is asked whether to lock the bike.
 */
package com.du.dtc.bike.borrow;

import app.core.BaseActivity;
import app.core.BikeHelper;
import app.core.BleManager;
import app.core.EdgeToEdgeHelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import com.du.dtc.bike.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * The view fields are public and assigned in onCreate; they stay null when the guest check
 * finishes the activity early.
 */
public class BorrowQrActivity extends BaseActivity {

    public Button generateButton, shareButton;

    public TextView resultText, pinHintText;

    public ImageView qrImageView;

    public EditText pinEditText;

    public Spinner durationSpinner;

    /**
     * Holds the last generated QR; it stays null until a generate succeeds, and the share button
     * does nothing while it is null.
     */
    public Bitmap qrBitmap = null;

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_borrow_qr);
        EdgeToEdgeHelper.applyInsets(this.findViewById(R.id.borrow_qr_scroll));

        // Borrowing guests cannot re-share the bike, so the activity finishes before any views are
        // looked up or listeners attached.
        if (BikeHelper.isBorrowedGuest(this)) {
            Toast.makeText(
                    this,
                    this.getString(R.string.borrow_toast_guest_cannot_share),
                    Toast.LENGTH_SHORT
            ).show();
            finish();
            return;
        }

        durationSpinner = this.findViewById(R.id.spinner_duration);
        pinEditText = this.findViewById(R.id.edit_pin);
        generateButton = this.findViewById(R.id.btn_generate);
        resultText = this.findViewById(R.id.txt_result);
        qrImageView = this.findViewById(R.id.img_qr_code);
        pinHintText = this.findViewById(R.id.txt_pin_hint);
        shareButton = this.findViewById(R.id.btn_share_borrow_qr);

        // The share button may be missing from the layout, so it is null-checked here and again
        // when it is made visible.
        if (shareButton != null) {
            shareButton.setOnClickListener(v -> {
                if (qrBitmap == null) return;
                Bitmap finalBitmap = createShareBitmap(qrBitmap);
                // saveQrToUri returns null on any failure and logs it, in which case no share
                // sheet opens.
                Uri uri = saveQrToUri(finalBitmap);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    // The read grant lets the receiving app open the content URI without needing
                    // storage permission of its own.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, this.getString(R.string.borrow_share_chooser_title)));
                }
            });
        }

        // The selected entry text itself is logged, sent over BLE and put into the payload, so
        // rewording this string array changes those values.
        String[] durations = this.getResources().getStringArray(R.array.borrow_duration_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                durations
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        durationSpinner.setAdapter(adapter);

        generateButton.setOnClickListener(v -> {
            String pinStr = pinEditText.getText().toString().trim();
            // Only exactly six ASCII digits pass after trimming: " 012345 " passes, while "12345"
            // and "12a456" fail.
            if (!pinStr.matches("\\d{6}")) {
                Toast.makeText(this, this.getString(R.string.borrow_toast_pin_must_have_six_digits), Toast.LENGTH_SHORT).show();
                pinEditText.setError(this.getString(R.string.borrow_error_pin_six_digits));
                return;
            }

            BleManager ble = BleManager.getInstance();
            if (ble == null) {
                Toast.makeText(this, this.getString(R.string.borrow_toast_bluetooth_not_initialized), Toast.LENGTH_SHORT).show();
                return;
            }

            // Nothing is logged or sent over BLE unless a session is active.
            if (!ble.isSessionActive()) {
                Toast.makeText(this, this.getString(R.string.borrow_toast_bike_must_be_online), Toast.LENGTH_SHORT).show();
                resultText.setText(this.getString(R.string.borrow_error_bike_must_connect_first));
                return;
            }

            String selectedOption = durationSpinner.getSelectedItem().toString();

            // The borrow is recorded before anything goes to the bike, and an id of -1 aborts, so
            // no command or QR is issued without a stored record. A missing device name or MAC is
            // logged as the localized unknown text.
            long insertedId = BikeHelper.logBorrowRegistered(this,
                    ble.getDeviceName() != null ? ble.getDeviceName() : this.getString(R.string.borrow_unknown),
                    ble.getSavedMac() != null ? ble.getSavedMac() : this.getString(R.string.borrow_unknown),
                    selectedOption,
                    pinStr
            );
            if (insertedId == -1) {
                Toast.makeText(this,
                        this.getString(R.string.borrow_toast_sync_failed_cannot_issue_qr),
                        Toast.LENGTH_LONG).show();
                return;
            }

            // The QR is built only when the bike accepts the share command; on failure a toast is
            // shown and the handler returns.
            boolean success = ble.sendShareCommand(pinStr, selectedOption);
            resultText.setText("");
            if (success) {
                // The payload bundles the saved MAC as returned (no unknown fallback here), the
                // master PIN, the order time, the duration text, the borrower PIN and the current
                // time in milliseconds.
                BorrowQrPayload qrPayload = new BorrowQrPayload(
                        ble.getSavedMac(),
                        BikeHelper.getMasterPin(this),
                        BikeHelper.getOrderTimeIso(),
                        selectedOption,
                        pinStr,
                        System.currentTimeMillis()
                );
                // BikeCloudSync turns the payload into the string that becomes the QR text.
                String qrContent = BikeCloudSync.encodeQrPayloadForBle(this, qrPayload);
                try {
                    qrBitmap = createQrBitmap(qrContent);
                    qrImageView.setImageBitmap(qrBitmap);
                    qrImageView.setVisibility(android.view.View.VISIBLE);
                    pinEditText.setVisibility(android.view.View.GONE);
                    durationSpinner.setVisibility(android.view.View.GONE);
                    generateButton.setVisibility(android.view.View.GONE);
                    pinHintText.setText(this.getString(R.string.borrow_hint_qr_contains_pin));
                    if (shareButton != null) shareButton.setVisibility(android.view.View.VISIBLE);
                    // The lock prompt comes only after the QR is on screen, and that method
                    // returns quietly when no session looks active.
                    confirmDisconnectBike();
                } catch (Exception e) {
                    android.util.Log.e("BorrowQR", "Failed to render QR bitmap", e);
                    Toast.makeText(this, this.getString(R.string.borrow_toast_cannot_create_qr), Toast.LENGTH_SHORT).show();
                    return;
                }

            } else {
                Toast.makeText(this, this.getString(R.string.borrow_toast_share_failed), Toast.LENGTH_SHORT).show();
                return;
            }

            // Reached only after a successful render; it fetches the BleManager again and warns if
            // the connection has dropped.
            if (!BleManager.getInstance().isConnected()) {
                Toast.makeText(this, this.getString(R.string.borrow_toast_worker_stopped_unexpectedly), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Encodes text as a UTF-8 QR code with a one-module margin into a 900x900 BitMatrix, which
     * ZXing scales to the requested size. The matrix is then copied pixel by pixel, set bits
     * becoming black and clear bits white. WriterException propagates for text the encoder cannot
     * fit.
     */
    public static Bitmap createQrBitmap(String text) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);

        QRCodeWriter qrWriter = new QRCodeWriter();
        BitMatrix bitMatrix = qrWriter.encode(text, BarcodeFormat.QR_CODE, 900, 900, hints);

        Bitmap bitmap = Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 900; x++) {
            for (int y = 0; y < 900; y++) {
                bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Draws a 1080x1280 white image. The title, subtitle and a red PIN note sit at baselines 90,
     * 150 and 200, centred at x = 540 through Align.CENTER. The QR is scaled to 820 px and placed
     * at left (1080 - 820) / 2 = 130, top 250, so it spans y 250 to 1070, with a grey footer below
     * at baseline 1126.
     */
    public final Bitmap createShareBitmap(Bitmap qr) {
        int width = 1080;
        int height = 1280;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(46f);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);

        Paint subTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subTextPaint.setColor(Color.DKGRAY);
        subTextPaint.setTextSize(32f);
        subTextPaint.setTextAlign(Paint.Align.CENTER);

        Paint pinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pinPaint.setColor(Color.RED);
        pinPaint.setTextSize(30f);
        pinPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        pinPaint.setTextAlign(Paint.Align.CENTER);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);

        canvas.drawText(this.getString(R.string.borrow_share_bitmap_title), width / 2f, 90, textPaint);
        canvas.drawText(this.getString(R.string.borrow_share_bitmap_subtitle), width / 2f, 150, subTextPaint);
        canvas.drawText(this.getString(R.string.borrow_share_bitmap_pin_note), width / 2f, 200, pinPaint);

        int qrSize = 820;
        int left = (width - qrSize) / 2;
        int top = 250;
        Bitmap scaledQr = Bitmap.createScaledBitmap(qr, qrSize, qrSize, true);
        canvas.drawBitmap(scaledQr, left, top, null);
        // createScaledBitmap can hand back the source bitmap itself, so only a distinct copy is
        // recycled and the caller's qrBitmap stays usable.
        if (scaledQr != qr) {
            scaledQr.recycle();
        }

        Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        footerPaint.setColor(Color.GRAY);
        footerPaint.setTextSize(26f);
        footerPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(this.getString(R.string.borrow_share_bitmap_footer), width / 2f, 1126, footerPaint);

        return result;
    }

    /**
     * Offers to lock the bike after a QR is issued, showing the dialog only when the session looks
     * active. If isSessionActive throws, it falls back to the text of stateLive's current value; a
     * null value counts as not connected. Exceptions are swallowed so the generate flow carries
     * on.
     */
    public final void confirmDisconnectBike() {
        try {
            BleManager ble = BleManager.getInstance();
            if (ble == null) return;
            boolean connected;
            try {
                connected = ble.isSessionActive();
            } catch (Throwable ignore) {
                // Fall back to inspecting the connection state name
                boolean tmp = false;
                try {
                    Object s = ble.stateLive.getValue();
                    if (s != null) {
                        String name = String.valueOf(s);
                        // The state counts as connected when its text contains CONNECTED,
                        // AUTHENTICATED or READY.
                        tmp = name.contains("CONNECTED") || name.contains("AUTHENTICATED") || name.contains("READY");
                    }
                } catch (Throwable ignore2) {
                }
                connected = tmp;
            }

            if (!connected) return;

            new AlertDialog.Builder(this)
                    .setTitle(R.string.borrow_dialog_title_disconnect_bike)
                    .setMessage(R.string.borrow_dialog_msg_disconnect_for_borrower)
                    .setNegativeButton(R.string.borrow_dialog_btn_no, (dialog, which) -> {
                    })
                    .setPositiveButton(R.string.borrow_dialog_btn_yes, (dialog, which) -> {
                        try {
                            try {
                                // Choosing yes asks BleManager to lock the bike; choosing no just
                                // closes the dialog.
                                ble.lockBike();
                            } catch (Throwable ignore) {
                            }
                        } catch (Throwable ignore) {
                        }
                    })
                    .show();
        } catch (Exception ignore) {
        }
    }

    /**
     * Writes the bitmap as a PNG to borrow_qr/borrow_qr_share.png in the cache, replacing the
     * previous share image each time. It returns a content URI from the provider whose authority
     * is the package name plus ".fileprovider". That authority must match a provider the app
     * declares, or getUriForFile throws and the method returns null.
     */
    public final Uri saveQrToUri(Bitmap bitmap) {
        try {
            File cachePath = new File(getCacheDir(), "borrow_qr");
            // mkdirs runs only when the folder is missing; a false result throws into the catch
            // below, which returns null.
            if (!cachePath.exists() && !cachePath.mkdirs()) {
                throw new Exception(this.getString(R.string.borrow_error_cannot_create_cache_dir));
            }
            File file = new File(cachePath, "borrow_qr_share.png");
            // try-with-resources closes the stream even if compress throws; for PNG the quality
            // value of 100 has no effect.
            try (FileOutputStream stream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            }
            return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        } catch (Throwable e) {
            android.util.Log.e("BorrowQR", "Failed to save QR for sharing", e);
            return null;
        }
    }
}
