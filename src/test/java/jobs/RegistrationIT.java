/*
 * Checks the registration key. With the JAD as shipped, the first start makes a 12-digit key,
 * stores it in the `shporaRms` record store and shows the registration screen. The test maps the
 * shown digits back through the canvas's permutation table and checks the group, check digit and
 * series. A second start reads the same key and opens the list, and 5 on the registration screen
 * ends the MIDlet. With `Shpora-Use: 0` no key and no store are made.
 */
package jobs;

import static jobs.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** Job 9: the registration key made on the first start, and the registration screen. */
public class RegistrationIT {
    /**
     * Removes any stored key so each test sees a first start; this is skipped until a MIDlet is
     * running.
     */
    @Before
    public void noKeyStored() throws Exception {
        if (midlet() != null) {
            try {
                RecordStore.deleteRecordStore("shporaRms");
            } catch (RecordStoreNotFoundException e) {
                // none yet
            }
        }
    }

    @Test
    public void firstStartMakesAndStoresKeyLaterStartReadsIt() throws Exception {
        // the project's JAD: use 1, free 0
        start();
        assertEquals(STATE_REGISTER, state());
        String key = (String) get(midlet(), "key");
        assertTrue(key, key.matches("[0-9]{12}"));
        RecordStore store = RecordStore.openRecordStore("shporaRms", false);
        // Record 1 holds the key as written by `writeUTF`, so `readUTF` reads it back unchanged.
        assertEquals(key, new DataInputStream(new ByteArrayInputStream(store.getRecord(1))).readUTF());
        store.closeRecordStore();
        assertEquals("Registration", get(current(), "shortTitle"));
        assertEquals("[picture]", texts(current()).get(0));
        String text = String.join("", (Vector<String>) get(items(current()).get(2), "lines"));
        assertTrue(text, text.contains("Your client ID is 2-14. "));
        assertTrue(text, text.contains("Your key: " + key + ". Press 5"));
        press(BACK);
        waitForState(STATE_LIST);
        assertTrue(texts(current()).contains("Registration"));

        // the key's digits, mapped back: group part, check digit, series part, random part
        byte[][] permutations = (byte[][]) get(midletClass("forms.MainCanvas"), "digitPermutations");
        int[] digits = new int[12];
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            // Row `i` of the table maps each plain digit to its shown digit, so the plain digit is
            // the index whose entry equals the shown one. For example, if row 0 reads {7, 2, ...}
            // and the key starts with 2, the plain digit is 1.
            while (permutations[i][digits[i]] != key.charAt(i) - '0') {
                digits[i]++;
            }
            // Position 3 is left out of the sum because it holds the check digit itself.
            sum += i == 3 ? 0 : digits[i];
        }
        String plain = "";
        for (int digit : digits) {
            plain += digit;
        }
        // The first three plain digits divided by 40, using integer division, give the group; for
        // example, 123 / 40 = 3.
        assertEquals(get(midlet().getClass(), "keyGroup"), Integer.parseInt(plain.substring(0, 3)) / 40);
        // The check digit is the sum of the other eleven plain digits modulo 10; for example, a
        // sum of 47 needs 7.
        assertEquals(sum % 10, digits[3]);
        // Plain digits 4 to 7 divided by 250 give the series; for example, 1999 / 250 = 7.
        assertEquals(get(midlet().getClass(), "keySeries"), Integer.parseInt(plain.substring(4, 8)) / 250);

        // a later start reads the same key back and opens the list
        start();
        assertEquals(STATE_LIST, state());
        assertEquals(key, get(midlet(), "key"));
        open("Registration");
        waitForState(STATE_REGISTER);
        Object midlet = midlet();
        press('5');
        waitFor("the MIDlet ended for the site", () -> midlet() != midlet);
    }

    @Test
    public void notUsedMakesNoKey() throws Exception {
        // (free set to 1 makes none either: the other jobs' tests start so)
        start("Shpora-Use: 0");
        assertEquals(STATE_LIST, state());
        assertNull(get(midlet(), "key"));
        // `listRecordStores` may return null when no store exists, which counts here as zero
        // stores.
        assertEquals(0, RecordStore.listRecordStores() == null ? 0 : RecordStore.listRecordStores().length);
    }
}
