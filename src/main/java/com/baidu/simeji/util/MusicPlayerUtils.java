/*
 * Plays preview sounds from files or assets through one shared MediaPlayer on the system stream.
 * resetPreviewPlayer creates the player on first use and otherwise resets it so that a new source
 * can be set. Both play methods call it first, so starting a new preview stops the one already
 * playing.
 */
package com.baidu.simeji.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.baidu.alredor.AppContextHolder;
import com.baidu.alredor.common.util.FileUtils;
import com.baidu.alredor.preferences.SkinProcessPreference;

import java.io.File;
import java.io.FileInputStream;

public final class MusicPlayerUtils {
    /**
     * Created by the first reset and reused by every later preview.
     */
    public static MediaPlayer player = null;

    public static void resetPreviewPlayer() {
        // The stored volume is a percentage, 10 by default, scaled to the 0 to 1 range; for
        // example, 10 gives 0.1 on both channels.
        int previewVolume = SkinProcessPreference.getInt(AppContextHolder.getContext(), "key_custom_skin_preview_music_volume", 10);
        if (player == null) {
            player = new MediaPlayer();
            player.setVolume(previewVolume / 100f, previewVolume / 100f);
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // An error resets the player to idle so the next preview can set a source;
                    // returning false lets MediaPlayer report completion.
                    player.reset();
                    return false;
                }
            });
        } else {
            player.reset();
        }
    }

    public static void playMusicFile(String filePath) {
        int previewVolume = SkinProcessPreference.getInt(AppContextHolder.getContext(), "key_custom_skin_preview_music_volume", 10);
        resetPreviewPlayer();
        FileInputStream inputStream = null;
        try {
            File file = new File(filePath);
            inputStream = new FileInputStream(file);
            // The descriptor is handed over before the stream is closed in finally; playback
            // starts only if no step threw.
            player.setDataSource(inputStream.getFD());
            player.prepare();
            player.setVolume(previewVolume / 100f, previewVolume / 100f);
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (inputStream != null) {
                FileUtils.closeQuietly(inputStream);
            }
        }
        player.start();
    }

    public static void playAssetMusic(Context context, String file) {
        if (context == null || file == null) {
            return;
        }
        resetPreviewPlayer();
        try {
            // openFd reads the asset from its offset and length inside the package, so the asset
            // must be stored uncompressed; otherwise the exception skips playback.
            AssetFileDescriptor afd = context.getAssets().openFd(file);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        player.start();
    }
}
