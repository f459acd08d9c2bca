import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Tile map of 16x16 tiles whose pixels are stored as ARGB 4444 shorts.
 */
public final class Level {
	public final String levelName;
	private final Tile[] tileDefs; // used only to build the current map
	public final int columns;
	public final int rows;
	private final Tile[][] tiles;
	private final Vector animatedTiles; // tiles that animate every tick
	private int offsetX = 0;
	private int offsetY = 0;
	private int startColumn = 0;
	private int startRow = 0;
	private int visibleRows;
	private int visibleColumns;
	public final int baseColumn;
	public final int baseRow;
	private final short[][] tileImages;
	// true if the tile has any pixel that is not fully opaque
	private final boolean[] tileFlags;
	
	public static final int TILE_WIDTH = 16;
	public static final int TILE_HEIGHT = 16;
	
	public Level(DataInputStream levelStream, TileSheetBank art, int usedColumns, int usedRows) throws IOException {
		levelName = levelStream.readUTF();		
		// skip five unused header bytes
		levelStream.skipBytes(5);
		int tileCount = levelStream.readUnsignedByte();
		tileImages = new short[tileCount][256];
		tileFlags = new boolean[tileCount];

		// read in the tile art pallete
		boolean firstTransparent = levelStream.readBoolean();
		short[] paletteMap = new short[levelStream.readUnsignedByte()];
		for(int i = 0; i < paletteMap.length; i++) {
			// When the flag is set, palette entry 0 becomes fully transparent and its three colour
			// bytes are skipped.
			if(i == 0 && firstTransparent) { // first color is fully transparent
				levelStream.skipBytes(3);
				paletteMap[i] = 0;
			} else {
				// Keeps the top nibble of each channel with alpha F. Example: RGB AB CD EF gives
				// 0xFACE.
				paletteMap[i] = (short)(0xF000 | 
							    (levelStream.readUnsignedByte() & 0xF0) << 4 | 
							    (levelStream.readUnsignedByte() & 0xF0) |
							    (levelStream.readUnsignedByte() & 0xF0) >> 4
							   );
			}
		}
		// read in the tile pixel maps
		for(int i = 0; i < tileCount; i++) {
			// 256 palette index bytes per tile, one per pixel of 16x16.
			for(int x = 0; x < 256; x++) {
				tileImages[i][x] = paletteMap[levelStream.readUnsignedByte()];
			}
			tileFlags[i] = false;
			for(int x = 0; x < 256; x++) {
				// if any pixel in this tile is not fully opaque, set it to true
				if((tileImages[i][x] & 0xF000) != 0xF000) {
					tileFlags[i] = true;
					break;
				}
			}
		}

		// read in the tile descriptions
		tileDefs = Tile.readTiles(levelStream);
		// setup the map from the tile descriptions
		columns = levelStream.readUnsignedByte();
		rows = levelStream.readUnsignedByte();
		tiles = new Tile[columns][rows];
		// initialize the list of animated tiles and read tile stream
		animatedTiles = new Vector();
		readTiles(levelStream, levelStream.readShort());
		animatedTiles.trimToSize();
		
		baseColumn = usedColumns;
		baseRow = usedRows;
		visibleColumns = usedColumns;
		visibleRows = usedRows;
	}
	
	private final void placeTile(int index, int typeIndex) {
		// Indices are row-major: index 35 with 32 columns is column 3, row 1.
		int x = index % columns;
		int y = index / columns;
		tiles[x][y] = tileDefs[typeIndex].asTile();
		// set up the animated tiles list, if necessary
		if(tiles[x][y].isAnimated()) {
			animatedTiles.addElement(tiles[x][y]);
		}
	}

	public final Tile getTile(int x, int y) {
		// Coordinates wrap: x is masked to 0..31 and y to 0..15, so x 33 reads column 1.
		return tiles[x & 0x1F][y & 0xF];
	}

	/**
	 * A byte of 255 starts a run of count byte then type byte, so 255,10,4 places ten type-4
	 * tiles. byteCount counts encoded bytes, not tiles.
	 */
	private final void readTiles(DataInputStream levelStream, int byteCount) throws IOException {
		// read data in using run-length encoding
		int bytesRead = 0;
		int currentTile = 0;
		int typeIndex;
		int runLength;
		while(bytesRead < byteCount) {
			typeIndex = levelStream.readUnsignedByte();
			if(typeIndex != 255) {
				placeTile(currentTile, typeIndex);
				bytesRead++;
				currentTile++;
			} else {
				runLength = levelStream.readUnsignedByte();
				typeIndex = levelStream.readUnsignedByte();
				for(int i = 0; i < runLength; i++) {
					placeTile(currentTile, typeIndex);
					currentTile++;
				}
				bytesRead += 3;
			}
		}
	}
	
	public final void setScroll(int x, int y) {
		// Example: x 37 gives startColumn 2 and offsetX -5.
		offsetX = -x % TILE_WIDTH;
		offsetY = -y % TILE_HEIGHT;
		startColumn = x / TILE_WIDTH;
		startRow = y / TILE_HEIGHT;
		// A part-scrolled view needs one extra tile to cover the far edge.
		if(offsetX != 0) {
			visibleColumns = baseColumn + 1;
		} else {
			visibleColumns = baseColumn;
		}
		if(offsetY != 0) {
			visibleRows = baseRow + 1;
		} else {
			visibleRows = baseRow;
		}
	}
	
	public void updateTile(int x, int y) {
		Tile tile = tiles[x & 0x1F][y & 0xF];
		tile.isTrigger();
	}

	public final boolean touchesDeadly(int x, int y) {
		Tile tile;
		// Checks a block 2 tiles wide and 3 tiles high from (x, y).
		for(int yi = y + 2; yi >= y; yi--) {
			for(int xi = x + 1; xi >= x; xi--) {
				tile = tiles[xi & 0x1F][yi & 0xF];
				tile.canEnter(this);
				if(tile.isRed()) {
					return true;
				}
			}
		}
		return false;
	}

	public void triggerTile(int x, int y) {
		Tile tile = tiles[x & 0x1F][y & 0xF];
		tile.onEnter();
	}
	
	public boolean overlapsRect(int x, int y, int width, int height) {
		return x + width > startColumn * TILE_WIDTH && x < (startColumn + visibleColumns) * TILE_WIDTH &&
			y + height > startRow * TILE_HEIGHT && y < (startRow + visibleRows) * TILE_HEIGHT;
	}
	
	public void draw(DirectGraphics g, int clipX, int clipY) {
		Tile tile;
		int tileIndex;
		for(int y = 0; y < visibleRows; y++) {
			for(int x = 0; x < visibleColumns; x++) {
				tile = tiles[(x + startColumn) & 0x1F][(y + startRow) & 0xF];
				// A negative index means the tile has no art.
				tileIndex = tile.image + tile.variant - 1;
				if(tileIndex >= 0 && tile.solid) {
					// The flag marks tiles with non-opaque pixels; 4444 selects the ARGB 4444
					// pixel format.
					g.drawPixels(tileImages[tileIndex],
							tileFlags[tileIndex], 0, TILE_WIDTH,
							x * TILE_WIDTH + offsetX,
							y * TILE_HEIGHT + offsetY,
							TILE_WIDTH, TILE_HEIGHT, 0, 4444
					);
				}
			}
		}
	}
	
	// notify every tile on the map that it was left
	public final void updateAll() {
		for(int y = 0; y < rows; y++) {
			for(int x = 0; x < columns; x++) {
				tiles[x][y].onLeave();
			}
		}
	}

	public void animateTiles() {
		Tile tile;
		for(int i = animatedTiles.size() - 1; i >= 0; i--) {
			tile = (Tile)animatedTiles.elementAt(i);
			tile.onStep();
		}
	}

}
