/*
 * Edits the message templates. onCreate wires the back, save and reset-all buttons and fills
 * savedMessages from the private "messages_prefs" preferences. It then hands
 * BikeMessages.messageList to a MessageAdapter. hasEnoughPlaceholders is a static check on how
 * many "%d" markers a template holds.
 */
package com.du.dtc.bike.activity;

import app.core.ConnectionRecord;
import app.core.BikeMessages;
import app.core.EdgeToEdgeHelper;
import app.core.TtsButtonListener;
import app.core.MessageAdapter;
import app.core.BaseActivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.du.dtc.bike.R;

import java.util.HashMap;
import java.util.Iterator;

public class TtsCustomizationActivity extends BaseActivity {
    public RecyclerView messagesRecycler;
    public MessageAdapter messageAdapter;
    public final HashMap<String, String> savedMessages = new HashMap<>();

    /**
     * Counts non-overlapping "%d" occurrences; "%d km, %d%%" with requiredCount 2 finds two and
     * returns true, while "%d km" returns false. A requiredCount of 0, or a null or blank
     * template, returns true without counting.
     */
    public static boolean hasEnoughPlaceholders(String template, int requiredCount) {
        if (requiredCount == 0) {
            return true;
        }
        if (template == null || template.trim().isEmpty()) {
            return true;
        }
        int index = 0;
        int found = 0;
        while (true) {
            index = template.indexOf("%d", index);
            if (index == -1) {
                break;
            }
            found++;
            // Skipping past the match prevents counting the same marker twice.
            index += 2;
        }
        return found >= requiredCount;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_tts_customization);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        findViewById(R.id.btn_back).setOnClickListener(new TtsButtonListener(this, 0));
        findViewById(R.id.btn_save).setOnClickListener(new TtsButtonListener(this, 1));
        findViewById(R.id.btn_reset_all).setOnClickListener(new TtsButtonListener(this, 2));
        messagesRecycler = findViewById(R.id.recycler_messages);
        messagesRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Must run before the adapter is built, so savedMessages is already filled when rows bind.
        loadMessages();
        this.messageAdapter = new MessageAdapter(this, BikeMessages.messageList);
        this.messagesRecycler.setAdapter(this.messageAdapter);
    }

    public final void loadMessages() {
        // Keys are each item's address; a missing key falls back to the item's summary as the
        // default text.
        SharedPreferences prefs = getSharedPreferences("messages_prefs", Context.MODE_PRIVATE);
        // Clearing first drops entries from an earlier load that are no longer in the list; items
        // sharing an address leave only the last one's value.
        savedMessages.clear();
        Iterator<ConnectionRecord> it = BikeMessages.messageList.iterator();
        while (it.hasNext()) {
            ConnectionRecord item = it.next();
            savedMessages.put(item.address, prefs.getString(item.address, item.summary));
        }
    }
}
