import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game once a test JVM in MicroEmulator with no display, from its class name and a
 * descriptor whose servers are a test's server on localhost. The emulator loads the game with its
 * own MIDlet class loader, so the tests reach the game's fields by reflection.
 */
public final class Phone {
    public static MIDlet midlet;
    public static Canvas game;
    public static TestServer server;

    public static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        server = new TestServer();
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Game, , MainMidlet\nMIDlet-Name: Game\nMIDlet-Vendor: Game\nMIDlet-Version: 1.0\n"
                + "url: " + server.url("/score") + "\nurl2: " + server.url("/invite") + "\nuid: 7\ngid: 1\n");
        out.close();
        Headless.main(new String[] { "--quiet", "--appclasspath", "target/classes", "--propertiesjad", jad.getPath(), "MainMidlet" });
        await(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null && (game = (Canvas) get(midlet, "game")) != null);
        await(() -> getInt(game, "state") == 11);
    }

    /**
     * Waits up to 30 seconds (an emulated Bluetooth inquiry takes up to 11) for a condition, and
     * fails the test when it does not come.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    /** Presses the key of a game action as the phone's keypad would. */
    public static void press(int gameAction) {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(game.getKeyCode(gameAction));
    }

    /** Waits for the menu, moves its cursor to an item and chooses it with FIRE. */
    public static void choose(int item) throws Exception {
        await(() -> getInt(game, "state") == 11 && getInt(game, "nextState") == 11);
        while (getInt(game, "menuIndex") != item) {
            press(Canvas.DOWN);
            Thread.sleep(50);
        }
        press(Canvas.FIRE);
    }

    /** Fills the form that a menu item shows and gives MainMidlet the named command. */
    public static void fillForm(int item, String name, String message, String command) throws Exception {
        Display display = (Display) get(midlet, "display");
        choose(item);
        await(() -> display.getCurrent() != game);
        ((TextField) get(midlet, "nameField")).setString(name);
        ((TextField) get(midlet, "messageField")).setString(message);
        ((CommandListener) midlet).commandAction((Command) get(midlet, command), display.getCurrent());
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target);
    }

    public static int getInt(Object target, String name) throws Exception {
        return field(target, name).getInt(target);
    }

    public static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target, value);
    }

    private static Field field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
