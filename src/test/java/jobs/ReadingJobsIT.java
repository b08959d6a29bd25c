/*
 * Shares one running MIDlet across all tests: `@BeforeClass` starts it once, and `@After` checks
 * that each test ends on the root list at page 0. Each test therefore has to navigate back itself.
 * The tests cover the start screens, a wrapped document with a picture and scrolling, the help
 * text, the about form, and the clock screen that `#` toggles over a document.
 */
package jobs;

import static jobs.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 1 and 3 to 6: each test starts and ends on the root list of one running MIDlet. */
public class ReadingJobsIT {
    // the colour of the placeholder wait.png
    static final int WAIT_GREY = 0x999999;

    @BeforeClass
    public static void startFree() throws Exception {
        // free: no registration key is made, the list opens at once
        start("Shpora-Free: 1");
    }

    /**
     * A test that ends elsewhere fails here, and the next test would start from the wrong screen.
     */
    @After
    public void backOnRootList() throws Exception {
        waitForState(STATE_LIST);
        assertEquals(0, ((Number) get(current(), "pageIndex")).intValue());
    }

    @Test
    public void startShowsProviderAndSplashThenRootList() throws Exception {
        List<String> screens = new java.util.ArrayList<>();
        // Walks the screens recorded during start. A splash canvas is named by its image's size,
        // so the two pictures can be told apart; any other screen is named by its class.
        for (Object screen : shown) {
            Object image = screen.getClass().getName().equals("items.SplashCanvas") ? get(screen, "image") : null;
            screens.add(image == null ? screen.getClass().getName() : ((Image) image).getWidth() + "x" + ((Image) image).getHeight());
        }
        // provider.png, then splash.png, then the list
        assertEquals(Arrays.asList("100x50", "110x70", "forms.MainCanvas"), screens);
        assertEquals("Cheat sheets", get(current(), "shortTitle"));
        assertEquals(Arrays.asList("Mathematics", "Physics: mechanics", "[picture]", "About", "New lists", "Help"),
                texts(current()));
        // Identity check: the list's picture item must hold the very image instance that
        // `Images.getImage(4)` returns.
        assertSame(call(midletClass("items.Images"), "getImage", 4), get(get(current(), "picture"), "image"));
        assertEquals("Mathematics", text(call(current(), "getSelected")));
    }

    @Test
    public void readDocumentWaitsThenShowsWrappedTextWithPicture() throws Exception {
        open("Mathematics");
        waitForState(STATE_LIST);
        open("Geometry");
        // Checked right after opening, while the wait picture is both flagged and painted.
        assertTrue("the wait picture", (Boolean) get(current(), "showSplash") && shows(WAIT_GREY));
        waitFor("the wait picture gone", () -> !(Boolean) get(current(), "showSplash"));
        waitForState(STATE_DOCUMENT);
        // The flag clears before the repaint lands, so this also waits for the grey pixels to
        // leave the screen.
        waitFor("the wait picture gone from the screen", () -> !shows(WAIT_GREY));
        assertEquals("Geometry", get(current(), "shortTitle"));
        List<String> lines = texts(get(current(), "textView"));
        // no empty line is made before a picture that starts a line
        assertEquals(Arrays.asList("GEOMETRY", "", "Right triangle:", "[picture]"), lines.subList(0, 4));
        // the long line wraps at word ends, each piece within the text's width
        assertEquals(Arrays.asList("The square of the ", "hypotenuse is equal to ", "the sum of the squares ",
                "of the other two sides: ", "c^2 = a^2 + b^2."), lines.subList(5, 10));
        for (Object line : items(get(current(), "textView"))) {
            if (text(line) != null) {
                // Each wrapped line must fit in 126 - 2 * 3 = 120 pixels as measured by its own
                // item.
                assertTrue(text(line), (Integer) call(line, "getStringWidth", text(line)) <= 126 - 2 * 3);
            }
        }
        press('8');
        // One press of 8 scrolls by 13 pixels, as measured by `scrolled`.
        assertEquals(13, scrolled());
        press('6');
        // From 13, key 6 moves to 13 + 130 - 15 - 10 = 118 pixels in total.
        assertEquals(13 + 130 - 15 - 10, scrolled());
        press('4');
        // Key 4 undoes exactly the step of 6, back to 13.
        assertEquals(13, scrolled());
        // a lone tilde is text, not the start of a picture's path
        Object view = get(current(), "textView");
        // Lays out a new text directly in the view with font 0, replacing its lines, to check that
        // a single tilde stays in the text.
        call(view, "layoutText", new StringBuffer("x ~ 5\r\n"), call(midletClass("items.Images"), "getFont", 0));
        assertEquals(Arrays.asList("x ~ 5"), texts(view));
        press(BACK);
        waitForState(STATE_LIST);
        // BACK from the document returns to the sub-list with the opened row still selected; the
        // second BACK reaches the root list that `@After` expects.
        assertEquals("Geometry", text(call(current(), "getSelected")));
        press(BACK);
    }

    @Test
    public void helpShowsHelpText() throws Exception {
        open("Help");
        waitForState(STATE_HELP);
        List<String> lines = texts(get(current(), "textView"));
        assertEquals(Arrays.asList("HELP", "", "2 and 8 move the "), lines.subList(0, 3));
        press('8');
        assertEquals(13, scrolled());
        press(BACK);
    }

    @Test
    public void aboutShowsJadTextAndGoesBack() throws Exception {
        open("About");
        waitFor("the about screen", () -> current().getClass().getName().equals("forms.AboutScreen"));
        Object about = current();
        assertEquals("About", call(about, "getTitle"));
        assertEquals("FlyShpargalka 1.0: cheat sheets on your phone.", call(call(about, "get", 0), "getText"));
        // the soft key under Back
        Command back = (Command) ((Vector<?>) call(about, "getCommands")).get(0);
        assertEquals(Command.BACK, back.getCommandType());
        // Delivers the Back soft key through the display, as a key press on it would.
        display().commandAction(back, display().getCurrent());
        waitForState(STATE_LIST);
        assertEquals("About", text(call(current(), "getSelected")));
    }

    @Test
    public void clockShowsTimeOnDarkScreenAndRestoresTheDocument() throws Exception {
        open("Physics: mechanics");
        waitForState(STATE_DOCUMENT);
        waitFor("the wait picture gone", () -> !(Boolean) get(current(), "showSplash"));
        press('8');
        press('8');
        int scrolled = scrolled();
        assertTrue(scrolled > 0);
        // Key `#` switches to the clock screen: no title or footer image, a dark background, and
        // the clock among the canvas items.
        press('#');
        waitForState(STATE_MENU);
        Object canvas = current();
        assertNull(get(canvas, "titleImage"));
        assertNull(get(canvas, "footerImage"));
        assertTrue("a dark screen", shows(0x080057));
        Object clock = get(canvas, "clock");
        assertTrue(items(canvas).contains(clock));
        // The clock's task is a static field of the clock's class, so it is read from the class
        // rather than the instance.
        Object task = get(clock.getClass(), "task");
        waitFor("the time", () -> ((String) call(task, "getTimeText")).length() > 0);
        assertTrue("the digits", shows(0xFF9933));
        String before = time();
        String first = (String) call(task, "getTimeText");
        // Waits for two changes of the time text and measures the time between them; one blink
        // period must fall between 0.8 and 1.5 s.
        waitFor("a tick", () -> !call(task, "getTimeText").equals(first));
        long tick = System.currentTimeMillis();
        String second = (String) call(task, "getTimeText");
        waitFor("the next tick", () -> !call(task, "getTimeText").equals(second));
        long period = System.currentTimeMillis() - tick;
        // the colon blinks each second, on screen too
        assertTrue(period + " ms", period > 800 && period < 1500);
        // The screen must change within 1.1 s, so the blinking reaches the pixels and not only the
        // text.
        assertFalse(stays(1100));
        // Of two consecutive ticks, exactly one shows the colon.
        assertNotEquals(first.contains(":"), second.contains(":"));
        String shown = first.contains(":") ? first : second;
        // The text with the colon must match the local time taken before or after, which allows
        // for a minute change during the wait.
        assertTrue(shown, shown.equals(before) || shown.equals(time()));
        press('#');
        waitForState(STATE_DOCUMENT);
        assertSame(call(midletClass("items.Images"), "getImage", 2), get(current(), "titleImage"));
        assertSame(call(midletClass("items.Images"), "getImage", 3), get(current(), "footerImage"));
        assertFalse((Boolean) get(current(), "showSplash"));
        // Leaving the clock with `#` restores the document at the same scroll position, with no
        // wait picture.
        assertEquals(scrolled, scrolled());
        // the clock is stopped: it neither paints nor blanks its place on the text
        assertTrue(stays(1500));
        press(BACK);
    }

    /**
     * Formats the local time as 24-hour hours without padding and two-digit minutes, for example
     * 9:05 or 14:30.
     */
    private static String time() {
        Calendar now = Calendar.getInstance();
        return String.format("%d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /**
     * Pixels scrolled: the height of all rows above the top row plus the offset within it. For
     * example, two rows of 13 above and an offset of 4 give 30.
     */
    private static int scrolled() {
        Object canvas = current();
        return (Integer) call(canvas, "getHeightBefore", call(canvas, "getTopIndexValue"))
                + (Integer) call(canvas, "getScrollOffsetValue");
    }
}
