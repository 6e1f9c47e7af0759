/*
 * Drives the game through Emulator to GAME OVER against a prepared high-score table, then checks
 * the name entry, where a new score lands in the table, and that the table survives a restart from
 * the record store. startWithTable writes a table to the store and restarts so that the canvas
 * reads it back. toNameEntry plays the challenge to a known score of 7100 and opens the text box.
 * enter skips the screens and calls sort directly. Each test begins with a fresh start, so no
 * table is left over from another test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** GAME OVER, the name entry and the high-score table kept in the record store. */
public class HighScoreTest
{
    /**
     * The names startWithTable gives the five scores, in order; comparing against it shows whether
     * the names changed.
     */
    private static final String[] NAMES = {"A", "B", "C", "D", "E"};

    @Test
    public void aScoreAboveTheFifthIsEnteredInOrderAndSaved() throws Exception
    {
        HitKitPilMidlet midlet = toNameEntry();

        // The test expects an OK on an empty name to be refused: the text box stays set, the game
        // screen stays up and the names are unchanged.
        midlet.textbox.setString("");
        midlet.commandAction(midlet.ok, midlet.textbox);
        assertNotNull(midlet.textbox);
        assertEquals(HitKitPilCanvas.STATE_GAME, Emulator.get("screenState"));
        assertArrayEquals(NAMES, midlet.canvas.highScoreNames);

        midlet.textbox.setString("ANA");
        midlet.commandAction(midlet.ok, midlet.textbox);
        assertSame(midlet.canvas, Emulator.showing(midlet.canvas));
        assertEquals(HitKitPilCanvas.STATE_MENU, Emulator.get("screenState"));
        // 7100 lies between 8000 and 7000, so it lands third and pushes the old fifth score, 5000
        // (name E), off the end.
        int[] values = {9000, 8000, 7100, 7000, 6000};
        String[] names = {"A", "B", "ANA", "C", "D"};
        assertArrayEquals(values, midlet.canvas.highScores);
        assertArrayEquals(names, midlet.canvas.highScoreNames);

        // restart reads the store afresh, so equal arrays here prove that the OK wrote the new
        // table.
        HitKitPilMidlet later = Emulator.restart();
        assertArrayEquals(values, later.canvas.highScores);
        assertArrayEquals(names, later.canvas.highScoreNames);
    }

    @Test
    public void cancelGoesToTheMenuAndLeavesTheTable() throws Exception
    {
        HitKitPilMidlet midlet = toNameEntry();
        // Cancel writes nothing: the restart still reads the names A to E.
        midlet.commandAction(midlet.cancel, midlet.textbox);
        assertSame(midlet.canvas, Emulator.showing(midlet.canvas));
        assertEquals(HitKitPilCanvas.STATE_MENU, Emulator.get("screenState"));
        assertArrayEquals(new int[] {9000, 8000, 7000, 6000, 5000}, midlet.canvas.highScores);

        HitKitPilMidlet later = Emulator.restart();
        assertArrayEquals(NAMES, later.canvas.highScoreNames);
    }

    @Test
    public void aScoreBelowTheTableShowsTheMenu() throws Exception
    {
        // Every score in this table is above 7100, so the tap on GAME OVER goes straight to the
        // five-item main menu and no text box is made.
        HitKitPilMidlet midlet = startWithTable(50000, 40000, 30000, 20000, 10000);
        Emulator.toGameOver();
        Emulator.tap(180, 400);
        assertNull(midlet.textbox);
        assertEquals(HitKitPilCanvas.STATE_MENU, Emulator.get("screenState"));
        assertEquals(0, Emulator.get("subState"));
        assertEquals(5, Emulator.get("menuCount"));
    }

    @Test
    public void sortMovesANewScoreUpPastTheLowerOnesOnly() throws Exception
    {
        HitKitPilMidlet midlet = startWithTable(50, 40, 30, 20, 10);
        // 60 is above all five scores, so it goes to the top and the lowest score, 10, drops out.
        enter(midlet, 60, "TOP");
        assertArrayEquals(new int[] {60, 50, 40, 30, 20}, midlet.canvas.highScores);
        assertEquals("TOP", midlet.canvas.highScoreNames[0]);

        // A score equal to one already in the table is placed below it: 40 stops under B's 40, so
        // the order is TOP, A, B, TIE, C.
        enter(midlet, 40, "TIE");
        assertArrayEquals(new int[] {60, 50, 40, 40, 30}, midlet.canvas.highScores);
        assertArrayEquals(new String[] {"TOP", "A", "B", "TIE", "C"}, midlet.canvas.highScoreNames);

        // 30 only equals the fifth score, C's 30, and does not pass it, so the table is unchanged.
        enter(midlet, 30, "LOW");
        assertArrayEquals(new int[] {60, 50, 40, 40, 30}, midlet.canvas.highScores);
        assertEquals("C", midlet.canvas.highScoreNames[4]);
    }

    private static void enter(HitKitPilMidlet midlet, int score, String name)
    {
        midlet.score_taken = score;
        midlet.name_entered = name;
        midlet.sort();
    }

    /** GAME OVER with 7100 against a table from 9000 down to 5000, tapped: the name entry shows. */
    private static HitKitPilMidlet toNameEntry() throws Exception
    {
        HitKitPilMidlet midlet = startWithTable(9000, 8000, 7000, 6000, 5000);
        Emulator.toGameOver();
        assertEquals(7100, Emulator.get("score"));
        Emulator.tap(180, 400);
        // The text box is shown on MicroEmulator's event thread, so showing waits for it.
        assertSame(midlet.textbox, Emulator.showing(midlet.textbox));
        return midlet;
    }

    /** A fresh start whose record store holds the five scores, named A to E, read at the start. */
    private static HitKitPilMidlet startWithTable(int... values) throws Exception
    {
        // A fresh start deletes the emulator's store, so the table written next is the only one
        // the restart can read.
        HitKitPilMidlet midlet = Emulator.start(true);
        // Exactly five values are copied, so a call with fewer values throws
        // IndexOutOfBoundsException.
        System.arraycopy(values, 0, midlet.canvas.highScores, 0, 5);
        System.arraycopy(NAMES, 0, midlet.canvas.highScoreNames, 0, 5);
        midlet.setHighScores();
        // toSplash lets the first run's canvas thread finish before the restart starts a second
        // MIDlet.
        Emulator.toSplash();
        Emulator.restart();
        Emulator.tap(180, 600);
        // The restart replaced the MIDlet, so the one returned is Emulator.midlet, not the local
        // one.
        return Emulator.midlet;
    }
}
