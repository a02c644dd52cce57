package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The opening screen (state 0): the studio's logo for three seconds, or until a key
final class TitleScreen
{
    private static Image logo = MainCanvas.loadImage(13, "0");
    private static int frames;

    static void draw(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        graphics.drawImage(TitleScreen.logo, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
    }

    static void tick() {
        // 60 frames of 50 ms.
        if (++TitleScreen.frames > 60) {
            MainCanvas.setMainState((byte)1);
        }
    }

    static void handleKey(final int action) {
        if (action != 0) {
            MainCanvas.setMainState((byte)1);
        }
    }
}
