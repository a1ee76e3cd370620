/*
 * Handles the message-text screen's buttons. It reads and writes messages_prefs, then reloads
 * BikeMessages so the spoken texts follow the change.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.du.dtc.bike.activity.TtsCustomizationActivity;

/**
 * Message-text screen buttons. Kind 0: back. Kind 1: save every edited text into messages_prefs
 * (a text equal to its default, or blank, is removed so the default applies), after checking each
 * keeps the %d placeholders it needs. Kind 2: back to the defaults.
 */
public final class TtsButtonListener implements View.OnClickListener {
    public final TtsCustomizationActivity activity;
    public final int kind;

    public TtsButtonListener(TtsCustomizationActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        TtsCustomizationActivity activity = this.activity;
        SharedPreferences prefs = activity.getSharedPreferences("messages_prefs", Context.MODE_PRIVATE);
        switch (kind) {
            case 0:
                activity.finish();
                break;
            case 1: {
                // Every text is checked before any is written. One failing text therefore leaves
                // the stored texts untouched and keeps the screen open.
                for (Object obj : BikeMessages.messageList) {
                    ConnectionRecord record = (ConnectionRecord) obj;
                    // savedMessages is keyed by record.address, which is also the preference key
                    // used below.
                    String text = activity.savedMessages.get(record.address);
                    if (!TtsCustomizationActivity.hasEnoughPlaceholders(text, record.rank)) {
                        Toast.makeText(activity, "\"" + record.subtitle + "\" cần giữ %d trong nội dung", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                SharedPreferences.Editor editor = prefs.edit();
                for (Object obj : BikeMessages.messageList) {
                    ConnectionRecord record = (ConnectionRecord) obj;
                    String text = activity.savedMessages.get(record.address);
                    // A text equal to either the current or the original default is removed, so
                    // messages_prefs only holds texts that differ from both.
                    if (text == null || text.trim().isEmpty() || text.equals(record.summary) || text.equals(record.originalSummary)) {
                        editor.remove(record.address);
                    } else {
                        editor.putString(record.address, text);
                    }
                }
                // apply updates the in-memory preferences at once and writes to disk later, so
                // reading messages_prefs right after this sees the new texts.
                editor.apply();
                BikeMessages.loadLocalized(activity);
                Toast.makeText(activity, "Đã lưu nội dung thông báo", Toast.LENGTH_SHORT).show();
                activity.finish();
                break;
            }
            default:
                // Clearing removes every custom text, so each message falls back to its default.
                // The list is then reloaded and the adapter redrawn so the screen shows the
                // defaults.
                prefs.edit().clear().apply();
                BikeMessages.loadLocalized(activity);
                activity.loadMessages();
                activity.messageAdapter.notifyDataSetChanged();
                Toast.makeText(activity, "Đã khôi phục nội dung mặc định", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
