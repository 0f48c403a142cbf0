/*
 * Shows the image files stored in the app's "doge" directory as a four-column grid and lets the
 * user add a new one or delete existing ones. Adding runs a chain of activity results: the picker
 * returns on request 1, the cropper on request 2, and the caption screen on request 3, after which
 * this screen closes. The file list is cached in a static weak reference shared by every instance,
 * and clearing it makes the next launch rescan the directory. The `mode` field switches taps
 * between opening a preview (MODE_SELECT) and toggling selection for deletion (MODE_CANCEL, with
 * the bottom bar shown).
 */
package com.baidu.alredor.funnyimoji;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.simeji.App;
import com.baidu.simeji.base.BaseActivity;
import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.ExternalStrageUtil;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.ImageCropLauncher;
import com.baidu.simeji.inputview.convenient.doge.DogeAdapter;
import com.baidu.simeji.inputview.convenient.doge.item.DogeItem;
import com.baidu.simeji.util.ToastManager;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalbetia.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements View.OnClickListener only for the bottom bar's all-select and delete controls; grid
 * taps and the action-bar menu use the separate listener fields below.
 */
public class FunnyImojiActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FunnyImojiActivity.class.getCanonicalName();
    private DogeAdapter adapter;
    private RecyclerView recyclerView;
    // 选择模式
    private int mode = -1;
    // 全选
    private boolean allSelected = false;
    // 控件
    private ImageView allSelectView;
    private TextView allSelectText;
    /**
     * Its text is set only through updateDeleteCount, so it always reads as the delete hint with
     * the current selected count.
     */
    private TextView deleteView;
    /**
     * Visible only while mode is MODE_CANCEL; every path that returns to MODE_SELECT hides it
     * again.
     */
    private RelativeLayout bottomLayout;
    /**
     * Set from the intent's "key_from_memes_guide" extra; when true the picker opens at once, and
     * any non-OK result then closes this screen.
     */
    private boolean fromMemesGuide = false;
    /**
     * Static and weak, so the scanned list outlives this activity only until it is
     * garbage-collected or set to null after a caption is saved; either case makes onCreate rescan
     * the directory.
     */
    private static WeakReference<List<DogeItem>> cachedList;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny_imoji);
        recyclerView = findViewById(R.id.recycler);
        int orientation = getResources().getConfiguration().orientation;
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new DogeAdapter(this, itemClickListener);
        // Rescans when the cache was never built, was cleared on request 3, or its list has been
        // collected.
        if (cachedList == null || cachedList.get() == null) {
            List<DogeItem> list = new ArrayList<>();
            File dirs = ExternalStrageUtil.getExternalFilesDir(App.getInstance(), "doge");
            File[] files = dirs.listFiles();
            // File.listFiles returns null when the directory is missing or cannot be read, which
            // leaves the list empty instead of throwing.
            if (files != null) {
                for (File file : files) {
                    // Only regular files become items; subdirectories are skipped.
                    if (file.isFile()) {
                        String path = file.getPath();
                        list.add(new DogeItem(path));
                    }
                }
            }
            cachedList = new WeakReference<>(list);
        }
        adapter.setItems(cachedList.get());

        HeaderFooterAdapter<DogeAdapter> adapterWrapper = new HeaderFooterAdapter<>(this, adapter);
        adapterWrapper.init(recyclerView);

        // Inflated without a parent, so the full-size layout params are set by hand on the next
        // line.
        View emptyView = LayoutInflater.from(this).inflate(R.layout.item_doge_empty, null, false);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Hidden here and then shown again further down only if the adapter has items.
        actionBar.actionbarView.hideMenuItem();
        SimpleDraweeView view = emptyView.findViewById(R.id.empty_image);
        // Assumes the empty image's background is an AnimationDrawable; the cast throws otherwise.
        AnimationDrawable drawable = (AnimationDrawable) view.getBackground();
        drawable.start();
        Button button = emptyView.findViewById(R.id.emoji_empty_btn);
        // The empty-state button shares the grid listener, which recognises it by its view id.
        button.setOnClickListener(itemClickListener);
        //noinspection unchecked
        adapterWrapper.setEmptyView(emptyView);

        recyclerView.setAdapter(adapterWrapper);

        // 底部
        bottomLayout = findViewById(R.id.layout_funny_imoji_bottom);
        allSelectView = findViewById(R.id.all_select_view);
        allSelectText = findViewById(R.id.all_select_text);
        allSelectView.setOnClickListener(this);
        allSelectText.setOnClickListener(this);
        deleteView = findViewById(R.id.imoji_delete);
        // -1 is displayed as a count of 0, since nothing can be selected yet.
        updateDeleteCount(-1);
        deleteView.setOnClickListener(this);

        // 顶
        mode = MODE_SELECT;
        actionBar.actionbarView.setMenuItem(getResources().getString(R.string.funny_imoji_select_hint));
        actionBar.actionbarView.getTitleView().setClickable(false);
        this.setTitle(getResources().getString(R.string.funny_imoji_back_hint));
        actionBar.actionbarView.setMenuClickListener(modeClickListener);
        // The select/cancel menu item is offered only when there is something to select; onResume
        // repeats this check.
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                actionBar.actionbarView.hideMenuItem();
            } else {
                actionBar.actionbarView.showMenuItem();
            }
        }
        fromMemesGuide = getIntent().getBooleanExtra("key_from_memes_guide", false);
        if (fromMemesGuide) {
            openPicker();
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back only leaves selection mode; it resets the menu label, the
        // adapter's select mode and the bottom bar, but does not close the activity.
        if (mode == MODE_CANCEL) {
            if (adapter != null) {
                actionBar.actionbarView.setMenuItem(getResources().getString(R.string.funny_imoji_select_hint));
                // 取消选择模式
                adapter.setSelectMode(false);
                mode = MODE_SELECT;
                bottomLayout.setVisibility(View.GONE);
            }
        } else {
            super.onBackPressed();
        }
    }

    private void openPicker() {
        // Leaves selection mode fully, clearing every selection and the all-select icon, before
        // the picker opens.
        if (mode == MODE_CANCEL) {
            actionBar.actionbarView.setMenuItem(getResources().getString(R.string.funny_imoji_select_hint));
            if (adapter != null && allSelectView != null && bottomLayout != null) {
                // 取消全选
                adapter.selectAll(false);
                // 取消选择模式
                adapter.setSelectMode(false);
                // 全选结束
                allSelectView.setImageResource(R.drawable.funny_imoji_all_unselected);
                mode = MODE_SELECT;
                bottomLayout.setVisibility(View.GONE);
            }
        }
        // Request code 1 is the one matched first in onActivityResult.
        ImageCropLauncher.startImagePicker(FunnyImojiActivity.this, 1, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            if (adapter.getItemCount() == 0) {
                actionBar.actionbarView.hideMenuItem();
            } else {
                actionBar.actionbarView.showMenuItem();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: {
                    // The crop output is a new file in the app's "tmp" directory, named with the
                    // current time in milliseconds plus ".png".
                    String outPath = ExternalStrageUtil.getExternalFilesDir(this, "tmp") + "/" + System.currentTimeMillis() + ".png";
                    Uri uri = data.getData();
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    // Only the image bounds are read, so no pixel memory is allocated for the
                    // picked image.
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(uri.getPath(), opts);
                    // H/W
                    float rate = opts.outHeight / (opts.outWidth * 1.f);
                    // Request code 2 carries the crop result back here, and the crop is written to
                    // outPath.
                    ImageCropLauncher.startCrop(FunnyImojiActivity.this, 2, data.getData(), outPath, 1, rate, false);
                    break;
                }
                case 2: {
                    String outPath = data.getStringExtra("outpath");
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(outPath, opts);
                    // A crop counts as successful only when the output file decodes to nonzero
                    // height and width.
                    boolean cropResult = opts.outHeight != 0 && opts.outWidth != 0;
                    if (cropResult) {
                        StatisticUtil.recordId(100162);
                        // The crop's result intent is reused, so its "outpath" extra reaches the
                        // caption screen, and request code 3 brings its result back here.
                        data.setClass(this, FunnyImojiCreateActivity.class);
                        data.putExtra("preview_type", FunnyImojiCreateActivity.PREVIEW_TYPE_CAPTION);
                        startActivityForResult(
                                data,
                                3);
                    } else {
                        ToastManager.getInstance().showToast(R.string.funny_imoji_crop_error, Toast.LENGTH_SHORT);
                    }
                    break;
                }
                case 3: {
                    // Dropping the cache makes the next onCreate rescan the directory and pick up
                    // the new image. The current adapter's items are not reloaded.
                    cachedList = null;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    finish();
                    break;
                }
                // Request 4 from the preview screen falls here and needs no handling.
                default:
                    break;
            }
        } else {
            // A cancelled or failed step closes the screen only when it was opened from the memes
            // guide.
            if (fromMemesGuide) {
                finish();
            }
        }
    }

    private void updateDeleteCount(int selectedCount) {
        if (deleteView == null || adapter == null) {
            return;
        }
        String hint = getResources().getString(R.string.funny_imoji_delete_hint);
        String deleteHint;
        // -1 is the sentinel for "no count yet" and is shown as 0. Any other value, such as 3, is
        // formatted into the hint's placeholder.
        if (selectedCount == -1) {
            deleteHint = String.format(hint, 0);
        } else {
            deleteHint = String.format(hint, selectedCount);
        }
        deleteView.setText(deleteHint);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_select_view:
            case R.id.all_select_text:
                // Toggles on the current flag, then flips it and refreshes the delete count from
                // the adapter.
                if (!allSelected) {
                    if (adapter != null) {
                        // 执行全选操作
                        adapter.selectAll(true);
                        allSelectView.setImageResource(R.drawable.funny_imoji_all_selected);
                    }
                } else {
                    if (adapter != null) {
                        // 执行取消全选操作
                        adapter.selectAll(false);
                        allSelectView.setImageResource(R.drawable.funny_imoji_all_unselected);
                    }
                }
                // 全选状态切换
                allSelected = !allSelected;
                updateDeleteCount(adapter.getSelectedCount());
                break;
            case R.id.imoji_delete:
                if (adapter != null) {
                    // Iterator.remove deletes entries during the walk without a
                    // ConcurrentModificationException; each selected item's file is deleted before
                    // its entry is removed.
                    Iterator<DogeItem> iterator = adapter.items.iterator();
                    while (iterator.hasNext()) {
                        DogeItem next = iterator.next();
                        if (next.selected) {
                            FileUtils.delete(next.path);
                            iterator.remove();
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                updateDeleteCount(adapter.getSelectedCount());
                // After a delete the screen always returns to MODE_SELECT, and the menu item is
                // hidden if no items remain.
                actionBar.actionbarView.setMenuItem(getResources().getString(R.string.funny_imoji_select_hint));
                // 取消选择的icon
                if (adapter != null) {
                    // 取消选择模式
                    adapter.setSelectMode(false);
                    // 全选结束
                    allSelectView.setImageResource(R.drawable.funny_imoji_all_unselected);
                    mode = MODE_SELECT;
                    bottomLayout.setVisibility(View.GONE);
                    if (adapter.getItemCount() == 0) {
                        actionBar.actionbarView.hideMenuItem();
                    }
                }
                break;
        }
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For the empty-state button the picker opens here; the tag check below then does
            // nothing unless that button also carries a tag.
            if (v.getId() == R.id.emoji_empty_btn) {
                StatisticUtil.recordId(100158);
                openPicker();
            }
            Object tag = v.getTag();
            if (tag != null) {
                // Item views carry their adapter position as an Integer tag. A tag of any other
                // type would throw ClassCastException here.
                int pos = (int) tag;
                // Position 0, or a negative tag, opens the picker, so the first adapter position
                // serves as the add entry.
                if (pos <= 0) {
                    StatisticUtil.recordId(100159);
                    openPicker();
                } else if (pos > 0) {
                    switch (mode) {
                        case MODE_CANCEL:
                            if (adapter != null) {
                                // Tapping an item in selection mode flips that item's selected
                                // flag and redraws only that position.
                                adapter.selectMode = true;
                                Object item = adapter.getItem(pos);
                                if (item instanceof DogeItem) {
                                    ((DogeItem) item).selected = !((DogeItem) item).selected;
                                }
                                adapter.notifyItemChanged(pos);
                                int selectedCount = adapter.getSelectedCount();
                                updateDeleteCount(selectedCount);
                                // 需要更新全选状态
                                // 选中加1/取消-1
                                allSelected = selectedCount == (adapter.items == null ? 0 : adapter.items.size());
                                if (allSelected) {
                                    // 切换为全选状态
                                    if (allSelectView != null) {
                                        allSelectView.setImageResource(R.drawable.funny_imoji_all_selected);
                                    }
                                } else {
                                    // 切换为非全选状态
                                    if (allSelectView != null) {
                                        allSelectView.setImageResource(R.drawable.funny_imoji_all_unselected);
                                    }
                                }
                            }
                            break;
                        case MODE_SELECT:
                            if (adapter != null) {
                                Object item = adapter.getItem(pos);
                                if (item instanceof DogeItem) {
                                    DogeItem di = (DogeItem) item;
                                    Intent intent = new Intent();
                                    intent.putExtra("outpath", di.path);
                                    intent.putExtra("preview_type", FunnyImojiCreateActivity.PREVIEW_TYPE_IMAGE);
                                    intent.setClass(v.getContext(), FunnyPreviewActivity.class);
                                    // A result request started with FLAG_ACTIVITY_NEW_TASK gets
                                    // RESULT_CANCELED straight away, so request 4 reaches the
                                    // non-OK branch of onActivityResult.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivityForResult(
                                            intent,
                                            4);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    /**
     * Drives the action-bar menu item; mode changes only when the adapter exists, so the menu
     * label and mode can only disagree if it does not.
     */
    protected final View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (mode) {
                case MODE_SELECT:
                    // Entering selection mode changes the menu label to cancel, shows the bottom
                    // bar and refreshes the delete count.
                    actionBar.actionbarView.setMenuItem(getResources().getString(R.string.funny_imoji_cancel_hint));
                    if (adapter != null) {
                        adapter.setSelectMode(true);
                        mode = MODE_CANCEL;
                        updateDeleteCount(adapter.getSelectedCount());
                        bottomLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case MODE_CANCEL:
                    actionBar.actionbarView.setMenuItem(getResources().getString(R.string.funny_imoji_select_hint));
                    if (adapter != null) {
                        // 取消选择模式
                        adapter.selectAll(false);
                        adapter.setSelectMode(false);
                        // 全选结束
                        allSelectView.setImageResource(R.drawable.funny_imoji_all_unselected);
                        mode = MODE_SELECT;
                        bottomLayout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Values for mode; its initial -1 matches neither, so every switch on mode falls to its
     * default case until onCreate sets MODE_SELECT.
     */
    private static final int MODE_SELECT = 1;
    private static final int MODE_CANCEL = 2;
}
