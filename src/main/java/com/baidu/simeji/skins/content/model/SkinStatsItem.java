package com.baidu.simeji.skins.content.model;

/**
 * The counts shown under a custom skin.
 */
public class SkinStatsItem {
    public String comments;
    public String downloads;
    public String star;
    public String uploader;
}
