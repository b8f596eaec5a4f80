import java.io.IOException;

/**
 * Sends a score record through the game's ServerLink on a thread of its own, since MainMidlet
 * calls it from its command handler, and reports the outcome in game.submitState.
 */
public final class ScoreUploader implements Runnable {
    public GameCanvas game;
    /** The eleven values joined with the link's separator. */
    public String record;
    /** The rows that the server answered with. */
    public String[][] table;
    public String errorMessage;

    public ScoreUploader(GameCanvas game) {
        this.game = game;
    }

    public final void upload(int gameCode, int score, int versionMajor, int versionMinor, int level,
            int playTime, int stage, int playerId, int reserved, String name, String message) {
        char s = game.serverLink.separator;
        record = "" + gameCode + s + score + s + versionMajor + s + versionMinor + s + level + s
                + playTime + s + stage + s + playerId + s + reserved + s + name + s + message;
        new Thread(this).start();
    }

    public final void run() {
        try {
            table = game.serverLink.post(record);
            game.submitState = 2;
            game.saveGame();
        } catch (IOException e) {
            errorMessage = e.getMessage();
            game.submitState = 3;
        }
    }
}
