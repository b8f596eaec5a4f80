import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * The game's screen and the hub that builds and joins the other parts. States: 0 loading, 11 menu,
 * 74 score submit, 77 friend invite, 81 Bluetooth host, 82 Bluetooth join.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static final int gameCode = 1;
    // Match MIDlet-Version 1.0 in the descriptor.
    public static final int versionMajor = 1;
    public static final int versionMinor = 0;
    public static int localPlayerId;
    /** Set by paint; FontRenderer draws with it. */
    public static Graphics graphics;

    public MainMidlet midlet;
    public Timer timer;
    public SoundPlayer sound;
    public GameSave save;
    public Image fadeTile;
    public TileFade fade;
    public FriendInviter inviter;
    public ServerLink serverLink;
    public ScoreUploader uploader;
    public BluetoothManager bluetooth;

    public String playerName;
    public String playerMessage;
    public int score;
    public int level;
    /** Timer ticks of 100 ms since the game started. */
    public int playTime;
    public int stage;
    /** 1 while a score is being sent, 2 when the server answered, 3 on an error. */
    public int submitState;

    public int state = 0;
    /** The state a running fade leads to; equal to state when no fade is under way. */
    public int nextState = 0;
    public String[] menuItems = { "Submit Score", "Invite Friend", "Host Game", "Join Game", "Exit" };
    public int menuIndex = 0;
    /** The track played last. */
    public int track = 0;
    public String[][] inviteResult;
    public String[] deviceNames;
    public int deviceIndex = 0;
    public boolean devicePicked = false;
    public Vector received = new Vector();

    /**
     * The loading that SplashScreen.run starts; every step moves the splash's bar by a tenth.
     */
    public GameCanvas(MainMidlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        localPlayerId = Integer.parseInt(midlet.getAppProperty("uid"));
        midlet.splash.advanceProgress();
        sound = new SoundPlayer();
        midlet.splash.advanceProgress();
        save = new GameSave("", "");
        playerName = save.playerName;
        score = save.score;
        level = save.level;
        midlet.splash.advanceProgress();
        byte[] tilePixels = PngEncoder.readResource("/FadeTile.raw");
        midlet.splash.advanceProgress();
        // Two 44-pixel cells, one above the other, in a one-colour black palette.
        fadeTile = PngEncoder.makeImage(44, 88, 1, tilePixels, new byte[] { 0, 0, 0 }, -1, 0, 0, 0);
        midlet.splash.advanceProgress();
        fade = new TileFade();
        midlet.splash.advanceProgress();
        inviter = new FriendInviter(midlet);
        midlet.splash.advanceProgress();
        serverLink = new ServerLink();
        midlet.splash.advanceProgress();
        uploader = new ScoreUploader(this);
        midlet.splash.advanceProgress();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                tick();
                repaint();
            }
        }, 100, 100);
        midlet.splash.advanceProgress();
    }

    /**
     * Covers the screen with the fade; the timer enters the new state once it is covered. The
     * first state has nothing on screen to cover, so it is entered at once.
     */
    public final void setState(int newState) {
        nextState = newState;
        if (state == 0) {
            enterState();
        } else {
            fade.set(0, 0, 240, 320, 0, 0, 1, 40);
        }
    }

    private void enterState() {
        if (state == 81 || state == 82) {
            bluetooth.releaseResources();
        }
        state = nextState;
        fade.set(0, 0, 240, 320, 0, 1, 0, 40);
        if (state == 11) {
            midlet.display.setCurrent(this);
            play(0);
        } else if (state == 77) {
            inviteResult = null;
            new Thread(this).start();
        } else if (state == 81 || state == 82) {
            received.removeAllElements();
            deviceNames = null;
            deviceIndex = 0;
            devicePicked = false;
            bluetooth = new BluetoothManager();
            // A stack that failed to start has set hasError and has no discovery agent.
            if (!bluetooth.hasError) {
                if (state == 81) {
                    bluetooth.startServer();
                } else {
                    bluetooth.startInquiry();
                }
            }
        }
    }

    /**
     * Sends the invite typed in the form. sendInvite blocks until the request ends, so it runs on
     * its own thread while the screen says that it is sending.
     */
    public final void run() {
        inviteResult = inviter.sendInvite(midlet.nameField.getString(), midlet.messageField.getString());
    }

    /**
     * Runs on the timer every 100 ms.
     */
    public final synchronized void tick() {
        playTime++;
        if (fade.update() == 1) {
            enterState();
        }
        if (state == 82 && !devicePicked) {
            deviceNames = bluetooth.getDeviceNames();
        }
        if (state == 81 || state == 82) {
            for (String message = bluetooth.pollMessage(); message != null; message = bluetooth.pollMessage()) {
                received.addElement(message);
            }
        }
    }

    public final synchronized void paint(Graphics g) {
        graphics = g;
        g.setColor(0, 0, 64);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (state == 11) {
            for (int i = 0; i < menuItems.length; i++) {
                drawItem(menuItems[i], 90 + i * 30, i == menuIndex);
            }
        } else if (state == 74) {
            int y = drawText("Submit Score", 20);
            if (submitState == 1) {
                drawText("Sending score...", y);
            } else if (submitState == 2) {
                for (int i = 0; i < uploader.table.length; i++) {
                    StringBuffer row = new StringBuffer();
                    for (int j = 0; j < uploader.table[i].length; j++) {
                        row.append(uploader.table[i][j]).append("  ");
                    }
                    y = drawText(row.toString(), y);
                }
            } else {
                drawText(uploader.errorMessage, y);
            }
        } else if (state == 77) {
            drawText(inviteResult == null ? "Sending invite..." : inviteResult[0][1], drawText("Invite Friend", 20));
        } else if (state == 81 || state == 82) {
            int y = drawText(state == 81 ? "Host Game" : "Join Game", 20);
            y = drawText(bluetooth.hasError ? bluetooth.errorMessage : bluetooth.status, y);
            if (deviceNames != null && !devicePicked) {
                for (int i = 0; i < deviceNames.length; i++) {
                    drawItem("" + deviceNames[i], y + 10 + i * 30, i == deviceIndex);
                }
                y += 10 + deviceNames.length * 30;
            }
            for (int i = 0; i < received.size(); i++) {
                y = drawText((String) received.elementAt(i), y);
            }
        }
        fade.draw(g, fadeTile, 0, 0, 0);
    }

    /** A centred line in the medium font, on a highlight bar when selected. */
    private void drawItem(String text, int y, boolean selected) {
        if (selected) {
            graphics.setColor(160, 0, 0);
            graphics.fillRect(10, y - 6, 220, 24);
        }
        FontRenderer.drawString(text, 120, y, 2, 1);
    }

    /**
     * Draws text in the small font from y down, wrapped at spaces and line breaks to the screen
     * width, and returns the y below it.
     */
    private int drawText(String text, int y) {
        String line = "";
        int start = 0;
        while (start <= text.length()) {
            int end = start;
            while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '\n') {
                end++;
            }
            String word = text.substring(start, end);
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && FontRenderer.measureWidth(joined, 1) > 228) {
                FontRenderer.drawString(line, 6, y, 1, 0);
                y += 12;
                joined = word;
            }
            line = joined;
            if (end == text.length() || text.charAt(end) == '\n') {
                FontRenderer.drawString(line, 6, y, 1, 0);
                y += 12;
                line = "";
            }
            start = end + 1;
        }
        return y + 8;
    }

    /**
     * Stops the track played last, which also leaves the menu's track behind when an item is
     * chosen: playTrack starts no track while another is playing.
     */
    private void play(int newTrack) {
        sound.stopTrack(track);
        track = newTrack;
        sound.playTrack(track, 1);
    }

    /** Moves a list cursor one step up or down, wrapping at the ends. */
    private int moveCursor(int index, int count, int action) {
        return (index + (action == UP ? count - 1 : 1)) % count;
    }

    protected final synchronized void keyPressed(int keyCode) {
        // Keys wait until a fade has finished.
        if (state != nextState) {
            return;
        }
        int action = getGameAction(keyCode);
        if (state == 11) {
            if (action == UP || action == DOWN) {
                menuIndex = moveCursor(menuIndex, menuItems.length, action);
                play(1);
            } else if (action == FIRE) {
                play(7);
                chooseMenuItem();
            }
        } else if (state == 77 && inviteResult == null) {
            inviter.cancel();
        } else if (state == 82 && (action == UP || action == DOWN || action == FIRE)) {
            if (deviceNames != null && deviceNames.length > 0 && !devicePicked) {
                if (action == FIRE) {
                    devicePicked = true;
                    bluetooth.searchService(deviceIndex);
                } else {
                    deviceIndex = moveCursor(deviceIndex, deviceNames.length, action);
                }
            }
        } else {
            setState(11);
        }
    }

    private void chooseMenuItem() {
        if (menuIndex == 0) {
            showForm("Submit Score", new TextField("Name", save.playerName, 16, TextField.ANY),
                    midlet.okCommand, midlet.cancelCommand);
        } else if (menuIndex == 1) {
            showForm("Invite Friend", new TextField("Phone number", "", 20, TextField.PHONENUMBER),
                    midlet.inviteCommand, midlet.backCommand);
        } else if (menuIndex == 2) {
            setState(81);
        } else if (menuIndex == 3) {
            setState(82);
        } else {
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        }
    }

    /**
     * The form's fields are new each time, since an Item belongs to one Form; MainMidlet reads
     * them when a command comes.
     */
    private void showForm(String title, TextField nameField, Command ok, Command cancel) {
        midlet.nameField = nameField;
        midlet.messageField = new TextField("Message", "", 60, TextField.ANY);
        Form form = new Form(title);
        form.append(midlet.nameField);
        form.append(midlet.messageField);
        form.addCommand(ok);
        form.addCommand(cancel);
        form.setCommandListener(midlet);
        midlet.display.setCurrent(form);
    }

    /**
     * Keeps the name typed in the score form, with the current values, for the next start.
     */
    public final void saveGame() {
        save.save(save.saveVersion, save.levelScores, level, save.lives, save.name, save.highScores,
                save.highScoreNames, playerName, score, save.detail, save.extra);
    }
}
