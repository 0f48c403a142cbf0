/*
 * Keyboard page that promotes one sticker pack described by a JSON object and lets the user get
 * it. createView builds a cached view with the pack's preview image, title and a styled button.
 * Depending on download_type, onClick either opens the pack's store listing or downloads the pack
 * archive through NetworkUtils. The download callback drives the button and progress bar; on
 * success it registers the pack with SkinDataManager and replaces the download area with a
 * StickerPageView. setVerticalScrollBarEnabled forwards to the scroll root and, once present, to
 * that sticker view.
 */
package com.baidu.alredor.inputview.convenient.spoof;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.common.network.NetworkUtils;
import com.baidu.alredor.common.start.StartHelper;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.simeji.skins.data.SkinDataManager;
import com.baidu.simeji.sticker.StickerPageView;
import com.baidu.simeji.sticker.item.ZipStickerItem;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.alredor.util.ColorUtils2;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.TextProgressBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import org.json.JSONObject;

public final class SpoofStickerGuide
        extends BaseConvenientPage
        implements View.OnClickListener {
    /**
     * Go button; hidden while a download is pending and shown again if it fails.
     */
    private Button  actionButton;
    /**
     * View of the StickerPageView added after a successful download; null until then, and used
     * only for scroll-bar toggles.
     */
    private View downloadView;
    /**
     * 0 opens a store listing, any other value downloads directly; parsed from download_type in
     * createView.
     */
    private int downloadType;
    /**
     * Set in onSuccess, so a later click whose download request returns false shows the sticker
     * view instead.
     */
    private boolean downloadDone;
    /**
     * Context from the first createView call, reused when the sticker view is built.
     */
    private Context context;
    /**
     * Only assigned when downloadType is not 0, so it stays null on store-link pages.
     */
    private TextProgressBar progressBar;
    private View rootView;
    /**
     * The sv_root view, the second target of scroll-bar toggles.
     */
    private View scrollRoot;

    /**
     * Messenger-layout constructor with caller colours; createView uses them only when all three
     * are non-zero, otherwise it falls back to theme colours.
     */
    public SpoofStickerGuide(JSONObject data, int themeColor, int textColor, int pressColor,
                             com.android.inputmethod.keyboard.Keyboard2 kb) {
        this.data = data;
        this.layoutRes = R.layout.layout_spoof_sticker_guide_messenger;
        this.themeColor = themeColor;
        this.textColor = textColor;
        this.pressTextColor = pressColor;
        this.clickStatId = 200132;
        this.keyboardListener = kb;
    }

    /**
     * Changes the flag only for a non-null, visible view whose flag differs, then invalidates it
     * so the change is redrawn; null or hidden views are skipped.
     */
    private static void applyScrollState(View view, boolean enabled) {
        if (view != null && view.getVisibility() == View.VISIBLE && view
                .isVerticalScrollBarEnabled() != enabled) {
            if (enabled) {
                view.setVerticalScrollBarEnabled(true);
            } else {
                view.setVerticalScrollBarEnabled(false);
            }
            view.invalidate();
        }
    }

    /**
     * Hides the download area and appends the pack's sticker page to the root, which the cast
     * requires to be a ViewGroup; the new child becomes downloadView.
     */
    private void showStickerView(String packageName) {
        rootView.findViewById(R.id.ll_download_root).setVisibility(View.GONE);
        StickerPageView stickerPageView =
                new StickerPageView(context, packageName, keyboardListener);
        View childView = stickerPageView.createView(context);
        ((ViewGroup) rootView).addView(childView);
        this.downloadView = childView;
    }

    /**
     * Callback for every download this page starts; it writes to actionButton and progressBar, so
     * createView must have run first.
     */
    private NetworkUtils.DownloadCallback downloadCallback =
            new NetworkUtils.DownloadCallbackImpl() {
                @Override
                public final void onFailed(NetworkUtils.DownloadInfo info) {
                    // On failure a toast is shown and the button returns so the download can be
                    // retried.
                    ToastManager.getInstance()
                            .showToast(R.string.sticker_detail_network_fail, Toast.LENGTH_SHORT);

                    SpoofStickerGuide.this.actionButton
                            .setVisibility(View.VISIBLE);
                    SpoofStickerGuide.this.progressBar
                            .setVisibility(View.GONE);
                }

                @Override
                public final void onCanceled(NetworkUtils.DownloadInfo info) {}

                // A pending download hides the button and shows the bar in its downloading state
                // at progress 5 before any progress report arrives.
                @Override
                public final void onPending(NetworkUtils.DownloadInfo info) {
                    SpoofStickerGuide.this.actionButton
                            .setVisibility(View.GONE);
                    SpoofStickerGuide.this.progressBar
                            .setVisibility(View.VISIBLE);

                    SpoofStickerGuide.this.progressBar.setStateType(TextProgressBar.STATE_DOWNLOADING);

                    SpoofStickerGuide.this.progressBar.setProgress(5);
                }

                @Override
                public final void onSuccess(NetworkUtils.DownloadInfo info) {
                    // Marked done before the view swap, so a repeated click after this point
                    // reopens the sticker view.
                    SpoofStickerGuide.this.downloadDone = true;
                    String packageName = SpoofStickerGuide.this.data.optString("package", "");
                    String path = SkinDataManager.getStickerPath(App.getInstance(), packageName);
                    // The archive saved at the package's sticker path is added as a ZipStickerItem
                    // before StickerLayoutBase's cache is reset and the download area is replaced.
                    SkinDataManager.getInstance().addSticker(new ZipStickerItem(path, packageName));
                    StickerLayoutBase.resetCache();
                    showStickerView(packageName);
                    StatisticUtil.recordId(200277);
                    StatisticUtil.recordValue(200928, packageName);
                }

                @Override
                public final void onDownloading(NetworkUtils.DownloadInfo info,
                                                double progress) {
                    // Values up to 5 are ignored, so the bar never drops below the 5 set in
                    // onPending; larger values are truncated, e.g. 42.7 shows as 42. The null
                    // check covers pages without a bar.
                    if (SpoofStickerGuide.this.progressBar != null && progress
                            > 5.0D) {
                        SpoofStickerGuide.this.progressBar
                                .setProgress((int) progress);
                    }
                }
            };
    /**
     * Default statistic id for a store-link click; the messenger constructor replaces it.
     */
    private int clickStatId = 200125;
    private JSONObject data;
    private int layoutRes = R.layout.layout_spoof_sticker_guide;
    private com.android.inputmethod.keyboard.Keyboard2 keyboardListener;
    private int pressTextColor;
    private int textColor;
    private int themeColor;

    /**
     * Standard layout and zero colours, so createView takes every colour from the current theme.
     */
    public SpoofStickerGuide(JSONObject o, com.android.inputmethod.keyboard.Keyboard2 kb) {
        this.data = o;
        this.keyboardListener = kb;
    }

    @Override
    public final View createView(Context context) {
        // The view is built once and reused; later calls return it unchanged, even with a
        // different context.
        if (this.rootView != null) {
            return this.rootView;
        }
        this.context = context;
        View view = View.inflate(context, this.layoutRes, null);
        this.scrollRoot = view.findViewById(R.id.sv_root);
        SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.img);
        String previewPath = this.data.optString("keyboard_preview_img_path");
        simpleDraweeView.setImageURI(Uri.parse("file://" + previewPath));
        int buttonColor = 0x0;
        int buttonTextColor = 0x0;
        int titleColor = 0x0;
        // Caller colours are used only as a complete set; if any one is 0 all three come from the
        // theme, and with no current theme they stay 0.
        if (this.themeColor != 0 && this.textColor != 0 && this.pressTextColor != 0) {
            titleColor = this.textColor;
            buttonColor = this.themeColor;
            buttonTextColor = this.pressTextColor;
        } else {
            ThemeApi themeApi = ThemeManager2.getInstance().currentTheme;
            if (themeApi != null) {
                titleColor = themeApi.getResourceId("convenient", "ranking_text_color");
                buttonColor = themeApi.getResourceId("convenient", "memes_guide_btn_color");
                buttonTextColor = themeApi.getResourceId("convenient", "convenient_btn_press_text_color");
                // When the theme gives 0 for the press text colour, its background value is used
                // for the button text instead.
                if (buttonTextColor == 0) {
                    buttonTextColor = themeApi.getResourceId("convenient", "background");
                }
            }
        }
        TextView titleView = (TextView)view.findViewById(R.id.tv_title);
        titleView.setText(this.data.optString("title", ""));
        titleView.setTextColor(titleColor);
        String downloadTypeValue = this.data.optString("download_type", "0");
        // Only digit-only values are parsed; anything else leaves downloadType at 0, the
        // store-link path.
        if (TextUtils.isDigitsOnly(downloadTypeValue))
            this.downloadType = Integer.parseInt(downloadTypeValue);
        // Pressed-state colour, derived from the button colour through ColorUtils2.blendAlpha with
        // 0.1.
        int pressedColor = ColorUtils2.blendAlpha(buttonColor, 0.1F);
        this.actionButton = (Button)view.findViewById(R.id.go);
        this.actionButton.setVisibility(View.VISIBLE);
        this.actionButton.setTextColor(buttonTextColor);
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);
        float f = DisplayUtils.dipToPx(context, 2.0F);
        pressedDrawable.setCornerRadius(f);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(buttonColor);
        f = DisplayUtils.dipToPx(context, 2.0F);
        normalDrawable.setCornerRadius(f);
        // Pressed and not-pressed states each get a 2dp rounded fill, so the button changes colour
        // while held.
        stateListDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressedDrawable);
        stateListDrawable.addState(new int[]{ -android.R.attr.state_pressed }, normalDrawable);
        this.actionButton.setOnClickListener(this);
        this.actionButton.setBackgroundDrawable(stateListDrawable);
        if (this.downloadType == 0) {
            this.actionButton.setText(R.string.download_on_googleplay);
        } else {
            this.actionButton.setText("Download");
            // Direct downloads also wire the progress bar, coloured from the same button colours
            // and left in its normal state until onPending switches it.
            this.progressBar = (TextProgressBar)view.findViewById(R.id.tpb_local_download);
            this.progressBar.setProgressBackground(0xC000000,
                    buttonColor,
                    buttonTextColor);
            this.progressBar.setStateType(TextProgressBar.STATE_NORMAL);
        }
        this.rootView = view;
        return this.rootView;
    }

    public final String getPackageName() {
        // Empty string when the page was given no data.
        if (this.data != null)
            return this.data.optString("package");
        return "";
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.go) {
            if (this.downloadType == 0) {
                // The first statistic is logged even with no package; the click statistic and the
                // launch both need a non-empty, lower-cased package.
                String dataString = this.data.optString("gp_param");
                String pkgName = this.data.optString("package").toLowerCase();
                StatisticUtil.recordValue(200275, pkgName);
                if (!TextUtils.isEmpty(pkgName)) {
                    StatisticUtil.recordValue(this.clickStatId, pkgName);
                    // Example: package com.example.pack with gp_param ref=kb gives
                    // id=com.example.pack&ref=kb; without gp_param only the id part is used.
                    String query = "id=" + pkgName;
                    if (!TextUtils.isEmpty(dataString))
                        query = query + "&" + dataString;
                    Uri uri = Uri.parse("market://details?" + query);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    // First the Play Store app is targeted by package; if it does not resolve, the
                    // same query goes to the web listing with the package cleared so any handler
                    // of the https link may open it, and if that fails too nothing starts.
                    intent.setPackage("com.android.vending");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
                        StartHelper.start(v.getContext(), intent, null);
                    } else {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + query));
                        intent.setPackage(null);
                        if (intent.resolveActivity(v.getContext().getPackageManager()) != null) {
                            StartHelper.start(v.getContext(), intent, null);
                        }
                    }
                }
                return;
            }
            // Direct path: the archive link and expected MD5 come from apk and md5_apk, and the
            // file goes to the package's sticker path with MD5 checking on.
            String packageName = this.data.optString("package", "");
            StatisticUtil.recordValue(200276, packageName);
            StatisticUtil.recordValue(200927, packageName);
            String stickerPath = SkinDataManager.getStickerPath(App.getInstance(), packageName);
            NetworkUtils.DownloadInfo downloadInfo = new NetworkUtils.DownloadInfo(null, this.downloadCallback);
            downloadInfo.checkMd5 = true;
            downloadInfo.md5 = this.data.optString("md5_apk", "");
            downloadInfo.link = this.data.optString("apk", "");
            downloadInfo.path = stickerPath;
            downloadInfo.local = packageName;
            // When asyncDownload returns false and this page already saw a successful download,
            // the sticker view is shown instead of downloading again.
            if (!NetworkUtils.asyncDownload(downloadInfo)) {
                if (this.downloadDone) {
                    showStickerView(packageName);
                    return;
                }
                // cancel the pending download and start it again
                NetworkUtils.cancelDownload(downloadInfo);
                NetworkUtils.asyncDownload(downloadInfo);
            }
        }
    }

    /**
     * Left empty, so this page ignores requests to awaken scroll bars.
     */
    @Override
    public final void setCanAwakenScrollBars(boolean enabled) {}

    @Override
    public final void setVerticalScrollBarEnabled(boolean enabled) {
        // downloadView is null until a download succeeds, and applyScrollState skips it until
        // then.
        applyScrollState(this.downloadView, enabled);
        applyScrollState(this.scrollRoot, enabled);
    }
}
