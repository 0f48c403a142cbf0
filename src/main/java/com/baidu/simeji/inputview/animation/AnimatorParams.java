/*
 * Parses a JSON array of animation descriptions into AnimatorParams objects that keep each setting
 * as a RandomValue range rather than a fixed number, so each use can draw fresh values. The three
 * loaders read a raw resource, a file or an asset into text, parseJson splits the array, and
 * parseParams fills one AnimatorParams per element with its count, duration, repeat, delay, image
 * choices and one AnimatorItem per child animator. getCurrentImage later picks an image from the
 * parsed list through imageIndex. Instances are plain data with public mutable fields and no
 * synchronization.
 */
package com.baidu.simeji.inputview.animation;

import android.content.Context;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.baidu.alredor.common.util.DimensionParser;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.simeji.inputview.animation.RandomValue.FloatRandomValue;
import com.baidu.simeji.inputview.animation.RandomValue.IntRandomValue;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AnimatorParams {
    public RandomValue<Integer> count;
    public String image;
    public List<String> images;        //多个动画图片
    public RandomValue<Integer> imageIndex; // 动画图片index
    public RandomValue<Integer> duration;
    /**
     * Parsed once to a plain int, unlike the randomised fields; toString labels it reGenerate.
     */
    public int repeat;
    public RandomValue<Integer> delay;
    /**
     * Starts empty so callers can iterate even when the JSON has no "animators" key.
     */
    public List<AnimatorItem> animators = new ArrayList<>();

    @Override
    public String toString() {
        return "AnimatorParams{" +
                "image='" + image + '\'' +
                ", images = " + images +
                ", count=" + count +
                ", duration=" + duration +
                ", reGenerate=" + repeat +
                ", delay=" + delay +
                ", animators=" + animators +
                '}';
    }

    /**
     * Nothing is caught here, so an exception for a missing resource reaches the caller; the
     * stream is still closed by the finally block.
     */
    public static List<AnimatorParams> loadFromResource(Context context, @RawRes int res) {
        if (res == 0 || context == null) return null;
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(res);
            return parseStream(is);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * There is no existence check, so a missing file goes through the FileNotFoundException branch
     * and returns null.
     */
    public static List<AnimatorParams> loadFromFile(String path) {
        if (TextUtils.isEmpty(path)) return null;
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            return parseStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static List<AnimatorParams> loadFromAssets(Context context, String assetsFile) {
        if (TextUtils.isEmpty(assetsFile)) return null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetsFile);
            return parseStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Empty text gives null, while "[]" gives an empty list.
     */
    private static List<AnimatorParams> parseStream(InputStream is) {
        String json = FileUtils.readFileContent(new InputStreamReader(is));
        if (TextUtils.isEmpty(json)) return null;
        return parseJson(json);
    }

    /**
     * Absent keys come back from optString as empty strings, so each RandomValue is then built
     * from "".
     */
    private static AnimatorParams parseParams(JSONObject params) {
        AnimatorParams animatorParams = new AnimatorParams();
        JSONArray animators = params.optJSONArray("animators");

        animatorParams.duration = new IntRandomValue(params.optString("duration"));
        animatorParams.count = new IntRandomValue(params.optString("count"));
        animatorParams.image = params.optString("image"); // priority: images
        animatorParams.repeat = DimensionParser.parseSimpleValue(params.optString("repeat"));
        animatorParams.delay = new IntRandomValue(params.optString("delay"));

        JSONArray array = params.optJSONArray("images");
        int length = array == null ? 0 : array.length();
        // With n images, imageIndex is built from the string "random(0,n)", so three images give
        // random(0,3); with no images both images and imageIndex stay null and getCurrentImage
        // returns image.
        if (length > 0) {
            animatorParams.images = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                animatorParams.images.add(array.optString(i));
            }
            animatorParams.imageIndex = new IntRandomValue("random(0," + length + ")");
        }

        length = animators == null ? 0 : animators.length();
        for (int i = 0; i < length; i++) {
            AnimatorItem item = new AnimatorItem();
            JSONObject itemObj = animators.optJSONObject(i);
            if (itemObj == null) continue;
            item.type = itemObj.optString("type");
            // An unknown type leaves name, from and to null, yet the item is still added with its
            // timing and interpolator.
            switch (item.type) {
                case "float":
                    item.name = itemObj.optString("name");
                    //noinspection unchecked
                    item.from = new FloatRandomValue(itemObj.optString("from"));
                    //noinspection unchecked
                    item.to = new FloatRandomValue(itemObj.optString("to"));
                    break;
                case "int":
                    item.name = itemObj.optString("name");
                    item.from = new IntRandomValue(itemObj.optString("from"));
                    item.to = new IntRandomValue(itemObj.optString("to"));
                    break;
            }
            //noinspection unchecked
            item.duration = new IntRandomValue(itemObj.optString("duration"));
            item.delay = new IntRandomValue(itemObj.optString("delay"));
            item.repeatCount = new IntRandomValue(itemObj.optString("repeatCount"));

            // The fallback here is LinearInterpolator, unlike the DecelerateInterpolator fallback
            // in AnimatorLoader.
            String interpolator = itemObj.optString("interpolator");
            if (!TextUtils.isEmpty(interpolator)) {
                try {
                    // Needs a public no-argument constructor; any reflective or cast failure falls
                    // back to LinearInterpolator.
                    item.interpolator = (Interpolator) Class.forName(interpolator).newInstance();
                } catch (Exception e) {
                    item.interpolator = new LinearInterpolator();
                }
            } else {
                item.interpolator = new LinearInterpolator();
            }
            animatorParams.animators.add(item);
        }
        return animatorParams;
    }

    /**
     * A JSONException ends the loop and the entries parsed before it are returned.
     */
    private static List<AnimatorParams> parseJson(String jsonStr) {
        List<AnimatorParams> animatorsParamsList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int length = jsonArray.length();
            JSONObject jsonObject;
            for (int i = 0; i < length; i++) {
                jsonObject = jsonArray.optJSONObject(i);
                animatorsParamsList.add(parseParams(jsonObject));
            }
        } catch (JSONException e) {
            // malformed json: keep what was parsed so far
        }
        return animatorsParamsList;
    }

    /**
     * Each call draws a new index, so successive calls may return different images; an index at or
     * past the end, such as 3 with three images, falls back to the first image.
     */
    public String getCurrentImage() {
        if (images == null || images.size() == 0) {
            return image;
        }

        int index = 0;
        if (imageIndex != null) {
            index = imageIndex.nextValue();
        }

        if (index >= images.size()) {
            index = 0;
        }
        return images.get(index);
    }

    /**
     * Describes one child animator; from and to hold Float bounds for type "float" and Integer
     * bounds for type "int", which is why they are raw RandomValue fields.
     */
    public static final class AnimatorItem {
        public String type;
        public RandomValue from;
        public RandomValue to;
        public String name;
        // generate duration, delay, repeatCount after type, from, to, name
        public RandomValue<Integer> duration;
        public RandomValue<Integer> delay;
        public RandomValue<Integer> repeatCount;
        public Interpolator interpolator;
    }
}
