/*
 * Starts the image picker and crop screens for a result; the calling activity receives the outcome
 * in onActivityResult under the given request code.
 */
package com.baidu.alredor.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.baidu.simeji.skins.customskin.cropper.CropActivity;
import com.baidu.alredor.skins.customskin.imagepicker.ImagePickerActivity;

public final class ImageCropLauncher {
    public static void startImagePicker(Activity act, int reqCode, int type) {
        Intent intent = ImagePickerActivity.createIntent(type);
        act.startActivityForResult(intent, reqCode);
    }


    /**
     * The crop screen reads the output path, source URI, aspect ratio and aspect flag from these
     * extras; scale_width is always 1200.
     */
    public static void startCrop(
            Activity act,
            int reqCode, Uri uri, String cropImgFilePath,
            float aspectX, float aspectY, boolean needAspect) {


        Intent intent = new Intent(act, CropActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("outpath", cropImgFilePath);
        intent.putExtra("imguri", uri);
        intent.putExtra("aspect_x", aspectX);
        intent.putExtra("aspect_y", aspectY);
        intent.putExtra("scale_width", 1200);
        intent.putExtra("need_aspect", needAspect);
       
        act.startActivityForResult(intent, reqCode);
    }

}
