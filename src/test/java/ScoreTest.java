/*
 * Exercises score submission against one server and one game session that all tests share, so
 * JUnit runs them in name order. The first test submits through the form and checks both the
 * posted record and the ranking read back. The second drives a ServerLink directly. The third
 * stops the server, so it must run last.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Submit Score through the form's OK; the server is stopped by the last test. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScoreTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
    }

    @Test
    public void test1OkSendsTheScoreShowsTheRankingAndKeepsTheName() throws Exception {
        // Six rows are served, yet the table read back below is expected to hold only the first
        // five.
        Phone.server.reply = "1|ann|900\n2|bob|500\n3|cy|400\n4|di|300\n5|Zed|0\n6|fay|0\n";
        Phone.fillForm(0, "Zed", "hello", "okCommand");
        Phone.await(() -> Phone.getInt(Phone.game, "submitState") == 2 && Phone.getInt(Phone.game, "state") == 74);

        // A limit of -1 keeps trailing empty fields, so the count of 11 also covers an empty last
        // field.
        String[] fields = Phone.server.body.split("\\|", -1);
        assertEquals(11, fields.length);
        // Field 5 differs between runs, so once it is checked to be numeric it is replaced by a
        // fixed word for the array comparison.
        assertTrue(fields[5].matches("[0-9]+"));
        fields[5] = "playTime";
        assertArrayEquals(new String[] { "1", "0", "1", "0", "0", "playTime", "0", "7", "0", "Zed", "hello" }, fields);

        String[][] table = (String[][]) Phone.get(Phone.get(Phone.game, "uploader"), "table");
        assertEquals(5, table.length);
        assertArrayEquals(new String[] { "1", "ann", "900" }, table[0]);
        assertArrayEquals(new String[] { "5", "Zed", "0" }, table[4]);
        assertEquals("Zed", Phone.get(Phone.get(Phone.game, "save"), "playerName"));

        Phone.press(Canvas.FIRE);
        Phone.await(() -> Phone.getInt(Phone.game, "state") == 11);
    }

    @Test
    public void test2LinkKeepsRowsFromFirstRowAndGivesUpAfterItsTimeout() throws Exception {
        ServerLink link = new ServerLink();
        link.configure(';', 1, 2, Phone.server.url("/score"), 1);
        // With 1 and 2 configured, the expected array below shows the header line skipped and the
        // row e;f dropped.
        Phone.server.reply = "header\na;b\nc;d\ne;f\n";
        assertArrayEquals(new String[][] { { "a", "b" }, { "c", "d" } }, link.post("x"));
        // A 2000 ms delay must exceed the link's timeout for the IOException to come.
        Phone.server.delay = 2000;
        try {
            link.post("x");
            fail("no error after the timeout");
        } catch (IOException e) {
            assertEquals("No reply from the server. Please try again.", e.getMessage());
        }
        Phone.server.delay = 0;
    }

    @Test
    public void test3UnreachableServerEndsInAnError() throws Exception {
        // stop(0) closes at once, so no later test can reach this server.
        Phone.server.http.stop(0);
        Phone.fillForm(0, "Zed", "hello", "okCommand");
        Phone.await(() -> Phone.getInt(Phone.game, "submitState") == 3);
        assertEquals("Connection error. Please try again", Phone.get(Phone.get(Phone.game, "uploader"), "errorMessage"));
    }
}
