/*
 * Drives one shared game through Phone's key presses, frame steps and field reads by name. Tests
 * run in name order, so job10 to job14 form one session in which job12 comes before job13, and
 * each job starts from the state the one before left. The rule tests then call the game classes
 * directly, each after freeze sets known values.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Jobs 10 to 14 of one running game with music on, then the rules of the run
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest
{
    @Test
    public void job10NewGameLoadsThenShowsFiveControlsCards() throws Exception {
        // From the menu, item 0 starts a game: state 10 while loading, then 8 once the pools
        // exist.
        Phone.toMenu(-6);
        Phone.pick(0);
        assertEquals(10, Phone.state());
        Phone.waitFor(8);
        assertNotNull(EnemyManager.enemies);
        for (int card = 0; card < 5; ++card) {
            assertTrue(MainCanvas.inIntro);
            assertEquals(card, Phone.<Integer>get("cardIndex").intValue());
            // Key 53 is the 5 key; the loop steps frames until the card stops scrolling, so the
            // next press reaches the next card.
            Phone.press(53);
            while (MainCanvas.inIntro && (Phone.<Boolean>get("scrolling").booleanValue() || Phone.<Integer>get("scrollOffset").intValue() != 0)) {
                Phone.frames(1);
            }
        }
        assertFalse(MainCanvas.inIntro);
    }

    @Test
    public void job11PlayScrollsScoresJumpsAndFires() throws Exception {
        final int offset = StageManager.offset;
        final int ammo = MainCanvas.playerState.ammo;
        Phone.frames(5);
        assertTrue(StageManager.offset > offset && Phone.<Integer>get("score").intValue() > 0);
        Phone.press(53);
        assertTrue(MainCanvas.playerState.jumps > 0);
        Phone.press(48);
        assertEquals(ammo - 1, MainCanvas.playerState.ammo);
    }

    @Test
    public void job13PauseMenuContinuesSetsGameVolumeAndGoesBackToMenu() throws Exception {
        // The left soft key pauses into state 11; offset is noted so the resumed game can be shown
        // to scroll again.
        Phone.press(-6);
        assertEquals(11, Phone.state());
        final int offset = StageManager.offset;
        Phone.press(-2);
        Phone.press(53);
        assertEquals(1, Phone.<Byte>get("subState").byteValue());
        Phone.press(-3);
        Phone.press(-3);
        Phone.press(-3);
        assertFalse(MusicPlayer.playing);
        Phone.press(-4);
        assertTrue(MusicPlayer.playing);
        Phone.press(-7);
        Phone.press(-1);
        Phone.press(53);
        assertEquals(8, Phone.state());
        assertTrue(StageManager.offset > offset);
        Phone.press(-6);
        Phone.press(-1);
        assertEquals(3, Phone.<Integer>get("selectedItem").intValue());
        Phone.press(53);
        Phone.press(53);
        assertEquals(3, Phone.state());
        assertTrue(Phone.<Boolean>get("flashActive").booleanValue());
    }

    @Test
    public void job14HidingPausesAndAnyKeyResumesWithTheTrack() throws Exception {
        Phone.waitForMenu();
        Phone.pick(0);
        Phone.waitFor(8);
        // Hiding the canvas moves to state 9 and closes the track; key 55, the 7 key, resumes
        // state 8 and opens the track again.
        Phone.canvas.hideNotify();
        assertEquals(9, Phone.state());
        assertEquals(null, MusicPlayer.player);
        Phone.press(55);
        assertEquals(8, Phone.state());
        assertNotNull(MusicPlayer.player);
    }

    @Test
    public void job12GameOverRanksTheRunOnceThenPlaysAgain() throws Exception {
        Phone.canvas.hideNotify();
        MainCanvas.lives = 1;
        Phone.set("score", Integer.valueOf(777));
        // With the blink timer cleared the hit counts, and 68 empties any bar; with one life left,
        // loseLife moves to state 15, where the run of 777 is ranked first.
        MainCanvas.playerState.hurtTimer = 0;
        MainCanvas.playerState.hurt(68);
        assertEquals(15, Phone.state());
        assertEquals(777, MainCanvas.topScores[0]);
        // Going to state 11 and back to 15 must not rank the run again, so the second slot stays
        // 0; -6 then starts a new run with 10 lives and a full bar.
        Phone.press(-7);
        assertEquals(11, Phone.state());
        Phone.press(-7);
        assertEquals(15, Phone.state());
        assertEquals(0, MainCanvas.topScores[1]);
        Phone.press(-6);
        assertEquals(8, Phone.state());
        assertEquals(10, MainCanvas.lives);
        assertEquals(68, MainCanvas.hpBarWidth);
    }

    // The rules below run with the game hidden, so that its loop updates nothing meanwhile.
    private static void freeze() throws Exception {
        // Hides only when not yet hidden; lastKeyCode 53 keeps handleInput from treating the last
        // key as the left soft key -6.
        if (Phone.state() != 9) {
            Phone.canvas.hideNotify();
        }
        MainCanvas.lives = 10;
        MainCanvas.hpBarWidth = 68;
        StageManager.init(true);
        MainCanvas.playerState.reset();
        MainCanvas.lastKeyCode = 53;
    }

    @Test
    public void ruleJumpTwiceThenHoldToSpinOnEnergy() throws Exception {
        freeze();
        MainCanvas.playerState.handleInput(5, 5);
        MainCanvas.playerState.update();
        assertTrue(MainCanvas.playerState.y < StageManager.GROUND_Y);
        MainCanvas.playerState.handleInput(5, 5);
        assertEquals(2, MainCanvas.playerState.jumps);
        // With both jumps used, a third press falls through to the spin branch, leaving vy at -13.
        MainCanvas.playerState.handleInput(5, 5);
        assertEquals(-13, MainCanvas.playerState.vy);
        MainCanvas.playerState.handleInput(0, 5);
        final int y = MainCanvas.playerState.y;
        // Spinning holds vy at 0 and burns one energy per update, so y stays where the first jump
        // left it.
        MainCanvas.playerState.update();
        assertTrue(MainCanvas.playerState.spinning);
        assertEquals(99, MainCanvas.playerState.energy);
        assertEquals(y, MainCanvas.playerState.y);
        MainCanvas.playerState.energy = 0;
        MainCanvas.playerState.handleInput(0, 5);
        assertFalse(MainCanvas.playerState.spinning);
        // The left soft key opens the pause menu and is no jump.
        MainCanvas.playerState.reset();
        MainCanvas.lastKeyCode = -6;
        MainCanvas.playerState.handleInput(5, 5);
        assertEquals(0, MainCanvas.playerState.jumps);
    }

    @Test
    public void rulePencilSpendsAmmoAndSteersIntoAnEnemy() throws Exception {
        freeze();
        for (int i = 0; i < EnemyManager.enemies.length; ++i) {
            EnemyManager.enemies[i].active = false;
        }
        final GameObject enemy = GameObject.take(EnemyManager.enemies);
        enemy.x = StageManager.offset + 200;
        enemy.y = 100;
        MainCanvas.playerState.ammo = 1;
        MainCanvas.playerState.handleInput(7, 7);
        MainCanvas.playerState.handleInput(7, 7);
        assertEquals(0, MainCanvas.playerState.ammo);
        BulletManager.update();
        assertFalse(BulletManager.firing);
        // The pencil starts at offset + 64, y 254; toward the enemy's centre, dx 148 and dy -142
        // give steps of 10 and -9, so it arrives in about 15 moves, within the 20 allowed.
        for (int i = 0; i < 20 && enemy.active; ++i) {
            BulletManager.move();
        }
        assertFalse(enemy.active);
        assertFalse(BulletManager.bullets[0].active || BulletManager.bullets[1].active);
    }

    @Test
    public void ruleHitsCostHpThenALifeAndAFallALife() throws Exception {
        freeze();
        MainCanvas.lives = 2;
        MainCanvas.playerState.hurt(20);
        // The second hit lands during the 30-frame blink and is ignored, so 68 - 20 = 48.
        MainCanvas.playerState.hurt(20);
        assertEquals(48, MainCanvas.hpBarWidth);
        MainCanvas.playerState.hurtTimer = 0;
        MainCanvas.playerState.hurt(48);
        assertEquals(1, MainCanvas.lives);
        assertEquals(0, MainCanvas.playerState.runTimer);
        // downTimer passes 20 on the 21st update, which restores the bar, lays flat ground and
        // respawns the doodle on it.
        for (int i = 0; i < 21; ++i) {
            MainCanvas.playerState.update();
        }
        assertEquals(68, MainCanvas.hpBarWidth);
        assertEquals(StageManager.GROUND_Y, MainCanvas.playerState.y);
        // y 400 is past the fall limit of 352, so the next update costs the last life and ends the
        // game in state 15.
        MainCanvas.playerState.y = 400;
        MainCanvas.playerState.update();
        assertEquals(0, MainCanvas.lives);
        assertEquals(15, Phone.state());
    }

    @Test
    public void ruleRankingKeepsTheFiveBestFirst() throws Exception {
        final int[] scores = { 50, 40, 30, 20, 10 };
        System.arraycopy(scores, 0, MainCanvas.topScores, 0, 5);
        // 35 goes in between 40 and 30 and pushes 10 out; a later 20 equals the last kept score
        // and leaves the array as it was.
        Phone.set("score", Integer.valueOf(35));
        MainCanvas.setMainState((byte)15);
        assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, MainCanvas.topScores);
        Phone.set("score", Integer.valueOf(20));
        MainCanvas.setMainState((byte)15);
        assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, MainCanvas.topScores);
    }
}
