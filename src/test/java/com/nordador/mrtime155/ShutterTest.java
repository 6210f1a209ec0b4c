/*
 * Renders the two shutter animations one call at a time and checks what each call leaves on a
 * bitmap and when their listeners fire. The renders field is also the loop counter, so Recorder
 * stamps every callback with the render that triggered it. Both tests compare the whole event list
 * over two cycles, which shows that the animations repeat.
 */
package com.nordador.mrtime155;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.nordador.watchlib.DrawUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The two shutter animations: their frames and their callbacks, cycle after cycle. */
@RunWith(RobolectricTestRunner.class)
public class ShutterTest {
    private final List<String> events = new ArrayList<>();
    private int renders;

    @Before
    public void initDrawUtils() {
        // DrawUtils is a shared singleton, and width 360 fixes its scale at 1, just as 450 gives
        // 1.25 in DrawUtilsTest.
        DrawUtils.getInstance().init(360);
    }

    /** Records each callback with the number of the render that fired it. */
    private class Recorder implements ShutterRenderer.AnimationListener, Shutter.AnimationListener {
        @Override
        public void onAnimationEnd() {
            events.add("end@" + renders);
        }

        @Override
        public void onClosedCover() {
            events.add("closed@" + renders);
        }
    }

    @Test
    public void rendererRisesThroughItsFramesAndFallsBackEachCycle() {
        Bitmap[] shutters = new Bitmap[11];
        for (int i = 0; i < shutters.length; i++) {
            // Frame i is a single pixel with red 10 × i, so red / 10 reads the frame index back:
            // frame 7 has red 70.
            shutters[i] = Bitmap.createBitmap(new int[]{Color.rgb(10 * i, 0, 0)}, 1, 1, Bitmap.Config.ARGB_8888);
        }
        ShutterRenderer renderer = new ShutterRenderer(shutters, new Recorder());
        Bitmap screen = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        StringBuilder frames = new StringBuilder();
        for (renders = 1; renders <= 38; renders++) {
            renderer.render(new Canvas(screen));
            frames.append(Color.red(screen.getPixel(0, 0)) / 10).append(' ');
        }
        // One cycle is 19 renders: up from 1 to 9, then 9 again (closed fires on that second 9,
        // render 10), then down to 0, where end fires. Frame 10 never shows.
        String cycle = "1 2 3 4 5 6 7 8 9 9 8 7 6 5 4 3 2 1 0 ";
        assertEquals(cycle + cycle, frames.toString());
        assertEquals(List.of("closed@10", "end@19", "closed@29", "end@38"), events);
    }

    @Test
    public void shutterClosesOnThe25thRenderAndEndsWhenTickReaches60() {
        Bitmap slice = Bitmap.createBitmap(30, 36, Bitmap.Config.ARGB_8888);
        slice.eraseColor(Color.RED);
        Shutter shutter = new Shutter(0.1f, slice, 100, 100, new Recorder());
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (renders = 1; renders <= 106; renders++) {
            screen.eraseColor(Color.TRANSPARENT);
            shutter.render(new Canvas(screen));
            if (renders == 1) { // open: eight slices around (100, 100), none over it
                assertEquals(Color.TRANSPARENT, screen.getPixel(100, 100));
                for (int i = 0; i < 8; i++) {
                    // Slices sit 45° apart starting at 40°, 40 px out, so for i = 0 the checked
                    // point is (125, 130).
                    double a = Math.toRadians(45 * i + 40);
                    assertEquals(Color.RED, screen.getPixel(100 + (int) (40 * Math.sin(a)), 100 + (int) (40 * Math.cos(a))));
                }
            }
            if (renders == 24) {
                assertEquals(Color.RED, screen.getPixel(100, 100));
            }
        }
        // One Shutter cycle lasts 53 renders, so the second cycle closes at 53 + 25 = 78 and ends
        // at 2 × 53 = 106.
        assertEquals(List.of("closed@25", "end@53", "closed@78", "end@106"), events);
    }
}
