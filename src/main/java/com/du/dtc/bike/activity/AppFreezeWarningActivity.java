/*
 * Shows a warning page when the app was paused in the background, or the same guide opened on
 * request, with vendor-specific steps for keeping the app running. Intent extras pick the mode:
 * the automatic warning first clears the pending warning state and stops early if the user opted
 * out. The page is an HTML asset template, or a built-in fallback, whose placeholders are filled
 * with a title, a gap/source warning block, device details and the guide fragments whose keyword
 * groups match the Build fields. It is shown in a locked-down WebView, or as plain styled text if
 * the WebView throws, above a row of one or two buttons.
 */
package com.du.dtc.bike.activity;

import app.core.BikeHelper;
import app.core.CollectionUtil;
import app.core.FreezeWarningClickListener;
import app.core.ManufacturerGuide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.du.dtc.bike.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Freeze/background-pause warning activity.
 *
 * - HTML structure: assets/freeze_guide/app_freeze_warning.html
 * - Guide fragments: assets/freeze_guide/guide_*.html
 *
 * Keyword matching below is only used to select which manufacturer guide fragments
 * are shown.
 */
public class AppFreezeWarningActivity extends Activity {
    public static final int DEFAULT_ID;

    static {
        DEFAULT_ID = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives 0; the warning text later clamps the gap to at least one second.
        long gapMs = getIntent().getLongExtra("extra_gap_ms", 0);
        String source = getIntent().getStringExtra("extra_source");
        if (source == null) source = "unknown";
        boolean isManualGuide = getIntent().getBooleanExtra("extra_manual_guide", false);

        // Manual mode skips both the clearing call and the opt-out check, so an explicitly
        // requested guide always appears.
        if (!isManualGuide) {
            // Runs before the opt-out check, so it happens even when the activity then finishes
            // without showing anything.
            BikeHelper.clearFreezeWarning(this);
            SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                    "freeze_watchdog", Context.MODE_PRIVATE);
            if (prefs.getBoolean("dont_show_again", false)) {
                // Returning right after finish keeps any views from being built for a suppressed
                // warning.
                finish();
                return;
            }
        }

        setTitle(getString(R.string.freeze_warning_title));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);

        String template = CollectionUtil.readAsset(this, "freeze_guide/app_freeze_warning.html");
        // The fallback holds {PAGE_TITLE}, {WARNING_BLOCK}, {DEVICE_INFO} and {MATCHED_GUIDES} but
        // not {GAP_SECONDS} or {SOURCE}, so those two replacements do nothing on it.
        if (template == null || template.trim().isEmpty()) {
            template = "<html><body>"
                    + "<h1>{PAGE_TITLE}</h1>{WARNING_BLOCK}"
                    + "<h2>" + getString(R.string.freeze_guide_fallback_device_info_title) + "</h2>{DEVICE_INFO}"
                    + "<h2>" + getString(R.string.freeze_guide_fallback_guide_title) + "</h2>"
                    + "<p>" + getString(R.string.freeze_guide_fallback_guide_content) + "</p>{MATCHED_GUIDES}"
                    + "</body></html>";
        }

        StringBuilder matchedGuides = new StringBuilder();

        List<ManufacturerGuide> matched = new ArrayList<>();
        // Guides are tested in list order and more than one may match; matched ones are rendered
        // in that same order.
        List<ManufacturerGuide> guides = new ArrayList<>();
        guides.add(new ManufacturerGuide(
                "Honor / Magic series",
                new String[]{"honor"},
                new String[]{"honor"},
                new String[]{"magic"},
                new String[]{"magic"},
                "guide_honor_magic.html"));
        guides.add(new ManufacturerGuide(
                "Xiaomi / Redmi / POCO",
                new String[]{"xiaomi", "redmi", "poco"},
                new String[]{"xiaomi", "redmi", "poco"},
                new String[0],
                new String[0],
                "guide_xiaomi.html"));
        guides.add(new ManufacturerGuide(
                "Samsung",
                new String[]{"samsung"},
                new String[]{"samsung"},
                new String[0],
                new String[0],
                "guide_samsung.html"));
        guides.add(new ManufacturerGuide(
                "OPPO / Realme / OnePlus",
                new String[]{"oppo", "realme", "oneplus"},
                new String[]{"oppo", "realme", "oneplus"},
                new String[0],
                new String[0],
                "guide_oppo_realme_oneplus.html"));
        guides.add(new ManufacturerGuide(
                "Vivo / iQOO",
                new String[]{"vivo", "iqoo"},
                new String[]{"vivo", "iqoo"},
                new String[0],
                new String[0],
                "guide_vivo_iqoo.html"));
        guides.add(new ManufacturerGuide(
                "Sony Xperia",
                new String[]{"sony", "sonyericsson"},
                new String[]{"sony"},
                new String[]{"xperia", "so-", "xq-"},
                new String[0],
                "guide_sony.html"));
        guides.add(new ManufacturerGuide(
                "Huawei",
                new String[]{"huawei"},
                new String[]{"huawei"},
                new String[0],
                new String[0],
                "guide_huawei.html"));

        for (ManufacturerGuide guide : guides) {
            // Each Build field is read per guide and null becomes an empty string, so containsAny
            // always gets a non-null text.
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer == null) manufacturer = "";
            boolean manufacturerMatch = CollectionUtil.containsAny(manufacturer, guide.manufacturerKeywords);
            String brand = Build.BRAND;
            if (brand == null) brand = "";
            boolean brandMatch = CollectionUtil.containsAny(brand, guide.brandKeywords);
            String model = Build.MODEL == null ? "" : Build.MODEL;
            boolean modelMatch = CollectionUtil.containsAny(model, guide.modelKeywords);
            String device = Build.DEVICE;
            if (device == null) device = "";
            boolean deviceMatch = CollectionUtil.containsAny(device, guide.deviceKeywords);
            boolean hasManufacturerKeys = CollectionUtil.hasKeywords(guide.manufacturerKeywords);
            boolean hasBrandKeys = CollectionUtil.hasKeywords(guide.brandKeywords);
            boolean hasModelKeys = CollectionUtil.hasKeywords(guide.modelKeywords);
            boolean hasDeviceKeys = CollectionUtil.hasKeywords(guide.deviceKeywords);
            // A group without keywords always matches; otherwise one of its keywords must match.
            boolean vendorMatches = (!hasManufacturerKeys && !hasBrandKeys) || manufacturerMatch || brandMatch;
            boolean modelMatches = (!hasModelKeys && !hasDeviceKeys) || modelMatch || deviceMatch;
            // Both halves must pass, so a guide with model or device keywords needs a hit there as
            // well as a vendor hit.
            if (vendorMatches && modelMatches) matched.add(guide);
        }

        if (matched.isEmpty()) {
            // With no match the section holds a localized notice rather than being left empty.
            matchedGuides.append("<p>")
                    .append(getString(R.string.freeze_guide_no_guide_found))
                    .append("</p>");
        } else {
            for (ManufacturerGuide guide : matched) {
                // Asset names are relative to freeze_guide/; a fragment that is missing or blank
                // is replaced by the escaped label and an error naming the escaped file name.
                String guideHtml = CollectionUtil.readAsset(this, "freeze_guide/" + guide.guideAsset);
                if (guideHtml == null || guideHtml.trim().isEmpty()) {
                    matchedGuides.append("<h3>").append(CollectionUtil.escape(guide.label)).append("</h3>")
                            .append("<p>")
                            .append(getString(R.string.freeze_guide_read_asset_error, CollectionUtil.escape(guide.guideAsset)))
                            .append("</p>");
                } else {
                    // Fragment HTML is inserted unescaped, as markup.
                    matchedGuides.append(guideHtml);
                }
            }
        }

        // Build strings are escaped because they go straight into HTML; the SDK level is an int
        // and needs none.
        String deviceInfo = "<ul>"
                + "<li>" + getString(R.string.freeze_guide_manufacturer) + " " + CollectionUtil.escape(Build.MANUFACTURER == null ? "" : Build.MANUFACTURER) + "</li>"
                + "<li>" + getString(R.string.freeze_guide_brand) + " " + CollectionUtil.escape(Build.BRAND == null ? "" : Build.BRAND) + "</li>"
                + "<li>" + getString(R.string.freeze_guide_model) + " " + CollectionUtil.escape(Build.MODEL == null ? "" : Build.MODEL) + "</li>"
                + "<li>" + getString(R.string.freeze_guide_device) + " " + CollectionUtil.escape(Build.DEVICE == null ? "" : Build.DEVICE) + "</li>"
                + "<li>" + getString(R.string.freeze_guide_product) + " " + CollectionUtil.escape(Build.PRODUCT == null ? "" : Build.PRODUCT) + "</li>"
                + "<li>" + getString(R.string.freeze_guide_android_sdk) + " " + Build.VERSION.SDK_INT + "</li>"
                + "</ul>";

        String pageTitle = isManualGuide
                ? getString(R.string.freeze_guide_manual_title)
                : getString(R.string.freeze_guide_system_paused_title);

        String warningBlock;
        if (isManualGuide) {
            warningBlock = "";
        } else {
            // Clamping to 1000 ms guarantees a non-zero seconds figure for short gaps. Example:
            // 3,725,000 ms gives 1 hour, (125,000 / 60,000) = 2 minutes and (5,000 / 1000) = 5
            // seconds.
            long safeGap = Math.max(1000, gapMs);
            long hours = safeGap / 3_600_000;
            long minutes = (safeGap % 3_600_000) / 60_000;
            long seconds = (safeGap % 60_000) / 1000;

            StringBuilder gapText = new StringBuilder();
            if (hours > 0) gapText.append(hours).append(" ").append(getString(R.string.freeze_guide_natural_hours));
            if (minutes > 0) {
                if (gapText.length() > 0) gapText.append(" ");
                gapText.append(minutes).append(" ").append(getString(R.string.freeze_guide_natural_minutes));
            }
            // The empty-text clause keeps the phrase from ever being blank; a gap of exactly
            // 60,000 ms prints only the minutes part.
            if (seconds > 0 || gapText.length() == 0) {
                if (gapText.length() > 0) gapText.append(" ");
                gapText.append(seconds).append(" ").append(getString(R.string.freeze_guide_natural_seconds));
            }

            String warningText = getString(R.string.freeze_guide_warning_detail, gapText.toString());
            String reasonText = getString(R.string.freeze_guide_warning_reason);
            warningBlock = "<div class=\"warning\">"
                    + "<p>" + warningText + "</p>"
                    + "<p>" + reasonText + "</p>"
                    + "<p>" + getString(R.string.freeze_guide_source_prefix) + " <code>" + CollectionUtil.escape(source) + "</code></p>"
                    + "</div>";
        }

        // String.replace substitutes every occurrence. {MATCHED_GUIDES} is replaced last, so
        // placeholder-like text inside guide fragments is left as is.
        String html = template
                .replace("{PAGE_TITLE}", pageTitle)
                .replace("{WARNING_BLOCK}", warningBlock)
                .replace("{GAP_SECONDS}", String.valueOf(Math.max(1, gapMs / 1000)))
                .replace("{SOURCE}", CollectionUtil.escape(source))
                .replace("{DEVICE_INFO}", deviceInfo)
                .replace("{MATCHED_GUIDES}", matchedGuides.toString());

        // Any Throwable from creating, configuring or loading the WebView switches to the TextView
        // fallback below.
        try {
            WebView webView = new WebView(this);
            WebSettings settings = webView.getSettings();
            // The page is static, so scripts, DOM storage and file and content access are all
            // turned off.
            settings.setJavaScriptEnabled(false);
            settings.setDomStorageEnabled(false);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);

            // Relative URLs in the page resolve against the freeze_guide asset folder.
            webView.loadDataWithBaseURL("file:///android_asset/freeze_guide/", html, "text/html", "UTF-8", null);
            // Zero height with weight 1 makes the page take all space left above the button row.
            root.addView(webView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } catch (Throwable e) {
            e.getMessage();
            ScrollView scrollView = new ScrollView(this);
            TextView fallback = new TextView(this);
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            fallback.setPadding(pad, pad, pad, pad);
            // Style blocks are stripped because Html.fromHtml would otherwise show the CSS as
            // text; (?s) lets the match span lines and the lazy .*? removes each block separately.
            fallback.setText(Html.fromHtml(html == null ? "" : html.replaceAll("(?s)<style>.*?</style>", ""),
                    Html.FROM_HTML_MODE_LEGACY));
            scrollView.addView(fallback);
            root.addView(scrollView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }

        // Button row
        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setPadding(16, 8, 16, 8);
        // Zero width with weight 1 splits the row evenly between one or two buttons.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        btnParams.setMargins(8, 8, 8, 8);

        Button btnOk = new Button(this);
        btnOk.setText(getString(R.string.btn_i_understand));
        btnOk.setOnClickListener(new FreezeWarningClickListener(this, 0));
        buttonRow.addView(btnOk, btnParams);

        // The "don't show again" button appears only in automatic mode, matching the only mode
        // that reads the preference.
        if (!isManualGuide) {
            Button btnDontShow = new Button(this);
            btnDontShow.setText(getString(R.string.btn_dont_show_again));
            btnDontShow.setOnClickListener(new FreezeWarningClickListener(this, 1));
            buttonRow.addView(btnDontShow, btnParams);
        }

        root.addView(buttonRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

}
