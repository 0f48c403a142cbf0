/*
 * A container for the emoji category strip. Once its children are inflated, it looks up the
 * category list, the search and add icons and the divider by id and exposes them through getters.
 * The layout must contain those ids, and until onFinishInflate runs every getter returns null.
 */
package com.baidu.alredor.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.alredor.common.redpoint.RedPointCandidateView;
import com.zalbetia.R;

public class EmojiCategory extends FrameLayout {
    private RecyclerView mEmojiCategoryView;
    private ImageView mImgSearch;
    private RedPointCandidateView mImgAdd;
    private View mDividerView;

    public EmojiCategory(Context context) {
        this(context, null);
    }

    public EmojiCategory(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmojiCategoryView = findViewById(R.id.symbol_view_category);
        // The list spacing comes from the emoji_category_padding dimension, and a decoration is
        // added on each call to onFinishInflate.
        mEmojiCategoryView.addItemDecoration(new HFirstViewPaddingItemDecoration(getResources()
                .getDimensionPixelOffset(R.dimen.emoji_category_padding)));
        mImgSearch = findViewById(R.id.symbol_view_search);
        mImgAdd = findViewById(R.id.symbol_view_add);
        mDividerView = findViewById(R.id.divider);
    }

    public RecyclerView getCategoryView() {
        return mEmojiCategoryView;
    }

    public ImageView getImgSearch() {
        return mImgSearch;
    }

    public RedPointCandidateView getImgAdd() {
        return mImgAdd;
    }

    public View getDividerView() {
        return mDividerView;
    }

}
