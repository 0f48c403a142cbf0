/*
 * Gson model of one page of uploaded custom skins. Each CustomDownloadSkin in "list" holds its id,
 * title, thumbnail, uploader, and its comment and download counts and star as strings. It also
 * holds the zip url and that zip's md5.
 */
package com.baidu.simeji.skins.content.itemdata;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of custom skins that users uploaded.
 */
@NoProguard
public class CustomDownloadItem {

    @SerializedName("list")
    public List<CustomDownloadSkin> list;

    @NoProguard
    public static class CustomDownloadSkin {

        @SerializedName("id")
        public String skinId;

        @SerializedName("title")
        public String title;

        @SerializedName("thumbnail")
        public String thumbnail;

        @SerializedName("uploader")
        public String uploader;

        @SerializedName("comments")
        public String comments;

        @SerializedName("downloads")
        public String downloads;

        @SerializedName("star")
        public String star;

        @SerializedName("zip")
        public String zip;

        /**
         * The JSON key md5_zip maps to zipMd5, the digest paired with the zip url above.
         */
        @SerializedName("md5_zip")
        public String zipMd5;
    }
}
