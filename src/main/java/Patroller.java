/**
 * Falls at speed from a waypoint x until the tile two rows below its tile position is visible,
 * then waits in row 1 and restarts at originY from the next waypoint, wrapping to the first after
 * the last.
 */
public class Patroller extends Actor
{
	private final int[] waypoints;
	private final int speed;
	private int step;
	private int waypointIndex;
	private boolean waiting;
	
	public static final int COLLIDE_WIDTH = 15;
	
	public Patroller(Level level, TileSheetBank bank, int index, int[] waypoints, int startY, int speed)
	{
		super(level, bank, index, 0, startY);
		this.waypoints = waypoints;
		this.speed = speed;
		
		onReset();
	}
	
	public void onReset()
	{
		step = 0;
		frame = 0;
		row = 0;
		waypointIndex = 0;
		waiting = false;
		// waypoints needs at least one entry, because x starts at the first.
		x = waypoints[0];
		y = originY;
	}
	
	public boolean overlaps(int left, int top, int width, int height)
	{
		if ((x < left + width) && (x + COLLIDE_WIDTH > left) && (y < top + height) && (y + Player.SPRITE_HEIGHT > top))
		{
			return true;
		}
		
		return false;
	}
	
	public void onTick()
	{
		if (waiting)
		{
			// Waiting lasts three increments of step; the fourth call moves on to the next
			// waypoint.
			if (step < 3)
			{
				step++;
			}
			else
			{
				if (waypointIndex < waypoints.length - 1)
				{
					waypointIndex++;
				}
				else
				{
					waypointIndex = 0;
				}
				
				x = waypoints[waypointIndex];
				y = originY;
				step = 0;
				row = 0;
				
				waiting = false;
			}
		}
		else
		{
			y += speed;
			int tileX = x / 16;
			int tileY = y / 16;
			if (level.getTile(tileX, tileY + 2).isVisible())
			{
				waiting = true;
				row = 1;
				step = 0;
			}
			else
			{
				step = (step + 1) & 3;
			}
		}
		
		// step values 0 to 3 give frames 0, 0, 1 and 1.
		frame = step >> 1;
	}
}
