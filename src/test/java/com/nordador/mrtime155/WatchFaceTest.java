/*
 * Starts MyWatchFace on a Screen through WatchFaceExample's helpers and checks single pixels where
 * each layer of the face should show. Hand checks are geometric: hands() turns a clock time into
 * angles, and assertHands redraws through onTimeTick and samples a point along each angle at a
 * radius scaled by width / 360. The default time zone is JVM-wide, so the test that changes it
 * relies on restoreZone.
 */
package com.nordador.mrtime155;

import static com.nordador.mrtime155.WatchFaceExample.frames;
import static com.nordador.mrtime155.WatchFaceExample.start;
import static com.nordador.mrtime155.WatchFaceExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;

import com.nordador.mrtime155.WatchFaceExample.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Drives the face as WatchFaceExample does and reads the placeholders' colours off the screen. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaceTest {
    /**
     * These are opaque ARGB values compared exactly with getPixel, so any blending or scaling at a
     * sampled point fails the test.
     */
    static final int BLACK = 0xFF000000;
    static final int BACKGROUND = 0xFF2B3A67;
    static final int AMBIENT_BACKGROUND = 0xFF14141E;
    static final int FRAME = 0xFFB87333;
    static final int FRAME2 = 0xFF6B8E23;
    static final int HIGHLIGHT = 0xFFFFF8DC;
    static final int INDEX = 0xFFFFD700;
    static final int MINUTE = 0xFFFF4500;
    static final int HOUR = 0xFF1E90FF;
    static final int MINUTE_AMBIENT = 0xFFFFFFFF;
    static final int HOUR_AMBIENT = 0xFFB0B0B0;
    static final int GEAR2_1 = 0xFF2E8B57;
    static final int GEAR7 = 0xFFFF8C00;
    static final int SHUTTER = 0xFF00CED1;

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this, the zone set by timeZoneChangeMovesTheHandsWhileVisible would leak into
        // later tests.
        TimeZone.setDefault(zone);
    }

    private static int at(Screen screen, double x, double y) {
        // Rounds to the nearest pixel instead of truncating, so (9.6, 3.4) reads (10, 3).
        return screen.bitmap.getPixel((int) Math.round(x), (int) Math.round(y));
    }

    /** The pixel r px from (x, y) in the direction of a clockwise angle from twelve o'clock. */
    private static int along(Screen screen, double x, double y, double r, double degrees) {
        double a = Math.toRadians(degrees);
        // Screen y grows downward, hence the minus: 90° at r = 70 from (180, 180) lands on (250,
        // 180).
        return at(screen, x + r * Math.sin(a), y - r * Math.cos(a));
    }

    /** Minute and hour hand angles of a clock at time now in zone. */
    private static double[] hands(long now, TimeZone zone) {
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(now);
        double minutes = c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) / 60.0;
        // Six degrees per minute and 30 per hour on the 0–11 Calendar.HOUR, so at 3:30:00 the
        // minute hand is at 180° and the hour hand at 105°.
        return new double[]{minutes * 6, (c.get(Calendar.HOUR) + minutes / 60) * 30};
    }

    /** Redraws now and checks both hands, scaled to the screen, against a clock in zone. */
    private static void assertHands(CanvasWatchFaceService.Engine engine, Screen screen, TimeZone zone,
                                    int minuteColour, int hourColour) {
        double[] angles = hands(System.currentTimeMillis(), zone);
        engine.onTimeTick();
        double centre = screen.bitmap.getWidth() / 2.0;
        // Radii 70 and 40 fit a 360 px face; at 450 px they become 87.5 and 50.
        double scale = screen.bitmap.getWidth() / 360.0;
        assertEquals(minuteColour, along(screen, centre, centre, 70 * scale, angles[0]));
        assertEquals(hourColour, along(screen, centre, centre, 40 * scale, angles[1]));
    }

    @Test
    public void startSetsStyleAndDraws() {
        Screen screen = new Screen(360);
        CanvasWatchFaceService.Engine engine = start(screen, true);
        WatchFaceStyle style = engine.getWatchFaceStyle();
        assertEquals(WatchFaceStyle.PEEK_MODE_SHORT, style.getCardPeekMode());
        assertEquals(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE, style.getBackgroundVisibility());
        assertFalse(style.getShowSystemUiTime());
        assertTrue(style.getAcceptsTapEvents());
        frames(screen, 1);
        assertEquals(BACKGROUND, at(screen, 60, 100));
    }

    @Test
    public void interactiveFrameDrawsEachLayer() {
        Screen screen = new Screen(360);
        CanvasWatchFaceService.Engine engine = start(screen, true);
        Calendar now = Calendar.getInstance();
        assertHands(engine, screen, zone, MINUTE, HOUR);
        // The gear at (70, 213) is expected 24 px out at seven times the seconds angle: at 10.5 s
        // that is 7 × 63 = 441°, which is 81°.
        double speed = 6 * now.get(Calendar.SECOND) + 6 * now.get(Calendar.MILLISECOND) / 1000.0;
        assertEquals(GEAR2_1, along(screen, 70, 213, 24, 7 * speed));
        // The corner outside the round face stays black.
        assertEquals(BLACK, at(screen, 5, 5));
        assertEquals(BACKGROUND, at(screen, 60, 100));
        assertEquals(FRAME, at(screen, 180, 8));
        assertEquals(FRAME2, at(screen, 234, 81));
        assertEquals(HIGHLIGHT, at(screen, 180, 40));
        assertEquals(INDEX, at(screen, 180, 30));
    }

    @Test
    public void insetsSetTheShapeAndWidthTheScale() {
        Screen square = new Screen(360);
        start(square, false);
        frames(square, 1);
        // On a square screen the corner shows frame instead of black, and (180, 40), which is
        // highlight on a round face, shows plain background.
        assertEquals(FRAME, at(square, 5, 5));
        assertEquals(BACKGROUND, at(square, 180, 40));

        Screen wide = new Screen(450);
        CanvasWatchFaceService.Engine engine = start(wide, true);
        assertHands(engine, wide, zone, MINUTE, HOUR);
        // At 450 px the frame reaches to 10 px from the right edge at mid-height.
        assertEquals(FRAME, at(wide, 440, 225));
    }

    @Test
    public void shutterTapAnimatesAndEachCycleFlipsTheCover() {
        Screen screen = new Screen(360);
        CanvasWatchFaceService.Engine engine = start(screen, true);
        // A tap at (112, 213), 42 px from (70, 213), does not start the shutter.
        tap(engine, 112, 213);
        frames(screen, 5);
        assertNotEquals(SHUTTER, at(screen, 70, 213));

        tap(engine, 70, 213);
        // This is checked before any frame is pumped, so the tap itself has drawn the shutter.
        assertEquals(SHUTTER, at(screen, 70, 213));
        frames(screen, 5);
        // A second tap while the shutter runs does not undo the flip: after the cycle the cover
        // shows GEAR7 where it showed FRAME2.
        tap(engine, 70, 213);
        frames(screen, 30);
        assertNotEquals(SHUTTER, at(screen, 70, 213));
        assertEquals(GEAR7, at(screen, 234, 81));

        tap(engine, 70, 213);
        frames(screen, 30);
        assertEquals(FRAME2, at(screen, 234, 81));
    }

    @Test
    public void ambientDrawsOnlyAmbientArtAndStopsTheTimer() {
        Screen screen = new Screen(360);
        CanvasWatchFaceService.Engine engine = start(screen, true);
        Bundle properties = new Bundle();
        // Low-bit ambient is set before entering ambient, so the ambient frame is drawn in that
        // mode.
        properties.putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        engine.onPropertiesChanged(properties);
        engine.onAmbientModeChanged(true);
        assertHands(engine, screen, zone, MINUTE_AMBIENT, HOUR_AMBIENT);
        assertEquals(AMBIENT_BACKGROUND, at(screen, 180, 8));
        assertEquals(AMBIENT_BACKGROUND, at(screen, 234, 81));
        int frames = screen.frames;
        // A second of idling with no frames posted shows that the timer stopped in ambient.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(frames, screen.frames);

        engine.onAmbientModeChanged(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.frames > frames + 30);
        assertEquals(FRAME, at(screen, 180, 8));
    }

    @Test
    public void frameTimerRunsOnlyWhileVisibleAndInteractive() {
        Screen screen = new Screen(360);
        CanvasWatchFaceService.Engine engine = start(screen, true);
        int frames = screen.frames;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While visible and interactive, the timer posts at least 30 frames a second.
        assertTrue(screen.frames >= frames + 30);

        engine.onVisibilityChanged(false);
        frames = screen.frames;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(frames, screen.frames);
        // A time tick still draws exactly one frame while the face is hidden.
        engine.onTimeTick();
        assertEquals(frames + 1, screen.frames);

        engine.onVisibilityChanged(true);
        engine.onDestroy();
        frames = screen.frames;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(frames, screen.frames);
    }

    @Test
    public void timeZoneChangeMovesTheHandsWhileVisible() {
        Screen screen = new Screen(360);
        CanvasWatchFaceService.Engine engine = start(screen, true);
        // SimpleTimeZone has no daylight time, so away is the raw offset plus six hours. Whole
        // hours leave the minute hand where it was, so only the hour hand tells the two zones
        // apart.
        TimeZone away = new SimpleTimeZone(zone.getRawOffset() + (int) TimeUnit.HOURS.toMillis(6), "away");
        TimeZone.setDefault(away);
        // Setting the default zone alone does not move the hands; the face keeps its zone until
        // the broadcast.
        assertHands(engine, screen, zone, MINUTE, HOUR);
        broadcastTimeZoneChange();
        assertHands(engine, screen, away, MINUTE, HOUR);

        engine.onVisibilityChanged(false);
        TimeZone.setDefault(zone);
        // While hidden the broadcast is not applied, so the hands stay on away even though the
        // default zone is back.
        broadcastTimeZoneChange();
        assertHands(engine, screen, away, MINUTE, HOUR);
    }

    private static void broadcastTimeZoneChange() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        // The broadcast reaches receivers through the main looper, so the looper is idled before
        // the hands are read.
        ShadowLooper.idleMainLooper();
    }
}
