import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Each cell is an ARGB 4444 image frameWidth pixels wide and frameHeight pixels high as draw passes
 * them to drawPixels.
 */
public final class TileSheet
{
	public final int columns;
	public final int rows;
	public final int frameWidth;
	public final int frameHeight;
	
	protected final boolean[][] transparent;
	protected final short[][][] pixels;
	
	public TileSheet(DataInputStream stream) throws IOException
	{
		columns = stream.readUnsignedByte();
		rows = stream.readUnsignedByte();
		frameWidth = stream.readUnsignedByte();
		frameHeight = stream.readUnsignedByte();
		short[] palette = readPalette(stream);
		
		final int length = frameHeight * frameWidth;
		
		transparent = new boolean[columns][rows];
		pixels = new short[columns][rows][length];
		
		// Stored one pixel line at a time across all cells; each byte is a palette index and must
		// be below the palette length.
		for (int i = 0; i < frameHeight; i++)
		{
			int index = i * frameWidth;
			for (int j = 0; j < columns; j++)
			{
				for (int k = 0; k < rows; k++)
				{
					for (int a = 0; a < frameWidth; a++)
					{
						pixels[j][k][index + a] = palette[stream.readUnsignedByte()];
					}
				}
			}
		}
		
		for (int i = 0; i < columns; i++)
		{
			for (int j = 0; j < rows; j++)
			{
				transparent[i][j] = false;
				for (int k = 0; k < length; k++)
				{
					// True when any pixel's alpha nibble is not 0xF; used as the drawPixels
					// transparency flag.
					if ((pixels[i][j][k] & 0xF000) != 0xF000)
					{
						transparent[i][j] = true;
						break;
					}
				}
			}
		}
	}
	
	public static short[] readPalette(DataInputStream stream) throws IOException
	{
		boolean firstTransparent = stream.readBoolean();
		short[] result = new short[stream.readUnsignedByte()];
		// Only the top nibble of each colour byte is kept: bytes FF 80 12 give 0xFF81. With
		// firstTransparent set, entry 0 still consumes three bytes but becomes 0, fully transparent.
		for (int i = 0; i < result.length; i++)
		{
			if ((i == 0) && firstTransparent)
			{
				stream.skipBytes(3);
				/* transparent colour */
				result[i] = 0;
			}
			else
			{
				// Format is AAAARRRRGGGGBBBB
				// Constructing alpha, red, green and blue from bytes
				result[i] =
						(short) (0xF000 |
						((stream.readUnsignedByte() & 0xF0) << 4) |
						(stream.readUnsignedByte() & 0xF0) |
						((stream.readUnsignedByte() & 0xF0) >> 4));
			}
		}
		
		return result;
	}
	
	public void draw(DirectGraphics g, int column, int row, int x, int y)
	{
		// Indexes wrap, so out-of-range values still draw a cell.
		column = column % columns;
		row = row % rows;
		g.drawPixels(pixels[column][row], transparent[column][row], 0, frameWidth, x, y, frameWidth, frameHeight, 0, 4444);
	}
}
