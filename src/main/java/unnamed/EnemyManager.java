/*
 * Keeps a pool of four enemies in world coordinates. Each update may spawn one at the screen's
 * right edge and walks every live one 2 pixels left. It frees enemies past the left edge, and one
 * that touches the doodle is freed, costs 20 HP and shows a puff. Pencils free enemies too.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Enemies walk in from the right, on the ground or in the air; touching one costs HP
final class EnemyManager
{
    static final int SIZE = 24;
    static GameObject[] enemies;
    private static Image image;

    static void init() {
        EnemyManager.enemies = GameObject.pool(4);
        EnemyManager.image = MainCanvas.loadImage(5, "0");
    }

    static void update() {
        // More enemies as the level rises.
        if (StageManager.random.nextInt(80 - 5 * PlayerState.level) == 0) {
            final GameObject enemy = GameObject.take(EnemyManager.enemies);
            if (enemy != null) {
                enemy.x = StageManager.offset + 240;
                // Either on the ground at y 246 or 70 pixels higher at 176.
                enemy.y = StageManager.GROUND_Y - EnemyManager.SIZE - StageManager.random.nextInt(2) * 70;
            }
        }
        for (int i = 0; i < EnemyManager.enemies.length; ++i) {
            final GameObject enemy = EnemyManager.enemies[i];
            if (!enemy.active) {
                continue;
            }
            enemy.x -= 2;
            if (enemy.x + EnemyManager.SIZE < StageManager.offset) {
                enemy.active = false;
            }
            else if (MainCanvas.playerState.touches(enemy.x, enemy.y, EnemyManager.SIZE, EnemyManager.SIZE)) {
                enemy.active = false;
                MainCanvas.playerState.hurt(20);
                EffectManager.add(enemy.x, enemy.y);
            }
        }
    }

    static void draw(final Graphics graphics) {
        for (int i = 0; i < EnemyManager.enemies.length; ++i) {
            if (EnemyManager.enemies[i].active) {
                graphics.drawImage(EnemyManager.image, EnemyManager.enemies[i].x - StageManager.offset, EnemyManager.enemies[i].y, 20);
            }
        }
    }
}
