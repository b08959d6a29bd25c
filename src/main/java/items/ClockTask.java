package items;

import java.util.Calendar;
import java.util.TimerTask;

final class ClockTask extends TimerTask
{
  /*************************************************************************/
private NumberImageLabel owner;
private Calendar d;
private String t="",b=":";
private boolean v=true;
/*************************************************************************/
public ClockTask(NumberImageLabel owner) {
    super();
    this.owner=owner;
}
/*************************************************************************/
public	final void run() {
	d=Calendar.getInstance();
    String h=Integer.toString(d.get(Calendar.HOUR_OF_DAY)),m=Integer.toString(d.get(Calendar.MINUTE));
    if(m.length()==1) {
		m="0"+m;
    }
    if(v) {
    		b=":";
		}	else {
				b=" ";
		}
		v=!v;
		t=h+b+m;
		owner.redraw();
}

/*************************************************************************/
public final String getTimeText() {
    return t;
}
}
