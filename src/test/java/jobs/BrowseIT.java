/*
 * Moves through the root list with keys 2 and 8, opens Mathematics with 5 and checks its sub-list
 * on page 1. BACK then returns to page 0 with the same row still selected, and a second BACK on
 * the root list ends the MIDlet.
 */
package jobs;

import static jobs.Phone.*;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Job 2: moving through the lists, and back out of the MIDlet. */
public class BrowseIT {
    @Test
    public void moveOpenSubListAndGoBackUpToTheEnd() throws Exception {
        start("Shpora-Free: 1");
        press('8');
        assertEquals("Physics: mechanics", text(call(current(), "getSelected")));
        press('2');
        assertEquals("Mathematics", text(call(current(), "getSelected")));
        press('5');
        // Waits for the page index first and then for a settled list state, so rows are read only
        // once the sub-list is fully set up.
        waitFor("the sub-list", () -> ((Number) get(current(), "pageIndex")).intValue() == 1);
        waitForState(STATE_LIST);
        assertEquals("Mathematics", get(current(), "shortTitle"));
        assertEquals(Arrays.asList("Algebra", "Geometry"), texts(current()));
        press('8');
        assertEquals("Geometry", text(call(current(), "getSelected")));
        press(BACK);
        waitFor("the root list", () -> ((Number) get(current(), "pageIndex")).intValue() == 0);
        assertEquals("Cheat sheets", get(current(), "shortTitle"));
        assertEquals("Mathematics", text(call(current(), "getSelected")));
        // Keeps the running MIDlet so the last wait can tell that it has been replaced or gone
        // after the final BACK.
        Object midlet = midlet();
        assertEquals("read.FlyShpargalka", midlet.getClass().getName());
        press(BACK);
        waitFor("the MIDlet ended", () -> midlet() != midlet);
    }
}
