/*
 * Plays short MIDI tracks, one prefetched Player per name in trackNames, loaded from the resource
 * "/" plus that name. playTrack starts a track only when no track at all is playing. playerUpdate,
 * registered on every loaded player, turns sound off while the audio device is unavailable and
 * back on when it returns.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener {
    public boolean soundEnabled = false;
    private Player[] players;
    private VolumeControl[] volumeControls;
    private boolean deviceAvailable;
    public String[] trackNames = { "Introduction", "Move", "MissionAccomplished",
            "GameOver", "Background", "StartGame","Select","Enter" };
    /**
     * Fixed from the array length at construction; sizes both arrays.
     */
    public int trackCount = trackNames.length;

    public SoundPlayer() {
        loadPlayers();
        soundEnabled = true;
        deviceAvailable = true;
    }

    private void loadPlayers() {
        players = new Player[trackCount];
        volumeControls = new VolumeControl[trackCount];

        // A failed load leaves that slot null; the volume lookup then throws on the null player,
        // and its slot stays null too.
        for (int i = 0; i < trackCount; i++) {
            try {
                InputStream trackStream = getClass().getResourceAsStream(
                        new StringBuffer().append("/").append(trackNames[i])
                                .toString());

                players[i] = Manager.createPlayer(trackStream, "audio/midi");
                if (players[i] != null) {
                    players[i].realize();
                    players[i].prefetch();
                    // Defaults to one playback; playTrack overrides this on each call.
                    players[i].setLoopCount(1);
                }
            } catch (Exception e) {
            }
            if (players[i] != null)
                players[i].addPlayerListener(this);

            try {
                volumeControls[i] = (VolumeControl) players[i].getControl("VolumeControl");
            } catch (Exception e) {
            }
        }
    }

    /**
     * A stop that throws is retried once, and a second failure is ignored.
     */
    public final void stopTrack(int trackNum) {
        if (players[trackNum] != null
                && players[trackNum].getState() == Player.STARTED)
            try {
                players[trackNum].stop();
            } catch (Exception e) {
                try {
                    players[trackNum].stop();
                } catch (Exception ex) {
                }
            }
    }

    public final void playTrack(int trackNum, int loopCnt) {
        try {
            // Set before the checks, so it changes even when the track does not start; a loop
            // count of -1 repeats indefinitely.
            players[trackNum].setLoopCount(loopCnt);
            int otherTrackNum;
            boolean otherTrackPlaying = false;
            // The scan includes trackNum itself, so a track that is already playing is not
            // restarted.
            for (otherTrackNum = 0; otherTrackNum < trackCount; otherTrackNum++) {
                if (players[otherTrackNum] != null
                        && players[otherTrackNum].getState() == Player.STARTED)
                    otherTrackPlaying = true;
            }

            // Nothing plays if any track, this one included, is STARTED, if this track is
            // missing, or if sound is off or the device is unavailable.
            if (otherTrackPlaying || players[trackNum] == null
                    || soundEnabled == false || !deviceAvailable)
                return;

            try {
                // Starts only from REALIZED or PREFETCHED.
                if (players[trackNum].getState() == Player.PREFETCHED
                        || players[trackNum].getState() == Player.REALIZED)
                    players[trackNum].start();
            } catch (Exception e) {
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Device loss clears both flags and a regained device sets both, overriding soundEnabled as
     * set elsewhere.
     */
    public final void playerUpdate(Player source, String event, Object eventData) {
        if (event == PlayerListener.DEVICE_UNAVAILABLE) {
            soundEnabled = false;
            deviceAvailable = false;
        } else if (event == PlayerListener.DEVICE_AVAILABLE) {
            soundEnabled = true;
            deviceAvailable = true;
        }
    }
}
