/*
 * A timer task that produces the scroll offset for a focused MarqueeLabelItem: it waits 8 ticks,
 * then moves 2 pixels per tick and asks the label to redraw.
 */
package items;

import java.util.TimerTask;

final class MarqueeTask
	extends TimerTask
{
	private MarqueeLabelItem owner;
	private byte phase;
	private byte count;
	private int offset;
	
	public MarqueeTask(MarqueeLabelItem caller)
	{
		this.owner = caller;
		this.phase = 0;
		this.count = 0;
		this.offset = 0;
	}

	private void updateOffset()
	{
		SpriteStrip sprite;
		int visible = owner.getWidth();
		
		if ((sprite = Images.getSprite(owner.getIconId())) != null)
		{
			if ((owner.getIconIndex() >= 0) &&
			    (owner.getIconIndex() < sprite.getFrameCount()))
			{
				visible -= sprite.getFrameWidth() + owner.getGap();
			}
		}

		// Once the offset passes the text end plus 8 pixels, the -2 cancels run's +2, so the
		// offset holds for 8 ticks before offset, phase and count reset and the pause starts
		// again. E.g. text 150 wide in 100 pixels holds at 58.
		if (offset > owner.getStringWidth(owner.text) - visible + 8)
		{
			if (count == 8)
			{
				offset = phase = count = 0;
				return;
			}
			count++;
			offset -= 2;
		}
	}
	
	public final void run()
	{
		if (phase == 8)
		{
			offset += 2;
			updateOffset();
			owner.redraw();
		}
		else
		{ phase++; }
	}

	public final int getOffset() { return offset; }
}
