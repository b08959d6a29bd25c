/*
 * Holds an image made of equal-width frames laid side by side, and draws one frame at a time by
 * clipping.
 */
package items;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteStrip
{
	private Vector frames;
	private int frameWidth;
	private Image image;
	
	
	public SpriteStrip(String path, int width)
	{
		frames = new Vector();
		
		try
		{
			image = Image.createImage(path);
		} catch (IOException e) { e.printStackTrace(); }
		frameWidth = width;
	}
	
	public final void drawFrame(Graphics g, int num, int x, int y)
	{
		int clipX		= g.getClipX();
		int clipY		= g.getClipY();
		int clipWidth	= g.getClipWidth();
		int clipHeight	= g.getClipHeight();

		
		g.setClip(x, y, frameWidth, image.getHeight());
				
		// Shifting the image left by num frames puts the wanted frame under the clip; e.g. width
		// 16 and frame 2 draw the image at x - 32.
		g.drawImage(image, x - num * frameWidth, y,
		            Graphics.TOP|Graphics.LEFT);
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Integer division drops a partial frame: a 50-pixel image with 16-pixel frames has 3.
	 */
	public final int getFrameCount() { return image.getWidth() / frameWidth; }
	public final int getFrameWidth() { return frameWidth; }
	public final int getImageHeight() { return image != null ? image.getHeight() : 0; }
	
	/**
	 * Copies each frame into its own immutable image in frames; a strip one frame wide is copied
	 * whole.
	 */
	public final void buildFrames()
	{
		Image f;
		
		if (frameWidth == image.getWidth())
		{
			frames.addElement(Image.createImage(image));
			return;
		}
		
		int count = this.getFrameCount();
	
		for (int i = 0; i < count; i++)
		{
			f = Image.createImage(frameWidth, image.getHeight());
			f.getGraphics().drawImage(image, (-frameWidth) * i, 0, Graphics.TOP|Graphics.LEFT);
			frames.addElement(Image.createImage(f));
		}
	}
}
