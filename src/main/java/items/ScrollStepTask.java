package items;

import java.util.TimerTask;

final class ScrollStepTask
	extends TimerTask
{
	private ProgressItem owner;
	private int step;
	
	public ScrollStepTask(ProgressItem caller, int step)
	{
		this.owner = caller;
		this.step = step;
	}
	
	public final void run()
	{
		owner.step(step);
		owner.redraw();
	}	
}
