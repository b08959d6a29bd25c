/*
 * Reads a resource byte by byte, undoes the stored shift and maps each byte to a char.
 * readResource returns null when the resource is not found.
 */
package items;

import java.io.DataInputStream;
import java.io.InputStream;

public final class ResourceReader
{
	// Maps a single-byte Cyrillic code to its Unicode character
	public static char decodeByte(byte c)
	{ 
		if (c < 0)
		{
			if (c == (byte)0xa8) { return (char)0x401; }
			if (c == (byte)0xb8) { return (char)0x451; }
			// Other high bytes map by offset; e.g. 0xC0 gives 0x400 | (0x40 - 0x30) = 0x410.
			return (char)(0x400 | (c & 0x7f) - 0x30);
		}
		return (char)c;
	}

	private static StringBuffer readText(InputStream is)
	{
		if (is==null) { return null; }

		DataInputStream dis = new DataInputStream(is);
		
		StringBuffer result = new StringBuffer();

		try
		{
			byte b;
			int ib;
			
			// stored bytes are shifted down by 7
			while ((ib = dis.read()) != -1)
			{
				b = (byte)ib; b += 7;
				result.append(decodeByte(b));
			}
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static StringBuffer readResource(String filename)
	{
		return readText(new Object().getClass().
		                  getResourceAsStream(filename));
	}
}
