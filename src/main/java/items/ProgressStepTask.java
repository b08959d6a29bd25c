/*
 * A timer task that, on each run, passes its fixed step to the owning ProgressItem and then
 * redraws it.
 */
package items;

import java.util.TimerTask;

final class ProgressStepTask
	extends TimerTask
{
	private ProgressItem owner;
	private int step;
	
	public ProgressStepTask(ProgressItem caller, int step)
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
