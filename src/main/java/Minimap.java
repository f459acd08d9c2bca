import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Overlay of the current level at scale pixels per tile, with a one-pixel border. It is built once
 * per room and stays hidden until toggled.
 */
public final class Minimap
{
    private final GameScreen game;

    // size of one map tile in minimap pixels
    private final int tileSize;

    // size of guardian and player dots drawn on the minimap (two tiles wide)
    private final int dotSize;

    // guardians in rows at or below this are not drawn on the minimap
    private final int mapOffsetY;

    // pre-rendered tile layout drawn once at construction
    private final Image minimapImage;

    private boolean visible;

    // toggles each draw call to create a blinking effect for the item and player dots
    private boolean blinkOn;

    public Minimap(final GameScreen game, final int scale) {
        blinkOn = false;
        this.game = game;
        tileSize = scale;
        dotSize = scale * 2;
        // With scale 1 this is rows - 1, so guardians in the last row are skipped.
        mapOffsetY = game.level.rows - dotSize + scale;
        final int cols = game.level.columns;
        final int rows = game.level.rows;
        // The size includes a one-pixel border on each side, and tiles start at offset 1.
        final Image img = Image.createImage(cols * scale + 2, rows * scale + 2);
        final Graphics gr = img.getGraphics();
        gr.setColor(0);
        gr.fillRect(0, 0, cols * scale + 2, rows * scale + 2);
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < cols; ++c) {
                final Tile mapTile = game.level.getTile(c, r);
                if (mapTile.isVisible()) {
                    int color = Tile.COLOR_GREEN;
                    if (mapTile.isRed()) {
                        color = Tile.COLOR_RED;
                    } else if (mapTile.isYellow()) {
                        color = Tile.COLOR_YELLOW;
                    } else if (mapTile.isMagenta()) {
                        color = Tile.COLOR_MAGENTA;
                    }
                    gr.setColor(color);
                    gr.fillRect(c * scale + 1, r * scale + 1, scale, scale);
                }
            }
        }
        // Copies the drawing into an immutable image.
        minimapImage = Image.createImage(img);
        visible = false;
    }

    public void toggle() {
        visible = !visible;
    }

    public boolean draw(final Graphics g, int x, int y) {
        if (visible) {
            g.drawImage(minimapImage, x, y, 0);
            // Shifts past the border to match the tile offset. Tile positions are multiplied by
            // tileSize; the screen position and the one-pixel border are not.
            ++x;
            ++y;
            g.setColor(255);
            for (int i = game.guardians.length - 1; i >= 0; --i) {
                final Sprite actor = game.guardians[i];
                final int tileY = actor.y / 16;
                if (tileY < mapOffsetY) {
                    g.fillRect(x + actor.x / 16 * tileSize, y + tileY * tileSize, dotSize, dotSize);
                }
            }
            // Items and the player appear only on alternate visible frames. The blink pauses
            // while the map is hidden.
            if (blinkOn) {
            	g.setColor(65535);
                for (int j = game.items.length - 1; j >= 0; --j) {
                    final Hazard item = game.items[j];
                    // Items that report isDead are not shown.
                    if (!item.isDead()) {
                        g.fillRect(x + item.x / 16 * tileSize, y + item.y / 16 * tileSize, tileSize, tileSize);
                    }
                }
                g.setColor(16777215);
                g.fillRect(x + game.player.x / 16 * tileSize, y + game.player.y / 16 * tileSize, dotSize, dotSize);
            }
            blinkOn = !blinkOn;
        }
        // Returns the visibility so the caller can draw the score only while the map is showing.
        return visible;
    }
}
