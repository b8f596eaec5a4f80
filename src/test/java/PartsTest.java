/*
 * Checks the parts the game rests on one at a time: GameSave's defaults, its round trip and its
 * refusal of an oversized score; PngEncoder's transposed image; TileFade's single report;
 * FontRenderer's clipping; and SoundPlayer holding back a second track. Phone.start brings up the
 * emulator before any of them run.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that sound, the saved game, the fade and the PNG-built tile rest on. */
public class PartsTest {
    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    @Test
    public void newProfileGetsTheDefaultsAndIsStored() {
        GameSave created = new GameSave("fresh", "");
        assertEquals("player", created.playerName);
        assertEquals(3, created.lives);
        assertEquals(0, created.score);
        assertArrayEquals(new int[] { 500, 400, 300, 200, 100 }, created.highScores);
        // A second load of the same profile gets the same savedAt, so the first load stored the
        // defaults rather than only building them.
        assertEquals(created.savedAt, new GameSave("fresh", "").savedAt);
    }

    @Test
    public void savedValuesAreReadBackAndAScoreOverAShortIsRefused() {
        int[] levelScores = new int[25];
        levelScores[24] = 77;
        new GameSave("kept", "").save(2, levelScores, 4, 1, "slot", new int[] { 9, 8, 7, 6, 5 },
                new String[] { "A", "B", "C", "D", "E" }, "Zed", 1234, "detail", "extra");
        GameSave read = new GameSave("kept", "");
        assertEquals(2, read.saveVersion);
        assertEquals(77, read.levelScores[24]);
        assertEquals(4, read.level);
        assertEquals(1, read.lives);
        assertEquals("slot", read.name);
        assertArrayEquals(new int[] { 9, 8, 7, 6, 5 }, read.highScores);
        assertArrayEquals(new String[] { "A", "B", "C", "D", "E" }, read.highScoreNames);
        assertEquals("Zed", read.playerName);
        assertEquals(1234, read.score);
        assertEquals("detail", read.detail);
        assertEquals("extra", read.extra);

        try {
            // 40000 is above a short's 32767, so save throws NumberFormatException; the reload
            // still reading 1234 shows that the failed save left the stored record as it was.
            read.save(2, levelScores, 4, 1, "slot", read.highScores, read.highScoreNames, "Zed", 40000, "", "");
            fail("a score over a short was taken");
        } catch (NumberFormatException e) {
            assertEquals(1234, new GameSave("kept", "").score);
        }
    }

    @Test
    public void transposedImageReadsBackItsPixelsAndTheTransparentIndex() {
        // A 3x2 source in flip mode 1 becomes 2x3, turned a quarter clockwise; index 1 is transparent.
        byte[] pixels = { 0, 1, 2, 2, 0, 1 };
        // Palette entries 0, 1 and 2 are red, green and blue.
        byte[] palette = { (byte) 255, 0, 0, 0, (byte) 255, 0, 0, 0, (byte) 255 };
        Image image = PngEncoder.makeImage(3, 2, 3, pixels, palette, 1, 1, 0, 0);
        assertEquals(2, image.getWidth());
        assertEquals(3, image.getHeight());
        int[] argb = new int[6];
        // A scan length of 2 matches the turned image's width, so argb holds its rows in order.
        image.getRGB(argb, 0, 2, 0, 0, 2, 3);
        // Output row 0 is source column 0 read from the bottom row up, indices 2 then 0, so blue
        // then red; row 1 is 0 then 1, red then transparent; row 2 is 1 then 2, transparent then
        // blue.
        assertEquals(0xff0000ff, argb[0]);
        assertEquals(0xffff0000, argb[1]);
        assertEquals(0xffff0000, argb[2]);
        assertEquals(0, argb[3] >>> 24);
        assertEquals(0, argb[4] >>> 24);
        assertEquals(0xff0000ff, argb[5]);
    }

    @Test
    public void fadeCoversTheWholeScreenReportsOnceAndStaysFinished() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        TileFade fade = new TileFade();
        fade.set(0, 0, 240, 320, 0, 0, 1, 200);
        // Nothing has been drawn yet, so the fade has not finished.
        assertEquals(0, fade.update());
        // The first draw tiles the cells (white here), the second fills the screen black.
        fade.draw(g, Image.createImage(44, 88), 0, 0, 0);
        assertEquals(0, fade.update());
        fade.draw(g, Image.createImage(44, 88), 0, 0, 0);
        // Only the update after the covering draw returns 1; GameCanvas.tick enters the next state
        // on that value, so it must come just once.
        assertEquals(1, fade.update());
        assertEquals(0, fade.update());
        assertEquals(true, fade.finished);
        int[] corner = new int[1];
        screen.getRGB(corner, 0, 1, 0, 0, 1, 1);
        assertEquals(0xff000000, corner[0]);
    }

    @Test
    public void glyphsAtTheFootOfTheClipShowOnlyTheirVisibleRows() {
        // The placeholder font strips are white, drawn here on black; the clip's last row is 149.
        Image screen = Image.createImage(240, 320);
        GameCanvas.graphics = screen.getGraphics();
        GameCanvas.graphics.fillRect(0, 0, 240, 320);
        int[] argb = new int[320];
        for (int font = 1; font <= 3; font++) {
            // The clip starts at y 100 with a height of 50, so row 149 is its last, and a glyph
            // drawn at y 145 keeps only its first five rows.
            FontRenderer.drawStringClipped("A", font * 30, 145, font, 0, 0, 100, 240, 50);
            // Samples the column one pixel in from where the glyph starts.
            screen.getRGB(argb, 0, 1, font * 30 + 1, 0, 1, 320);
            assertEquals(0xffffffff, argb[149]);
            assertEquals(0xff000000, argb[150]);
        }
        // At the foot of the screen all five visible rows of a small glyph show.
        FontRenderer.drawString("A", 150, 315, 1, 0);
        // Rows 315 to 319 are the screen's last five.
        screen.getRGB(argb, 0, 1, 151, 0, 1, 320);
        assertEquals(0xffffffff, argb[319]);
    }

    @Test
    public void secondTrackWaitsWhileTheFirstPlays() throws Exception {
        SoundPlayer sound = new SoundPlayer();
        Player[] players = (Player[]) Phone.get(sound, "players");
        sound.playTrack(0, 1);
        assertEquals(Player.STARTED, players[0].getState());
        // playTrack starts nothing while track 0 is still playing.
        sound.playTrack(1, 1);
        assertNotEquals(Player.STARTED, players[1].getState());
    }
}
