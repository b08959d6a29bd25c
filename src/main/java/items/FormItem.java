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
  private boolean selected;
  protected Font font;
  protected BitmapFont fontSpec;

  public FormItem(MenuCanvas owner)
  {
    this.owner = owner;
    this.x = owner.getScrollSpeed();
    this.width = owner.getPageHeight();
    useFontSpec = owner.customFont;
    fontSpec = (useFontSpec ? owner.bitmapFont : null);
    font = owner.font;
    selected = false;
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

  public final boolean isSelected()
  {
    return selected;
  }

  public final boolean isHidden()
  {
    return hidden;
  }

  public final void setSelected(boolean v)
  {
    selected = v;
  }

  public void setFontSpec(BitmapFont spec)
  {
    fontSpec = spec;
    useFontSpec = true;
    if (getOwner().getMode() == 1)
    {
      getOwner().updateScroll();
      getOwner().applyScroll();
    }
  }

  public final int getHeight2()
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
    if (owner.getMode() == 0)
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

  protected void onFocus()
  {
  }

  // Skips over selected items in the direction of the last move; at either end the previous selection is restored.
  protected void moveSelection()
  {
    if (selected)
    {
      int s = owner.getItemCount();
      int sel = owner.getSelectedIndexValue();
      int last = owner.getLastSelected();
      int step;
      if ((step = sel - last) == 0)
      {
        return;
      }
      do
      {
        if (((sel += step) < 0))
        {
          owner.setSelectedIndex(last);
          owner.setTopIndex(0);
          owner.getSelected().moveSelection();
          return;
        }
        else if (sel > s - 1)
        {
          owner.setSelectedIndex(last);
          owner.getSelected().moveSelection();
          return;
        }
      }
      while (((FormItem) owner.getItem(sel)).selected);
      owner.setSelectedIndex(sel);
      owner.getSelected().moveSelection();
    }
  }

  abstract int paint(Graphics g, int i);

  abstract int getSize();

  abstract int getMinSize();

  abstract boolean isSelectable(int i);
}
