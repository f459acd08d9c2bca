/*
 * Holds a sprite's position, sheet cell and visibility, and draws that cell through
 * TileSheet.draw, passing row as the column index and frame as the row index.
 */
import com.nokia.mid.ui.DirectGraphics;

public class Sprite
{
	protected final TileSheet sheet;
	public int row;
	public int frame;
	public int x;
	public int y;
	public boolean visible;
	
	public Sprite(TileSheetBank bank, int n)
	{
		this(bank.getSheet(n));
	}
	
	public Sprite(TileSheet sheet)
	{
		this.sheet = sheet;
		row = 0;
		frame = 0;
		x = 0;
		y = 0;
		visible = true;
	}
	
	public boolean overlaps(int left, int top, int width, int height)
	{
		return false;
	}
	
	public final void draw(DirectGraphics g, int x, int y)
	{
		if (visible)
		{
			sheet.draw(g, row, frame, this.x + x, this.y + y);
		}
	}
	
	public final void drawWrapped(DirectGraphics g, int x, int y, int maxX, int maxY)
	{
		if (visible)
		{
			// maxX and maxY act as bit masks: maxX 127 with x 130 draws at 2 plus the x offset.
			sheet.draw(g, row, frame, (this.x & maxX) + x, (this.y & maxY) + y);
		}
	}
}
