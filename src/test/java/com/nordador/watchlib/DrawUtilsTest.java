/*
 * Checks the DrawUtils singleton at a 450 px width, a scale of 1.25. It covers scaling of resource
 * bitmaps, how points are scaled and bitmaps placed, rotation, clearing, the ambient paint,
 * sprite-sheet cutting and digit picking. Drawing goes onto a 200 × 200 bitmap, and rows() builds
 * art of exact colour bands so a single pixel shows which part of a bitmap landed where.
 */
package com.nordador.watchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.nordador.mrtime155.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawUtilsTest {
    private final DrawUtils drawUtils = DrawUtils.getInstance();
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();
    private final Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(screen);

    @Before
    public void initFor450() {
        // The singleton keeps its width, so each test sets it again.
        drawUtils.init(450);
    }

    /** A width x height bitmap of equal horizontal bands, one colour each, top first. */
    private static Bitmap rows(int width, int height, int... colours) {
        Bitmap bands = Bitmap.createBitmap(colours, 1, colours.length, Bitmap.Config.ARGB_8888);
        // Scaling without filtering keeps band edges sharp: rows(4, 30, RED, BLUE, RED) gives rows
        // 0–9 red, 10–19 blue and 20–29 red.
        return Bitmap.createScaledBitmap(bands, width, height, false);
    }

    @Test
    public void placesBitmapsByTheScaleOfTheWidth() {
        assertEquals(1.25f, drawUtils.getScale(), 0f);
        Bitmap gear = drawUtils.scaledBitmap(resources, R.drawable.gear5);
        assertEquals(50, gear.getWidth());
        Bitmap hand = drawUtils.scaledBitmap(resources, R.drawable.needle_2_h);
        assertEquals(17, hand.getWidth());
        assertEquals(137, hand.getHeight());

        PointF centre = new PointF(40, 40);
        drawUtils.drawBitmap(canvas, rows(10, 10, Color.RED), centre);
        // drawBitmap scales the point it is given in place, from 40 to 50, and centres the bitmap
        // on it, so the 10 px square covers 45–54.
        assertEquals(50f, centre.x, 0f);
        assertEquals(Color.RED, screen.getPixel(45, 54));
        assertEquals(0, screen.getPixel(44, 50));
        drawUtils.drawBitmapInCenter(canvas, rows(10, 10, Color.BLUE));
        // drawBitmapInCenter centres on the canvas, (100, 100) here, and the bitmap stays 10 px.
        assertEquals(Color.BLUE, screen.getPixel(95, 104));
        assertEquals(0, screen.getPixel(94, 100));
        drawUtils.drawText(canvas, rows(4, 4, Color.GREEN), new PointF(120, 120));
        // drawText puts the bitmap's top-left corner at the scaled point: 120 × 1.25 = 150.
        assertEquals(Color.GREEN, screen.getPixel(150, 150));
        assertEquals(0, screen.getPixel(149, 149));
    }

    @Test
    public void rotatesAboutTheBitmapCentreAndClears() {
        Bitmap bar = rows(10, 20, Color.RED, Color.GREEN);
        drawUtils.clearCanvas(canvas);
        drawUtils.drawRotatedBitmapInCenter(canvas, bar, 90);
        // A positive angle turns clockwise on screen, so the red top half of the bar ends up right
        // of centre.
        assertEquals(Color.RED, screen.getPixel(105, 100));
        assertEquals(Color.GREEN, screen.getPixel(94, 100));
        drawUtils.drawRotatedBitmap(canvas, bar, new PointF(40, 40), 180);
        // At 180° about the scaled point (50, 50), red moves below the point and green above it.
        assertEquals(Color.RED, screen.getPixel(50, 57));
        assertEquals(Color.GREEN, screen.getPixel(50, 43));

        drawUtils.clearCanvas(canvas);
        assertEquals(0, screen.getPixel(105, 100));
        assertEquals(0, screen.getPixel(50, 57));
    }

    @Test
    public void ambientPaintKeepsAlphaAndWhitens() {
        canvas.drawBitmap(rows(1, 1, Color.argb(128, 255, 0, 0)), 0, 0, drawUtils.getAmbientPaint());
        int pixel = screen.getPixel(0, 0);
        // The tolerances cover rounding from premultiplied storage at half alpha.
        assertEquals(128, Color.alpha(pixel), 1);
        assertEquals(255, Color.green(pixel), 2);
        assertEquals(255, Color.blue(pixel), 2);
    }

    @Test
    public void cutsSpriteCellsByRowsOrColumns() {
        Bitmap sheet = rows(4, 30, Color.RED, Color.BLUE, Color.RED);
        // Three equal rows at index 1 give the 10 px blue band, checked at its first and last row.
        Bitmap cell = drawUtils.getTextBitmap(sheet, 3, 1);
        assertEquals(4, cell.getWidth());
        assertEquals(10, cell.getHeight());
        assertEquals(Color.BLUE, cell.getPixel(2, 0));
        assertEquals(Color.BLUE, cell.getPixel(2, 9));
        // A negative index gives null.
        assertNull(drawUtils.getTextBitmap(sheet, -1, 0));

        // sh_11 is a 360 x 360 disc at (70, 213): lower half, left half.
        int shutter = 0xFF00CED1;
        Bitmap row = drawUtils.getTextBitmap(resources, R.drawable.sh_11, 2, 1);
        assertEquals(450, row.getWidth());
        assertEquals(225, row.getHeight());
        // The disc centre (70, 213) scaled by 1.25 is (87, 266), which is row 41 of the lower half
        // starting at 225.
        assertEquals(shutter, row.getPixel(87, 41));
        assertEquals(0, drawUtils.getTextBitmap(resources, R.drawable.sh_11, 2, 0).getPixel(87, 41));
        // true cuts columns instead of rows; leaving the flag out cuts rows, as false does.
        Bitmap column = drawUtils.getTextBitmap(resources, R.drawable.sh_11, 2, 0, true);
        assertEquals(225, column.getWidth());
        assertEquals(450, column.getHeight());
        assertEquals(shutter, column.getPixel(87, 266));
        assertEquals(0, drawUtils.getTextBitmap(resources, R.drawable.sh_11, 2, 1, true).getPixel(87, 266));
        assertEquals(shutter, drawUtils.getTextBitmap(resources, R.drawable.sh_11, 2, 1, false).getPixel(87, 41));
    }

    @Test
    public void picksDigitsOfTwoDigitNumbers() {
        // Index 0 is the tens digit and 1 the units digit, so single digits get a leading 0.
        assertEquals(0, drawUtils.getSingleDigitNumger(7, 0));
        assertEquals(7, drawUtils.getSingleDigitNumger(7, 1));
        assertEquals(4, drawUtils.getSingleDigitNumger(42, 0));
        assertEquals(2, drawUtils.getSingleDigitNumger(42, 1));
    }
}
