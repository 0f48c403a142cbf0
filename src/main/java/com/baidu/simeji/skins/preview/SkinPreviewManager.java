/*
 * Builds an off-screen keyboard preview for a custom skin and, on request, turns the chosen
 * settings into an installed skin. showPreview is the entry point: it takes ownership of a source
 * bitmap, cuts it into a candidate-strip background and a keyboard background, inflates or reuses
 * the preview view tree, and builds a ThemeSetter from those crops and the public style fields.
 * Later setters such as setSkinPath, setTapEffect and setFont change that theme and ask for a
 * redraw. A refresh is only a message posted to the main thread, which tells ThemeManager2 the
 * theme changed. SkinApplyThread runs apart from the preview: it writes a skin folder with
 * cropped, blurred and scaled images, registers and applies the skin, then finishes the calling
 * activity.
 */
package com.baidu.simeji.skins.preview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.LayoutSetIds;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.utils.WeakOwnerHandler;
import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.simeji.App;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.simeji.account.AccountInfo;
import com.baidu.simeji.account.AccountManager2;
import com.baidu.alredor.common.blur.BitmapBlur;
import com.baidu.alredor.common.statistic.StatisticLogger;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.simeji.common.tracker.TimeTracker;
import com.baidu.simeji.common.util.ColorUtils;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.common.util.WorkerThreadPool;
import com.baidu.alredor.database.LocalSkin;
import com.baidu.alredor.database.LocalSkinDao;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.simeji.skins.cloud.CloudSkinManager;
import com.baidu.alredor.skins.customskin.CustomSkinConfig;
import com.baidu.simeji.skins.entry.CustomSkinEntry;
import com.baidu.alredor.skins.entry.SkinEntry;
import com.baidu.alredor.theme.AbstractTheme;
import com.baidu.simeji.theme.BitmapTheme;
import com.baidu.alredor.theme.ResourceTheme;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.ThemeSetter;
import com.baidu.alredor.theme.recover.CustomSkinBackupHelper;
import com.baidu.simeji.util.MusicPlayerUtils;
import com.zalbetia.R;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Not thread-safe as a whole. The view, theme and bitmap fields are meant to be set up on the UI
 * thread, and only refreshPreview hands work across threads through the handler.
 */
public final class SkinPreviewManager {
    protected float scale = 1.0f;

    public KeyboardRegion previewRoot;
    private KeyboardContainer keyboardContainer;
    public CandidateMenuView candidateMenuView;
    public MainKeyboardView keyboardView;
    public ThemeSetter theme;
    public ThemeApi skin;
    /**
     * Target size for the keyboard crop in prepareBackground. The bottom padding from
     * KeyboardHeightManager is added to height before the aspect ratio is computed.
     */
    private int width, height;
    /**
     * Crops made by prepareBackground and passed into the ResourceTheme or BitmapTheme
     * constructor. They are recycled the next time a source bitmap is prepared.
     */
    private Bitmap backgroundBitmap, keyboardBitmap;

    public String tapEffectPath;
    public String defaultSkinPath;
    public String convenientPath;
    public String candidatePath;
    public String fontPath;
    public String fontFamily;

    public Drawable keyBackground;
    public Drawable keyBackgroundAlt;
    public int styleIndex;
    public Integer textColor;
    public Integer iconColor;
    public Integer tintColor;
    public int shadowAlpha;
    /**
     * Zero means no key color was chosen. applyPreviewTheme then falls back to the theme's default
     * key and text colors.
     */
    public int keyColor = 0;
    public int keyColorAlpha = 0;
    public int alpha = 255;
    public int defaultAlpha = 128;
    public int backgroundColor = 0;
    /**
     * Decides whether prepareBackground blurs the candidate strip, and is also passed to the theme
     * through setFlag.
     */
    public boolean blurBackground = true;

    public boolean keyboardEnabled;
    /**
     * Owned by this manager once showPreview receives it, and recycled when the next preview
     * bitmap replaces it.
     */
    public Bitmap previewBitmap;
    public boolean animated;
    public Queue<LabelEntry> pendingEffects = new ConcurrentLinkedQueue<>();

    /**
     * Bound to the main looper, so refreshes requested from any thread are delivered on the UI
     * thread.
     */
    private PreviewHandler handler;

    public SkinPreviewManager(int width, int height) {
        this.width = width;
        this.height = height;
        // The handler holds this manager only weakly, so a pending refresh does not keep a
        // discarded manager alive.
        this.handler = new PreviewHandler(this);
        MusicPlayerUtils.resetPreviewPlayer();
    }

    /**
     * Handles the refresh message (what == 1) by telling ThemeManager2 the theme changed. It does
     * nothing once the owning manager has been collected.
     */
    static final class PreviewHandler extends WeakOwnerHandler<SkinPreviewManager> {
        public PreviewHandler(SkinPreviewManager ownerInstance) {
            super(ownerInstance, Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SkinPreviewManager manager = ownerReference.get();
            if (manager == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Drops any refresh requests still queued, so a burst of refreshPreview calls
                    // causes a single theme notification.
                    removeMessages(1);
                    ThemeManager2.getInstance().notifyThemeChanged();
                    break;
            }
        }
    }

    /**
     * Inflates the preview tree once and caches its views in fields. Later calls reuse that tree
     * and only detach it from its old parent, because a view can be attached to just one parent
     * before showPreview adds it again.
     */
    private View createPreviewView(Context context, int keyboardWidth, int keyboardHeight) {
        if (previewRoot == null) {
            Context wrapper = new ContextThemeWrapper(context, R.style.KeyboardTheme_Alredor);
            previewRoot = (KeyboardRegion) View.inflate(wrapper, R.layout.layout_preview_keyboard, null);
            keyboardContainer = (KeyboardContainer) previewRoot.findViewById(R.id.preview_keyboard_container);
            keyboardView = (MainKeyboardView) previewRoot.findViewById(R.id.preview_keyboard);
            keyboardView.setKeyboardViewParent(keyboardContainer);
            candidateMenuView = (CandidateMenuView) previewRoot.findViewById(R.id.candidate_menu_view);
            candidateMenuView.setNoRedPoint(true);
            candidateMenuView.setInPreview(true);
            // The stored keyboard status has the form "subtype|layout". If it differs from the
            // current subtype plus its active layout, the text after the first "|" becomes the
            // subtype's layout. With no "|" in it, indexOf gives -1 and the whole string is used
            // as the layout.
            String current = AlredorMultiProcessPreference.getStringPreference(wrapper,
                    "key_current_subtype",
                    "en_US");
            Subtype subtype = SubtypeManager.getSubtypeByName(current);
            // Falls back when the stored subtype name is unknown, so the builder always gets a
            // subtype.
            if (subtype == null) {
                subtype = SubtypeManager.getDefaultSubtype();
            }
            String subtypeStatus = current + "|" + SubtypeManager.getActiveLayout(subtype);
            String keyboardStatus = AlredorMultiProcessPreference.getStringPreference(wrapper,
                    "key_keyboard_status",
                    null);
            if (!TextUtils.isEmpty(keyboardStatus) && !keyboardStatus.equals(subtypeStatus)) {
                int index = keyboardStatus.indexOf("|");
                String layout = keyboardStatus.substring(index + 1);
                SubtypeManager.setSubtypeLayout(subtype, layout);
            }

            // The builder receives a blank EditorInfo, so the layout does not depend on any real
            // text field. The number row and symbol hints follow the user's preferences, while
            // extra keys and the voice key are always turned off for the preview.
            LayoutSetIds.Builder builder = new LayoutSetIds.Builder(wrapper, new EditorInfo());
            builder.setKeyboardGeometry(keyboardWidth, keyboardHeight);
            LocaleLayoutUtils.loadLocaleLayoutMap(wrapper);
            builder.setSubtype(subtype);
            boolean numberRowEnabled = AlredorMultiProcessPreference.getBooleanPreference
                    (wrapper, "key_number_row_enabled", false);
            boolean symbolEnabled = AlredorMultiProcessPreference.getBooleanPreference
                    (wrapper, "key_symbol_enabled", false);

            builder.setNumberRowEnabled(numberRowEnabled);
            builder.setExtraKeysEnabled(false);
            builder.setSymbolHintEnabled(symbolEnabled);
            builder.setVoiceInputKeyEnabled(false);
            builder.setMultipleSubtypesEnabled(SubtypeManager.isMultipleSubtypes());
            // Only the alphabet keyboard is built. The preview never switches to symbols.
            Keyboard keyboard = builder.build().getKeyboard(KeyboardId.ELEMENT_ALPHABET, false);

            previewRoot.setBackgroundColor(0);
            previewRoot.setInPreview(true);
            keyboardView.setKeyboard(keyboard);
            keyboardView.setRedPointEnabled(false);
            // Hardware drawing is turned on only on Lollipop and later.
            keyboardView.setHardWare(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
            KeyboardEvents.getInstance();
            // Registers the preview views with KeyboardEvents so theme changes reach them in the
            // same way they reach a live keyboard.
            KeyboardEvents.bindViews(null, previewRoot, keyboardContainer, keyboardView);
        } else {
            if (previewRoot.getParent() != null) {
                ((ViewGroup) previewRoot.getParent()).removeView(previewRoot);
            }
        }

        if (skin != null) {
            applyTheme(skin);
        }
        return previewRoot;
    }

    /**
     * Skips work when the same ThemeApi instance is already current. The theme is pushed to
     * ThemeManager2 only once both preview views exist, but the skin is recorded either way.
     */
    private void applyTheme(ThemeApi skin) {
        if (skin == null || this.skin == skin) {
            return;
        }
        if (keyboardView != null && candidateMenuView != null) {
            StatisticLogger.logEventById(101292);
            ThemeManager2.getInstance().applyTheme(skin);
        }
        this.skin = skin;
    }

    private void refreshKeyboard(String label, boolean playMusic) {
        if (keyboardView != null) {
            // Passes the current skin along, so the tap effect is drawn with the theme applied
            // last.
            keyboardView.applyTapEffect(label, playMusic, skin);
        }
    }

    /**
     * Does nothing until createPreviewView has built both views. After that it posts refresh
     * message 1, which the handler dedupes.
     */
    public void refreshPreview() {
        if (keyboardView != null && candidateMenuView != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Returns a full-size copy of the drawing cache, so the result survives destroyDrawingCache.
     * It returns null when no preview was built or when the cache could not be produced. The view
     * argument may be null, and then the whole preview root is captured.
     */
    public Bitmap captureView(View view) {
        Bitmap bitmap = null;
        // Applies the chosen key style just before capture, so the captured image shows it.
        applyKeyBackground();
        if (previewRoot != null) {
            View target = view != null ? view : previewRoot;
            target.setDrawingCacheEnabled(true);
            target.buildDrawingCache();
            Bitmap src = target.getDrawingCache();
            if (null != src) {
                bitmap = ImageUtil.cropBitmap(src, 0f, 0f, src.getWidth(), src.getHeight(),
                        ImageUtil.defaultConfig);
                target.destroyDrawingCache();
            }
        }
        return bitmap;
    }

    public String skinPath;

    /**
     * The path is stored even when no theme exists yet, but it only takes effect once a theme is
     * present. Any sounds loaded by SoundManager are unloaded before the new skin is used.
     */
    public void setSkinPath(String path, boolean playMusic) {
        this.skinPath = path;
        if (theme == null) {
            return;
        }
        theme.setSkinPath(path);
        com.android.inputmethod.latin.SoundManager.getInstance().unloadAll();
        if (!TextUtils.isEmpty(skinPath)) {
            if (keyboardView != null) {
                if (playMusic) {
                    // Asset paths lose their "assets/" prefix before playback. For example,
                    // "assets/x" plays the asset "x/res/raw/preview.ogg", while a file path plays
                    // "<path>/res/raw/preview.ogg" straight from disk.
                    if (path.startsWith("assets")) {
                        String assetPath = path.replaceFirst("assets/", "");
                        MusicPlayerUtils.playAssetMusic(App.getInstance(), assetPath
                                + "/res/raw/preview.ogg");
                    } else {
                        MusicPlayerUtils.playMusicFile(path + "/res/raw/preview.ogg");
                    }
                }
                // Frees the view's drawing buffer and installs a new preview listener, so key
                // presses use the new skin.
                keyboardView.releaseBuffer();
                keyboardView.setKeyboardActionListener(new PreviewKeyboardActionListener
                        (keyboardView));
            }
        }
    }

    public void setTapEffect(String path, boolean playMusic) {
        this.tapEffectPath = path;
        if (theme != null) {
            theme.setTapEffectPath(path);
        }
        // A fixed label is sent to the view to trigger the tap effect. The keyboard view is
        // refreshed even when there is no theme to store the path in.
        refreshKeyboard("tap_effect:0:0", playMusic);
    }

    /**
     * Builds a new ThemeSetter from defaultSkinPath and the current background crops, and copies
     * every public style field into it. The key color is worked out from the image only for the
     * built-in borderless button style. The styleIndex is stored for later, to be applied by
     * captureView.
     */
    public void applyPreviewTheme(Context context, int styleIndex) {
        if (context == null) {
            context = App.getInstance();
        }
        // Falls back to the borderless button style and records a statistic, so theme construction
        // always has a path.
        if (defaultSkinPath == null) {
            defaultSkinPath = "assets/button/0_borderless";
            StatisticUtil.recordValue(200397,
                    "updatePreviewTheme fail");
        }
        if (defaultSkinPath.startsWith("assets/")) {
            // An asset path becomes a ResourceTheme and any other path becomes a BitmapTheme. Both
            // receive the crops made by prepareBackground, so that step must run first.
            String assetPath = defaultSkinPath.replace("assets/", "");
            theme = new ResourceTheme(context.getApplicationContext(), assetPath,
                    keyboardBitmap, backgroundBitmap);
        } else {
            theme = new BitmapTheme(context.getApplicationContext(), defaultSkinPath,
                    keyboardBitmap, backgroundBitmap);
        }
        //set key color
        if (TextUtils.equals(defaultSkinPath, "assets/button/0_borderless")) {
            computeKeyColor();
        } else {
            keyColor = 0;
            keyColorAlpha = 0;
            backgroundColor = 0;
        }
        // computeKeyColor only ever sets WHITE or BLACK, and neither is zero. So this branch is
        // skipped only when the key color was never computed, or was reset for a style other than
        // borderless.
        if (keyColor != 0) {
            theme.setKeyColor(keyColor, true);
            theme.setDefaultColor(keyColorAlpha, true);
        } else {
            theme.setKeyColor(-1, false);
            theme.setDefaultColor(Color.parseColor("#B3FFFFFF"), false);
        }
        theme.setPreviewColor(textColor);
        theme.setLastLineColor(iconColor);
        theme.setHorizontalDivider(keyBackground);
        theme.setVerticalDivider(keyBackgroundAlt);
        theme.setCandidateDividerColor(shadowAlpha);
        theme.setFlag(blurBackground);
        theme.setGestureTrailColor(tintColor);
        theme.setIntValue(alpha);
        theme.onThemeChanged();
        theme.setBgEffectEnabled(animated);
        theme.setBgEffectPath(fontFamily);

        // setFont is called after the theme exists because it writes straight to theme.
        if (!TextUtils.isEmpty(fontPath)) {
            setFont(fontPath, true);
        }

        // The cast works because this.theme is passed in as the ThemeApi. A new theme object
        // always passes the same-instance check in applyTheme.
        applyTheme((ThemeApi) theme);
        this.styleIndex = styleIndex;
        // When no background color was derived, a BitmapTheme supplies one from its
        // "keyboard"/"key_color" resource lookup.
        if (backgroundColor == 0 && theme instanceof BitmapTheme) {
            backgroundColor = ((AbstractTheme) theme).getResourceId("keyboard", "key_color");
        }
    }

    /**
     * Styles 1 to 3 replace both the normal and the alternate key background with one preview
     * drawable and notify ThemeManager2 directly. Style 0 and any other value leave the theme's
     * own key backgrounds alone. For styles 1 to 3, theme must already exist.
     */
    private void applyKeyBackground() {
        switch (styleIndex) {
            case 1:
                theme.setKeyBackgroundDrawable(App.getInstance().getResources()
                        .getDrawable(R.drawable.skin_preview_white_default_keyboard_key_background));
                theme.setAltKeyBackgroundDrawable(App.getInstance().getResources()
                        .getDrawable(R.drawable.skin_preview_white_default_keyboard_key_background));
                ThemeManager2.getInstance().notifyThemeChanged();
                break;
            case 2:
                theme.setKeyBackgroundDrawable(App.getInstance().getResources()
                        .getDrawable(R.drawable.skin_preview_black_default_keyboard_key_background));
                theme.setAltKeyBackgroundDrawable(App.getInstance().getResources()
                        .getDrawable(R.drawable.skin_preview_black_default_keyboard_key_background));
                ThemeManager2.getInstance().notifyThemeChanged();
                break;
            case 3:
                theme.setKeyBackgroundDrawable(App.getInstance().getResources()
                        .getDrawable(R.drawable.skin_preview_line_default_keyboard_key_background));
                theme.setAltKeyBackgroundDrawable(App.getInstance().getResources()
                        .getDrawable(R.drawable.skin_preview_line_default_keyboard_key_background));
                ThemeManager2.getInstance().notifyThemeChanged();
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * Loads font.ttf, or else font.otf, from an asset folder or a disk folder. Any exception while
     * loading gives a null typeface, which is still passed to the theme. theme must not be null.
     */
    public void setFont(String path, boolean refresh) {
        this.fontPath = path;
        Typeface typeface = null;
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                // prefer font.ttf, fall back to font.otf
                if (fontPath.startsWith("assets")) {
                    String assetPath = path.replaceFirst("assets/", "");
                    String fontFile = assetPath + File.separator + "font.ttf";
                    if (!FileUtils.isAssetExits(App.getInstance(), fontFile)) {
                        fontFile = assetPath + File.separator + "font.otf";
                    }
                    typeface = Typeface.createFromAsset(App.getInstance().getAssets(), fontFile);
                } else {
                    String fontFile = path + File.separator + "font.ttf";
                    if (!FileUtils.checkFileExist(fontFile)) {
                        fontFile = path + File.separator + "font.otf";
                    }
                    typeface = Typeface.createFromFile(fontFile);
                }
            } catch (Exception e) {
                typeface = null;
            }
        }

        // Runs even when fontPath is empty, so clearing the path also clears the typeface.
        theme.setTypeface(typeface);
        if (refresh) {
            refreshPreview();
        }
    }

    /**
     * Center-crops src to the preview's aspect ratio, counting the bottom padding. It keeps the
     * top band, the padding's share of the crop height, as the candidate background, and the full
     * crop as the keyboard background. Example: width 1080, height 800, padding 120 gives
     * 1080x920. A 1000x1000 source then gives a crop of 1000x851 at y 74, and a band 111 high.
     */
    private void prepareBackground(Bitmap src, @NonNull Context context) {
        if (keyboardBitmap != null) {
            // Old crops are recycled first, even when the new source is unusable. In that case the
            // method returns with no new crops made.
            keyboardBitmap.recycle();
        }
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }
        if (src == null || src.isRecycled()) {
            return;
        }
        final int padding = KeyboardHeightManager.getBottomPadding(context);
        int srcWidth = src.getWidth(), srcHeight = src.getHeight();
        int desWidth = width, desHeight = height + padding;
        float ratioDes = desWidth * 1f / desHeight;
        float ratioSrc = srcWidth * 1f / srcHeight;
        // center-crop the source to the keyboard's aspect ratio
        int newWidth, newHeight, newBottomPadding;
        // A destination wider than the source keeps the full source width and trims top and
        // bottom. Otherwise it keeps the full height and trims the sides. Integer division rounds
        // the derived sizes down.
        if (ratioDes > ratioSrc) {
            newWidth = srcWidth * desWidth / desWidth;
            newHeight = srcWidth * desHeight / desWidth;
            newBottomPadding = srcWidth * padding / desWidth;
        } else {
            newHeight = srcHeight * desHeight / desHeight;
            newWidth = srcHeight * desWidth / desHeight;
            newBottomPadding = srcHeight * padding / desHeight;
        }

        // Offsets center the crop window. They are zero on the axis that was kept in full.
        int offsetX = (srcWidth - newWidth) / 2;
        int offsetY = (srcHeight - newHeight) / 2;

        if (blurBackground) {
            Bitmap bitmap = ImageUtil.cropBitmap(src,
                    offsetX,
                    offsetY,
                    newWidth,
                    newBottomPadding);
            // The blurred copy gets a translucent dark fill drawn over it. The unblurred band is
            // recycled afterward, since only the blurred result is kept.
            Bitmap dst = BitmapBlur.blur(context.getApplicationContext(), bitmap, 220);
            new Canvas(dst).drawColor(Color.parseColor("#41000000"));
            bitmap.recycle();
            backgroundBitmap = dst;
        } else {
            backgroundBitmap = ImageUtil.cropBitmap(src, offsetX, offsetY, newWidth,
                    newBottomPadding);
        }
        // The keyboard crop covers the whole crop window, including the band used for the
        // candidate background.
        keyboardBitmap = ImageUtil.cropBitmap(src, offsetX, offsetY, newWidth, newHeight);
    }

    /**
     * Takes ownership of src. The order matters: prepareBackground makes the crops that the theme
     * constructor needs, and createPreviewView must run before applyPreviewTheme so that
     * applyTheme finds both views and pushes the theme.
     */
    public void showPreview(Bitmap src, @NonNull Context context, ViewGroup container) {
        if (this.previewBitmap != null) {
            this.previewBitmap.recycle();
        }
        this.previewBitmap = src;

        prepareBackground(this.previewBitmap, context);
        // The icon color is cleared on each new preview, so a color from an earlier image is not
        // carried over.
        this.iconColor = null;
        View view = createPreviewView(context.getApplicationContext(),
                KeyboardHeightManager.getScreenWidth(App.getInstance()),
                KeyboardHeightManager.getKeyboardHeightWithPadding(App.getInstance()));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        container.addView(view, params);
        applyPreviewTheme(context, 0);
    }

    /**
     * Shrinks the keyboard crop to 36 px wide before the darkness test, to keep it cheap. Dark
     * images get white keys and light images get black keys. keyColorAlpha is the same color at
     * alpha 179 of 255, about 70 percent.
     */
    private void computeKeyColor() {
        if (keyboardBitmap == null || keyboardBitmap.isRecycled()) {
            return;
        }
        Bitmap bitmap = ImageUtil.scaleBitmapToWidth(keyboardBitmap, 36);
        boolean isDark = ColorUtils.isDark(bitmap);
        bitmap.recycle();
        if (isDark) {
            keyColor = Color.WHITE;
        } else {
            keyColor = Color.BLACK;
        }
        keyColorAlpha = ColorUtils.getAlphaColor(keyColor, 179);
        backgroundColor = keyColor;
    }


    /**
     * Pairs a label with an index. These pairs are the items of the pendingEffects queue.
     */
    public static final class LabelEntry {
        public String label;
        public int index;

        public LabelEntry(String label, int index) {
            this.label = label;
            this.index = index;
        }
    }


    /**
     * Does all file and image work for saving a skin off the UI thread, then applies it and closes
     * the activity. The activity is held through a SoftReference, and the thread owns and recycles
     * both bitmaps it is given.
     */
    public static final class SkinApplyThread extends Thread {

        private final SoftReference<Activity> activityRef;
        private final Bitmap previewBitmap;
        private final Bitmap backgroundBitmap;
        private final int skinIndex;
        private final String assetPath;
        private final Integer keyColorValue, textColorValue, iconColorValue;
        private final String fontDir, fontName;
        private final boolean candidateBlur;
        private final String candidateBgName, convenientName;
        private final boolean blurEnabled, lightTheme, hasFont;
        private final int borderWidth, keyHeight, labelColor, shadowColor, keyAlpha;
        private final String soundPath, skinId;

        public SkinApplyThread(Activity activity,
                               Bitmap previewBitmap,
                               Bitmap backgroundBitmap,
                               int skinIndex,
                               String assetPath,
                               Integer keyColorValue,
                               Integer textColorValue,
                               String fontDir,
                               String fontName,
                               Integer iconColorValue,
                               boolean candidateBlur,
                               int keyAlpha,
                               String candidateBgName,
                               String convenientName,
                               boolean blurEnabled,
                               int borderWidth,
                               int keyHeight,
                               boolean lightTheme,
                               int labelColor,
                               boolean hasFont,
                               String soundPath,
                               int shadowColor,
                               String skinId) {
            this.activityRef = new SoftReference<>(activity);
            this.previewBitmap = previewBitmap;
            this.backgroundBitmap = backgroundBitmap;
            this.skinIndex = skinIndex;
            this.assetPath = assetPath;
            this.keyColorValue = keyColorValue;
            this.textColorValue = textColorValue;
            this.fontDir = fontDir;
            this.fontName = fontName;
            this.iconColorValue = iconColorValue;
            this.candidateBlur = candidateBlur;
            this.keyAlpha = keyAlpha;
            this.candidateBgName = candidateBgName;
            this.convenientName = convenientName;
            this.blurEnabled = blurEnabled;
            this.borderWidth = borderWidth;
            this.keyHeight = keyHeight;
            this.lightTheme = lightTheme;
            this.labelColor = labelColor;
            this.hasFont = hasFont;
            this.soundPath = soundPath;
            this.shadowColor = shadowColor;
            this.skinId = skinId;
        }

        @Override
        public void run() {
            // If the activity is gone or either bitmap is missing, the thread exits at once. It
            // does not set a result, finish the activity or recycle anything.
            Activity activity = activityRef.get();
            if (activity == null || backgroundBitmap == null || previewBitmap == null) {
                return;
            }

            if (TimeTracker.TIME_DEBUG) {
                Bundle bundle = new Bundle();
                bundle.putInt("mPreview", previewBitmap.getByteCount());
                bundle.putString("mPreview-config", previewBitmap.getConfig().name());
                bundle.putInt("mBackground", backgroundBitmap.getByteCount());
                bundle.putString("mBackground-config", backgroundBitmap.getConfig().name());
                TimeTracker.startTrack("event_apply_skin", bundle);
            }

            SkinEntry entry = null;
            // This block is the only place the thread's fields are linked to CustomSkinConfig
            // fields. The link is made by assignment here, not by matching names, so check this
            // block before renaming or reordering either side.
            CustomSkinConfig config = new CustomSkinConfig();
            config.bitmap = previewBitmap;
            config.thumbnail = backgroundBitmap;
            config.buttonType = assetPath;
            config.keyColor = skinIndex;
            config.hintKeyColor = labelColor;
            config.lastLineBackgroundAlpha = keyColorValue;
            config.dividerAlpha = textColorValue;
            config.lastLineBackground = iconColorValue;
            config.dividerHorizontalColor = fontDir;
            config.dividerVerticalColor = fontName;
            config.enableCandidateBackground = candidateBlur;
            config.dividerColor = keyAlpha;
            config.tapEffectEnabled = candidateBgName;
            config.resourcePath = convenientName;
            config.keyPreview = blurEnabled;
            config.keyBackgroundOpacity = borderWidth;
            config.keyBackgroundBrightness = keyHeight;
            config.moreKeyBackgroundEnabled = lightTheme;
            config.enableBgEffect = hasFont;
            config.bgEffectPath = soundPath;
            config.functionKeyColor = shadowColor;

            config.previewPath = skinId;

            // The space bar uses the key color only for the built-in borderless button style.
            config.spaceBarUseKeyColor = TextUtils.equals("assets/button/0_borderless", assetPath);

            // If either bitmap was recycled or no button path was given, no files are written and
            // entry stays null. The thread still recycles the bitmaps and finishes the activity
            // with RESULT_OK and an empty bundle.
            if (config.bitmap != null && !config.bitmap.isRecycled()
                    && config.thumbnail != null && !config.thumbnail.isRecycled()
                    && config.buttonType != null) {

                // A random UUID names the skin folder. The derived title, author and description
                // strings are used below as the drawable file names of the banner, the icon and
                // the full preview.
                config.skinName = UUID.randomUUID().toString();
                config.skinTitle = "skin_" + config.skinName + "_box";
                config.skinAuthor = "skin_" + config.skinName + "_icon";
                config.skinDescription = "skin_" + config.skinName + "_share";

                AccountInfo accountInfo = AccountManager2.getInstance().loadAccountInfo();
                // Skins are stored per account under an external "gallery" folder.
                String accountDir = AccountInfo.accountDirName(accountInfo, true);
                File externalDir = ExternalStrageUtil.getExternalFilesDir(activity,
                        accountDir + "gallery");
                File skinDir = new File(externalDir, config.skinName);
                File drawableDir = new File(externalDir + File.separator + config.skinName
                        + File.separator + "res"
                        + File.separator + "drawable");

                // res/drawable is made inside the skin folder, because every image below is saved
                // there.
                skinDir.mkdirs();
                drawableDir.mkdirs();

                // The button style is copied first, then the tap effect, then extra resources,
                // then the preview sound folder into res/raw. Each source can come from assets,
                // with the "assets/" prefix removed, or from a disk folder.
                if (config.buttonType.startsWith("assets/")) {
                    FileUtils.copyAssetPath(activity,
                            config.buttonType.replace("assets/", ""),
                            skinDir.toString());
                } else {
                    FileUtils.copyDir(config.buttonType, skinDir.toString());
                }

                if (!TextUtils.isEmpty(config.tapEffectEnabled)) {
                    if (config.tapEffectEnabled.startsWith("assets/")) {
                        FileUtils.copyAssetPath(activity, config.tapEffectEnabled.replace("assets/", ""), skinDir.toString());
                    } else {
                        FileUtils.copyDir(config.tapEffectEnabled, skinDir.toString());
                    }
                }

                if (!TextUtils.isEmpty(config.resourcePath)) {
                    if (config.resourcePath.startsWith("assets/")) {
                        config.copyAssetResources(activity, config.resourcePath, skinDir.toString());
                    } else {
                        config.mergeRawResources(config.resourcePath, skinDir.toString());
                    }
                }

                if (!TextUtils.isEmpty(config.previewPath)) {
                    if (config.previewPath.startsWith("assets/")) {
                        FileUtils.copyAssetPath(activity, config.previewPath.replace("assets/", ""), skinDir.toString() + "/res/raw");
                    } else {
                        FileUtils.copyDir(config.previewPath, skinDir.toString() + "/res/raw");
                    }
                }

                // Each background image below is saved twice: once for the screen-width keyboard
                // with its number-row height, and once for the current keyboard size. The two
                // suffixes keep the file names apart.
                String suffix = KeyboardHeightManager.buildResourceSuffix(activity, true);
                String suffixNoSymbol = KeyboardHeightManager.buildResourceSuffix(activity, false);

                // The untouched preview bitmap is saved both as apk_banner_preview and under the
                // description name.
                ImageUtil.saveBitmapToDir(config.bitmap, drawableDir.getAbsolutePath(),
                        "apk_banner_preview");
                ImageUtil.saveBitmapToDir(config.bitmap, drawableDir.getAbsolutePath(),
                        config.skinDescription);

                int padding = KeyboardHeightManager.getBottomPadding(activity);

                // Uses the same center-crop rule as prepareBackground. Here the target is the
                // screen width by the number-row height, and the padding is not added to that
                // height.
                Bitmap thumbnail = config.thumbnail;
                int srcWidth = thumbnail.getWidth(), srcHeight = thumbnail.getHeight();
                int desWidth = KeyboardHeightManager.getScreenWidth(activity);
                int desHeight = KeyboardHeightManager.getHeightWithNumberRow(activity);
                float ratioDes = desWidth * 1f / desHeight;
                float ratioSrc = srcWidth * 1f / srcHeight;
                int newWidth, newHeight, newBottomPadding;
                if (ratioDes > ratioSrc) {
                    newWidth = srcWidth * desWidth / desWidth;
                    newHeight = srcWidth * desHeight / desWidth;
                    newBottomPadding = srcWidth * padding / desWidth;
                } else {
                    newHeight = srcHeight * desHeight / desHeight;
                    newWidth = srcHeight * desWidth / desHeight;
                    newBottomPadding = srcHeight * padding / desHeight;
                }

                int offsetX = (srcWidth - newWidth) / 2;
                int offsetY = (srcHeight - newHeight) / 2;


                // The candidate strip is the top band of the crop. With enableCandidateBackground
                // it is blurred and given a dark fill and then a light fill. Without it, it is
                // saved unblurred.
                if (config.enableCandidateBackground) {
                    Bitmap candidateBitmap = ImageUtil.cropBitmap(thumbnail, offsetX, offsetY,
                            newWidth, newBottomPadding);

                    // blur
                    Bitmap blurDst = BitmapBlur.blur(activity, candidateBitmap, 220);

                    Canvas canvas = new Canvas(blurDst);
                    canvas.drawColor(Color.parseColor("#32000000"));
                    canvas.drawColor(Color.parseColor("#20ffffff"));

                    ImageUtil.saveBitmapToDir(blurDst, drawableDir.getAbsolutePath(),
                            "skin_candidate_background" + suffixNoSymbol);

                    blurDst.recycle();
                    candidateBitmap.recycle();
                } else {
                    Bitmap scaleBitmap = ImageUtil.cropBitmap(thumbnail, offsetX, offsetY, newWidth,
                            newBottomPadding);
                    ImageUtil.saveBitmapToDir(scaleBitmap, drawableDir.getAbsolutePath(),
                            "skin_candidate_background" + suffixNoSymbol);
                    scaleBitmap.recycle();
                }

                // The convenient background is the part of the crop below the candidate band, and
                // it is always blurred. For example, a crop 851 high with a band of 111 gives 740
                // rows starting just below the band.
                Bitmap cBitmap =
                        ImageUtil.cropBitmap(thumbnail, offsetX, offsetY + newBottomPadding, newWidth,
                                newHeight - newBottomPadding);

                Bitmap cdst = BitmapBlur.blur(activity, cBitmap, 220);
                Canvas canvas = new Canvas(cdst);
                canvas.drawColor(Color.parseColor("#32000000"));
                canvas.drawColor(Color.parseColor("#20ffffff"));

                ImageUtil.saveBitmapToDir(cdst, drawableDir.getAbsolutePath(),
                        "skin_convenient_background" + suffixNoSymbol);
                cdst.recycle();
                cBitmap.recycle();

                // This first keyboard background is the full crop, including the candidate band.
                Bitmap kBitmap =
                        ImageUtil.cropBitmap(thumbnail, offsetX, offsetY, newWidth, newHeight);
                ImageUtil.saveBitmapToDir(kBitmap, drawableDir.getAbsolutePath(),
                        "skin_keyboard_background" + suffixNoSymbol);
                kBitmap.recycle();

                int currentWidth = KeyboardHeightManager.getCurrentScreenWidth(activity);
                int currentHeight = KeyboardHeightManager.getPaddedKeyboardHeight(activity);
                int desBottomPadding = KeyboardHeightManager.getUpdatedBottomPadding(activity);
                // A mutable copy is resized so the thumbnail itself stays intact. If the resize
                // gives null or an empty bitmap, the second set of images is skipped.
                Bitmap temp = thumbnail.copy(thumbnail.getConfig(), true);
                Bitmap result = ImageUtil.resizeBitmap(temp, currentWidth, currentHeight);
                if (result != null && result.getWidth() > 0 && result.getHeight() > 0) {
                    int rSrcWidth = result.getWidth(), rSrcHeight = result.getHeight();
                    float rRatioSrc = rSrcWidth * 1f / rSrcHeight;
                    // The band height is worked out again for the resized image, with the updated
                    // padding. Note that ratioDes, desWidth and desHeight still come from the
                    // number-row sizing above.
                    if (ratioDes > rRatioSrc) {
                        newBottomPadding = rSrcWidth * desBottomPadding / desWidth;
                    } else {
                        newBottomPadding = rSrcHeight * desBottomPadding / desHeight;
                    }
                    int actualHeight = newBottomPadding;
                    if (config.enableCandidateBackground) {
                        Bitmap copy = ImageUtil.cropBitmap(result, 0, 0, result.getWidth(),
                                actualHeight);
                        Bitmap bdst = BitmapBlur.blur(activity, copy, 220);
                        Canvas rCanvas = new Canvas(bdst);
                        rCanvas.drawColor(Color.parseColor("#32000000"));
                        rCanvas.drawColor(Color.parseColor("#25ffffff"));
                        ImageUtil.saveBitmapToDir(bdst, drawableDir.getAbsolutePath(),
                                "skin_candidate_background" + suffix);
                        copy.recycle();
                    } else {
                        Bitmap bmp = ImageUtil.cropBitmap(result, 0f, 0f, result.getWidth(),
                                actualHeight);
                        ImageUtil.saveBitmapToDir(bmp,
                                drawableDir.getAbsolutePath(),
                                "skin_candidate_background" + suffix);
                        bmp.recycle();
                    }

                    // In this second set, the convenient and keyboard backgrounds both start below
                    // the band and cover the same region. Only the convenient one is blurred.
                    Bitmap convenient = ImageUtil.cropBitmap(result, 0, actualHeight,
                            result.getWidth(),
                            result.getHeight() - actualHeight);
                    Bitmap cbdst = BitmapBlur.blur(activity, convenient, 220);
                    Canvas rCanvas = new Canvas(cbdst);
                    rCanvas.drawColor(Color.parseColor("#32000000"));
                    rCanvas.drawColor(Color.parseColor("#25ffffff"));
                    ImageUtil.saveBitmapToDir(cbdst, drawableDir.getAbsolutePath(),
                            "skin_convenient_background" + suffix);

                    Bitmap keyboard = ImageUtil.cropBitmap(result, 0, actualHeight,
                            result.getWidth(),
                            result.getHeight() - actualHeight);
                    ImageUtil.saveBitmapToDir(keyboard, drawableDir.getAbsolutePath(),
                            "skin_keyboard_background" + suffix);

                    keyboard.recycle();
                }

                // box image scaled to a fixed width
                int pWidth = config.bitmap.getWidth();
                int pHeight = config.bitmap.getHeight();
                Matrix matrix = new Matrix();
                float dstWidth = 483f;
                // The scale is uniform, so the aspect ratio is kept. For example, a 966 px wide
                // preview is scaled by 0.5 to 483 px, and its height halves.
                float scaleX = dstWidth / pWidth;
                matrix.postScale(scaleX, scaleX);
                Bitmap combine =
                        Bitmap.createBitmap(config.bitmap, 0, 0, pWidth, pHeight,
                                matrix,
                                false);
                // The full-size crop gives a separate bitmap to save, and the scaled one is then
                // recycled.
                Bitmap banner = ImageUtil.cropBitmap(combine, 0, 0, combine.getWidth(),
                        combine.getHeight());
                ImageUtil.saveBitmapToDir(banner, drawableDir.getAbsolutePath(),
                        config.skinTitle);

                banner.recycle();
                combine.recycle();

                // icon image cropped from the center of the scaled preview
                Matrix iconMatrix = new Matrix();
                // The scale is not uniform: the preview is stretched to 493x367. The 230x230
                // square is centered horizontally and moved 13 px up from center. That is x =
                // (493-230)/2 = 131 and y = (367-230)/2-13 = 55.
                float iconScaleX = 493f / pWidth, iconScaleY = 367f / pHeight;
                iconMatrix.postScale(iconScaleX, iconScaleY);
                Bitmap scaledIcon =
                        Bitmap.createBitmap(config.bitmap, 0, 0, pWidth, pHeight, iconMatrix,
                                false);
                Bitmap bmp =
                        ImageUtil.cropBitmap(scaledIcon,
                                (scaledIcon.getWidth() - 230) / 2,
                                (scaledIcon.getHeight() - 230) / 2 - 13,
                                230f, 230f);
                ImageUtil.saveBitmapToDir(bmp, drawableDir.getAbsolutePath(), config.skinAuthor);
                bmp.recycle();
                scaledIcon.recycle();

                // The skin config is written only after every image and copied resource is in
                // place in the skin folder.
                config.writeSkinConfig(activity, skinDir, config.thumbnail);

                CustomSkinEntry customSkinEntry = new CustomSkinEntry(config.skinName);
                entry = customSkinEntry;
            }

            final SkinEntry finalEntry = entry;
            // Backup, and cloud sync for a logged-in account, are queued on the single worker.
            // They do nothing when no entry was created.
            WorkerThreadPool.getInstance().executeInSingle(new Runnable() {
                @Override
                public void run() {
                    if (null != finalEntry) {
                        CustomSkinBackupHelper.backupSkin(finalEntry.skinName);
                        if (AccountManager2.getInstance().isLoggedIn()) {
                            CloudSkinManager.getInstance().syncSkin((CustomSkinEntry) finalEntry);
                        }
                    }
                }
            }, 10);
            // The new skin is applied and recorded with the current time before the activity is
            // closed.
            if (null != entry) {
                entry.applyTheme(activity, 4);
                LocalSkinDao dao = new LocalSkinDao(activity);
                dao.saveSkin(new LocalSkin(entry.skinName, System.currentTimeMillis()));
            }

            // Both bitmaps are recycled on every path past the first guard. Callers must not use
            // them after starting this thread.
            previewBitmap.recycle();
            backgroundBitmap.recycle();
            Bundle bundle = new Bundle();
            // The result carries the skin id and its stat key only when a skin was created.
            // Otherwise the extras bundle is empty.
            if (entry != null) {
                bundle.putString("id", entry.skinName);
                activity.getBaseContext();
                bundle.putString("title", entry.getStatKey());
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // The result is set and the activity finished directly from this worker thread, and
            // the result is RESULT_OK whether or not a skin was made.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            StatisticUtil.recordId(100595);
            if (TimeTracker.TIME_DEBUG) {
                TimeTracker.endTrack("event_apply_skin", null);
            }
        }
    }
}
