/*
 * Answers string-keyed requests from the plutus adapter by mapping each order code to a read or an
 * action on the keyboard host. The targets are the input method service reached through the
 * InputViewSwitcher singleton, its controller and suggestion state, app-level preferences, and the
 * suggestion-region container view. sendMessage tests the order code against a fixed chain of
 * constants and reads positional arguments from params through Utils.getParam. It then either
 * returns a value or performs a side effect and falls through to return null. No branch reads the
 * callback, and commitTextOrSearch is the shared helper for the two text-commit orders.
 */
package com.baidu.simeji.plutus;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;

import com.android.inputmethod.keyboard.Key2;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.internal.KeyData;
import com.android.inputmethod.latin.utils.EditorInfoUtils;
import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.android.inputmethod.latin.Dictionary;
import com.baidu.simeji.App;
import com.baidu.alredor.adapter.plutus.IPlutusMessage;
import com.baidu.alredor.adapter.plutus.Utils;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ReportConfig;
import com.baidu.alredor.dictionary.DictionaryType;
import com.baidu.alredor.gdpr.ShareStatus;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.plutus.business.offset.ScreenOffsetHelper;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.util.AreaUtils;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, and every branch reaches live state through singletons at call time. A single
 * instance can therefore answer any number of calls, and results always reflect the keyboard's
 * current state rather than anything cached here.
 */
public final class PlutusMessageDispatcher implements IPlutusMessage {
    /**
     * 这个方法涉及IMS的API。
     */
    @Override
    public final Object sendMessage(final String orderCode, final IMsgFeedback callback, final Object... params) {
        // Unknown codes, action-only codes and any exception inside a branch all end at the final
        // return null. Examples are a null link in a getInstance().ime.controller chain, or an
        // argument that fails its cast or unboxing. A caller cannot tell these cases apart from
        // the result.
        try {
            // Expects a Context at params[0], which is passed straight to the height calculation;
            // the result includes the keyboard padding.
            if ("plutus_order_get_kb_height".equals(orderCode)) {
                final Context context = Utils.getParam(0, params);
                return KeyboardHeightManager.getKeyboardHeightWithPadding(context);
            } else if ("plutus_order_get_suggestion_enable_setting".equals(orderCode)) {
                // Returns the user's suggestion setting as a boxed Boolean read from the current
                // settings snapshot; it is null if any object along the chain is missing.
                return InputViewSwitcher.getInstance().ime.controller.inputState.currentSettings.current.mSuggestionsEnabledPerUserSettings;
            } else if ("plutus_order_get_IM_service".equals(orderCode)) {
                return InputViewSwitcher.getInstance().ime;
            } else if ("plutus_order_get_kb_lang".equals(orderCode)) {
                Utils.getParam(0, params);
                return LocaleLayoutUtils.getDictionaryLanguage();
            } else if ("plutus_order_get_kb_connection".equals(orderCode)) {
                return InputViewSwitcher.getInstance().ime.getCurrentInputConnection();
            } else if ("plutus_order_get_commit_text_before_composing".equals(orderCode)) {
                // Yields the text held in the suggestion state's builder as a String, i.e. what
                // has been gathered before the composing region.
                return InputViewSwitcher.getInstance().ime.getSuggestionState().getBuilder().toString();
            } else if ("plutus_order_get_text_before_cursor".equals(orderCode)) {
                // params[0] and params[1] must be non-null Integers. They are forwarded unchanged
                // as the length and flags of the read, and the same holds for the after-cursor
                // order below.
                final int size = Utils.getParam(0, params);
                final int flags = Utils.getParam(1, params);
                return InputViewSwitcher.getInstance().ime.getSuggestionState().getTextBeforeCursor(size, flags);
            } else if ("plutus_order_get_text_after_cursor".equals(orderCode)) {
                final int size = Utils.getParam(0, params);
                final int flags = Utils.getParam(1, params);
                return InputViewSwitcher.getInstance().ime.getSuggestionState().getTextAfterCursor(size, flags);
            } else if ("plutus_order_commit_candidate".equals(orderCode)) {
                // When real is false or word is null, the shared Dictionary.EMPTY is committed as it is.
                // Otherwise a one-entry Dictionary built around word is committed in its place.
                final boolean real = Utils.getParam(0, params);
                final String word = Utils.getParam(1, params);
                Dictionary dic = Dictionary.EMPTY;
                if (real && word != null) {
                    final Dictionary.DictionaryWord dictionaryWord = new Dictionary.DictionaryWord(word, Integer.MAX_VALUE,
                            2, DictionaryType.HARDCODED, -1, -1, 0);
                    ArrayList<Dictionary.DictionaryWord> list = new ArrayList<>();
                    list.add(dictionaryWord);
                    dic = new Dictionary(list, true, false, 2);
                }
                // A one-entry dictionary makes getWord(0) the requested word, which is picked as
                // if the user tapped it. An empty one only finishes the current composition
                // without inserting anything.
                if (dic.isEmpty()) {
                    InputViewSwitcher.getInstance().ime.controller.suggestionController.finishComposing();
                } else {
                    InputViewSwitcher.getInstance().ime.controller.inputHandler.onPickSuggestionManually(dic.getWord(0));
                }
            } else if ("plutus_order_reset_composer".equals(orderCode)) {
                InputViewSwitcher.getInstance().ime.controller.suggestionController.resetComposer();
            } else if ("plutus_order_send_key_code".equals(orderCode)) {
                // Needs four arguments: the key code, the x and y touch coordinates, and the
                // auto-caps flag. A missing Integer or Boolean fails on unboxing, so no key is
                // sent and null is returned.
                final int code = Utils.getParam(0, params);
                final int x = Utils.getParam(1, params);
                final int y = Utils.getParam(2, params);
                final boolean doAutoCapsFlag = Utils.getParam(3, params);
                InputViewSwitcher.getInstance().ime.controller.inputHandler.onCodeInput(code, x, y, doAutoCapsFlag);
            } else if ("plutus_order_get_kb_view".equals(orderCode)) {
                return InputViewSwitcher.getInstance().inputView;
            } else if ("plutus_order_is_other_dialog_showing".equals(orderCode)) {
                return InputViewSwitcher.getInstance().ime.keyboardDialogManager.isDialogShowing();
            } else if ("plutus_order_statistic".equals(orderCode)) {
                // params[0] must be an Integer id. A null params[1] records the id alone, for
                // example recordId(5), while a non-null string records the pair, as in
                // recordValue(5, "x").
                final int id = Utils.getParam(0, params);
                final String value = Utils.getParam(1, params);
                if (null == value) {
                    StatisticUtil.recordId(id);
                } else {
                    StatisticUtil.recordValue(id, value);
                }
            } else if ("plutus_order_popup".equals(orderCode)) {
                // Indices 2 to 4 fill PopupWindow.showAtLocation's gravity, x and y arguments, so
                // the caller supplies an int gravity and an offset relative to centerView.
                final PopupWindow popupWindow = Utils.getParam(0, params);
                final View centerView = Utils.getParam(1, params);
                popupWindow.showAtLocation(centerView, Utils.getParam(2, params), Utils.getParam(3, params), Utils.getParam(4, params));
            } else if ("plutus_order_get_edit_info".equals(orderCode)) {
                return InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo();
            } else if ("plutus_order_get_is_shown".equals(orderCode)) {
                return InputViewSwitcher.getInstance().ime.isInputViewShown();
            } else if ("plutus_order_get_gaid_immediately".equals(orderCode)) {
                final Context context = Utils.getParam(0, params);
                // The advertising id is fetched synchronously through the proxy's params with the
                // given Context at params[0].
                return PlutusProxy.getInstance().params.getGaid(context);
            } else if ("plutus_order_get_version".equals(orderCode)) {
                return PlutusProxy.getInstance().params.getVersion();
            } else if ("plutus_order_get_channel".equals(orderCode)) {
                return (String) Utils.getParam(0, PlutusProxy.getInstance().sendMessage("plutus_order_get_channel", null));
            } else if ("plutus_order_get_more_key_list".equals(orderCode)) {
                // For every key with a non-empty label other than ".", this maps the label of each
                // entry after the first in its moreKeys array to the key's getLabel(). For example,
                // a key labelled "a" whose entries carry labels x, y and z adds y→a and z→a. A
                // string seen again on a later key overwrites the earlier label.
                InputViewSwitcher ivs = InputViewSwitcher.getInstance();
                if (ivs != null) {
                    Keyboard kb = ivs.getKeyboard();
                    if (kb != null && kb.keys != null && kb.keys.size() > 0) {
                        Map<String, String> map = new HashMap<String, String>();
                        for (Key2 key : kb.keys) {
                            KeyData[] keyData = key.moreKeys;
                            String label = key.getLabel();
                            if (keyData == null || TextUtils.isEmpty(label) || ".".equals(label)) {
                                continue;
                            }
                            int len = keyData.length;
                            if (len > 1) {
                                // Starts at index 1, so the first entry of every moreKeys array is
                                // never added to the map.
                                for (int i = 1; i < len; i++) {
                                    if (!TextUtils.isEmpty(keyData[i].label)) {
                                        map.put(keyData[i].label, key.getLabel());
                                    }
                                }
                            }
                        }
                        // An empty map is never returned. When nothing was mapped, or the
                        // switcher, keyboard or key list is missing, control falls through and the
                        // caller gets null.
                        if (map.size() > 0) {
                            return map;
                        }
                    }
                }
            } else if ("plutus_order_get_host_channel".equals(orderCode)) {
                return App.getInstance().channel;
            } else if ("plutus_order_get_kb_regin".equals(orderCode)) {
                return InputViewSwitcher.getInstance().keyboardRegion;
            } else if ("plutus_order_get_sessiong_log_switch".equals(orderCode)) {
                Context context = App.getInstance();
                // Reads the session-log flag from default shared preferences; it reports false
                // until the preference has been written.
                return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("session_log_switch", false);
            } else if ("plutus_order_get_region".equals(orderCode)) {
                return AreaUtils.getCurrentArea();
            } else if ("plutus_order_get_gdpr_switch".equals(orderCode)) {
                return ShareStatus.isShareEnabled();
            } else if ("plutus_order_get_global_switch".equals(orderCode)) {
                return ReportConfig.isGlobalReportEnabled();
            } else if ("plutus_order_get_wordlog_switch".equals(orderCode)) {
                return PreferenceManager.getDefaultSharedPreferences(App.getInstance().getApplicationContext()).getBoolean("wordlog_switch", false);
            } else if ("plutus_order_get_russia_report_url".equals(orderCode)) {
                // The second string is the fallback returned when the multi-process preference has
                // no stored value.
                return AlredorMultiProcessPreference.getStringPreference(App.getInstance(), "russia_new_domain", "https://ru-report.example/");
            } else if ("plutus_order_is_search_type".equals(orderCode)) {
                // Reports whether the current editor is a search field. A null editor info is
                // handed to isSearchEditor as is.
                return com.android.inputmethod.latin.utils.InputTypeUtils.isSearchEditor(InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo());
            } else if ("plutus_order_commit_text".equals(orderCode)) {
                // params[0] is the text and params[1] says whether surrounding field text is
                // removed first rather than only finishing the composition.
                String text = Utils.getParam(0, params);
                boolean all = Utils.getParam(1, params);
                commitTextOrSearch(text, all, false);
            } else if ("plutus_order_commit_and_search".equals(orderCode)) {
                String text = Utils.getParam(0, params);
                boolean all = Utils.getParam(1, params);
                commitTextOrSearch(text, all, true);
            } else if ("plutus_order_get_composer".equals(orderCode)) {
                return InputViewSwitcher.getInstance().ime.getComposingState().getComposingWord();
            } else if ("plutus_order_get_type_info".equals(orderCode)) {
                // Returns a two-element array: the editor's inputType at index 0 and its IME
                // action at index 1. The result is null when there is no current editor.
                EditorInfo ei = InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo();
                if (ei != null) {
                    return new int[]{ei.inputType, EditorInfoUtils.getImeAction(ei)};
                }
                return null;
            } else if ("plutus_order_get_input_action".equals(orderCode)) {
                EditorInfo ei = InputViewSwitcher.getInstance().ime.getCurrentInputEditorInfo();
                // -1 is the value returned when there is no current editor info, in place of an
                // IME action.
                if (ei == null) {
                    return -1;
                }
                return EditorInfoUtils.getImeAction(ei);
            } else if ("plutus_order_show_sug_region".equals(orderCode)) {
                // params[0] is the container height; it overwrites the layout height, so it may
                // also be MATCH_PARENT or WRAP_CONTENT.
                final int containerHeight = Utils.getParam(0, params);
                final InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
                // The container is found lazily. The stub is inflated at most once and then
                // cleared, because a ViewStub cannot be inflated again. Once the stub is gone, the
                // container is looked up by id inside the input view. If neither is available, the
                // next line throws and the call returns null.
                if (inputViewSwitcher.viewContainer == null) {
                    if (inputViewSwitcher.plutusRegionStub != null) {
                        inputViewSwitcher.viewContainer = (ViewGroup) inputViewSwitcher.plutusRegionStub.inflate();
                        inputViewSwitcher.plutusRegionStub = null;
                    } else if (inputViewSwitcher.inputView != null) {
                        inputViewSwitcher.viewContainer = (ViewGroup) inputViewSwitcher.inputView.findViewById(R.id.plutus_container);
                    }
                }
                ViewGroup.LayoutParams layoutParams = inputViewSwitcher.viewContainer.getLayoutParams();
                // A container that has not been attached yet has no layout params, so full-width,
                // wrap-content params are created before the height is set.
                if (null == layoutParams) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.height = containerHeight;
                inputViewSwitcher.viewContainer.setLayoutParams(layoutParams);
                inputViewSwitcher.viewContainer.setVisibility(View.VISIBLE);
                // The input view type is recomputed from the current suggestions after the region
                // becomes visible, so the keyboard layout accounts for the shown container.
                inputViewSwitcher.ime.controller.updateInputViewType(inputViewSwitcher.ime.controller.suggestionController.getSuggestedWords());
                return inputViewSwitcher.viewContainer;
            } else if ("plutus_order_dismiss_sug_region".equals(orderCode)) {
                final InputViewSwitcher inputViewSwitcher = InputViewSwitcher.getInstance();
                // Does nothing when no container is held. Otherwise the view is hidden and its
                // reference dropped, so the next show order resolves the container again through
                // the id lookup, since the stub is already null after its first use.
                if (inputViewSwitcher.viewContainer != null) {
                    if (inputViewSwitcher.viewContainer.getVisibility() == View.VISIBLE) {
                        inputViewSwitcher.viewContainer.setVisibility(View.GONE);
                    }
                    inputViewSwitcher.viewContainer = null;
                    // Recomputed after the container is cleared, so the input view type no longer
                    // reflects the region.
                    inputViewSwitcher.ime.controller.updateInputViewType(inputViewSwitcher.ime.controller.suggestionController.getSuggestedWords());
                }
            } else if ("plutus_order_close_keyboard".equals(orderCode)) {
                // Asks the input method service to hide the keyboard with no flags set.
                InputViewSwitcher.getInstance().ime.requestHideSelf(0);
            } else if ("plutus_order_get_search_pannel_switch".equals(orderCode)) {
                return ScreenOffsetHelper.isEnabled();
            } else if ("plutus_order_get_product".equals(orderCode)) {
                return App.getInstance().product;
            } else if ("plutus_order_cloud_input_switch".equals(orderCode)) {
                // Always reports the cloud input switch as off, without reading any setting.
                return false;
            }
        } catch (Exception e) {
            // 任何异常都返回 null
        }
        return null;
    }

    /**
     * With all true, up to 10000 characters on each side of the cursor are deleted before the text
     * is committed, so the text replaces the surrounding field content. With all false, the
     * composition is finished first and the text is added after the existing content. When
     * isSearch is true, the search action is sent only after the commit, so the editor sees the
     * new text when the action runs.
     */
    private static void commitTextOrSearch(String text, boolean all, boolean isSearch) {
        if (all) {
            CharSequence afterText = InputViewSwitcher.getInstance().ime.getSuggestionState().getTextAfterCursor(10000, 0);
            CharSequence beforeText = InputViewSwitcher.getInstance().ime.getSuggestionState().getTextBeforeCursor(10000, 0);
            int mAfterText = afterText == null ? 0 : afterText.length();
            int mBeforeText = beforeText == null ? 0 : beforeText.length();

            // The 10000 argument on each side bounds how much surrounding text this delete can
            // remove.
            InputViewSwitcher.getInstance().ime.getSuggestionState().deleteSurroundingText(10000, 10000);
        } else {
            InputViewSwitcher.getInstance().ime.getSuggestionState().finishComposing();
        }
        InputViewSwitcher.getInstance().ime.getSuggestionState().commitText(text, 1);
        if (isSearch) {
            // Issued after commitText so the search runs on the committed text.
            InputViewSwitcher.getInstance().ime.getSuggestionState().performEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
    }
}
