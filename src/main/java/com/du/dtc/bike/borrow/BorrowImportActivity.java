/*
 * Turns a borrow QR into this phone's saved bike. The image path decodes the picked image with
 * BitmapFactory, reads the QR with ZXing and puts the text in the field before importing it; the
 * paste path imports the field's text directly. importText decodes the payload with BorrowCrypto,
 * saves it through BikeHelper, drops the link to a different previously saved bike, starts
 * connecting and returns to MainActivity. Every failure goes to showError as both text and a
 * toast.
 */
package com.du.dtc.bike.borrow;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.du.dtc.bike.R;
import com.du.dtc.bike.activity.MainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;

import app.core.BaseActivity;
import app.core.BikeHelper;
import app.core.BikeServiceLocator;
import app.core.BleManager;
import app.core.BorrowPayload;
import app.core.EdgeToEdgeHelper;

/**
 * Imports a borrow QR made by the bike's owner (BorrowQrActivity): from a picked image of the QR
 * or its pasted text. The bike becomes this phone's saved bike as a guest until the QR expires.
 */
public class BorrowImportActivity extends BaseActivity {
    public EditText codeEdit;
    public TextView resultText;
    public ActivityResultLauncher<String> imagePicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrow_import);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));
        codeEdit = findViewById(R.id.borrow_import_code);
        resultText = findViewById(R.id.borrow_import_result);
        // The launcher must be registered in onCreate, before the activity starts. A cancelled
        // pick returns a null Uri and does nothing.
        imagePicker = registerForActivityResult(new ActivityResultContracts.GetContent(), uri -> {
            if (uri != null) {
                importFromImage(uri);
            }
        });
        findViewById(R.id.borrow_import_btn_pick).setOnClickListener(v -> imagePicker.launch("image/*"));
        findViewById(R.id.borrow_import_btn_import).setOnClickListener(v -> importText(codeEdit.getText().toString()));
    }

    /** Reads the QR in the image and imports its text. */
    public void importFromImage(Uri uri) {
        Bitmap bitmap = null;
        // Any failure opening or reading the stream leaves bitmap null. decodeStream itself also
        // returns null for data it cannot decode.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception ignored) {
            // reported below as an unreadable QR
        }
        String text = bitmap != null ? readQr(bitmap) : null;
        if (text == null) {
            showError(getString(R.string.borrow_error_invalid_qr_code));
            return;
        }
        codeEdit.setText(text);
        importText(text);
    }

    public static String readQr(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies every ARGB pixel into one int array of width × height entries, e.g. 4,000,000
        // ints for a 2000 × 2000 image.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // ZXing throws when it finds no QR or the QR fails its checks. Any such exception
            // returns null, which callers show as an invalid QR.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves the borrowed bike of a QR text and connects it; an invalid or expired QR shows why. */
    public void importText(String text) {
        // A null payload means the text is not a valid borrow QR.
        BorrowPayload payload = BorrowCrypto.decode(text);
        if (payload == null) {
            showError(getString(R.string.borrow_error_invalid_qr_code));
            return;
        }
        // The saved MAC is read before saving, since the payload becomes the saved bike.
        String previous = BleManager.getSavedMac();
        try {
            BikeHelper.saveBorrowPayload(this, payload);
        } catch (IllegalArgumentException e) {
            showError(e.getMessage());
            return;
        }
        // Only a different bike, with MACs compared case-insensitively, drops the current GATT
        // link. Re-importing the same bike keeps it.
        if (previous != null && !previous.equalsIgnoreCase(payload.mac)) {
            BleManager.getInstance().disconnectGatt(true, true);
        }
        resultText.setText(getString(R.string.borrow_import_success, payload.mac));
        Toast.makeText(this, getString(R.string.borrow_import_success, payload.mac), Toast.LENGTH_LONG).show();
        // CLEAR_TOP with SINGLE_TOP hands the intent to an existing MainActivity. Its onNewIntent
        // finds no view_only extra and so leaves view-only mode.
        BikeServiceLocator.getInstance(this).startConnection();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void showError(String message) {
        resultText.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
