/*
 * An empty item of fixed height, marked skipped at construction, whose paint only advances y by
 * that height.
 */
package items;

import javax.microedition.lcdui.Graphics;

public final class SpacerItem
	extends FormItem
{
	private int height;
	
	public SpacerItem(MenuCanvas form, int h)
	{ super(form); this.height = h; setSkipped(true); }

	protected final int paint(Graphics g, int y)
	{ return y + height; }

	public final int getSize()
	{ return height; }

	public final int getMinSize()
	{ return getSize(); }

	public final boolean handleKey(int key)
	{ return false; }
}
