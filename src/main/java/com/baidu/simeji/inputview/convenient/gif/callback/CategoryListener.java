package com.baidu.simeji.inputview.convenient.gif.callback;

/**
 * gif category的监听器
 */
public interface CategoryListener {
    /**
     * 选择了category
     */
    void onCategorySelected(int category);

    /**
     * 选择了category，并带有一个状态
     */
    void onCategorySelectedWithState(int category, boolean state);
}
