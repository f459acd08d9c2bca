/**
 * A tile that is never visible and never solid, built with both Tile constructor arguments zero.
 */
public final class BlankFrame extends Tile
{
	public BlankFrame()
	{
		super(0, 0);
		solid = false;
	}
	
	public boolean isVisible()
	{
		return false;
	}
}
