/**
 * Bounces between minBound and maxBound until onExitOpen, then runs one way until it passes a bound
 * and stops, animating frames 0-3 from then on.
 */
public class Bouncer extends Actor
{
	private final int startSpeed;
	private final int minBound;
	private final int maxBound;
	/**
	 * The y value that onExitOpen compares against to choose the direction of the final run.
	 */
	private final int triggerPoint;
	private int speed;
	private int phase;
	
	public static final int PHASE_BOUNCING = 0;
	public static final int PHASE_TRIGGERED = 1;
	public static final int PHASE_DONE = 2;
	
	public Bouncer(Level level, TileSheetBank bank, int index, int startX, int startY, int speed, int minBound, int maxBound, int triggerPoint)
	{
		super(level, bank, index, startX, startY);
		startSpeed = speed;
		this.minBound = minBound;
		this.maxBound = maxBound;
		this.triggerPoint = triggerPoint;
		
		// onReset sets speed, phase and position for the first time, so this call must come after
		// the fields above are stored.
		onReset();
	}
	
	public void onReset()
	{
		frame = 0;
		x = originX;
		y = originY;
		speed = startSpeed;
		phase = PHASE_BOUNCING;
	}
	
	public void onExitOpen()
	{
		if (phase == PHASE_BOUNCING)
		{
			phase = PHASE_TRIGGERED;
			// Flips speed when the motion is heading away from triggerPoint, so the run heads
			// toward it: speed 2 with y 50 and triggerPoint 40 becomes -2.
			if (((speed > 0) && (y > triggerPoint)) || ((speed < 0) && (y < triggerPoint)))
			{
				speed = -speed;
			}
		}
	}
	
	public void onTick()
	{
		if (phase == PHASE_BOUNCING)
		{
			y += speed;
			if (speed > 0)
			{
				if (y >= maxBound)
				{
					speed = -speed;
					// Reflects back inside the range: maxBound 100, speed 3 and y reaching 101
					// give speed -3 and y 97.
					y = maxBound + speed;
				}
			}
			else
			{
				if (speed < 0)
				{
					if (y < minBound)
					{
						speed = -speed;
						y = minBound + speed;
					}
				}
			}
		}
		else
		{
			if (phase == PHASE_TRIGGERED)
			{
				y += speed;
				if (speed > 0)
				{
					if (y >= maxBound)
					{
						// From here y stays put, since only the bouncing and triggered phases move
						// it.
						phase = PHASE_DONE;
					}
				}
				else
				{
					if (speed < 0 && y < minBound)
					{
						phase = PHASE_DONE;
					}
				}
			}
		}
		
		if (phase != PHASE_BOUNCING)
		{
			// The & 3 wraps frame through 0 to 3, and it keeps cycling after the run has stopped.
			frame = (frame + 1) & 3;
		}
	}
}
