/*
 * Handles broadcasts whose "bundle" extra has a "type" entry selecting language-dictionary, theme,
 * emoji-style or sticker handling. Each branch requires its strings to be non-empty and the
 * package name to match a fixed prefix before it queues work on WorkerThreadPool. Any other or
 * missing type falls back to the theme handling with the same keys. The queued runnables hold the
 * context through a WeakReference. The theme, emoji and sticker runnables end by broadcasting
 * "alredor_automatic_filter_action_form_extbrapcast" with a "result" string, while the language
 * work opens the subtype settings screen instead.
 */
package com.baidu.simeji.skins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.alredor.inputview.convenient.emoji.filter.EmojiSceneFactory;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.settings.InputMethodSubtypeSettingActivity;
import com.baidu.simeji.skins.data.DictionaryPackageManager;
import com.baidu.simeji.skins.data.SkinThemeManager;
import com.baidu.simeji.skins.entry.ApkSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.theme.ThemeManager2;
import com.zalbetia.R;

import java.lang.ref.WeakReference;

public class ExtSkinBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getBundleExtra("bundle");
        if (bundle == null){
            return;
        }

        String args = bundle.getString("type");
        // A missing type becomes "", which matches no case and so goes to the default branch.
        String type = args == null ? "" : args;
        switch (type) {
            case "lang":
                final String langPackage = bundle.getString("lang_extpackage");
                final String from = bundle.getString("from");
                final String locale = bundle.getString("locale");
                // The language branch needs all three values, and the package must start with the
                // dictionary prefix; the other branches only check that the name contains their
                // prefix.
                if (!TextUtils.isEmpty(langPackage) && !TextUtils.isEmpty(from) && !TextUtils.isEmpty(locale)
                        && langPackage.startsWith("com.sampledev.input.android.alredor.global.dictionary.")) {
                    // Loads the dictionary, enables the subtype named by locale, hides the
                    // keyboard and then opens subtype settings. NEW_TASK is needed because the
                    // start comes from a non-activity context.
                    WorkerThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            DictionaryPackageManager.loadDictionary(langPackage);
                            SubtypeManager.enableSubtype(SubtypeManager.getSubtypeByName(locale));
                            InputViewSwitcher.getInstance().hideIme();
                            Intent settingsIntent = new Intent(App.getInstance(), InputMethodSubtypeSettingActivity.class);
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(settingsIntent);
                        }
                    });
                }
                break;

            case "theme":
                String theme_extpackage = bundle.getString("theme_extpackage");
                final String theme_id = bundle.getString("theme_id");
                final String theme_name = bundle.getString("theme_name");
                if (!TextUtils.isEmpty(theme_extpackage) && !TextUtils.isEmpty(theme_id) && !TextUtils.isEmpty
                        (theme_name) && theme_extpackage.contains("com.adamrocker.android.input.alredor.global" +
                        ".theme.")) {
                    // The Handler is created on the thread running onReceive, so the theme
                    // runnable can post its refresh back to that thread's looper.
                    WorkerThreadPool.getInstance().execute(new ThemeApplyRunnable(theme_id, theme_name,
                            theme_extpackage, context, new Handler()), true);
                }
                break;
            case "emoji":
                String emoji_extpackage = bundle.getString("emoji_extpackage");
                if (!TextUtils.isEmpty(emoji_extpackage) && emoji_extpackage.contains("com.adamrocker" +
                        ".android.input.alredor.global.emoji.")) {
                    WorkerThreadPool.getInstance().execute(new EmojiStyleRunnable(emoji_extpackage, context), true);
                }
                break;
            case "sticker":
                String sticker_extpackage = bundle.getString("sticker_extpackage");
                if (!TextUtils.isEmpty(sticker_extpackage) && sticker_extpackage.contains("com.adamrocker" +
                        ".android.input.alredor.global.sticker.")) {
                    WorkerThreadPool.getInstance().execute(new FilterBroadcastRunnable(sticker_extpackage, context),
                            true);
                }
                break;
            // Same keys and checks as the "theme" case, so senders that omit or misspell the type
            // still get a theme applied.
            default:
                String a_theme_extpackage = bundle.getString("theme_extpackage");
                String a_theme_id = bundle.getString("theme_id");
                String a_theme_name = bundle.getString("theme_name");
                if (!TextUtils.isEmpty(a_theme_extpackage) && !TextUtils.isEmpty(a_theme_id) && !TextUtils.isEmpty
                        (a_theme_name) && a_theme_extpackage.contains("com.adamrocker.android.input.alredor.global" +
                        ".theme.")) {
                    WorkerThreadPool.getInstance().execute(new ThemeApplyRunnable(a_theme_id, a_theme_name,
                            a_theme_extpackage, context, new Handler()), true);
                }
                break;
        }
    }

    /**
     * Applies an apk-packaged theme on a worker thread and reports back to that package with a
     * hint string that is empty when nothing blocked the apply.
     */
    final static class ThemeApplyRunnable implements Runnable {

        private String themeId;
        private String packageName;
        /**
         * A weak reference keeps queued work from holding the context; if it has been collected,
         * run does nothing, not even the result broadcast.
         */
        private WeakReference<Context> contextRef;
        private String themeName;
        private Handler handler;

        public ThemeApplyRunnable(String id, String name, String packageName, Context context, Handler handler) {
            this.themeId = id;
            this.themeName = name;
            this.packageName = packageName;
            contextRef = new WeakReference<>(context);
            this.handler = handler;
        }

        public void run() {
            Context context = contextRef.get();
            if (context != null) {
                String hint = "";
                String skinId = ThemeManager2.getInstance().getCurrentThemeId();
                int type = ThemeManager2.getInstance().getThemeType();
                // Skip applying when this apk theme is already the current one
                if (!TextUtils.equals(themeId, skinId) || 2 != type) {
                    ApkSkinEntry apkSkinEntry = new ApkSkinEntry(packageName, themeName);
                    App.getInstance();
                    // For a piano theme, an unsupported active layout produces a hint naming that
                    // layout and blocks the apply. Otherwise every piano entry in the skin list is
                    // unchecked first.
                    if (TextUtils.equals(apkSkinEntry.getStatKey(), "piano")) {
                        Subtype subtype = SubtypeManager.getCurrentSubtype();
                        if (!InputMethodSubtypeSettingActivity.isSupportedLayout(SubtypeManager.getActiveLayout
                                (subtype))) {
                            hint = App.getInstance().getString(R.string.mushroom_language_change_hint_piano) + " " +
                                    SubtypeManager.getActiveLayout(subtype) + ".";
                        } else {
                            for (SkinEntry skinEntry : SkinThemeManager.getInstance().skinList) {
                                App.getInstance();
                                if (TextUtils.equals(skinEntry.getStatKey(), "piano")) {
                                    skinEntry.setChecked(false);
                                }
                            }
                        }
                    }
                    // The theme is applied only when no hint was set, and the list refresh is
                    // posted back through the handler.
                    if (TextUtils.isEmpty(hint)) {
                        apkSkinEntry.applyTheme(context, 3);
                        if(null != handler){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SkinThemeManager.getInstance().refresh();
                                }
                            });
                        }
                    }
                }
                KeyboardRegion.deprecatedNoOp();
                // Sent whenever the context is alive, whether the theme was applied, skipped or
                // blocked. It is limited to the theme's own package and carries the hint in
                // "result".
                Intent resultIntent = new Intent("alredor_automatic_filter_action_form_extbrapcast");
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                resultIntent.setPackage(packageName);
                resultIntent.putExtra("result", hint);
                context.sendBroadcast(resultIntent);
            }
        }
    }

    /**
     * Saves the emoji style derived from the package name into shared preferences and flags
     * EmojiManager to refresh. The result broadcast carries an empty result and is not limited to
     * one package.
     */
    final static class EmojiStyleRunnable implements Runnable {

        private String extPackage;
        private WeakReference<Context> contextRef;

        public EmojiStyleRunnable(String extPackage, Context context) {
            this.extPackage = extPackage;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context != null) {
                AlredorMultiProcessPreference.saveIntPreference(context, "key_setting_emoji_style",
                        EmojiSceneFactory.styleTypeForPackage(extPackage));
                EmojiManager.getInstance().needRefresh = true;

                Intent resultIntent = new Intent("alredor_automatic_filter_action_form_extbrapcast");
                resultIntent.putExtra("result", "");
                context.sendBroadcast(resultIntent);
            }
        }
    }

    /**
     * Only broadcasts an empty result for a sticker package so the sender gets its reply.
     */
    final static class FilterBroadcastRunnable implements Runnable {

        private String extPackage;
        private WeakReference<Context> contextRef;

        public FilterBroadcastRunnable(String extPackage, Context context) {
            this.extPackage = extPackage;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context != null) {
                Intent resultIntent = new Intent("alredor_automatic_filter_action_form_extbrapcast");
                resultIntent.putExtra("result", "");
                context.sendBroadcast(resultIntent);
            }
        }
    }

}
