package jobs;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Drives the packaged MIDlet in MicroEmulator as the phone's user does: starts it with the project's
 * JAD, presses keys and reads what is on screen. The MIDlet's classes live in the emulator's loader,
 * so their fields are read by reflection.
 */
final class Phone {
    /**
     * Key code passed to keyPressed for Back; digit keys are passed as their chars.
     */
    static final int BACK = -4;
    /**
     * These must match the values of the MainCanvas field "state", which is read by reflection.
     */
    static final int STATE_MENU = 1, STATE_LIST = 2, STATE_DOCUMENT = 3, STATE_CONNECT = 4, STATE_RECORDS = 5,
            STATE_CONFIRM = 6, STATE_HELP = 7, STATE_RESULT = 8, STATE_REGISTER = 12;

    /**
     * One temporary JAD for the whole JVM; while it is null, no MIDlet has been started yet.
     */
    private static File jad;

    /** What was on screen while the MIDlet started, in order, until the list or registration screen. */
    static final List<Displayable> shown = new ArrayList<>();

    /**
     * Starts the MIDlet with the project's JAD, the given "Name: value" properties replaced. Called again,
     * the same emulator starts it anew and keeps its record store, as a phone does.
     */
    static void start(String... properties) throws Exception {
        boolean started = jad != null;
        if (!started) {
            jad = File.createTempFile("midlet", ".jad");
            jad.deleteOnExit();
        }
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(System.getProperty("midlet.jad")).toPath())) {
            for (String property : properties) {
                // "Shpora-Free: 1" replaces the line that starts with "Shpora-Free:"; the colon is
                // part of the match. A property without ':' would match every line.
                if (line.startsWith(property.substring(0, property.indexOf(':') + 1))) {
                    line = property;
                }
            }
            lines.add(line);
        }
        // Rewritten on each start, so replacements from an earlier start do not carry over.
        Files.write(jad.toPath(), lines);
        // The MIDlet before a restart, so that the loop waits for a new instance.
        Object before = started ? midlet() : null;
        if (!started) {
            // The emulator is created only once; later starts re-init the MIDlet in it and keep
            // its record store.
            Headless.main(new String[] {"--propertiesjad", jad.getPath(), "--appclasspath",
                    System.getProperty("midlet.jar"), "read.FlyShpargalka"});
        } else {
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        shown.clear();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Displayable now = display().getCurrent();
            // A screen is recorded only when it differs from the last one recorded.
            if (now != null && (shown.isEmpty() || shown.get(shown.size() - 1) != now)) {
                shown.add(now);
            }
            // The loader is checked too, because a forms.MainCanvas from another loader is a
            // different class.
            if (midlet() != before && now != null && now.getClass().getName().equals("forms.MainCanvas")
                    && now.getClass().getClassLoader() == midlet().getClass().getClassLoader() && idle(now)) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the MIDlet did not start; seen " + shown);
    }

    static Object midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The phone's screen now, pixel by pixel. */
    static int[] screen() {
        Object context = get(MIDletBridge.getMicroEmulator(), "emulatorContext");
        BufferedImage image = (BufferedImage) call(call(call(context, "getDisplayComponent"), "getDisplayImage"), "getImage");
        // The whole display as ARGB ints, row by row.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    /** Whether the phone's screen shows a pixel of the colour now. */
    static boolean shows(int rgb) {
        for (int pixel : screen()) {
            // Alpha is masked off, so only RGB is compared.
            if ((pixel & 0xFFFFFF) == rgb) {
                return true;
            }
        }
        return false;
    }

    /** Whether nothing on the screen changes for a while: no timer of a screen left behind paints on. */
    static boolean stays(long millis) throws InterruptedException {
        int[] before = screen();
        Thread.sleep(millis);
        return Arrays.equals(before, screen());
    }

    static Object current() {
        return display().getCurrent();
    }

    static int state() {
        return ((Number) get(current(), "state")).intValue();
    }

    /** Presses a key once the screen takes keys again. */
    static void press(int key) throws Exception {
        waitFor("keys taken", () -> !(Boolean) get(current(), "keysBlocked"));
        display().keyPressed(key);
        // The pause lets the MIDlet react before the next read.
        Thread.sleep(150);
    }

    /** Moves the selection with 2 and 8 to the row that reads the text. */
    static void select(String text) throws Exception {
        int row = texts(current()).indexOf(text);
        if (row < 0) {
            fail("no row " + text + " in " + texts(current()));
        }
        // The target item is kept as an object so that its index can be looked up again after each
        // press.
        Object target = items(current()).stream().filter(item -> text.equals(text(item))).findFirst().get();
        // At most 20 presses; if the row is not reached, the assertSame below reports it.
        for (int i = 0; i < 20 && call(current(), "getSelected") != target; i++) {
            press(items(current()).indexOf(target) < (Integer) call(current(), "getSelectedIndexValue") ? '2' : '8');
        }
        assertSame(target, call(current(), "getSelected"));
    }

    /** Opens the row that reads the text with 5. */
    static void open(String text) throws Exception {
        select(text);
        press('5');
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Each wait gives up after 10 s and reports the state and rows.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("waited in vain for " + what + "; state " + state() + ", rows " + texts(current()));
    }

    static void waitForState(int state) throws Exception {
        // Only MainCanvas has a state field; other screens such as AboutScreen never match.
        waitFor("state " + state, () -> current().getClass().getName().equals("forms.MainCanvas") && state() == state
                && idle(current()));
    }

    /** A state set up in full and painted, taking keys, and still so a moment later. */
    private static boolean idle(Object canvas) throws InterruptedException {
        // Checked twice, 100 ms apart, so that a state still being set up is not taken as ready.
        for (int look = 0; look < 2; look++) {
            // State 0 and an empty item list both count as not yet set up.
            if (((Number) get(canvas, "state")).intValue() == 0 || (Boolean) get(canvas, "painting")
                    || (Boolean) get(canvas, "keysBlocked") || (Integer) call(canvas, "getItemCount") == 0) {
                return false;
            }
            Thread.sleep(100);
        }
        return true;
    }

    /** The items of a canvas or a text container. */
    static List<Object> items(Object owner) {
        List<Object> items = new ArrayList<>();
        // TextFlowContainer keeps its items in a List field; other owners are read through
        // getItemCount and getItem.
        if (owner.getClass().getName().equals("items.TextFlowContainer")) {
            items.addAll((List<?>) get(owner, "items"));
        } else {
            int count = (Integer) call(owner, "getItemCount");
            for (int i = 0; i < count; i++) {
                items.add(call(owner, "getItem", i));
            }
        }
        return items;
    }

    /** The text of each item that shows one, trimmed of line ends; a picture stands as "[picture]". */
    static List<String> texts(Object owner) {
        List<String> texts = new ArrayList<>();
        for (Object item : items(owner)) {
            if (item.getClass().getName().equals("items.ImageItem")) {
                texts.add("[picture]");
            } else if (text(item) != null) {
                texts.add(text(item));
            }
        }
        return texts;
    }

    static String text(Object item) {
        // Items without a text field give null, so texts leaves them out.
        if (item == null || find(item.getClass(), "text") == null) {
            return null;
        }
        return ((String) get(item, "text")).replace("\r", "").replace("\n", "");
    }

    /** One of the MIDlet's own classes, as the emulator loaded it: a target for get and call. */
    static Class<?> midletClass(String name) throws ClassNotFoundException {
        // Loaded through the MIDlet's loader; the test loader's class of the same name would have
        // its own statics.
        return Class.forName(name, true, midlet().getClass().getClassLoader());
    }

    static Object get(Object target, String name) {
        try {
            // A Class target means a static field, read with a null instance.
            Field field = find(target instanceof Class ? (Class<?>) target : target.getClass(), name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        boolean isStatic = target instanceof Class;
        // Superclasses are searched, and the first method with that name and argument count is
        // used; overloads with equal counts are not told apart.
        for (Class<?> type = isStatic ? (Class<?>) target : target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method m : type.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(isStatic ? null : target, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    /**
     * Returns null when no such field exists, so get then throws NullPointerException, not
     * AssertionError.
     */
    private static Field find(Class<?> type, String name) {
        for (; type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
        }
        return null;
    }
}
