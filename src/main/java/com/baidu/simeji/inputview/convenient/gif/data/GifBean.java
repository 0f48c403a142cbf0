/*
 * Holds one GIF record as Gson fills it from JSON: medium, large and base image URLs, an MP4 URL,
 * and a source tag, each under its serialized key.
 */
package com.baidu.simeji.inputview.convenient.gif.data;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

/**
 * gif数据
 */
@NoProguard
public class GifBean {

    @SerializedName("sourceurl_medium")
    public String mediumUrl;

    @SerializedName("sourceurl_large")
    public String largeUrl;

    @SerializedName("sourceurl")
    public String tinyUrl;

    @SerializedName("sourceurl_mp4")
    public String mp4Url;

    /**
     * 该gif数据的来源
     */
    @SerializedName("resourceType")
    public String fromWhere;

}
