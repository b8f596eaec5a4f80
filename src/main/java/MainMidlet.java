/*
 * Runs the application: startApp starts the splash screen's loading thread, which builds the
 * GameCanvas, and shows the splash meanwhile. commandAction handles the text-entry commands. OK
 * configures the server link from the "url" application property, copies the name and message
 * fields into the game, uploads the score data and switches the game to state 74. Invite switches
 * it to 77, and both Cancel commands return to the game unchanged.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMidlet extends MIDlet implements CommandListener {
    public SplashScreen splash;
    public GameCanvas game;
    public Display display = Display.getDisplay(this);
    public Command okCommand = new Command("OK", Command.SCREEN, 1);
    public Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
    public Command inviteCommand = new Command("Invite", Command.HELP, 1);
    public Command backCommand = new Command("Cancel", Command.CANCEL, 1);
    public TextField nameField;
    public TextField messageField;
    public TextField hostField;
    public TextField portField;
    public String urlText;
    public String pendingText;

    public MainMidlet() {
        splash = new SplashScreen(this);
    }

    public final void startApp() throws MIDletStateChangeException {
        splash.loadingThread = new Thread(splash);
        splash.loadingThread.start();
        display.setCurrent(splash);
    }

    public final void pauseApp(){}

    /**
     * Exceptions are ignored, so destroying the app before game or its timer exists does not fail.
     */
    public final void destroyApp(boolean unconditional) {
        try {
            game.timer.cancel();
        }
        catch (Exception e){}
        System.gc();
    }

    public final void commandAction(Command c, Displayable d) {
        // Commands are matched by identity, so only these instances count; OK needs nameField and
        // messageField to be set.
        if (c == okCommand) {
            String url = game.midlet.getAppProperty("url");
            game.serverLink.configure('|', 0, 5, url, 10);

            game.playerName = nameField.getString(); 
            game.playerMessage = messageField.getString(); 

            game.uploader.upload(GameCanvas.gameCode, game.score, GameCanvas.versionMajor, GameCanvas.versionMinor,
                    game.level, game.playTime, game.stage, GameCanvas.localPlayerId, 0, game.playerName,
                    game.playerMessage);
            game.submitState = 1;
            game.setState(74);
            display.setCurrent(game);
        }
        else if(c == cancelCommand) {
            display.setCurrent(game);
        }
        else if (c == inviteCommand) {
            game.setState(77);
            display.setCurrent(game);
        }
        else if(c == backCommand) {
            display.setCurrent(game);
        }
    }
}
