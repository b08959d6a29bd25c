/*
 * Stand-in for MicroEmulator 2.0.4's own MIDletTimerTask, the class that the emulator puts under every
 * TimerTask of a MIDlet. The emulator's cannot cancel a repeating task once it has run, so the MIDlet's
 * connecting bar, clock and marquee went on painting after they were stopped. On the class path ahead
 * of the emulator's jar; the fields are those that the emulator's MIDletTimer sets and reads.
 */
package org.microemu.app.util;

import java.util.TimerTask;

public abstract class MIDletTimerTask extends TimerTask {
    MIDletTimer timer;

    long time = -1;

    long period;

    boolean oneTimeTaskExcecuted = false;

    public boolean cancel() {
        if (timer == null) {
            return false;
        }
        synchronized (timer.tasks) {
            boolean pending = period > 0 || timer.tasks.contains(this);
            // MIDletTimer puts a repeating task back after each run only while it has a period
            period = 0;
            timer.tasks.remove(this);
            return pending;
        }
    }

    public long scheduledExecutionTime() {
        return time;
    }
}
