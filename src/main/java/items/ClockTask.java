/*
 * Timer task that on each run formats the current hour and minute as "H:MM" and then asks its
 * owning label to redraw. The colon and a space take turns on successive runs, so the separator
 * blinks.
 */
package items;

import java.util.Calendar;
import java.util.TimerTask;

final class ClockTask extends TimerTask
{
  /*************************************************************************/
private NumberImageLabel owner;
private Calendar now;
private String timeText="",separator=":";
private boolean colonShown=true;
/*************************************************************************/
public ClockTask(NumberImageLabel owner) {
    super();
    this.owner=owner;
}
/*************************************************************************/
public	final void run() {
	now=Calendar.getInstance();
    // Only the minutes are zero-padded: 9:05 becomes "9:05" and then "9 05" on the next run.
    String h=Integer.toString(now.get(Calendar.HOUR_OF_DAY)),m=Integer.toString(now.get(Calendar.MINUTE));
    if(m.length()==1) {
		m="0"+m;
    }
    if(colonShown) {
    		separator=":";
		}	else {
				separator=" ";
		}
		colonShown=!colonShown;
		timeText=h+separator+m;
		owner.redraw();
}

/*************************************************************************/
public final String getTimeText() {
    // Returns the text from the last run, which is empty before the first run.
    return timeText;
}
}
