/*
 * Colors for second-level suggestions, each returned as a color int without needing a Context.
 */
package com.zalbetia.plutus.business.data.sug.theme;

public interface SugColors {
    
    /**
     * 获取二级建议的次要字体颜色（字体颜色的60%透明度）
     */
    int secondaryTextColor();
    
    /**
     * 获取二级建议的背景提示色
     */
    int hintTextColor();
    
    /**
     * 获取二级建议的字体高亮颜色
     */
    int highlightColor();
    
    /**
     * 获取二级建议的字体颜色
     */
    int textColor();
}
