package forms;

import java.util.TimerTask;

/**
 * Blendet das Wartebild aus, sobald das Dokument eine Sekunde geladen hat.
 */
final class DelayTask extends TimerTask {
    public final void run() {
        MainCanvas form = MainCanvas.getInstance();
        // Cleared before the repaint so that the next paint no longer draws the wait picture.
        form.showSplash = false;
        // requestRepaint waits on a paint that the wait picture never finishes
        form.repaint();
    }
}
