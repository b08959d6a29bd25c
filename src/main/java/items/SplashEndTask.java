/*
 * Timer task that calls SplashCanvas.finish on the canvas it was built with.
 */
package items;

import java.util.TimerTask;

final class SplashEndTask extends TimerTask
{


  private SplashCanvas item;

  SplashEndTask(SplashCanvas form)
  {
    item = form;
  }

  public final void run()
  {
    SplashCanvas.finish(item);
  }
}
