/*
 * A static registry of fonts, sprite strips, images and text lines. Each kind is kept in its own
 * Vector, so every resource is addressed by the order in which it was added; loaders append and
 * getters look up by that index.
 */
package items;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Images
{
	private static Vector fonts = new Vector(), sprites = new Vector(),
	                      images = new Vector(), strings = new Vector();

	// Splits the resource into lines, dropping the two-character line ending
	public static void loadText(String path)
	{
		StringBuffer b = ResourceReader.readResource(path);
		String s = "";
		char c;
		for (int i = 0; i < b.length(); i++)
		{
			c = b.charAt(i);
			s = new StringBuffer().append(s).append(c).toString();
			if (c == '\n')
			{
				// Text after the final '\n' is never stored, so getText indices count only
				// newline-terminated lines.
				strings.addElement(s.substring(0, s.length() - 2));
				s = "";
			}
		}
	}

	/**
	 * Unlike the other getters this one does no range check, so a bad index throws from elementAt.
	 */
	public static String getText( int num ) { return (String)strings.elementAt(num); }

	public static void addFont(String path) { fonts.addElement(new BitmapFont(path)); }
	public static void addSprite(String path, int width)
	{
		SpriteStrip s = new SpriteStrip(path, width);
		sprites.addElement(s);
	}
	public static void addImage(String path)
	{
		try
		{ images.addElement(Image.createImage(path)); }
		catch (IOException e) { e.printStackTrace(); }
	}

	/**
	 * Out-of-range ids, including -1, give null instead of throwing. MarqueeLabelItem treats that
	 * null as meaning no icon.
	 */
	public static BitmapFont getFont( int id ) { return id >= 0 && id < fonts.size() ? (BitmapFont)fonts.elementAt(id) : null; }
	public static SpriteStrip getSprite( int id ) { return id >= 0 && id < sprites.size() ? (SpriteStrip)sprites.elementAt(id) : null; }
	public static Image getImage( int id ) { return id >= 0 && id < images.size() ? (Image)images.elementAt(id) : null; }
}
