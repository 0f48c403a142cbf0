/*
 * Holds a package name with the begin and end times of its red point, as a mutable record whose
 * equality depends on the package name alone.
 */
package com.baidu.alredor.sticker.redpoint;

import android.support.annotation.Nullable;

/**
 * 红点信息：包名及红点显示的起止时间
 */
public final class RedPointInfo {
    // 包名
    public String packageName = "";
    //红点开始
    public long redBeginTime = 0;
    //红点结束
    public long redEndTime = 0;


    public RedPointInfo(String packageName, long redBeginTime, long redEndTime) {
        this.packageName = packageName;
        this.redBeginTime = redBeginTime;
        this.redEndTime = redEndTime;
    }

    @Override
    public final boolean equals(@Nullable Object o) {
        if(null == o){
            return false;
        }
        if(o == this){
            return true;
        }

        RedPointInfo other = (RedPointInfo)o;

        // Begin and end times are ignored, so two records for one package with different time
        // windows compare equal; packageName must be non-null here.
        if(this.packageName.equals(other.packageName)){
            return true;
        }
        return false;
    }

    @Override
    public final String toString() {
        return "RedPointInfo{" +
                "packageName='" + packageName + '\'' +
                ", redBeginTime=" + redBeginTime +
                ", redEndTime=" + redEndTime +
                '}';
    }
}
