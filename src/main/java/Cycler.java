/**
 * Player reads this as a conveyor via isMagenta and forward. onStep cycles variant through
 * 0..gridY-1, wrapping either way.
 */
public final class Cycler extends Tile
{
	public final boolean forward;
	
	public Cycler(int x, int y, boolean forward)
	{
		super(x, y);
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
			if (variant < gridY - 1)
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
				variant = gridY - 1;
			}
		}
	}
	
	public Tile asTile()
	{
		return new Cycler(gridX, gridY, forward);
	}
}
