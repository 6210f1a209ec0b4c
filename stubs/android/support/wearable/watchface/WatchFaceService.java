/*
 * Stand-in for the Wear support library's WatchFaceService, which no registry serves. It holds
 * only what MyWatchFace uses. Its engine answers isVisible() and isInAmbientMode() from the
 * visibility and ambient callbacks that it receives, and keeps the style that it is given.
 */
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;

public abstract class WatchFaceService extends WallpaperService {
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
    public static final int TAP_TYPE_TAP = 2;

    public class Engine extends WallpaperService.Engine {
        private boolean visible;
        private boolean ambient;
        private WatchFaceStyle watchFaceStyle;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            this.watchFaceStyle = watchFaceStyle;
        }

        public WatchFaceStyle getWatchFaceStyle() {
            return watchFaceStyle;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        /**
         * Here the call sets isInAmbientMode(); in the library the system sets ambient state and
         * this callback does nothing by default.
         */
        public void onAmbientModeChanged(boolean inAmbientMode) {
            ambient = inAmbientMode;
        }

        public void onTapCommand(int tapType, int x, int y, long eventTime) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }

        @Override
        public boolean isInAmbientMode() {
            return ambient;
        }
    }
}
