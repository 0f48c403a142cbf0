package com.baidu.alredor.theme.animation2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieImageAsset;

import java.io.File;

/**
 * Gives a Lottie animation the images it names from a folder of a theme.
 */
public final class LottieImageFolder implements ImageAssetDelegate {

    private final String dir;

    public LottieImageFolder(String dir) {
        this.dir = dir;
    }

    @Override
    public Bitmap fetchBitmap(LottieImageAsset asset) {
        return BitmapFactory.decodeFile(dir + File.separator + asset.getFileName());
    }
}
