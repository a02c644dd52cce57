package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Drawing, text and sound helpers, and the game loader that runs on its own thread
final class UiHelper implements Runnable
{
    // On while the loader thread works; the loading screen holds its bar until it is off.
    static boolean loading;
    private static Player sound;

    /**
     * Loads the game on a thread of its own: images and pools, a fresh run and the game's track.
     */
    void start() {
        UiHelper.loading = true;
        new Thread(this).start();
    }

    public void run() {
        try {
            MainCanvas.loadResources();
            MainCanvas.resetGame();
            MusicPlayer.playTrack(8);
        }
        catch (Exception ex) {
            System.out.println("load ex = " + ex);
        }
        UiHelper.loading = false;
    }

    static void drawRegion(final Graphics graphics, final int sx, final int sy, final int w, final int h, final int dx, final int dy, final Image image) {
        graphics.drawRegion(image, sx, sy, w, h, Sprite.TRANS_NONE, dx, dy, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Cuts the text into lines no wider than width. A line may break between any two characters,
     * and the separator starts a new line without being shown.
     */
    static String[] wrapText(final String text, final Font font, final int width, final char separator) {
        final Vector lines = new Vector();
        int start = 0;
        for (int i = 0; i < text.length(); ++i) {
            if (text.charAt(i) == separator) {
                lines.addElement(text.substring(start, i));
                start = i + 1;
            }
            else if (font.substringWidth(text, start, i + 1 - start) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        lines.addElement(text.substring(start));
        final String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // One step down from value, from min round to max.
    static int wrapBack(final int min, final int max, final int value) {
        return value <= min ? max : value - 1;
    }

    // One step up from value, from max round to min.
    static int wrapForward(final int min, final int max, final int value) {
        return value >= max ? min : value + 1;
    }

    // Plays the short sound /res/sound/<name>.mid once, only while music is on.
    static void playSound(final String name) {
        if (!MusicPlayer.playing) {
            return;
        }
        try {
            stopSound(name);
            UiHelper.sound = Manager.createPlayer(UiHelper.class.getResourceAsStream("/res/sound/" + name + ".mid"), "audio/midi");
            UiHelper.sound.start();
        }
        catch (Exception ex) {
            System.out.println("playSound ex = " + ex + " name = " + name);
        }
    }

    static void stopSound(final String name) {
        if (UiHelper.sound != null) {
            UiHelper.sound.close();
            UiHelper.sound = null;
        }
    }
}
