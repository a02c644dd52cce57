package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import running.MyMIDlet;

// Test helper: starts the game under MicroEmulator's headless device and presses its keys
final class Phone
{
    static MainCanvas canvas;

    static void start() throws Exception {
        Headless.main(new String[] { "--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system", "running.MyMIDlet" });
        for (int i = 0; i < 100 && Phone.canvas == null; ++i) {
            Thread.sleep(50);
            if (MyMIDlet.instance != null && Display.getDisplay(MyMIDlet.instance).getCurrent() instanceof MainCanvas) {
                Phone.canvas = (MainCanvas)Display.getDisplay(MyMIDlet.instance).getCurrent();
            }
        }
    }

    // Waits for the main menu and the end of its opening animation, when it takes keys.
    static void waitForMenu() throws Exception {
        waitFor(3);
        while (Phone.<Boolean>get("flashActive").booleanValue()) {
            Thread.sleep(50);
        }
    }

    // Starts the game, skips the title and answers the sound question with the given soft key.
    static void toMenu(final int softKey) throws Exception {
        start();
        press(-5);
        press(softKey);
        waitForMenu();
    }

    // Holds the key across a frame, as a finger on a phone key does, and lets the next frame run.
    static void press(final int code) throws Exception {
        Phone.canvas.keyPressed(code);
        frames(2);
        Phone.canvas.keyReleased(code);
        frames(1);
    }

    // Waits until n more frames of the game loop have run.
    static void frames(final int n) throws Exception {
        final int end = Phone.<Integer>get("frameCounter").intValue() + n;
        for (int i = 0; i < 200 && Phone.<Integer>get("frameCounter").intValue() < end && state() != -1; ++i) {
            Thread.sleep(10);
        }
    }

    // Picks the main menu's entry and waits out the hop.
    static void pick(final int entry) throws Exception {
        set("menuCursor", Integer.valueOf(entry));
        press(53);
        frames(6);
    }

    static byte state() throws Exception {
        return Phone.<Byte>get("mainState").byteValue();
    }

    static void waitFor(final int state) throws Exception {
        for (int i = 0; i < 200 && state() != state; ++i) {
            Thread.sleep(50);
        }
    }

    // Whether the MIDlet has ended and the phone shows its launcher.
    static boolean quit() throws Exception {
        Thread.sleep(500);
        return MIDletBridge.getCurrentMIDlet() != MyMIDlet.instance;
    }

    static <T> T get(final String name) throws Exception {
        final Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T)field.get(null);
    }

    static void set(final String name, final Object value) throws Exception {
        final Field field = MainCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
