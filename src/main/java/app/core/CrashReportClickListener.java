/*
 * Handles the two buttons of the crash report screen. Action 0 shows the "CRASH_INFO" extra from
 * the launching intent, under a header, or a no-details message when the extra is absent. Any
 * other action opens MainActivity with fixed launch flags and finishes this screen.
 */
package app.core;

import android.content.Intent;
import android.view.View;

import com.du.dtc.bike.activity.CrashReportActivity;
import com.du.dtc.bike.activity.MainActivity;
import com.du.dtc.bike.log.BleDebugLogger;

public final class CrashReportClickListener implements View.OnClickListener {
    public final CrashReportActivity activity;
    public final int action;

    public CrashReportClickListener(CrashReportActivity owner, int action) {
        this.action = action;
        this.activity = owner;
    }

    @Override
    public final void onClick(View view2) {
        CrashReportActivity owner = this.activity;
        switch (action) {
            case 0:
                String stringExtra = owner.getIntent().getStringExtra("CRASH_INFO");
                BleDebugLogger.showDetails(owner, (stringExtra != null ? "Chi ti\u1ebft l\u1ed7i (Crash Details):\n".concat(stringExtra) : "Kh\u00f4ng c\u00f3 chi ti\u1ebft l\u1ed7i."));
                return;
            default:
                owner.getClass();
                // The flags are set before launch and finish() follows, so the crash screen does
                // not stay behind the new main screen.
                Intent intent = new Intent(owner, MainActivity.class);
                intent.addFlags(268468224);
                owner.startActivity(intent);
                owner.finish();
                return;
        }
    }
}
