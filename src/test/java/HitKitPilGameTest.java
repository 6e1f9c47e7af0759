/*
 * Plays the game's jobs through Emulator: the start and its record store, the menus, the settings,
 * training, the fifteen challenge levels, falling targets, a larger display and pause. The tests
 * read and set the canvas's private fields by name through Emulator.get and set. They force phases
 * with setPhase to reach a state without aiming by hand. Vibration is checked in the text that
 * DeviceControl prints, captured between record and recorded. Each test starts fresh, so the
 * settings and the high scores begin from their first-run values.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The game's jobs, played in MicroEmulator with no display. */
public class HitKitPilGameTest
{
    /**
     * Painted where nothing else is drawn; a pixel of another colour shows that something was
     * drawn there.
     */
    private static final int BACKGROUND = 0xf7efb4;

    @Test
    public void startShowsTheIntroThenTheSplashAndKeepsTheHighScores() throws Exception
    {
        HitKitPilMidlet midlet = Emulator.start(true);
        // State 0 is the intro, shown before the canvas thread reaches the splash.
        assertEquals(0, Emulator.get("screenState"));
        Emulator.toSplash();
        assertEquals(HitKitPilCanvas.STATE_SPLASH, Emulator.get("screenState"));

        // A fresh start writes five records, ids 1 to 5. Each holds an int score of 0 and then the
        // UTF name " - ", read back in that order.
        RecordStore store = RecordStore.openRecordStore("HighScores", false);
        assertEquals(5, store.getNumRecords());
        for (int id = 1; id <= 5; id++)
        {
            DataInputStream entry = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            assertEquals(0, entry.readInt());
            assertEquals(" - ", entry.readUTF());
        }
        store.closeRecordStore();

        // Only the first entry is changed and saved; after the restart the fifth entry is still
        // the default.
        midlet.canvas.highScores[0] = 300;
        midlet.canvas.highScoreNames[0] = "ANA";
        midlet.setHighScores();
        HitKitPilMidlet later = Emulator.restart();
        assertEquals(300, later.canvas.highScores[0]);
        assertEquals("ANA", later.canvas.highScoreNames[0]);
        assertEquals(" - ", later.canvas.highScoreNames[4]);
    }

    @Test
    public void mainMenuMovesOpensEachScreenGoesBackAndExits() throws Exception
    {
        HitKitPilCanvas canvas = Emulator.toMenu(true);
        assertEquals(HitKitPilCanvas.STATE_MENU, Emulator.get("screenState"));
        // KEY_NUM8 moves the selection down from 0 to 1. The two KEY_NUM2 presses move it up from
        // 1 to 0 and then wrap it to 4, the last of the five items.
        Emulator.key(Canvas.KEY_NUM8);
        assertEquals(1, canvas.menuSelection);
        Emulator.key(Canvas.KEY_NUM2);
        Emulator.key(Canvas.KEY_NUM2);
        assertEquals(4, canvas.menuSelection);

        // NEW GAME, HIGH SCORES, SETTINGS, HELP, ABOUT open sub-states 5, 1, 2, 3, 4
        int[] subStates = {5, 1, 2, 3, 4};
        // Menu items are 50 apart from y 220, so item k is tapped at 220 + 50k. The tap at 340,
        // 620 is back, which returns to sub-state 0 with the selection left on the item that was
        // opened.
        for (int item = 0; item < 5; item++)
        {
            Emulator.tap(180, 220 + item * 50);
            assertEquals(subStates[item], Emulator.get("subState"));
            if (item == 1)
            {
                // The high-score rows are 50 apart from y 205, with names at x 125 and scores at x
                // 275. A pixel that is not the background shows that text was drawn for that row.
                for (int row = 0; row < 5; row++)
                {
                    assertNotEquals("name " + row, BACKGROUND, Emulator.pixel(125, 205 + row * 50));
                    assertNotEquals("score " + row, BACKGROUND, Emulator.pixel(275, 205 + row * 50));
                }
            }
            Emulator.tap(340, 620);
            assertEquals(0, Emulator.get("subState"));
            assertEquals(item, canvas.menuSelection);
        }

        // Back on the main menu ends the MIDlet, so the bridge no longer reports it as current.
        Emulator.tap(340, 620);
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void settingsSwitchMusicAndVibration() throws Exception
    {
        HitKitPilCanvas canvas = Emulator.toMenu(true);
        // SETTINGS is the third item, at y 320. On its screen music is the row at y 220 and
        // vibration the row at y 270. A tap on a row selects it and switches that setting.
        Emulator.tap(180, 320);
        assertEquals(2, Emulator.get("subState"));
        Emulator.tap(180, 220);
        assertEquals(0, canvas.optionFlags[0]);
        Emulator.tap(180, 270);
        assertEquals(1, canvas.menuSelection);
        assertEquals(1, canvas.optionFlags[1]);
        Emulator.tap(180, 270);
        assertEquals(0, canvas.optionFlags[1]);
        // KEY_NUM5 switches the selected row, here vibration back to 1. KEY_NUM2 then moves the
        // selection to music, and the next KEY_NUM5 switches it to 1.
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(1, canvas.optionFlags[1]);
        Emulator.key(Canvas.KEY_NUM2);
        Emulator.key(Canvas.KEY_NUM5);
        assertArrayEquals(new byte[] {1, 1}, canvas.optionFlags);

        // a tap below the two settings selects nothing
        Emulator.tap(180, 320);
        // The selection stays at 0, so KEY_NUM5 switches music off.
        Emulator.tap(180, 320);
        Emulator.key(Canvas.KEY_NUM5);
        assertEquals(0, canvas.menuSelection);
        assertArrayEquals(new byte[] {0, 1}, canvas.optionFlags);

        // with vibration OFF a hit does not vibrate
        Emulator.tap(180, 270);
        Emulator.tap(180, 270);
        // Back leaves the settings before NEW GAME. The shot's output is captured so that the test
        // can check that no "vibra" line was printed.
        Emulator.tap(340, 620);
        Emulator.newGame(HitKitPilCanvas.MODE_TRAINING);
        Emulator.record();
        Emulator.shootAt(0);
        String printed = Emulator.recorded();
        // A target flag other than 0 marks the target as hit.
        assertNotEquals(0, canvas.targets[0].flags);
        assertFalse(printed.contains("vibra"));
    }

    @Test
    public void trainingAimsChargesShootsHitsAndLeadsToTheChallenge() throws Exception
    {
        HitKitPilCanvas canvas = Emulator.toMenu(true);
        Emulator.newGame(HitKitPilCanvas.MODE_TRAINING);
        assertEquals(HitKitPilCanvas.PHASE_AIMING, Emulator.get("phase"));
        int cursorX = Emulator.get("cursorX");
        // The cursor swings while aiming, so its x changes within three frames.
        Emulator.frames(3);
        assertNotEquals(cursorX, Emulator.get("cursorX"));
        // the pot stands in front of the sling, on the screen
        int[] pot = canvas.screenPoints[0].coords;
        assertTrue(pot[0] + "," + pot[1], pot[0] >= 0 && pot[0] <= 360 && pot[1] >= 0 && pot[1] <= 640);

        // a shot aimed away misses: the game aims again
        Emulator.shoot(Emulator.angleOf(0) < 90 ? 150 : 30, 4);
        assertEquals(480 + 8 * 24, Emulator.get("range"));
        // A miss still counts as a shot, leaves the target unhit and returns to aiming.
        assertEquals(1, canvas.shotCount);
        assertEquals(0, canvas.targets[0].flags);
        assertEquals(HitKitPilCanvas.PHASE_AIMING, Emulator.get("phase"));

        Emulator.record();
        Emulator.shootAt(0);
        String printed = Emulator.recorded();
        assertNotEquals(0, canvas.targets[0].flags);
        // Vibration is on in a fresh start, so the hit prints "vibra 100 200" through
        // DeviceControl.
        assertTrue(printed.contains("vibra 100 200"));
        // Level 0 of training has one target, so a single hit ends the level on the bonus.
        assertEquals(HitKitPilCanvas.PHASE_SHOW_BONUS, Emulator.get("phase"));

        Emulator.tap(180, 400);
        assertEquals(1, canvas.levelIndex);
        assertEquals(HitKitPilCanvas.PHASE_BEGIN, Emulator.get("phase"));
        // the cursor waits at the top middle of the bar
        assertEquals(180, Emulator.get("cursorX"));
        assertEquals(545, Emulator.get("cursorY"));
        // The tap after PHASE_BEGIN starts aiming. The two shots hit both targets of level 1,
        // which ends training.
        Emulator.tap(180, 400);
        Emulator.shootAt(0);
        Emulator.shootAt(1);
        assertEquals(HitKitPilCanvas.PHASE_TRAINING_DONE, Emulator.get("phase"));

        Emulator.tap(180, 400);
        // After training, the tap starts the challenge at level 0, which has four targets.
        assertEquals(HitKitPilCanvas.MODE_CHALLENGE, Emulator.get("mode"));
        assertEquals(0, canvas.levelIndex);
        assertEquals(4, canvas.targets.length);
    }

    @Test
    public void challengePlaysFifteenLevelsWithMovingTargetsBonusesAndGameOver() throws Exception
    {
        HitKitPilCanvas canvas = Emulator.toMenu(true);
        Emulator.newGame(HitKitPilCanvas.MODE_CHALLENGE);
        // Says, for each challenge level, whether its targets change x or y within 12 frames.
        // places reads coords[0] and coords[1] of every object point.
        boolean[] moving = {false, true, true, true, true, true, true, false, false, true, false, true, true, true, true};
        for (int level = 0; level < 15; level++)
        {
            assertEquals(level, canvas.levelIndex);
            int[] before = places(canvas);
            Emulator.frames(12);
            assertEquals("level " + level + " moves", moving[level], !java.util.Arrays.equals(before, places(canvas)));

            // completeLevel marks every target hit and ends the flight. The bonus is 100 per
            // target, and it is added to the score on the tap. The last level, 14, goes to GAME
            // OVER and shows no bonus.
            Emulator.completeLevel();
            if (level < 14)
            {
                assertEquals(HitKitPilCanvas.PHASE_SHOW_BONUS, Emulator.get("phase"));
                int bonus = canvas.targets.length * 100;
                assertEquals(bonus, canvas.levelBonus);
                int score = Emulator.get("score");
                Emulator.tap(180, 400);
                assertEquals(score + bonus, Emulator.get("score"));
            }
        }
        assertEquals(HitKitPilCanvas.PHASE_GAMEOVER, Emulator.get("phase"));
    }

    @Test
    public void fallingTargetsOfLevelsNineAndTwelveCountAndScoreOnlyWhatIsHit() throws Exception
    {
        HitKitPilCanvas canvas = Emulator.toMenu(true);
        Emulator.newGame(HitKitPilCanvas.MODE_CHALLENGE);
        Emulator.toLevel(9);
        // target 2 was hit before; a hit on target 0 lets target 1 fall onto it
        canvas.targets[2].flags = 1;
        hit(canvas, 2);
        // With two targets hit, the hit on target 0 puts the game in phase 9, where the test lets
        // target 1 fall.
        assertEquals(9, Emulator.get("phase"));
        // Putting target 1 at target 2's x lets it fall onto target 2. The loop plays frames until
        // phase 9 ends, at most 40 of them.
        canvas.objectPoints[1].coords[0] = canvas.objectPoints[2].coords[0];
        for (int i = 0; i < 40 && Emulator.get("phase") == 9; i++)
        {
            Emulator.frame();
        }
        // The fallen target counts, so the level has three hits.
        assertEquals(3, Emulator.get("hitCount"));
        Emulator.frames(12);
        assertEquals(HitKitPilCanvas.PHASE_AIMING, Emulator.get("phase"));

        Emulator.toLevel(12);
        // a stone that hits nothing scores nothing
        int score = Emulator.get("score");
        // hitTarget -1 means the stone hit nothing. Forcing phase 5 ends the flight; the score
        // stays the same and the game aims again.
        Emulator.set("hitTarget", -1);
        canvas.setPhase(5);
        Emulator.frame();
        assertEquals(score, Emulator.get("score"));
        assertEquals(HitKitPilCanvas.PHASE_AIMING, Emulator.get("phase"));
        hit(canvas, 1);
        // A hit with one target hit so far adds 100 to the score and enters phase 9.
        assertEquals(score + 100, Emulator.get("score"));
        assertEquals(9, Emulator.get("phase"));
    }

    @Test
    public void aLargerDisplayShowsTheGameCentredOnceAndTapsWhereItIsShown() throws Exception
    {
        // A 400 by 700 display centres the 360 by 640 design with offsets (400 - 360) / 2 = 20 and
        // (700 - 640) / 2 = 30. Emulator.tap adds the same offsets to every tap.
        Emulator.width = 400;
        Emulator.height = 700;
        try
        {
            Emulator.toMenu(true);
            Emulator.newGame(HitKitPilCanvas.MODE_CHALLENGE);
            assertEquals(HitKitPilCanvas.MODE_CHALLENGE, Emulator.get("mode"));
            // The loop checks levels 0 and 7: level goes from 0 to 7 and then to 14, which ends
            // it.
            for (int level = 0; level < 8; level += 7)
            {
                Emulator.toLevel(level);
                // the cursor (red) is drawn 20 right and 30 below where the design size shows it
                assertEquals("level " + level, 0xd02020, Emulator.pixel(20 + Emulator.get("cursorX"), 30 + Emulator.get("cursorY") - 60));
            }
        }
        finally
        {
            // width and height are static, so they are restored here; otherwise later tests would
            // run at 400 by 700.
            Emulator.width = 360;
            Emulator.height = 640;
        }
    }

    /** The stone's flight ends on target 0, hit as the hitCount-th target of the level. */
    private static void hit(HitKitPilCanvas canvas, int hitCount) throws Exception
    {
        // Marks target 0 hit, sets the level's hit count and the stone's target, and forces phase
        // 5. The one frame then handles the end of the flight.
        canvas.targets[0].flags = 1;
        Emulator.set("hitCount", hitCount);
        Emulator.set("hitTarget", 0);
        canvas.setPhase(5);
        Emulator.frame();
    }

    @Test
    public void pauseStopsTheGameAndResumeGoesBackToIt() throws Exception
    {
        HitKitPilCanvas canvas = Emulator.toMenu(true);
        Emulator.newGame(HitKitPilCanvas.MODE_CHALLENGE);
        // During a game, the tap at 340, 620 pauses it, and the cursor angle then stays fixed over
        // three frames.
        Emulator.tap(340, 620);
        assertTrue(canvas.paused);
        int cursorAngle = Emulator.get("cursorAngle");
        Emulator.frames(3);
        assertEquals(cursorAngle, Emulator.get("cursorAngle"));

        // A second tap opens a menu with six items, one more than the main menu's five, with its
        // first item selected.
        Emulator.tap(340, 620);
        assertEquals(HitKitPilCanvas.STATE_MENU, Emulator.get("screenState"));
        assertEquals(6, Emulator.get("menuCount"));
        assertEquals(0, canvas.menuSelection);

        // The first item, at y 220, resumes the same level, aiming, after one more frame, and the
        // cursor swings again.
        Emulator.tap(180, 220);
        Emulator.frame();
        assertEquals(HitKitPilCanvas.STATE_GAME, Emulator.get("screenState"));
        assertFalse(canvas.paused);
        assertEquals(0, canvas.levelIndex);
        assertEquals(HitKitPilCanvas.PHASE_AIMING, Emulator.get("phase"));
        Emulator.frames(3);
        assertNotEquals(cursorAngle, Emulator.get("cursorAngle"));
    }

    private static int[] places(HitKitPilCanvas canvas)
    {
        // Two entries per object, its x and then its y, so that Arrays.equals can compare the
        // places before and after the frames.
        int[] places = new int[canvas.objectPoints.length * 2];
        for (int i = 0; i < canvas.objectPoints.length; i++)
        {
            places[2 * i] = canvas.objectPoints[i].coords[0];
            places[2 * i + 1] = canvas.objectPoints[i].coords[1];
        }
        return places;
    }
}
