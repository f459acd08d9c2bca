/**
 * Waits until the tile two rows below its tile position is invisible, then switches to row 1 and,
 * while y is above the level's bottom edge, moves down fallSpeed (8) pixels and adds 78 to the
 * score each tick; frame alternates every seven ticks throughout.
 */
public class Crawler extends Actor
{
	private final GameScreen game;
	private int animTick;
	private boolean atEdge;
	private final int fallSpeed;
	
	public Crawler(GameScreen game, Level level, TileSheetBank bank, int index, int startX, int startY)
	{
		super(level, bank, index, startX, startY);
		this.game = game;
		
		fallSpeed = 8;
		
		onReset();
	}
	
	public void onReset()
	{
		x = originX;
		y = originY;
		animTick = 0;
		frame = 0;
		row = 0;
		atEdge = false;
	}
	
	public void onTick()
	{
		animTick++;
		if (animTick > 6)
		{
			frame = (frame + 1) & 1;
			animTick = 0;
		}
		
		int tileX = x / 16;
		int tileY = y / 16;
		
		if (!atEdge)
		{
			if (!level.getTile(tileX, tileY + 2).isVisible())
			{
				atEdge = true;
				row = 1;
			}
		}
		else
		{
			if (y < level.rows * 16)
			{
				game.addScore(78);
				y += fallSpeed;
			}
		}
	}
}
