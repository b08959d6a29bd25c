/*
 * A text label, optionally preceded by one frame of a registered sprite strip, whose text is cut
 * short with ".." when it does not fit and scrolls sideways while focused. Gaining focus starts a
 * timer task that advances a pixel offset, paint shifts the text left by that offset inside a
 * clip, and losing focus cancels the task. The task and its timer are static, so at most one label
 * scrolls at a time.
 */
package items;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

import utils.Text;

public final class MarqueeLabelItem
	extends TextItem
{
	private int textLength;
	private int iconId;
	private int iconIndex;
	private int gap;
	
	
	private static Timer scrollTimer = new Timer();
	/**
	 * Shared by every instance: onFocusGained creates a task only while this is null, and
	 * onFocusLost clears it.
	 */
	private static MarqueeTask marqueeTask;

	private MarqueeLabelItem(MenuCanvas form, String text, int icon, int index)
	{
		super(form, text);
		this.iconId = icon;
		this.iconIndex = index;
		gap = 8;
		textLength = computeTextLength();
	}
	
	public MarqueeLabelItem(MenuCanvas form, String text)
	{ this(form, text, -1, -1); }

	public final int getIconIndex() { return iconIndex; }

	public final int getIconId()
	{ return iconId; }

	public final void setWidth(int width)
	{
		super.setWidth(width);
		textLength = computeTextLength();
	}

	public final void setIcon(int icon, int index)
	{
		this.iconId = icon;
		this.iconIndex = index;
		textLength = computeTextLength();
	}
	

	public final int getGap() { return gap; }
	
	/**
	 * The available width is the item width minus the gap, minus one frame width when an icon
	 * index is set and the sprite exists; e.g. width 100, gap 8 and frame 16 give 76. paint and
	 * onFocusGained use the result as a character count.
	 */
	private int computeTextLength()
	{
		int thumbnailWidth; SpriteStrip sprite;

		sprite = Images.getSprite(this.iconId);
		
		thumbnailWidth = width - gap -
		(((iconIndex >= 0) && (sprite != null)) ? (sprite.getFrameWidth()) : 0);
	
		return Text.fitLength(this, text, thumbnailWidth);
	}
	
	protected final int paint(Graphics g, int y)
	{
		int x = this.x;
		int y1 = y;
		
		int clipX		= g.getClipX();
		int clipY		= g.getClipY();
		int clipWidth	= g.getClipWidth();
		int clipHeight	= g.getClipHeight();
		
		SpriteStrip sprite;

		if ((sprite = Images.getSprite(this.iconId)) != null)
		{
			if ((this.iconIndex >= 0) &&
			    (this.iconIndex < sprite.getFrameCount()))
			{

				// The icon is centred vertically in the item height.
				sprite.drawFrame(g, this.iconIndex, x,
				                 y1 + (this.getSize() - sprite.getImageHeight()) / 2);
				x += sprite.getFrameWidth() + this.gap;

				// The text starts lower only when the text line is taller than the icon; e.g. icon
				// 8 and font 13 give |(-5)/2 - (-5)%2| = |-2 + 1| = 1 pixel.
				if (this.getSize() > sprite.getImageHeight())
				{
					y1 += Math.abs(((sprite.getImageHeight() -
					                    this.getFontHeight()) / 2) -
					                   ((sprite.getImageHeight() - this.getFontHeight()) % 2));
				}

				// The clip keeps scrolled text to the right of the icon; the saved clip is
				// restored before returning.
				g.setClip(x, y1, width - (x - this.x), getFontHeight());
			}
			else
			{ g.setClip(x, y1, width, getFontHeight()); }
		}
		else
		{ g.setClip(x, y1, width, getFontHeight()); }
		
		// Up to two pixels of overflow are tolerated before the text counts as too long.
		if (getStringWidth(text) > (width - (x - this.x)) + 2)
		{
			if (isFocused())
			{
				int offset = 0;
				if (marqueeTask != null)
				{ offset = marqueeTask.getOffset(); }
				x -= offset;
				drawText(g, text, x, y1);
			}
			else
			{ drawText(g, new StringBuffer().append(text.substring(0, textLength - 2)).
			             append("..").toString(), x, y1); }
		}
		else
		{ drawText(g, this.text, x, y1); }

		g.setClip(clipX, clipY, clipWidth, clipHeight);

		return y + getSpacing();
	}
	
	protected final void onFocusLost()
	{
		
		super.onFocusLost();
		
		if (marqueeTask == null) { return; }
		marqueeTask.cancel();
		marqueeTask = null;
	}

	protected final void onFocusGained()
	{
		super.onFocusGained();
		
		if (isSkipped()) { return; }

		if (marqueeTask == null)
		{
			if (textLength < text.length())
			{
				marqueeTask = new MarqueeTask(this);
				scrollTimer.schedule(marqueeTask, 0, 60);
			}
		}
	}

	public final int getSize()
	{
		SpriteStrip sprite;
		sprite = Images.getSprite(this.iconId);
		return Math.max(getFontHeight() + 1,
		                      (sprite != null ? (sprite.getImageHeight()) : 0));
	}
	
	public final int getMinSize() { return getSize(); }

	public final boolean handleKey(int key) { return false; }
}
