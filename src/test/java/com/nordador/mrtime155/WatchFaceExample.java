/*
 * Hosts MyWatchFace under Robolectric the way a watch would. Screen takes the place of the
 * surface, start runs the engine callbacks in a watch's order, frames pumps the main looper until
 * the face has posted a given number of frames, and tap sends tap commands. run chains these into
 * interactive, shutter, after-tap and ambient captures saved as PNGs, and WatchFaceTest reuses the
 * same helpers for its assertions.
 */
package com.nordador.mrtime155;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowInsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Plays the watch's host: binds the face, starts its engine on a screen and writes the frames it
 * draws to target/watchface. Run it with
 * mvn -q test -Dtest=WatchFaceExample [-Dshape=round|square] [-Dsize=N] [-Dtap=X,Y]
 */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceExample {

    /** The watch's screen: a SurfaceHolder whose canvas draws into one bitmap. */
    public static class Screen implements SurfaceHolder {
        /**
         * Every lockCanvas wraps this same bitmap and nothing clears it, so each frame draws over
         * the last one and save reads whatever was drawn most recently.
         */
        final Bitmap bitmap;
        /** How many frames have been posted. */
        int frames;

        Screen(int size) {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        /**
         * Posting only counts frames; frames() waits on this count.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public Surface getSurface() { return null; }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    /** Binds MyWatchFace and brings its engine up on the screen as a watch does, visible. */
    static CanvasWatchFaceService.Engine start(Screen screen, boolean round) {
        // setupService creates the service and runs its onCreate before the engine is asked for.
        WallpaperService service = Robolectric.setupService(MyWatchFace.class);
        CanvasWatchFaceService.Engine engine = (CanvasWatchFaceService.Engine) service.onCreateEngine();
        int size = screen.bitmap.getWidth();
        // The engine needs its holder before anything draws through it. Visibility comes last
        // because the frame timer runs only while visible, as WatchFaceTest checks.
        engine.onCreate(screen);
        engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, size, size);
        engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(round).build());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * Lets the frame timer post count more frames, about 30 a second. It stops early when nothing
     * is left to run.
     */
    static void frames(Screen screen, int count) {
        // Runs one scheduled main-looper task at a time rather than idling, so it stops as soon as
        // the frame count is reached. A zero next-task time means the queue is empty.
        int target = screen.frames + count;
        while (screen.frames < target && !ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().isZero()) {
            ShadowLooper.shadowMainLooper().runOneTask();
        }
    }

    static void tap(CanvasWatchFaceService.Engine engine, int x, int y) {
        engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, SystemClock.uptimeMillis());
    }

    @Test
    public void run() throws IOException {
        Screen screen = new Screen(Integer.getInteger("size", 360));
        // Any shape other than square, including none at all, gives a round face.
        CanvasWatchFaceService.Engine engine = start(screen, !"square".equals(System.getProperty("shape")));
        frames(screen, 30);
        save(screen, "interactive");
        // Defaults to (70, 213), where WatchFaceTest shows that a tap starts the shutter.
        String[] point = System.getProperty("tap", "70,213").split(",");
        tap(engine, Integer.parseInt(point[0].trim()), Integer.parseInt(point[1].trim()));
        frames(screen, 5);
        save(screen, "shutter");
        frames(screen, 30);
        save(screen, "after-tap");
        // No frames are pumped here, so ambient.png holds only what the face draws inside
        // onAmbientModeChanged.
        engine.onAmbientModeChanged(true);
        save(screen, "ambient");
        // The face is hidden and destroyed at the end, which WatchFaceTest shows stops its frame
        // timer.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    private static void save(Screen screen, String name) throws IOException {
        File file = new File("target/watchface", name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            screen.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(file.getPath());
    }
}
