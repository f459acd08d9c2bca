/**
 * With offTicks non-zero, stays on for onTicks steps and off for offTicks. Variants run
 * 0..frames-1 while on, frames..2*frames-1 while off.
 */
public final class Toggler extends Tile
{
	private final int onTicks;
	private final int offTicks;
	private final boolean repeating;
	private int elapsed;
	private boolean on;
	
	public Toggler(int image, int frames, int onTicks, int offTicks)
	{
		super(image, frames);
		this.onTicks = onTicks;
		this.offTicks = offTicks;
		// offTicks 0 makes the tile non-repeating: onStep then changes nothing and it stays on.
		repeating = (offTicks != 0);
		elapsed = 0;
		on = true;
	}
	
	/**
	 * Restarts the cycle in the on state from its first variant.
	 */
	public void onLeave()
	{
		elapsed = 0;
		on = true;
		variant = 0;
	}
	
	public boolean isAnimated()
	{
		return repeating;
	}
	
	public boolean isRed()
	{
		// Reports true for the whole on part of the cycle.
		return on;
	}
	
	public void onStep()
	{
		if (repeating)
		{
			variant++;
			if (on)
			{
				// Each state's variants wrap inside their own half: with frames 2, on runs 0, 1, 0
				// and off runs 2, 3, 2.
				if (variant >= frames)
				{
					variant = 0;
				}
			}
			else
			{
				if (variant >= frames + frames)
				{
					variant = frames;
				}
			}
			
			elapsed++;
			// With onTicks 3 and offTicks 2, the third step switches off and the fifth switches
			// back on and zeroes elapsed.
			if (elapsed >= onTicks)
			{
				if (elapsed == onTicks)
				{
					variant = frames;
					on = false;
				}
				else
				{
					if (elapsed == onTicks + offTicks)
					{
						variant = 0;
						on = true;
						elapsed = 0;
					}
				}
			}
		}
	}
	
	public Tile asTile()
	{
		return new Toggler(image, frames, onTicks, offTicks);
	}
}
