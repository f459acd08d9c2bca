public final class Latch extends Tile
{
	public Latch(int image, int frames)
	{
		super(image, frames);
	}
	
	public void onLeave()
	{
		variant = 0;
		solid = true;
	}
	
	public boolean isVisible()
	{
		return solid;
	}
	
	/**
	 * Each call advances variant; after frames-1 calls the next one makes it passable and
	 * invisible. Always reports a trigger.
	 */
	public boolean isTrigger()
	{
		if (variant < frames - 1)
		{
			variant++;
		}
		else
		{
			solid = false;
		}
		
		return true;
	}
	
	public Tile asTile()
	{
		return new Latch(image, frames);
	}
}
