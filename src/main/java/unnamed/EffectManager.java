/*
 * Keeps a pool of six puffs at world points: add claims a free one, update ages each by a frame
 * and frees it on its ninth update, and draw lifts it 2 pixels per frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Short puffs where something is hit or picked up; each rises for 8 frames
final class EffectManager
{
    static GameObject[] effects;
    private static Image image;

    static void init() {
        EffectManager.effects = GameObject.pool(6);
        EffectManager.image = MainCanvas.loadImage(12, "0");
    }

    static void add(final int x, final int y) {
        // When all six are showing, the new puff is dropped.
        final GameObject effect = GameObject.take(EffectManager.effects);
        if (effect != null) {
            effect.x = x;
            effect.y = y;
        }
    }

    static void update() {
        for (int i = 0; i < EffectManager.effects.length; ++i) {
            if (EffectManager.effects[i].active && ++EffectManager.effects[i].frame > 8) {
                EffectManager.effects[i].active = false;
            }
        }
    }

    static void draw(final Graphics graphics) {
        for (int i = 0; i < EffectManager.effects.length; ++i) {
            final GameObject effect = EffectManager.effects[i];
            if (effect.active) {
                // Anchor 20 is TOP | LEFT; the lift reaches 16 pixels at frame 8.
                graphics.drawImage(EffectManager.image, effect.x - StageManager.offset, effect.y - 2 * effect.frame, 20);
            }
        }
    }
}
