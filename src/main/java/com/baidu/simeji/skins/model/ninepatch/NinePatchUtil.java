/*
 * Turns a bitmap with an uncompiled nine-patch border into a cropped bitmap carrying a nine-patch
 * chunk. If the decoder produced no chunk, decodeNinePatch reads the 1-pixel border: the top row
 * and left column give the stretch divs, written as little-endian ints after a 32-byte header, and
 * fillPatchInfo writes padding from the bottom row and right column into that header. The border
 * is then cropped off and the chunk is set on the new bitmap by reflection; readPadding reads the
 * same padding fields back.
 */
package com.baidu.simeji.skins.model.ninepatch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;

import com.baidu.alredor.common.util.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class NinePatchUtil {

    /**
     * Reads left, right, top and bottom from byte offsets 12, 16, 20 and 24, where fillPatchInfo
     * writes them, so bytes must hold at least 28 entries.
     */
    public static void readPadding(byte[] bytes, Rect padding) {

        padding.left = readIntLe(bytes, 12);
        padding.right = readIntLe(bytes, 16);
        padding.top = readIntLe(bytes, 20);
        padding.bottom = readIntLe(bytes, 24);

    }

    /**
     * Little-endian: bytes 01 00 00 00 give 1; masking with 0xFF stops negative bytes from
     * sign-extending into the higher bits.
     */
    private static int readIntLe(byte[] bytes, int i) {
        return bytes[i + 0] & 0xFF
                | (bytes[i + 1] & 0xFF) << 8
                | (bytes[i + 2] & 0xFF) << 16
                | (bytes[i + 3] & 0xFF) << 24;
    }

    private static void writeIntToStream(OutputStream os, int value) throws IOException {

        os.write((value >> 0) & 0xFF);

        os.write((value >> 8) & 0xFF);

        os.write((value >> 16) & 0xFF);

        os.write((value >> 24) & 0xFF);

    }

    private static void writeIntToBytes(byte[] bytes, int offset, int value) {

        bytes[offset + 0] = (byte) (value >> 0);

        bytes[offset + 1] = (byte) (value >> 8);

        bytes[offset + 2] = (byte) (value >> 16);

        bytes[offset + 3] = (byte) (value >> 24);

    }


    public static Bitmap decodeNinePatch(InputStream is) throws IOException, IllegalAccessException, NoSuchFieldException {

        Bitmap originImage = BitmapFactory.decodeStream(is);

        // A stream holding a compiled nine-patch already yields a chunk, so that bitmap is
        // returned untouched.
        if (originImage.getNinePatchChunk() != null) {

            return originImage;

        } else {

            int originWidth = originImage.getWidth();

            int originHeight = originImage.getHeight();


            int[] xArray;

            int[] yArray;

            boolean leftPatch;

            boolean rightPatch;

            boolean topPatch;

            boolean bottomPatch;


            int numXDivs;

            int numYDivs;

            int numColors;


            ByteArrayOutputStream chunk = new ByteArrayOutputStream();

            // Reserves the 32-byte header; the counts and padding are patched into it once the div
            // lists are known.
            for (int i = 0; i < 32; i++) {
                chunk.write(0);
            }


            xArray = new int[originWidth - 2];

            // Reads the top row starting at x = 1, skipping both corner pixels.
            originImage.getPixels(xArray, 0, originWidth, 1, 0, originWidth - 2, 1);

            leftPatch = xArray[0] == BLACK;

            rightPatch = xArray[xArray.length - 1] == BLACK;

            numXDivs = 0;

            int lastXColor = 0;

            int xLength = xArray.length;

            // Every colour change, not only to or from black, records index i as a div. Example:
            // clear 0..2, black 3..5, clear 6..7 gives divs 3 and 6; since lastXColor starts at 0,
            // a black first pixel gives a div at 0.
            for (int i = 0; i < xLength; i++) {

                int color = xArray[i];

                if (lastXColor != color) {

                    numXDivs++;

                    writeIntToStream(chunk, i);

                    lastXColor = color;

                }

            }

            // A black run that reaches the end never changes back, so its closing div is added at
            // xLength.
            if (rightPatch) {
                numXDivs++;
                writeIntToStream(chunk, xLength);
            }

            // the chunk keeps the raw div count, the region count is corrected for patches at the edges
            int numXRegions = numXDivs + 1;
            if (leftPatch) {
                numXRegions -= 1;
            }

            if (rightPatch) {
                numXRegions -= 1;
            }


            yArray = new int[originHeight - 2];

            // Stride 1 with a 1-wide, (height - 2)-tall rectangle reads the left column starting
            // at y = 1.
            originImage.getPixels(yArray, 0, 1, 0, 1, 1, originHeight - 2);

            topPatch = yArray[0] == BLACK;

            bottomPatch = yArray[yArray.length - 1] == BLACK;

            numYDivs = 0;

            int lastYColor = 0;

            int yLength = yArray.length;

            for (int i = 0; i < yLength; i++) {

                int color = yArray[i];

                if (lastYColor != color) {

                    numYDivs++;

                    writeIntToStream(chunk, i);

                    lastYColor = color;
                }

            }

            if (bottomPatch) {

                numYDivs++;

                writeIntToStream(chunk, yLength);
            }

            int numYRegions = numYDivs + 1;

            if (topPatch) {
                numYRegions -= 1;
            }

            if (bottomPatch) {
                numYRegions -= 1;
            }


            numColors = numXRegions * numYRegions;


            for (int i = 0; i < numColors; i++) {

                writeIntToStream(chunk, NO_COLOR);

            }


            byte[] form = chunk.toByteArray();

            form[0] = 1;

            form[1] = (byte) numXDivs;

            form[2] = (byte) numYDivs;

            form[3] = (byte) numColors;

            fillPatchInfo(originImage, form);

            IoUtils.close(chunk);


            if (NinePatch.isNinePatchChunk(form)) {

                // Cropping the border lets the div indices, which were counted from x = 1 and y =
                // 1, index the new bitmap directly.
                Bitmap bitmap = Bitmap.createBitmap(originImage, 1, 1, originImage.getWidth() - 2, originImage.getHeight() - 2);

                originImage.recycle();

                // getDeclaredField throws NoSuchFieldException if the runtime Bitmap class has no
                // such field; by then the original bitmap is already recycled.
                Field mNinePatchChunk = bitmap.getClass().getDeclaredField("mNinePatchChunk");

                mNinePatchChunk.setAccessible(true);

                mNinePatchChunk.set(bitmap, form);

                return bitmap;

            } else {

                // If the platform rejects the chunk, the bitmap comes back with its border still
                // in place.
                return originImage;
            }

        }
    }


    private static final int NO_COLOR = 0x00000001;
    //黑色 像素 取值
    private static final int BLACK = 0xFF000000;

    /**
     * Padding comes from the inner pixels of the bottom row and right column. Example: 10 inner
     * pixels black from 2 to 6 give left 2 and right 10 - 6 - 1 = 3; with no black pixel the
     * header's zeros stay.
     */
    private static void fillPatchInfo(Bitmap bmp, byte[] bs) {

        int[] toparray = new int[bmp.getWidth() - 2];

        bmp.getPixels(toparray, 0, toparray.length, 1, bmp.getHeight() - 1, toparray.length, 1);


        int left = 0, right = 0;

        for (int i = 0; i < toparray.length; i++) {
            if (BLACK == toparray[i]) {
                left = i;
                writeIntToBytes(bs, 12, left);
                break;
            }

        }

        for (int i = toparray.length - 1; i >= 0; i--) {
            if (BLACK == toparray[i]) {
                right = toparray.length - i - 1;
                writeIntToBytes(bs, 16, right);
                break;
            }
        }


        int[] leftarray = new int[bmp.getHeight() - 2];
        bmp.getPixels(leftarray, 0, 1, bmp.getWidth() - 1, 1, 1, leftarray.length);

        int top = 0, bottom = 0;

        for (int i = 0; i < leftarray.length; i++) {
            if (BLACK == leftarray[i]) {

                top = i;
                writeIntToBytes(bs, 20, top);
                break;
            }

        }

        for (int i = leftarray.length - 1; i >= 0; i--) {
            if (BLACK == leftarray[i]) {

                bottom = leftarray.length - i - 1;
                writeIntToBytes(bs, 24, bottom);
                break;
            }
        }
    }
}
