/*
 * Builds a dialog that draws a ranking entry (a candidate line plus a stroke line turned into
 * emoji tiles) and shares a snapshot of it to a chosen app. show() packs the entry and a prepared
 * share text into the fragment arguments and adds the fragment. onCreateView reads them back, sets
 * the title, builds the tile spannable and reveals buttons for installed apps. It also enlarges
 * the layout after the first layout pass if the tiles wrap. On a click, the emoji_layout view is
 * saved from its drawing cache to a PNG at imagePath and handed to ShareHelper with a listener
 * that shows a toast on failure and dismisses the dialog on success.
 */
package com.baidu.alredor.ranking.view.container;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.NoTitleDialogFragment;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageUtil;
import com.baidu.alredor.common.util.ShareHelper;
import com.baidu.simeji.inputview.convenient.emoji.EmojiManager;
import com.baidu.simeji.inputview.convenient.emoji.EmojiSpanner;
import com.baidu.alredor.inputview.convenient.emoji.filter.FilterScene;
import com.baidu.alredor.inputview.suggestions.BackgroundImageSpan;
import com.baidu.alredor.widget.MockEmojiTextView;
import com.baidu.alredor.widget.StrokeTextView;
import com.zalbetia.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 排行榜分享对话框：把排行榜词条渲染成图片后分享到选中的应用。
 */
public final class RankingShareDialog extends NoTitleDialogFragment {

    /**
     * Set once per onCreateView with a timestamp in the name. The click handler writes the
     * snapshot only when no file exists there yet, so later clicks in the same dialog reuse the
     * first snapshot.
     */
    private String imagePath;
    private String sharedText;
    private ShareListener shareCallback;
    private boolean isLocal;
    private boolean isOwnAdd;
    private String tagName;
    private View rootView;
    /**
     * Makes the one-time height adjustment in the global layout listener run only on the first
     * layout pass.
     */
    private boolean layoutDone = false;
    /**
     * Index i here must match buttons[i] in addShareButtons, since a found package reveals the
     * button at the same index.
     */
    private static final String[] sharePackages = new String[]{ "com.facebook.katana",
            "com.facebook.orca", "com.whatsapp", "com.twitter.android",
            "com.snapchat.android", "com.instagram.android", "kik.android",
            "com.skype.raider", "com.skype.polaris" };

    /**
     * Records the display stat with the raw tag name before building the arguments that
     * onCreateView reads back by these same keys.
     */
    public static void show(android.support.v4.app.FragmentManager fbm, boolean fromLocal, String candidate, String stroke, boolean isOwn, String staticTagName) {
        StatisticUtil.recordValue(200204, staticTagName);

        RankingShareDialog dialog = new RankingShareDialog();
        Bundle args = new Bundle();
        args.putBoolean("isEmoji", true);
        args.putBoolean("isLocal", fromLocal);
        args.putBoolean("isOwnAdd", isOwn);
        args.putString("mStaticTagName",staticTagName);
        args.putString("candidate", candidate);
        args.putString("stroke", stroke);
        String fmt = App.getInstance().getResources().getString(R.string.emojis_share_text);
        // The format string receives two emoji arguments, then the store link with a referrer is
        // appended after a space.
        args.putString("sharedText", String.format(fmt,"\uD83E\uDD17","\uD83D\uDE4B") + " https://play.google.com/store/apps/details?id=com.zalbetia&referrer=shareRanking");
        dialog.setArguments(args);
        FragmentTransaction trans = fbm.beginTransaction();
        // The fragment is added by tag without a container view, so it appears only as a dialog.
        trans.add(dialog, "RankingShare");
        trans.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The millisecond timestamp gives each created view its own file name in the external
        // "tmp" folder.
        imagePath = ExternalStrageUtil.getExternalFilesDir(getContext(), "tmp") + File.separator + "ranking_share_image_" + System.currentTimeMillis() + ".png";
        rootView = inflater.inflate(R.layout.ranking_share_platform_dialog_ex, container, false);
        // A failure records the reason and shows a toast only while an activity is still attached.
        // A success dismisses the dialog with dismissAllowingStateLoss, which does not throw if
        // the state was already saved.
        shareCallback = new ShareListener() {
            @Override
            public void onShareFailed(String reason) {
                    StatisticUtil.recordValue(200422, reason);
                    if (RankingShareDialog.this.getActivity() != null) {
                        Toast.makeText(RankingShareDialog.this.getActivity(), R.string.gallery_share_no_app, Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onShared() {
                RankingShareDialog.this.dismissAllowingStateLoss();
            }
        };
        // With no arguments, the inflated view is returned bare: no title, no texts, no share
        // buttons.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isLocal = bundle.getBoolean("isLocal");
            isOwnAdd = bundle.getBoolean("isOwnAdd");
            sharedText = bundle.getString("sharedText");
            tagName = bundle.getString("mStaticTagName");
            // The image title is used for an empty tag, "MyBox", or any tag containing "All-".
            // Otherwise the text title shows the part before the first '-', e.g. "Love-2" becomes
            // "# Love". The field keeps that shortened name, so the click stats report "Love" too.
            if(TextUtils.isEmpty(tagName) || tagName.equals("MyBox") || tagName.contains("All-")){
                rootView.findViewById(R.id.title_img).setVisibility(View.VISIBLE);
            }else{
                TextView titleTxt = (TextView) rootView.findViewById(R.id.title_text);
                titleTxt.setVisibility(View.VISIBLE);
                tagName = tagName.split("-")[0];
                titleTxt.setText("# " + tagName);
            }

            final MockEmojiTextView candidateText = (MockEmojiTextView) rootView.findViewById(R.id.candidate_text);
            // The candidate text is applied on the view's first pre-draw rather than right away.
            PreDrawTextSetter.bind(candidateText, bundle.getString("candidate"));
            final StrokeTextView strokeText = (StrokeTextView) rootView.findViewById(R.id.stroke_text);
            strokeText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            strokeText.getPaint().setFakeBoldText(true);
            // Same outline colour that StrokedEmojiSpan uses for the glyphs it draws over the
            // tiles.
            strokeText.init(ColorStateList.valueOf(0xFF005DD3), 1);

            // A null "stroke" argument gives a null spannable, so the stroke view gets null text.
            Spannable span = buildEmojiSpannable(EmojiManager.getInstance().getFilterScene(strokeText.getContext()), bundle.getString("stroke"));
            strokeText.setText(span);

            ImageView bg = (ImageView) rootView.findViewById(R.id.img_bg);
            bg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Runs after layout, when getLineCount() is known. At three or more lines,
            // emoji_layout gets the multiline height and the second background image.
            strokeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (!layoutDone) {
                        layoutDone = true;
                        ViewGroup parent = (ViewGroup) rootView.findViewById(R.id.emoji_layout);
                        if (strokeText.getLineCount() >= 3) {
                            ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
                            Resources resources = RankingShareDialog.this.getContext().getResources();
                            layoutParams.height = resources.getDimensionPixelSize(R.dimen.ranking_share_top_height_multiline);
                            ((ImageView)parent.findViewById(R.id.img_bg)).setImageResource(R.drawable.ranking_share_bg2);
                        }
                        // removeOnGlobalLayoutListener exists from API 16 on; older releases only
                        // have the deprecated removeGlobalOnLayoutListener.
                        if (Build.VERSION.SDK_INT > 15) {
                            strokeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            strokeText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });

            rootView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RankingShareDialog.this.dismissAllowingStateLoss();
                }
            });

            // onShareClickListener is a field initialiser, so it is already set before
            // onCreateView runs.
            addShareButtons(rootView, getContext(), onShareClickListener);
        }
        return rootView;
    }

    // Shows the buttons of up to 4 installed apps, in the order of sharePackages.
    // If any was found the "more" button is shown, otherwise the generic share button.
    private static void addShareButtons(View rootView, Context ctx, View.OnClickListener clickListener) {
        ImageView buttons[] = new ImageView[]{
                (ImageView) rootView.findViewById(R.id.share_fab_fb),
                (ImageView) rootView.findViewById(R.id.share_fab_messenger),
                (ImageView) rootView.findViewById(R.id.share_fab_whatsapp),
                (ImageView) rootView.findViewById(R.id.share_fab_twitter),
                (ImageView) rootView.findViewById(R.id.share_fab_snapchat),
                (ImageView) rootView.findViewById(R.id.share_fab_instagram),
                (ImageView) rootView.findViewById(R.id.share_fab_kik),
                (ImageView) rootView.findViewById(R.id.share_fab_skype_raider),
                (ImageView) rootView.findViewById(R.id.share_fab_skype_polaris)};

        ImageView moreBtn = (ImageView) rootView.findViewById(R.id.share_fab_more);
        ImageView shareBtn = (ImageView) rootView.findViewById(R.id.share_fab_share);

        int count = 0;
        for (int i = 0; i < sharePackages.length; i++) {
            // Once four apps are found, the remaining packages are not checked at all.
            if (count >= 4) break;
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/*");
            sendIntent.setPackage(sharePackages[i]);
            PackageManager packManager = ctx.getPackageManager();
            ResolveInfo resolvedInfoActivity = packManager.resolveActivity(sendIntent, 0);
            if(resolvedInfoActivity != null) {
                buttons[i].setVisibility(View.VISIBLE);
                buttons[i].setOnClickListener(clickListener);
                count++;
            }
        }

        if (count > 0) {
            moreBtn.setVisibility(View.VISIBLE);
            moreBtn.setOnClickListener(clickListener);
        }else{
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * Shared by every share button. It makes the snapshot if needed, records the common stats,
     * then picks the target app from the clicked view's id.
     */
    View.OnClickListener onShareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close button is hidden only while the drawing cache is taken, so it is left out
            // of the image. If the cache bitmap is null, no file is written and the share still
            // goes ahead with the same path.
            if (!FileUtils.checkFileExist(imagePath)) {
                ViewGroup view = (ViewGroup) rootView.findViewById(R.id.emoji_layout);
                rootView.findViewById(R.id.close_btn).setVisibility(View.INVISIBLE);

                view.setDrawingCacheEnabled(true);
                //高清晰度的设置
                view.setDrawingCacheQuality( View.DRAWING_CACHE_QUALITY_HIGH);
                Bitmap bitmap = view.getDrawingCache();
                rootView.findViewById(R.id.close_btn).setVisibility(View.VISIBLE);
                if (bitmap != null) {
                    ImageUtil.saveBitmap(bitmap, imagePath);
                }
                view.destroyDrawingCache();
            }

            // Once the fragment is detached, nothing more happens, not even the stats, though the
            // snapshot may already be on disk.
            if (RankingShareDialog.this.getActivity() == null) return ;

            // These flags come from the arguments and add stats next to the general share stat
            // 100045.
            if (isLocal) {
                StatisticUtil.recordId(100053);
            }
            if (isOwnAdd) {
                StatisticUtil.recordId(100313);
            }
            StatisticUtil.recordId(100045);
            // Each case records its own stat id with the shortened tag name and shares to its
            // package. The two Skype buttons share stat 200216. Messenger goes through
            // shareFileFromSource with the source tag "ranking_quiz". The "more" and generic share
            // buttons both pass "PACKAGE_MORE" and differ only in stat id.
            switch (v.getId()) {
                case R.id.share_fab_fb: {
                    StatisticUtil.recordValue(200210, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "com.facebook.katana", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_messenger: {
                    StatisticUtil.recordValue(200209, tagName);
                    ShareHelper.shareFileFromSource(RankingShareDialog.this.getContext(), "com.facebook.orca", imagePath, sharedText, "ranking_quiz", shareCallback);
                    break;
                }
                case R.id.share_fab_twitter: {
                    StatisticUtil.recordValue(200213, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "com.twitter.android", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_instagram: {
                    StatisticUtil.recordValue(200211, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "com.instagram.android", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_snapchat: {
                    StatisticUtil.recordValue(200214, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "com.snapchat.android", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_whatsapp: {
                    StatisticUtil.recordValue(200212, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "com.whatsapp", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_kik: {
                    StatisticUtil.recordValue(200215, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "kik.android", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_skype_raider: {
                    StatisticUtil.recordValue(200216, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "com.skype.raider", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_skype_polaris: {
                    StatisticUtil.recordValue(200216, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "com.skype.polaris", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_more:{
                    StatisticUtil.recordValue(200217, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "PACKAGE_MORE", imagePath, sharedText, shareCallback);
                    break;
                }
                case R.id.share_fab_share: {
                    StatisticUtil.recordValue(200218, tagName);
                    ShareHelper.shareFile(RankingShareDialog.this.getContext(), "PACKAGE_MORE", imagePath, sharedText, shareCallback);
                    break;
                }
            }

        }
    };


    /**
     * Turns each character or emoji of the text into a tile span. Emoji that the current style has
     * an image for get that image. Every other character gets a square tile with the character
     * outlined on top. A random third of the tiles is then covered by a plain tile.
     */
    private Spannable buildEmojiSpannable(FilterScene filterScene, String text) {
        if (text == null) {
            return null;
        }

        List<Integer> offsets = new ArrayList<>();
        List<Integer> offsetsEnd = new ArrayList<>();

        final SpannableString spannable = new SpannableString(text);
        final int SIZE = text.length();
        int index = 0;
        int length;
        String key;
        while (index < SIZE) {
            // The length of the emoji that may start at this index; zero means none.
            final int emojiLength = EmojiSpanner.getEmojiLength(text, index);
            //not valid emoji: key stays null and the regular length is one
            key = null;
            length = 1;
            if (emojiLength > 0) {
                // take the longest sequence the current style has an image for
                for (int len = emojiLength; len > 0; len--) {
                    String candidate = text.substring(index, index + len);
                    if (filterScene.getCurrentStyle().hasEmoji(candidate)) {
                        // found
                        key = candidate;
                        length = len;
                        break;
                    }
                }
            }
            // With no match, length stays 1, so an emoji lacking an image becomes one tile per
            // char rather than one per emoji.
            if (!TextUtils.isEmpty(key) && filterScene.getCurrentStyle().hasEmoji(key)) {
                Drawable drawable = filterScene.getCurrentStyle().getEmojiDrawable(key);
                BackgroundImageSpan span = new BackgroundImageSpan(getContext(), drawable);
                spannable.setSpan(span, index, index + length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                offsets.add(index);
                offsetsEnd.add(index + length);
            } else {
                StrokedEmojiSpan span = new StrokedEmojiSpan(getContext(), R.drawable.ranking_share_fangkuai_n);
                span.stroked = true;
                spannable.setSpan(span, index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                char c = text.charAt(index);
                // Spaces, newlines and '&' still get a tile but cannot be chosen for the random
                // cover below; emoji positions can.
                if(c != ' ' && c!= '\n' && c != '&') {
                    offsets.add(index);
                    offsetsEnd.add(index + length);
                }
            }
            index += length;
        }

        try {
            final int COUNT = offsets.size();
            if (COUNT > 0) {
                Random r = new Random();
                int ind;
                // At least one and about a third of the candidates, e.g. 10 candidates give 3
                // picks. Picks are drawn with replacement, so the same tile can be chosen twice
                // and fewer may be covered.
                int count = Math.max(1, COUNT / 3);
                for (int i = 0; i < count; i++) {
                    ind = r.nextInt(COUNT);
                    // stroked=false makes the covering span draw only its tile, with no text over
                    // it.
                    StrokedEmojiSpan span = new StrokedEmojiSpan(getContext(), R.drawable.ranking_share_fangkuai_c);
                    span.stroked = false;
                    spannable.setSpan(span, offsets.get(ind), offsetsEnd.get(ind), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
        }

        return spannable;
    }

    /**
     * An ImageSpan that draws a tile drawable and, when stroked, draws the span's text centred on
     * the tile. The text gets a blue outline first and a fill in the paint's own colour on top.
     */
    final class StrokedEmojiSpan extends ImageSpan {
        /**
         * Filled from the drawable's bounds in getDrawable, which the ImageSpan base calls when it
         * sizes and draws the span. draw() reads it for centring.
         */
        private final Rect bounds = new Rect();

        boolean stroked;

        public StrokedEmojiSpan(Context context, int drawableRes) {
            super(context, drawableRes, ALIGN_BASELINE);
        }

        @Override
        public void draw(Canvas canvas, final CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            String blank = text.subSequence(start, end).toString();
            // A span covering exactly one space draws nothing, not even its tile.
            if(blank.equals(" ")) return;
            // Moving bottom down by half the tile height moves the tile lower than the base class
            // would place it.
            bottom += (int) (0.5 * bounds.height());
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);

            if (stroked) {
                Rect tr = new Rect();
                // Measures the glyphs so they can be centred across the tile width. For example, a
                // 60px tile and a 20px glyph give x + 20. The text is drawn 4px below the
                // baseline.
                paint.getTextBounds(text.toString(), start, end, tr);
                int textColor = paint.getColor();
                Paint.Style s = paint.getStyle();
                float sw = paint.getStrokeWidth();
                int color = paint.getColor();

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1f);
                paint.setColor(0xFF005DD3);
                canvas.drawText(text, start, end, x + (bounds.width()-tr.width())/2, y+4, paint);

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(textColor);
                canvas.drawText(text, start, end, x + (bounds.width()-tr.width())/2, y+4, paint);

                //reset state
                paint.setStyle(s);
                paint.setStrokeWidth(sw);
                paint.setColor(color);
            }
        }

        @Override
        public Drawable getDrawable() {
            Drawable drawable = super.getDrawable();
            if (drawable != null) {
                Rect r = drawable.getBounds();
                if (r != null) {
                    bounds.set(r);
                }
            }
            return drawable;
        }
    }

    /**
     * Sets a TextView's text on its first pre-draw, then removes both listeners so this happens
     * only once. If the view is detached before it draws, the listeners are removed and the text
     * is never set.
     */
    static final class PreDrawTextSetter implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
        private final TextView textView;
        private String text;

        private PreDrawTextSetter(TextView textView, String text) {
            this.textView = textView;
            this.text = text;
        }

        public static void bind(TextView textView, String text) {
            final PreDrawTextSetter setter = new PreDrawTextSetter(textView, text);
            textView.getViewTreeObserver().addOnPreDrawListener(setter);
            textView.addOnAttachStateChangeListener(setter);
        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            textView.removeOnAttachStateChangeListener(this);
            textView.getViewTreeObserver().removeOnPreDrawListener(this);
        }

        @Override
        public boolean onPreDraw() {
            // A null text is shown as an empty string.
            if (text == null) {
                text = "";
            }

            textView.setText(text);

            textView.removeOnAttachStateChangeListener(this);
            textView.getViewTreeObserver().removeOnPreDrawListener(this);

            // Returning false cancels this drawing pass, so the next pass draws the view with the
            // new text.
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
