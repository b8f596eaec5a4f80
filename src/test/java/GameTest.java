/*
 * Checks that the loaded game shows the menu with its track playing, then that Exit stops the
 * game's timer; sorting by name runs test1 before test2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start and the exit, in that order: exit ends the game for the rest of this JVM. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
    }

    @Test
    public void test1StartLoadsAndShowsTheMenu() throws Exception {
        // The constructor's ten steps each add a tenth, so a finished load reads 100.
        assertEquals(100, Phone.getInt(Phone.get(Phone.midlet, "splash"), "progress"));
        assertEquals(11, Phone.getInt(Phone.game, "state"));
        assertSame(Phone.game, ((Display) Phone.get(Phone.midlet, "display")).getCurrent());
        Player[] tracks = (Player[]) Phone.get(Phone.get(Phone.game, "sound"), "players");
        // Entering state 11 plays track 0.
        assertEquals("the menu plays Introduction", Player.STARTED, tracks[0].getState());
    }

    @Test
    public void test2ExitCancelsTheTimer() throws Exception {
        // Item 4 is Exit, which ends the app at once, with no fade.
        Phone.choose(4);
        Thread.sleep(300);
        // After the first wait, two reads 300 ms apart would differ by about three 100 ms ticks if
        // the timer still ran.
        int playTime = Phone.getInt(Phone.game, "playTime");
        Thread.sleep(300);
        assertEquals(playTime, Phone.getInt(Phone.game, "playTime"));
    }
}
