/*
 * Asks the KeyboardEvents bridge whether a GIF view is currently active.
 */
package app.gallery.availability;

import com.baidu.alredor.KeyboardEvents;

public final class GalleryAvailability {

    public static boolean hasActiveGifView() {
        return KeyboardEvents.getInstance().bridge.hasActiveGifView();
    }
}
