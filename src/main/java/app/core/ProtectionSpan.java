package app.core;

import android.app.Activity;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.du.dtc.bike.BikeBackgroundService;
import com.du.dtc.bike.R;
import com.du.dtc.bike.ble.BikeData;

/** A protection name in TechInfoActivity: a tap shows the protection and how often it tripped. */
public final class ProtectionSpan extends ClickableSpan {
    public final Activity activity;
    public final int code;

    public ProtectionSpan(Activity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onClick(View widget) {
        Spanned text = (Spanned) ((TextView) widget).getText();
        String name = text.subSequence(text.getSpanStart(this), text.getSpanEnd(this)).toString().replace('\u00A0', ' ');
        show(activity, code, name);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // keeps the chip's own colours, without link styling
        paint.setUnderlineText(false);
    }

    /** A dialog with the protection's name and its trip count from the latest bike data. */
    public static void show(Activity activity, int code, CharSequence name) {
        BikeData data = BikeBackgroundService.bikeData;
        int count = data != null && data.protections != null && code >= 0 && code < data.protections.size() ? data.protections.get(code) : 0;
        AlertDialogBuilder builder = new AlertDialogBuilder(activity);
        builder.params.title = name;
        builder.params.message = activity.getString(R.string.protection_info_message, code, count);
        builder.setPositiveButton(activity.getString(R.string.protection_info_close), null);
        builder.show();
    }
}
