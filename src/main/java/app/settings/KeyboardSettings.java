/*
 * Plain mutable holder of keyboard display and feedback settings, with describe giving a
 * multi-line text dump of every field. Nothing sets defaults, so an unfilled object reports Java's
 * zero values: false, 0 and 0.0.
 */
package app.settings;

public final class KeyboardSettings {

    public boolean showsVoiceInputKey;
    public boolean numberRowEnable;
    public boolean symbolHintEnabled;
    public boolean keyPreviewPopupOn;
    public int keyPreviewPopupDismissDelay;
    public boolean hasCustomKeyPreviewAnimationParams;
    public float keyPreviewShowUpStartXScale;
    public float keyPreviewShowUpStartYScale;
    public float keyPreviewDismissEndXScale;
    public float keyPreviewDismissEndYScale;
    public int keyPreviewShowUpDuration;
    public int keyPreviewDismissDuration;
    public int keypressVibrationDuration;
    public boolean vibrateOn;

    /**
     * Each field is turned into text by concatenating it with an empty string, which gives
     * String.valueOf output, so a float 1.0f prints as 1.0 and a boolean as true or false.
     */
    public final String describe() {
        final String mShowsVoiceInputKey = showsVoiceInputKey + "";
        final String mNumberRowEnable = numberRowEnable + "";
        final String mSymbolHintEnabled = symbolHintEnabled + "";
        final String mKeyPreviewPopupOn = keyPreviewPopupOn + "";
        final String mKeyPreviewPopupDismissDelay = keyPreviewPopupDismissDelay + "";
        final String mHasCustomKeyPreviewAnimationParams = hasCustomKeyPreviewAnimationParams + "";
        final String mKeyPreviewShowUpStartXScale = keyPreviewShowUpStartXScale + "";
        final String mKeyPreviewShowUpStartYScale = keyPreviewShowUpStartYScale + "";
        final String mKeyPreviewDismissEndXScale = keyPreviewDismissEndXScale + "";
        final String mKeyPreviewDismissEndYScale = keyPreviewDismissEndYScale + "";
        final String mKeyPreviewShowUpDuration = keyPreviewShowUpDuration + "";
        final String mKeyPreviewDismissDuration = keyPreviewDismissDuration + "";
        final String mKeypressVibrationDuration = keypressVibrationDuration + "";
        final String mVibrateOn = vibrateOn + "";
        // Labels use m-prefixed names that differ from the field names; the first line is a header
        // and the last entry has no trailing newline. Example: on a fresh object the vibration
        // line reads '   mKeypressVibrationDuration = 0'.
        return "Current settings :\n" +
                "   mShowsVoiceInputKey = " + mShowsVoiceInputKey + "\n" +
                "   mNumberRowEnable = " + mNumberRowEnable + "\n" +
                "   mSymbolHintEnabled = " + mSymbolHintEnabled + "\n" +
                "   mKeyPreviewPopupOn = " + mKeyPreviewPopupOn + "\n" +
                "   mKeyPreviewPopupDismissDelay = " + mKeyPreviewPopupDismissDelay + "\n" +
                "   mHasCustomKeyPreviewAnimationParams = " + mHasCustomKeyPreviewAnimationParams + "\n" +
                "   mKeyPreviewShowUpStartXScale = " + mKeyPreviewShowUpStartXScale + "\n" +
                "   mKeyPreviewShowUpStartYScale = " + mKeyPreviewShowUpStartYScale + "\n" +
                "   mKeyPreviewDismissEndXScale = " + mKeyPreviewDismissEndXScale + "\n" +
                "   mKeyPreviewDismissEndYScale = " + mKeyPreviewDismissEndYScale + "\n" +
                "   mKeyPreviewShowUpDuration = " + mKeyPreviewShowUpDuration + "\n" +
                "   mKeyPreviewDismissDuration = " + mKeyPreviewDismissDuration + "\n" +
                "   mKeypressVibrationDuration = " + mKeypressVibrationDuration + "\n" +
                "   mVibrateOn = " + mVibrateOn;
    }
}
