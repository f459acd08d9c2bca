/**
 * Player reads this as a conveyor via isMagenta and forward. onStep cycles variant through
 * 0..frames-1, wrapping either way.
 */
public final class Cycler extends Tile
{
	public final boolean forward;
	
	public Cycler(int image, int frames, boolean forward)
	{
		super(image, frames);
		this.forward = forward;
	}
	
	public boolean isMagenta()
	{
		return true;
	}
	
	public boolean isAnimated()
	{
		return true;
	}
	
	public void onStep()
	{
		if (forward)
		{
			if (variant < frames - 1)
			{
				variant++;
			}
			else
			{
				variant = 0;
			}
		}
		else
		{
			if (variant > 0)
			{
				variant--;
			}
			else
			{
				variant = frames - 1;
			}
		}
	}
	
	public Tile asTile()
	{
		return new Cycler(image, frames, forward);
	}
}
