package com.baidu.simeji.skins.content.items;

/**
 * The entrance to the custom skin area; cached is true when the image is the one seen before.
 */
public class CustomAreaEntryItem {
    public String entrance;
    public boolean cached;
}
