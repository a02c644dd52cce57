package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Background music: one looping MIDI track at a time, /res/music/<n>.mid
final class MusicPlayer
{
    static boolean playing;
    static int volume;
    static Player player;
    static VolumeControl volumeControl;

    /**
     * While music is on, stops what plays and loops track n at the current volume: 3 is the
     * menu's track and 8 the game's. A number with no track plays nothing.
     */
    static void playTrack(final int n) {
        if (!MusicPlayer.playing) {
            return;
        }
        stop();
        final InputStream in = MusicPlayer.class.getResourceAsStream("/res/music/" + n + ".mid");
        if (in == null) {
            return;
        }
        try {
            MusicPlayer.player = Manager.createPlayer(in, "audio/midi");
            MusicPlayer.player.realize();
            MusicPlayer.player.setLoopCount(-1);
            MusicPlayer.volumeControl = (VolumeControl)MusicPlayer.player.getControl("VolumeControl");
            MusicPlayer.volumeControl.setLevel(MusicPlayer.volume);
            MusicPlayer.player.start();
        }
        catch (Exception ex) {
            System.out.println("playTrack ex = " + ex + " track = " + n);
        }
    }

    static void stop() {
        if (MusicPlayer.player != null) {
            MusicPlayer.player.close();
            MusicPlayer.player = null;
            MusicPlayer.volumeControl = null;
        }
    }

    // Moves the volume by delta within 0..100 and sets it on the playing track.
    static void fadeVolume(final int delta) {
        MusicPlayer.volume = Math.max(0, Math.min(100, MusicPlayer.volume + delta));
        if (MusicPlayer.volumeControl != null) {
            MusicPlayer.volumeControl.setLevel(MusicPlayer.volume);
        }
    }
}
