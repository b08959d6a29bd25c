/*
 * Draws the text returned by a shared ClockTask's getTimeText, using glyphs cut from a bitmap
 * strip loaded by loadFont, or the default font when that load failed. startTimer schedules the
 * task every second. The task and its timer are static, so all labels share one task and stopTimer
 * works for the whole class. Sizes come from the strip image, so loadFont must set it before
 * layout.
 */
package items;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import utils.ConsoleLogger;

public final class NumberImageLabel
	extends FormItem
{
	private static Timer timer = new Timer();
	private static ClockTask task;
	
	private Image image;

	private int areaWidth;
	private int  digitCount;
	private int  digitHeight;
	private int[] digitWidths;
	private int[] digitOffsets;

	private boolean centered;
	private boolean loaded;
	
	public NumberImageLabel(MenuCanvas form)
	{
		super(form);
	}

	final int getSize() { return image.getHeight(); }

	final int getMinSize() { return image.getHeight(); }

	public final int getHeight() { return image.getHeight(); }

	public final void startTimer()
	{
		task = new ClockTask(this);
		timer.schedule(task, 0, 1000);
	}

	public static void stopTimer()
	{
		if (task == null) { return; }
		task.cancel();
		task = null;
	}
	
	public final void loadFont(String img)
	{
		try
		{
			this.image = Image.createImage(img + ".png");
			// .prs layout: glyph count, glyph height, then per glyph its x offset and width - 1
			InputStream is = this.getClass().getResourceAsStream(img + ".prs");
			this.digitCount = is.read();
			this.digitHeight = is.read();
			
			digitOffsets = new int[digitCount];
			digitWidths = new int[digitCount];
			for (int i = 0; i < digitCount; i++)
			{
				this.digitOffsets[i] = is.read();
				this.digitWidths[i] = is.read() + 1;
			}
			is.close();
		}
		catch (IOException e)
		{	
			// Returning here leaves loaded false, so paint falls back to drawString. The image may
			// still be set if only the .prs read failed.
			return;
		}
		loaded = true;
	}

	final boolean handleKey(int key) { return false; }

	final int paint(Graphics g, int y)
	{
		g.setColor(0x000000);
		
		// Without a task nothing is drawn and y comes back unchanged, so the label takes no
		// height.
		if (task == null)
		{
			ConsoleLogger.log("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
			return y;
		}
		String time = task.getTimeText();
		
		// E.g. an area 240 wide and text 60 wide give x = 120 - 30 = 90.
		if (centered) { x = areaWidth / 2 - measureText(time) / 2; }
				
		if (loaded)
		{ drawDigits(g, x, y, time); }
		else
		{ g.drawString(time, x, y, Graphics.LEFT | Graphics.TOP); }
				
		return y + getSize();
	}

	public final void setCenterWidth(int width)
	{
		centered = true;
		this.areaWidth = width;
	}
	
	/**
	 * The text may hold only digits, ':' and ' ', because any other character indexes the glyph
	 * tables by its distance from '0'.
	 */
	private void drawDigits(final Graphics g, int x, final int y, String text)
	{
		int xPos = x;
		char c;
		int num, w, x2, y2;
		
		final int clipX     = g.getClipX();
		final int clipY     = g.getClipY();
		final int clipWidth = g.getClipWidth();
		final int clipHeight= g.getClipHeight();

		for (int i = 0; i < text.length(); i++)
		{
			if ((c = text.charAt(i)) == ' ') { xPos += digitWidths[10]; continue; }
			// glyph 10 is the colon
			if (c == ':') { num = 10; } else
			{ num = c - '0'; }
			
			w = digitWidths[num];
			x2 = xPos - digitOffsets[num];
			y2 = y;
			
			// Clipping to the glyph cell and drawing the whole strip shifted left by the glyph's
			// offset shows just that glyph; e.g. offset 24 at xPos 50 draws the strip at 26, with
			// the clip starting at 50.
			g.setClip(xPos, y, w, digitHeight);
			
			g.drawImage(image, x2, y2, Graphics.TOP|Graphics.LEFT);
			xPos += w;
		}

		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	private int measureText(String text)
	{
		final int num = text.length();
		int result = 0;
		char c;
		for (int i = 0; i < num; i++)
		{
			// Both ':' and ' ' count with glyph 10's width, which matches how drawDigits advances.
			if (((c = text.charAt(i)) == ':') | (c == ' '))
			{ result += digitWidths[10]; }
			else
			result += digitWidths[text.charAt(i) - '0'];
		}
		return result;
	}
}
