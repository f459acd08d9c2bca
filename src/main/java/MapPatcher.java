public final class MapPatcher extends Tile
{
	private final int[] tileIndexes;
	private final int[] tileValues;
	
	public MapPatcher(int x, int[] tileIndexes, int[] tileValues)
	{
		super(x, 2);
		this.tileIndexes = tileIndexes;
		this.tileValues = tileValues;
	}
	
	public void onLeave()
	{
		variant = 0;
	}
	
	public boolean isVisible()
	{
		return false;
	}
	
	/**
	 * Applies each pair tileIndexes[i], tileValues[i] on the first entry only, until onLeave
	 * re-arms it; entry is always allowed.
	 */
	public boolean canEnter(Level level)
	{
		if (variant == 0)
		{
			variant = 1;
			
			for (int i = 0; i < tileIndexes.length; i++)
			{
				level.triggerTile(tileIndexes[i], tileValues[i]);
			}
			
			return true;
		}
		
		return true;
	}
	
	public Tile asTile()
	{
		// The copy shares the same arrays.
		return new MapPatcher(gridX, tileIndexes, tileValues);
	}
}
