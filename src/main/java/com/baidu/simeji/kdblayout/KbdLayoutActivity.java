/*
 * Lets the user pick a keyboard layout for one input subtype or for a mixed-input group, and saves
 * the choice. onCreate reads the target from the launching intent, lists its layouts in a
 * horizontal KbdLayoutAdapter and marks the active one. Taps on items move the adapter's selection
 * through onItemClick. The confirm button reads that selection back, stores it through
 * SubtypeManager, returns the layout and subtype names as the activity result and finishes. The
 * two static starters build the intent, and onDestroy asks a running IME to redraw its input view.
 */
package com.baidu.simeji.kdblayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.baidu.simeji.AlredorIME;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.baidu.simeji.widget.ScaleTextView;
import com.zalbetia.R;

import java.util.ArrayList;

public class KbdLayoutActivity extends BaseActivity implements View.OnClickListener, RecyclerItemClickListener {
    private ScaleTextView sureButton;
    private ScaleTextView cancelButton;
    private RecyclerView layoutList;

    /**
     * One wrapper per layout name, in the same order as the adapter's positions, so the adapter's
     * selected index maps straight back to a layout on confirm.
     */
    private ArrayList<LayoutWrapper> layoutWrappers;
    private KbdLayoutAdapter adapter;
    private String themeId;
    /**
     * Subtype whose layout is changed; its name is the key used with SubtypeManager on confirm.
     */
    private Subtype inputSubtype;

    private SubtypeGroup mixedInput;
    /**
     * Subtype name from the intent. In mixed mode it is replaced by the group's first enabled
     * name, and either way it is sent back in the result.
     */
    private String subtypeName;
    /**
     * Decides which statistics event is logged on confirm; it is false when the intent carries no
     * such extra.
     */
    private boolean isChangeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kdb_layout);
        sureButton = (ScaleTextView) findViewById(R.id.kdb_bottom_sure);
        cancelButton = (ScaleTextView) findViewById(R.id.kdb_bottom_cancel);
        layoutList = (RecyclerView) findViewById(R.id.kbd_layout_view);
        Intent intent = getIntent();
        if (intent != null) {
            // Absent extras leave these fields null or false, which selects the single-subtype
            // path below.
            mixedInput = (SubtypeGroup) intent.getSerializableExtra("mixed_input");
            subtypeName = intent.getStringExtra("subtype_name");
            isChangeLayout = intent.getBooleanExtra("extra_is_change_layout", false);
        }

        layoutWrappers = new ArrayList<>();
        themeId = ThemeManager2.getInstance().getCurrentThemeId();

        // Stays -1 when the active layout is not among the listed ones; the adapter then
        // highlights nothing, and confirm does nothing until the user taps an item.
        int selectedPosition = -1;
        String activeLayout;
        String[] layouts;
        // A mixed-input group supplies its own tags and last used locale. Otherwise the named
        // subtype is used, or the current subtype when no name was passed.
        if (mixedInput != null) {
            layouts = mixedInput.getAllTags();
            activeLayout = mixedInput.lastLocale;
            // Needs at least one enabled name; index 0 decides which subtype's layout gets
            // changed.
            subtypeName = mixedInput.getEnabledNames()[0];
            inputSubtype = SubtypeManager.getSubtypeByName(subtypeName);
        } else {
            inputSubtype = TextUtils.isEmpty(subtypeName) ? SubtypeManager.getCurrentSubtype() : SubtypeManager.getSubtypeByName(subtypeName);
            layouts = SubtypeManager.getSubtypeLayouts(inputSubtype);
            activeLayout = SubtypeManager.getActiveLayout(inputSubtype);
        }

        for (int i = 0; i < layouts.length; i++) {
            layoutWrappers.add(new LayoutWrapper(layouts[i]));
            // Only the first match counts; for example, layouts {a, b, b} with active layout b
            // give position 1.
            if (selectedPosition == -1 && TextUtils.equals(activeLayout, layouts[i])) {
                selectedPosition = i;
            }
        }
        adapter = new KbdLayoutAdapter(this, false, layoutWrappers, inputSubtype, mixedInput, themeId, selectedPosition);
        layoutList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutList.setLayoutManager(layoutManager);
        layoutList.setAdapter(adapter);
        // Position 0 is already in view at start, so scrolling only matters for later items.
        if (selectedPosition > 0) {
            layoutManager.scrollToPosition(selectedPosition);
        }

        // Item taps come back through onItemClick, which updates the adapter's highlighted item.
        adapter.itemClickListener = this;
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Redraws the running keyboard so a layout saved here shows up; this is skipped when no
        // IME instance is set.
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            ime.refreshInputView();
        }
        super.onDestroy();
    }

    /**
     * Opens the picker for a mixed-input group with request code 102, flagged as a layout change.
     */
    public static void startChangeLayout(Activity activity, SubtypeGroup mixedInput) {
        Intent intent = new Intent(activity, KbdLayoutActivity.class);
        intent.putExtra("mixed_input", mixedInput);
        // CLEAR_TOP reuses an instance already in the task by closing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_is_change_layout", true);
        StatisticUtil.recordId(101308);
        activity.startActivityForResult(intent, 102);
    }

    /**
     * The request code is passed through unchanged. Only 103 marks the launch as not being a
     * layout change; every other code marks it as one. An empty name is left out, so onCreate
     * falls back to the current subtype.
     */
    public static void startWithSubtype(Activity activity, int request, String subtypeName) {
        Intent intent = new Intent(activity, KbdLayoutActivity.class);
        if (!TextUtils.isEmpty(subtypeName)) {
            intent.putExtra("subtype_name", subtypeName);
        }

        // Request code 103 opens the screen for managing a language's layout
        if (request == 103) {
            intent.putExtra("extra_is_change_layout", false);
            StatisticUtil.recordId(101307);
        } else {
            intent.putExtra("extra_is_change_layout", true);
            StatisticUtil.recordId(101308);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, request);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Only moves the highlight; nothing is saved until the confirm button is pressed.
        adapter.setSelectedPosition(position);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.kdb_bottom_sure:
                // -1 means nothing is selected, so confirm is ignored and the screen stays open.
                int position = adapter.selectedPosition;
                if (position < 0) {
                    return;
                }
                // The subtype's name, not a mixed group tag, is the key under which the layout is
                // stored.
                String locale = inputSubtype.name;
                if (TextUtils.isEmpty(locale)) {
                    return;
                }
                LayoutWrapper layoutWrapper = layoutWrappers.get(position);
                if (layoutWrapper == null) {
                    return;
                }
                String layout = layoutWrapper.layout;
                if (TextUtils.isEmpty(layout)) {
                    return;
                }
                if (DebugLog.DEBUG) {
                    DebugLog.d("KbdLayoutActivity", "position:" + position);
                    DebugLog.d("KbdLayoutActivity", "layout:" + layout);
                    DebugLog.d("KbdLayoutActivity", "locale:" + locale);
                }
                // Looks the subtype up again by name and stores the chosen layout for it.
                Subtype subtype = SubtypeManager.getSubtypeByName(locale);
                SubtypeManager.setSubtypeLayout(subtype, layout);
                AlredorIME ime = InputViewSwitcher.getInstance().ime;
                // Only for zh_HK, and only while an IME instance exists, the controller is told
                // that a setting changed.
                if ("zh_HK".equals(locale) && ime != null) {
                    ime.controller.onSettingChanged("1");
                }
                Intent intent = new Intent();
                intent.putExtra("layout_name", layout);
                intent.putExtra("subtype_name", subtypeName);
                // The caller gets RESULT_OK with layout_name and subtype_name. The cancel button
                // finishes without calling setResult.
                setResult(RESULT_OK, intent);
                if (isChangeLayout) {
                    // The value is the layout followed by 1 when the first listed layout was
                    // chosen, else 0; for example, confirming position 0 with layout "qwerty" logs
                    // "qwerty|1".
                    StatisticLogger.logEvent(200924, layout + "|" + (0 == position ? 1 : 0));
                } else {
                    StatisticLogger.logEvent(200923, layout + "|" + (0 == position ? 1 : 0));
                }
                finish();
                break;
            case R.id.kdb_bottom_cancel:
                finish();
                break;
            default:
                break;
        }
    }
}
