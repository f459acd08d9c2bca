public final class MapPatcher extends Tile
{
	private final int[] columns;
	private final int[] rows;
	
	public MapPatcher(int image, int[] columns, int[] rows)
	{
		super(image, 2);
		this.columns = columns;
		this.rows = rows;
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
	 * Triggers the tile at each columns[i], rows[i] on the first entry only, until onLeave
	 * re-arms it; entry is always allowed.
	 */
	public boolean canEnter(Level level)
	{
		if (variant == 0)
		{
			variant = 1;
			
			for (int i = 0; i < columns.length; i++)
			{
				level.triggerTile(columns[i], rows[i]);
			}
			
			return true;
		}
		
		return true;
	}
	
	public Tile asTile()
	{
		// The copy shares the same arrays.
		return new MapPatcher(image, columns, rows);
	}
}
