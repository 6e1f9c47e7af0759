/*
 * Checks the fixed-point scene with worked numbers: Vec4.project with a focal length of 600, and
 * the 90-degree rotations of Matrix4 applied through Vec4.transform.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** The fixed-point scene: Matrix4's rotations applied by Vec4.transform, and Vec4.project onto the screen. */
public class SceneTest
{
    @Test
    public void projectionCentresThePointAheadAndShrinksWithDepth()
    {
        Vec4 ahead = new Vec4(0, 0, 600);
        Vec4 near = new Vec4(100, 100, 600);
        Vec4 far = new Vec4(100, 100, 1200);
        ahead.project(600);
        near.project(600);
        far.project(600);
        // At depth 600 the point straight ahead goes to the screen centre, 180, 320. Offsets of
        // 100 at the focal depth stay 100, giving x 280 and y 320 - 100 = 220, so screen y grows
        // downward. At twice the depth they halve to 50, giving 230, 270.
        assertArrayEquals(new int[] {180, 320}, new int[] {ahead.coords[0], ahead.coords[1]});
        assertArrayEquals(new int[] {280, 220}, new int[] {near.coords[0], near.coords[1]});
        assertArrayEquals(new int[] {230, 270}, new int[] {far.coords[0], far.coords[1]});
    }

    @Test
    public void rotationsTurnTheAxes()
    {
        Matrix4 pitch = new Matrix4();
        Matrix4 yaw = new Matrix4();
        pitch.rotateX(90);
        yaw.rotateY(90);

        Vec4 up = new Vec4(0, 100, 0);
        up.transform(pitch);
        // rotateX(90) turns y onto positive z, and rotateY(90) turns x onto negative z. The x axis
        // is the pitch's own axis, so pitch leaves it as it was.
        assertArrayEquals(new int[] {0, 0, 163, 1}, up.coords);

        Vec4 right = new Vec4(100, 0, 0);
        right.transform(yaw);
        assertArrayEquals(new int[] {0, 0, -163, 1}, right.coords);

        Vec4 still = new Vec4(100, 0, 0);
        still.transform(pitch);
        assertArrayEquals(new int[] {100, 0, 0, 1}, still.coords);
    }
}
