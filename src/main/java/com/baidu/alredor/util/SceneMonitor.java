/*
 * Classifies the current text field into static scene flags whenever updateScene receives a
 * Context and EditorInfo, and answers later queries from those flags. Because the flags are
 * static, every caller sees the classification of the last editor passed in. The single lazily
 * built instance from getInstance implements ConditionUtilsSub over the same statics. Decisions
 * combine the keyboard mode from KeyboardId, substring tests on the current subtype's name,
 * input-type checks, fixed package-name lists and screen orientation. Several queries also consult
 * InputViewSwitcher at call time, so their answers can change between updates.
 */
package com.baidu.alredor.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.android.inputmethod.latin.utils.InputTypeUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.AppContextHolder;
import com.baidu.simeji.debug.input.TimeReporter;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.c.c.ConditionUtilsSub;

public class SceneMonitor implements ConditionUtilsSub {

    private static SceneMonitor instance;

    private SceneMonitor() {

    }

    /**
     * The instance carries no fields of its own; every flag it reads is static, so all callers
     * share one state.
     */
    public static SceneMonitor getInstance() {
        if (instance == null) {
            synchronized (SceneMonitor.class) {
                if (instance == null) {
                    instance = new SceneMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Written only by updateScene and read by isSupported together with disabled.
     */
    private static boolean normalKeyboardEnabled = false;

    private static boolean simpleInputScene = false;

    private static boolean browserAppScene = false;

    private static boolean messengerInputScene = false;

    private static boolean messengerPlainScene = false;

    private static boolean messagingAppScene = false;

    private static boolean textInputScene = false;


    private static boolean chatAppScene = false;


    private static boolean stickerPackageScene = false;

    /**
     * True when the subtype name contains none of the nine substrings tested below.
     */
    private static boolean nonComplexLanguage = false;

    private static boolean disabled = false;

    private static boolean sharedSceneEnabled = false;

    /**
     * Returns at once on a null argument, so every flag keeps its value from the previous call.
     * Otherwise each flag below is recomputed in turn from the same editorInfo, and a null or
     * empty package name leaves every package-based flag false.
     */
    public static void updateScene(Context context, EditorInfo editorInfo) {
        if (context == null || editorInfo == null) {
            return;
        }
        if (editorInfo != null) {
            String packageName = editorInfo.packageName;
            if (!TextUtils.isEmpty(packageName)) {
                // Only a non-empty package replaces the reporting prefix; an empty one keeps the
                // prefix from an earlier editor.
                TimeReporter.statisticPrefix = packageName;
                if (DebugLog.DEBUG) {
                    DebugLog.d(TAG, "更新场景包名:" + TimeReporter.statisticPrefix);
                }
            }
        }
        // The language checks below are substring tests on this name, so "ru" matches any subtype
        // name containing those two letters, not only one exact code.
        String locale = SubtypeManager.getCurrentSubtype().name;
        int keyboardMode = KeyboardId.getMode(editorInfo);
        // True only for mode 0 or 3, a subtype name free of all nine listed substrings, and a
        // field that is not a search, password or email editor.
        if (((keyboardMode == 0 || keyboardMode == 3) && !locale.contains("th")) && (!locale.contains("uk") && !locale.contains("ru") && !locale.contains("ar") && !locale.contains("mr_IN") && !locale.contains("hi") && !locale.contains("ta_IN") && !locale.contains("bn_IN") && !locale.contains("ml_IN")) && !InputTypeUtils.isSearchEditor(editorInfo) && !EditorInfoUtils.isPasswordField(editorInfo) && !InputTypeUtils.isEmailEditor(editorInfo)) {
            normalKeyboardEnabled = true;
        } else {
            normalKeyboardEnabled = false;
        }
        String packageNameSplit = editorInfo.packageName;
        // Substring test, so any package name containing one of these three strings, including
        // longer names built on them, counts.
        if (packageNameSplit != null && (packageNameSplit.contains("com.adamrocker.android.input.alredor.global.sticker")
                    || packageNameSplit.contains("com.adamrocker.android.input.alredor.global.emoji")
                    || packageNameSplit.contains("com.adamrocker.android.input.alredor.global.theme"))) {
            stickerPackageScene = true;
        } else {
            stickerPackageScene = false;
        }

        // This is the same subtype test used for normalKeyboardEnabled, so whenever
        // normalKeyboardEnabled is true, nonComplexLanguage is true as well.
        if (locale.contains("th") || locale.contains("uk") || locale.contains("ru") || locale.contains("ar") || locale.contains("mr_IN") || locale.contains("hi") || locale.contains("ta_IN") || locale.contains("bn_IN") || locale.contains("ml_IN")) {
            nonComplexLanguage = false;
        } else {
            nonComplexLanguage = true;
        }

        int mode = KeyboardId.getMode(editorInfo);
        boolean textMode = !InputTypeUtils.isPasswordInputType(editorInfo.inputType)
                && !InputTypeUtils.isWebInputType(editorInfo.inputType)
                && !InputTypeUtils.isNoSuggestionsInputType(editorInfo.inputType);
        // Only modes outside 1, 2, 4, 5, 6, 7 and 8 qualify, for example 0 or 3, and isPasswordInputType,
        // isWebInputType and isNoSuggestionsInputType must all be false for the inputType.
        textInputScene = mode != 1 && mode != 6 && mode != 8 && mode != 2 && mode != 5 && mode != 4 && mode != 7 && textMode;

        String whatsAppPackageName = editorInfo.packageName;
        int inputType = editorInfo.inputType;
        // Cleared first, then set only when the package and the exact inputType integer both match
        // one of two pairs; the same package with any other inputType value gives false.
        messengerInputScene = false;
        if ("com.whatsapp".equals(whatsAppPackageName) && inputType == 180225) {
            messengerInputScene = true;
        } else if ("com.facebook.orca".equals(whatsAppPackageName) && inputType == 147457) {
            messengerInputScene = true;
        }

        String messengerPackageName = editorInfo.packageName;
        int messengerIType = editorInfo.inputType;
        // Matches the second pair above exactly, so whenever this flag is true,
        // messengerInputScene is true too.
        messengerPlainScene = false;
        if ("com.facebook.orca".equals(messengerPackageName) && messengerIType == 147457) {
            messengerPlainScene = true;
        }


        String messengerPlainPackageName = editorInfo.packageName;
        // Exact, case-sensitive equality against a fixed list that also includes this app's own
        // package from AppContextHolder; no mode or input-type test applies here.
        messagingAppScene = !TextUtils.isEmpty(messengerPlainPackageName) && (messengerPlainPackageName.equals("com.whatsapp")
                || messengerPlainPackageName.equals("com.facebook.orca")
                || messengerPlainPackageName.equals("com.facebook.lite")
                || messengerPlainPackageName.equals("com.twitter.android")
                || messengerPlainPackageName.equals("com.facebook.katana")
                || messengerPlainPackageName.equals("com.instagram.android")
                || messengerPlainPackageName.equals("com.android.mms")
                || messengerPlainPackageName.equals("com.snapchat.android")
                || messengerPlainPackageName.equals("com.google.android.youtube")
                || messengerPlainPackageName.equals("com.viber.voip")
                || messengerPlainPackageName.equals("com.gbwhatsapp")
                || messengerPlainPackageName.equals("com.android.vending")
                || messengerPlainPackageName.equals("com.samsung.android.messaging")
                || messengerPlainPackageName.equals("com.bbm")
                || messengerPlainPackageName.equals("com.zing.zalo")
                || messengerPlainPackageName.equals("com.facebook.mlite")
                || messengerPlainPackageName.equals("org.telegram.messenger")
                || messengerPlainPackageName.equals("com.imo.android.imoim")
                || messengerPlainPackageName.equals("jp.naver.line.android")
                || messengerPlainPackageName.equals("kik.android")
                || messengerPlainPackageName.equals("com.zhiliaoapp.musically")
                || messengerPlainPackageName.equals("com.google.android.apps.messaging")
                || messengerPlainPackageName.equals("com.verizon.messaging.vzmsgs")
                || messengerPlainPackageName.equals("com.narvii.amino.master")
                || messengerPlainPackageName.equals("com.bsb.hike")
                || messengerPlainPackageName.equals("kik.android")
                || messengerPlainPackageName.equals("com.skype.raider")
                || messengerPlainPackageName.equals("com.soundcloud.android")
                || messengerPlainPackageName.equals("com.tencent.mm")
                || messengerPlainPackageName.equals("com.pinterest")
                || messengerPlainPackageName.equals("com.spotify.music")
                || messengerPlainPackageName.equals(AppContextHolder.getContext().getPackageName()));

        int normalKeyboardMode = KeyboardId.getMode(editorInfo);
        String chatPackageName = editorInfo.packageName;
        // This differs from the list above. It also needs mode 0 or 3 with isEmailEditor and isSearchEditor false, adds
        // one package and leaves out three.
        if (!TextUtils.isEmpty(chatPackageName) && (normalKeyboardMode == 0 || normalKeyboardMode == 3) && !InputTypeUtils.isEmailEditor(editorInfo) && !InputTypeUtils.isSearchEditor(editorInfo) && (chatPackageName.equals("com.facebook.katana") || chatPackageName.equals("com.facebook.orca") || chatPackageName.equals("com.facebook.lite") || chatPackageName.equals("com.twitter.android") || chatPackageName.equals("com.instagram.android") || chatPackageName.equals("com.android.mms") || chatPackageName.equals("com.snapchat.android") || chatPackageName.equals("com.viber.voip") || chatPackageName.equals("com.gbwhatsapp") || chatPackageName.equals("com.WhatsApp2Plus") || chatPackageName.equals("com.android.vending") || chatPackageName.equals("com.samsung.android.messaging") || chatPackageName.equals("com.bbm") || chatPackageName.equals("com.zing.zalo") || chatPackageName.equals("com.facebook.mlite") || chatPackageName.equals("org.telegram.messenger") || chatPackageName.equals("com.imo.android.imoim") || chatPackageName.equals("jp.naver.line.android") || chatPackageName.equals("kik.android") || chatPackageName.equals("com.zhiliaoapp.musically") || chatPackageName.equals("com.google.android.apps.messaging") || chatPackageName.equals("com.verizon.messaging.vzmsgs") || chatPackageName.equals("com.narvii.amino.master") || chatPackageName.equals("com.bsb.hike") || chatPackageName.equals("com.bsb.hike") || chatPackageName.equals("com.skype.raider") || chatPackageName.equals("com.tencent.mm") || chatPackageName.equals("com.pinterest") || chatPackageName.equals("com.spotify.music") || chatPackageName.equals(AppContextHolder.getContext().getPackageName()))) {
            chatAppScene = true;
        } else {
            chatAppScene = false;
        }

        // The mode is read and discarded; browserAppScene depends on the package name alone.
        KeyboardId.getMode(editorInfo);
        String browserPackageName = editorInfo.packageName;
        if (!TextUtils.isEmpty(browserPackageName) && (browserPackageName.equals("com.android.chrome") || browserPackageName.equals("com.sec.android.app.sbrowser") || browserPackageName.equals("com.android.browser") || browserPackageName.equals("com.uc.browser.en") || browserPackageName.equals("com.UCMobile.intl") || browserPackageName.equals("com.opera.mini.native") || browserPackageName.equals("com.android.vending") || browserPackageName.equals("de.androidpit.app"))) {
            browserAppScene = true;
        } else {
            browserAppScene = false;
        }

        int simpleMode = KeyboardId.getMode(editorInfo);
        // Orientation is read once per update, so rotating afterwards does not change
        // simpleInputScene until updateScene runs again.
        boolean landScape = App.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Needs mode 0 or 3. Rules out email, no-suggestion, web, incognito and this app's own
        // editors, landscape orientation, and an input view already reported ready.
        if ((simpleMode == 0
                || simpleMode == 3)
                && !InputTypeUtils.isEmailEditor(editorInfo)
                && !InputTypeUtils.isNoSuggestionsInputType(editorInfo.inputType)
                && !InputTypeUtils.isWebInputType(editorInfo.inputType)
                && !InputTypeUtils.isOwnEditor(context, editorInfo)
                && !InputTypeUtils.isIncognitoEditor(editorInfo)
                && !landScape
                && !InputViewSwitcher.getInstance().isImeReady()) {
            simpleInputScene = true;
        } else {
            simpleInputScene = false;
        }

        int browserMode = KeyboardId.getMode(editorInfo);
        String webPackageName = editorInfo.packageName;
        // Unlike browserAppScene, this needs mode 1 or 2 and accepts only four of the browser
        // packages; the result is what isActive reports.
        if ((browserMode == 1 || browserMode == 2)
                && !TextUtils.isEmpty(webPackageName)
                && (webPackageName.equals("com.android.chrome")
                || webPackageName.equals("com.sec.android.app.sbrowser")
                || webPackageName.equals("com.android.browser")
                || webPackageName.equals("com.opera.mini.native"))) {
            browserScene = true;
        } else {
            browserScene = false;
        }


    }

    /**
     * Evaluated per call: true only while sharedSceneEnabled is set and InputViewSwitcher does not
     * report the input view ready.
     */
    public static boolean isSharedSceneEnabled() {

        boolean enable = sharedSceneEnabled && !InputViewSwitcher.getInstance().isImeReady();

        return enable;
    }

    /**
     * updateScene already required the input view not to be ready; checking again here lets the
     * answer turn false once it becomes ready, without another update.
     */
    public static boolean isSimpleInputScene() {
        return simpleInputScene && !InputViewSwitcher.getInstance().isImeReady();
    }

    @Override
    public boolean isSupported() {
        return normalKeyboardEnabled && !disabled;
    }

    /**
     * Reflects the package substring test from the last update, independent of mode or input type.
     */
    public static boolean isStickerScene() {
        return stickerPackageScene;
    }

    /**
     * Returns messengerInputScene, which either of its two package and inputType pairs can set.
     */
    public static boolean isWhatsAppScene() {
        return messengerInputScene;
    }

    /**
     * Mirrors messengerPlainScene, a stricter form of the condition behind isWhatsAppScene.
     */
    public static boolean isMessengerScene() {
        return messengerPlainScene;
    }

    public static boolean isTextScene() {
        return textInputScene;
    }

    public static boolean isBrowserAppScene() {
        return browserAppScene;
    }

    /**
     * Set by {@link #check()} while the current editor belongs to an app in which suggestions are
     * not shown.
     */
    public static boolean blocked = false;

    /**
     * Evaluates isReady once and stores the result; blocked keeps that value until check is called
     * again and is not touched by updateScene.
     */
    public static void check() {
        blocked = getInstance().isReady();
    }

    /**
     * updateScene recomputes this on each non-null call, replacing any value written from outside.
     */
    public static boolean browserScene = false;

    @Override
    public boolean isActive() {
        return browserScene;
    }


    @Override
    public boolean isReady() {
        String activePkg = InputViewSwitcher.getInstance().getCurrentPackageName();
        if (activePkg.startsWith("com.rtsoft.growtopia")) {
            return true;
        }
        return false;
    }

    private static final String TAG = "SubdivideMonitor";
}
