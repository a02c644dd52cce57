/*
 * Drives one running game through its menu screens in a fixed order. NAME_ASCENDING runs the jobNN
 * methods by number, and only job01 calls Phone.start, so each later test begins where the one
 * before left the game, mostly on the main menu in state 3. Keys go in through Phone, and checks
 * read MainCanvas's static fields by reflection plus MusicPlayer's static fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 1 to 7 and 9 of one running game with music on, in job order
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
    @Test
    public void job01StartShowsTitleThenSoundQuestion() throws Exception {
        Phone.start();
        // State 0 is the title; 53, the MIDP code for the 5 key, moves on to the sound question,
        // state 1.
        assertEquals(0, Phone.state());
        Phone.press(53);
        assertEquals(1, Phone.state());
    }

    @Test
    public void job02SoundOnPlaysMenuTrackThenMenuAnimation() throws Exception {
        // -6 answers with music on. The menu, state 3, opens with its flash animation running and
        // music playing at volume 60.
        Phone.press(-6);
        Phone.waitFor(3);
        assertTrue(Phone.<Boolean>get("flashActive").booleanValue());
        assertTrue(MusicPlayer.playing);
        assertEquals(60, MusicPlayer.volume);
        assertNotNull(MusicPlayer.player);
        // Later jobs press keys straight away, so the flash animation must be over first.
        Phone.waitForMenu();
    }

    @Test
    public void job03MenuWrapsRoundAndHopsIntoEntry() throws Exception {
        // The cursor covers entries 0 to 6 and wraps both ways: from 1, two -3 presses give 0 then
        // 6, and -4 from 6 gives 0.
        Phone.press(-4);
        assertEquals(1, Phone.<Integer>get("menuCursor").intValue());
        Phone.press(-3);
        Phone.press(-3);
        assertEquals(6, Phone.<Integer>get("menuCursor").intValue());
        Phone.press(-4);
        assertEquals(0, Phone.<Integer>get("menuCursor").intValue());
        // From 0 these give 6 then 5, the entry that job07 shows leads to state 6.
        Phone.press(-3);
        Phone.press(-3);
        // The key is held across two frames to catch the hop's transition while the state is still
        // 3. The new screen comes only after release.
        Phone.canvas.keyPressed(-5);
        Phone.frames(2);
        assertTrue(Phone.<Boolean>get("transitionActive").booleanValue());
        assertEquals(3, Phone.state());
        Phone.canvas.keyReleased(-5);
        Phone.waitFor(6);
        assertEquals(6, Phone.state());
        // -7 goes back to the menu, where the next job expects to start.
        Phone.press(-7);
        assertEquals(3, Phone.state());
    }

    @Test
    public void job04VolumeStepsBy20Within0To100() throws Exception {
        Phone.pick(3);
        assertEquals(4, Phone.state());
        // Volume is 60 from job02 and each -4 adds 20, clamped at 100: 80, 100, 100.
        Phone.press(-4);
        Phone.press(-4);
        Phone.press(-4);
        assertEquals(100, MusicPlayer.volume);
        // Five steps take 100 down to 0 and the sixth holds there. Reaching 0 stops playback and
        // drops the player.
        for (int i = 0; i < 6; ++i) {
            Phone.press(-3);
        }
        assertEquals(0, MusicPlayer.volume);
        assertFalse(MusicPlayer.playing);
        assertNull(MusicPlayer.player);
        Phone.press(-4);
        assertEquals(20, MusicPlayer.volume);
        assertTrue(MusicPlayer.playing);
        assertNotNull(MusicPlayer.player);
        Phone.press(-7);
        assertEquals(3, Phone.state());
    }

    @Test
    public void job05InstructionsWrapAndPageWithinBounds() throws Exception {
        Phone.pick(4);
        assertEquals(5, Phone.state());
        final String[] lines = Phone.get("pageLines");
        final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        for (int i = 0; i < lines.length; ++i) {
            assertTrue(font.stringWidth(lines[i]) <= 200 && lines[i].indexOf('@') < 0);
        }
        final int last = Phone.<Integer>get("maxPageIndex").intValue();
        // Pages hold eight lines, so 20 lines give (20 + 7) / 8 - 1 = 2 as the last index.
        assertEquals((lines.length + 7) / 8 - 1, last);
        assertTrue(last > 0);
        // -1 on the first page stays at 0. Then last + 1 presses of -2 stop at the last page.
        Phone.press(-1);
        assertEquals(0, Phone.<Integer>get("pageIndex").intValue());
        for (int i = 0; i <= last; ++i) {
            Phone.press(-2);
        }
        assertEquals(last, Phone.<Integer>get("pageIndex").intValue());
        Phone.press(-3);
        assertEquals(last - 1, Phone.<Integer>get("pageIndex").intValue());
        Phone.press(-7);
        assertEquals(3, Phone.state());
    }

    @Test
    public void job06RankingOpensAndGoesBack() throws Exception {
        Phone.pick(2);
        assertEquals(14, Phone.state());
        Phone.press(-7);
        assertEquals(3, Phone.state());
    }

    @Test
    public void job07AboutOpensAndGoesBack() throws Exception {
        Phone.pick(5);
        assertEquals(6, Phone.state());
        Phone.press(-7);
        assertEquals(3, Phone.state());
    }

    @Test
    public void job09ExitAsksThenQuitsWithMusicOn() throws Exception {
        Phone.pick(6);
        // Exit asks first, in state 7, and -7 there cancels back to the menu.
        assertEquals(7, Phone.state());
        Phone.press(-7);
        assertEquals(3, Phone.state());
        Phone.pick(6);
        // -6 sets exitConfirm, then -7 ends the MIDlet, which must release the music player.
        Phone.press(-6);
        assertTrue(Phone.<Boolean>get("exitConfirm").booleanValue());
        Phone.press(-7);
        assertTrue(Phone.quit());
        assertNull(MusicPlayer.player);
    }
}
