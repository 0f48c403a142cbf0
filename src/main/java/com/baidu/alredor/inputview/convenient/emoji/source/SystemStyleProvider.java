/*
 * Style that draws every emoji through the base style's loader and takes its skin-colour map from
 * the assets. The constructor starts a background read of that map; once parsed, it is kept here
 * and also set as EmojiPickerData's shared data. isReady is true only for style 1 after that read.
 */
package com.baidu.alredor.inputview.convenient.emoji.source;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import bolts.Task;

import com.baidu.simeji.App;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.common.util.StreamCloser;
import com.baidu.alredor.inputview.convenient.emoji.EmojiPickerData;
import com.baidu.alredor.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class SystemStyleProvider extends BaseEmojiStyle {
    JSONObject colorMap;

    public SystemStyleProvider(int styleId) {
        super(styleId, "com.facemoji.lite.zte");
        loadColorMap(App.getInstance());
    }

    @Override
    public final Drawable getEmojiDrawable(String name) {
        return loadEmojiDrawable(name);
    }

    @Override
    public final boolean hasEmoji(String name) {
        // No own map: an emoji counts as available exactly when containsAllowedEmoji accepts it.
        return containsAllowedEmoji(name);
    }

    @Override
    public final boolean isReady() {
        // Any style id other than 1 is never ready.
        return this.styleId == 1 ? this.colorMap != null : false;
    }

    /**
     * Style 1 reads its skin-colour map from the assets.
     */
    @Override
    public final boolean isSkinToneEnabled() {
        return this.styleId == 1;
    }

    public final void loadColorMap(final Context context) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public final Object call() throws JSONException {
                InputStream mapStream = null;
                try {
                    mapStream = context.getAssets().open("emoji/emoji_color_map.json");
                    String content = FileUtils.readFileContent(new InputStreamReader(mapStream));
                    // An empty file leaves both maps unset, so isReady stays false; a
                    // JSONException is not caught here but declared on call.
                    if (!TextUtils.isEmpty(content)) {
                        SystemStyleProvider.this.colorMap = new JSONObject(content);
                        EmojiPickerData.getInstance().data = SystemStyleProvider.this.colorMap;
                    }
                } catch (IOException e) {
                    DebugLog.e("SystemStyle", e.toString());
                } finally {
                    // The stream is closed on every path, including read failures.
                    StreamCloser.closeQuietly(mapStream);
                }
                return null;
            }
        });
    }
}
