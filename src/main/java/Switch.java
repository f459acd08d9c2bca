public final class Switch extends Tile
{
	private final boolean hazardous;
	
	public Switch(int x, boolean hazardous)
	{
		super(x, 1);
		this.hazardous = hazardous;
		solid = true;
	}
	
	public void onEnter()
	{
		solid = false;
	}
	
	public void onLeave()
	{
		solid = true;
	}
	
	public boolean isVisible()
	{
		return solid;
	}
	
	/**
	 * Blocks Player movement only while not entered and built hazardous; entering also hides it.
	 */
	public boolean isYellow()
	{
		return solid && hazardous;
	}
	
	public Tile asTile()
	{
		return new Switch(gridX, hazardous);
	}
}
