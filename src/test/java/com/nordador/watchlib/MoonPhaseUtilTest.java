/*
 * Checks computeMoonPhase against known new and full moons, reading 0 (or just under 1) as new and
 * 0.5 as full. It also checks that the radian and degree forms are that fraction times π and 180.
 */
package com.nordador.watchlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class MoonPhaseUtilTest {
    private final MoonPhaseUtil moon = MoonPhaseUtil.getInstance();

    @Test
    public void knownNewAndFullMoons() {
        double newMoon = moon.computeMoonPhase(new GregorianCalendar(2000, Calendar.JANUARY, 6));
        // The phase wraps at 1, so a new moon may read just above 0 or just below 1.
        assertTrue(newMoon < 0.03 || newMoon > 0.97);
        Calendar fullMoon = new GregorianCalendar(2000, Calendar.JANUARY, 21);
        double phase = moon.computeMoonPhase(fullMoon);
        assertEquals(0.5, phase, 0.03);
        assertEquals(phase * Math.PI, moon.getMoonPhaseRadian(fullMoon), 1e-9);
        assertEquals(180 * phase, moon.getMoonPhaseDeg(fullMoon), 1e-9);
    }

    @Test
    public void marchStartsTheShiftedYear() {
        // A new moon after February, which the January one above counts in the year before.
        double phase = moon.computeMoonPhase(new GregorianCalendar(2024, Calendar.MARCH, 10));
        assertTrue(phase < 0.05 || phase > 0.95);
    }
}
