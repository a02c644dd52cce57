/*
 * Starts the game with music off, where no player is ever created, then exits through entry 6. The
 * tests run in name order, so the exit continues the first test's session.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// With music off, exit leaves the game
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuitTest
{
    @Test
    public void job02SoundOffKeepsMusicOff() throws Exception {
        Phone.toMenu(-7);
        assertFalse(MusicPlayer.playing);
        assertNull(MusicPlayer.player);
    }

    @Test
    public void job09ExitQuitsWithMusicOff() throws Exception {
        Phone.pick(6);
        Phone.press(-6);
        // With music off, 53 after -6 ends the MIDlet.
        Phone.press(53);
        assertTrue(Phone.quit());
    }
}
