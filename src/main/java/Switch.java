public final class Switch extends Tile
{
	private final boolean blocking;
	
	public Switch(int image, boolean blocking)
	{
		super(image, 1);
		this.blocking = blocking;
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
	 * Blocks Player movement only while not entered and built blocking; entering also hides it.
	 */
	public boolean isYellow()
	{
		return solid && blocking;
	}
	
	public Tile asTile()
	{
		return new Switch(image, blocking);
	}
}
