package com.baidu.alredor.theme.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.alredor.common.util.AssetHelper;
import com.baidu.alredor.common.util.IoUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AnimationLoader {
    /**
     * Parsed form of one frame file. layer and index are zero-based, one less than in the name,
     * and duration goes unchanged to AnimationDrawable.addFrame as milliseconds.
     */
    static final class FrameInfo {
        public int duration;
        public int index;
        public int layer;
        public String path;

        public FrameInfo(String path, int layer, int index, int duration) {
            this.path = path;
            this.layer = layer;
            this.index = index;
            this.duration = duration;
        }
    }

    // Orders frames by layer first, then by their index within the layer
    static final class FrameComparator implements Comparator<FrameInfo> {
        private FrameComparator() {
        }

        @Override
        public final int compare(FrameInfo first, FrameInfo second) {
            if (first.layer != second.layer) {
                // Layers and indexes kept by loadAnimation are never negative, so the difference
                // of two of them cannot overflow and gives the sign the sort needs.
                return first.layer - second.layer;
            }
            return first.index - second.index;
        }
    }

    /**
     * A lone anim_ file is returned without any name parsing, so its name need not follow the
     * layer, index and duration pattern. A null or unlistable path gives null.
     */
    public static Drawable loadAnimation(Context context, String path) {
        String[] frameNames = listFrames(context, path, new FilenameFilter() {
            public final boolean accept(File dir, String filename) {
                return filename != null && filename.startsWith("anim_") && filename.endsWith(".png");
            }
        });
        if (frameNames != null) {
            if (frameNames.length == 1) {
                return loadFrame(context, path + "/" + frameNames[0]);
            }
            if (frameNames.length > 1) {
                List<FrameInfo> frames = new ArrayList(frameNames.length);
                Set<Integer> layerIds = new HashSet();
                for (int i = 0; i < frameNames.length; i++) {
                    int extIndex = frameNames[i].indexOf(".png");
                    if (extIndex >= 0) {
                        // File names look like anim_<layer>_<index>_<duration>.png
                        String[] infos = frameNames[i].substring(0, extIndex).split("_");
                        if (infos.length == 4) {
                            int index;
                            int duration;
                            int layer;
                            try {
                                // Example: anim_2_3_150.png splits into anim, 2, 3 and 150, giving
                                // layer 1, index 2 and 150 ms. A non-numeric part skips only that
                                // file.
                                index = Integer.parseInt(infos[2]) - 1;
                                duration = Integer.parseInt(infos[3]);
                                layer = Integer.parseInt(infos[1]) - 1;
                            } catch (NumberFormatException e) {
                                continue;
                            }
                            // A layer or index written as 0 becomes -1 and is dropped, as is a
                            // zero duration, so numbering in names starts at 1.
                            if (index >= 0 && duration > 0 && layer >= 0) {
                                // Only the count of distinct layers is used, to size the layer
                                // array. Gaps such as layers 1 and 3 still give two layers, placed
                                // next to each other.
                                layerIds.add(Integer.valueOf(layer));
                                frames.add(new FrameInfo(path + "/" + frameNames[i], layer, index, duration));
                            }
                        }
                    }
                }
                if (frames.size() > 0) {
                    // Sorting is required because buildLayers groups runs of equal consecutive
                    // layers, and directory listing order is not defined.
                    Collections.sort(frames, new FrameComparator());
                    return buildLayers(context, frames, layerIds.size());
                }
            }
        }
        return null;
    }

    private static String[] listFrames(Context context, String path, FilenameFilter filter) {
        if (path != null) {
            if (path.startsWith("assets://")) {
                String name = path.substring(9);
                if (AssetHelper.isAssetListed(context, name)) {
                    return AssetHelper.listAssetsFiltered(context, name, filter);
                }
            } else {
                if (path.startsWith("file://")) {
                    path = path.substring(7);
                }
                File file = new File(path);
                if (file.exists() && file.isDirectory()) {
                    // File.list returns null if the directory cannot be read, and loadAnimation
                    // treats that the same as having no frames.
                    return file.list(filter);
                }
            }
        }
        return null;
    }

    private static Drawable buildLayers(Context context, List<FrameInfo> frames, int layerCount) {
        if (layerCount <= 0) {
            return null;
        }
        Drawable[] layers = new Drawable[layerCount];
        // layer indexes the output array, and lastLayer holds the parsed layer of the open run. A
        // new run starts whenever the sorted layer value changes, and the previous run is flushed
        // into the array before layer advances.
        int layer = -1;
        int lastLayer = -1;
        List<FrameInfo> sequence = null;
        for (int i = 0; i < frames.size(); i++) {
            FrameInfo f = frames.get(i);
            if (f.layer != lastLayer) {
                if (sequence != null) {
                    layers[layer] = buildFrameSequence(context, sequence);
                }
                layer++;
                lastLayer = f.layer;
                sequence = new ArrayList();
            }
            sequence.add(f);
        }
        // Flushes the final run. sequence is set here because loadAnimation calls this only with
        // at least one frame.
        layers[layer] = buildFrameSequence(context, sequence);
        return new AnimatedLayerDrawable(layers);
    }

    private static Drawable buildFrameSequence(Context context, List<FrameInfo> frames) {
        AnimationDrawable animation = new AnimationDrawable();
        for (int i = 0; i < frames.size(); i++) {
            FrameInfo f = frames.get(i);
            Drawable frame = loadFrame(context, f.path);
            // Frames that fail to decode are skipped, so a layer can hold fewer frames than were
            // listed, or none at all.
            if (frame != null) {
                animation.addFrame(frame, f.duration);
            }
        }
        // Layers with several frames loop continuously.
        if (frames.size() > 1) {
            animation.setOneShot(false);
        }
        return animation;
    }

    private static Drawable loadFrame(Context context, String path) {
        Drawable drawable = null;
        if (path != null) {
            if (path.startsWith("assets://")) {
                String name = path.substring(9);
                InputStream input = null;
                try {
                    // The finally block closes the stream both on success and on IOException. A
                    // failed open or decode yields null.
                    input = context.getAssets().open(name);
                    if (input != null) {
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(bitmap);
                        }
                    }
                    return drawable;
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    IoUtils.closeQuietly(input);
                }
            } else {
                if (path.startsWith("file://")) {
                    path = path.substring(7);
                }
                // Drawable.createFromPath returns null when the file cannot be decoded.
                drawable = Drawable.createFromPath(path);
            }
        }
        return drawable;
    }
}
