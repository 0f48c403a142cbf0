/*
 * Plain holder of a skin's settings, each kept as a string: colour, colour filter, four insets,
 * background, icon with show flag, and sound.
 */
package com.baidu.simeji.skins.data;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class SkinConfigBean {
    public String color;
    public String insetsLeft;
    public String insetsTop;
    public String insetsRight;
    public String insetsBottom;
    public String colorFilter;
    public String background;
    public String showIcon;
    public String icon;
    public String sound;
}
