/*
 * Draws a bar of count equal segments, with the first value of them filled, inside a frame chosen
 * by style and with segment shapes chosen by fillMode. A timer can change the value periodically
 * through a ProgressStepTask built with this item and a step amount. The bar is a fixed 6 pixels
 * tall.
 */
package items;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public final class ProgressItem extends FormItem
{


  private Timer timer = new Timer();
  private ProgressStepTask task;
  private int value;
  private int count;
  /**
   * Styles and fill modes are separate value sets, so OUTLINE_BORDER and PLANE_FILL share 0, and
   * ROUNDED_FILL and SQUARED_FILL share 1.
   */
  public static final int OUTLINE_BORDER = 0;
  public static final int ROUNDED_FILL = 1;
  public static final int PLANE_FILL = 0;
  public static final int SQUARED_FILL = 1;
  public static final int CIRCLED_FILL = 2;
  private int borderColor;
  private int fillColor;
  private int style;
  private int fillMode;
  private int height;
  private boolean running = false;

  public ProgressItem(MenuCanvas owner, int capacity, int filled, int borderColor, int fillColor, int style, int fillMode)
  {
    super(owner);
    count = capacity;
    setValue(filled);
    height = 6;
    this.borderColor = borderColor;
    this.fillColor = fillColor;
    this.style = style;
    this.fillMode = fillMode;
  }

  /**
   * Each call schedules a new task on the same Timer; stop cancels only the task from the latest
   * call.
   */
  public final void start(int delay, int period, int step)
  {
    task = new ProgressStepTask(this, step);
    timer.schedule(task, delay, period);
    running = true;
  }

  public final void stop()
  {
    task.cancel();
    running = false;
  }

  private void clampValue()
  {
    // Any out-of-range value, negative ones included, becomes count, so the bar shows as full.
    if (value > count || value < 0)
    {
      value = count;
    }
  }

  private void setValue(int filled)
  {
    if (value == filled)
    {
      return;
    }
    value = filled;
    clampValue();
  }

  public final void step(int amount)
  {
    // Wraps modulo count + 1; for example count 10, value 9 and amount 3 give 12 % 11 = 1. A
    // negative result, such as value 0 with amount -1, is clamped to count.
    setValue((value + amount) % (count + 1));
  }

  public final boolean isRunning()
  {
    return running;
  }

  private void drawFrame(Graphics g, int x, int y, int w, int h)
  {
    g.setColor(borderColor);
    switch (style)
    {
      case OUTLINE_BORDER:
        {
          // drawRect covers w + 1 by h + 1 pixels, so this frame sits one pixel outside the fill
          // area on every side.
          g.drawRect(x - 1, y - 1, w + 1, h + 1);
        }
        break;

      case ROUNDED_FILL:
        {
          g.drawRoundRect(x - 1, y - 1, w + 1, h + 1, w / 20, h / 20);
        }
        break;
    }
  }

  private void drawFill(Graphics g, int x, int y, int h)
  {
    g.setColor(fillColor);
    // Integer division; for example width 105 and count 10 give segW 10, so a full bar fills 100
    // pixels and 5 stay empty. Squared segments are 5 * 10 / 6 = 8 pixels wide, which leaves a
    // 2-pixel gap.
    int segW = width / count;
    switch (style)
    {
      case OUTLINE_BORDER:
        {
          switch (fillMode)
          {
            case PLANE_FILL:
              g.fillRect(x, y, value * segW, h);
              break;

            case SQUARED_FILL:
              for (int i = 1; i <= value; i++)
              {
                g.fillRect(x + (i - 1) * segW, y, 5 * segW / 6, h);
              }
              break;

            case CIRCLED_FILL:
              for (int i = 1; i <= value; i++)
              {
                // Circles have diameter segW and are centred on the bar's middle line, so they
                // extend above and below the 6-pixel bar when segW is larger than 6.
                g.drawArc(x + (i - 1) * segW + segW / 6, y + h / 2 - segW / 2, segW, segW, 0, 360);
              }
              break;
          }
        }
        break;

      case ROUNDED_FILL:
        {
          switch (fillMode)
          {
            case PLANE_FILL:
              g.fillRoundRect(x + 1, y, value * segW, h, 5, 5);
              break;

            case SQUARED_FILL:
              for (int i = 1; i <= value; i++)
              {
                g.fillRoundRect(x + (i - 1) * segW, y, 5 * segW / 6, h, 5, 5);
              }
              break;

            case CIRCLED_FILL:
              for (int i = 1; i <= value; i++)
              {
                g.fillArc(x + (i - 1) * segW + segW / 6, y + h / 2 - segW / 2, segW, segW, 0, 360);
              }
              break;
          }
        }
        break;
    }
  }

  protected final int paint(Graphics g, int offset)
  {
    drawFrame(g, x, offset, width, height);
    drawFill(g, x, offset, height);
    return offset + getSpacing();
  }

  final boolean handleKey(int key)
  {
    return false;
  }

  final int getSize()
  {
    return height;
  }

  final int getMinSize()
  {
    return getSize();
  }
}
