/*
 * A full-screen canvas that shows an image centred on white. Each time it becomes visible,
 * showNotify schedules a SplashEndTask after delay milliseconds. finish cancels the timer,
 * switches the display to the next screen when one is given, and sets finished.
 */
package items;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas
	extends Canvas
{
	private Display display;
	private Displayable nextDisplayable;
	private Timer timer;
	private Image image;
	private int delay;
	public boolean finished = false;
	
	public SplashCanvas(Display display, Displayable next, Image image, int delay)
	{
		this.setFullScreenMode(true);

		timer = new Timer();
		this.display = display;
		this.nextDisplayable = next;
		this.image = image;
		this.delay = delay;
	}
	
	public final void show()
	{
		finished = false;
		display.setCurrent(this);
	}
	
	static void finish(SplashCanvas canvas)
	{ 
		canvas.timer.cancel();
		
		if (canvas.nextDisplayable != null) { canvas.display.setCurrent(canvas.nextDisplayable); }

		canvas.finished = true;
	}
	
	protected final void showNotify()
	{
		// A delay of 0 or less schedules nothing, so the splash stays until finish is called.
		if (delay > 0) { timer.schedule(new SplashEndTask(this), delay); }
	}
	
	protected final void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
	}
}
