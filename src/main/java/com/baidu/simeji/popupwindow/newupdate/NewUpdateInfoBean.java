/*
 * Immutable value holding one "new update" entry: a version code and version name shared by every
 * entry of a release, plus a title, summary and image path for that entry. Values are set once in
 * the constructor and only read through getters or the one-line toString.
 */
package com.baidu.simeji.popupwindow.newupdate;

import com.baidu.simeji.annotations.NoProguard;

@NoProguard
public class NewUpdateInfoBean {

    private int versionCode;

    private String summary;

    private String imagePath;

    private String title;

    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getSummary() {
        return summary;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The argument order is versionCode, title, summary, imagePath, versionName, which differs
     * from the field order. Callers must pass title before summary.
     */
    public NewUpdateInfoBean(int versionCode, String title, String summary, String imagePath,
                             String versionName) {
        this.versionCode = versionCode;
        this.summary = summary;
        this.title = title;
        this.versionName = versionName;
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        return "versionCode : " + this.versionCode + ", versionName : " + this.versionName + ", summary : " + this.summary + ", title : " + this.title + ", imagePath : " + this.imagePath;
    }
}
