/*
 * A form item that draws one image at its x position, reports the image height as its size, and,
 * depending on its mode, can pass one key code on to the owner's listener.
 */
package items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem
	extends FormItem
{
	private Image image;
	private int mode;
	
	public ImageItem(MenuCanvas parent, Image image)
	{ this(parent, image, 0); }
	
	private ImageItem(MenuCanvas parent, Image image, int mode)
	{
		super(parent);
		
		this.image = image;
		this.width = image.getWidth();
		this.mode = mode;
	}

	protected final int paint(Graphics g, int y)
	{
		g.drawImage(image, x, y, Graphics.TOP|Graphics.LEFT);
		// The next y comes from the inherited getSpacing, not from getSize.
		return y + getSpacing();
	}

	public final int getSize() { return image.getHeight(); }

	public final int getMinSize() { return getSize(); }

	final boolean handleKey(int key)
	{
		switch (key)
		{
			case -26 :
				// Mode 1 calls the listener's action handler and mode 2 its back handler, and both
				// consume the key. Any other mode leaves the key unhandled for the caller.
				switch (mode)
				{
					case 1:
						getOwner().listener.handleAction();
						return true;
					case 2:
						getOwner().listener.handleBack();
						return true;
					default:
						return false;
				}
		}
		return false;
	}
}
