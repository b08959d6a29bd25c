package jobs;

import static jobs.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import vendor.ListServer;

/** Job 8: ordering a new list by premium SMS, through the phone's SMS stand-in. */
public class OrderSmsIT {
    @Test
    public void orderUnpaidFailsThenPaidGoes() throws Exception {
        start("Shpora-Free: 1");
        HttpServer server = ListServer.start(0, Paths.get(System.getProperty("records")));
        NewListsIT.proxy(server.getAddress().getPort());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            open("New lists");
            waitForState(STATE_RECORDS);
            open("History dates");
            waitForState(STATE_CONFIRM);
            // Rows 1 to 5 are compared; row 0 is not checked.
            assertEquals(Arrays.asList("Order this list?", "Text: FLY 102", "Number: 5555", "Price:", "1.99 USD incl. VAT"),
                    texts(current()).subList(1, 6));
            // back on the confirm screen: the records, where they were; back there: the list
            press(BACK);
            waitForState(STATE_RECORDS);
            assertEquals("History dates", text(call(current(), "getSelected")));
            press(BACK);
            waitForState(STATE_LIST);

            // Unpaid, the message is still printed, but the result shows nosending.png.
            assertEquals("nosending.png", order("History dates"));
            assertTrue(printed.toString(), printed.toString().contains("SMS to 5555: FLY 102"));

            // only the test's own call makes the stand-in deliver
            org.microemu.cldc.sms.Connection.setPaid(true);
            assertEquals("sending.png", order("English irregular verbs"));
            assertTrue(printed.toString(), printed.toString().contains("SMS to 7777: FLY 103"));
        } finally {
            System.setOut(out);
            // Reset in finally so later tests in the same JVM start unpaid.
            org.microemu.cldc.sms.Connection.setPaid(false);
            server.stop(0);
        }
    }

    /** Orders the record from the root list and returns the picture that the result screen shows. */
    private static String order(String title) throws Exception {
        open("New lists");
        waitForState(STATE_RECORDS);
        open(title);
        waitForState(STATE_CONFIRM);
        press('5');
        waitForState(STATE_RESULT);
        // the placeholders' colours: sending.png green, nosending.png red
        waitFor("the result picture", () -> shows(0x33AA33) || shows(0xCC3333));
        String shown = shows(0x33AA33) ? "sending.png" : "nosending.png";
        // The premium field must agree with the picture shown.
        assertEquals(shown.equals("sending.png"), get(current(), "premium"));
        // '5' on the result screen returns to the root list.
        press('5');
        waitForState(STATE_LIST);
        return shown;
    }
}
