/*
 * A text area that breaks a buffer into width-limited TextItem lines and centred ImageItem
 * pictures, keeps them in order in a Vector, and paints them stacked top to bottom. layoutText
 * sets the font, wraps the text, gives every item the font, then sums their heights. paint walks
 * the list, skipping items that end above the title area and stopping after the first one that
 * reaches the footer.
 */
package items;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextFlowContainer
	extends FormItem
{
	protected int clipX;
	protected int clipY;
	protected int clipWidth;
	protected int clipHeight;
	protected int drawY;
	protected int viewTop;
	protected int viewBottom;
	protected int itemCount;
	protected int itemHeight;

	protected int totalHeight;
	
	/**
	 * A negative colour turns the fill or the border off.
	 */
	protected int fillColor = -1;
	protected int borderColor = -1;
	
	protected boolean border;
	
	private FormItem current;
	private Vector items = new Vector();
	
	public int padding;
	protected int spacing;
	
	public TextFlowContainer(MenuCanvas form)
	{
		super(form);
		border = false;
		padding = 2;
		this.spacing = 0;
		totalHeight = 0;
	}

	private FormItem getItem(int index) { return (FormItem)items.elementAt(index); }
	
	public final void layoutText(StringBuffer content, BitmapFont font)
	{
		setFontSpec(font);
		wrapText(content);
		
		for (int i = 0; i < countItems(); i++)
		{
			getItem(i).setFontSpec(font);
		}
		
		computeTotalHeight();
	}
	
	private int countItems() { return items.size(); }
	
	final int getSize() { return totalHeight; }

	/**
	 * Each item adds its spacing plus the gap, and then one trailing gap is removed; e.g. three
	 * items of spacing 12 with gap 2 give 42 - 2 = 40.
	 */
	private void computeTotalHeight()
	{
		totalHeight = 0;
		for (int i = 0, count = countItems(); i < count; i++)
		{
			totalHeight += this.getItem(i).getSpacing() + this.spacing;
		}
		totalHeight -= spacing;
	}

	/**
	 * Spans from this item's top down to the footer, whatever the text height.
	 */
	final int getMinSize()
	{
		int top = getY();
		int bottom = getOwner().getHeight() - getOwner().getFooterHeight();
		return bottom - top;
	}
	
	// Splits the text into width-limited lines; ~path~ embeds an image
	private void wrapText(StringBuffer content)
	{
		if (content == null) { return; }
		// x is the start of the current line in content, ssx the offset within it, and i its pixel
		// width so far.
		int y = 0;
		int x = 0;
		int widthLimit = this.width - padding * 2;
		int skip = 0;
		boolean flag;
		final int eof = content.length();
		StringBuffer line = new StringBuffer();

		items.removeAllElements();

		while (x < eof)
		{
			int ssx = 0;
			int i = 0, j;
			char c = 0;
			flag = false;

			line.delete(0, line.length());

			while (i < widthLimit)
			{
				try
				{
					// Running past the end emits the pending text as the last line.
					c = content.charAt(x + ssx);
				}
				catch (StringIndexOutOfBoundsException e)
				{
					FormItem ti = new TextItem(getOwner(), line.toString());
					ti.setX(getX() + padding);
					ti.setWidth(getWidth() - padding * 2);
					items.addElement(ti);
					return;
				}
					
				// A newline ends the line and stays in its text, together with a following '\r'. A
				// newline as the last character ends wrapping.
				if (c == '\n')
				{
					flag = true;
					y = x + ssx + 1;
					line.append(c);

					try
					{
						c = content.charAt(y);
					}
					catch (StringIndexOutOfBoundsException _e)
					{
						FormItem ti = new TextItem(getOwner(), line.toString());
						ti.setX(getX() + padding);
						ti.setWidth(getWidth() - padding*2);
						items.addElement(ti);

						return;
					}
					if (c == '\r') { y++; line.append(c); }
					skip = y;
					break;
				}
				else if (c == ' ')
				{
					// The position after the latest space becomes the break point, and the space
					// itself stays on the line.
					j = x + ssx + 1;
					skip = j;
					flag = true;
				}
				
				if (c == 0)
				{
					FormItem ti = new TextItem(getOwner(), line.toString());
					ti.setX(getX() + padding);
					ti.setWidth(getWidth() - padding * 2);
					items.addElement(ti);
					
					return;
				}
				// A '~' followed later by another starts an image path that runs to the closing
				// '~'. Pending text is flushed first unless it is empty or a single space, and a
				// path that fails to load becomes an "Incorrect URL" line.
				if (c == '~' && content.toString().indexOf('~', x + ssx + 1) >= 0)
				{
					if (!line.toString().equals("") & !line.toString().equals(" "))
					{
						FormItem ti = new TextItem(getOwner(), line.toString());
						ti.setX(getX() + padding);
						ti.setWidth(getWidth() - padding * 2);
						items.addElement(ti);
					}
					line.delete(0, line.length());
					
					j = x + ssx + 1;
					
					c = content.charAt(j);
					
					StringBuffer pathStr = new StringBuffer();
					while (c != '~')
					{
						pathStr.append(c);
						j++;
						c = content.charAt(j);
					}
					j++;
					x = j;
					i = ssx = 0;
					flag = false;
					
					try
					{
						Image e = Image.createImage(pathStr.toString());
						
						FormItem ii = new ImageItem(getOwner(), e);
						ii.setX(getX() + (width - ii.getWidth()) / 2);
						items.addElement(ii);
					}
					catch (IOException e)
					{
						FormItem ti = new TextItem(getOwner(), "Incorrect URL");
						ti.setX(getX() + padding);
						ti.setWidth(getWidth() - padding * 2);
						items.addElement(ti);
					}
					
					continue;
				}

				line.append(c);
				i += getCharWidth(c);
				ssx++;
			}

			// When the width is exceeded with no space or newline, the line is cut two characters
			// back, e.g. "abcdefgh" keeps "abcdef" and the next line starts at "g". Otherwise it
			// breaks after the last space, so "hello world again" overflowing in "again" keeps
			// "hello world ".
			if (flag == false)
			{
				j = (x + ssx - 2);
			}
			else
			{ j = skip; }
			
			try
			{
				line.delete(j - x, line.length());
			}
			catch (StringIndexOutOfBoundsException e) {}
		
			x = j;

			FormItem ti = new TextItem(getOwner(), line.toString());
			ti.setX(getX() + padding);
			ti.setWidth(getWidth() - padding * 2);
			items.addElement(ti);
		}

	}
	
	final int paint(Graphics g, int y)
	{
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();

		drawY = y;
		viewBottom = getOwner().getHeight() - getOwner().getFooterHeight();
		viewTop = getOwner().getTitleHeight();

		itemCount = countItems();
		

		if (fillColor >= 0)
		{ 
			g.setClip(x, y, width, getMinSize());
			g.setColor(fillColor);
			g.fillRect(x, y, width - 1, getMinSize());
		}

		for (int i = 0; i < itemCount; ++i)
		{
			current = (FormItem)items.elementAt(i);
			
			itemHeight = current.getSpacing() + this.spacing;
			drawY += itemHeight;

			// Items whose bottom is still above the title area are skipped. Each other item is
			// painted at its top, drawY - itemHeight.
			if (drawY >= viewTop)
			{
				current.paint(g, drawY - itemHeight);
				
				// Painting stops after the first item whose bottom reaches the footer.
				if (drawY >= viewBottom)
				{ break; }
			}
		}
		
		
		if ((border &
		     (borderColor >= 0)))
		{
			g.setColor(borderColor);
			g.drawRect(x, y, width - 1, totalHeight - 1);
		}
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);

		// The space taken runs down to the footer, as getMinSize gives.
		return y + getMinSize();
	}

	protected final boolean handleKey(int key) { return false; }
}
