import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts HitKitPilMidlet in MicroEmulator with no display, as a phone would, and then
 * steps the canvas's game loop one frame at a time: each frame does what one turn of
 * HitKitPilCanvas.run() does (the pending action, update) and paints the screen.
 */
final class Emulator
{
    static HitKitPilMidlet midlet;
    static HitKitPilCanvas canvas;
    static Image screen;
    /** The display's size: the game's design size unless a test sets another. */
    static int width = 360, height = 640;
    private static PrintStream out;
    private static ByteArrayOutputStream recording;

    /** Starts the MIDlet; a fresh start has no record store left from an earlier one. */
    static HitKitPilMidlet start(boolean fresh) throws Exception
    {
        if (fresh)
        {
            // With "--rms file" the record stores live under this folder, so removing it clears
            // the high scores.
            deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        }
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "--resizableDevice", String.valueOf(width), String.valueOf(height), "HitKitPilMidlet"});
        midlet = (HitKitPilMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        return midlet;
    }

    /** Lets the canvas's own thread run the intro and loading up to the splash, then takes over the frames. */
    static void toSplash() throws Exception
    {
        // Waits at most 300 times 50 ms, 15 seconds, for the splash.
        for (int i = 0; i < 300 && get("screenState") != HitKitPilCanvas.STATE_SPLASH; i++)
        {
            Thread.sleep(50);
        }
        Thread thread = canvas.gameThread;
        // The join waits for the canvas's own thread to end, so from here frames advance only
        // through frame().
        canvas.gameThread = null;
        thread.join();
    }

    /** A later start on the same record store, up to the splash. */
    static HitKitPilMidlet restart() throws Exception
    {
        start(false);
        toSplash();
        return midlet;
    }

    /** Starts the MIDlet and taps the splash: the main menu. */
    static HitKitPilCanvas toMenu(boolean fresh) throws Exception
    {
        start(fresh);
        toSplash();
        // The splash's tap point; any later tap here is taken by the menu.
        tap(180, 600);
        return canvas;
    }

    /** From the main menu: NEW GAME, then TRAINING or CHALLENGE; the tap goes on to aiming at the first level. */
    static void newGame(int mode) throws Exception
    {
        tap(180, 220);
        // Menu items stand 50 apart from 220: item 0 at 220, item 1 at 270.
        tap(180, 220 + mode * 50);
        frame();
    }

    /** Plays the 15 challenge levels, each won at once, to GAME OVER. */
    static void toGameOver() throws Exception
    {
        newGame(HitKitPilCanvas.MODE_CHALLENGE);
        // Levels are 0 to 14, so completing level 14 ends the challenge.
        toLevel(14);
        completeLevel();
    }

    /** Wins the challenge's levels up to the level: it waits at its start. */
    static void toLevel(int level) throws Exception
    {
        while (canvas.levelIndex < level)
        {
            completeLevel();
            // Taps past the bonus screen to the next level's start.
            tap(180, 400);
        }
    }

    /** Every target of the level hit: the last stone's flight ends. */
    static void completeLevel() throws Exception
    {
        for (int i = 0; i < canvas.targets.length; i++)
        {
            // Flag 2 marks every target as hit, and hitCount matches their number, so ending the
            // flight completes the level.
            canvas.targets[i].flags = 2;
        }
        set("hitCount", canvas.targets.length);
        canvas.setPhase(5);
        frame();
    }

    static void frame() throws Exception
    {
        // As in one turn of run(): the pending action comes before update.
        if (canvas.pendingAction != HitKitPilCanvas.ACTION_NONE)
        {
            call("handleAction");
        }
        call("update");
        // A new image each frame, so pixel() reads only what this frame painted.
        screen = Image.createImage(width, height);
        canvas.paint(screen.getGraphics());
    }

    /** The colour of a pixel of the last frame's screen. */
    static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte, so colours compare as plain 0xRRGGBB.
        return rgb[0] & 0xffffff;
    }

    static void frames(int count) throws Exception
    {
        for (int i = 0; i < count; i++)
        {
            frame();
        }
    }

    /** A tap where the game's design coordinates are shown: the display centres the design. */
    static void tap(int x, int y) throws Exception
    {
        // On a 400 by 700 display this adds 20 across and 30 down.
        x += (width - 360) / 2;
        y += (height - 640) / 2;
        canvas.pointerPressed(x, y);
        frame();
        canvas.pointerReleased(x, y);
        frame();
    }

    static void key(int keyCode) throws Exception
    {
        // Unlike tap(), no frame follows the release.
        canvas.keyPressed(keyCode);
        frame();
        canvas.keyReleased(keyCode);
    }

    /**
     * Waits for the swinging cursor to point at the angle (it steps by 4 degrees: at most 3 below it),
     * presses, holds for the frames, releases, and plays on until the stone's flight and a hit's
     * animation are over.
     */
    static void shoot(int angle, int holdFrames) throws Exception
    {
        // The game's angle is 360 minus cursorAngle; with 4-degree steps some frame lands within 3
        // below the wanted angle. Gives up after 60 frames.
        for (int i = 0; i < 60 && (360 - get("cursorAngle") > angle || 360 - get("cursorAngle") < angle - 3); i++)
        {
            frame();
        }
        canvas.pointerPressed(180, 400);
        frames(1 + holdFrames);
        canvas.pointerReleased(180, 400);
        // Plays on while the phase is from launching to 5, at most 40 frames.
        for (int i = 0; i < 40 && get("phase") >= HitKitPilCanvas.PHASE_LAUNCHING && get("phase") <= 5; i++)
        {
            frame();
        }
    }

    /** Shoots at target i: aimed at its angle, with the power whose range ends at its distance. */
    static void shootAt(int i) throws Exception
    {
        // The sling stands at x 180, z 600.
        int dx = canvas.objectPoints[i].coords[0] - 180;
        int dz = canvas.objectPoints[i].coords[2] - 600;
        int distance = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
        shoot((int) Math.round(angleOf(i)), distance < 400 ? 6 : 8);
    }

    /** The game's angle of target i seen from the sling, in degrees: the canvas places it with x from sin, z from cos. */
    static double angleOf(int i)
    {
        // atan2 of the ahead part over the across part measures from the x axis, as the game does.
        return Math.toDegrees(Math.atan2(canvas.objectPoints[i].coords[2] - 600, canvas.objectPoints[i].coords[0] - 180));
    }

    /** Waits a while for the display to show the displayable (it changes on MicroEmulator's event thread); what it shows then. */
    static Displayable showing(Displayable displayable) throws Exception
    {
        // At most 100 times 20 ms, two seconds.
        for (int i = 0; i < 100 && midlet.disp.getCurrent() != displayable; i++)
        {
            Thread.sleep(20);
        }
        return midlet.disp.getCurrent();
    }

    /** Records what the game prints from now on. */
    static void record()
    {
        out = System.out;
        recording = new ByteArrayOutputStream();
        System.setOut(new PrintStream(recording, true));
    }

    /** What the game printed since record(). */
    static String recorded()
    {
        // Must follow record(); otherwise the saved stream and the recording are null.
        System.setOut(out);
        return recording.toString();
    }

    static int get(String name) throws Exception
    {
        // Going through Number reads any numeric field, not only int.
        return ((Number) field(name).get(canvas)).intValue();
    }

    static void set(String name, int value) throws Exception
    {
        // setInt takes only fields of type int or wider.
        field(name).setInt(canvas, value);
    }

    static void call(String name) throws Exception
    {
        // getDeclaredMethod finds private methods declared in the canvas itself, not inherited
        // ones.
        Method method = HitKitPilCanvas.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(canvas);
    }

    private static Field field(String name) throws Exception
    {
        Field field = HitKitPilCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void deleteTree(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteTree(child);
            }
        }
        // A folder is deleted only once empty, so its children go first; a missing path just gives
        // false.
        file.delete();
    }
}
