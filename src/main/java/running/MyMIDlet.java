package running;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

// The class the phone starts: it keeps the one MainCanvas and ends the MIDlet on quit
public final class MyMIDlet extends MIDlet
{
    public static MyMIDlet instance;
    private static MainCanvas canvas;

    protected void startApp() {
        MyMIDlet.instance = this;
        // A start after pauseApp keeps the canvas and its game.
        if (MyMIDlet.canvas == null) {
            MyMIDlet.canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(MyMIDlet.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(final boolean unconditional) {
    }

    public static void quit() {
        MyMIDlet.instance.destroyApp(true);
        MyMIDlet.instance.notifyDestroyed();
    }
}
