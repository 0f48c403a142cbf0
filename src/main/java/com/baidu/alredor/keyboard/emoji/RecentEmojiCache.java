/*
 * Builds and caches the first seven recent emojis, each with a drawable, so that shortcut keys
 * with codes -36 to -42 can show and commit them. getRecentEmojis loads the recent codes once from
 * the emoji manager's recent page. It skips codes the filter scene removes, finds a drawable for
 * each remaining code with EmojiDrawable as the fallback, and caches the list only when it holds
 * seven entries. clearCache drops both static caches. getEntry and onComposingChanged map a
 * shortcut code to a list index. onComposingChanged then commits that emoji and adds it back to
 * the recent items through EmojiManager.
 */
package com.baidu.alredor.keyboard.emoji;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.android.inputmethod.keyboard.Keyboard;
import com.baidu.simeji.App;
import com.baidu.simeji.AlredorIME;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.convenient.ItemPage;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.inputview.convenient.emoji.EmojiUtils;
import com.baidu.alredor.inputview.convenient.emoji.RecentEmojiPage;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.util.DebugLog;
import com.c.c.ComposingSub;

import java.util.ArrayList;
import java.util.List;

/**
 * Keep a run-time cache for recent emojis for quick rebuild the recent emojis keyboard.
 */
public class RecentEmojiCache implements ComposingSub {
    /**
     * All cache state is static, so every instance and every static call share the same lists.
     */
    private static RecentEmojiCache instance;

    /**
     * Building stops as soon as the list reaches this count, so a returned list always holds
     * exactly seven entries.
     */
    private static final int EMOJI_COUNT = 7;

    /**
     * Null until a full list has been built, and read without the lock on the fast path.
     */
    private static List<Entry> cachedEmojis;

    /**
     * Loaded once and kept until clearCache. It is assigned by reference from the page's codes,
     * not copied.
     */
    private static List<String> recentCodes;

    /**
     * Shortcut key codes in display order, where -36 maps to index 0 and -42 to index 6.
     */
    private static final int[] shortcutCodes = {
            -36,
            -37,
            -38,
            -39,
            -40,
            -41,
            -42,
    };

    private static final SparseIntArray codeToIndex = new SparseIntArray();
    static {
        // Builds the reverse lookup from key code to position in the entry list.
        for(int i = 0; i < shortcutCodes.length; i++) {
            codeToIndex.put(shortcutCodes[i], i);
        }
    }

    public static RecentEmojiCache getInstance() {
        // The null check and the creation both happen under the class lock, so at most one
        // instance is created.
        synchronized (RecentEmojiCache.class) {
            if (instance == null) {
                instance = new RecentEmojiCache();
            }
        }
        return instance;
    }

    private RecentEmojiCache() {

    }

    @Nullable
    public static List<Entry> getRecentEmojis() {
        // Fast path with no lock once a full list is cached.
        if (cachedEmojis != null) {
            return cachedEmojis;
        }
        synchronized (RecentEmojiCache.class) {
            if (recentCodes == null) {
                final long t0 = System.currentTimeMillis();
                App context = App.getInstance();
                EmojiManager manager = EmojiManager.getInstance();
                // load codes cache
                if (manager.itemSource == null) {
                    // The recent page is created here if the manager has none, so that its codes
                    // can be read.
                    manager.itemSource = new RecentEmojiPage(
                            context, manager.getFilterScene(context));
                }

                ItemPage<String> page = manager.itemSource;
                List<String> codes = null;
                if (page instanceof RecentEmojiPage) {
                    codes = ((RecentEmojiPage) page).codes;
                }
                // When the page is not a RecentEmojiPage or has no codes, an empty list is used
                // instead, and the size check below then returns null.
                recentCodes = codes != null ? codes : new ArrayList<String>();
                if (DebugLog.DEBUG) {
                    DebugLog.d("RecentEmojiCache",
                            "load recent emoji time [" + (System.currentTimeMillis() - t0) + "]");
                }
            }

            final long t0 = System.currentTimeMillis();
            List<Entry> out = new ArrayList<>();
            // With fewer than seven codes this returns null, but recentCodes stays loaded, so the
            // next call skips the load and only repeats this check.
            if (recentCodes.size() < EMOJI_COUNT) {
                return null;
            }
            FilterScene scene = EmojiManager.getInstance().getFilterScene(App.getInstance());
            for (int i = 0; i < recentCodes.size(); ++i) {
                // Removed emojis are skipped only while the scene is enabled.
                if (scene.isEnabled() && scene.isEmojiRemoved(recentCodes.get(i))) {
                    continue;
                }
                Entry entry = new Entry();
                entry.code = recentCodes.get(i);
                String code = entry.code;
                EmojiPickerData.getInstance();
                // The alias is used only to look up the drawable; entry.code keeps the original
                // code, and that is what gets committed.
                if (EmojiPickerData.isEnabled()
                        && EmojiPickerData.getInstance().hasEmoji(code)) {
                    code = EmojiPickerData.getInstance().getAlias(code);
                }
                entry.drawable = scene.getCurrentStyle().getEmojiDrawable(code);
                // Empty codes are dropped, but only after the drawable lookup has run.
                if (TextUtils.isEmpty(entry.code)) {
                    continue;
                }
                if (entry.drawable == null) {
                    // When the style has no drawable, the emoji is rendered as text at the
                    // measured text size.
                    EmojiDrawable drawable = new EmojiDrawable();
                    drawable.text = entry.code;
                    drawable.measureText(drawable.text);
                    // keep the bounds in case un-auto-shrinking
                    drawable.getBounds().set(drawable.textBounds);
                    entry.drawable = drawable;
                }
                out.add(entry);
                // Stops at seven entries, so recent codes beyond the first seven usable ones are
                // never examined.
                if (out.size() >= EMOJI_COUNT) {
                    break;
                }
            }
            if (DebugLog.DEBUG) {
                DebugLog.d("RecentEmojiCache",
                        "load cache emoji time [" + (System.currentTimeMillis() - t0) + "]");
            }
            // For example, ten codes with four removed give six entries, so null is returned and
            // nothing is cached, and every later call rebuilds until enough codes are usable.
            if (out.size() < EMOJI_COUNT) {
                return null;
            }
            cachedEmojis = out;
            return out;
        }
    }

    public static void clearCache() {
        // Clearing both lists makes the next getRecentEmojis reload the codes from the page and
        // rebuild the entries.
        recentCodes = null;
        cachedEmojis = null;
    }

    /**
     * Only notifies EmojiManager, and only while an IME is attached. It leaves this class's caches
     * as they are.
     */
    public static void refreshCache() {
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime != null) {
            EmojiManager.getInstance().notifyDataChanged();
        }
    }

    public static Entry getEntry(int code) {
        List<Entry> entries = getRecentEmojis();
        if (entries == null) {
            return null;
        }
        // For example, -38 gives index 2, and any code not in shortcutCodes gives -1 and a null
        // result.
        int index = codeToIndex.get(code, -1);
        if (index == -1 || index >= entries.size()) {
            return null;
        }
        return entries.get(index);
    }

    @Override
    public void onComposingChanged(int sourceCode) {
        // When no full list of seven can be built, the key press does nothing.
        List<Entry> entries = getRecentEmojis();
        if (entries == null) {
            return;
        }
        int index = codeToIndex.get(sourceCode, -1);
        if (index == -1 || index >= entries.size()) {
            return;
        }
        Entry entry = entries.get(index);
        if (TextUtils.isEmpty(entry.code)) {
            return;
        }
        // Committing needs both a live IME and its input handler, and without either the press is
        // ignored.
        AlredorIME ime = InputViewSwitcher.getInstance().ime;
        if (ime == null) {
            return;
        }
        if (ime.controller.inputHandler == null) {
            return;
        }
        String code = entry.code;
        // Commits the original recent code, not the alias used for its drawable.
        EmojiUtils.commitEmoji(ime.controller.inputHandler, entry.code, null, "EmojiOnSymbol", true);

        EmojiManager manager = EmojiManager.getInstance();
        // The page must exist before addItem is called.
        if (manager.itemSource == null) {
            manager.itemSource = new RecentEmojiPage(
                    ime, manager.getFilterScene(ime));
        }
        // move chosen emoji to recent
        manager.addItem(code);
    }

    @Override
    public void resetComposing() {
        Keyboard keyboard = InputViewSwitcher.getInstance().getKeyboard();
        if (keyboard == null) {
            return;
        }
        if (keyboard.validator == null) {
            return;
        }
        // Records one of two statistic ids, depending on the kind of layout.
        if (keyboard.validator.isSmallLayout()) {
            // Small layout is checked first, so a layout that reports both records only 100407,
            // and one that reports neither records nothing.
            StatisticUtil.recordId(100407);
        } else if (keyboard.validator.isCompactLayout()) {
            StatisticUtil.recordId(100408);
        }
    }

    /**
     * Holds one recent emoji, with its original code and either the style's drawable or an
     * EmojiDrawable fallback.
     */
    public static final class Entry {
        public String code;
        public Drawable drawable;
    }
}
