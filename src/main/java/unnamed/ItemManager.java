/*
 * Keeps a pool of three items that sit still in the world, so they only pass by as the stage
 * scrolls. Each update may place one at the right screen edge with a random type, which picks both
 * its image and its effect. Touching an item frees it, applies pickUp and shows a puff, and items
 * past the left edge are freed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Items to pick up on the way: 0 ammo, 1 energy, 2 HP, 3 a boost that doubles the score
final class ItemManager
{
    static final int SIZE = 16;
    static GameObject[] items;
    private static Image[] images = new Image[4];

    static void init() {
        ItemManager.items = GameObject.pool(3);
        for (int i = 0; i < ItemManager.images.length; ++i) {
            ItemManager.images[i] = MainCanvas.loadImage(6, "" + i);
        }
    }

    static void update() {
        if (StageManager.random.nextInt(90) == 0) {
            final GameObject item = GameObject.take(ItemManager.items);
            if (item != null) {
                // Uniform over 0 to 3, one value per loaded image.
                item.type = StageManager.random.nextInt(ItemManager.images.length);
                item.x = StageManager.offset + 240;
                // Heights 240, 210, 180 or 150, rising from the ground at 270.
                item.y = StageManager.GROUND_Y - 30 - StageManager.random.nextInt(4) * 30;
            }
        }
        for (int i = 0; i < ItemManager.items.length; ++i) {
            final GameObject item = ItemManager.items[i];
            if (!item.active) {
                continue;
            }
            if (item.x + ItemManager.SIZE < StageManager.offset) {
                item.active = false;
            }
            else if (MainCanvas.playerState.touches(item.x, item.y, ItemManager.SIZE, ItemManager.SIZE)) {
                item.active = false;
                pickUp(item.type);
                EffectManager.add(item.x, item.y);
            }
        }
    }

    private static void pickUp(final int type) {
        switch (type) {
            case 0: {
                // Capped at 20, so 18 ammo becomes 20, not 23.
                MainCanvas.playerState.ammo = Math.min(20, MainCanvas.playerState.ammo + 5);
                break;
            }
            case 1: {
                MainCanvas.playerState.energy = 100;
                break;
            }
            case 2: {
                // HP is the bar's width, 68 when full; half a bar is added, so 50 becomes 68, not
                // 84.
                MainCanvas.hpBarWidth = Math.min(68, MainCanvas.hpBarWidth + 34);
                break;
            }
            case 3: {
                // Ten seconds of double score.
                BulletManager.boosted = true;
                // A second boost resets the count to 200 rather than adding to it.
                BulletManager.boostTimer = 200;
                break;
            }
        }
    }

    static void draw(final Graphics graphics) {
        for (int i = 0; i < ItemManager.items.length; ++i) {
            final GameObject item = ItemManager.items[i];
            if (item.active) {
                graphics.drawImage(ItemManager.images[item.type], item.x - StageManager.offset, item.y, 20);
            }
        }
    }
}
