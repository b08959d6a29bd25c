/*
 * Runs a fixed 130 by 130 menu canvas as a state machine that browses nested list files, shows
 * text documents and a help page, fetches a record table over the network, and confirms and sends
 * an SMS for a chosen record. Key presses and listener callbacks call setState, which records the
 * outgoing state, clears the items, turns the navigation requests BACK and OPEN into LIST or
 * DOCUMENT, and rebuilds the items for the resulting state between beginUpdate and endUpdate. Each
 * list level keeps its file, title and selection in urls, titles and positions, indexed by
 * pageIndex. Documents are laid out on a background thread in run. The pound key toggles a clock
 * screen, and leaving it reuses the kept text view and the saved scroll values.
 */
package forms;

import items.MenuCanvas;
import items.NumberImageLabel;
import items.ImageItem;
import items.ResourceReader;
import items.TextFlowContainer;
import items.SpacerItem;
import items.MarqueeLabelItem;
import items.Images;
import items.ProgressItem;
import items.TextItem;
import items.WrappedTextItem;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

import flynet.NetClient;
import flynet.NetRequest;
import flysms.SmsListener;
import flysms.SmsMessage;
import flysms.SmsSender;
import read.FlyShpargalka;
import read.QuotedListParser;
import read.RecordTable;
import utils.Text;

/**
 * getInstance lazily creates one shared canvas, and handleAction and the result callbacks reach
 * setState through it.
 */
public final class MainCanvas extends MenuCanvas implements Runnable, SmsListener {
    //<editor-fold defaultstate="collapsed" desc="Zustaende">
    private static final byte STATE_MENU = 1;
    /**
     * BACK and OPEN are navigation requests: for list entries of format 0 or 1, setState replaces
     * them with LIST or DOCUMENT before it builds any items.
     */
    private static final byte STATE_LIST = 2;
    private static final byte STATE_DOCUMENT = 3;
    private static final byte STATE_CONNECT = 4;
    private static final byte STATE_RECORDS = 5;
    private static final byte STATE_CONFIRM = 6;
    private static final byte STATE_HELP = 7;
    private static final byte STATE_RESULT = 8;
    private static final byte STATE_BACK = 10;
    private static final byte STATE_OPEN = 11;
    private static final byte STATE_REGISTER = 12;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Daten">
    /**
     * Bildelement
     */
    public ImageItem picture;
    /**
     * Textelement
     */
    public TextItem label;
    /**
     * Aktueller Status
     */
    public byte state;
    /**
     * Vorheriger Status
     */
    public byte previousState;
    /**
     * Gewaehlter Eintrag der Datensatzliste
     */
    public byte selectedIndex2;
    /**
     * Titel je Listenebene
     */
    public String[] titles;
    /**
     * Auswahl je Listenebene
     */
    public byte[] positions;
    /**
     * Aktuelle Listenebene
     */
    public byte pageIndex;
    /**
     * Gesicherter oberer Index
     */
    public int savedTopIndex;
    /**
     * One fifth of the width left after two frames of sprite 0, e.g. frame width 10 gives (130 -
     * 20) / 5 = 22.
     */
    public int cellWidth;
    /**
     * SMS erfolgreich versendet
     */
    public boolean premium;
    /**
     * Startbild anzeigen
     */
    public boolean showSplash;
    /**
     * Anfrage erledigt oder abgebrochen
     */
    public boolean sent;
    /**
     * Ladethread laeuft
     */
    public boolean running;
    /**
     * Fortschrittsanzeige
     */
    public ProgressItem progress;
    /**
     * Textanzeige
     */
    public TextFlowContainer textView;
    /**
     * Zaehler-Grafik
     */
    public NumberImageLabel clock;
    /**
     * Aktuelle Liste
     */
    public QuotedListParser list;
    /**
     * Rahmenfarbe
     */
    public int frameColor;
    /**
     * Gekuerzter Titel
     */
    public String shortTitle;
    /**
     * Gesicherter Scroll-Versatz
     */
    public int savedScrollOffset;
    /**
     * Listendateien je Ebene
     */
    public String[] urls;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Globale Daten">
    private static MainCanvas instance = null;
    /**
     * run schedules a DelayTask on this timer, once, one second after a fresh document starts
     * loading.
     */
    private Timer timer = new Timer();
    private DelayTask task;
    /**
     * Both clients are created in the constructor with this canvas as listener: net fetches the
     * record table and sms sends the confirmed record.
     */
    public NetClient net;
    public SmsSender sms;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Statische Daten">
    /**
     * Ziffern-Permutationstabellen
     */
    public static byte[][] digitPermutations = {{2, 3, 0, 4, 1, 9, 8, 6, 7, 5}, {9, 7, 6, 1, 4, 3, 5, 0, 8, 2},
            {3, 7, 8, 9, 2, 1, 6, 5, 0, 4}, {5, 6, 2, 3, 4, 8, 9, 1, 7, 0}, {8, 4, 0, 1, 9, 2, 7, 6, 5, 3},
            {1, 5, 9, 8, 6, 4, 2, 3, 7, 0}, {9, 7, 5, 4, 0, 2, 3, 8, 6, 1}, {4, 8, 1, 6, 3, 9, 5, 2, 7, 0},
            {0, 4, 6, 9, 5, 7, 2, 1, 8, 3}, {7, 2, 0, 3, 1, 8, 6, 9, 4, 5}, {6, 1, 9, 7, 5, 3, 8, 0, 4, 2},
            {3, 0, 8, 5, 4, 7, 9, 1, 2, 6}};

    /**
     * The instance is created on the first call, and later calls return the same object.
     */
    public static MainCanvas getInstance() {
        if (instance == null) {
            instance = new MainCanvas();
        }
        return instance;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Vorderansicht">
    public MainCanvas() {
        // Each array has seven slots, so the stack holds the root list at index 0 plus at most six
        // nested levels.
        urls = new String[7];
        titles = new String[7];
        positions = new byte[7];
        /*
         * Anzeige initialisieren
         */
        setFullScreenMode(true);
        getScrollBar().setColors(16737792, 16777215, -1, -1);
        frameColor = 16737792;
        setFont(Images.getFont(0));
        progress = new ProgressItem(this, 20, 0, 6118749, 16737792, ProgressItem.OUTLINE_BORDER, ProgressItem.PLANE_FILL);
        clock = new NumberImageLabel(this);
        clock.loadFont("/pictures/counts");
        // The clock is centered across the fixed logical width, not the physical screen width.
        clock.setCenterWidth(getWidth());
        /*
         * Liste laden
         */
        list = new QuotedListParser("/data/main.lst");
        /*
         * Titel initialisieren
         */
        urls[0] = "/data/main.lst";
        // Slot 0 of the stack is the root list, and fitTitle derives the shortTitle that drawTitle
        // paints.
        titles[0] = Images.getText(34);
        fitTitle(titles[0]);
        /*
         * Listen-Parameter initialisieren
         */
        cellWidth = (getWidth() - 2 * Images.getSprite(0).getFrameWidth()) / 5;
        /*
         * Listener laden
         */
        setListener(this);
        // Images 2, 3 and 5 form the normal frame. The MENU state clears the title and footer
        // images, and leaving the menu with the pound key restores all three.
        setTitleImage(Images.getImage(2));
        setBackgroundImage(Images.getImage(5));
        setFooterImage(Images.getImage(3));
        /*
         * Netz- und SMS-Clients anlegen
         */
        net = new NetClient(this);
        sms = new SmsSender(this);
    }

    /**
     * Both dimensions are fixed at 130, and every layout formula in this class uses these values
     * instead of the device screen size.
     */
    public final int getHeight() {
        return 130;
    }

    public final int getWidth() {
        return 130;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Interaktion">

    protected final void showNotify() {
        // The whole canvas is repainted each time it becomes visible again, for example after
        // AboutScreen.
        requestRepaint();
    }

    /**
     * MenuCanvas handles its own keys first, then this switch adds the actions for fire and pound.
     */
    protected final void handleKey(int k) {
        // Menu-Tasten
        super.handleKey(k);
        // Event abfertigen
        switch (k) {
            /*
             * Auswahl bestaetigen
             */
            case -26:
            // Key code -26 triggers the same action as KEY_NUM5.
            case KEY_NUM5: {
                handleAction();
                return;
            }
            /*
             * Menu umschalten
             */
            case KEY_POUND: {
                // Waehrend der Verbindung ignorieren
                if (state == STATE_CONNECT) {
                    // The pound key is ignored while the connection screen is up, so the progress
                    // display cannot be swapped for the clock mid-request.
                    return;
                }
                // Tasten deaktivieren
                disableKeys();
                // Werte temporr speichern
                int index = getSelectedIndexValue();
                /*
                 * Menu anzeigen
                 */
                if (state != STATE_MENU) {
                    // Aktuellen Status speichern
                    savedTopIndex = getTopIndexValue();
                    savedScrollOffset = getScrollOffsetValue();
                    // Item 0 of a list is a leading spacer, so the entry is stored as item index
                    // minus one. For example, item 3 is stored as 2, and STATE_LIST restores it
                    // with +1.
                    positions[pageIndex] = (byte) (index - 1);
                    // setState copies the current state into previousState, so leaving the menu
                    // can return to it.
                    setState(STATE_MENU);
                    return;
                } /*
                 * Menu verlassen
                 */
                else {
                    // Animationen beenden
                    NumberImageLabel.stopTimer();
                    // Bilder wiederherstellen
                    setBackgroundImage(Images.getImage(5));
                    // These restore the images that the MENU branch of setState removed.
                    setTitleImage(Images.getImage(2));
                    setFooterImage(Images.getImage(3));
                    // Status wiederherstellen
                    setState(previousState);
                    // Marking the return as coming from the menu makes run and the HELP branch
                    // reuse the existing textView and restore savedTopIndex and savedScrollOffset
                    // instead of reloading.
                    previousState = STATE_MENU;
                }
                break;
            }
        }
    }

    /**
     * Back behaves by state. LIST and DOCUMENT go up one level through BACK, and CONFIRM returns
     * to RECORDS. CONNECT, RECORDS, HELP and REGISTER fall through to LIST, and MENU, RESULT and
     * other states ignore the key.
     */
    public final void handleBack() {
        switch (state) {
            case STATE_LIST:
            case STATE_DOCUMENT: {
                // The text view is dropped so the next document builds a fresh one.
                textView = null;
                setState(STATE_BACK);
                return;
            }
            case STATE_CONNECT: {
                // Setting sent marks the request as abandoned. handleReply then still loads the
                // table but stays on LIST, and the records entry sends no new request until
                // onFailed clears the flag.
                sent = true;
                break;
            }
            case STATE_RECORDS:
            case STATE_HELP:
            case STATE_REGISTER: {
                break;
            }
            case STATE_CONFIRM: {
                setState(STATE_RECORDS);
                return;
            }
            default: {
                return;
            }
        }
        setState(STATE_LIST);
    }

    /**
     * Fire acts by state: it opens or selects list entries, picks a record, sends the SMS on
     * confirmation, leaves RESULT, or opens the website on the register page.
     */
    public final void handleAction() {
        switch (state) {
            case STATE_LIST: {
                /*
                 * Position initialisieren
                 */
                disableKeys();
                int index = getSelectedIndexValue();
                int count = list.getCount();
                // The selection is stored before any branch runs, so every sub-screen returns to
                // the same entry.
                positions[pageIndex] = (byte) (index - 1);
                /*
                 * Besondere Optionen
                 */
                // Registrierung anzeigen
                if (FlyShpargalka.getInstance().key == null) {
                    // On the top level, the picture occupies item count+1 and the optional entries
                    // follow it. Each absent entry adds one to index, so each test below compares
                    // against a fixed slot: count+2 register, count+4 about text, count+5 records,
                    // count+6 help.
                    index++;
                }
                // Example with count 10 and both key and property present: register is item 12 and
                // matches here. About, item 13, becomes 14 (count+4). Records, item 14, becomes 15
                // (count+5). Help, item 15, becomes 16 (count+6).
                if (index == count + 2) {
                    setState(STATE_REGISTER);
                    break;
                }
                // Bildelement ueberspringen
                index++;
                // A missing property removes both the about and records entries, hence the two
                // separate increments below.
                if (FlyShpargalka.getInstance().getAppProperty1() == null) {
                    index++;
                }
                if (index == count + 4) {
                    enableKeys();
                    // Info-Text anzeigen
                    AboutScreen.getInstance().setText(FlyShpargalka.getInstance().getAppProperty1());
                    // The about screen shows the same property text that gates this entry.
                    AboutScreen.show(FlyShpargalka.getInstance());
                    break;
                }
                // Datensaetze laden
                if (FlyShpargalka.getInstance().getAppProperty1() == null) {
                    index++;
                }
                if (index == count + 5) {
                    // A table that is already loaded is shown at once. Otherwise a request goes
                    // out only while sent is false, and the keys come back on while the callbacks
                    // drive the screen.
                    if (RecordTable.isLoaded()) {
                        // Datensaetze bereits geladen
                        getInstance().setState(STATE_RECORDS);
                        break;
                    }
                    if (!sent) {
                        // Datensaetze vom Server anfordern
                        net.send(new NetRequest("http://www.vendor.example/lists/new.php"));
                    }
                    // Tastatur wieder aktivieren
                    enableKeys();
                    break;
                }
                // Hilfe
                if (index == count + 6) {
                    setState(STATE_HELP);
                    break;
                }
                // Eintrag oeffnen
                setState(STATE_OPEN);
                break;
            }
            case STATE_RECORDS:
                // The records list has no leading spacer, so the selected item index equals the
                // record index.
                selectedIndex2 = (byte) getSelectedIndexValue();
                // A selection equal to FlyShpargalka.seedA leaves the screen unchanged.
                if (selectedIndex2 == FlyShpargalka.seedA) {
                    return;
                }
                setState(STATE_CONFIRM);
                break;
            case STATE_CONFIRM: {
                // The message is built from the selected record's question and answer. The screen
                // stays on CONFIRM until countFittingItems or adjustTopIndex switches to RESULT.
                sms.send(new SmsMessage(
                        RecordTable.getQuestion(selectedIndex2).toString(),
                        null,
                        RecordTable.getAnswer(selectedIndex2).toString(),
                        0));
                break;
            }
            case STATE_RESULT: {
                setState(STATE_LIST);
                break;
            }
            case STATE_REGISTER: {
                FlyShpargalka.getInstance().openWebsite();
                break;
            }
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Zeichnen">
    protected final void paintAll(Graphics g) {
        // While showSplash is set, only image 1 is drawn, centered. For example, a 100 pixel wide
        // image gets x = (130 - 100) / 2 = 15, and no items are painted.
        if (showSplash) {
            g.drawImage(Images.getImage(1), (getWidth() - Images.getImage(1).getWidth()) / 2, (getHeight() - Images.getImage(1).getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            return;
        }
        super.paintAll(g);
    }

    protected final void drawTitle(Graphics g) {
        /*
         * Titel zeichnen
         */
        if (title == null && titleImage == null) {
            return;
        }
        super.drawTitle(g);
        // shortTitle is drawn over the base title at offset 17, 1, so it must already be fitted by
        // fitTitle.
        drawText(g, this.shortTitle, 17, 1);
    }

    /**
     * The area is shifted down by the title height while its height stays as given.
     */
    protected final void fillBackground(Graphics g, int x, int y, int w, int h) {
        /*
         * Zeichnet den Hintergrund
         */
        super.fillBackground(g, x, y + getTitleHeight(), w, h);
    }

    protected final void drawFrame(Graphics g, int x, int y, int w, int h) {
        g.setColor(frameColor);
        g.setStrokeStyle(Graphics.SOLID);
        // The left edge moves right by the frame width of sprite 1 plus 5, and the width shrinks
        // by the same amount, so the right edge stays at x + w.
        g.drawRect(x + Images.getSprite(1).getFrameWidth() + 5, y, w - Images.getSprite(1).getFrameWidth() - 5, h);
    }

    /**
     * Cuts the title to what fits in 105 pixels (130 - 25), measuring one character at a time, and
     * appends "..." whenever characters were dropped.
     */
    private void fitTitle(String fullTitle) {
        int wid = 0;
        /*
         * Titel passend kuerzen
         */
        int maxx = getWidth() - 25;
        int len = fullTitle.length();
        // Iterationsvariable
        int i = 0;
        while (i < len & wid < maxx) {
            wid += getTextWidth(fullTitle.substring(i, i + 1));
            i++;
        }
        // When the limit is reached, the character that crossed it is removed. For example, with 8
        // pixel characters and a 20 character title, the loop stops at i = 14 (112 pixels), i
        // becomes 13, and the result is 13 characters plus "...".
        if (wid >= maxx) {
            i--;
        }
        shortTitle = fullTitle.substring(0, i);
        if (i < len) {
            shortTitle += "...";
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Thread">
    public final void run() {
        // running stays true while the items are built on this thread.
        running = true;
        /*
         * Dokument im Hintergrund laden
         */
        if (previousState != STATE_MENU) {
            // Tastatur deaktivieren
            disableKeys();
            // Startbild verzoegert ausblenden
            task = new DelayTask();
            // On a fresh open the keys stay disabled until enableKeys below, and the DelayTask
            // runs once after 1000 ms on the shared timer.
            timer.schedule(task, 1000L);
        }
        // Parameter initialisieren
        setScrollBarVisible(true);
        setSelectionVisible(false);
        setItemGap(0);
        fitTitle(titles[pageIndex]);
        // Inhalt zufgen
        addItem(new SpacerItem(this, 0));
        if (previousState != STATE_MENU) {
            // A fresh text view is built only for a new document, and a return from the menu
            // re-adds the kept one. The path comes from the parent level's entry,
            // positions[pageIndex - 1], because OPEN leaves list pointing at the parent list for
            // documents.
            textView = new TextFlowContainer(this);
            textView.padding = 3;
            textView.setX(2);
            textView.setWidth(getWidth() - 4);
            /*
             * Datei laden
             */
            // Text einlesen
            StringBuffer buffer = ResourceReader.readResource(list.getValue(positions[pageIndex - 1]));
            textView.layoutText(buffer, Images.getFont(0));
        }

        addItem(textView);
        // Parameter initialisieren
        setMode(SCROLL);
        // Scrolling moves one content area per step, e.g. a title and footer of 20 each give 130 -
        // 40 = 90.
        setScrollFactor(getHeight() - getTitleHeight() - getFooterHeight());
        if (previousState != STATE_MENU) {
            setTopIndex(0);
            setScrollOffset(0);
        } else {
            // A return from the menu restores the scroll position saved before entering it.
            setTopIndex(savedTopIndex);
            setScrollOffset(savedScrollOffset);
        }
        // Tastatur wieder aktivieren
        enableKeys();
        // Thread beenden
        running = false;
        // Only a return from the menu triggers a repaint here.
        if (previousState == STATE_MENU) {
            requestRepaint();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Status">

    public final void setState(byte state) {
        // Daten sichern
        previousState = this.state;
        // Every path ends with endUpdate except the exit at the root, which returns before it.
        // DOCUMENT calls endUpdate itself before starting the loader thread.
        this.state = state;
        // Aktualisierung beginnen
        beginUpdate();
        // All items are removed on each transition. DOCUMENT and HELP re-add the kept textView
        // when returning from the menu.
        clearItems();
        // The canvas is brought back to the front if another screen, such as AboutScreen, is
        // showing.
        if (!isShown()) {
            show(FlyShpargalka.getInstance());
        }
        // Navigation verarbeiten
        switch (this.state) {
            case STATE_BACK: {
                // Eine Ebene zurueck
                if (pageIndex-- == 0) {
                    FlyShpargalka.getInstance().exit();
                    return;
                }
                list = new QuotedListParser(urls[pageIndex]);
                // The child's stored selection is reset, so reopening that entry starts at its
                // first item.
                positions[pageIndex + 1] = 0;
                this.state = STATE_LIST;
                break;
            }
            case STATE_OPEN: {
                // Stack hochladen
                pageIndex++;
                // Werte aus Stack nehmen
                byte index = positions[pageIndex - 1];
                // The entry's format decides the next state: 0 opens a nested list and 1 opens a
                // document.
                byte type = QuotedListParser.getFormat(list.getValue(index));
                // Daten speichern
                urls[pageIndex] = list.getValue(index);
                titles[pageIndex] = list.getKey(index);
                switch (type) {
                    case 0: {
                        // Liste ist Unterverzeichnis
                        list = new QuotedListParser(list.getValue(index));
                        this.state = STATE_LIST;
                        break;
                    }
                    case 1: {
                        // Liste ist Dokument
                        this.state = STATE_DOCUMENT;
                        break;
                    }
                }
                break;
            }
        }
        // Benutzeroberflche aktualisieren
        switch (this.state) {
            case STATE_MENU: {
                // Parameter sichern
                savedScrollOffset = getScrollOffsetValue();
                savedTopIndex = getTopIndexValue();
                // Parameter initialisieren
                setScrollBarVisible(false);
                setSelectionVisible(false);
                // Bilder entfernen
                setTitleImage(null);
                setFooterImage(null);
                // The menu uses a plain background color in place of the title and footer images.
                setBackgroundColor(524375);
                // Animation starten
                clock.startTimer();
                // Inhalt zufgen
                addItem(new SpacerItem(this, getHeight() / 2 - clock.getHeight() / 2 - 5));
                addItem(clock);
                // Parameter initialisieren
                setMode(SCROLL);
                setTopIndex(0);
                setScrollOffset(0);
                // Tastatur wieder aktivieren
                enableKeys();
                break;
            }
            case STATE_RECORDS: {
                // Animation stoppen
                if (progress.isRunning()) {
                    progress.stop();
                }
                // Parameter setzen
                setScrollBarVisible(true);
                setSelectionVisible(true);
                setItemGap(4);
                // Items are 118 pixels wide (130 - 12).
                setItemWidth(getWidth() - 12);
                /*
                 * Liste erzeugen
                 */
                MarqueeLabelItem item;
                int index = 0;
                while (index < RecordTable.getCount()) {
                    // Item zufgen
                    item = new MarqueeLabelItem(this, RecordTable.getTitle(index).toString());
                    item.setIcon(1, 2);
                    addItem(item);
                    index++;
                }
                // Abstand
                addItem(new SpacerItem(this, 5));
                // Parameter initialisieren
                setMode(ACTION);
                // The last chosen record is selected again, and without a spacer the item index is
                // the record index.
                setSelectedIndex(selectedIndex2);
                // Tastatur wieder aktivieren
                enableKeys();
                break;
            }
            case STATE_DOCUMENT:
                // Rueckkehr aus dem Menu
                if (previousState == STATE_DOCUMENT) {
                    previousState = STATE_MENU;
                }
                // Startbild
                if (previousState != STATE_MENU) {
                    // Only a fresh open shows the splash image while loading.
                    showSplash = true;
                }
                // endUpdate is called here because the return below skips the common endUpdate at
                // the end.
                endUpdate();
                /*
                 * Dokument laden
                 */
                new Thread(this).start();
                return;
            case STATE_CONNECT: {
                // Abstand
                addItem(new SpacerItem(this, getHeight() / 2 - 15));
                // Verbindungstext
                label = new TextItem(this, Images.getText(36));
                label.setWidth(label.getStringWidth(Images.getText(36)));
                // The subtraction binds before the shift, so x = (content width - label width) /
                // 2.
                label.setX(getContentWidth() - label.getWidth() >> 1);
                // Fortschrittsanzeige
                progress.setWidth(getContentWidth() - getContentWidth() / 3);
                progress.setX(getContentWidth() - progress.getWidth() >> 1);
                addItem(label);
                addItem(progress);
                progress.start(50, 50, 1);
                // Parameter initialisieren
                setMode(SCROLL);
                setTopIndex(0);
                setScrollOffset(0);
                // Tastatur wieder aktivieren
                enableKeys();
                break;
            }
            case STATE_HELP: {
                // Parameter initialisieren
                setScrollBarVisible(true);
                setSelectionVisible(false);
                setItemGap(0);
                addItem(new SpacerItem(this, 0));
                // The help text is reloaded unless this is a return from the menu, which re-adds
                // the kept view.
                if (previousState != STATE_MENU) {
                    textView = new TextFlowContainer(this);
                    textView.padding = 3;
                    textView.setX(0);
                    // Hilfetext einlesen
                    StringBuffer buffer = ResourceReader.readResource("/data/help.txt");
                    textView.layoutText(buffer, Images.getFont(0));
                }
                addItem(textView);
                setMode(SCROLL);
                setScrollFactor(getHeight() - getTitleHeight() - getFooterHeight());
                if (previousState != STATE_MENU) {
                    setTopIndex(0);
                    setScrollOffset(0);
                } else {
                    setTopIndex(savedTopIndex);
                    setScrollOffset(savedScrollOffset);
                }
                // Tastatur wieder aktivieren
                enableKeys();
                break;
            }
            case STATE_LIST: {
                // Animation stoppen
                if (progress.isRunning()) {
                    progress.stop();
                }
                // Parameter setzen
                setScrollBarVisible(true);
                setSelectionVisible(true);
                setItemGap(4);
                setItemWidth(getWidth() - 12);
                /*
                 * Liste erzeugen
                 */
                // Initialisierung
                MarqueeLabelItem item;
                addItem(new SpacerItem(this, 0));
                fitTitle(titles[pageIndex]);
                // globale Parameter setzen
                getScrollBar().setBounds(getWidth() - 2 - 1, getTitleHeight() - 1, 2, getContentHeight() + 1, 1);
                int i = 0;
                int length = list.getCount();
                while (i < length) {
                    // Eintrag speichern
                    item = new MarqueeLabelItem(this, list.getKey(i));
                    // Each entry's format (0 list, 1 document) also serves as its icon index.
                    item.setIcon(1, QuotedListParser.getFormat(list.getValue(i)));
                    addItem(item);
                    i++;
                }
                // Zusatzeintraege auf der obersten Ebene
                if (pageIndex == 0) {
                    // The picture is skipped by the selection but still occupies item count+1,
                    // which the index arithmetic in handleAction relies on.
                    picture = new ImageItem(this, Images.getImage(4));
                    picture.setSkipped(true);
                    addItem(picture);
                    // The register entry exists only when a key is set, which matches the key test
                    // in handleAction.
                    if (FlyShpargalka.getInstance().key != null) {
                        item = new MarqueeLabelItem(this, Images.getText(42));
                        item.setIcon(1, 2);
                        addItem(item);
                    }
                    if (FlyShpargalka.getInstance().getAppProperty1() != null) {
                        item = new MarqueeLabelItem(this, Images.getText(25));
                        item.setIcon(1, 4);
                        addItem(item);
                    }
                    // The about and records entries both depend on the same property, so they
                    // appear together or not at all.
                    if (FlyShpargalka.getInstance().getAppProperty1() != null) {
                        item = new MarqueeLabelItem(this, Images.getText(35));
                        item.setIcon(1, 2);
                        addItem(item);
                    }
                    // The help entry is always last on the top level.
                    item = new MarqueeLabelItem(this, Images.getText(27));
                    item.setIcon(1, 3);
                    addItem(item);
                }
                // Abstand
                addItem(new SpacerItem(this, 5));
                // Parameter initialisieren
                setMode(ACTION);
                // The +1 steps over the leading spacer.
                setSelectedIndex(positions[pageIndex] + 1);
                // Tastatur wieder aktivieren
                enableKeys();
                break;
            }
            case STATE_CONFIRM: {
                // Parameter initialisieren
                setScrollBarVisible(false);
                setSelectionVisible(false);
                // With an item gap of zero, the spacer below centers five text lines and two
                // images in the content area. For example, a title and footer of 20, a font height
                // of 12 and an image height of 10 give a gap of 45 - 40 = 5.
                setItemGap(0);
                /*
                 * Text hinzuzufgen
                 */
                int gap = (getHeight() - getTitleHeight() - getFooterHeight()) / 2 - (5 * Images.getFont(0).getHeight() + 2 * Images.getImage(4).getHeight()) / 2;
                // Abstand
                addItem(new SpacerItem(this, gap));
                // Bild oben
                picture = new ImageItem(this, Images.getImage(4));
                picture.setX(getContentWidth() - picture.getWidth() >> 1);
                // The same picture item is added again after the text, so it appears above and
                // below.
                addItem(picture);
                String offer = Images.getText(0);
                label = new TextItem(this, offer);
                label.setWidth(label.getStringWidth(offer));
                label.setX(getContentWidth() - label.getWidth() >> 1);
                addItem(label);
                // The answer and question lines repeat the fields that handleAction sends by SMS.
                String value2 = Images.getText(1) + " " + RecordTable.getAnswer(selectedIndex2).toString();
                label = new TextItem(this, value2);
                label.setWidth(label.getStringWidth(value2));
                label.setX(getContentWidth() - label.getWidth() >> 1);
                addItem(label);
                String text = Images.getText(2) + " " + RecordTable.getQuestion(selectedIndex2).toString();
                label = new TextItem(this, text);
                label.setWidth(label.getStringWidth(text));
                label.setX(getContentWidth() - label.getWidth() >> 1);
                addItem(label);
                String commenthead = Images.getText(3);
                label = new TextItem(this, commenthead);
                label.setWidth(label.getStringWidth(commenthead));
                label.setX(getContentWidth() - label.getWidth() >> 1);
                addItem(label);
                // The record's hint is followed by a fixed text from the table.
                String comment = RecordTable.getHint(selectedIndex2).toString() + " " + Images.getText(4);
                label = new TextItem(this, comment);
                label.setWidth(label.getStringWidth(comment));
                label.setX(getContentWidth() - label.getWidth() >> 1);
                addItem(label);
                // Bild unten
                addItem(picture);
                // Parameter initialisieren
                setMode(SCROLL);
                // Tastatur wieder aktivieren
                enableKeys();
                break;
            }
            case STATE_RESULT: {
                // Parameter initialisieren
                setScrollBarVisible(false);
                setSelectionVisible(false);
                setItemGap(0);
                /*
                 * Inhalt hinzufgen
                 */
                addItem(new SpacerItem(this, (getHeight() - getTitleHeight() - getFooterHeight()) / 2 - Images.getImage(6).getHeight() / 2));
                // premium selects the success image 6 or the failure image 7. The spacer always
                // uses image 6's height for centering.
                if (premium) {
                    // Bild fuer Erfolg
                    picture = new ImageItem(this, Images.getImage(6));
                } else {
                    // Bild fuer Fehler
                    picture = new ImageItem(this, Images.getImage(7));
                }
                picture.setX(getContentWidth() - picture.getWidth() >> 1);
                addItem(picture);
                // Parameter initialisieren
                setMode(SCROLL);
                setTopIndex(0);
                setScrollOffset(0);
                break;
            }
            case STATE_REGISTER: {
                // Parameter initialisieren
                getScrollBar().setBounds(getWidth() - 2 - 1, getTitleHeight() - 1, 2, getContentHeight() + 1, 1);
                setScrollBarVisible(true);
                setSelectionVisible(false);
                // The title uses text 42, the same text as the register entry on the top level.
                fitTitle(Images.getText(42));
                setItemGap(0);
                // Item zufgen
                addItem(new SpacerItem(this, 5));
                picture = new ImageItem(this, Images.getImage(4));
                addItem(picture);
                /*
                 * Text zufgen
                 */
                String buffer = Images.getText(43)
                        + Images.getText(44)
                        + FlyShpargalka.getInstance().getClientId()
                        + Images.getText(45)
                        + Images.getText(46)
                        + "http://wap.portal.example/client/"
                        + Images.getText(47)
                        + '\n' + Images.getText(48)
                        + FlyShpargalka.getInstance().key
                        + Images.getText(49);
                // Eigenschaften setzen
                WrappedTextItem item = new WrappedTextItem(this);
                // The wrapped text starts at x = 3 and is 3 pixels narrower than the content.
                item.setWidth(getContentWidth() - 3);
                item.setX(3);
                item.setText(new StringBuffer(buffer));
                // Item zufgen
                addItem(item);
                // Item zufgen
                addItem(picture);
                addItem(new SpacerItem(this, 5));
                // Parameter setzen
                setMode(SCROLL);
                // The register page scrolls one content-area height per step, the same as
                // documents.
                setScrollFactor(getHeight() - getTitleHeight() - getFooterHeight());
                enableKeys();
                break;
            }
        }
        // Aktualisierung beenden
        endUpdate();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Rueckmeldungen">

    public final void onSent() {
        // The sent flag is set and the screen repainted.
        sent = true;
        requestRepaint();
    }

    public final void onConnecting() {
        // The CONNECT screen with its progress bar is shown.
        setState(STATE_CONNECT);
    }

    public final void onFailed() {
        // Clearing sent allows the records entry to send a new request after a failure.
        sent = false;
        setState(STATE_LIST);
    }

    public final void handleReply(byte[] reply) {
        // A null reply leaves the current screen unchanged.
        if (reply == null) {
            return;
        }
        // The table is loaded even after a cancel, so a later selection of the records entry finds
        // it already loaded.
        RecordTable.load(Text.decode(reply, 0, reply.length));
        // The records screen appears only if the request was not abandoned with back.
        if (!sent) {
            setState(STATE_RECORDS);
        }
    }

    public final void repaintIfChanged() {
        // Every call triggers a repaint.
        requestRepaint();
    }

    public final void countFittingItems() {
        // In CONFIRM this records a failure and shows the failure image, and in any other state it
        // does nothing.
        switch (state) {
            case STATE_CONFIRM: {
                getInstance().premium = false;
                getInstance().setState(STATE_RESULT);
                break;
            }
        }
    }

    public final void adjustTopIndex() {
        // In CONFIRM this records a success and shows the success image, and in any other state it
        // does nothing.
        switch (state) {
            case STATE_CONFIRM: {
                getInstance().premium = true;
                getInstance().setState(STATE_RESULT);
                break;
            }
        }
    }
    //</editor-fold>
}
