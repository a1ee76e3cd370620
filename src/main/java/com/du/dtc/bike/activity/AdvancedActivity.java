/*
 * Shows the bike's advanced actions as collapsible groups and hosts the dialogs some of those
 * actions open. buildActionGroups fills groups with ActionItems, each carrying a mode rule, a
 * connection rule and a Runnable. refreshGroups then rebuilds every view from that list, keeping
 * only the items that suit the current BLE mode, the READY state and the search text, and lays
 * them out as a list or a grid. It runs on create and on each resume. An intent extra can name an
 * item id, and runActionById runs that item's action. Other parts save smart-key settings, pick a
 * distance limit or a time, and start a .dtc backup restore from a document picker.
 */
package com.du.dtc.bike.activity;

import app.core.ActionGroup;
import app.core.ActionItem;
import app.core.ActionReceiver;
import app.core.AdvancedActionTask;
import app.core.AdvancedClickListener;
import app.core.AdvancedDialogShowListener;
import app.core.AdvancedMenuRunnable;
import app.core.AlertDialogBuilder;
import app.core.AlertParams;
import app.core.BaseActivity;
import app.core.BikeHelper;
import app.core.BleManager;
import app.core.BytesParser;
import app.core.CompatUtils;
import app.core.ConnectionDialog;
import app.core.ControllerDismissListener;
import app.core.DialogActionListener;
import app.core.DialogClickHandler;
import app.core.EdgeToEdgeHelper;
import app.core.LongClickToast;
import app.core.MultiTargetHandler;
import app.core.NavClickListener;
import app.core.QuietHourTimeListener;
import app.core.SearchToggleListener;
import app.core.SettingsClickListener;
import app.core.SwitchingTextWatcher;
import app.core.TimeSetListener;
import app.core.TutorialOverlay;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.du.dtc.bike.R;
import com.du.dtc.bike.model.ConnectionState;

import java.util.ArrayList;

/**
 * Most fields are public, so the listener objects built with this activity as an argument can
 * reach them. groups must be filled before refreshGroups or runActionById can find anything.
 */
public class AdvancedActivity extends BaseActivity {

    /**
     * Emptied and refilled on each refreshGroups call, so it never keeps views from an earlier
     * build.
     */
    public LinearLayout groupContainer;
    /**
     * List order is display order and also the search order of runActionById. buildActionGroups
     * clears it first, so rebuilding does not duplicate groups.
     */
    public final ArrayList<ActionGroup> groups = new ArrayList<>();
    public EditText edtSearch;
    /**
     * An empty value turns the filter off. refreshGroups lowercases the item text it compares
     * against, but not this value.
     */
    public String searchQuery = "";

    /**
     * Written to preferences and to BikeHelper statics by saveAutoSettings. autoOffEnabled goes to
     * BikeHelper.notificationsEnabled.
     */
    public boolean autoOnEnabled, autoOffEnabled;
    /**
     * smartKeySensitivity is copied to BikeHelper.retryCounter, and it also sets the
     * ultra-sensitive flag when it is 1 or more.
     */
    public int rssiOnThreshold, rssiOffThreshold, smartKeySensitivity;

    public SwitchCompat swAutoOn, swAutoOff;
    public boolean isAutoOnDirty = false;

    /**
     * Set to the view of item id 16 (smart key) on each build. refreshGroups only assigns it and
     * never clears it, so if that item is filtered out it keeps the view from an earlier build.
     */
    public View layoutSmartKeyRow;

    public boolean isLoading = false;
    public boolean loadingEnabled = false;
    public Boolean lastIsConnected = null;
    /**
     * Together with isBikeReady, this caches the mode and readiness that refreshGroups last used
     * for filtering.
     */
    public String currentDisplayMode = null;
    public boolean isBikeReady = false;
    /**
     * onDestroy dismisses this dialog if it is still showing and then drops the reference.
     */
    public app.core.ConnectionDialog activeDialog;
    /**
     * Dismissed and cleared in onPause. onResume schedules the tutorial task only while this is
     * null.
     */
    public app.core.TutorialOverlay pendingTutorialOverlay;
    public android.media.MediaPlayer mediaPlayer;

    /**
     * Registered in onResume and unregistered in onPause. The two calls must stay paired, because
     * unregistering a receiver that is not registered throws.
     */
    public final ActionReceiver dataReceiver = new ActionReceiver(1, this);

    public boolean isFirstResume = true;
    public static final int DEFAULT_FLAG = 0;

	public int currentSoundIndex = 0;
    /**
     * Seven raw sound resources in a fixed order.
     */
    public final int[] soundResIds = {
        R.raw.ding,
        R.raw.bicycle_bell_hv,
        R.raw.beep1,
        R.raw.beep2,
        R.raw.turn_right,
        R.raw.chu_y_quan_sat_dang_re_giong_nu,
        R.raw.chu_y_quan_sat_dang_re_giong_nam
    };
    
    /**
     * onDestroy removes every callback queued on this handler, so work posted here cannot run
     * after the activity is gone.
     */
    public final Handler backupHandler = new Handler(Looper.getMainLooper());

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the window is prepared before any
        // content is attached. Insets are applied once the layout exists.
        EdgeToEdgeHelper.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);
        EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));

        findViewById(R.id.btn_back).setOnClickListener(new NavClickListener(this, 0));
        groupContainer = findViewById(R.id.container_advanced_groups);
        edtSearch = findViewById(R.id.edt_search_advanced);
        LinearLayout layoutSearch = findViewById(R.id.layout_search_advanced);
        ImageButton btnSearch = findViewById(R.id.btn_toggle_search);
        // Uses the same view id as edtSearch, so both names refer to one field.
        EditText edtSearchContent = findViewById(R.id.edt_search_advanced);
        ImageButton btnToggleView = findViewById(R.id.btn_toggle_view);

        btnToggleView.setOnClickListener(new NavClickListener(this, 1));

        btnSearch.setOnClickListener(new SearchToggleListener(this, layoutSearch, edtSearchContent, DEFAULT_FLAG));

        edtSearch.addTextChangedListener(new SwitchingTextWatcher(this, DEFAULT_FLAG));

        // The order matters, because refreshGroups only draws what is already in groups.
        buildActionGroups();
        refreshGroups();
        // Ends the wait of a restart (BikeActionListener 0) when the link drops.
        BleManager.getInstance().stateLive.observe(this, new MultiTargetHandler(6, this));
        
	    int tutorialStep = getIntent().getIntExtra("tutorial_step", -1);
	    int autoExecuteActionId = getIntent().getIntExtra("extra_auto_execute_action_id", -1);

	    // -1 means the intent asked for no action. This must run after buildActionGroups, because
	    // runActionById searches groups and finds nothing while it is empty. A recreated activity
	    // (savedInstanceState present) has already run it, so it is not run again.
	    if (savedInstanceState == null && autoExecuteActionId != -1) {
	        runActionById(autoExecuteActionId);
	    }
    }

    /**
     * Runs the action of the item with the given id; returns whether an action was run.
     */
    public final boolean runActionById(int actionId) {
        // The first match wins, in group order and then item order. An item with the id but a null
        // action is skipped, so a later item with the same id could still run.
        for (var group : groups) {
            for (var item : group.items) {
                if (item.id == actionId && item.action != null) {
                    item.action.run();
                    return true;
                }
            }
        }
        // false means no item had this id together with an action, for example when groups is
        // still empty.
        return false;
    }

    public final void refreshGroups() {
        // Every call builds all headers, rows and listeners from scratch.
        groupContainer.removeAllViews();
        String mode = BleManager.getInstance().getCurrentMode();
	    ConnectionState state = (ConnectionState) BleManager.getInstance().stateLive.getValue();
	    boolean ready = state != null
	            && state == ConnectionState.READY;

        // Cached before the loop so the fields match what this build filters on.
        currentDisplayMode = mode;
        isBikeReady = ready;

        String displayMode = getDisplayMode();
        // Any value other than "list" gives the grid. getDisplayMode already turns unknown values
        // into "grid".
        boolean isListMode = "list".equals(displayMode);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dpWidth = dm.widthPixels / dm.density;
        float fontScale = getResources().getConfiguration().fontScale;

        // Column count example: 411dp wide gives 4, 720dp gives 5, and 320dp gives 3. A font scale
        // of 1.3 takes away one column but never goes below 2, so 411dp becomes 3 and 320dp
        // becomes 2.
        int baseColumns = (dpWidth > 600f) ? 5 : 4;
        if (dpWidth < 360f) baseColumns = 3;
        if (fontScale > 1.2) baseColumns = Math.max(2, baseColumns - 1);
        final int columns = baseColumns;

        for (ActionGroup group : groups) {
            ArrayList<ActionItem> displayItems = new ArrayList<>();

            for (ActionItem item : group.items) {
                // modeRule 1 always shows the item; any value outside 1..5 hides it. For example,
                // rename (rule 2) is hidden while the mode is READ_ONLY_V2.
                boolean modeVisible = switch (item.modeRule) {
                    case 1 -> true;
                    case 2 -> "CONTROL_V2".equals(mode) || "PARALLEL_V2".equals(mode);
                    case 3 -> "PARALLEL_V2".equals(mode);
                    case 4 -> "READ_ONLY_V2".equals(mode);
                    case 5 -> "UNKNOWN".equals(mode);
                    default -> false;
                };
                if (!modeVisible) continue;

                // Unlike modeRule, an unknown connectionRule shows the item. Rule 3 items, such as
                // forget bike and connect bike, appear only while the bike is not READY. Rule 2
                // items, such as disconnect, appear only while it is READY.
                boolean connOk = switch (item.connectionRule) {
                    case 1 -> true;
                    case 2 -> ready;
                    case 3 -> !ready;
                    default -> true;
                };
                if (!connOk) continue;


                // ================= SEARCH =================
                String keyword = searchQuery;
                // Title and description are joined with a space, so the query matches text in
                // either one.
                String content = (item.title + " " + item.desc).toLowerCase();

                if (!keyword.isEmpty() && !content.contains(keyword)) continue;

                displayItems.add(item);
            }

            // A group with no item left gets no header at all, rather than an empty section.
            if (displayItems.isEmpty()) continue;

            // ===== HEADER GROUP =====
            View headerView = LayoutInflater.from(this).inflate(R.layout.item_advanced_group, groupContainer, false);
            TextView tvGroupTitle = headerView.findViewById(R.id.tv_group_title);
            ImageView ivExpandIcon = headerView.findViewById(R.id.iv_expand_icon);

            tvGroupTitle.setText(group.title);
            // Even collapsed groups get their item views built below; they are only hidden with
            // GONE, so a header click can show them without a rebuild.
            ivExpandIcon.setImageResource(group.expanded ? R.drawable.ic_expand_less : R.drawable.ic_expand_more);

            // Each header gets its own listener holding its group. The mode argument 2 differs
            // from the item listeners.
            headerView.setOnClickListener(new SettingsClickListener(this, group, 2));
            groupContainer.addView(headerView);

            // ===== PHẦN ITEM =====
            if (isListMode) {
                LinearLayout llList = new LinearLayout(this);
                llList.setOrientation(LinearLayout.VERTICAL);
                // Follows the same expanded flag as the header icon, so the icon and the
                // visibility agree after each rebuild.
                llList.setVisibility(group.expanded ? View.VISIBLE : View.GONE);

                for (int i = 0; i < displayItems.size(); i++) {
                    ActionItem item = displayItems.get(i);

                    View row = LayoutInflater.from(this).inflate(R.layout.item_advanced_list_row, llList, false);
                    ImageView iv = row.findViewById(R.id.iv_action_icon);
                    TextView title = row.findViewById(R.id.tv_action_title);
                    TextView desc = row.findViewById(R.id.tv_action_desc);
                    View divider = row.findViewById(R.id.divider_line);

                    iv.setImageResource(item.iconRes);
                    title.setText(item.title);

                    // A null or blank description hides the second line instead of showing an
                    // empty gap.
                    if (item.desc != null && !item.desc.trim().isEmpty()) {
                        desc.setText(item.desc);
                        desc.setVisibility(View.VISIBLE);
                    } else {
                        desc.setVisibility(View.GONE);
                    }

                    // Only the last row of a group hides its divider, so no line sits under the
                    // final entry.
                    if (i == displayItems.size() - 1) {
                        divider.setVisibility(View.GONE);
                    } else {
                        divider.setVisibility(View.VISIBLE);
                    }

                    View clickLayout = row.findViewById(R.id.layout_list_row);
                    // The second argument tells the shared listener classes which layout the item
                    // came from: 0 for list rows and 1 for grid cells.
                    clickLayout.setOnClickListener(new AdvancedClickListener(item, 0));
                    clickLayout.setOnLongClickListener(new LongClickToast(this, item, 0));

                    if (item.id == 16)
                        layoutSmartKeyRow = clickLayout;

                    llList.addView(row);
                }

                groupContainer.addView(llList);

            } else {
                GridLayout gridLayout = new GridLayout(this);
                gridLayout.setColumnCount(columns);
                // These values are raw pixels, not dp.
                gridLayout.setPadding(16, 0, 16, 16);
                gridLayout.setVisibility(group.expanded ? View.VISIBLE : View.GONE);

                for (ActionItem item : displayItems) {
                    View row = LayoutInflater.from(this).inflate(R.layout.item_advanced_icon, gridLayout, false);
                    ImageView iv = row.findViewById(R.id.iv_action_icon);
                    TextView title = row.findViewById(R.id.tv_action_title);

                    iv.setImageResource(item.iconRes);
                    title.setText(item.title);

                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    // Width 0 with a column weight of 1f makes all columns share the grid width
                    // equally.
                    lp.width = 0;
                    lp.height = GridLayout.LayoutParams.WRAP_CONTENT;
                    lp.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    row.setLayoutParams(lp);

                    row.setOnClickListener(new AdvancedClickListener(item, 1));
                    row.setOnLongClickListener(new LongClickToast(this, item, 1));

                    if (item.id == 16)
                        layoutSmartKeyRow = row;

                    gridLayout.addView(row);
                }

                groupContainer.addView(gridLayout);
            }
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 16dp at density 2.625 is 42.0, which gives 42px.
     */
    public final int dpToPx(float dp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.round(dp * dm.density);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy. It clears only backupHandler, not other handlers created
        // elsewhere in this class.
        backupHandler.removeCallbacksAndMessages(null);
        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        
	    int autoExecuteActionId = intent.getIntExtra("extra_auto_execute_action_id", -1);
	    // Unlike onCreate, there is no saved-state check here, so each new intent carrying an id
	    // runs its action again.
	    if (autoExecuteActionId != -1) {
	        runActionById(autoExecuteActionId);
	    }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Balances the registration done in onResume.
        unregisterReceiver(dataReceiver);
        if (pendingTutorialOverlay != null) {
            pendingTutorialOverlay.dismiss();
            pendingTutorialOverlay = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.du.dtc.bike.DATA_UPDATED");
        // On API 33 and above, registration goes through CompatUtils.registerReceiverCompat; older
        // versions use the plain call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            CompatUtils.registerReceiverCompat(this, dataReceiver, filter);
        } else {
            registerReceiver(dataReceiver, filter);
        }

        // Rebuilding on each resume lets the list follow mode or connection changes made while
        // away. On first launch this follows the build in onCreate.
        refreshGroups();

        // The tutorial task is scheduled only when no overlay is pending, premium access is
        // present and the saved tutorial step is 3.
        if (pendingTutorialOverlay == null && BytesParser.hasPremiumAccess(this)
                && getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).getInt("smartkey_tutorial_current_step", 0) == 3) {
            // Posted 500 ms later on a new main-looper handler, not on backupHandler, so onDestroy
            // does not cancel it.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new AdvancedActionTask(this, 0), 500);
        }
    }

	/**
	 * Returns true after showing a toast with the feature name when the user is a borrowed guest;
	 * callers are expected to stop on true.
	 */
	public final boolean checkGuestBlocked(String featureName) {
	    if (BikeHelper.isBorrowedGuest(this)) {
	        Toast.makeText(this, getString(R.string.msg_guest_block, featureName), Toast.LENGTH_SHORT).show();
	        return true;
	    }
	    return false;
	}

    public final void buildActionGroups() {
        // Clearing first keeps a rebuild from adding every group a second time.
        groups.clear();

	    ActionGroup dataAnalytics = new ActionGroup(getString(R.string.group_data_suggestions));
	
	    // ActionItem arguments are id, title, description, icon, modeRule, connectionRule and
	    // action. Ids are not in display order (30 sits between 6 and 7); runActionById and the id
	    // 16 check go by id, not position.
	    dataAnalytics.items.add(new ActionItem(1, getString(R.string.action_tech_info_title), getString(R.string.action_tech_info_desc), R.drawable.f_technical, 1, 2, new AdvancedActionTask(this, 1)));
	    dataAnalytics.items.add(new ActionItem(2, getString(R.string.action_history_chart_title), getString(R.string.action_history_chart_desc), R.drawable.f_history, 1, 1, new AdvancedActionTask(this, 12)));
	    dataAnalytics.items.add(new ActionItem(3, getString(R.string.action_trip_history_title), getString(R.string.action_trip_history_desc), R.drawable.f_trip, 1, 1, new AdvancedActionTask(this, 23)));
	    dataAnalytics.items.add(new ActionItem(4, getString(R.string.action_health_title), getString(R.string.action_health_desc), R.drawable.f_health, 1, 1, new AdvancedActionTask(this, 27)));
	    dataAnalytics.items.add(new ActionItem(5, getString(R.string.action_diagnostic_logs_title), getString(R.string.action_diagnostic_logs_desc), R.drawable.f_find_bug, 1, 1, new AdvancedActionTask(this, 28)));
	    dataAnalytics.items.add(new ActionItem(6, getString(R.string.action_backup_restore_title), getString(R.string.action_backup_restore_desc), R.drawable.f_backup, 1, 1, new AdvancedActionTask(this, 29)));
	    dataAnalytics.items.add(new ActionItem(30, getString(R.string.action_background_guide_title), getString(R.string.action_background_guide_desc), R.drawable.f_guid, 1, 1, new AdvancedMenuRunnable(this, 0)));
		dataAnalytics.items.add(new ActionItem(7, getString(R.string.action_about_title), getString(R.string.action_about_desc), R.drawable.f_about_us, 1, 1, new AdvancedMenuRunnable(this, 1)));
	
	    groups.add(dataAnalytics);

	    ActionGroup config = new ActionGroup(getString(R.string.group_bike_config));

	    config.items.add(new ActionItem(8, getString(R.string.action_rename_bike_title), getString(R.string.action_rename_bike_desc), R.drawable.f_rename, 2, 2, new AdvancedMenuRunnable(this, 2)));
	    config.items.add(new ActionItem(9, getString(R.string.action_auto_off_title), getString(R.string.action_auto_off_desc), R.drawable.f_auto_off, 2, 2, new AdvancedMenuRunnable(this, 3)));
	    config.items.add(new ActionItem(10, getString(R.string.action_auto_lock_title), getString(R.string.action_auto_lock_desc), R.drawable.f_auto_lock, 2, 2, new AdvancedActionTask(this, 2)));
	    config.items.add(new ActionItem(33, getString(R.string.action_ece_mode_title), getString(R.string.action_ece_mode_desc), R.drawable.f_speed, 2, 2, new AdvancedActionTask(this, 3)));
	    config.items.add(new ActionItem(11, getString(R.string.action_sync_time_title), getString(R.string.action_sync_time_desc), R.drawable.f_syng_time, 1, 2, new AdvancedActionTask(this, 4)));
	    config.items.add(new ActionItem(12, getString(R.string.action_add_nfc_title), getString(R.string.action_add_nfc_desc), R.drawable.f_add_nfc, 2, 2, new AdvancedActionTask(this, 5)));
	    config.items.add(new ActionItem(13, getString(R.string.action_restart_bike_title), getString(R.string.action_restart_bike_desc), R.drawable.f_re_start_bike, 2, 2, new AdvancedActionTask(this, 6)));
	    config.items.add(new ActionItem(14, getString(R.string.action_turn_off_bms_title), getString(R.string.action_turn_off_bms_desc), R.drawable.f_turn_off_bms, 2, 2, new AdvancedActionTask(this, 7)));
	    config.items.add(new ActionItem(15, getString(R.string.action_borrow_bike_title), getString(R.string.action_borrow_bike_desc), R.drawable.f_share_bike, 2, 1, new AdvancedActionTask(this, 8)));

	    groups.add(config);

	    ActionGroup automation = new ActionGroup(getString(R.string.group_automation));

	    automation.items.add(new ActionItem(16, getString(R.string.action_smartkey_title), getString(R.string.action_smartkey_desc), R.drawable.f_smartkey, 2, 2, new AdvancedActionTask(this, 9)));
	    automation.items.add(new ActionItem(29, getString(R.string.action_distance_limit_title), getString(R.string.action_distance_limit_desc), R.drawable.f_distance, 2, 2, new AdvancedActionTask(this, 10)));
	    automation.items.add(new ActionItem(17, getString(R.string.action_maintenance_title), getString(R.string.action_maintenance_desc), R.drawable.f_monitor_alert_and_help, 1, 2, new AdvancedActionTask(this, 11)));
	    automation.items.add(new ActionItem(18, getString(R.string.action_tts_title), getString(R.string.action_tts_desc), R.drawable.f_voice_speed, 1, 1, new AdvancedActionTask(this, 13)));
	    automation.items.add(new ActionItem(19, getString(R.string.action_signal_sound_title), getString(R.string.action_signal_sound_desc), R.drawable.f_turn_signal_sound, 1, 1, new AdvancedActionTask(this, 14)));
	    // The quiet-hour description is computed once, when the groups are built, so a change to
	    // the BikeHelper values only shows after buildActionGroups runs again.
	    int start = BikeHelper.quietStartMinutes;
	    int end = BikeHelper.quietEndMinutes;
	    int sStart = BikeHelper.normalizeMinutes(start);
	    int eEnd = BikeHelper.normalizeMinutes(end);
	    String sStr = BikeHelper.formatMinutes(sStart);
	    String eStr = BikeHelper.formatMinutes(eEnd);
	    String quietDesc;
	    // After normalizing, equal ends mean disabled. start < end is a same-day range. Otherwise
	    // the range crosses midnight, for example 1320 to 360, shown as two times on different
	    // days.
	    if (sStart == eEnd) {
	        quietDesc = getString(R.string.quiet_hour_guide_disabled);
	    } else if (sStart < eEnd) {
	        quietDesc = getString(R.string.quiet_hour_guide_same_day, sStr, eStr);
	    } else {
	        quietDesc = getString(R.string.quiet_hour_guide_cross_day, sStr, eStr);
	    }
	    automation.items.add(new ActionItem(32, getString(R.string.action_quiet_hour_title), quietDesc, R.drawable.f_sleep_time, 1, 1, new AdvancedActionTask(this, 15)));

	    groups.add(automation);

	    ActionGroup control = new ActionGroup(getString(R.string.group_customization));

	    control.items.add(new ActionItem(20, getString(R.string.action_theme_title), getString(R.string.action_theme_desc), R.drawable.f_custom_theme, 1, 1, new AdvancedActionTask(this, 16)));
	    control.items.add(new ActionItem(21, getString(R.string.action_background_freq_title), getString(R.string.action_background_freq_desc), R.drawable.f_find_bug, 1, 1, new AdvancedActionTask(this, 17)));
	    control.items.add(new ActionItem(22, getString(R.string.action_history_log_freq_title), getString(R.string.action_history_log_freq_desc), R.drawable.f_app_settings, 1, 1, new AdvancedActionTask(this, 18)));
	    control.items.add(new ActionItem(23, getString(R.string.action_custom_widget_button_title), getString(R.string.action_custom_widget_button_desc), R.drawable.f_change_widget, 1, 1, new AdvancedActionTask(this, 19)));
	    control.items.add(new ActionItem(31, getString(R.string.action_language_title), getString(R.string.action_language_desc), R.drawable.f_lang, 1, 1, new AdvancedActionTask(this, 20)));

	    groups.add(control);

	    ActionGroup danger = new ActionGroup(getString(R.string.group_account));

	    // Account actions: forget and connect use connection rule 3 and show only while not READY;
	    // disconnect uses rule 2.
	    danger.items.add(new ActionItem(24, getString(R.string.action_forget_bike_title), getString(R.string.action_forget_bike_desc), R.drawable.f_del_bike, 1, 3, new AdvancedActionTask(this, 21)));
	    danger.items.add(new ActionItem(25, getString(R.string.action_connect_bike_title), getString(R.string.action_connect_bike_desc), R.drawable.assets_icons_bluetoothconnected, 1, 3, new AdvancedActionTask(this, 22)));
	    danger.items.add(new ActionItem(26, getString(R.string.action_disconnect_bike_title), getString(R.string.action_disconnect_bike_desc), R.drawable.assets_icons_bluetoothdisconnected2, 1, 2, new AdvancedActionTask(this, 24)));
	    danger.items.add(new ActionItem(27, getString(R.string.action_borrow_import_title), getString(R.string.action_borrow_import_desc), R.drawable.f_share_bike, 1, 1, new AdvancedActionTask(this, 25)));
	    danger.items.add(new ActionItem(28, getString(R.string.action_device_manager_title), getString(R.string.action_device_manager_desc), R.drawable.f_app_settings2, 1, 1, new AdvancedActionTask(this, 26)));

	    groups.add(danger);
    }


    /**
     * Saves to two preference files and also updates the live BikeHelper statics, so the new
     * values take effect without a restart. apply() writes the preferences in the background.
     */
    public final void saveAutoSettings() {
        SharedPreferences.Editor editor = getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("auto_on_enabled", autoOnEnabled);
        editor.putBoolean("auto_off_enabled", autoOffEnabled);
        editor.putInt("rssi_on_threshold", rssiOnThreshold);
        editor.putInt("rssi_off_threshold", rssiOffThreshold);
        editor.apply();

        BikeHelper.autoReconnect = autoOnEnabled;
        BikeHelper.notificationsEnabled = autoOffEnabled;
        BikeHelper.strongRssiThreshold = rssiOnThreshold;
        BikeHelper.weakRssiThreshold = rssiOffThreshold;
        BikeHelper.retryCounter = smartKeySensitivity;

        SharedPreferences prefsFreq = getSharedPreferences("BikeFreqPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor freqEditor = prefsFreq.edit();
        freqEditor.putInt("smartKeySensitivity", smartKeySensitivity);
        // Derived flag: a sensitivity of 0 gives false, while 1 or 2 gives true.
        freqEditor.putBoolean("isSmartKeyUltraSensitive", smartKeySensitivity >= 1);
        freqEditor.apply();

        Toast.makeText(this, "✅ Đã lưu cấu hình tự động!", Toast.LENGTH_SHORT).show();
    }

    public final void showDistanceLimitDialog() {
        BleManager manager = BleManager.getInstance();

        String[] items = {
                getString(R.string.distance_limit_near),
                getString(R.string.distance_limit_medium),
                getString(R.string.distance_limit_far),
                getString(R.string.distance_limit_very_far)
        };
        // Parallel to items: index i of the labels stands for values[i], so picking the third
        // label means 12.
        int[] values = {4, 8, 12, 16};

        // The current limit is read from pendingLive. A value of 12 selects index 2. Null, or a
        // value not in the list, leaves checkedItem at -1 and nothing selected.
        Integer currentSelected = (Integer) manager.pendingLive.getValue();

        int checkedItem = -1;

        if (currentSelected != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] == currentSelected) {
                    checkedItem = i;
                    break;
                }
            }
        }

        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        String title = getString(R.string.action_distance_limit_title);
        AlertParams params = builder.params;
        params.title = title;

        // Single-choice list of distance levels
        DialogActionListener choiceListener = new DialogActionListener(this, values, manager, items, 1);
        params.items = items;
        params.onClickListener = choiceListener;
        params.checkedItem = checkedItem;
        params.isSingleChoice = true;

        builder.setNegativeButton(getString(R.string.btn_close), null);

        // The dialog is created before the helper and listeners because QuietHourTimeListener
        // receives it. The show and dismiss listeners share the same manager and helper.
        ConnectionDialog dialog = builder.create();

        QuietHourTimeListener pickerHelper = new QuietHourTimeListener(this, values, dialog);

        dialog.setOnShowListener(new AdvancedDialogShowListener(this, manager, pickerHelper));

        dialog.setOnDismissListener(new ControllerDismissListener(manager, pickerHelper));

        dialog.show();
    }

    public final void showTimePicker(String title, int initialMinutes, QuietHourTimeListener listener) {
        // Wrap minutes into the 0..1439 range of one day
        int normalizedMinutes = (initialMinutes % 1440 + 1440) % 1440;
        int h = normalizedMinutes / 60;
        int m = normalizedMinutes % 60;

        // The last argument true selects the 24-hour picker. The chosen time reaches the
        // QuietHourTimeListener through TimeSetListener.
        TimePickerDialog timePicker = new TimePickerDialog(this, new TimeSetListener(2, listener), h, m, true);

        timePicker.setTitle(title);
        timePicker.show();
    }

    /**
     * Reads the raw stored object through getAll, so a value saved as a String, a Boolean or a
     * Number is accepted without a type-specific getter throwing. true or 1 mean list; anything
     * else, or any exception, gives grid.
     */
    public final String getDisplayMode() {
        try {
            SharedPreferences prefs = getSharedPreferences("BikeAppPrefs", Context.MODE_PRIVATE);

            if (!prefs.contains("advanced_display_mode")) {
                return "grid";
            }

            Object value = prefs.getAll().get("advanced_display_mode");

            if (value == null) return "grid";

            if (value instanceof String) {
                String mode = (String) value;
                if ("grid".equals(mode) || "list".equals(mode)) return mode;
                return "grid";
            }

            if (value instanceof Boolean) {
                return ((Boolean) value) ? "list" : "grid";
            }
            if (value instanceof Number) {
                return (((Number) value).intValue() == 1) ? "list" : "grid";
            }

        } catch (Exception ignored) {}

        return "grid";
    }

    // =================================================================================
    // .DTC RESTORE MODULE
    // =================================================================================
    private static final int REQUEST_FILE_PICKER = 1001;

    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeTypes = {"application/octet-stream", "application/json", "text/plain", "*/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, REQUEST_FILE_PICKER);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_PICKER && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Uri fileUri = data.getData();
                if (fileUri != null) {
                    String fileName = null;
                    // Only content URIs are queried for a display name. Other URIs, or a failed
                    // query, fall back to the last path segment, so "/docs/bike.dtc" gives
                    // "bike.dtc".
                    if ("content".equals(fileUri.getScheme())) {
                        try (Cursor cursor = getContentResolver().query(fileUri, null, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst()) {
                                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                if (nameIndex != -1) fileName = cursor.getString(nameIndex);
                            }
                        } catch (Exception e) { e.printStackTrace(); }
                    }
                    if (fileName == null) {
                        fileName = fileUri.getPath();
                        int cut = fileName != null ? fileName.lastIndexOf('/') : -1;
                        if (cut != -1) fileName = fileName.substring(cut + 1);
                    }

                    // The check is case-sensitive, so "bike.DTC" is rejected with the invalid-file
                    // toast.
                    if (fileName != null && fileName.endsWith(".dtc")) {
                        confirmRestore(fileUri);
                    } else {
                        Toast.makeText(this, getString(R.string.msg_invalid_backup_file), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Nothing is restored until the user confirms. The positive button passes the URI to
     * DialogClickHandler, and cancel just closes the dialog.
     */
    public final void confirmRestore(Uri fileUri) {
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        String title = getString(R.string.title_confirm_restore);
        AlertParams params = builder.params;
        params.title = title;
        params.message = getString(R.string.msg_confirm_restore_desc);

        builder.setPositiveButton(getString(R.string.btn_proceed), new DialogClickHandler(this, 1, fileUri));
        builder.setNegativeButton(getString(R.string.btn_cancel), null);
        builder.show();
    }
}
