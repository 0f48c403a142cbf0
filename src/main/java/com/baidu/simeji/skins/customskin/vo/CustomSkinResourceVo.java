/*
 * Describes one downloadable or local skin resource: its id and title, preview and icon locations,
 * zip and checksum fields, and UI state such as download progress and status. The int constants
 * give the codes that the type, dataType and downloadStatus fields are compared against. Equality
 * is decided by id and title alone. A static factory builds an already-available local entry from
 * a single file path.
 */
package com.baidu.simeji.skins.customskin.vo;

import android.text.TextUtils;

import com.baidu.simeji.annotations.NoProguard;

import java.io.Serializable;

@NoProguard
public class CustomSkinResourceVo implements Serializable {

    public static final int TYPE_STATIC_EFFECT = 0;
    public static final int TYPE_DYNAMIC_EFFECT = 1;

    /**
     * Resource category codes for the type field; they overlap with the effect-kind codes above,
     * so a value of 1 reads as BUTTON_TYPE or TYPE_DYNAMIC_EFFECT depending on context.
     */
    public static final int BUTTON_TYPE = 1;
    public static final int MUSIC_TYPE = 2;
    //字体
    public static final int FONT_TYPE = 5;

    public static final int PRESS_EFFECT_TYPE = 0;
    public static final int SKIN_EFFECT_TYPE = 3;

    public static final int STICKER_TYPE = 4;

    /**
     * Values for dataType, which tells whether icon holds a local path or a network address.
     */
    public static final int LOCAL_TYPE = 1;
    public static final int NET_TYPE = 0;

    private String id;
    private String title;
    /**
     * Read and written through getPreview_img/setPreview_img, so the accessor names differ from
     * the field name.
     */
    private String preview_img_new;
    private String md5_zip;
    private String zip;

    private int resId;//本地图

    private String icon; //网络地址 or 本地地址 见 dataType

    private int type;//TYPE_STATIC_EFFECT TYPE_DYNAMIC_EFFECT
    private int downloadProgress;

    private int dataType;//定义 icon本地或者网络地址

    private int downloadStatus;//1.已经下载,2.下载中,0.未下载

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPreview_img() {
        return preview_img_new;
    }

    public void setPreview_img(String preview_img_new) {
        this.preview_img_new = preview_img_new;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getMd5_zip() {
        return md5_zip;
    }

    public void setMd5_zip(String md5_zip) {
        this.md5_zip = md5_zip;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    /**
     * Values for downloadStatus; 0, 1 and 2 match the field's own comment, and 3 adds a failed
     * state.
     */
    public static final int ACTION_UNDOWNLOAD = 0;
    public static final int ACTION_DOWNLOADED = 1;
    public static final int ACTION_DOWNLOADING = 2;
    public static final int ACTION_DOWNLOAD_FAIL = 3;

    /**
     * Two resources are equal when both id and title match; TextUtils.equals treats two nulls as
     * equal, and every other field, such as icon or download state, is ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CustomSkinResourceVo) {
            if (TextUtils.equals(id, ((CustomSkinResourceVo) obj).getId())
                    && TextUtils.equals(title, ((CustomSkinResourceVo) obj).getTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a local entry whose preview and icon are both the given path, marked as downloaded so
     * no fetch is needed. The id and title stay null, so by the equals rule any two entries built
     * here compare equal whatever their paths.
     */
    public static CustomSkinResourceVo getVoFromSinglePic(String path) {
        CustomSkinResourceVo vo = new CustomSkinResourceVo();
        vo.setDataType(LOCAL_TYPE);
        vo.setPreview_img(path);
        vo.setIcon(path);//直接使用path
        vo.setDownloadStatus(ACTION_DOWNLOADED);
        return vo;
    }
}
