/*
 * Defines the base for level actors: sprites that remember their starting position, expose
 * per-room hooks and test contact through a fixed hit box. readActors builds them from a room
 * stream. It reads a count byte, then for each actor a tag byte followed by that type's fields.
 * GameScreen calls readActors while loading a room. It then calls onReset on each room reset,
 * onTick on every play tick and onExitOpen once every item is collected. It also passes the
 * player's 20 by 32 box to overlaps.
 */
import java.io.DataInputStream;
import java.io.IOException;

public abstract class Actor extends Sprite
{
    // offset from sprite top-left to the hit box used for player-hit detection
    public static final int HIT_OFFSET = 6;
    public static final int HIT_INSET = 6;
    public static final int HIT_WIDTH = 20;
    public static final int HIT_HEIGHT = 20;
    public static final int MAX_BYTE = 255;

    // level the actor moves in
    protected final Level level;

    // position the actor was created with
    protected final int originX;
    protected final int originY;

    public Actor(final Level actorLevel, final TileSheetBank resourcebank, final int imagebank, final int gameX, final int gameY) {
        super(resourcebank, imagebank);
        level = actorLevel;
        originX = gameX;
        originY = gameY;
    }

    // Resets state on room start.
    public void onReset() { }

    // Overridable tick, called once per game-loop tick
    public void onTick() { }

    // Overridable tick, called each game-loop tick while the room exit is open
    public void onExitOpen() { }

    // Method is used to check if player and this actor intersect based on hit boxes
    public boolean overlaps(final int testX, final int testY, final int width, final int height) {

        // The hit box is 20 by 20 pixels, starting 6 pixels right of and below the sprite origin.
        // The comparisons are strict, so edges that only touch do not count. For example, an actor
        // at x 0 has a box from 6 to 26, and a player box with testX 26 misses because 26 > 26
        // fails.
        final int boxX = x + HIT_OFFSET;
        final int boxY = y + HIT_OFFSET;
        return boxX < testX + width
        	&& boxX + HIT_WIDTH > testX
        	&& boxY < testY + height
        	&& boxY + HIT_HEIGHT > testY;
    }

    public static Actor[] readActors(
    	final DataInputStream inStream,
        final GameScreen	  gameScreen,
    	final Level 		  level,
    		final TileSheetBank      resourcebank
	) throws IOException {

        // The count byte gives 0 to 255 slots. A tag outside 0 to 5 leaves its slot null and
        // consumes none of its fields.
        final int length = inStream.readUnsignedByte();
        final Actor[] actorInstances = new Actor[length];
        for (int i = 0; i < length; i++) {
            final int tag = inStream.readUnsignedByte();
            switch (tag) {
            case 0x0:
            	// Java evaluates arguments left to right, so each constructor's argument order is
            	// also the byte order of that record in the stream.
            	actorInstances[i] = new MovingPlatform(
            		level, resourcebank, inStream.readUnsignedByte(),
            		inStream.readShort(), inStream.readShort(), inStream.readByte(),
            		inStream.readShort(), inStream.readShort());
                break;

            case 0x1:
            	actorInstances[i] = new PatrollingSprite(
            		level, resourcebank, inStream.readUnsignedByte(), inStream.readByte(),
            		inStream.readShort(), inStream.readShort(), inStream.readByte(),
            		inStream.readShort(), inStream.readShort());
                break;

            case 0x2:
            	actorInstances[i] = new Bouncer(
            		level, resourcebank, inStream.readUnsignedByte(), inStream.readShort(),
            		inStream.readShort(), inStream.readByte(), inStream.readShort(),
            		inStream.readShort(), inStream.readShort());
                break;

            case 0x3:
            	actorInstances[i] = new Crawler(
            		gameScreen, level, resourcebank, inStream.readUnsignedByte(),
            		inStream.readShort(), inStream.readShort());
                break;

            case 0x4:
            	actorInstances[i] = new Drifter(
            		level, resourcebank, inStream.readUnsignedByte(),
            		inStream.readShort(), inStream.readShort(), inStream.readByte(),
            		inStream.readShort(), inStream.readShort(), inStream.readShort());
                break;

            case 0x5:
                // Patroller records hold an image bank, a point count, that many signed shorts,
                // and then one more short and a byte after the points.
                final int imageBank = inStream.readUnsignedByte();
                final int count = inStream.readUnsignedByte();
                final int[] points = new int[count];
                for (int j = 0; j < count; j++) {
                    points[j] = inStream.readShort();
                }
                actorInstances[i] = new Patroller(
                		level, resourcebank, imageBank, points, inStream.readShort(), inStream.readByte());
                break;
            }
        }

        return actorInstances;
    }
}
