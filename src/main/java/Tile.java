import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base map cell drawn from its image onward, one image per frame. The defaults describe a visible,
 * solid, inert tile. Subclasses override the queries and the enter, leave and step hooks.
 */
public abstract class Tile {

    public final int image;
    public final int frames;
    public int variant;
    public boolean solid;

    /**
     * 24-bit RGB values the minimap uses to colour tiles.
     */
    public static final int COLOR_GREEN   = 65280;
    public static final int COLOR_YELLOW  = 16776960;
    public static final int COLOR_RED     = 16711680;
    public static final int COLOR_MAGENTA = 16711935;

    public Tile(final int image, final int frames) {
        this.image = image;
        this.frames = frames;
        solid = true;
    }

    public boolean isVisible()  { return true; }
    public boolean isYellow()   { return false; }
    public boolean isMagenta()  { return false; }
    public boolean isRed()      { return false; }
    public boolean isAnimated() { return false; }
    public boolean isTrigger()  { return false; }
    public boolean canEnter(final Level level) { return false; }
    public void onEnter()       { }
    public void onLeave()       { }
    public void onStep()      { }
    public Tile asTile() { return this; }

    // reads tile definitions from data stream;
    // each non-blank entry reads its own image number, blank entries keep the last one
    public static Tile[] readTiles(final DataInputStream stream) throws IOException {
        // Layout: a count byte, then for each tile a type byte. Nonzero types are followed by an
        // image byte, stored plus one, and then a type-specific payload.
        final int total = stream.readUnsignedByte();
        final Tile[] tiles = new Tile[total];
        int image = 0;
        for (short i = 0; i < total; ++i) {
            final int type = stream.readUnsignedByte();
            if (type != 0) {
                image = stream.readUnsignedByte() + 1;
            }
            // Each case must read exactly its payload, or every later tile in the stream is
            // misread. Types above 5 read nothing and leave their slot null.
            switch (type) {
            case 0:
                tiles[i] = new BlankFrame();
                break;

            case 1:
                tiles[i] = new Switch(image, stream.readBoolean());
                break;

            case 2:
                tiles[i] = new Latch(image, stream.readUnsignedByte());
                break;

            case 3:
                tiles[i] = new Cycler(image, stream.readUnsignedByte(), stream.readBoolean());
                break;

            case 4:
                tiles[i] = new Toggler(image, stream.readUnsignedByte(), stream.readShort(), stream.readShort());
                // A type 4 record ends with one byte that is skipped.
                stream.skipBytes(1);
                break;

            case 5:
                final int count = stream.readUnsignedByte();
                final int[] columns  = new int[count];
                final int[] rows  = new int[count];
                for (int j = 0; j < count; ++j) {
                    columns[j] = stream.readUnsignedByte();
                    rows[j] = stream.readUnsignedByte();
                }
                tiles[i] = new MapPatcher(image, columns, rows);
                break;
            }
        }
        return tiles;
    }
}
