/*
 * Lets the user choose what the home-screen widget action and four main buttons do, and reads
 * those choices back from the preferences file named by PREFS_NAME. onCreate first loads the saved
 * values through WidgetConfig and the static loaders. It then fills each RadioGroup with
 * RadioButtons built in code, tags each button with its action id, and checks the one that matches
 * the saved value. The switch state and the second-row container visibility are set before their
 * listener is attached. The loaders are static and need only a Context, so they can be called
 * without an instance of this activity.
 */
package com.du.dtc.bike.activity;

import app.core.CheckedChangeHandler;
import app.core.EdgeToEdgeHelper;
import app.core.BleManager;
import app.core.DrawableLoader;
import app.core.ColorResolver;
import app.core.BikeHelper;
import app.core.TileInfo;
import app.core.BaseActivity;
import app.core.PermissionUtils;
import app.core.WidgetButtonClickListener;
import app.core.WidgetConfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.du.dtc.bike.R;

import java.util.ArrayList;

public class WidgetButtonCustomizeActivity extends BaseActivity {

    /**
     * Every key below lives in this one preferences file, and every reader in this class opens it
     * in MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "BikeAppPrefs";
    public static final String KEY_MAIN_BUTTON_ACTION = "main_custom_btn_action";
    public static final String KEY_MAIN_BUTTON_ACTION_2 = "main_custom_btn_action_2";
    public static final String KEY_MAIN_BUTTON_ACTION_3 = "main_custom_btn_action_3";
    public static final String KEY_MAIN_BUTTON_ACTION_4 = "main_custom_btn_action_4";
    public static final String KEY_SHOW_SECOND_ROW = "show_extra_buttons";
    public static final String KEY_SHOW_BACKGROUND = "show_widget_background";

    /**
     * Zero means no action. It is the default for buttons 1, 3 and 4 and has no RadioButton, so a
     * stored 0 leaves its group with nothing checked.
     */
    public static final int NONE_ACTION = 0;
    
    // Main button action ids
    public static final int ACTION_KEEP_SCREEN_ON = 1;
    public static final int ACTION_AUTO_LOCK = 2;
    public static final int ACTION_READ_NOTIF = 3;
    public static final int ACTION_BG_SERVICE = 4;
    public static final int ACTION_AUTO_UNLOCK = 5;
    public static final int ACTION_SMARTKEY = 6;
    public static final int ACTION_HISTORY_LOG = 7;
    public static final int ACTION_SHIPPER_MODE = 8;

    /**
     * Shown or hidden together with swShowSecondRow; onCreate sets its starting visibility from
     * the saved KEY_SHOW_SECOND_ROW value.
     */
    public View secondRowConfigContainer;

    /**
     * Tries three stored types in turn, because getInt throws ClassCastException when the key
     * holds another type: first int, then long narrowed by an int cast, then a String parsed as a
     * decimal. Example: a stored String "3" fails getInt and getLong, then parses to 3. A String
     * "abc" throws NumberFormatException and yields NONE_ACTION. A missing key returns NONE_ACTION
     * from the first getInt.
     */
    public static int loadMainButtonAction(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        try {
            return prefs.getInt(KEY_MAIN_BUTTON_ACTION, NONE_ACTION);
        } catch (ClassCastException e) {
            try {
                // A long outside the int range is truncated by the cast, not rejected.
                return (int) prefs.getLong(KEY_MAIN_BUTTON_ACTION, NONE_ACTION);
            } catch (Exception f) {
                try {
                    return Integer.parseInt(prefs.getString(KEY_MAIN_BUTTON_ACTION, "0"));
                } catch (Exception g) { return NONE_ACTION; }
            }
        } catch (Exception e) { return NONE_ACTION; }
    }

    /**
     * Uses the same fallback chain as loadMainButtonAction, but the second button returns
     * ACTION_SHIPPER_MODE for a missing key and on every failure. On the String path the default
     * is "8", which parses back to the same value.
     */
    public static int loadMainButtonAction2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        try {
            return prefs.getInt(KEY_MAIN_BUTTON_ACTION_2, ACTION_SHIPPER_MODE); // Default B2 -> Shipper Mode (8)
        } catch (ClassCastException e) {
            try {
                return (int) prefs.getLong(KEY_MAIN_BUTTON_ACTION_2, ACTION_SHIPPER_MODE);
            } catch (Exception f) {
                try {
                    return Integer.parseInt(prefs.getString(KEY_MAIN_BUTTON_ACTION_2, String.valueOf(ACTION_SHIPPER_MODE)));
                } catch (Exception g) { return ACTION_SHIPPER_MODE; }
            }
        } catch (Exception e) { return ACTION_SHIPPER_MODE; }
    }

    /**
     * Uses the same chain for the third button; a missing key and every failure both give
     * NONE_ACTION.
     */
    public static int loadMainButtonAction3(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        try {
            return prefs.getInt(KEY_MAIN_BUTTON_ACTION_3, NONE_ACTION); // Default B3 -> None
        } catch (ClassCastException e) {
            try {
                return (int) prefs.getLong(KEY_MAIN_BUTTON_ACTION_3, NONE_ACTION);
            } catch (Exception f) {
                try {
                    return Integer.parseInt(prefs.getString(KEY_MAIN_BUTTON_ACTION_3, "0"));
                } catch (Exception g) { return NONE_ACTION; }
            }
        } catch (Exception e) { return NONE_ACTION; }
    }

    /**
     * Uses the same chain for the fourth button, also defaulting to NONE_ACTION.
     */
    public static int loadMainButtonAction4(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        try {
            return prefs.getInt(KEY_MAIN_BUTTON_ACTION_4, NONE_ACTION); // Default B4 -> None
        } catch (ClassCastException e) {
            try {
                return (int) prefs.getLong(KEY_MAIN_BUTTON_ACTION_4, NONE_ACTION);
            } catch (Exception f) {
                try {
                    return Integer.parseInt(prefs.getString(KEY_MAIN_BUTTON_ACTION_4, "0"));
                } catch (Exception g) { return NONE_ACTION; }
            }
        } catch (Exception e) { return NONE_ACTION; }
    }

    /**
     * Defaults to showing the background. A missing key returns true, and so does a value stored
     * under another type, which makes getBoolean throw.
     */
    public static boolean isWidgetBackgroundShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        try {
            return prefs.getBoolean(KEY_SHOW_BACKGROUND, true);
        } catch (Exception e) { return true; }
    }

    /**
     * One group for the widget action and one for each of the four main buttons; onCreate empties
     * and refills each of them.
     */
    public RadioGroup rgWidgetActions;
    public RadioGroup rgMainButtonActions;
    public RadioGroup rgMainButtonActions2;
    public RadioGroup rgMainButtonActions3;
    public RadioGroup rgMainButtonActions4;
    public SwitchCompat swShowSecondRow;
    public SwitchCompat swShowBackground;
    /**
     * Saved values loaded in onCreate; each is used once to preselect the matching RadioButton in
     * its group.
     */
    public int widgetAction;
    public int mainButtonAction;
    public int mainButtonAction2;
    public int mainButtonAction3;
    public int mainButtonAction4;

    /**
     * Views are looked up only after setContentView. Saved values are loaded before the groups are
     * built, so each new button can be compared with them, and the save listener is attached last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_button_customize);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        findViewById(R.id.btn_back).setOnClickListener(new WidgetButtonClickListener(this, 0));

        rgWidgetActions = findViewById(R.id.rg_widget_actions);
        rgMainButtonActions = findViewById(R.id.rg_main_button_actions);
        rgMainButtonActions2 = findViewById(R.id.rg_main_button_actions_2);
        rgMainButtonActions3 = findViewById(R.id.rg_main_button_actions_3);
        rgMainButtonActions4 = findViewById(R.id.rg_main_button_actions_4);
        swShowSecondRow = findViewById(R.id.sw_show_second_row);
        swShowBackground = findViewById(R.id.sw_show_background);
        secondRowConfigContainer = findViewById(R.id.ll_second_row_config_container);
        Button btnSave = findViewById(R.id.btn_save_widget_action);

        widgetAction = WidgetConfig.loadWidgetAction(this);
        mainButtonAction = loadMainButtonAction(this);
        mainButtonAction2 = loadMainButtonAction2(this);
        mainButtonAction3 = loadMainButtonAction3(this);
        mainButtonAction4 = loadMainButtonAction4(this);
        
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Starts false, so a read that throws (for example on a value stored under another type)
        // leaves the second row hidden.
        boolean showSecondRow = false;
        try {
            showSecondRow = prefs.getBoolean(KEY_SHOW_SECOND_ROW, false);
        } catch (Exception e) {}
        
        swShowSecondRow.setChecked(showSecondRow);
        secondRowConfigContainer.setVisibility(showSecondRow ? View.VISIBLE : View.GONE);
        
        // Attached after setChecked, so setting the initial state above does not reach the
        // handler.
        swShowSecondRow.setOnCheckedChangeListener(new CheckedChangeHandler(this, 2));

        boolean showBg = isWidgetBackgroundShown(this);
        swShowBackground.setChecked(showBg);

        // --- Setup Widget Actions ---
        rgWidgetActions.removeAllViews();
        // Built in this order: the tile with index 15 only in CONTROL_V2 mode, then tiles 2, 3 and
        // 4. Any index for which findMenuAction returns null is dropped, so the list holds zero to
        // four tiles.
        ArrayList<TileInfo> widgetActions = new ArrayList<>();
        
        BleManager manager = BleManager.getInstance();
        if ("CONTROL_V2".equals(manager.getCurrentMode())) {
            TileInfo hWhat = BikeHelper.findMenuAction(15);
            if (hWhat != null) widgetActions.add(hWhat);
        }
        
        TileInfo ignition = BikeHelper.findMenuAction(2);
        if (ignition != null) widgetActions.add(ignition);
        
        TileInfo autoLight = BikeHelper.findMenuAction(3);
        if (autoLight != null) widgetActions.add(autoLight);
        
        TileInfo cruise = BikeHelper.findMenuAction(4);
        if (cruise != null) widgetActions.add(cruise);

        for (TileInfo tile : widgetActions) {
            // Each tile becomes one button. Its tag is tile.index, the same value compared with
            // widgetAction below; its label is tile.row and its icon comes from tile.column.
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setTag(tile.index);
            rb.setText(tile.row);
            rb.setTextColor(ColorResolver.getColor(this, R.color.text_main));
            // If applying the tint fails, the failure is ignored and the button keeps its default
            // tint.
            try {
                rb.setButtonTintList(PermissionUtils.getColorStateList(this, R.color.accent_green));
            } catch (Exception ignored) {}
            
            // Load the tile's icon
            Drawable d = DrawableLoader.load(this, tile.column);
            if (d != null) {
                // mutate gives this button its own drawable state, so changing it does not alter
                // other users of the same resource. setCompoundDrawables uses the bounds already
                // set on the drawable, which is why the 40 dp square is set first.
                Drawable wrapped = d.mutate();
                int size = dpToPx(40);
                wrapped.setBounds(0, 0, size, size);
                rb.setCompoundDrawables(wrapped, null, null, null);
            }
            rb.setCompoundDrawablePadding(dpToPx(12));
            
            rb.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
            rb.setTextSize(16);
            rgWidgetActions.addView(rb);
            // If no tile index equals widgetAction, for example when the saved tile is absent in
            // the current mode, the group starts with nothing checked.
            if (tile.index == widgetAction) rb.setChecked(true);
        }

        // --- Setup Main Button Actions ---
        setupMainButtonOptions(rgMainButtonActions, mainButtonAction);
        // Every group gets the same option list but is preselected from its own saved value.
        setupMainButtonOptions(rgMainButtonActions2, mainButtonAction2);
        setupMainButtonOptions(rgMainButtonActions3, mainButtonAction3);
        setupMainButtonOptions(rgMainButtonActions4, mainButtonAction4);

        btnSave.setOnClickListener(new WidgetButtonClickListener(this, 1));
    }



    /**
     * Hàm tạo và cấu hình RadioButtons cho một RadioGroup cụ thể
     */
    public final void setupMainButtonOptions(RadioGroup radioGroup, int currentAction) {
        // Clearing first means a repeat call on the same group replaces its buttons instead of
        // adding duplicates.
        radioGroup.removeAllViews();
        
        BleManager manager = BleManager.getInstance();
        boolean isReadOnly = "READ_ONLY_V2".equals(manager.getCurrentMode());

        // labelIds and ids are parallel: position i of one labels position i of the other, so both
        // arrays must keep the same length and order.
        int[] labelIds = {
            R.string.widget_opt_keep_screen_on,
            R.string.widget_opt_auto_lock,
            R.string.widget_opt_read_notif,
            R.string.widget_opt_bg_service,
            R.string.widget_opt_auto_unlock,
            R.string.widget_opt_smartkey,
            R.string.widget_opt_history_log,
            R.string.widget_opt_shipper_mode
        };

        int[] ids = {
            ACTION_KEEP_SCREEN_ON, ACTION_AUTO_LOCK, ACTION_READ_NOTIF, 
            ACTION_BG_SERVICE, ACTION_AUTO_UNLOCK, ACTION_SMARTKEY, ACTION_HISTORY_LOG,
            ACTION_SHIPPER_MODE
        };

        for (int i = 0; i < ids.length; i++) {
             int id = ids[i];
             
             // Options hidden in read-only mode
             if (isReadOnly && (id == ACTION_AUTO_LOCK || id == ACTION_AUTO_UNLOCK || 
                                id == ACTION_SMARTKEY || id == ACTION_SHIPPER_MODE)) {
                 continue;
             }

             RadioButton rb = new RadioButton(this);
             rb.setId(View.generateViewId());
             rb.setTag(id);
             rb.setText(labelIds[i]);
            rb.setTextColor(ColorResolver.getColor(this, R.color.text_main));
            try {
                rb.setButtonTintList(PermissionUtils.getColorStateList(this, R.color.accent_green));
            } catch (Exception ignored) {}
             rb.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
             rb.setTextSize(16);
             radioGroup.addView(rb);
             if (id == currentAction) rb.setChecked(true);
         }
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before the int cast truncates. With
     * density 2.75, 16 dp gives 44.5 and then 44, and 40 dp gives 110.5 and then 110.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
