package items;

import java.util.TimerTask;

final class RefreshTask extends TimerTask
{


  private SplashCanvas item;

  RefreshTask(SplashCanvas form)
  {
    item = form;
  }

  public final void run()
  {
    SplashCanvas.finish(item);
  }
}
