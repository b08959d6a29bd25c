/*
 * A vertical bar of height barSize that slides inside a bordered box, with its top placed in
 * proportion to value over maxValue. The setters clamp their inputs. paint draws the background,
 * the bar, the bar's top and bottom edges, then the border, and skips any layer whose colour is
 * negative.
 */
package items;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar
{
	public int x;
	public int y;
	public int width;
	public int height;

	public int maxValue;

	public int value;
	
	public int barSize;
	
	public int thickness;
	public int fillColor, topColor, backColor, borderColor;

	private ProgressBar(int maxValue, int value,
	                    int x, int y, int w, int h,
	                    int fillColor, int topColor, int backColor, int borderColor)
	{
		// Max is set before value so that setValue clamps against the new maximum.
		this.setMaxValue(maxValue);
		this.setValue(value);
		this.setBounds(x, y, w, h, 1);
		this.setColors(fillColor, topColor, backColor, borderColor);
	}

	public ProgressBar(int maxValue, int value,
	                   int x, int y, int w, int h)
	{ this(maxValue, value, x, y, w, h, 0x0, 0x0, 0xFFFFFF, 0x0); }
	
	public final void setBarSize(int size)
	{ barSize = size < 10 ? 10 : size; }

	public final void paint(Graphics g)
	{
		int y1 = 0;
		
		try
		{
			// E.g. height 100, barSize 20 and value 5 of 10 give y1 = 80 * 5 / 10 = 40. barSize
			// stays 0 until setBarSize is called.
			y1 = (height - barSize) * value / maxValue;
			
			// A zero value places the bar one pixel down, inside the border.
			if (this.value == 0) { y1 = 1; }
		}
		catch (Exception e) { this.barSize = 0; y1 = 1; }
		
		
		if (this.backColor >= 0)
		{
			g.setColor(this.backColor);
			g.fillRect(x + 1, y + 1, this.width - 1, this.height - 1);
		}
		
		if (this.fillColor >= 0)
		{
			g.setColor(this.fillColor);
			g.fillRect(x + 1, y + y1, this.width, this.barSize);
		}
		
		if (this.topColor >= 0)
		{
			g.setColor(this.topColor);
			g.fillRect(x + 1, y + y1, this.width, thickness);
			g.fillRect(x + 1, y + y1 + this.barSize - thickness, this.width, thickness);
		}
		
		if (this.borderColor >= 0)
		{
			g.setColor(this.borderColor);
			g.drawRect(x, y, this.width, this.height);
		}
	}

	public final void setBounds(int x, int y, int w, int h, int thickness)
	{
		this.x = x; this.y = y;
		this.width = w < 1 ? 1 : w;
		this.height = h < 20 ? 20: h;
		this.thickness = thickness;
	}

	public final void setColors(int fillColor, int topColor, int backColor, int borderColor)
	{
		this.fillColor = fillColor;
		this.topColor = topColor;
		this.backColor = backColor;
		this.borderColor = borderColor;
	}

	public final void setMaxValue(int value)
	{
		maxValue = value < 0 ? 0 : value;
		if (this.value > maxValue) { this.value = maxValue; }
	}
	
	public final void setValue(int value)
	{ this.value = value > maxValue ? this.maxValue : (value < 0) ? 0 : value; }
}
