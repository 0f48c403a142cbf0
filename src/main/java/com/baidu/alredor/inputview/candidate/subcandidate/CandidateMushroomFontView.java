/*
 * Shows a two-column grid of font names in the keyboard's candidate area, marks the stored choice,
 * and applies a new choice when a row is tapped. onFinishInflate reads the saved index, wraps
 * FontAdapter in a header/footer adapter and may add a one-time FAQ tips header. onThemeChanged
 * sets the theme, text color and divider color that the holders and DividerDecoration read, so it
 * must run before the first holder is created, because FontViewHolder dereferences theme. A tap
 * saves the index, updates the font, refreshes the rows, sends a key press and release to the
 * input handler and shows a toast.
 */
package com.baidu.alredor.inputview.candidate.subcandidate;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.alredor.common.statistic.StatisticUtil;
import com.baidu.alredor.common.util.DisplayUtils;
import com.baidu.simeji.inputview.InputViewSwitcher;
import com.baidu.simeji.inputview.candidate.subcandidate.SubCandidateStore;
import com.baidu.simeji.inputview.candidate.subcandidate.FaqTipsView;
import com.baidu.alredor.inputview.convenient.font.MushroomFont;
import com.baidu.alredor.preferences.MainProcessPreference;
import com.baidu.alredor.theme.ThemeApi;
import com.baidu.alredor.theme.ThemeManager2;
import com.baidu.simeji.util.ColorStateUtils;
import com.baidu.simeji.util.ToastManager;
import com.baidu.simeji.widget.ColorFilterStateListDrawable;
import com.baidu.alredor.widget.HeaderFooterAdapter;
import com.facebook.R;

public class CandidateMushroomFontView extends LinearLayout implements ThemeManager2.ThemeChangeListener {

    private DividerDecoration itemDecoration;

    private int defaultIndex = 0;

    private int selectedIndex = 0;

    private FontAdapter adapter;

    private RecyclerView recyclerView;

    private int dividerColor;
    private int textColor;

    private ThemeApi theme;
    private LinearLayout tipsContainer;

    public CandidateMushroomFontView(Context context) {
        this(context, null);
    }

    public CandidateMushroomFontView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CandidateMushroomFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The index is read under the same key that the click listener writes, and defaults to
        // defaultIndex (0) when nothing is stored.
        selectedIndex = MainProcessPreference.getInt(this.getContext(), "key_candidatemushroom_font", defaultIndex);
        String[] fontNames = MushroomFont.fontNames;
        recyclerView = (RecyclerView) findViewById(com.zalbetia.R.id.list);
        // With two spans, positions 0 and 1 share the first row, 2 and 3 the second, and so on.
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        itemDecoration = new DividerDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new FontAdapter(fontNames);
        HeaderFooterAdapter headerFooterAdapter = new HeaderFooterAdapter(this.getContext(), adapter);
        headerFooterAdapter.init(recyclerView);
        // The outer check uses only the store's in-memory flag, so a later inflate in the same
        // process skips building a container at all.
        if (!SubCandidateStore.SingletonHolder.getInstance().tipsShown) {
            LinearLayout container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            SubCandidateStore store = SubCandidateStore.SingletonHolder.getInstance();
            Context context = getContext();
            FaqTipsView tipsView = null;
            // The FAQ tips header is shown only once
            if (!store.tipsShown) {
                // If the persisted flag is already true, no tips view is created and tipsView
                // stays null, so no header is added.
                store.tipsShown = MainProcessPreference.getBoolean(context, "key_keyboard_font_faq_tips", false);
                if (!store.tipsShown) {
                    store.tipsView = store.createTipsView(context);
                    // The in-memory flag is set as soon as the view is created, which keeps any
                    // later inflate from creating a second one.
                    store.tipsShown = true;
                    tipsView = store.tipsView;
                }
            }
            if (tipsView != null) {
                container.addView(tipsView);
                // Set only together with the header, so the decoration draws no line under the
                // header.
                itemDecoration.skipFirst = true;
                headerFooterAdapter.addHeaderView(container);
            }
        }

        recyclerView.setAdapter(headerFooterAdapter);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager2.getInstance().addThemeChangeListener(this, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Undoes the registration made in onAttachedToWindow, so a detached view stops receiving
        // theme callbacks.
        ThemeManager2.getInstance().removeThemeChangeListener(this);
        SubCandidateStore store = SubCandidateStore.SingletonHolder.getInstance();
        LinearLayout container = this.tipsContainer;
        if (container != null && store.tipsView != null) {
            container.removeAllViews();
            store.tipsView = null;
        }
    }

    @Override
    public void onThemeChanged(ThemeApi theme) {
        // Passing the same theme instance again is ignored, which avoids redundant background and
        // adapter refreshes.
        if (theme == null || theme == this.theme) {
            return;
        }
        this.theme = theme;

        Drawable drawable = this.theme.getDrawable("convenient", "background");
        if (drawable != null) {
            setBackgroundDrawable(drawable);
        }

        // This value is read by each FontViewHolder only when it is constructed, and
        // onBindViewHolder does not set text color, so rows that already exist keep their earlier
        // color after notifyDataSetChanged.
        textColor = this.theme.getResourceId("convenient", "ranking_text_color");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        dividerColor = this.theme.getResourceId("convenient", "emoji_ranking_divider_color");

        // Both the field and the paint are updated, because onDrawOver draws with dividerPaint and
        // not with the field.
        itemDecoration.dividerColor = dividerColor;
        itemDecoration.dividerPaint.setColor(dividerColor);
    }

    View.OnClickListener onItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached to the whole row. The row's index is read from the
            // checkbox's tag, which onBindViewHolder sets to the adapter position.
            final ImageView checkbox = (ImageView) v.findViewById(R.id.checkbox);
            if (checkbox == null) {
                return;
            }
            Integer index = (Integer) checkbox.getTag();
            if (index == null) {
                return;
            }
            if (checkbox.getId() == R.id.checkbox) {
                selectedIndex = index;
                MainProcessPreference.putInt(getContext(), "key_candidatemushroom_font"
                        , index);
                MushroomFont.setFontIndex(index);
                // Statistic 200142 records the chosen index as its value.
                StatisticUtil.recordIntValue(200142, index);
                // The rows are rebound so that only the new selectedIndex row gets
                // setSelected(true).
                adapter.notifyDataSetChanged();


                com.android.inputmethod.keyboard.Keyboard2 keyboard = InputViewSwitcher.getInstance()
                        .ime.controller.inputHandler;
                if (keyboard != null) {
                    // Key code -16 is sent as a press followed by a release through the current
                    // input handler. The step is skipped when that handler is null.
                    keyboard.onCodeInput(-16, -1, -1, false);
                    keyboard.onKeyReleased(-16, false);
                }
                ToastManager.getInstance()
                        .showToast(MushroomFont.fontNames[selectedIndex] + " " + getResources().getString(com.zalbetia.R.string.font_chosen), Toast.LENGTH_SHORT);

            }
        }
    };


    /**
     * Each adapter position maps directly to fontNames[position], and every item uses view type 0.
     */
    final class FontAdapter extends RecyclerView.Adapter {

        private String[] fontNames;

        public FontAdapter(String[] fontNames) {
            this.fontNames = fontNames;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            // A null or empty name array yields zero items, so no font rows are bound.
            if (fontNames == null || fontNames.length <= 0)
                return 0;
            return fontNames == null ? 0 : fontNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View itemView = LayoutInflater.from(getContext())
                        .inflate(com.zalbetia.R.layout.custom_checkbox_preference_layout_keyboard, parent, false);
                return new FontViewHolder(itemView);
            }
            // Never reached in practice, because getItemViewType always returns 0.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder == null) return;
            if (holder instanceof FontViewHolder) {
                FontViewHolder viewHolder = (FontViewHolder) holder;
                String name = fontNames[position];
                viewHolder.titleView.setText(name);
                // The tag carries the position to onItemClickListener, which needs it to know
                // which font was tapped.
                viewHolder.checkboxView.setTag(position);

                // 设置checkbox选中
                if (position == selectedIndex) {
                    // The selected state drives the checkbox's ColorFilterStateListDrawable, so
                    // toggling it switches the tint.
                    viewHolder.checkboxView.setSelected(true);
                } else {
                    viewHolder.checkboxView.setSelected(false);
                }
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        final class FontViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView checkboxView;
            View dividerView;

            /**
             * Requires theme to be non-null, since the checkbox colors are looked up from it here.
             */
            public FontViewHolder(View itemView) {
                super(itemView);
                Context context = itemView.getContext();
                Resources res = context.getResources();
                titleView = (TextView) itemView.findViewById(R.id.title);
                checkboxView = (ImageView) itemView.findViewById(R.id.checkbox);
                dividerView = itemView.findViewById(com.zalbetia.R.id.divider);
                // 设置颜色
                titleView.setTextColor(textColor);
                int text = theme.getResourceId("convenient", "ranking_text_color");
                // The state list is built from the candidate highlight color and the ranking text
                // color. Wrapped around the checkbox drawable, it lets setSelected change the tint
                // without swapping images.
                ColorStateList selectedColor = ColorStateUtils.createSelectedColorStateList(theme.getResourceId("candidate", "highlight_color"), text);
                Drawable drawable = res.getDrawable(com.zalbetia.R.drawable.keyboard_language_checkbox_selected);
                ColorFilterStateListDrawable drawableToColorFilter = new ColorFilterStateListDrawable(drawable, selectedColor);
                checkboxView.setImageDrawable(drawableToColorFilter);

                // 设置点击事件、注意把标记项放在了checkbox上
                itemView.setOnClickListener(onItemClickListener);
            }
        }
    }

    /**
     * Draws a 1px line under each attached child, inset 16dp from each side, using the paint color
     * set by onThemeChanged.
     */
    public final class DividerDecoration extends RecyclerView.ItemDecoration {
        Paint dividerPaint;
        int dividerColor = Color.RED;
        private int dividerHeight = 1;
        boolean skipFirst;

        DividerDecoration() {
            dividerPaint = new Paint();
        }


        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            int paddingLeft = DisplayUtils.dipToPx(parent.getContext(), 16.0F);
            int paddingRight = DisplayUtils.dipToPx(parent.getContext(), 16.0F);
            int left = parent.getPaddingLeft() + paddingLeft;
            // Worked example: with 16dp equal to 32px, zero padding and a 720px-wide list, left is
            // 32 and right is 688.
            int right = parent.getWidth() - parent.getPaddingLeft() - paddingRight;
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // The index counts currently attached children, so child 0 is the header only
                // while the header is on screen.
                if (i == 0 && skipFirst) continue;
                final View child = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Each line starts at the child's bottom edge plus its bottom margin and extends
                // dividerHeight (1px) down.
                final int top = child.getBottom() + params.bottomMargin;
                final int bottom = top + dividerHeight;
                c.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }
}
