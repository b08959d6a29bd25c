/*
 * Base type for items laid out on a MenuCanvas: the constructor copies x position, width and font
 * choice from the owner, and subclasses supply paint, size and key handling. Text is measured and
 * drawn with either the owner's bitmap font or the device Font, chosen by one flag, so
 * getFontHeight, getCharWidth, getStringWidth and drawText always use the same font. Focus follows
 * the owner's selection, and onFocusGained moves past items marked as skipped.
 */
package items;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class FormItem
{


  private MenuCanvas owner;
  protected int x;
  protected int y;
  protected int width;
  protected int color = 0;
  private boolean hidden = false;
  private boolean useFontSpec = false;
  private boolean skipped;
  protected Font font;
  protected BitmapFont fontSpec;

  public FormItem(MenuCanvas owner)
  {
    // Position, width and font are read from the owner only here, so later changes on the owner do
    // not reach items already built; y stays 0 until setY is called.
    this.owner = owner;
    this.x = owner.getItemX();
    this.width = owner.getItemWidth();
    useFontSpec = owner.customFont;
    fontSpec = (useFontSpec ? owner.bitmapFont : null);
    font = owner.font;
    skipped = false;
  }

  public final MenuCanvas getOwner()
  {
    return owner;
  }

  protected final void redraw()
  {
    owner.setFocusedItem(this);
  }

  public final int getY()
  {
    return y;
  }

  public final void setY(int y)
  {
    this.y = y;
  }

  public final int getX()
  {
    return x;
  }

  public final void setX(int x)
  {
    this.x = x;
  }

  public final int getWidth()
  {
    return width;
  }

  public void setWidth(int width)
  {
    this.width = width;
  }

  public final boolean isSkipped()
  {
    return skipped;
  }

  public final boolean isHidden()
  {
    return hidden;
  }

  public final void setSkipped(boolean v)
  {
    skipped = v;
  }

  public void setFontSpec(BitmapFont spec)
  {
    fontSpec = spec;
    useFontSpec = true;
    // After the switch, a scrolling owner recomputes its scroll and then applies it, in that
    // order.
    if (getOwner().getMode() == MenuCanvas.SCROLL)
    {
      getOwner().updateScroll();
      getOwner().applyScroll();
    }
  }

  public final int getFontHeight()
  {
    if (useFontSpec)
    {
      return fontSpec.getHeight();
    }
    return font.getHeight();
  }

  public final int getCharWidth(char ch)
  {
    if (useFontSpec)
    {
      return fontSpec.getCharAdvance(ch);
    }
    return font.charWidth(ch);
  }

  public final int getStringWidth(String str)
  {
    if (useFontSpec)
    {
      return fontSpec.getStringWidth(str);
    }
    return font.stringWidth(str);
  }

  public final int getSpacing()
  {
    if (isHidden())
    {
      return 0;
    }
    return getSize();
  }

  public final boolean isFocused()
  {
    // True only while the owner is in ACTION mode and its selected item is this one; in any other
    // mode no item reports focus.
    if (owner.getMode() == MenuCanvas.ACTION)
    {
      if (owner.getSelected() == this)
      {
        return true;
      }
      return false;
    }
    else
    {
      return false;
    }
  }

  public final void drawText(Graphics g, String str, int tx, int ty)
  {
    // The bitmap path draws without the color field; the device-font path sets font and color
    // first and anchors the text at its top-left corner.
    if (useFontSpec)
    {
      fontSpec.drawString(g, tx, ty, str);
    }
    else
    {
      g.setFont(font);
      g.setColor(color);
      g.drawString(str, tx, ty, Graphics.TOP | Graphics.LEFT);
    }
  }

  protected void onFocusLost()
  {
  }

  // A skipped item hands the selection on in the direction of the last move; at either end the previous selection is restored.
  protected void onFocusGained()
  {
    if (skipped)
    {
      int s = owner.getItemCount();
      int sel = owner.getSelectedIndexValue();
      int last = owner.getLastSelected();
      int step;
      // step is the signed distance of the last move; for example last 2 and selection 3 give step
      // 1, so items 4, 5 and onward are tried until one is not skipped. A step of 0 leaves the
      // selection where it is.
      if ((step = sel - last) == 0)
      {
        return;
      }
      do
      {
        // Going past the first item restores the previous selection and also resets the top index
        // to 0; going past the last item only restores the selection.
        if (((sel += step) < 0))
        {
          owner.setSelectedIndex(last);
          owner.setTopIndex(0);
          owner.getSelected().onFocusGained();
          return;
        }
        else if (sel > s - 1)
        {
          owner.setSelectedIndex(last);
          owner.getSelected().onFocusGained();
          return;
        }
      }
      while (owner.getItem(sel).skipped);
      owner.setSelectedIndex(sel);
      owner.getSelected().onFocusGained();
    }
  }

  abstract int paint(Graphics g, int y);

  abstract int getSize();

  abstract int getMinSize();

  abstract boolean handleKey(int key);
}
