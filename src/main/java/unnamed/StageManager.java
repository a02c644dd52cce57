package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The scrolling world: a ring of ground tiles, some gaps and some with an obstacle on them
final class StageManager
{
    static final int GROUND_Y = 270;
    static final Random random = new Random();
    private static final int TILE = 40;
    private static final int TILES = 8;
    // Distance scrolled, in pixels: the world x of the screen's left edge.
    static int offset;
    // Frames of the run.
    static int timer;
    // Per tile: 0 a gap, 1 ground, 2 ground with an obstacle.
    private static byte[] tiles = new byte[StageManager.TILES];
    private static int nextTile;
    private static Image[] images = new Image[2];

    static void reset() {
        for (int i = 0; i < StageManager.images.length; ++i) {
            StageManager.images[i] = MainCanvas.loadImage(4, "" + i);
        }
    }

    // Lays the ring of tiles from the screen's left edge on: plain ground when flat is set.
    static void init(final boolean flat) {
        StageManager.nextTile = StageManager.offset / StageManager.TILE;
        for (int i = 0; i < StageManager.TILES; ++i) {
            layTile(flat);
        }
    }

    private static void layTile(final boolean flat) {
        final int roll = StageManager.random.nextInt(10);
        final int previous = StageManager.tiles[(StageManager.nextTile + StageManager.TILES - 1) % StageManager.TILES];
        byte tile = 1;
        // No two gaps or obstacles in a row, so that each one can be jumped.
        if (!flat && previous == 1 && roll < 2) {
            tile = 0;
        }
        else if (!flat && previous == 1 && roll < 4) {
            tile = 2;
        }
        StageManager.tiles[StageManager.nextTile++ % StageManager.TILES] = tile;
    }

    static boolean solid(final int worldX) {
        return StageManager.tiles[worldX / StageManager.TILE % StageManager.TILES] != 0;
    }

    /**
     * Scrolls while the player runs, at 4 pixels a frame plus the level, which rises every 20
     * seconds up to 8. An obstacle that the player runs into hurts and breaks.
     */
    static void update() {
        if (MainCanvas.playerState.runTimer == 0) {
            return;
        }
        StageManager.offset += 4 + PlayerState.level;
        if (++StageManager.timer % 400 == 0 && PlayerState.level < 8) {
            ++PlayerState.level;
        }
        while (StageManager.nextTile < StageManager.offset / StageManager.TILE + StageManager.TILES) {
            layTile(false);
        }
        for (int i = StageManager.offset / StageManager.TILE; i <= (StageManager.offset + 80) / StageManager.TILE; ++i) {
            final int x = i * StageManager.TILE + 10;
            if (StageManager.tiles[i % StageManager.TILES] == 2 && MainCanvas.playerState.touches(x, StageManager.GROUND_Y - 30, 20, 30)) {
                StageManager.tiles[i % StageManager.TILES] = 1;
                MainCanvas.playerState.hurt(20);
                EffectManager.add(x, StageManager.GROUND_Y - 30);
            }
        }
    }

    static void draw(final Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        for (int i = StageManager.offset / StageManager.TILE; i <= (StageManager.offset + 240) / StageManager.TILE; ++i) {
            final int x = i * StageManager.TILE - StageManager.offset;
            final byte tile = StageManager.tiles[i % StageManager.TILES];
            if (tile != 0) {
                graphics.drawImage(StageManager.images[0], x, StageManager.GROUND_Y, 20);
            }
            if (tile == 2) {
                graphics.drawImage(StageManager.images[1], x + 10, StageManager.GROUND_Y - 30, 20);
            }
        }
    }
}
