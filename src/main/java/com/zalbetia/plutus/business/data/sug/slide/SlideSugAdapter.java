package com.zalbetia.plutus.business.data.sug.slide;

import com.zalbetia.plutus.business.data.ViewProvider;
import com.zalbetia.plutus.business.data.sug.widget.SlideView;

/**
 * 滑动建议栏的Adapter
 *
 * @param <T> 该泛型为每个Sug装载的数据
 */
public interface SlideSugAdapter<T> extends ViewProvider {
    
    /**
     * 参数为Sug的数据实体，找到该数据在列表中的位置
     *
     * @param data Sug 装载的数据
     * @return 数据所在数组的位置
     */
    int positionOf(T data);
    
    /**
     * 设置建议栏滑动时的监听
     *
     * @param listener SlideListener
     */
    void setSlideListener(SlideView.SlideListener listener);
}
