/*
 * Keeps the keyboard's language subtypes in static state: which are enabled and in what order,
 * which are downloaded, which layout each uses, and which are typed together as a mixed-input
 * group. parseLanguageCache must run before the lists mean anything; it fills them from the
 * "profile_enable_subtype" preferences. Each change is written back through the save helpers. The
 * last name in the active list is the current subtype, and the first is the oldest.
 * getActiveSubtypeList lets a non-empty temporary list stand in for the enabled list. Mixed-input
 * groups are rebuilt from enabled subtypes that share a modeTag, and are stored as
 * "mode:family:locale" entries. The main process caches the current subtype name and the
 * mixed-input flag, while other processes read preferences on each call.
 */
package com.baidu.simeji.inputmethod.subtype;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.facemoji.input.R;
import com.baidu.global.lib.task.Task2;
import com.baidu.alredor.AppConfig;
import com.baidu.alredor.common.statistic.KeyboardTracker;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.alredor.common.util.ThreadUtils;
import com.baidu.alredor.common.util.ProcessUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.dictionary.manager.DictionaryUtils;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.preferences.MultiPreferenceCache;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.util.DebugLog;
import com.baidu.simeji.util.ToastManager;
import com.appcontext.AppContextProvider.AppContextHolder;
import com.lantavel.core.ime.api.ImeHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nullable;

public final class SubtypeManager {

    /**
     * Fallback returned by getCurrentSubtype and getFirstSubtype when the active list is empty or
     * its names are not in subtypeMap.
     */
    private static final Subtype defaultSubtype = new Subtype("en",
            "KeyboardLayoutSet=qwerty,AsciiCapable,EnabledWhenDefaultIsNotAsciiCapable,EmojiCapable",
            "latin");

    /**
     * Compared with the system language when a first list is built, so "en_US" is only added in
     * front of a non-English locale.
     */
    private static final String englishLanguage = Locale.ENGLISH.getLanguage();

    /**
     * Set at the start of parsing, not the end, so a second call during a parse returns at once;
     * resetSubtypeState clears it to force a reparse.
     */
    private static volatile boolean cacheParsed = false;

    private static String currentLocale = "en";
    /**
     * Main-process copy of the "key_current_subtype" preference, loaded on first read.
     * saveSubtypeList writes the preference without touching this copy, so reloadCurrentSubtype is
     * what brings it up to date.
     */
    private static String currentSubtypeCache;

    /**
     * Every lookup by name goes through this map. The validity checks elsewhere use containsValue,
     * so they compare Subtype objects rather than names.
     */
    private static final Map<String, Subtype> subtypeMap = SubtypeMap.SUBTYPE_MAP;

    /**
     * Subtype name to display label; a label may hold one '/' that splits a language part from a
     * variant part.
     */
    private static final Map<String, String> localeDisplayNames;
    /**
     * Subtype name to a comma-separated list of layout set names; getActiveLayout takes the first
     * entry as the default.
     */
    private static final Map<String, String> localeKeyboardLayouts;
    /**
     * Subtype name to its chosen layout, stored as "name:layout" pairs joined by commas.
     */
    private static final Map<String, String> enabledLayouts;
    /**
     * Old layout name to its replacement, applied only while saved layouts are parsed.
     */
    private static final Map<String, String> layoutUpdateMap;
    /**
     * modeTag to the '|'-joined subtype names of that mixed-input group, with the primary name
     * first.
     */
    private static final Map<String, String> mixedInputFamilies;
    /**
     * Family string, as stored in mixedInputFamilies, to the locale whose dictionary the group
     * uses.
     */
    private static final Map<String, String> mixedInputLocales;

    /**
     * Enabled subtype names in use order: the last entry is the current subtype, and enableSubtype
     * puts new ones at index 0.
     */
    private static final List<String> enabledSubtypes;
    /**
     * Names of subtypes whose data is present, in the order they were marked.
     */
    private static final List<String> downloadedSubtypes;
    /**
     * When non-empty, this replaces every other list as the active list, so switching and saving
     * act on it alone.
     */
    private static final List<String> temporarySubtypes;
    /**
     * A copy of the enabled list plus one added name; it is active only while temporarySubtypes is
     * empty.
     */
    private static final List<String> temporaryEnabledSubtypes;

    /**
     * Loaded from resources the first time supportsEtDictionary runs.
     */
    private static String[] etDictionaryLocales;

    /**
     * Null until the main process first reads the mixed-input setting; refreshMixedInputEnabled
     * reloads it.
     */
    private static Boolean mixedInputEnabledCache;

    static {
        // Concurrent maps and copy-on-write lists let the keyboard and settings threads read while
        // others write; iterating a CopyOnWriteArrayList walks a snapshot.
        localeDisplayNames = new ConcurrentHashMap<>();
        localeKeyboardLayouts = new ConcurrentHashMap<>();
        enabledLayouts = new ConcurrentHashMap<>();
        layoutUpdateMap = new ConcurrentHashMap<>();
        mixedInputFamilies = new ConcurrentHashMap<>();
        mixedInputLocales = new ConcurrentHashMap<>();
        enabledSubtypes = new CopyOnWriteArrayList<>();
        downloadedSubtypes = new CopyOnWriteArrayList<>();
        temporarySubtypes = new CopyOnWriteArrayList<>();
        temporaryEnabledSubtypes = new CopyOnWriteArrayList<>();

        AppContextHolder.getInstance();
        Resources res = AppContextHolder.getInstance().getContext().getResources();

        // Initialize the mapping of locale to the display name of listed entries.
        String[] displayNames = res.getStringArray(R.array.locale_to_display_name_map);
        // Resource arrays hold key/value pairs at even/odd indexes. The i + 1 < length test drops
        // a trailing unpaired entry, so a 5-element array yields 2 pairs.
        for (int i = 0; i + 1 < displayNames.length; i += 2) {
            localeDisplayNames.put(displayNames[i], displayNames[i + 1]);
        }

        // Initialize the mapping of locale to the supported keyboard layout set name of listed
        // entries.
        String[] keyboardLayouts = res.getStringArray(R.array.locale_to_keyboard_layout_set_map);
        for (int i = 0; i + 1 < keyboardLayouts.length; i += 2) {
            localeKeyboardLayouts.put(keyboardLayouts[i], keyboardLayouts[i + 1]);
        }

        String[] layouts = res.getStringArray(R.array.layout_set_update_map);
        for (int i = 0; i + 1 < layouts.length; i += 2) {
            layoutUpdateMap.put(layouts[i], layouts[i + 1]);
        }
    }

    /**
     * Builds all caches from preferences once. If no enabled list is stored yet, it derives one
     * from the system locale; the downloaded, layout and mixed-input caches are then read in turn.
     */
    public static void parseLanguageCache() {
        if (cacheParsed) {
            return;
        }

        cacheParsed = true;
        KeyboardTracker.startTiming("event_parse_language_cache");
        TimeTracker.startTrack("event_parse_language_cache", null);

        // cache enabled subtypes
        String enableSubtypeCache = MultiPreferenceCache.getString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_enable_subtype", null);
        // Without a stored list, the system locale decides the default. If its full locale string
        // is a known subtype it is used; failing that, its bare language is used; failing both,
        // only "en_US" is used. For a non-English locale, "en_US," is put in front, so a French
        // system whose language alone is known yields "en_US,fr". The locale is also saved as the
        // current subtype, and it is last, matching the list-order rule.
        if (TextUtils.isEmpty(enableSubtypeCache)) {
            Locale defaultLocale = Locale.getDefault();
            StringBuilder builder = new StringBuilder();
            String currentLocaleStr = DictionaryLocaleUtils.getLocaleString(defaultLocale);
            if (subtypeMap.get(currentLocaleStr) != null) {
                if (!englishLanguage.equals(defaultLocale.getLanguage())) {
                    builder.append("en_US");
                }
                // The builder is non-empty only when "en_US" was added, so an English system gets
                // a one-entry list without a leading comma.
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(currentLocaleStr);
                AppContextHolder.getInstance();
                AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getInstance().getContext(), "key_current_subtype", currentLocaleStr);
            } else if (subtypeMap.get(defaultLocale.getLanguage()) != null) {
                if (!englishLanguage.equals(defaultLocale.getLanguage())) {
                    builder.append("en_US");
                }
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(defaultLocale.getLanguage());
                AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getInstance().getContext(), "key_current_subtype", defaultLocale.getLanguage());
            } else {
                builder.append("en_US");
            }
            enableSubtypeCache = builder.toString();
            // Only the main process stores the derived default; other processes derive it again on
            // each parse until it is stored.
            if (AppConfig.isMainProcess) {
                MultiPreferenceCache.putString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_enable_subtype", enableSubtypeCache);
            }
        }
        // Duplicate names are skipped. Names missing from subtypeMap stay in the list but are
        // dropped by getEnabledSubtypes and getSubtypeByName callers.
        String[] subtypes = enableSubtypeCache.split(",");
        for (String subtype : subtypes) {
            if (!enabledSubtypes.contains(subtype)) {
                enabledSubtypes.add(subtype);
            }
        }

        // downloaded subtypes
        String downloadedCache = MultiPreferenceCache.getString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_downloaded_subtype", null);
        // When no downloaded list is stored, every enabled name counts as downloaded, and that
        // list is saved straight away.
        if (TextUtils.isEmpty(downloadedCache)) {
            Collections.addAll(downloadedSubtypes, subtypes);
            saveDownloadedSubtypes();
        } else {
            subtypes = downloadedCache.split(",");
            Collections.addAll(downloadedSubtypes, subtypes);
        }

        // layout update
        String layoutCache = MultiPreferenceCache.getString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_subtype_enable_layout", null);
        // Each stored entry must contain ':', because pair[1] is read without a check. A renamed
        // layout from layoutUpdateMap replaces the stored one in memory; it is only written back
        // when saveSubtypeLayouts next runs.
        if (!TextUtils.isEmpty(layoutCache)) {
            String[] layouts = layoutCache.split(",");
            String[] pair;
            for (String layout : layouts) {
                pair = layout.split(":");
                String newLayout = pair[1];
                if (layoutUpdateMap.containsKey(pair[1])) {
                    newLayout = layoutUpdateMap.get(pair[1]);
                }
                enabledLayouts.put(pair[0], newLayout);
            }
        }

        // mix input language
        String familyCache = MultiPreferenceCache.getString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_mixed_input_family", null);
        if (!TextUtils.isEmpty(familyCache)) {
            String[] families = familyCache.split(",");
            for (String family : families) {
                int firstColon = family.indexOf(':');
                int lastColon = family.lastIndexOf(':');
                // The first and last colons split "mode:family:locale", so the family may itself
                // hold '|'. "latin:en_US|fr:en_US" gives mode "latin", family "en_US|fr" and
                // locale "en_US". An entry with a single colon has lastColon == firstColon and is
                // skipped.
                if (firstColon >= 0 && firstColon + 1 <= lastColon) {
                    String mode = family.substring(0, firstColon);
                    String familyArray = family.substring(firstColon + 1, lastColon);
                    String locale = family.substring(lastColon + 1);
                    mixedInputFamilies.put(mode, familyArray);
                    mixedInputLocales.put(familyArray, locale);
                }
            }
        }

        TimeTracker.endTrack("event_parse_language_cache", null);
        KeyboardTracker.endTiming("event_parse_language_cache");
    }

    public static Subtype getDefaultSubtype() {
        return defaultSubtype;
    }

    /**
     * The main process reads the last name of the active list in memory, while other processes
     * read the stored current name. An unknown or empty name falls back to defaultSubtype.
     */
    public static Subtype getCurrentSubtype() {
        Subtype subtype = null;
        if (AppConfig.isMainProcess) {
            List<String> enabledSubtypes = getActiveSubtypeList();
            if (enabledSubtypes.size() > 0) {
                subtype = getSubtypeByName(enabledSubtypes.get(enabledSubtypes.size() - 1));
            }
        } else {
            subtype = getSubtypeByName(getCurrentSubtypeString());
        }
        return subtype == null ? defaultSubtype : subtype;
    }

    /**
     * Returns "" when nothing is stored; in the main process that "" is cached until
     * reloadCurrentSubtype runs.
     */
    public static String getCurrentSubtypeString() {
        if (AppConfig.isMainProcess) {
            if (currentSubtypeCache == null) {
                currentSubtypeCache = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getInstance().getContext(), "key_current_subtype", "");
            }
            return currentSubtypeCache;
        } else {
            return AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getInstance().getContext(), "key_current_subtype", "");
        }
    }

    /**
     * Lets the main process pick up a current subtype that another process has written to
     * preferences.
     */
    public static void reloadCurrentSubtype() {
        currentSubtypeCache = AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getInstance().getContext(), "key_current_subtype", "");
    }

    /**
     * Gives "" rather than the default's label when the stored name is unknown.
     */
    public static String getCurrentSubtypeLabel() {
        Subtype subtype = getSubtypeByName(getCurrentSubtypeString());
        if (subtype == null) {
            return "";
        }
        return getSubtypeLanguagePart(subtype);
    }

    public static String getCurrentKeyboardLayout() {
        return getActiveLayout(getCurrentSubtype());
    }

    /**
     * Resolves the layout for a subtype, working with enabledLayouts and getLayoutsForSubtype. A
     * null subtype, a subtype with no layout list, and the subtype named exactly "en" all get
     * "qwerty".
     */
    public static String getActiveLayout(Subtype subtype) {
        if (subtype == null) {
            if (DebugLog.DEBUG) {
                DebugLog.e("SubtypeManager", "Subtype can not be null.");
            }
            return "qwerty";
        }

        if (enabledLayouts.containsKey(subtype.name)) {
            String layout = enabledLayouts.get(subtype.name);
            // A stored value that is empty, or whose first character sorts below 'a' (an uppercase
            // letter or a digit), is returned without being checked against the layout list.
            if (TextUtils.isEmpty(layout) || layout.charAt(0) < 'a') {
                return layout;
            }
            String systemLayouts = localeKeyboardLayouts.get(subtype.name);
            if (TextUtils.isEmpty(systemLayouts)) {
                systemLayouts = getLayoutsForSubtype(subtype);
                if (TextUtils.isEmpty(systemLayouts)) {
                    return "qwerty";
                }
            }

            // A lowercase stored value is matched case-insensitively, and the list's spelling
            // replaces it. A stored "azerty" against a list "AZERTY,QWERTY" becomes "AZERTY" in
            // enabledLayouts. If nothing matches, the stored value is returned unchanged.
            String[] availableLayouts = systemLayouts.split(",");
            for (String systemLayout : availableLayouts) {
                if (systemLayout.equalsIgnoreCase(layout)) {
                    enabledLayouts.put(subtype.name, systemLayout);
                    return systemLayout;
                }
            }
            return layout;
        }

        if (!"en".equals(subtype.name)) {
            String layouts = localeKeyboardLayouts.get(subtype.name);
            if (TextUtils.isEmpty(layouts)) {
                layouts = getLayoutsForSubtype(subtype);
                if (TextUtils.isEmpty(layouts))
                    return "qwerty";
            }
            String[] layoutArray = layouts.split(",");
            // The first listed layout becomes the subtype's choice and is saved, so later calls
            // take the enabledLayouts branch above.
            enabledLayouts.put(subtype.name, layoutArray[0]);
            saveSubtypeLayouts();
            return layoutArray[0];
        } else {
            return "qwerty";
        }
    }

    /**
     * In mixed mode the group's stored locale wins, and the active layout is used only when the
     * group has none. Lowercasing with Locale.ENGLISH keeps the result independent of the device
     * locale.
     */
    public static String getSubtypeLanguageLowerCase(Subtype subtype) {
        if (isMixedInputActive(subtype)) {
            String mix = getMixedInputLocale(findMixedInputGroup(subtype));
            if (TextUtils.isEmpty(mix)) {
                return getActiveLayout(subtype).toLowerCase(Locale.ENGLISH);
            }
            return mix.toLowerCase(Locale.ENGLISH);
        }
        return getActiveLayout(subtype).toLowerCase(Locale.ENGLISH);
    }

    /**
     * Splits the display label at its first '/'. For a label "X/Y", left-to-right subtypes get "Y"
     * and right-to-left ones get "X"; a label without '/' is returned whole.
     */
    public static String getSubtypeLanguagePart(Subtype subtype) {
        String label = getSubtypeDisplayName(subtype);
        int pos = label.indexOf('/');
        if (pos == -1) {
            return label;
        } else {
            if (LocaleLayoutUtils.isRtlLocale(subtype)) {
                return label.substring(0, pos);
            } else {
                return label.substring(pos + 1, label.length());
            }
        }
    }

    /**
     * Mirror of getSubtypeLanguagePart: for "X/Y", left-to-right subtypes get "X" and
     * right-to-left ones get "Y".
     */
    public static String getSubtypeVariantPart(Subtype subtype) {
        String label = getSubtypeDisplayName(subtype);
        int pos = label.indexOf('/');
        if (pos == -1) {
            return label;
        } else {
            if (LocaleLayoutUtils.isRtlLocale(subtype)) {
                return label.substring(pos + 1, label.length());
            } else {
                return label.substring(0, pos);
            }
        }
    }

    /**
     * A null or unlisted subtype reads as "English", while a listed one without a label entry
     * reads as "No Name".
     */
    public static String getSubtypeDisplayName(Subtype subtype) {
        if (subtype == null || !subtypeMap.containsValue(subtype)) {
            return "English";
        }

        String name = localeDisplayNames.get(subtype.name);

        if (TextUtils.isEmpty(name)) {
            return "No Name";
        }
        return name;
    }

    /**
     * True only when the setting is on and the subtype's modeTag has a stored family. The
     * subtype's name must also appear in that family and in enabledSubtypes itself, not in a
     * temporary list. A null argument means the current subtype.
     */
    public static boolean isMixedInputActive(@Nullable Subtype subtype) {
        if (!isMixedInputEnabled()) {
            return false;
        }
        if (subtype == null) {
            subtype = getCurrentSubtype();
        }
        String family = mixedInputFamilies.get(subtype.modeTag);
        if (TextUtils.isEmpty(family)) {
            return false;
        }

        String[] names = family.split("\\|");
        for (String name : names) {
            if (subtype.name.equals(name) && enabledSubtypes.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers true for any subtype that is not in mixed mode, after logging it. Otherwise only the
     * first name of the stored family counts as primary.
     */
    public static boolean isMixedInputPrimary(Subtype subtype) {
        if (!isMixedInputActive(subtype)) {
            DebugLog.e("SubtypeManager", "Subtype " + subtype.name + " is not in mixed input mode.");
            return true;
        }
        String family = mixedInputFamilies.get(subtype.modeTag);
        if (TextUtils.isEmpty(family)) {
            return true;
        }
        String[] names = family.split("\\|");
        return names.length <= 0 || subtype.name.equals(names[0]);
    }

    /**
     * First looks among each group's enabled members through findMixedInputGroup, then among all
     * members. Both calls rebuild the groups through getMixedInputGroups, which writes preferences
     * each time.
     */
    public static boolean isInMixedInputGroup(@Nullable Subtype subtype) {
        if (!isMixedInputEnabled()) {
            return false;
        }
        if (subtype == null) {
            subtype = getCurrentSubtype();
        }
        if (findMixedInputGroup(subtype) != null) {
            return true;
        }
        SubtypeGroup group = null;
        List<SubtypeGroup> subtypeGroups = getMixedInputGroups();
        outerLoop:
        for (SubtypeGroup mixedInputGroup : subtypeGroups) {
            for (Subtype sub : mixedInputGroup.getAllSubtypes().values()) {
                if (sub.equals(subtype)) {
                    group = mixedInputGroup;
                    break outerLoop;
                }
            }
        }
        return group != null;
    }

    /**
     * Makes src the primary of its mixed-input group and then the current subtype. The group is
     * the one whose key equals the modeTag of src's subtype, or of the current subtype when src is
     * unknown. setCurrentSubtype at the end runs whether or not a group was found or reordered.
     */
    public static void switchMixedInputPrimary(String src) {
        Subtype newSubtype = getSubtypeByName(src);
        SubtypeGroup group = null;
        if (isMixedInputEnabled()) {
            Subtype currentSubtype = newSubtype != null ? newSubtype : getCurrentSubtype();
            List<SubtypeGroup> groups = getMixedInputGroups();
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).key.equals(currentSubtype.modeTag)) {
                    group = groups.get(i);
                    break;
                }
            }
        }
        if (group != null) {
            List<Subtype> mixedList = new ArrayList<>(group.enabledSubtypes.values());
            if (mixedList.size() > 0 && !src.equals(mixedList.get(0).name)) {
                if (DebugLog.DEBUG) {
                    DebugLog.d("SubtypeManager", "newSubtype.getLocaleValue(): " + newSubtype.name + "   mixedList.get(0).getLocaleValue():" + mixedList.get(0).name);
                }

                // The group is rebuilt from two entries, the chosen subtype before the former
                // first one. saveMixedInputGroup then stores them as the family, and the chosen
                // subtype's layout becomes the group locale.
                group.enabledSubtypes.clear();
                group.enabledSubtypes.put(newSubtype.name, newSubtype);
                group.enabledSubtypes.put(mixedList.get(0).name, mixedList.get(0));
                group.lastLocale = getActiveLayout(newSubtype);
                saveMixedInputGroup(group);
                Task2.execute(new Callable<Object>() {

                    @Override
                    public Object call() {
                        // The event lists every group's first two enabled names as "a|b",
                        // separated by commas.
                        StringBuilder builder = new StringBuilder();
                        List<SubtypeGroup> subtypeGroups = getMixedInputGroups();
                        for (int i = 0; i < subtypeGroups.size(); i++) {
                            if (i > 0) {
                                builder.append(",");
                            }
                            builder.append(subtypeGroups.get(i).getEnabledNames()[0]);
                            builder.append("|");
                            builder.append(subtypeGroups.get(i).getEnabledNames()[1]);
                        }
                        StatisticLogger.logEvent(200926, builder.toString());
                        return null;
                    }
                });

            }

        }
        setCurrentSubtype(newSubtype);
    }

    /**
     * Regroups the enabled subtypes by modeTag on every call. Groups that are not multilingual
     * lose their stored family. The others take their order and locale from the stored family, or
     * are reported when none is stored, and then each one is saved. Callers such as disableSubtype
     * use it for these side effects.
     */
    public static List<SubtypeGroup> getMixedInputGroups() {
        if (!isMixedInputEnabled()) {
            return new ArrayList<>();
        }
        List<Subtype> enabledSubtypes = getEnabledSubtypes();
        LinkedHashMap<String, SubtypeGroup> map = new LinkedHashMap<>();
        // Walking from the end puts the most recent subtypes first, so groups are created in the
        // order their newest member appears. Subtypes with the "unknown" mode are never grouped.
        for (int i = enabledSubtypes.size() - 1; i >= 0; i--) {
            Subtype subtype = enabledSubtypes.get(i);
            String mode = subtype.modeTag;
            if (mode.equals("unknown")) continue;
            SubtypeGroup group = map.get(mode);
            if (group == null) {
                group = new SubtypeGroup(mode);
                map.put(mode, group);
            }
            group.addSubtype(subtype);
        }
        List<SubtypeGroup> groups = new ArrayList<>(map.values());
        // Walking backwards lets groups.remove(i) run without shifting entries still to be
        // visited.
        for (int i = groups.size() - 1; i >= 0; i--) {
            SubtypeGroup group = groups.get(i);
            if (!group.isMultiLingual()) {
                removeMixedInputGroup(group.key);
                groups.remove(i);
            } else {
                String[] layouts = getMixedInputLayouts(group.key);
                // A group with no stored family is reported and then saved, which creates its
                // family from the group's current order.
                if (layouts == null) {
                    reportMixedInputGroups(group);
                } else {
                    group.updateSubtypes(layouts, getMixedInputLocale(group));
                }
                saveMixedInputGroup(group);
            }
        }
        // The tip is shown once, on the main thread, the first time any group exists; the
        // preference flag then stops it.
        if (ThreadUtils.isMain() && groups.size() > 0 && MainProcessPreference.getBoolean(AppContextHolder.getInstance().getContext(), "key_first_time_open_mixed_input", true)) {
            ToastManager.getInstance().showToast(R.string.settings_mixed_input_tips, 0);
            MainProcessPreference.putBoolean(AppContextHolder.getInstance().getContext(), "key_first_time_open_mixed_input", false);
        }
        return groups;
    }

    /**
     * Compares only each group's enabled members and gives null when no group holds the subtype.
     */
    public static SubtypeGroup findMixedInputGroup(Subtype subtype) {
        List<SubtypeGroup> subtypeGroups = getMixedInputGroups();
        for (SubtypeGroup group : subtypeGroups) {
            for (Subtype sub : group.enabledSubtypes.values()) {
                if (sub.equals(subtype)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Null unless the current subtype is in mixed mode and its modeTag has a family, which then
     * comes back as the '|'-joined names.
     */
    public static String getMixedInputFamily() {

        Subtype subtype = getCurrentSubtype();
        if (!isMixedInputActive(subtype)) {
            return null;
        }
        String mode = subtype.modeTag;
        if (mixedInputFamilies.size() == 0 || TextUtils.isEmpty(mode)) {
            return null;
        }

        return mixedInputFamilies.get(mode);
    }

    /**
     * The other locale typed in with the current one (mixed input), or null.
     */
    public static String getSecondaryLocale() {
        String[] family = getMixedInputFamilyArray();
        if (family == null) {
            return null;
        }
        // For a family "a|b" with current subtype "a", this returns "b"; it is null when every
        // name equals the current one.
        String current = getCurrentSubtype().name;
        for (String locale : family) {
            if (!TextUtils.equals(locale, current)) {
                return locale;
            }
        }
        return null;
    }

    /**
     * The locale the mixed input group of the current subtype loads its dictionary for, or null
     * when the subtype types alone.
     */
    public static String getDictionaryLocale() {
        Subtype subtype = getCurrentSubtype();
        if (!isMixedInputActive(subtype)) {
            return null;
        }
        // The locale is the one saveMixedInputGroup stored for the group's family, taken from
        // lastLocale or from the primary's layout.
        return getMixedInputLocale(findMixedInputGroup(subtype));
    }

    public static String[] getMixedInputFamilyArray() {
        String family = getMixedInputFamily();
        if (family != null)
            return family.split("\\|");
        return null;
    }

    /**
     * Outside mixed mode this is the language part of the display label. In mixed mode it is each
     * family name cut before '_' and then before '-', with duplicates dropped, joined by '·' and
     * uppercased. "en_US|pt-BR" gives "EN·PT", and "en_US|en_GB" gives "EN".
     */
    public static String getMixedInputLabel(@Nullable Subtype subtype) {
        if (subtype == null) {
            subtype = getCurrentSubtype();
        }
        if (!isMixedInputActive(subtype)) {
            return getSubtypeLanguagePart(subtype);
        }
        String family = mixedInputFamilies.get(subtype.modeTag);
        if (TextUtils.isEmpty(family)) {
            return getSubtypeLanguagePart(subtype);
        }
        String[] codes = family.split("\\|");
        Set<String> languages = new LinkedHashSet<>();
        for (String code : codes) {
            int underscoreIndex = code.indexOf('_');
            if (underscoreIndex == -1) {
                int dashIndex = code.indexOf('-');
                if (dashIndex == -1) {
                    languages.add(code);
                } else {
                    languages.add(code.substring(0, dashIndex));
                }
            } else {
                code = code.substring(0, underscoreIndex);
                int dashIndex = code.indexOf('-');
                if (dashIndex == -1) {
                    languages.add(code);
                } else {
                    languages.add(code.substring(0, dashIndex));
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String language : languages) {
            builder.append(language);
            builder.append('\u00b7');
        }
        // Removes the separator added after the last language.
        builder.deleteCharAt(builder.length() - 1);

        return builder.toString().toUpperCase();
    }

    /**
     * Lists all known subtypes in subtypeMap's iteration order.
     */
    public static List<Subtype> getAllSubtypes() {
        List<Subtype> list = new ArrayList<>();
        Set<Map.Entry<String, Subtype>> set = subtypeMap.entrySet();
        for (Map.Entry<String, Subtype> s : set) {
            list.add(s.getValue());
        }
        return list;
    }

    /**
     * Reads enabledSubtypes directly, so temporary lists are ignored. Order is kept, and names not
     * in subtypeMap are dropped.
     */
    public static List<Subtype> getEnabledSubtypes() {
        Subtype subtype;
        List<Subtype> enabledList = new ArrayList<>();
        for (String name : enabledSubtypes) {
            subtype = getSubtypeByName(name);
            if (subtype != null) {
                enabledList.add(subtype);
            }
        }
        return enabledList;
    }

    public static List<Subtype> getDownloadedSubtypes() {
        Subtype subtype;
        List<Subtype> downloadedList = new ArrayList<>();
        for (String name : downloadedSubtypes) {
            subtype = getSubtypeByName(name);
            if (subtype != null) {
                downloadedList.add(subtype);
            }
        }
        return downloadedList;
    }

    public static boolean isSubtypeEnabled(Subtype subtype) {
        return subtype != null && enabledSubtypes.contains(subtype.name);
    }

    /**
     * Moves the subtype's name to the end of the active list, making it current, and saves the
     * list. It returns false for a subtype that is not listed. The key search uses identity, so an
     * equal but distinct Subtype object passes containsValue yet finds no name and also returns
     * false.
     */
    private static boolean setCurrentSubtypeInternal(Subtype newSubtype, boolean postResetMixedInput) {
        if (newSubtype == null || !subtypeMap.containsValue(newSubtype)) {
            DebugLog.e("SubtypeManager", "The subtype is not in the supported subtype list : " + newSubtype);
            return false;
        }
        String subtypeName = null;
        for (Map.Entry<String, Subtype> entry : subtypeMap.entrySet()) {
            if (newSubtype == entry.getValue()) {
                subtypeName = entry.getKey();
                break;
            }
        }
        if (subtypeName == null) {
            return false;
        }
        List<String> enabledSubtypes = getActiveSubtypeList();
        // Added before its old place is removed, so a reader on another thread never finds the
        // list empty or another subtype last.
        boolean present = enabledSubtypes.contains(subtypeName);
        enabledSubtypes.add(subtypeName);
        if (present) {
            // List.remove(Object) drops the first occurrence, which is the old place, because the
            // new copy was appended at the end. [a,b,c] with a chosen becomes [a,b,c,a] and then
            // [b,c,a].
            enabledSubtypes.remove(subtypeName);
        }
        saveSubtypeList();
        if (postResetMixedInput) {
            reportInputState(true);
        }
        return true;
    }

    /**
     * Public entry that also logs the input field as a lasting switch.
     */
    public static boolean setCurrentSubtype(Subtype newSubtype) {
        return setCurrentSubtypeInternal(newSubtype, true);
    }

    /**
     * Logs the input state first, then makes the subtype for the system locale current and marks
     * it downloaded, without logging a second time.
     */
    public static void restoreLocaleSubtype() {
        reportInputState(true);
        Subtype subtype = findSubtypeForLocale(DictionaryLocaleUtils.toLocale(DictionaryLocaleUtils.getLanguageKey(Locale.getDefault())));
        if (subtype != null) {
            setCurrentSubtypeInternal(subtype, false);
            markDownloaded(subtype.name);
        }
    }

    /**
     * The entry before the current one; with fewer than two entries it falls back to
     * getCurrentSubtype.
     */
    public static Subtype getPreviousSubtype() {
        List<String> enabledSubtypes = getActiveSubtypeList();
        if (enabledSubtypes.size() > 1) {
            return getSubtypeByName(enabledSubtypes.get(enabledSubtypes.size() - 2));
        }
        return getCurrentSubtype();
    }

    /**
     * Rotates the active list by moving the current name to the front, so the new last name
     * becomes current: [a,b,c] becomes [c,a,b] and b is current. An empty active list makes
     * get(size - 1) throw. switchMixedInputPrimary also calls setCurrentSubtype, which leaves b
     * last.
     */
    public static boolean switchToNextSubtype() {
        reportInputState(true);
        List<String> enabledSubtypes = getActiveSubtypeList();
        String top = enabledSubtypes.get(enabledSubtypes.size() - 1);
        if (top != null) {
            enabledSubtypes.remove(enabledSubtypes.size() - 1);
            enabledSubtypes.add(0, top);
            Subtype subtype = getSubtypeByName(enabledSubtypes.get(enabledSubtypes.size() - 1));
            if (subtype != null) {
                switchMixedInputPrimary(subtype.name);
            }
            saveSubtypeList();
            return true;
        }
        return false;
    }

    /**
     * Oldest entry of the active list, or defaultSubtype when the list is empty or the name is
     * unknown.
     */
    public static Subtype getFirstSubtype() {
        List<String> enabledSubtypes = getActiveSubtypeList();
        Subtype subtype = enabledSubtypes.size() > 0 ? getSubtypeByName(enabledSubtypes.get(0)) : null;
        return subtype == null ? defaultSubtype : subtype;
    }

    /**
     * Makes the oldest entry current. With [a,b,c], switchMixedInputPrimary(a) already moves a to
     * the end, giving [b,c,a]. The remove and add that follow take a off the end and put it back,
     * so the list stays [b,c,a].
     */
    public static boolean moveFirstSubtypeToEnd() {
        reportInputState(true);
        List<String> enabledSubtypes = getActiveSubtypeList();
        String first = enabledSubtypes.get(0);
        if (first != null) {
            Subtype subtype = getSubtypeByName(first);
            if (subtype != null) {
                switchMixedInputPrimary(subtype.name);
            }
            enabledSubtypes.remove(first);
            enabledSubtypes.add(first);
            saveSubtypeList();
            return true;
        }
        return false;
    }

    /**
     * Removes the name from enabledSubtypes only, not from a temporary list. The groups are then
     * rebuilt, so a group left with one member loses its stored family before the list is saved.
     */
    public static boolean disableSubtype(Subtype subtype) {
        if (subtype == null || !subtypeMap.containsValue(subtype)) {
            if (DebugLog.DEBUG)
                DebugLog.e("SubtypeManager", "This locale of subtype is not in subtype supported list.");
            return false;
        }
        boolean result = enabledSubtypes.remove(subtype.name);
        if (result) {
            if (isMixedInputEnabled()) {
                getMixedInputGroups();
            }
            saveSubtypeList();
            return true;
        }
        return false;
    }

    /**
     * A newly enabled subtype goes to the front, the oldest place, so enabling never changes the
     * current subtype.
     */
    public static boolean enableSubtype(Subtype subtype) {
        if (subtype == null || !subtypeMap.containsValue(subtype)) {
            return false;
        }
        if (enabledSubtypes.contains(subtype.name)) {
            return true;
        }
        enabledSubtypes.add(0, subtype.name);
        saveSubtypeList();
        return true;
    }

    /**
     * Unknown names and names already present are ignored; otherwise the name is appended and the
     * list saved.
     */
    public static void markDownloaded(String subtype) {
        if (getSubtypeByName(subtype) != null && subtypeMap.containsValue(getSubtypeByName(subtype))) {
            if (downloadedSubtypes.contains(subtype)) {
                return;
            }
            downloadedSubtypes.add(subtype);
            saveDownloadedSubtypes();
        }
    }

    public static boolean isDownloaded(String subtype) {
        return getSubtypeByName(subtype) != null && subtypeMap.containsValue(getSubtypeByName(subtype)) && downloadedSubtypes.contains(subtype);
    }

    /**
     * Gives the subtype's layout list from resources, through the case-insensitive key search when
     * needed, or null when there is none.
     */
    public static String[] getSubtypeLayouts(Subtype subtype) {
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            String layouts = localeKeyboardLayouts.get(subtype.name);
            if (TextUtils.isEmpty(layouts)) {
                layouts = getLayoutsForSubtype(subtype);
                if (TextUtils.isEmpty(layouts)) {
                    return null;
                }
            }
            return layouts.split(",");
        }
        return null;
    }

    /**
     * Needs an exact, case-sensitive match in the subtype's layout list, unlike getActiveLayout's
     * case-insensitive match. When the subtype is last in enabledSubtypes, the stored keyboard
     * status is updated to "name|layout" too.
     */
    public static boolean setSubtypeLayout(Subtype subtype, String keyboardLayoutSet) {
        if (subtype != null && subtypeMap.containsValue(subtype)) {
            String[] arr = getSubtypeLayouts(subtype);
            if (arr == null) {
                return false;
            }
            for (String set : arr) {
                if (set.equals(keyboardLayoutSet)) {
                    enabledLayouts.put(subtype.name, keyboardLayoutSet);
                    String lastSubtype = enabledSubtypes.get(enabledSubtypes.size() - 1);
                    if (subtype.name.equals(lastSubtype)) {
                        AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getInstance().getContext(), "key_keyboard_status", lastSubtype + "|" + keyboardLayoutSet);
                    }
                    saveSubtypeLayouts();
                    return true;
                }
            }
        } else {
            DebugLog.e("SubtypeManager", "This subtype is null so can not active any layout when call activeSubtypeLayout : " + subtype);
        }
        return false;
    }

    /**
     * Null when no families are stored or the group has no key. Otherwise it follows the group key
     * to its family and the family to its locale.
     */
    private static String getMixedInputLocale(SubtypeGroup group) {
        if (mixedInputFamilies.size() == 0 || group == null || TextUtils.isEmpty(group.key)) {
            return null;
        }
        String family = mixedInputFamilies.get(group.key);
        return mixedInputLocales.get(family);
    }

    /**
     * The stored family for a mode split on '|', or null when that mode has none.
     */
    public static String[] getMixedInputLayouts(String subtypemode) {
        if (mixedInputFamilies.size() != 0 && !TextUtils.isEmpty(subtypemode)) {
            String family = mixedInputFamilies.get(subtypemode);
            if (TextUtils.isEmpty(family)) {
                return null;
            }
            return family.split("\\|");
        } else {
            return null;
        }
    }

    /**
     * Stores a group's enabled names as its family, for example "a|b", together with its locale.
     * Groups without a key, with the "unknown" key, or with fewer than two names are skipped. A
     * missing lastLocale is filled from the first name's active layout before it is stored.
     */
    public static void saveMixedInputGroup(SubtypeGroup group) {
        if (group == null || TextUtils.isEmpty(group.key) || "unknown".equals(group.key) || group.getEnabledNames().length < 2) {
            return;
        }
        String[] layouts = group.getEnabledNames();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < layouts.length; i++) {
            builder.append(layouts[i]);
            if (i != layouts.length - 1) {
                builder.append("|");
            }
        }
        mixedInputFamilies.put(group.key, builder.toString());
        if (TextUtils.isEmpty(group.lastLocale)) {
            group.lastLocale = getActiveLayout(group.enabledSubtypes.get(group.getEnabledNames()[0]));
        }
        mixedInputLocales.put(builder.toString(), group.lastLocale);
        saveMixedInputFamily();
    }

    /**
     * Empties both mixed-input maps and stores the empty state.
     */
    public static void clearMixedInput() {
        mixedInputFamilies.clear();
        mixedInputLocales.clear();
        saveMixedInputFamily();
    }

    /**
     * Removes the mode's family and that family's locale, and stores what remains.
     */
    private static void removeMixedInputGroup(String subtypemode) {
        String family = mixedInputFamilies.remove(subtypemode);
        if (family != null) {
            mixedInputLocales.remove(family);
        }
        saveMixedInputFamily();
    }

    /**
     * Clears the layouts, the enabled list and temporarySubtypes, then parses again.
     * temporaryEnabledSubtypes, downloadedSubtypes and the mixed-input maps are not cleared before
     * the parse refills them.
     */
    public static void resetSubtypeState() {
        cacheParsed = false;
        enabledLayouts.clear();
        enabledSubtypes.clear();
        temporarySubtypes.clear();
        parseLanguageCache();
    }

    /**
     * Tries the full locale string first, then the bare language, so Locale("pt", "BR") tries
     * "pt_BR" before "pt".
     */
    public static Subtype findSubtypeForLocale(Locale locale) {
        if (getSubtypeByName(locale.toString()) != null) {
            return getSubtypeByName(locale.toString());
        }
        return getSubtypeByName(locale.getLanguage());
    }

    public static Subtype getSubtypeByName(String name) {
        return subtypeMap.get(name);
    }

    /**
     * In the process that ProcessUtils accepts, the answer is the size of the active list.
     * Elsewhere an empty list gives false; otherwise the stored "key_subtype_is_multi" is read,
     * with the local size as its default.
     */
    public static boolean isMultipleSubtypes() {
        List<String> subtypes = getActiveSubtypeList();
        if (ProcessUtils.isCurrentProcess(AppContextHolder.getInstance().getContext(), null) && subtypes != null) {
            return subtypes.size() > 1;
        }
        if (subtypes == null || subtypes.size() == 0) {
            return false;
        } else if (ProcessUtils.isCurrentProcess(AppContextHolder.getInstance().getContext(), null)) {
            return subtypes.size() > 1;
        } else {
            return AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getInstance().getContext(), "key_subtype_is_multi", subtypes.size() > 1 ? true : false);
        }
    }

    /**
     * Stores the enabled subtypes; enableSubtype and disableSubtype store them too.
     */
    public static void saveEnabledSubtypes() {
        saveSubtypeList();
    }

    /**
     * Writes whichever list is active, which may be a temporary one, as the enabled list. It also
     * stores the multi flag, the current name (the last one) and the keyboard status
     * "name|layout". It does nothing outside the accepted process or when the list is empty.
     */
    private static void saveSubtypeList() {
        if (!ProcessUtils.isCurrentProcess(AppContextHolder.getInstance().getContext(), null)) {
            return;
        }
        List<String> enabledSubtypes = getActiveSubtypeList();
        int size = enabledSubtypes.size();
        if (size == 0) {
            return;
        }
        String current = enabledSubtypes.get(size - 1);
        AlredorMultiProcessPreference.saveBooleanPreference(AppContextHolder.getInstance().getContext(), "key_subtype_is_multi", isMultipleSubtypes());
        AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getInstance().getContext(), "key_current_subtype", current);
        // getActiveLayout may itself choose a layout and save the layout map.
        AlredorMultiProcessPreference.saveStringPreference(AppContextHolder.getInstance().getContext(), "key_keyboard_status", current + "|" + getActiveLayout(getSubtypeByName(current)));
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            builder.append(enabledSubtypes.get(i));
            if (i != size - 1) {
                builder.append(",");
            }
        }

        // Joined with commas, the same format parseLanguageCache splits.
        MultiPreferenceCache.commitString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_enable_subtype", builder.toString());
    }

    /**
     * Writes enabledLayouts as "name:layout" pairs joined by commas, which is the format
     * parseLanguageCache reads. Like saveSubtypeList, it does nothing outside the accepted process
     * or when the map is empty.
     */
    private static void saveSubtypeLayouts() {
        if (!ProcessUtils.isCurrentProcess(AppContextHolder.getInstance().getContext(), null)) {
            return;
        }
        if (enabledLayouts.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = enabledLayouts.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            builder.append(entry.getKey() + ":" + entry.getValue());
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }

        MultiPreferenceCache.putString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_subtype_enable_layout", builder.toString());
    }

    /**
     * Writes the downloaded names joined by commas, under the same process and non-empty rules as
     * saveSubtypeList.
     */
    private static void saveDownloadedSubtypes() {
        if (!ProcessUtils.isCurrentProcess(AppContextHolder.getInstance().getContext(), null)) {
            return;
        }
        if (downloadedSubtypes.size() == 0) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        int size = downloadedSubtypes.size();
        for (int i = 0; i < size; i++) {
            builder.append(downloadedSubtypes.get(i));
            if (i != size - 1) {
                builder.append(",");
            }
        }

        MultiPreferenceCache.putString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_downloaded_subtype", builder.toString());
    }

    /**
     * Writes each family as "mode:family:locale" joined by commas. A family with no locale entry
     * is written with the text "null" as its locale. When no families remain, an empty string is
     * stored, which parseLanguageCache treats as nothing stored.
     */
    private static void saveMixedInputFamily() {
        StringBuffer buffer = new StringBuffer();
        if (mixedInputFamilies.size() == 0) {
            MultiPreferenceCache.putString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_mixed_input_family", buffer.toString());
            return;
        }

        Iterator<Map.Entry<String, String>> iterator = mixedInputFamilies.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iterator.hasNext()) {
            entry = iterator.next();
            String key = entry.getKey();
            String family = entry.getValue();
            buffer.append(key + ":" + family + ":" + mixedInputLocales.get(family));
            if (iterator.hasNext()) {
                buffer.append(",");
            }
        }
        MultiPreferenceCache.putString(AppContextHolder.getInstance().getContext(), "profile_enable_subtype", "key_mixed_input_family", buffer.toString());
    }

    /**
     * Finds a subtypeMap key equal to the name ignoring case and returns that key's layout list.
     * It returns null when no key matches or the key has no list.
     */
    private static String getLayoutsForSubtype(Subtype subtype) {
        String name = subtype.name;
        if (!TextUtils.isEmpty(name)) {
            for (Map.Entry<String, Subtype> sub : subtypeMap.entrySet()) {
                if (name.equalsIgnoreCase(sub.getKey())) {
                    return localeKeyboardLayouts.get(sub.getKey());
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("versionCode:449\n");
        builder.append("versionName:2.3.1\n");
        builder.append("Cache Subtype:" + subtype.name + "\n");

        return null;
    }

    /**
     * The event text is the group's enabled names joined by '&', then a comma and the stored
     * "key_current_area", or "none" when that is unset.
     */
    private static void reportMixedInputGroups(SubtypeGroup group) {
        StringBuilder builder = new StringBuilder();
        String[] subtypes = group.getEnabledNames();
        for (String sub : subtypes) {
            builder.append(sub).append("&");
        }
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append(",").append(AlredorMultiProcessPreference.getStringPreference(AppContextHolder.getInstance().getContext(), "key_current_area", "none"));
        StatisticLogger.logEvent(200360, builder.toString());
    }

    /**
     * Clearing the temporary list lets the next active list, a temporary copy or the enabled list,
     * receive the subtype as current without an input-state event.
     */
    public static void resetTemporarySubtypes(Subtype subtype) {
        temporarySubtypes.clear();
        setCurrentSubtypeInternal(subtype, false);
        saveSubtypeList();
    }

    /**
     * Appending makes temporarySubtypes the active list, so after the first call the current
     * subtype is this name. The save then stores this temporary list as the enabled list.
     */
    public static void addTemporarySubtype(String subtype) {
        temporarySubtypes.add(subtype);
        saveSubtypeList();
    }

    /**
     * Acts only while a temporary copy exists. After clearing it, the named subtype becomes
     * current in the list now active; an unknown name is logged and changes nothing.
     */
    public static void resetTemporaryEnabledSubtypes(String subtype) {
        if (temporaryEnabledSubtypes.size() > 0) {
            temporaryEnabledSubtypes.clear();
            Subtype newSubtype = getSubtypeByName(subtype);
            setCurrentSubtypeInternal(newSubtype, false);
        }
    }

    /**
     * Snapshots the enabled list and appends the name, so it becomes current while the snapshot is
     * active, unless temporarySubtypes is non-empty. A name that is already enabled then appears
     * twice. The input state is logged as a temporary switch.
     */
    public static void setTemporaryEnabledSubtype(String subtype) {
        reportInputState(false);
        temporaryEnabledSubtypes.clear();
        temporaryEnabledSubtypes.addAll(enabledSubtypes);
        temporaryEnabledSubtypes.add(subtype);
        saveSubtypeList();
    }

    /**
     * Priority is temporarySubtypes, then temporaryEnabledSubtypes, then enabledSubtypes. The live
     * list is returned, so the callers' add and remove calls change that state directly.
     */
    private static List<String> getActiveSubtypeList() {
        if (temporarySubtypes != null && temporarySubtypes.size() > 0) {
            return temporarySubtypes;
        }
        if (temporaryEnabledSubtypes != null && temporaryEnabledSubtypes.size() > 0) {
            return temporaryEnabledSubtypes;
        }
        return enabledSubtypes;
    }

    /**
     * Downloaded subtypes not in the active list, newest download first because the walk runs from
     * the end.
     */
    public static List<String> getUnusedDownloadedSubtypes() {
        List<String> result = new ArrayList<>();
        List<Subtype> downloadedSubtypes = getDownloadedSubtypes();
        List<String> active = getActiveSubtypeList();
        for (int i = downloadedSubtypes.size() - 1; i >= 0; i--) {
            if (!active.contains(downloadedSubtypes.get(i).name)) {
                result.add(downloadedSubtypes.get(i).name);
            }
        }
        return result;
    }

    /**
     * True only when the current subtype's normalized language is in the resource list and the
     * subtype is not in mixed input. A name that is empty or normalizes to empty gives false.
     */
    public static boolean supportsEtDictionary() {
        if (etDictionaryLocales == null) {
            etDictionaryLocales = AppContextHolder.getInstance().getContext().getResources()
                    .getStringArray(R.array.dict_support_et_list);
        }
        Subtype currentSubtype = getCurrentSubtype();
        String subtypeName = currentSubtype.name;
        if (TextUtils.isEmpty(subtypeName)) {
            return false;
        }
        String normalizeLang = DictionaryUtils.normalizeLang(subtypeName);
        if (TextUtils.isEmpty(normalizeLang)) {
            return false;
        }

        for(int i = 0; i < etDictionaryLocales.length; i++) {
            String dictionaryLocale = etDictionaryLocales[i];
            if(TextUtils.equals(dictionaryLocale, normalizeLang) && TextUtils.isEmpty(getMixedInputFamily())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The main process reads the setting once and keeps it; other processes read it on every call.
     */
    private static boolean isMixedInputEnabled() {
        if (AppConfig.isMainProcess) {
            if (mixedInputEnabledCache == null) {
                mixedInputEnabledCache = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getInstance().getContext(), "key_language_mixed_input", false);
            }
            return mixedInputEnabledCache;
        } else {
            return AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getInstance().getContext(), "key_language_mixed_input", false);
        }
    }

    public static void refreshMixedInputEnabled() {
        mixedInputEnabledCache = AlredorMultiProcessPreference.getBooleanPreference(AppContextHolder.getInstance().getContext(), "key_language_mixed_input", false);
    }

    /**
     * Logs "package|inputType|imeOptions|masked options" only when an editor is known and the
     * input method is active. A lasting switch and a temporary one log under different event ids.
     */
    private static void reportInputState(boolean permanent) {
        EditorInfo attribute = ImeHolder.getInstance().getEditorInfo();
        boolean notActive = ImeHolder.getInstance().isNotActive();
        if (attribute != null && !notActive) {
            String data = attribute.packageName + "|" +
                    attribute.inputType + "|" +
                    attribute.imeOptions + "|" +
                    (attribute.imeOptions & 0x400000ff);
            if (!TextUtils.isEmpty(data)) {
                StatisticLogger.logEvent(permanent ? 200919 : 200920, data);
            }
        }
    }
}
