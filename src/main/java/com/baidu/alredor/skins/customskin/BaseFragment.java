package com.baidu.alredor.skins.customskin;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.alredor.widget.HeaderFooterAdapter;

/**
 * A page of the custom skin editor: a list whose footer grows by the height that the expanded
 * keyboard preview covers, so the last row can still be scrolled into view.
 */
public abstract class BaseFragment extends Fragment {
    protected RecyclerView recyclerView;
    protected HeaderFooterAdapter headerFooterAdapter;
    protected View footerView;

    /**
     * coveredHeight is the height the keyboard preview covers, 0 while the panel is collapsed.
     */
    public void onPanelHeightChanged(int coveredHeight, int pagerHeight) {
        if (footerView == null) {
            return;
        }
        ViewGroup.LayoutParams params = footerView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coveredHeight);
        } else {
            params.height = coveredHeight;
        }
        footerView.setLayoutParams(params);
    }
}
