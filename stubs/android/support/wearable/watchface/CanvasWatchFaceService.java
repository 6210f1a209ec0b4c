/*
 * Stand-in for the Wear support library's CanvasWatchFaceService, which no registry serves. Its
 * engine draws a frame on invalidate(): onDraw gets the canvas of the SurfaceHolder that the
 * engine was created with and that holder's surface frame, and the canvas is then posted.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WatchFaceService {

    public class Engine extends WatchFaceService.Engine {
        private SurfaceHolder holder;

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            this.holder = holder;
        }

        /**
         * Draws and posts at once, unlike the support library, which schedules the draw for a
         * later frame.
         */
        public void invalidate() {
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) {
                return;
            }
            onDraw(canvas, holder.getSurfaceFrame());
            holder.unlockCanvasAndPost(canvas);
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }
    }
}
