/*
 * Serializable set of values that identify one cached layout preview image: subtype, layout,
 * theme, keyboard options and height.
 */
package com.baidu.simeji.kdblayout;

import com.baidu.simeji.annotations.NoProguard;

import java.io.Serializable;

@NoProguard
public class KdbPreviewImgVo implements Serializable {

    public String id;
    public String subtypeName;
    public String layoutName;
    public String themeId;
    public boolean isSymbolEnable;
    public boolean isNumberRowEnable;
    public boolean isFullScreen;
    public boolean isMixMode;
    public int kdbHeight;
}
