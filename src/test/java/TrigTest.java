/*
 * Checks Trig's 14-bit fixed point, where 1.0 is 16384: exact quarter turns, a half at 30 and 60
 * degrees, the signs in each quadrant, and the wrapping of angles outside one turn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrigTest
{
    @Test
    public void quarterTurnsAreExactIn14BitFixedPoint()
    {
        int[] sines = {16384, 0, -16384, 0};
        int[] cosines = {0, 16384, 0, -16384};
        for (int quarter = 0; quarter < 4; quarter++)
        {
            // Trig.sin(d) is cos(d + 90), which is Math.sin of d + 90, so Trig.sin(0) = 16384.
            assertEquals(sines[quarter], Trig.sin(quarter * 90));
            assertEquals(cosines[quarter], Trig.cos(quarter * 90));
        }
        // Trig.sin(60) = cos(150) = sin 150° × 16384 = 8192, and Trig.cos(30) = sin 30° × 16384 =
        // 8192.
        assertEquals(8192, Trig.sin(60));
        assertEquals(8192, Trig.cos(30));
    }

    @Test
    public void signsFollowTheQuadrants()
    {
        // At 135 degrees, Trig.sin gives sin 225°, which is negative, and Trig.cos gives sin 135°,
        // which is positive; hence the pair -1, 1.
        int[][] signs = {{1, 1}, {-1, 1}, {-1, -1}, {1, -1}};
        for (int quarter = 0; quarter < 4; quarter++)
        {
            int angle = quarter * 90 + 45;
            assertTrue(angle + " sin", Trig.sin(angle) * signs[quarter][0] > 0);
            assertTrue(angle + " cos", Trig.cos(angle) * signs[quarter][1] > 0);
        }
    }

    @Test
    public void anglesOutsideTheTurnMeanTheSameAngleWithin()
    {
        // cos reduces d by ((d % 360) + 360) % 360, so -30 becomes 330. For 100 - 1080, sin calls
        // cos(-890): -890 % 360 = -170, and -170 + 360 = 190, the same as sin(100) calling
        // cos(190).
        assertEquals(Trig.sin(330), Trig.sin(-30));
        assertEquals(Trig.cos(330), Trig.cos(-30));
        assertEquals(Trig.sin(40), Trig.sin(400));
        assertEquals(Trig.cos(40), Trig.cos(400));
        assertEquals(Trig.sin(100), Trig.sin(100 - 3 * 360));
    }
}
