/*
 * Builds the layout set for the current editor and drives switching among alphabet, symbols,
 * number pad and page keyboards. loadKeyboard fills a LayoutSetIds builder from geometry, subtype
 * and settings, then resets KeyboardState and restores a snapshot left by saveKeyboardState. Key
 * presses, releases, slides and committed codes update KeyboardState through onPressKey,
 * onReleaseKey, onFinishSlidingInput and onCodeInput. The resulting set*Keyboard calls fetch a
 * Keyboard from keyboardLoader and pass it through applyKeyboard to keyboardView. switchState,
 * activeCode and the shift flags in KeyboardState carry a gesture from one of these calls to the
 * next.
 */
package com.android.inputmethod.keyboard;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.dictionarypack.DictionaryLocaleUtils;
import com.android.inputmethod.keyboard.internal.DictionaryUpdater;
import com.android.inputmethod.keyboard.internal.KeyboardState;
import com.android.inputmethod.latin.KeyCodeUtils;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.alredor.inputview.KeyboardHeightListener;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.util.DebugLog;
import com.baidu.facemoji.keyboard.R;
import com.baidu.simeji.keyboard.layout.TrackerRegistry;
import com.baidu.simeji.keyboard.layout.tracker.LayoutTracker;
import app.settings.KeyboardSettings;
import app.context.ImeContext;
import app.context.InputMethodHelper;
import app.suggestion.InputViewRegistry;
import app.view.state.ViewAttachState;

/**
 * Acts as the SwitchActions callback for its own KeyboardState, so state changes come back here as
 * set*Keyboard calls. It also receives keyboard height events.
 */
public final class KeyboardSwitcher implements KeyboardState.SwitchActions, KeyboardHeightListener {
    /**
     * Modes reported by getKeyboardMode. The private NORMAL value 1 is returned as well, for
     * element ids 1 and 2 and for some cases of ids 5 to 9.
     */
    public static final int KEYBOARD_MODE_TEXT = 0;
    public static final int KEYBOARD_MODE_SYMBOL = 3;
    public static final int KEYBOARD_MODE_PHONE = 5;
    private static final int KEYBOARD_MODE_NORMAL = 1;

    /**
     * Set true by the alphabet keyboards, in every shift state, and the pages. Set false by the
     * symbols, shifted symbols and number pad keyboards.
     */
    public boolean inputActive;
    /**
     * Assigned from outside. While it is null, applyKeyboard does nothing, getKeyboard returns
     * null and the double-tap timer calls are no-ops.
     */
    public MainKeyboardView keyboardView;
    /**
     * Built by loadKeyboard. Every set*Keyboard method reads its layout from it.
     */
    public LayoutSetIds keyboardLoader;
    private final DictionaryUpdater dictionaryUpdater = new DictionaryUpdater();
    public KeyboardState keyboardState = new KeyboardState(this);
    /**
     * While this is null, applyKeyboard returns early and isSettingEnabled is false.
     */
    public ImeContext imeContext;

    /**
     * Builds keyboardLoader before touching state, then releases the shift and symbol key states,
     * unlocks alphabet shift and returns to page 1. A valid snapshot from saveKeyboardState then
     * picks the keyboard; without one, the alphabet opens with the given auto-caps state. The
     * dictionary update runs only if this restore finishes without a LoadException.
     */
    public final void loadKeyboard(final EditorInfo editorInfo,
                                   final KeyboardSettings settings, final int currentAutoCapsState, final int currentRecapitalizeState, final Context context, boolean isInputBindingChanged) {
        final LayoutSetIds.Builder loader = new LayoutSetIds.Builder(context, editorInfo);
        // Despite its name, screenHeight holds the main keyboard height that KeyboardHeightManager
        // reports.
        int screenHeight = KeyboardHeightManager.getMainKeyboardHeight(context);
        int screenWidth = KeyboardHeightManager.getScreenWidth(context);
        loader.setKeyboardGeometry(screenWidth, screenHeight);
        final Subtype keyboardSubtype = SubtypeManager.getCurrentSubtype();
        loader.setSubtype(keyboardSubtype);
        loader.setMixedInputFamilies(SubtypeManager.getMixedInputFamilyArray());
        loader.setVoiceInputKeyEnabled(settings.showsVoiceInputKey);
        ViewAttachState.isAvailable();
        loader.setNumberRowEnabled(settings.numberRowEnable);
        // With the number row on, the parser loads its row above the first layout row.
        if (!TrackerRegistry.isEnabled()) {
            // Registered only while TrackerRegistry.isEnabled() is false, so repeated loads do not
            // register it again once the registry reports enabled.
            TrackerRegistry.register(new LayoutTracker(R.xml.kbd_number_row, 0));
        }
        loader.setExtraKeysEnabled(true);
        loader.setSymbolHintEnabled(settings.symbolHintEnabled);
        loader.params.inputBindingChanged = isInputBindingChanged;
        loader.setMultipleSubtypesEnabled(SubtypeManager.isMultipleSubtypes());
        keyboardLoader = loader.build();
        try {
            KeyboardState keyboardState = this.keyboardState;
            // The lock is cleared first, so any lock that comes back must come from the snapshot
            // or from wasShiftLocked below.
            keyboardState.alphabetShiftState.setShiftLocked(false);
            keyboardState.pageState.page = 1;
            keyboardState.shiftKeyState.onRelease();
            keyboardState.symbolKeyState.onRelease();
            KeyboardState.SavedKeyboardState savedState = keyboardState.savedState;
            // Example: a snapshot taken on shifted symbols has isValid true, isAlphabetMode false
            // and shiftMode 1, so setSymbolsShifted runs. A snapshot that is invalid or in
            // alphabet mode falls to setAlphabet.
            if (savedState.isValid && !savedState.isAlphabetMode) {
                if (savedState.shiftMode == 1) {
                    keyboardState.setSymbolsShifted();
                } else {
                    keyboardState.setSymbols();
                }
            } else {
                keyboardState.setAlphabet(currentAutoCapsState, currentRecapitalizeState);
                // wasShiftLocked carries an alphabet lock across a visit to symbols. It is
                // reapplied once here and then cleared.
                if (keyboardState.wasShiftLocked) {
                    keyboardState.setShiftLocked(true);
                }
                keyboardState.wasShiftLocked = false;
            }
            if (savedState.isValid) {
                if (savedState.isAlphabetMode) {
                    // A saved lock takes priority. setShifted runs only when no lock was saved,
                    // using shiftMode 2 (automatic), 1 (manual) or 0 as saveKeyboardState encoded
                    // it.
                    keyboardState.setShiftLocked(savedState.isShiftLocked);
                    if (!savedState.isShiftLocked) {
                        keyboardState.setShifted(savedState.shiftMode);
                    }
                } else {
                    // In symbols mode the saved lock is parked in wasShiftLocked for the next
                    // return to the alphabet.
                    keyboardState.wasShiftLocked = savedState.isShiftLocked;
                }
                // Clearing isValid makes the snapshot single-use, so a second load without a new
                // save starts fresh.
                savedState.isValid = false;
            }
            // The locale comes from the subtype name and the layout from SubtypeManager for the
            // same subtype.
            dictionaryUpdater.update(DictionaryLocaleUtils.toLocale(keyboardSubtype.name),
                    SubtypeManager.getActiveLayout(keyboardSubtype), context);
        } catch (LayoutSetIds.LoadException e) {
            // The failure is swallowed; the message and cause are only built, not reported.
            new StringBuilder("loading keyboard failed: ").append(e.reason);
            e.getCause();
        }
    }


    /**
     * Does nothing while no keyboard is attached. isValid is set true last, and only here, so
     * loadKeyboard restores only a state that was fully written.
     */
    public final void saveKeyboardState() {
        if (getKeyboard() != null) {
            KeyboardState keyboardState = this.keyboardState;
            KeyboardState.SavedKeyboardState savedState = keyboardState.savedState;
            savedState.isAlphabetMode = keyboardState.isAlphabetMode;
            if (keyboardState.isAlphabetMode) {
                savedState.isShiftLocked = keyboardState.alphabetShiftState.isShiftLocked();
                // Encodes automatic shift as 2, manual shift as 1 and unshifted as 0. loadKeyboard
                // passes this value back to setShifted.
                savedState.shiftMode = keyboardState.alphabetShiftState.isAutomaticShifted() ? 2
                        : keyboardState.alphabetShiftState.isShifted() ? 1 : 0;
            } else {
                // In symbols mode the alphabet's pending lock and the symbol shift are stored in
                // place of the alphabet shift.
                savedState.isShiftLocked = keyboardState.wasShiftLocked;
                savedState.shiftMode = keyboardState.isSymbolShifted ? 1 : 0;
            }
            savedState.isValid = true;
        }
    }

    /**
     * Clears the view's touch tracking and its keyboard state. Without a view it does nothing.
     */
    public final void resetView() {
        MainKeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            keyboardView.resetTouchState();
            keyboardView.resetKeyboardState();
        }
    }


    /**
     * Prepares the input view registry, sets the keyboard on the view, then reapplies the key
     * preview popup and animation settings from the shared KeyboardSettings. Every layout switch
     * therefore also refreshes the preview settings.
     */
    private void applyKeyboard(Keyboard keyboard) {
        final ImeContext imeContext = this.imeContext;
        // Silently a no-op until both the IME context and the view are set.
        if (imeContext == null || this.keyboardView == null) return;
        InputViewRegistry.getInstance().prepareKeyboard();
        final KeyboardSettings settings = KeyboardEvents.getInstance().keyboardSettings;
        final MainKeyboardView keyboardView = this.keyboardView;

        keyboardView.setKeyboard(keyboard);
        keyboardView.setKeyPreviewTapParams(settings.keyPreviewPopupOn, settings.keyPreviewPopupDismissDelay);
        keyboardView.setKeyPreviewGeometry(settings.hasCustomKeyPreviewAnimationParams, settings.keyPreviewDismissEndXScale, settings.keyPreviewDismissEndYScale, settings.keyPreviewDismissDuration);
    }

    /**
     * Reports whatever the view currently shows. saveKeyboardState, getKeyboardMode and the
     * is*Keyboard checks all depend on it, and all treat a null result as no keyboard.
     */
    public final Keyboard getKeyboard() {
        if (keyboardView != null) {
            return keyboardView.getKeyboard();
        }
        return null;
    }

    /**
     * Does nothing in alphabet mode. Otherwise it records the current symbol shift in
     * wasSymbolShifted and returns to the alphabet, passing row and type as setAlphabet's two
     * state arguments. A pending lock is cleared on alphabetShiftState and then set again through
     * KeyboardState.
     */
    @Override
    public final void onHeightChange(int row, int type) {
        KeyboardState keyboardState = this.keyboardState;

        if (!keyboardState.isAlphabetMode) {
            keyboardState.wasSymbolShifted = keyboardState.isSymbolShifted;
            keyboardState.setAlphabet(row, type);

            if (keyboardState.wasShiftLocked) {
                keyboardState.alphabetShiftState.setShiftLocked(false);
                keyboardState.setShiftLocked(true);
            }

            keyboardState.wasShiftLocked = false;
        }
    }

    /**
     * Code -1 is handled as shift, -2 only on release, -3 toggles alphabet and symbols, -44
     * toggles the number pad and -50 cycles pages. Any other code is an ordinary key. Every code
     * except -1 first cancels the double-tap timer.
     */
    @Override
    public final void onPressKey(int code, boolean isSinglePointer, int autoCapsFlags, int recapitalizeMode) {

        KeyboardState keyboardState = this.keyboardState;
        if (code != -1) {
            keyboardState.switchActions.pauseKeyboardView();
        }
        if (code == -1) {
            // While activeCode holds another code (set by onLayoutChange), a shift press is
            // ignored.
            if (-1 != keyboardState.activeCode) {
                return;
            }

            if (keyboardState.isAlphabetMode) {
                // isKeyboardShowing reports whether a double-tap timer is pending. A press inside
                // that window counts as a double tap; otherwise the timer is started so the next
                // press can be one.
                keyboardState.isDoubleTapShift = keyboardState.switchActions.isKeyboardShowing();
                if (!keyboardState.isDoubleTapShift) {
                    keyboardState.switchActions.resumeKeyboardView();
                }

                if (keyboardState.isDoubleTapShift) {
                    // A double tap locks shift only from a manual shift or just after a shift
                    // release. From the normal state it is ignored.
                    if (keyboardState.alphabetShiftState.isManualShifted() || keyboardState.shiftJustReleased) {
                        keyboardState.setShiftLocked(true);
                        return;
                    } else {
                        if (DebugLog.DEBUG) {
                            DebugLog.d("Shift key has been double tapped while in normal state.");
                            return;
                        }
                        return;
                    }
                } else if (keyboardState.alphabetShiftState.isShiftLocked()) {
                    // From the locked state, a press sets SHIFT_LOCK_SHIFTED. From an automatic
                    // shift, it becomes a manual shift, SHIFT_MANUAL.
                    keyboardState.setShifted(KeyboardState.SHIFT_LOCK_SHIFTED);
                    keyboardState.shiftKeyState.onPress();
                    return;
                } else if (keyboardState.alphabetShiftState.isAutomaticShifted()) {
                    keyboardState.setShifted(KeyboardState.SHIFT_MANUAL);
                    StatisticLogger.logEventById(100320);
                    keyboardState.shiftKeyState.onPress();
                    return;
                } else if (keyboardState.alphabetShiftState.isShifted()) {
                    // Shift is already manual, so only the key state records a press on a shifted
                    // keyboard, and the release branch decides what happens.
                    keyboardState.shiftKeyState.onPressOnShifted();
                    return;
                } else {
                    keyboardState.setShifted(KeyboardState.SHIFT_MANUAL);
                    keyboardState.shiftKeyState.onPress();
                    return;
                }
            }
            // Outside the alphabet, -1 toggles symbol shift at once. switchState 4 lets
            // onFinishSlidingInput toggle it back.
            keyboardState.toggleSymbolShift();
            keyboardState.switchState = 4;
            keyboardState.shiftKeyState.onPress();
            return;
        }

        // -2 acts only on release (see onReleaseKey).
        if (code == -2) {
            return;
        }

        if (code == -3) {
            // switchState 3 lets onFinishSlidingInput or onCodeInput undo this switch.
            keyboardState.toggleAlphabetAndSymbols(autoCapsFlags, recapitalizeMode);
            keyboardState.symbolKeyState.onPress();
            keyboardState.switchState = 3;
            return;
        }

        // Example: with isAlternateMode true (number pad shown), -44 returns to symbols, shifted
        // if isSymbolShifted was set. Otherwise it shows the number pad directly through
        // switchActions, leaves alphabet mode, resets activeCode to -1, unlocks shift and sets
        // switchState 6.
        if (code == -44) {
            if (keyboardState.isAlternateMode) {
                if (keyboardState.isSymbolShifted) {
                    keyboardState.setSymbolsShifted();
                } else {
                    keyboardState.setSymbols();
                }
                StatisticLogger.logEventById(100490);
                return;
            }

            StatisticLogger.logEventById(keyboardState.isSymbolShifted ? 100488 : 100487);
            keyboardState.switchActions.setNumberPadKeyboard();
            keyboardState.isAlphabetMode = false;
            keyboardState.isAlternateMode = true;
            keyboardState.activeCode = -1;
            keyboardState.alphabetShiftState.setShiftLocked(false);
            keyboardState.switchState = 6;
        } else switch (code) {
            // Each branch stores the chosen page in pageState before switching. Next pages 1 to 4
            // map to alphabet, symbols page, symbols page two and emoji page; any other value
            // changes nothing.
            case -50:
                if (keyboardState.pageState.getNextPage() == 1) {
                    keyboardState.pageState.page = 1;
                    StatisticLogger.logEventValue(200918, 1);
                    // Page 1 goes through setAlphabetKeyboard, which also asks the router, when
                    // one is registered, to show the number keyboard.
                    keyboardState.switchActions.setAlphabetKeyboard();

                } else if (keyboardState.pageState.getNextPage() == 2) {
                    keyboardState.pageState.page = 2;
                    StatisticLogger.logEventValue(200918, 2);
                    keyboardState.switchActions.setSymbolsPageKeyboard();

                } else if (keyboardState.pageState.getNextPage() == 3) {
                    keyboardState.pageState.page = 3;
                    StatisticLogger.logEventValue(200918, 3);
                    keyboardState.switchActions.setSymbolsPageTwoKeyboard();

                } else if (keyboardState.pageState.getNextPage() == 4) {
                    keyboardState.pageState.page = 4;
                    StatisticLogger.logEventValue(200918, 4);
                    keyboardState.switchActions.setEmojiPageKeyboard();
                }
                return;

            default:
                // Every ordinary key notifies both the shift and symbol key states before any
                // layout switch is considered.
                keyboardState.shiftKeyState.onOtherKeyPressed();
                keyboardState.symbolKeyState.onOtherKeyPressed();

                if (!isSinglePointer) {
                    // Unless the press is a single pointer or autoCapsFlags is
                    // CAP_MODE_CHARACTERS, an automatic shift or a held manual shift reloads the
                    // unshifted alphabet.
                    if (keyboardState.isAlphabetMode && autoCapsFlags != TextUtils.CAP_MODE_CHARACTERS) {
                        boolean shouldSwitch = (keyboardState.alphabetShiftState.isAutomaticShifted() || (keyboardState.alphabetShiftState.isManualShifted() && keyboardState.shiftKeyState.isPressing()));
                        if (shouldSwitch) {
                            keyboardState.switchActions.setAlphabetKeyboard();

                        }
                    }
                }

        }

    }

    /**
     * Release counterpart of onPressKey, with the same codes.
     */
    @Override
    public final void onReleaseKey(int code, boolean withSliding, int autoCapsFlags, int recapitalizeMode) {
        KeyboardState keyboardState = this.keyboardState;

        if (code == -1) {
            if (-1 != keyboardState.activeCode) {
                // A pending code from onLayoutChange is released here in place of any shift
                // handling.
                keyboardState.releaseCode(keyboardState.activeCode);
            } else if (keyboardState.isAlphabetMode) {
                // Despite its name, wasShifted records whether shift was locked when this release
                // began.
                boolean wasShifted = keyboardState.alphabetShiftState.isShiftLocked();
                keyboardState.shiftJustReleased = false;
                // Release after a double tap. The lock set on press stays; only an automatic shift
                // with the key still pressing is cleared.
                if (keyboardState.isDoubleTapShift) {
                    keyboardState.isDoubleTapShift = false;
                    if (keyboardState.shiftKeyState.isPressing() && keyboardState.alphabetShiftState.isAutomaticShifted()) {
                        keyboardState.setShifted(KeyboardState.SHIFT_UNSHIFT);
                        keyboardState.shiftJustReleased = true;
                    }
                } else {
                    // A chorded shift returns to locked or unshifted, reruns onLayoutChange and
                    // releases the key state itself, so the onRelease call at the end is skipped
                    // by the return.
                    if (keyboardState.shiftKeyState.isChording()) {
                        if (keyboardState.alphabetShiftState.isShiftLockShifted()) {
                            keyboardState.setShiftLocked(true);
                        } else {
                            keyboardState.setShifted(KeyboardState.SHIFT_UNSHIFT);
                        }
                        keyboardState.shiftKeyState.onRelease();
                        keyboardState.switchActions.onLayoutChange(autoCapsFlags, recapitalizeMode);
                        return;
                    }
                    // Sliding off a lock-shifted key locks shift. On a manual shift, sliding off
                    // sets switchState 5, so onFinishSlidingInput restores the alphabet.
                    if (keyboardState.alphabetShiftState.isShiftLockShifted() && withSliding) {
                        keyboardState.setShiftLocked(true);
                    } else if (keyboardState.alphabetShiftState.isManualShifted() && withSliding) {
                        keyboardState.switchState = 5;
                    } else if (wasShifted && !keyboardState.alphabetShiftState.isShiftLockShifted() && (keyboardState.shiftKeyState.isPressingOnShifted() || keyboardState.shiftKeyState.isIgnoring()) && !withSliding) {
                        // Leave the shift state unchanged.
                    } else if (wasShifted && !keyboardState.shiftKeyState.isReleasing() && !withSliding) {
                        // A tap on a locked keyboard unlocks it, unless the key state is already
                        // releasing or the slide branches above matched.
                        keyboardState.setShiftLocked(false);
                    } else if (keyboardState.alphabetShiftState.isShifted() && keyboardState.shiftKeyState.isIgnoring() && !withSliding) {
                        // Example: shifted keyboard, key state ignoring, no slide. Shift is
                        // cleared and shiftJustReleased is set, so a quick second press can lock
                        // through the double-tap branch of onPressKey.
                        keyboardState.setShifted(KeyboardState.SHIFT_UNSHIFT);
                        keyboardState.shiftJustReleased = true;
                    } else {
                        // Reads the raw state value 2 (ShiftState.MANUAL_SHIFTED_FROM_AUTO)
                        // directly rather than through a query method.
                        boolean isManualShiftedFromAuto = keyboardState.alphabetShiftState.state == 2;
                        if (isManualShiftedFromAuto && keyboardState.shiftKeyState.isPressingOnShifted() && !withSliding) {
                            keyboardState.setShifted(KeyboardState.SHIFT_UNSHIFT);
                            keyboardState.shiftJustReleased = true;
                        }
                    }
                }
            } else if (keyboardState.shiftKeyState.isChording()) {
                // Outside the alphabet, releasing a chorded shift toggles symbol shift back.
                keyboardState.toggleSymbolShift();
            }
            keyboardState.shiftKeyState.onRelease();
        } else if (code == -2) {
            // Code -2 flips the lock on every release. In the lock-shifted state the shift key
            // state is released first.
            if (keyboardState.alphabetShiftState.isShiftLockShifted()) {
                keyboardState.shiftKeyState.onRelease();
            }
            keyboardState.setShiftLocked(!keyboardState.alphabetShiftState.isShiftLocked());
        } else if (code == -3) {
            // A chorded symbol key undoes on release the toggle made on press, so holding -3 while
            // typing gives a temporary switch.
            if (keyboardState.symbolKeyState.isChording()) {
                keyboardState.toggleAlphabetAndSymbols(autoCapsFlags, recapitalizeMode);
            }

            keyboardState.symbolKeyState.onRelease();
        } else if (code == -44) {
            // -44 does all its work on press; its release is only logged.
            DebugLog.d("KeyboardState", "onReleaseKey code = " + code);
        }
    }

    /**
     * Undoes the temporary switch made on press, chosen by switchState: 3 toggles alphabet and
     * symbols again, 4 toggles symbol shift again, 5 returns to the alphabet. Any other value,
     * such as 6 after -44, changes nothing. switchState itself is not reset here.
     */
    @Override
    public final void onFinishSlidingInput(int currentAutoCapsState, int currentRecapitalizeState) {
        KeyboardState keyboardState = this.keyboardState;
        switch (keyboardState.switchState) {
            case 3:
                keyboardState.toggleAlphabetAndSymbols(currentAutoCapsState, currentRecapitalizeState);
                return;
            case 4:
                keyboardState.toggleSymbolShift();
                return;
            case 5:
                keyboardState.setAlphabet(currentAutoCapsState, currentRecapitalizeState);
                break;
            default:
                break;
        }
    }

    /**
     * Calls alphabetShiftState directly rather than KeyboardState's setters, and returns pageState
     * to page 1.
     */
    public final void resetKeyboardState() {
        KeyboardState keyboardState = this.keyboardState;
        keyboardState.alphabetShiftState.setShifted(false);
        keyboardState.alphabetShiftState.setShiftLocked(false);
        keyboardState.pageState.page = 1;
    }

    @Override
    public final void setAlphabetKeyboard() {
        inputActive = true;
        // Only this switch tolerates a missing loader. The other set*Keyboard methods need
        // loadKeyboard to have run first.
        if (keyboardLoader != null) {
            applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_ALPHABET, isSettingEnabled()));
        }

        // The number keyboard is shown only when a router is registered.
        if (InputViewRegistry.getInstance().router != null) {
            InputViewRegistry.getInstance().router.showNumberKeyboard();
        }

    }

    @Override
    public final void setAlphabetManualShiftedKeyboard() {
        inputActive = true;
        // Every getKeyboard call passes isSettingEnabled, so the layout fetched follows the
        // current auto-complete setting.
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED, isSettingEnabled()));
    }

    @Override
    public final void setAlphabetAutomaticShiftedKeyboard() {
        inputActive = true;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED, isSettingEnabled()));
    }

    @Override
    public final void setAlphabetShiftLockedKeyboard() {
        inputActive = true;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED, isSettingEnabled()));
    }

    @Override
    public final void setAlphabetShiftLockShiftedKeyboard() {
        inputActive = true;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED, isSettingEnabled()));
    }

    @Override
    public final void setSymbolsKeyboard() {
        inputActive = false;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_SYMBOLS, isSettingEnabled()));

        // The number keyboard is hidden for this layout, again only when a router is registered.
        if (InputViewRegistry.getInstance().router != null) {
            InputViewRegistry.getInstance().router.hideNumberKeyboard();
        }

    }

    @Override
    public final void setNumberPadKeyboard() {
        inputActive = false;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_NUMBER_PAD, isSettingEnabled()));

        if (InputViewRegistry.getInstance().router != null) {
            InputViewRegistry.getInstance().router.hideNumberKeyboard();
        }

    }

    @Override
    public final void setSymbolsShiftedKeyboard() {
        // Unlike setSymbolsKeyboard and setNumberPadKeyboard, this makes no router call, so the
        // number keyboard is neither shown nor hidden.
        inputActive = false;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_SYMBOLS_SHIFTED, isSettingEnabled()));
    }

    @Override
    public final void setSymbolsPageKeyboard() {
        inputActive = true;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_SYMBOLS_PAGE, isSettingEnabled()));
    }

    @Override
    public final void setSymbolsPageTwoKeyboard() {
        inputActive = true;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_SYMBOLS_PAGE_TWO, isSettingEnabled()));
    }

    @Override
    public final void setEmojiPageKeyboard() {
        inputActive = true;
        applyKeyboard(keyboardLoader.getKeyboard(KeyboardId.ELEMENT_EMOJI_PAGE, isSettingEnabled()));
    }

    /**
     * Moves the old setting flag into previousSettingEnabled before storing the new one, so
     * KeyboardState holds both. type becomes activeCode, which blocks shift presses in onPressKey
     * and sends shift releases to releaseCode until activeCode is -1 again.
     */
    @Override
    public final void onLayoutChange(int value, int type) {
        KeyboardState keyboardState = this.keyboardState;
        boolean currentEnabledState = isSettingEnabled();

        keyboardState.previousSettingEnabled = keyboardState.settingEnabled;
        keyboardState.settingEnabled = currentEnabledState;
        keyboardState.activeCode = type;
        keyboardState.updateShiftState(value, type);
    }

    /**
     * Starts the view's double-tap timer, which opens the window that onPressKey tests through
     * isKeyboardShowing.
     */
    @Override
    public final void resumeKeyboardView() {
        MainKeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            keyboardView.startDoubleTapTimer();
        }
    }

    @Override
    public final void pauseKeyboardView() {
        MainKeyboardView keyboardView = this.keyboardView;
        if (keyboardView != null) {
            keyboardView.cancelDoubleTapTimer();
        }
    }

    /**
     * Reports a pending double tap on the view, not visibility. Without a view it returns false.
     */
    @Override
    public final boolean isKeyboardShowing() {
        MainKeyboardView keyboardView = this.keyboardView;
        if (keyboardView == null) {
            return false;
        }
        return keyboardView.isDoubleTapPending();
    }

    /**
     * Advances the slide state after a key. From 3, -3 moves to 0 in alphabet mode or 1 in
     * symbols. From 4, -1 moves to 1. From 1, a letter or CODE_OUTPUT_TEXT moves to 2. From 2, a
     * separator toggles back.
     */
    @Override
    public final void onCodeInput(int code, int autoCapsFlags, int recapitalizeMode) {
        KeyboardState keyboardState = this.keyboardState;
        switch (keyboardState.switchState) {
            case 3:
                if (code == -3) {
                    if (keyboardState.isAlphabetMode) {
                        keyboardState.switchState = 0;
                        break;
                    } else {
                        keyboardState.switchState = 1;
                        break;
                    }
                }
                break;
            case 4:
                if (code == -1) {
                    keyboardState.switchState = 1;
                    break;
                }
                break;
            case 1:
                if (!KeyboardState.isSeparator(code)) {
                    if (!KeyCodeUtils.isLetterCode(code) && code != Key2.CODE_OUTPUT_TEXT) {

                        break;
                    }
                    keyboardState.switchState = 2;
                    break;
                }
                break;
            case 2:
                if (KeyboardState.isSeparator(code)) {
                    keyboardState.toggleAlphabetAndSymbols(autoCapsFlags, recapitalizeMode);
                    keyboardState.wasSymbolShifted = false;
                    break;
                }
                break;
        }

        // Code 39 outside alphabet mode returns to the alphabet at once and skips the letter and
        // -14 handling below.
        boolean isShiftClick = code == 39;
        if (isShiftClick && !keyboardState.isAlphabetMode) {
            keyboardState.toggleAlphabetAndSymbols(autoCapsFlags, recapitalizeMode);
            return;
        }

        // A letter logs the page it was typed on when that is page 3 or 4, then refreshes the
        // shift state from the given flags.
        if (KeyCodeUtils.isLetterCode(code)) {
            int lastMode = keyboardState.pageState.page;

            if (lastMode == 3) {
                StatisticLogger.logEventById(101304);
            } else if (lastMode == 4) {
                StatisticLogger.logEventById(101305);
            }

            keyboardState.updateShiftState(autoCapsFlags, recapitalizeMode);
            return;
        }

        // Code -14 forces the alphabet with the given auto-caps state.
        if (code == -14) {
            keyboardState.setAlphabet(autoCapsFlags, recapitalizeMode);
        }

    }

    /**
     * Maps the shown element id to a mode: 1 and 2 give NORMAL, 3 and 4 SYMBOL, 5 to 9 depend on
     * saved shift flags, and any other id or no keyboard gives TEXT. Example: element 7 with
     * wasSymbolShifted false and wasShiftLocked true gives SYMBOL (3).
     */
    public final int getKeyboardMode() {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return KEYBOARD_MODE_TEXT;
        }

        switch (keyboard.keyboardId.elementId) {
            case 1:
            case 2:
                return KEYBOARD_MODE_NORMAL;
            case 3:
            case 4:
                return KEYBOARD_MODE_SYMBOL;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (!keyboardState.wasSymbolShifted) {
                    if (keyboardState.wasShiftLocked) {
                        return KEYBOARD_MODE_SYMBOL;
                    }
                    return KEYBOARD_MODE_TEXT;
                }
                // With wasSymbolShifted set, previousShiftMode 3 gives PHONE and any other value
                // gives NORMAL.
                if (keyboardState.previousShiftMode == KEYBOARD_MODE_SYMBOL) {
                    return KEYBOARD_MODE_PHONE;
                }
                if (keyboardState.previousShiftMode == 1) {
                    return KEYBOARD_MODE_NORMAL;
                }
                return KEYBOARD_MODE_NORMAL;
        }
        return KEYBOARD_MODE_TEXT;
    }

    /**
     * Stays false until imeContext is set.
     */
    private boolean isSettingEnabled() {
        return imeContext != null && InputMethodHelper.isAutoCompleteOn();
    }

    /**
     * Element ids -1, 1, 2 and 6 count as letter keyboards. No keyboard counts as false.
     */
    public final boolean isLetterKeyboard() {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) return false;
        int mode = keyboard.keyboardId.elementId;
        return mode == -1 || mode == 6 || mode == 2 || mode == 1;
    }

    /**
     * Only element id 3 counts, an id that getKeyboardMode reports as SYMBOL.
     */
    public final boolean isNumberKeyboard() {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) return false;
        return keyboard.keyboardId.elementId == 3;
    }
}
