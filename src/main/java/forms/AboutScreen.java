/*
 * Shows a single shared info form holding one text item and a Back command. `getInstance` builds
 * it lazily on first use, and `show` puts it on the MIDlet's display. `setText` replaces the shown
 * text. Any command returns to the main canvas with the list.
 */
package forms;

import items.Images;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import read.FlyShpargalka;

/**
 * Zeigt den Info-Text und kehrt zur Liste zurueck.
 */
public final class AboutScreen extends Form implements CommandListener {
    /**
     * Created on the first call to `getInstance` and reused afterwards.
     */
    private static AboutScreen instance = null;
    private StringItem text;

    public static AboutScreen getInstance() {
        if (instance == null) {
            instance = new AboutScreen();
        }
        return instance;
    }

    public static void show(MIDlet midlet) {
        Display.getDisplay(midlet).setCurrent(getInstance());
    }

    private AboutScreen() {
        super(Images.getText(25));
        // Starts empty; the text is filled in later through `setText`.
        text = new StringItem(null, null);
        append(text);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public final void setText(String s) {
        text.setText(s);
    }

    /**
     * Only the Back command is added in the constructor, so every command lands here and leads
     * back to the list.
     */
    public final void commandAction(Command c, Displayable d) {
        // Zurueck zur Liste
        MainCanvas.getInstance().show(FlyShpargalka.getInstance());
    }
}
