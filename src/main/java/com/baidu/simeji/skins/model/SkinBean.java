/*
 * Plain data holder that Gson fills from a skin record in JSON; each public field takes the value
 * of the key named in its SerializedName annotation, so renaming a Java field leaves the mapping
 * unchanged.
 */
package com.baidu.simeji.skins.model;

import com.baidu.simeji.annotations.NoProguard;
import com.google.gson.annotations.SerializedName;

@NoProguard
public class SkinBean {

	@SerializedName("banner_img")
	public String bannerUrl;

	@SerializedName("title")
	public String title;

	@SerializedName("preview_img")
	public String previewUrl;

	@SerializedName("apk")
	public String downloadUrl;

	@SerializedName("md5_apk")
	public String md5;

	@SerializedName("detail_preview_img")
	public String detailUrl;

	@SerializedName("package")
	public String packageName;

	@SerializedName("download_type")
	public int downloadType;

	@SerializedName("gp_param")
	public String gpParam;
}
