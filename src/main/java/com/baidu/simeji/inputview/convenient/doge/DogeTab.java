/*
 * Builds the keyboard page that lists saved sticker files in a four-column grid and handles taps
 * on it. createView scans the app's external "doge" directory and keeps the result behind a static
 * weak reference, so later pages reuse it until the collector clears it. The list goes to a
 * DogeAdapter, which is wrapped in a HeaderFooterAdapter that also gets a full-size empty-state
 * view. One click listener serves the add tile, the empty-state button and every sticker: the
 * first two open FunnyImojiActivity, and a sticker is shared through the keyboard, with
 * stickerListener recording the result.
 */
package com.baidu.simeji.inputview.convenient.doge;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.alredor.common.share.ShareListener;
import com.baidu.alredor.common.start.StartHelper;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.ViewUtils;
import com.baidu.alredor.funnyimoji.FunnyImojiActivity;
import com.baidu.alredor.inputview.KeyboardHeightManager;
import com.baidu.alredor.inputview.convenient.BaseConvenientPage;
import com.baidu.simeji.inputview.convenient.doge.item.DogeItem;
import com.baidu.alredor.util.ClickThrottle;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.util.anim.Interpolators;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DogeTab
        extends BaseConvenientPage
{
    private static final String TAG = "com.baidu.simeji.inputview.convenient.c.b";

    private Context context;
    /**
     * Used to share sticker paths; while it is null, taps on stickers do nothing.
     */
    private com.android.inputmethod.keyboard.Keyboard2 keyboardListener;

    /**
     * Static, so all DogeTab instances share it; once the list is collected, the next createView
     * rescans the directory.
     */
    private static WeakReference<List<DogeItem>> cachedItems;

    private DogeAdapter adapter;
    private ShareListener stickerListener;

    /**
     * Ids passed to StatisticUtil.recordId for the empty-state button, the add tile and a
     * completed share.
     */
    public int emptyBtnStatId = 100156;
    public int addBtnStatId = 100157;
    public int stickerStatId = 100155;

    public DogeTab(Context context, com.android.inputmethod.keyboard.Keyboard2 keyboard) {
        this.context = context;
        this.keyboardListener = keyboard;

        // A failed share records the reason and shows the unsupported-stamp toast. A completed
        // share records stickerStatId.
        stickerListener = new ShareListener()
        {
            @Override
            public void onShareFailed(final String reason) {
                StatisticUtil.recordValue(200431, reason);
                ToastManager.getInstance().showToast(R.string.stamp_no_support,
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onShared() {
                StatisticUtil.recordId(stickerStatId);
            }
        };
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener()
    {
        @Override
        public final void onClick(View view) {
            // Throttled taps are dropped before any animation or action.
            if (ClickThrottle.isThrottled()) {
                return;
            }

            if (view != null) {
                // Scales from 1.0 to 1.1 on both axes around the view's centre (pivot type 1 is
                // relative to self, at 0.5) over 300 ms.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, 1,
                        0.5f, 1, 0.5f);
                scaleAnimation.setDuration(300);
                scaleAnimation.setStartOffset(0);
                scaleAnimation.setInterpolator(Interpolators.EMOJI_SCALE);
                view.startAnimation(scaleAnimation);
            }

            // The empty-state button opens the same screen as the add tile, matched here by id.
            if (view.getId() == R.id.emoji_empty_btn) {
                StatisticUtil.recordId(emptyBtnStatId);

                Context context = view.getContext();
                Intent intent = new Intent(context, FunnyImojiActivity.class);
                // NEW_TASK lets the activity start from a context that is not an activity;
                // CLEAR_TASK clears any existing task of that activity first.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                StartHelper.start(context, intent, null);
            }

            // The tag is the adapter position set in DogeAdapter.onBindViewHolder: 0 is the add
            // tile, and p > 0 resolves to items[p - 1] through getItem.
            Object tag = view.getTag();
            if (tag != null) {
                int pos = (int) tag;
                if (pos == 0) {
                    StatisticUtil.recordId(addBtnStatId);

                    Context context = view.getContext();
                    Intent intent = new Intent(context, FunnyImojiActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    StartHelper.start(context, intent, null);
                } else if (pos > 0 && adapter != null) {
                    Object item = adapter.getItem(pos);
                    if (item instanceof DogeItem && keyboardListener != null) {
                        DogeItem dogeItem = (DogeItem) item;
                        // The sticker is shared by file path under the "sticker" type, and
                        // stickerListener reports success or failure.
                        keyboardListener.sharePath(dogeItem.path, stickerListener, "sticker");
                    }
                }
            }
        }
    };

    @Override
    public final View createView(final Context context) {
        View view = View.inflate(context, R.layout.layout_recycler, null);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // Four columns per row.
        recyclerView.setLayoutManager(
                new GridLayoutManager(context, 4));

        adapter = new DogeAdapter(context, itemClickListener);
        // saved stickers are cached weakly across page instances
        if (cachedItems == null || cachedItems.get() == null) {
            List<DogeItem> items = new ArrayList<>();

            // Only regular files become items, so subdirectories are skipped; a null result from
            // listFiles leaves the list empty.
            File[] files = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "doge")
                    .listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        items.add(new DogeItem(file.getPath()));
                    }
                }
            }

            // The adapter copies the entries, so afterwards this list is reachable only through
            // the weak reference.
            cachedItems = new WeakReference<>(items);
        }
        adapter.setItems(cachedItems.get());
        HeaderFooterAdapter delegateAdapter = new HeaderFooterAdapter(context, adapter);
        delegateAdapter.init(recyclerView);

        View emptyView = LayoutInflater.from(context).inflate(R.layout.item_doge_empty,
                null, false);

        // The empty view is sized to the screen width and the main keyboard height so that it
        // fills the page.
        int width = KeyboardHeightManager.getScreenWidth(context);
        int height = KeyboardHeightManager.getMainKeyboardHeight(context);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = width;
        params.height = height;
        emptyView.setLayoutParams(params);

        SimpleDraweeView imageView = (SimpleDraweeView) emptyView.findViewById(R.id.empty_image);
        // The empty image's background must be an AnimationDrawable; its animation starts as soon
        // as the view is built.
        AnimationDrawable anim = (AnimationDrawable) imageView.getBackground();
        anim.start();

        Button button = (Button) emptyView.findViewById(R.id.emoji_empty_btn);
        // The button shares itemClickListener, which recognises it by its id.
        button.setOnClickListener(itemClickListener);

        delegateAdapter.setEmptyView(emptyView);
        recyclerView.setAdapter(delegateAdapter);
        view.setVerticalScrollBarEnabled(false);

        return view;
    }

    @Override
    public final void setVerticalScrollBarEnabled(final boolean verticalScrollEnabled) {

    }

    @Override
    public final void setCanAwakenScrollBars(final boolean canAwaken) {

    }

}
