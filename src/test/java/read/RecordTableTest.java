/*
 * Checks that loading a list-server reply into RecordTable replaces any earlier records and splits
 * each record into fields.
 */
package read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The reply of the list server: id|title|number|SMS text|price~ a record. */
public class RecordTableTest {
    @Test
    public void loadReadsEachFieldOfEachRecord() {
        // This earlier one-record reply must be gone after the next load, so the count below is 2,
        // not 3.
        RecordTable.load("1|Old|1111|OLD|9~");
        // Records end in "~" and here also in CRLF, which must yield no extra record.
        RecordTable.load("7|Algebra|5555|FLY 7|1.99 USD~\r\n8|Verbs|7777|FLY 8|0.99 USD~\r\n");
        assertTrue(RecordTable.isLoaded());
        assertEquals(2, RecordTable.getCount());
        assertEquals("Algebra", RecordTable.getTitle(0).toString());
        // The number field is read back through getQuestion, the SMS text through getAnswer and
        // the price through getHint; the id is not checked.
        assertEquals("5555", RecordTable.getQuestion(0).toString());
        assertEquals("FLY 7", RecordTable.getAnswer(0).toString());
        assertEquals("1.99 USD", RecordTable.getHint(0).toString());
        assertEquals("Verbs", RecordTable.getTitle(1).toString());
        assertEquals("7777", RecordTable.getQuestion(1).toString());
        assertEquals("FLY 8", RecordTable.getAnswer(1).toString());
        assertEquals("0.99 USD", RecordTable.getHint(1).toString());
    }
}
