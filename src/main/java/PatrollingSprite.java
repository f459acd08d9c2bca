/**
 * Actor that moves vertically by speed each tick between minPos and maxPos, reversing at either
 * bound, while cycling frames 0 to 3. onReset restores the origin, the start frame and the speed.
 */
public class PatrollingSprite extends Actor {
	private final int startFrame;
	private final int speed;
	private final int minPos;
	private final int maxPos;
	private int velocity;
	
	public PatrollingSprite(Level currentLevel, TileSheetBank spriteBank, int sheetIndex, int startFrame, int x, int y, int speed, int minPos, int maxPos) {
		super(currentLevel, spriteBank, sheetIndex, x, y);
		this.startFrame = startFrame;
		this.speed = speed;
		this.minPos = minPos;
		this.maxPos = maxPos;
		onReset();
	}
	
	public void onReset() {
		frame = startFrame;
		x = originX;
		y = originY;
		velocity = speed;
	}
	
	public void onTick() {
		y += velocity;
		if(velocity > 0) {
			if(y >= maxPos) {
				// reverse direction
				velocity = -velocity;
				// Example: with maxPos 100 and speed 4, y goes from 98 to 102, the velocity
				// becomes -4 and y is set to 96.
				y = maxPos + velocity;
			}
		} else if(velocity < 0) {
			if(y < minPos) {
				// reverse direction
				velocity = -velocity;
				y = minPos + velocity;
			}
		} 
		frame = (frame + 1) & 3;
	}
}
