/*
 * Toggles the activity's search row on each click. An open row has its text cleared, is hidden and
 * has its soft keyboard closed. A hidden row is shown and focused, and then the keyboard step is
 * posted.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.du.dtc.bike.activity.AdvancedActivity;

/**
 * Shows the search box with the keyboard, or hides it; hiding clears the text, which the text
 * watcher turns into an empty filter.
 */
public final class SearchToggleListener implements View.OnClickListener {
    public final AdvancedActivity activity;
    public final LinearLayout searchLayout;
    public final EditText searchEdit;
    public final int kind;

    public SearchToggleListener(AdvancedActivity activity, LinearLayout searchLayout, EditText searchEdit, int kind) {
        this.activity = activity;
        this.searchLayout = searchLayout;
        this.searchEdit = searchEdit;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchEdit.setText("");
            searchLayout.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getSystemService may return null here. The edit box's window token picks the window
            // whose keyboard is hidden.
            if (imm != null) imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
            searchEdit.requestFocus();
            // Posting runs ActivityMessage after the view's queued work, once the row is visible
            // and has focus.
            searchEdit.post(new ActivityMessage(activity, 0, searchEdit));
        }
    }
}
