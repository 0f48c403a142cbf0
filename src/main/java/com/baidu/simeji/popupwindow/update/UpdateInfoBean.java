package com.baidu.simeji.popupwindow.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.simeji.annotations.NoProguard;

/**
 * The update offer sent by the server: the version it offers, the countries and how many times
 * it is shown, and the texts and store link of the dialog. Read with Gson, passed to the dialog
 * as a Parcelable.
 */
@NoProguard
public class UpdateInfoBean implements Parcelable {

    public int code;
    public String countries;
    public int count;
    public String title;
    public String summary;
    public String ok;
    public String cancel;
    public String url;

    public UpdateInfoBean() {
    }

    protected UpdateInfoBean(Parcel in) {
        code = in.readInt();
        countries = in.readString();
        count = in.readInt();
        title = in.readString();
        summary = in.readString();
        ok = in.readString();
        cancel = in.readString();
        url = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getOk() {
        return ok;
    }

    public String getCancel() {
        return cancel;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(countries);
        dest.writeInt(count);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(ok);
        dest.writeString(cancel);
        dest.writeString(url);
    }

    public static final Creator<UpdateInfoBean> CREATOR = new Creator<UpdateInfoBean>() {
        @Override
        public UpdateInfoBean createFromParcel(Parcel in) {
            return new UpdateInfoBean(in);
        }

        @Override
        public UpdateInfoBean[] newArray(int size) {
            return new UpdateInfoBean[size];
        }
    };
}
