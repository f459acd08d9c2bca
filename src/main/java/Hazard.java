/*
 * Sprite that starts hidden, becomes live through revive(), and is hidden again by the first
 * rectangle found overlapping it; isDead() then reports that hidden state. readHazards builds a
 * level's hazards from four unsigned bytes each, with positions given in 16-pixel cells.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Hazard extends Sprite {
	private int tickCount = 0;
	
	public static final int FRAME_WIDTH = 16;
	public static final int FRAME_HEIGHT = 16;
	public static final int NO_FRAME = 0xFFFF;
	
	public Hazard(TileSheetBank spriteBank, int sheetIndex, int type, int x, int y) {
		super(spriteBank, sheetIndex);
		frame = type;
		this.x = x;
		this.y = y;
		visible = false;
	}
	
	public boolean isDead() {
		return !visible;
	}
	
	public boolean overlaps(int xi, int yi, int width, int height) {
		// Edge-exclusive test against the 16x16 box, so a rectangle that only touches an edge does
		// not count. A hit hides the hazard, so after each revive() at most one call returns true.
		if(visible && xi + width > x && xi < x + FRAME_WIDTH && yi + height > y && yi < y + FRAME_HEIGHT) {
			visible = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Advances every second call and wraps to 0 after frameHeight-1.
	 */
	public void advanceFrame() {
		tickCount++;
		if(tickCount > 1) {
			if(frame < sheet.frameHeight - 1) frame++;
			else frame = 0;
			tickCount = 0;
		}
	}
	
	public void revive() {
		visible = true;
	}
	
	public static Hazard[] readHazards(DataInputStream level, TileSheetBank spriteBank) throws IOException {
		// A count byte of 0 gives an empty array.
		int numHazards = level.readUnsignedByte();
		Hazard[] hazards = new Hazard[numHazards];
		for(int i = 0; i < hazards.length; i++) {
			hazards[i] = new Hazard(spriteBank, level.readUnsignedByte(), // sheet index
									level.readUnsignedByte(), // start frame
									level.readUnsignedByte() * FRAME_WIDTH, // start x
									level.readUnsignedByte() * FRAME_HEIGHT); // start y
		}
		return hazards;
	}
}
