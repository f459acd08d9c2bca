/*
 * Reads an index file named fileName plus ".dat" that lists, for each sheet, which numbered data
 * file holds it and its byte offset there. getSheet reads a sheet the first time it is asked for
 * and keeps it until clearCache drops every entry. Sheet numbers wrap modulo the sheet count.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class TileSheetBank
{
	private final TileSheet[] cache;
	
	private final short[] fileIndex;
	private final short[] offset;
	
	private final String[] fileNames;
	
	public TileSheetBank(String fileName, SplashCanvas splash) throws IOException
	{
		DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileName + ".dat"));
		
		try
		{
			int n = stream.readUnsignedByte();
			cache = new TileSheet[n];
			fileIndex = new short[n];
			offset = new short[n];
			
			fileNames = new String[stream.readUnsignedByte()];
			for (int i = fileNames.length - 1; i >= 0; i--)
			{
				// With fileName "gfx", entry 0 becomes "gfx-0.dat".
				fileNames[i] = fileName + "-" + i + ".dat";
			}
			
			for (int i = 0; i < n; i++)
			{
				fileIndex[i] = (short) stream.readUnsignedByte();
				offset[i] = stream.readShort();
				
				// Reports progress once per index entry, against the last entry's index.
				splash.setProgress(i, fileIndex.length - 1);
			}
		}
		finally
		{
			stream.close();
		}
	}
	
	public void clearCache()
	{
		for (int i = cache.length - 1; i >= 0; i--)
		{
			cache[i] = null;
		}
	}
	
	public TileSheet getSheet(int n)
	{
		n = n % cache.length;
		if (cache[n] == null)
		{
			try
			{
				DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(fileNames[fileIndex[n]]));
				
				try
				{
					// The sheet's data starts offset bytes into its data file.
					stream.skipBytes(offset[n]);
					cache[n] = new TileSheet(stream);
				}
				finally
				{
					stream.close();
				}
			}
			catch (IOException e)
			{
				// On a read error the sheet stays uncached (null)
			}
		}
		
		return cache[n];
	}
}
