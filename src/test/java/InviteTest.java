/*
 * Drives Invite Friend end to end against the test server: each call sets the server's status,
 * reply and delay, sends the form, reads the line that state 77 shows, then goes back to the menu
 * with FIRE.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Invite Friend through the form's Invite command and state 77. */
public class InviteTest {
    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
    }

    /** Sends an invite as a player would and returns the text that state 77 shows for it. */
    private static String invite(int status, String reply, long delay) throws Exception {
        Phone.server.status = status;
        Phone.server.reply = reply;
        Phone.server.delay = delay;
        Phone.fillForm(1, "5551234", "fish & chips=1+1", "inviteCommand");
        // Keys are ignored until the fade into 77 ends, when state and nextState match.
        Phone.await(() -> Phone.getInt(Phone.game, "state") == 77);
        if (delay > 0) {
            // While inviteResult is still null, any key cancels the pending invite.
            Phone.press(Canvas.FIRE);
        }
        Phone.await(() -> Phone.get(Phone.game, "inviteResult") != null);
        String shown = ((String[][]) Phone.get(Phone.game, "inviteResult"))[0][1];
        // With a result on screen, a key leads back to state 11.
        Phone.press(Canvas.FIRE);
        Phone.await(() -> Phone.getInt(Phone.game, "state") == 11);
        return shown;
    }

    @Test
    public void acceptedInviteSendsTheFormAndShowsSuccess() throws Exception {
        assertEquals("You have successfully invited your friend, your friend will receive an invite message.",
                invite(200, "1", 0));
        // The symbols in the message check that the body is URL-encoded: space as +, & as %26, =
        // as %3D and + as %2B.
        assertEquals("m=Event&c=FInvite&gid=1&uid=7&fhp=5551234&msg=fish+%26+chips%3D1%2B1", Phone.server.body);
    }

    @Test
    public void refusedInviteIsUnsuccessful() throws Exception {
        assertEquals("Invite friend unsuccessful", invite(200, "0", 0));
    }

    @Test
    public void answerOtherThanOkIsAConnectionError() throws Exception {
        assertEquals("connection error. Please try again.", invite(500, "", 0));
    }

    @Test
    public void keyWhileSendingCancelsAndTheLateReplyLeavesTheNextInviteAlone() throws Exception {
        // The server holds this reply for 3000 ms, so FIRE lands while the invite is still
        // pending.
        assertEquals("Connection Canceled.", invite(200, "1", 3000));
        assertEquals("Invite friend unsuccessful", invite(200, "0", 0));
        String[][] shown = (String[][]) Phone.get(Phone.game, "inviteResult");
        // Lets the cancelled invite's late reply arrive; the second invite's result must stay as
        // it was shown.
        Thread.sleep(3000);
        assertEquals("Invite friend unsuccessful", shown[0][1]);
    }
}
