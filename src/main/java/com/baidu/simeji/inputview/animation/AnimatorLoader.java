/*
 * Builds playable animators from a JSON array read from a raw resource, a file path or an asset.
 * Each of the three public loaders opens a stream, passes it to parseStream and closes it in a
 * finally block; parseStream reads the whole text and hands it to parseJson. parseJson turns each
 * array element into one AnimatorSet through parseAnimator, where each entry of the element's
 * "animators" array becomes an ObjectAnimator and all of them play together. Empty or unreadable
 * input gives null, while a parse failure part way gives the sets built before it.
 */
package com.baidu.simeji.inputview.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.baidu.alredor.common.util.FileUtils;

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

public final class AnimatorLoader {

    /**
     * A zero resource id or a null context returns null at once; a missing resource is printed and
     * also yields null because list is still unset.
     */
    public static List<Animator> loadFromResource(Context context, @RawRes int res) {
        if (res == 0 || context == null) return null;
        InputStream is = null;
        List<Animator> list = null;
        try {
            is = context.getResources().openRawResource(res);
            list = parseStream(is);
        } catch (Resources.NotFoundException e) {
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
        return list;
    }

    /**
     * Emptiness and existence are checked before any stream is opened, so a missing file returns
     * null without reaching the catch block.
     */
    public static List<Animator> loadFromFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!FileUtils.checkFileExist(path)) {
            return null;
        }

        InputStream is = null;
        List<Animator> list = null;
        try {
            is = new FileInputStream(path);
            list = parseStream(is);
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
        return list;
    }

    /**
     * Any error opening or reading the asset is printed and the method returns null.
     */
    public static List<Animator> loadFromAssets(Context context, String assetsFile) {
        if (TextUtils.isEmpty(assetsFile)) return null;
        InputStream is = null;
        List<Animator> list = null;
        try {
            is = context.getAssets().open(assetsFile);
            list = parseStream(is);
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
        return list;
    }

    /**
     * Empty text, such as an empty file, gives null, whereas the text "[]" gives an empty list, so
     * callers see two different results.
     */
    private static List<Animator> parseStream(InputStream is) {
        String json = FileUtils.readFileContent(new InputStreamReader(is));
        if (TextUtils.isEmpty(json)) return null;
        return parseJson(json);
    }

    /**
     * Elements map one to one, in order, onto the result; a non-object element still gives an
     * empty AnimatorSet because parseAnimator accepts null. A JSONException or a
     * NumberFormatException from a bad float ends the loop, so for elements [good, bad, good] only
     * the first set is returned.
     */
    private static List<Animator> parseJson(String jsonStr) {
        List<Animator> animatorsList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                animatorsList.add(parseAnimator(jsonObject));
            }
        } catch (JSONException | NumberFormatException e) {
            // malformed json or value: keep what was parsed so far
        }
        return animatorsList;
    }

    /**
     * The "type" key picks float or int values; any other type leaves the animator with a property
     * name but no values. Duration, delay and repeatCount come from optInt, so absent keys give 0.
     */
    private static Animator parseAnimator(JSONObject animatorSetJson) {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> list = new ArrayList<>();

        JSONArray animatorsArray = animatorSetJson == null ? null : animatorSetJson.optJSONArray("animators");
        JSONObject animatorObj;
        int length = animatorsArray == null ? 0 : animatorsArray.length();
        for (int i = 0; i < length; i++) {
            // The animator is created before the null check, so a skipped entry simply discards
            // it.
            ObjectAnimator animator = new ObjectAnimator();
            animatorObj = animatorsArray.optJSONObject(i);
            if (animatorObj == null) continue;
            String type = animatorObj.optString("type");
            animator.setPropertyName(animatorObj.optString("name"));
            switch (type) {
                case "float":
                    // "from" and "to" are read as strings and parsed, so a missing or non-numeric
                    // value throws NumberFormatException, which ends parsing in parseJson; "0.5"
                    // and "1" animate from 0.5 to 1.0.
                    animator.setFloatValues(
                            Float.valueOf(animatorObj.optString("from")),
                            Float.valueOf(animatorObj.optString("to"))
                    );
                    break;
                case "int":
                    // optInt turns absent or non-numeric values into 0 instead of failing.
                    animator.setIntValues(
                            animatorObj.optInt("from"),
                            animatorObj.optInt("to")
                    );
                    break;
            }

            animator.setDuration(animatorObj.optInt("duration"));
            animator.setStartDelay(animatorObj.optInt("delay"));
            animator.setRepeatCount(animatorObj.optInt("repeatCount"));

            String interpolator = animatorObj.optString("interpolator");
            if (!TextUtils.isEmpty(interpolator)) {
                try {
                    // The class is loaded by name and needs a public no-argument constructor; any
                    // failure, such as an unknown class or one that is not an Interpolator, falls
                    // back to DecelerateInterpolator.
                    final Interpolator customInterpolator = (Interpolator) Class.forName(interpolator).newInstance();
                    animator.setInterpolator(customInterpolator);
                } catch (Exception e) {
                    animator.setInterpolator(new DecelerateInterpolator());
                }
            } else {
                animator.setInterpolator(new DecelerateInterpolator());
            }

            list.add(animator);
        }
        // All children start together, so staggering comes only from each child's own start delay.
        animatorSet.playTogether(list);
        return animatorSet;
    }

}
