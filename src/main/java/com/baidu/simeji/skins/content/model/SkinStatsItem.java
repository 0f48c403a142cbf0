package com.baidu.simeji.skins.content.model;

/**
 * The counts shown under a custom skin.
 */
public class SkinStatsItem {
    public int comments;
    public int downloads;
    public float star;
    public String uploader;
}
