/*
 * Binds one keyboard-layout preview per LayoutWrapper in a horizontal list and tracks which
 * position is highlighted. For each item it builds a KdbPreviewImgVo from the subtype, layout,
 * theme and keyboard options. If KdbLayoutDao reports that key and a matching image file is found,
 * the image is shown. Otherwise a live preview keyboard is inflated, a loading state is shown
 * through Task2, and the keyboard is built on the UI thread. On its first pre-draw the view is
 * captured and saved in the background, so later binds can use the file. Item clicks go to
 * itemClickListener, and setSelectedPosition rebinds everything when the highlight moves.
 */
package com.baidu.simeji.kdblayout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.compat.EditorInfoCompatUtils;
import com.android.inputmethod.keyboard.Keyboard;
import com.android.inputmethod.keyboard.KeyboardId;
import com.android.inputmethod.keyboard.KeyboardLayoutUtils;
import com.android.inputmethod.keyboard.LayoutSetIds;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.InputAttributes;
import com.android.inputmethod.latin.utils.LocaleLayoutUtils;
import com.baidu.global.lib.task.Task2;
import bolts.Continuation;
import bolts.Task;
import com.baidu.simeji.App;
import com.baidu.alredor.KeyboardEvents;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.inputmethod.subtype.Subtype;
import com.baidu.alredor.inputmethod.subtype.SubtypeGroup;
import com.baidu.simeji.inputmethod.subtype.SubtypeManager;
import com.baidu.simeji.inputview.KeyboardContainer;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.simeji.inputview.KeyboardRegion;
import com.baidu.simeji.inputview.candidate.CandidateMenuView;
import com.baidu.simeji.preferences.AlredorMultiProcessPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.theme.drawable.DrawableLoader;
import com.baidu.simeji.widget.RecyclerItemClickListener;
import com.baidu.alredor.kdblayout.KdbLayoutDao;
import com.baidu.alredor.kdblayout.KdbPreviewCaptureTask;
import com.baidu.alredor.kdblayout.KdbPreviewImgUtils;
import com.baidu.alredor.kdblayout.KdbPreviewSaveTask;
import com.zalbetia.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Horizontal list of keyboard layout previews; shows a cached preview image when one exists,
 * otherwise renders a live keyboard and saves a snapshot of it.
 */
public final class KbdLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Checked once at construction and passed to every save task.
     */
    boolean isSdCardAvailable;
    private float itemMargin;
    boolean isNumberRowEnabled;
    boolean isSymbolEnabled;
    /**
     * Preview size in pixels: the width comes from resources, and the height is scaled from the
     * real keyboard.
     */
    int previewWidth;
    int previewHeight;

    private boolean isFullScreen;
    private boolean isLanguageMode;

    private boolean isDynamicKeyboard;
    private int keyboardWidth;
    private int keyboardHeight;

    private Context context;
    Subtype inputSubtype;
    SubtypeGroup mixedInput;
    private String themeId;

    /**
     * Index of the highlighted item, or -1 for none; the activity reads it directly on confirm.
     */
    int selectedPosition;

    private LayoutInflater inflater;
    private ArrayList<LayoutWrapper> layouts;

    public RecyclerItemClickListener itemClickListener;

    /**
     * Reads preferences, screen width and keyboard height once, so later changes are not seen
     * until a new adapter is built. A null list becomes an empty one, giving zero items.
     */
    public KbdLayoutAdapter(Context context, boolean isLanguageMode, ArrayList<LayoutWrapper> layouts, Subtype subtype, SubtypeGroup mixedInput, String themeId, int selectedPosition) {
        if (layouts == null) {
            this.layouts = new ArrayList<>();
        } else {
            this.layouts = layouts;
        }
        notifyDataSetChanged();
        this.isLanguageMode = isLanguageMode;
        this.inputSubtype = subtype;
        this.mixedInput = mixedInput;
        this.themeId = themeId;
        this.context = context;

        inflater = LayoutInflater.from(context);
        Resources resources = context.getResources();
        itemMargin = resources.getDimension(R.dimen.kbd_preview_layout_margin);
        isFullScreen = false;
        isSdCardAvailable = ExternalStrageUtil.checkSDCardAvailable();
        isNumberRowEnabled = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_number_row_enabled", false);
        isSymbolEnabled = AlredorMultiProcessPreference.getBooleanPreference(context, "key_symbol_enabled", false);
        isDynamicKeyboard = AlredorMultiProcessPreference.getBooleanPreference(App.getInstance(), "key_keyboard_dynamic", false);
        keyboardWidth = KeyboardHeightManager.getScreenWidth(App.getInstance());
        // Height of the real keyboard without its bottom padding; the number row or dynamic
        // keyboard preference selects the height that includes the extra row.
        keyboardHeight = KeyboardHeightManager.getHeightWithPadding(App.getInstance(), isNumberRowEnabled || isDynamicKeyboard) - KeyboardHeightManager.getBottomPadding(App.getInstance());
        if (isFullScreen) {
            keyboardHeight -= KeyboardHeightManager.twentyDp;
        }
        previewWidth = (int) resources.getDimension(R.dimen.kbd_preview_layout_width);
        // Preview keeps the keyboard's aspect ratio
        previewHeight = (int) ((float) previewWidth / (float) keyboardWidth * (float) keyboardHeight);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_kdb_layout, parent, false);
        return new PreviewViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        String layout = layouts.get(position).layout;
        String name = inputSubtype.name;

        // One size serves both the cached image and the live keyboard, centred horizontally in the
        // container.
        final FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(previewWidth, previewHeight);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        final boolean isMixMode = mixedInput != null;

        final String themeId = this.themeId;
        final boolean isSymbolEnable = this.isSymbolEnabled;
        final boolean isNumberRowEnable = this.isNumberRowEnabled;
        final boolean isFullScreen = this.isFullScreen;
        final int kdbHeight = this.keyboardHeight;
        // Collects the values that identify this preview; the same object is looked up in the
        // cache and later handed to the save task.
        final KdbPreviewImgVo vo = new KdbPreviewImgVo();
        vo.subtypeName = name;
        vo.layoutName = layout;
        vo.themeId = themeId;
        vo.isSymbolEnable = isSymbolEnable;
        vo.isNumberRowEnable = isNumberRowEnable;
        vo.isFullScreen = isFullScreen;
        vo.isMixMode = isMixMode;
        vo.kdbHeight = kdbHeight;
        final boolean isSelected;
        if (selectedPosition == position) {
            isSelected = true;
        } else {
            isSelected = false;
        }

        PreviewViewHolder viewHolder = (PreviewViewHolder) holder;
        boolean showsCachedImage = false;
        // Cache path: the DAO must report the key and the file must exist in one of the two
        // directories. If either test fails, the live keyboard path below runs.
        if (KdbLayoutDao.getInstance().exists(vo)) {
            String imageName = KdbPreviewImgUtils.getImageFileName(vo);
            String relativePath = KdbPreviewImgUtils.getImageDirName(vo) + imageName;
            // Look in the primary directory first, then the secondary one; the found path is kept in imagePath
            if (FileUtils.checkFileExist(KdbPreviewImgUtils.unusedPath = KdbPreviewImgUtils.getExternalDirPath() + relativePath)
                    || FileUtils.checkFileExist(KdbPreviewImgUtils.unusedPath = KdbPreviewImgUtils.getInternalDirPath() + relativePath)) {
                ImageView imageView = (ImageView) View.inflate(context, R.layout.item_kbd_img_layout, null);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                // Clears whatever an earlier bind of this recycled holder put in the container.
                viewHolder.previewContainer.removeAllViews();
                // Decodes from whichever path the check above assigned last. That is the external
                // path if it existed, else the internal one, because || stops at the first true
                // test.
                Bitmap bitmap = DrawableLoader.decodeBitmap(KdbPreviewImgUtils.unusedPath, previewWidth, 0);
                imageView.setImageBitmap(bitmap);
                viewHolder.previewContainer.addView(imageView, param);
                viewHolder.chooseViewBg.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                viewHolder.chooseView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                showsCachedImage = true;
            }
        }

        if (!showsCachedImage) {
            // Live path: the region is inflated under the keyboard theme and attached at once, and
            // the continuation fills in its keyboard later.
            final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.KeyboardTheme_Alredor);
            final KeyboardRegion region = (KeyboardRegion) View.inflate(wrapper, R.layout.item_preview_keyboard, null);
            final KeyboardContainer container = (KeyboardContainer) region.findViewById(R.id.preview_keyboard_container);
            final MainKeyboardView view = (MainKeyboardView) region.findViewById(R.id.preview_keyboard);
            view.setPreview(true);
            view.setKeyboardViewParent(container);
            final CandidateMenuView candidateMenuView = (CandidateMenuView) region.findViewById(R.id.candidate_menu_view);

            final String finalLayout = layout;

            // The first step shows the loading overlay and hides the selection marks while the
            // keyboard is built.
            Task2.call(new Callable<Object>() {
                @Override
                public Object call() {
                    PreviewViewHolder viewHolder = (PreviewViewHolder) holder;
                    viewHolder.loadingLayout.setVisibility(View.VISIBLE);
                    viewHolder.chooseViewBg.setVisibility(View.GONE);
                    viewHolder.chooseView.setVisibility(View.GONE);
                    viewHolder.chooseView.setVisibility(View.GONE);
                    return null;
                }
            }).continueWith(new Continuation() {
                @Override
                public Object then(Task task) {
                    // Runs on the UI thread after the loading step. selectedPosition is read again
                    // here, so a tap made in between shows the right highlight.
                    final boolean isSelected = selectedPosition == position;
                    candidateMenuView.setNoRedPoint(true);
                    candidateMenuView.setInPreview(true);
                    // Built from an empty EditorInfo, so no real field's options shape the
                    // preview; the geometry is the preview size, not the full keyboard.
                    LayoutSetIds.Builder param = new LayoutSetIds.Builder(wrapper, new EditorInfo());
                    param.setKeyboardGeometry(previewWidth, previewHeight);
                    LocaleLayoutUtils.loadLocaleLayoutMap(wrapper);
                    Subtype subtype = inputSubtype;
                    // Locale.ENGLISH keeps the lower-casing independent of the device locale.
                    String layout = finalLayout.toLowerCase(Locale.ENGLISH);
                    boolean isAsciiCapable = subtype.isAsciiCapable();
                    boolean forceAscii = InputAttributes.inPrivateImeOptions(wrapper.getPackageName(), "forceAscii", param.params.editorInfo);
                    boolean asciiCapable = EditorInfoCompatUtils.hasFlagForceAscii(param.params.editorInfo.imeOptions) || forceAscii;
                    // Fall back to the default subtype when ASCII input is forced but this subtype cannot provide it
                    if (asciiCapable && !isAsciiCapable) {
                        subtype = SubtypeManager.getDefaultSubtype();
                    }
                    param.setSubtype(subtype);
                    // The layout set resource name comes from the subtype name and the lower-cased
                    // layout.
                    param.params.layoutSetName = new StringBuilder("keyboard_layout_set_").append(KeyboardLayoutUtils.mapLanguageToLayout(subtype.name, layout)).toString();
                    // The preview leaves out the settings key, extra keys and the voice key.
                    // Number row and symbol hints follow the preferences read in the constructor.
                    param.params.noSettingsKey = true;
                    if (null != mixedInput) {
                        param.setMixedInputFamilies(mixedInput.getEnabledNames());
                    }
                    param.setNumberRowEnabled(isNumberRowEnabled);
                    param.setExtraKeysEnabled(false);
                    param.setSymbolHintEnabled(isSymbolEnabled);
                    param.setVoiceInputKeyEnabled(false);
                    param.setMultipleSubtypesEnabled(SubtypeManager.isMultipleSubtypes());

                    // Only the alphabet keyboard is shown in the preview.
                    final Keyboard keyboard = param.build().getKeyboard(KeyboardId.ELEMENT_ALPHABET, false);
                    region.setBackgroundColor(Color.TRANSPARENT);
                    view.setKeyboard(keyboard);
                    // Red points and touch input are off for the preview; the hardware flag is set
                    // only from Lollipop (API 21) on.
                    view.setRedPointEnabled(false);
                    view.setHardWare(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
                    view.setTouchDisable(true);
                    KeyboardEvents.bindViews(null, region, container, view);
                    PreviewViewHolder viewHolder = (PreviewViewHolder) holder;
                    viewHolder.loadingLayout.setVisibility(View.GONE);
                    viewHolder.chooseViewBg.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                    viewHolder.chooseView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
                    // Once the keyboard has been laid out, capture it and save the preview image
                    region.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removed first, so the capture happens once, for the first frame
                            // after layout.
                            region.getViewTreeObserver().removeOnPreDrawListener(this);
                            // Capture runs through Task2, then saving runs on the background
                            // executor with the same vo key that the cache path checks on later
                            // binds.
                            Task2.call(new KdbPreviewCaptureTask(region)).continueWith(new KdbPreviewSaveTask(vo, isSdCardAvailable), Task.BACKGROUND_EXECUTOR);
                            // Returning false cancels this draw pass; the view draws again on the
                            // next frame.
                            return false;
                        }
                    });

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
            // Attached right away, before the continuation sets the keyboard on it.
            viewHolder.previewContainer.removeAllViews();
            viewHolder.previewContainer.addView(region, param);
        }

        // Without a current theme, the colors from the item layout stay as they are; the text
        // color is themed only in language mode.
        ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
        if (themeApi != null) {
            int loadingColor = themeApi.getResourceId("convenient", "gif_search_hint_color");
            viewHolder.loadingView.setColorFilter(loadingColor);
            if (isLanguageMode) {
                int textColor = themeApi.getResourceId("convenient", "language_setting_text_color");
                viewHolder.previewText.setTextColor(textColor);
            }
            int wrapperColor = themeApi.getResourceId("convenient", "convenient_language_selected_color");
            viewHolder.chooseView.setColorFilter(wrapperColor);
        }

        float startMargin;
        float endMargin;
        // A single item is centred in the keyboard width, and the first and last items get a
        // doubled outer margin. For example, with itemMargin 8 the first item gets 16 left and 8
        // right, and the last gets 8 left and 16 right. A lone item with keyboard 1080 and preview
        // 500 gets 290 on both sides.
        int itemCount = getItemCount();
        if (itemCount == 1) {
            startMargin = (keyboardWidth - previewWidth) / 2;
            endMargin = startMargin;
        } else if (position == 0) {
            startMargin = 2 * itemMargin;
            endMargin = itemMargin;
        } else if (position == itemCount - 1) {
            startMargin = itemMargin;
            endMargin = 2 * itemMargin;

        } else {
            startMargin = itemMargin;
            endMargin = itemMargin;
        }

        // One params object taken from the container is changed and set on the preview layout and
        // both choose views, so all three share these margins. The cast needs the container's
        // parent to be a RelativeLayout.
        RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams) viewHolder.previewContainer.getLayoutParams();
        containerParam.leftMargin = (int) startMargin;
        containerParam.rightMargin = (int) endMargin;
        viewHolder.previewLayout.setLayoutParams(containerParam);
        viewHolder.chooseView.setLayoutParams(containerParam);
        viewHolder.chooseViewBg.setLayoutParams(containerParam);

        // The caption is the raw layout name.
        viewHolder.previewText.setText(layout);
    }

    @Override
    public final int getItemCount() {
        return layouts.size();
    }

    /**
     * Does nothing when the position is unchanged. Otherwise every item rebinds, live previews
     * included, not only the old and new highlight.
     */
    public final void setSelectedPosition(int selectedPosition) {
        if (this.selectedPosition != selectedPosition) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one item's views; clicks on previewLayout become onItemClick calls with the current
     * adapter position.
     */
    final class PreviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout previewLayout;
        public ViewGroup previewContainer;
        public RelativeLayout loadingLayout;
        public ImageView loadingView;
        public ImageView chooseView;
        public ImageView chooseViewBg;
        public TextView previewText;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            previewLayout = (RelativeLayout) itemView.findViewById(R.id.kbd_preview_layout);
            previewContainer = (ViewGroup) itemView.findViewById(R.id.kbd_preview_view);

            loadingLayout = (RelativeLayout) itemView.findViewById(R.id.kbd_loading_layout);
            loadingView = (ImageView) itemView.findViewById(R.id.kbd_loading_view);

            chooseView = (ImageView) itemView.findViewById(R.id.kbd_choose_view);
            chooseViewBg = (ImageView) itemView.findViewById(R.id.kbd_choose_view_bg);
            previewText = (TextView) itemView.findViewById(R.id.kbd_preview_text);
            previewLayout.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            if (itemClickListener != null) {
                int adapterPosition = getAdapterPosition();
                // NO_POSITION means the item was removed or the data changed before layout; such
                // clicks are dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, adapterPosition);
                }
            }
        }
    }
}
