/**
 * Moves down moveStep pixels a tick until y reaches moveLimit, then advances frame once per tick;
 * after sheet.rows frames it restarts at originY with x shifted by wrapStep modulo wrapModulus, so
 * x 100, step 40 and modulus 128 give 12.
 */
public class Drifter extends Actor
{
	private final int moveStep;
	private final int moveLimit;
	private final int wrapStep;
	private final int wrapModulus;
	
	public Drifter(Level level, TileSheetBank bank, int index, int startX, int startY, int step, int limit, int wrapStep, int wrapModulus)
	{
		super(level, bank, index, startX, startY);
		moveStep = step;
		moveLimit = limit;
		this.wrapStep = wrapStep;
		this.wrapModulus = wrapModulus;
		
		onReset();
	}
	
	public void onReset()
	{
		frame = 0;
		x = originX;
		y = originY;
	}
	
	public void onTick()
	{
		if (y < moveLimit)
		{
			y += moveStep;
		}
		else
		{
			frame++;
			
			if (frame >= sheet.rows)
			{
				frame = 0;
				x = (x + wrapStep) % wrapModulus;
				y = originY;
			}
		}
	}
}
