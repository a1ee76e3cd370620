/*
 * Builds the About screen, which shows the app name, author, email, version, a row for each entry
 * in ABOUT_LINKS, and a "what's new" list. Each link row and its QR button get an
 * AboutLinkClickListener that holds this activity, the link and a mode index. Mode 0 goes on the
 * row and mode 1 on the QR button. createQrCode turns a URL into a 640 px QR bitmap and stamps the
 * launcher icon on a white rounded square at its centre. If the icon cannot be loaded or drawn, it
 * returns the plain QR instead. openLink opens a URL in another app and shows a toast if that
 * fails.
 */
package com.du.dtc.bike.activity;

import app.core.AboutClickListener;
import app.core.AboutLinkClickListener;
import app.core.AboutLink;
import app.core.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import app.core.Checks;
import app.core.CollectionUtil;
import app.core.ColorResolver;
import app.core.DrawableLoader;
import app.core.EdgeToEdgeHelper;
import app.core.LabeledValue;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.WriterException;
import app.core.SortComparator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.du.dtc.bike.R;

import java.util.ArrayList;
import java.util.Collections;

public class AboutActivity extends BaseActivity {

    /**
     * Each entry pairs a title string resource with the URL shown under it and handed to both
     * listeners of its row.
     */
    public static final AboutLink[] ABOUT_LINKS = {
            new AboutLink(R.string.about_link_homepage, "https://app-links.example/link/17057"),
            new AboutLink(R.string.about_link_update, "https://app-links.example/link/17058"),
            new AboutLink(R.string.about_link_group, "https://app-links.example/link/17059")
    };

    public LinearLayout linksContainer;
    public LinearLayout whatsNewContainer;

    /**
     * WriterException from the encoder is rethrown as is, and any other exception from the encode
     * step is wrapped in one. Failures after encoding never reach the caller.
     */
    public final Bitmap createQrCode(String url) throws WriterException {
        // 1. Tạo ảnh QR kích thước 640px
        Bitmap qrBitmap = null;
        // The logo layout below is computed from this fixed size, not from the matrix dimensions
        // the writer returns.
        int size = 640;

        BitMatrix bitMatrix;
        try {
            QRCodeWriter writer = new QRCodeWriter();
            BarcodeFormat format = BarcodeFormat.QR_CODE;
            int width = size;
            int height = size;
            // The logo stamped below hides the centre: high error correction keeps the code readable.
            bitMatrix = writer.encode(url, format, width, height,
                    Collections.singletonMap(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H));
        } catch (WriterException e) {
            throw e;
        } catch (Exception e) {
            throw new WriterException(e);
        }

        // ARGB colour ints: -0x1000000 is opaque black (0xFF000000) and -1 is opaque white
        // (0xFFFFFFFF).
        int colorBlack = -0x1000000;
        int colorWhite = -1;

        int widthBitMatrix = bitMatrix.getWidth();
        int heightBitMatrix = bitMatrix.getHeight();
        // Pixels are stored row by row, so (x, y) sits at y * width + x. For a 640-wide matrix,
        // (3, 2) lands at index 1283.
        int[] pixels = new int[widthBitMatrix * heightBitMatrix];
        for (int y = 0; y < heightBitMatrix; y++) {
            int offset = y * widthBitMatrix;
            for (int x = 0; x < widthBitMatrix; x++) {
                pixels[offset + x] = bitMatrix.get(x, y) ? colorBlack : colorWhite;
            }
        }
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        qrBitmap = android.graphics.Bitmap.createBitmap(widthBitMatrix, heightBitMatrix, config);
        // The stride equals the matrix width because the rows in pixels are packed with no gaps.
        qrBitmap.setPixels(pixels, 0, widthBitMatrix, 0, 0, widthBitMatrix, heightBitMatrix);

        // 2. Load Logo từ resource
        try {
            Drawable drawable = DrawableLoader.load(this, R.mipmap.ic_launcher);
            // With no icon drawable, the QR is returned without the centre stamp.
            if (drawable == null) return qrBitmap; // Fallback nếu lỗi drawable

            Bitmap logoBitmap = toBitmap(drawable);

            // 3. Ghép Logo vào giữa QR
            Bitmap result = qrBitmap.copy(android.graphics.Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(result);

            // Cấu hình nền trắng cho Logo
            int logoSize = (int) (size * 0.20f); // Logo chiếm 20%
            int backgroundPadding = (int) (size * 0.025f); // Viền trắng dày 2.5%
            // At size 640, the logo is 128 px, the padding 16 px and centerPos 256. The white
            // square then spans 240 to 400 on both axes, with a corner radius of 32.
            int centerPos = (size - logoSize) / 2;

            // Vẽ nền trắng bo góc
            RectF backgroundRect = new RectF(
                    centerPos - backgroundPadding,
                    centerPos - backgroundPadding,
                    centerPos + logoSize + backgroundPadding,
                    centerPos + logoSize + backgroundPadding
            );
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(android.graphics.Color.WHITE);
            canvas.drawRoundRect(backgroundRect, (float) backgroundPadding * 2, (float) backgroundPadding * 2, paint);

            // Vẽ Logo
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoBitmap, logoSize, logoSize, true);
            // The logo is drawn after the white square so it sits on top of it and hides the
            // modules underneath.
            canvas.drawBitmap(scaledLogo, centerPos, centerPos, null);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return qrBitmap; // Trả về QR trơ nếu lỗi logo
        }
    }

    // Hàm helper convert Drawable sang Bitmap
    public static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable already holds a bitmap, which is returned directly. Other drawables are
        // rendered onto a new bitmap.
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        // Drawables with no intrinsic size report a value of 0 or less, for example a plain colour
        // gives -1, so 96 px is used as the side instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 96;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the whole canvas so the drawable scales to fill the w by h bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Setup EdgeToEdge
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        // Nút Back
        findViewById(R.id.btn_back).setOnClickListener(new AboutClickListener(this, 0));

        // Khởi tạo Views
        linksContainer = findViewById(R.id.container_links);
        whatsNewContainer = findViewById(R.id.container_whats_new);

        // --- 0. NẠP THÔNG TIN PROFILE ---
        TextView tvAppName = findViewById(R.id.tv_app_name);
        TextView tvAuthor = findViewById(R.id.tv_author);
        TextView tvEmail = findViewById(R.id.tv_email);
        TextView tvVersion = findViewById(R.id.tv_version);

        tvAppName.setText(getString(R.string.app_name));
        tvAuthor.setText(getString(R.string.about_author));
        tvEmail.setText(getString(R.string.about_email));

        // Đăng ký Listener cho nút Email
        tvEmail.setOnClickListener(new AboutClickListener(this, 1));

        tvVersion.setText(Checks.getAppVersion(this));

        // --- 1. KHỞI TẠO LINKS ---
        linksContainer.removeAllViews();
        // The container is emptied first, so only the rows built in this loop are shown.
        for (AboutLink link : ABOUT_LINKS) {
            // Dùng LayoutInflater từ context
            android.view.LayoutInflater inflater = android.view.LayoutInflater.from(this);
            View itemLink = inflater.inflate(R.layout.item_about_link, linksContainer, false);

            TextView tvTitle = itemLink.findViewById(R.id.tv_link_title);
            TextView tvUrl = itemLink.findViewById(R.id.tv_link_url);
            ImageButton btnQr = itemLink.findViewById(R.id.btn_show_qr);

            tvTitle.setText(getString(link.titleRes));
            tvUrl.setText(link.url);

            // The same link goes to both listeners; the mode index (0 for the row, 1 for the QR
            // button) tells the two actions apart.
            itemLink.setOnClickListener(new AboutLinkClickListener(this, link, 0));
            btnQr.setOnClickListener(new AboutLinkClickListener(this, link, 1));

            linksContainer.addView(itemLink);
        }

        // --- 2. KHỞI TẠO WHAT'S NEW ---
        whatsNewContainer.removeAllViews();
        ArrayList<LabeledValue> newsItems = CollectionUtil.getWhatsNewItems(this);

        // An empty list shows a single muted placeholder line instead of leaving the section
        // blank.
        if (newsItems.isEmpty()) {
            TextView tvEmpty = new TextView(this);
            tvEmpty.setText(getString(R.string.about_whats_new_empty));
            tvEmpty.setTextColor(ColorResolver.getColor(this, R.color.text_muted));
            whatsNewContainer.addView(tvEmpty);
        } else {
            // The list is sorted in place using the comparator's rule before it is rendered, so
            // the order of rows comes from SortComparator(0).
            Collections.sort(newsItems, new SortComparator(0));
            for (LabeledValue note : newsItems) {
                android.view.LayoutInflater inflater = android.view.LayoutInflater.from(this);
                View itemNews = inflater.inflate(R.layout.item_whats_new, whatsNewContainer, false);

                TextView tvVer = itemNews.findViewById(R.id.tv_news_version);
                TextView tvTitle = itemNews.findViewById(R.id.tv_news_title);
                TextView tvDate = itemNews.findViewById(R.id.tv_news_date);
                TextView tvDesc = itemNews.findViewById(R.id.tv_news_description);

                tvVer.setText("Version " + note.code);
                tvTitle.setText(note.title);
                // The summary field of each item is shown in the date view.
                tvDate.setText(note.summary);
                tvDesc.setText(note.detail);

                whatsNewContainer.addView(itemNews);
            }
        }
    }

    public final void openLink(String url) {
        try {
            // Any failure to start the view intent, such as when no app can handle the URI, ends
            // in a short toast instead of a crash.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.toast_cannot_open_link), Toast.LENGTH_SHORT).show();
        }
    }
}
