/*
 * Each row is built in code as a vertical LinearLayout with two labels and an EditText. It is
 * bound from the ConnectionRecord at its position: title as category, subtitle as description, and
 * the saved edit for its address, or else the summary, as the text. The holder is its own
 * TextWatcher, so typing writes straight into activity.savedMessages under the row's current key,
 * and recycled holders switch keys on each bind.
 */
package app.core;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.du.dtc.bike.activity.TtsCustomizationActivity;

import java.util.ArrayList;

/**
 * One row per message template: category, description and an editable text. Edits go into the
 * activity's savedMessages, keyed by the template's key, until the user saves.
 */
public final class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    public final TtsCustomizationActivity activity;
    /**
     * Every element must be a ConnectionRecord, because onBindViewHolder casts each one.
     */
    public final ArrayList items;

    public MessageAdapter(TtsCustomizationActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        // 12dp converted to pixels and rounded, so it is 36 px at density 3.0.
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ConnectionRecord record = (ConnectionRecord) items.get(position);
        // Clearing the key before setText also keeps a recycled holder from storing the new row's
        // text under the previous row's key.
        holder.key = null;
        holder.category.setText(record.title);
        holder.description.setText(record.subtitle);
        String text = activity.savedMessages.get(record.address);
        // Only a null entry falls back to the template's summary, so a saved empty string still
        // shows as empty.
        holder.text.setText(text != null ? text : record.summary);
        // The key is set after the text, so only later user edits are recorded for this template.
        holder.key = record.address;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The views are created once per holder and reused across binds, while key names the template
     * whose text the EditText now shows.
     */
    public final class Holder extends RecyclerView.ViewHolder implements TextWatcher {
        public final TextView category;
        public final TextView description;
        public final EditText text;
        public String key;

        public Holder(LinearLayout row) {
            super(row);
            category = new TextView(row.getContext());
            category.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            description = new TextView(row.getContext());
            description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text = new EditText(row.getContext());
            text.addTextChangedListener(this);
            row.addView(category);
            row.addView(description);
            row.addView(text);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // key is null while the row is being bound, so filling the field stores nothing.
            if (key != null) activity.savedMessages.put(key, s.toString());
        }
    }
}
