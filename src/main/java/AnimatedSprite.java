/**
 * Two-frame sprite at a fixed position. It stays on frame 0 until start() is called, and after
 * that each advance() moves it toward flipping between frames 0 and 1. reset() brings it back to
 * idle frame 0.
 */
public final class AnimatedSprite extends Sprite {
	private int frameTick = 0;
	private boolean animating;
	
	public AnimatedSprite(TileSheetBank spriteBank, int sheetIndex, int x, int y) {
		super(spriteBank, sheetIndex);
		this.x = x;
		this.y = y;
		reset();
	}
	
	public void reset() {
		frame = 0;
		frameTick = 0;
		animating = false;
	}
	
	public void start() {
		animating = true;
	}
	
	/**
	 * True only when the rectangle lies wholly inside a box sheet.frameWidth wide and
	 * sheet.frameHeight high.
	 */
	public boolean overlaps(int x, int y, int width, int height) {
		if(x >= this.x && x + width <= this.x + sheet.frameWidth &&
		   y >= this.y && y + height <= this.y + sheet.frameHeight) {
		   return true;
	   }
	   return false;
	}
	
	public void advance() {
		if(animating) {
			// frameTick climbs from 0 to 5 over five calls and the sixth call flips the frame, so
			// the frame alternates once every six advances.
			if(frameTick < 5) frameTick++;
			else {
				frameTick = 0;
				if(frame == 0) frame = 1;
				else frame = 0;
			}
		}
	}

}
