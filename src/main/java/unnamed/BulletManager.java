/*
 * Keeps a pool of four pencils in world coordinates. A fire request sets firing, and the next
 * update launches a free pencil from the doodle's front. move then steers each live pencil at an
 * enemy picked by lockOn, kills that enemy on arrival, and frees pencils that leave the screen.
 * init must run before the others.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Pencils: fired from the doodle, each locks on to an enemy ahead and steers itself into it
final class BulletManager
{
    /**
     * Pixels per frame, and also the reach within which a pencil counts as having hit.
     */
    private static final int SPEED = 20;
    static GameObject[] bullets;
    // Set by the boost item for boostTimer frames: the score counts double.
    static boolean boosted;
    /**
     * Counted down once per update, so a boost started at 200 ends on the 200th call.
     */
    static int boostTimer;
    // Set by the fire key; update launches the pencil.
    static boolean firing;
    private static Image image;

    static void init() {
        BulletManager.bullets = GameObject.pool(4);
        BulletManager.image = MainCanvas.loadImage(6, "4");
    }

    static void update() {
        if (BulletManager.boosted && --BulletManager.boostTimer <= 0) {
            BulletManager.boosted = false;
        }
        if (BulletManager.firing) {
            BulletManager.firing = false;
            // With all four pencils in flight, take gives null and this request is dropped; firing
            // is cleared either way, so one request yields at most one pencil.
            final GameObject bullet = GameObject.take(BulletManager.bullets);
            if (bullet != null) {
                // Starts at the doodle's front edge, offset + 64 in world x, and 16 pixels above
                // its feet, flying straight ahead; target -1 makes the first move look for an
                // enemy.
                bullet.x = StageManager.offset + PlayerState.X + PlayerState.WIDTH;
                bullet.y = MainCanvas.playerState.y - PlayerState.HEIGHT / 2;
                bullet.vx = BulletManager.SPEED;
                bullet.vy = 0;
                bullet.target = -1;
            }
        }
    }

    // The nearest enemy on screen ahead of the bullet, or -1.
    private static int lockOn(final GameObject bullet) {
        int target = -1;
        for (int i = 0; i < EnemyManager.enemies.length; ++i) {
            final GameObject enemy = EnemyManager.enemies[i];
            // Only enemies whose right edge is still ahead of the pencil and whose left edge is
            // inside the screen count, and the one with the smallest x wins; e.g. enemies at
            // offset + 150 and offset + 200 give the first.
            if (enemy.active && enemy.x + EnemyManager.SIZE > bullet.x && enemy.x < StageManager.offset + 240 && (target < 0 || enemy.x < EnemyManager.enemies[target].x)) {
                target = i;
            }
        }
        return target;
    }

    static void move() {
        for (int i = 0; i < BulletManager.bullets.length; ++i) {
            final GameObject bullet = BulletManager.bullets[i];
            if (!bullet.active) {
                continue;
            }
            if (bullet.target < 0 || !EnemyManager.enemies[bullet.target].active) {
                bullet.target = lockOn(bullet);
            }
            if (bullet.target >= 0) {
                // Heads for the target's centre at SPEED pixels a frame, split between x and y.
                final GameObject enemy = EnemyManager.enemies[bullet.target];
                final int dx = enemy.x + EnemyManager.SIZE / 2 - bullet.x;
                final int dy = enemy.y + EnemyManager.SIZE / 2 - bullet.y;
                // Distance is |dx| + |dy|, kept at least 1 so the division below is never by zero;
                // e.g. dx 60 and dy -20 give 80, so vx 15 and vy -5.
                final int distance = Math.max(1, Math.abs(dx) + Math.abs(dy));
                if (distance <= BulletManager.SPEED) {
                    enemy.active = false;
                    bullet.active = false;
                    EffectManager.add(enemy.x, enemy.y);
                    continue;
                }
                bullet.vx = dx * BulletManager.SPEED / distance;
                bullet.vy = dy * BulletManager.SPEED / distance;
            }
            bullet.x += bullet.vx;
            bullet.y += bullet.vy;
            if (bullet.x > StageManager.offset + 240 || bullet.x < StageManager.offset || bullet.y < 0 || bullet.y > 320) {
                bullet.active = false;
            }
        }
    }

    static void drawBullets(final Graphics graphics) {
        for (int i = 0; i < BulletManager.bullets.length; ++i) {
            final GameObject bullet = BulletManager.bullets[i];
            if (bullet.active) {
                graphics.drawImage(BulletManager.image, bullet.x - StageManager.offset, bullet.y, Graphics.VCENTER | Graphics.RIGHT);
            }
        }
    }

    // A pencil line behind each bullet, the way it came.
    static void drawTrails(final Graphics graphics) {
        graphics.setColor(3947324);
        for (int i = 0; i < BulletManager.bullets.length; ++i) {
            final GameObject bullet = BulletManager.bullets[i];
            if (bullet.active) {
                final int x = bullet.x - StageManager.offset;
                // The line reaches back two frames of travel from the tip, so it follows the way
                // the pencil is steering.
                graphics.drawLine(x - 2 * bullet.vx, bullet.y - 2 * bullet.vy, x, bullet.y);
            }
        }
    }
}
