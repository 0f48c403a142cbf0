package com.android.inputmethod.keyboard.internal;

/**
 * The keyboard's shift and symbol state: which keyboard of the layout set is shown (alphabet in
 * one of its shift states, symbols, number, the pages), the state of the shift and symbol keys,
 * and the state saved across keyboard reloads. Keyboard changes go out through SwitchActions; the
 * key press and release logic lives in KeyboardSwitcher, which drives this state.
 */
public final class KeyboardState {

    /**
     * The keyboard switches: the alphabet and its four shift states, the symbols, the shifted
     * symbols, the number pad and the three pages.
     */
    public interface SwitchActions {
        void setAlphabetKeyboard();

        void setAlphabetManualShiftedKeyboard();

        void setAlphabetAutomaticShiftedKeyboard();

        void setAlphabetShiftLockedKeyboard();

        void setAlphabetShiftLockShiftedKeyboard();

        void setSymbolsKeyboard();

        void setNumberPadKeyboard();

        void setSymbolsShiftedKeyboard();

        void setSymbolsPageKeyboard();

        void setSymbolsPageTwoKeyboard();

        void setEmojiPageKeyboard();

        void onLayoutChange(int autoCapsFlags, int recapitalizeMode);

        void resumeKeyboardView();

        void pauseKeyboardView();

        boolean isKeyboardShowing();
    }

    public static final int SHIFT_UNSHIFT = 0;
    public static final int SHIFT_MANUAL = 1;
    public static final int SHIFT_AUTOMATIC = 2;
    public static final int SHIFT_LOCK_SHIFTED = 3;

    /**
     * The alphabet's shift state.
     */
    public static final class ShiftState {
        static final int UNSHIFTED = 0;
        static final int MANUAL_SHIFTED = 1;
        static final int MANUAL_SHIFTED_FROM_AUTO = 2;
        static final int AUTO_SHIFTED = 3;
        static final int SHIFT_LOCKED = 4;
        static final int SHIFT_LOCK_SHIFTED = 5;

        public int state = UNSHIFTED;

        public void setShifted(boolean shifted) {
            if (shifted) {
                if (state == SHIFT_LOCKED) {
                    state = SHIFT_LOCK_SHIFTED;
                } else if (state == UNSHIFTED) {
                    state = MANUAL_SHIFTED;
                } else if (state == AUTO_SHIFTED) {
                    state = MANUAL_SHIFTED_FROM_AUTO;
                }
            } else {
                if (state == SHIFT_LOCK_SHIFTED) {
                    state = SHIFT_LOCKED;
                } else if (state != SHIFT_LOCKED) {
                    state = UNSHIFTED;
                }
            }
        }

        public void setShiftLocked(boolean locked) {
            if (locked) {
                if (state != SHIFT_LOCKED && state != SHIFT_LOCK_SHIFTED) {
                    state = SHIFT_LOCKED;
                }
            } else {
                state = UNSHIFTED;
            }
        }

        public void setAutomaticShifted() {
            state = AUTO_SHIFTED;
        }

        public boolean isShifted() {
            return state != UNSHIFTED;
        }

        public boolean isShiftLocked() {
            return state == SHIFT_LOCKED || state == SHIFT_LOCK_SHIFTED;
        }

        public boolean isShiftLockShifted() {
            return state == SHIFT_LOCK_SHIFTED;
        }

        public boolean isAutomaticShifted() {
            return state == AUTO_SHIFTED;
        }

        public boolean isManualShifted() {
            return state == MANUAL_SHIFTED || state == MANUAL_SHIFTED_FROM_AUTO
                    || state == SHIFT_LOCK_SHIFTED;
        }
    }

    /**
     * The press state of a modifier key (shift or symbol): released, pressed, pressed while shifted,
     * chording (another key went down while it was held) or ignoring.
     */
    public static final class ModifierKeyState {
        static final int RELEASING = 0;
        static final int PRESSING = 1;
        static final int PRESSING_ON_SHIFTED = 2;
        static final int CHORDING = 3;
        static final int IGNORING = 4;

        int state = RELEASING;

        public void onPress() {
            state = PRESSING;
        }

        public void onPressOnShifted() {
            state = PRESSING_ON_SHIFTED;
        }

        public void onRelease() {
            state = RELEASING;
        }

        public void onOtherKeyPressed() {
            if (state == PRESSING || state == PRESSING_ON_SHIFTED) {
                state = CHORDING;
            } else if (state == IGNORING) {
                state = CHORDING;
            }
        }

        public void onIgnore() {
            state = IGNORING;
        }

        public boolean isReleasing() {
            return state == RELEASING;
        }

        public boolean isPressing() {
            return state == PRESSING;
        }

        public boolean isPressingOnShifted() {
            return state == PRESSING_ON_SHIFTED;
        }

        public boolean isChording() {
            return state == CHORDING;
        }

        public boolean isIgnoring() {
            return state == IGNORING;
        }
    }

    /**
     * Which of the pages (1 main, 2 symbols, 3 symbols two, 4 emoji) is shown.
     */
    public static final class PageState {
        public int page = 1;

        public int getNextPage() {
            return page >= 4 ? 1 : page + 1;
        }
    }

    /**
     * The state kept across a keyboard reload; isValid is set once it has been written in full.
     */
    public static final class SavedKeyboardState {
        public boolean isValid;
        public boolean isAlphabetMode;
        public boolean isShiftLocked;
        public int shiftMode;
    }

    public final SwitchActions switchActions;
    public final ShiftState alphabetShiftState = new ShiftState();
    public final ModifierKeyState shiftKeyState = new ModifierKeyState();
    public final ModifierKeyState symbolKeyState = new ModifierKeyState();
    public final PageState pageState = new PageState();
    public final SavedKeyboardState savedState = new SavedKeyboardState();

    public boolean isAlphabetMode;
    public boolean isAlternateMode;
    public boolean isSymbolShifted;
    public boolean isDoubleTapShift;
    public boolean shiftJustReleased;
    public boolean wasShiftLocked;
    public boolean wasSymbolShifted;
    public boolean settingEnabled;
    public boolean previousSettingEnabled;
    public int previousShiftMode;
    public int activeCode = -1;
    public int switchState;

    public KeyboardState(SwitchActions switchActions) {
        this.switchActions = switchActions;
    }

    /**
     * Shows the alphabet and applies the editor's auto-caps state.
     */
    public void setAlphabet(int autoCapsFlags, int recapitalizeMode) {
        isAlphabetMode = true;
        isAlternateMode = false;
        isSymbolShifted = false;
        switchState = 0;
        activeCode = -1;
        switchActions.setAlphabetKeyboard();
        updateShiftState(autoCapsFlags, recapitalizeMode);
    }

    public void setSymbols() {
        isAlphabetMode = false;
        isAlternateMode = false;
        isSymbolShifted = false;
        activeCode = -1;
        switchState = 1;
        switchActions.setSymbolsKeyboard();
    }

    public void setSymbolsShifted() {
        isAlphabetMode = false;
        isAlternateMode = false;
        isSymbolShifted = true;
        activeCode = -1;
        switchState = 1;
        switchActions.setSymbolsShiftedKeyboard();
    }

    /**
     * Sets the alphabet's shift: SHIFT_UNSHIFT, SHIFT_MANUAL, SHIFT_AUTOMATIC or
     * SHIFT_LOCK_SHIFTED. Only the alphabet has shift states.
     */
    public void setShifted(int shiftMode) {
        if (!isAlphabetMode) {
            return;
        }
        previousShiftMode = shiftMode;
        switch (shiftMode) {
            case SHIFT_AUTOMATIC:
                alphabetShiftState.setAutomaticShifted();
                switchActions.setAlphabetAutomaticShiftedKeyboard();
                break;
            case SHIFT_MANUAL:
                alphabetShiftState.setShifted(true);
                switchActions.setAlphabetManualShiftedKeyboard();
                break;
            case SHIFT_LOCK_SHIFTED:
                alphabetShiftState.setShifted(true);
                switchActions.setAlphabetShiftLockShiftedKeyboard();
                break;
            default:
                final boolean wasShifted = alphabetShiftState.isShifted();
                alphabetShiftState.setShifted(false);
                if (alphabetShiftState.isShiftLocked()) {
                    switchActions.setAlphabetShiftLockedKeyboard();
                } else if (wasShifted) {
                    switchActions.setAlphabetKeyboard();
                }
                break;
        }
    }

    public void setShiftLocked(boolean locked) {
        if (!isAlphabetMode) {
            return;
        }
        if (locked) {
            if (!alphabetShiftState.isShiftLocked()) {
                alphabetShiftState.setShiftLocked(true);
                switchActions.setAlphabetShiftLockedKeyboard();
            }
        } else if (alphabetShiftState.isShiftLocked()) {
            alphabetShiftState.setShiftLocked(false);
            switchActions.setAlphabetKeyboard();
        }
    }

    /**
     * Between the alphabet and the symbols, keeping the shift lock and the symbol shift of the
     * side that is left.
     */
    public void toggleAlphabetAndSymbols(int autoCapsFlags, int recapitalizeMode) {
        if (isAlphabetMode) {
            wasShiftLocked = alphabetShiftState.isShiftLocked();
            if (wasSymbolShifted) {
                setSymbolsShifted();
            } else {
                setSymbols();
            }
            wasSymbolShifted = false;
        } else {
            wasSymbolShifted = isSymbolShifted;
            setAlphabet(autoCapsFlags, recapitalizeMode);
            if (wasShiftLocked) {
                alphabetShiftState.setShiftLocked(false);
                setShiftLocked(true);
            }
            wasShiftLocked = false;
        }
    }

    public void toggleSymbolShift() {
        if (isSymbolShifted) {
            setSymbols();
        } else {
            setSymbolsShifted();
        }
    }

    /**
     * After a key, the alphabet follows the editor's auto-caps again: shifted automatically where
     * a capital is due (autoCapsFlags not 0), unshifted otherwise. A lock, or a shift key that is
     * held, is kept.
     */
    public void updateShiftState(int autoCapsFlags, int recapitalizeMode) {
        if (!isAlphabetMode || !shiftKeyState.isReleasing()) {
            return;
        }
        if (alphabetShiftState.isShiftLocked() || shiftKeyState.isIgnoring()) {
            return;
        }
        if (autoCapsFlags != 0) {
            if (!alphabetShiftState.isAutomaticShifted()) {
                setShifted(SHIFT_AUTOMATIC);
            }
        } else if (alphabetShiftState.isShifted()) {
            setShifted(SHIFT_UNSHIFT);
        }
    }

    /**
     * Releases the key that took over the shift key's release (see activeCode).
     */
    public void releaseCode(int code) {
        if (code == activeCode) {
            activeCode = -1;
        }
        shiftKeyState.onRelease();
    }

    /**
     * Shows again the keyboard of the current state, after the view was replaced.
     */
    public void refresh() {
        if (!isAlphabetMode) {
            if (isSymbolShifted) {
                switchActions.setSymbolsShiftedKeyboard();
            } else {
                switchActions.setSymbolsKeyboard();
            }
        } else if (alphabetShiftState.isShiftLockShifted()) {
            switchActions.setAlphabetShiftLockShiftedKeyboard();
        } else if (alphabetShiftState.isShiftLocked()) {
            switchActions.setAlphabetShiftLockedKeyboard();
        } else if (alphabetShiftState.isAutomaticShifted()) {
            switchActions.setAlphabetAutomaticShiftedKeyboard();
        } else if (alphabetShiftState.isShifted()) {
            switchActions.setAlphabetManualShiftedKeyboard();
        } else {
            switchActions.setAlphabetKeyboard();
        }
    }

    /**
     * Space and enter end a word typed on the symbols, which sends the keyboard back.
     */
    public static boolean isSeparator(int code) {
        return code == ' ' || code == '\n';
    }
}
