package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// The doodle: running, jumping, spinning flight, firing, and the HP and lives it loses
final class PlayerState
{
    // The screen x of the doodle, and its size.
    static final int X = 40;
    static final int WIDTH = 24;
    static final int HEIGHT = 32;
    private static final int[] TURNS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
    // The run's level; the world scrolls faster as it rises.
    static int level;
    private static Image image;
    // Frames run since the last start; 0 while the doodle is down after a lost life.
    int runTimer;
    int energy;
    int ammo;
    // The y of the doodle's feet.
    int y;
    int vy;
    int jumps;
    boolean spinning;
    int hurtTimer;
    private int downTimer;

    static void init(final int actor) {
        PlayerState.image = MainCanvas.loadImage(3, "" + actor);
    }

    void reset() {
        this.energy = 100;
        this.ammo = 10;
        this.hurtTimer = 0;
        this.respawn();
    }

    private void respawn() {
        this.y = StageManager.GROUND_Y;
        this.vy = 0;
        this.jumps = 0;
        this.spinning = false;
        this.downTimer = 0;
        this.runTimer = 1;
    }

    /**
     * 5 jumps, and again in the air jumps a second time; held after that it spins and flies
     * while energy lasts. 0 fires a pencil. The left soft key also gives action 5, but it opens
     * the pause menu and is no jump.
     */
    void handleInput(final int pressed, final int held) {
        if (this.runTimer == 0 || MainCanvas.lastKeyCode == -6) {
            return;
        }
        if (pressed == 5 && this.jumps < 2) {
            this.vy = -13;
            ++this.jumps;
            this.spinning = false;
        }
        else {
            this.spinning = held == 5 && this.jumps == 2 && this.energy > 0;
        }
        if (pressed == 7 && this.ammo > 0) {
            --this.ammo;
            BulletManager.firing = true;
        }
    }

    void update() {
        if (this.runTimer == 0) {
            // Down for 20 frames, then back on flat ground.
            if (++this.downTimer > 20) {
                MainCanvas.hpBarWidth = 68;
                StageManager.init(true);
                this.respawn();
            }
            return;
        }
        ++this.runTimer;
        if (this.hurtTimer > 0) {
            --this.hurtTimer;
        }
        if (this.spinning) {
            --this.energy;
            this.vy = 0;
        }
        else if (this.vy < 12) {
            ++this.vy;
        }
        final int worldX = StageManager.offset + PlayerState.X;
        // Lands only from above, on ground under either edge.
        if (this.vy >= 0 && this.y <= StageManager.GROUND_Y && this.y + this.vy >= StageManager.GROUND_Y && (StageManager.solid(worldX + 4) || StageManager.solid(worldX + PlayerState.WIDTH - 4))) {
            this.y = StageManager.GROUND_Y;
            this.vy = 0;
            this.jumps = 0;
        }
        else {
            this.y += this.vy;
        }
        if (this.y > 320 + PlayerState.HEIGHT) {
            this.loseLife();
        }
    }

    // Whether the doodle overlaps the w x h box at world (x, y).
    boolean touches(final int x, final int y, final int w, final int h) {
        final int worldX = StageManager.offset + PlayerState.X;
        return this.runTimer != 0 && x < worldX + PlayerState.WIDTH && worldX < x + w && y < this.y && this.y - PlayerState.HEIGHT < y + h;
    }

    // A hit costs HP, then the doodle blinks for 30 frames and takes no other.
    void hurt(final int damage) {
        if (this.hurtTimer > 0 || this.runTimer == 0) {
            return;
        }
        this.hurtTimer = 30;
        MainCanvas.hpBarWidth -= damage;
        if (MainCanvas.hpBarWidth <= 0) {
            MainCanvas.hpBarWidth = 0;
            this.loseLife();
        }
    }

    private void loseLife() {
        this.runTimer = 0;
        this.hurtTimer = 40;
        if (--MainCanvas.lives <= 0) {
            MainCanvas.setMainState((byte)15);
        }
    }

    void draw(final Graphics graphics) {
        if (this.runTimer != 0 && this.hurtTimer % 4 < 2) {
            graphics.drawRegion(PlayerState.image, 0, 0, PlayerState.WIDTH, PlayerState.HEIGHT, this.spinning ? PlayerState.TURNS[this.runTimer % 4] : Sprite.TRANS_NONE, PlayerState.X, this.y, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Energy as a bar and ammo as a number on the bottom-left panel.
        graphics.setColor(3947324);
        graphics.fillRect(12, 288, this.energy * 70 / 100, 6);
        graphics.drawString("" + this.ammo, 12, 297, 20);
    }
}
