/*
 * Checks the plain Java helpers without Android: a repeating timer, marker trimming in xConverter,
 * and distance and bearing in xLocation.
 */
package dvl.core.common;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** Jobs 12, 15 and 16: the timer, text trim and geo maths (plain Java). */
public class CommonTest {
    @Test
    public void timerFiresRepeatedly() throws Exception {
        CountDownLatch three = new CountDownLatch(3);
        Object[] arg = new Object[1];
        // The callback must run three times within 10 seconds, and cancel stops it before the
        // asserts; the object it receives must be Integer 0.
        xTimer timer = new xTimer(obj -> { arg[0] = obj; three.countDown(); }, 10, 10);
        boolean fired = three.await(10, TimeUnit.SECONDS);
        timer.cancel();
        assertEquals(true, fired);
        assertEquals(0, arg[0]);
    }

    @Test
    public void trimCopiesBetweenMarkers() {
        char[] dst = new char[8];
        // trim_str copies the characters between the markers into dst and returns their count, 2
        // for "bc".
        assertEquals(2, new xConverter().trim_str("a[bc]d".toCharArray(), '[', ']', dst));
        assertEquals("bc", new String(dst, 0, 2));
        assertEquals(0, dst[2]);
        // Without an opening marker the result is -1; an opening marker with no closing one gives
        // 0.
        assertEquals(-1, new xConverter().trim_str("abcd".toCharArray(), '[', ']', new char[8]));
        assertEquals(0, new xConverter().trim_str("ab[".toCharArray(), '[', ']', new char[8]));
    }

    @Test
    public void distanceAndBearing() {
        xLocation loc = new xLocation();
        // Distances are in metres, here about 324.7 km within 500 m, and identical points give
        // exactly 0.
        assertEquals(324700, loc.getDistance(37.5665, 126.9780, 35.1796, 129.0756), 500);
        assertEquals(0, loc.getDistance(37.5665, 126.9780, 37.5665, 126.9780), 0);
        assertEquals(11060000, loc.getDistance(37.5665, 126.9780, 40.7128, -74.0060), 100000); // Seoul - New York
        // Bearings are in degrees clockwise from north: due east 90, due west 270, due north 0.
        assertEquals(90, loc.getBearing(0, 0, 0, 1));
        assertEquals(270, loc.getBearing(0, 0, 0, -1));
        assertEquals(0, loc.getBearing(0, 0, 1, 0));
    }
}
