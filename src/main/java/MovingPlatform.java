/**
 * Slides x by velocity each tick, turning left when the tile right of its tile column is yellow or
 * x passes rightLimit, and turning right when x drops below leftLimit. row shows the current
 * direction. frame follows x within its 16-pixel tile, and overlaps tests a box 20 pixels wide and
 * HITBOX_HEIGHT pixels tall.
 */
public class MovingPlatform extends Actor
{
	private final int speed;
	private final int leftLimit;
	private final int rightLimit;
	private int velocity;
	private final int pixelsPerFrame;
	
	public static final int HITBOX_HEIGHT = 30;
	
	public MovingPlatform(Level level, TileSheetBank bank, int index, int startX, int startY, int speed, int leftLimit, int rightLimit)
	{
		super(level, bank, index, startX, startY);
		this.speed = speed;
		this.leftLimit = leftLimit;
		this.rightLimit = rightLimit;
		pixelsPerFrame = 16 / sheet.rows;
		
		onReset();
	}
	
	public void onReset()
	{
		x = originX;
		y = originY;
		velocity = speed;
		if (velocity < 0)
		{
			row = 1;
		}
		else
		{
			row = 0;
		}
	}
	
	public boolean overlaps(int left, int top, int width, int height)
	{
		if ((x < left + width) && (x + 20 > left) && (y < top + height) && (y + HITBOX_HEIGHT > top))
		{
			return true;
		}
		
		return false;
	}
	
	public void onTick()
	{
		x += velocity;
		
		int tileX = x / 16;
		int tileY = y / 16;
		if (velocity > 0)
		{
			if ((level.getTile(tileX + 1, tileY).isYellow()) || (x > rightLimit))
			{
				// Snaps back to the start of its tile minus one step: tileX 5 with velocity 2
				// gives x 78.
				x = tileX * 16 - velocity;
				row = 1;
				velocity = -velocity;
			}
		}
		else if (velocity < 0)
		{
			if (x < leftLimit)
			{
				x = leftLimit;
				row = 0;
				velocity = -velocity;
			}
		}
		
		// With 4 sheet rows pixelsPerFrame is 4, so x 37 gives (37 % 16) / 4 = frame 1.
		frame = (x % 16) / pixelsPerFrame;
	}
}
