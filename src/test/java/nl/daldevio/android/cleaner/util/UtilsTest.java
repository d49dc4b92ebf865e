/*
 * Pins down three Utils helpers: the format of the password hash, the e-mail and cleaner-name
 * checks including their null and short cases, and the English names produced for CleanerDayEnum
 * days.
 */
package nl.daldevio.android.cleaner.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.daldevio.android.link.library.cleaner.schedule.model.CleanerDayEnum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void passwordHashIsLowerCaseHexSha256OfUtf8() {
        // Each expected value is 64 lowercase hex characters, the 32 bytes of a SHA-256 digest;
        // the second input contains é, so it also fixes how non-ASCII characters are encoded
        // before hashing.
        assertEquals("ba7636373b41d9e2f21ad155e806639ad2ece9a3b7841b1c721466f4d865d212", Utils.getPasswordHash("abc"));
        assertEquals("0982ee30869acad136f398d233867ad6bfdbe2615b408ec643143456a77f0ed1", Utils.getPasswordHash("wachtwoord\u00e9"));
    }

    @Test
    public void emailAndCleanerNameRules() {
        assertTrue(Utils.isValidEmail("user@example.com"));
        assertFalse(Utils.isValidEmail("user@"));
        assertFalse(Utils.isValidEmail(null));

        assertTrue(Utils.isValidCleanerName("Bob"));
        // "Bo" has two characters against a minimum of three, and null is rejected rather than
        // causing an exception.
        assertFalse(Utils.isValidCleanerName("Bo"));
        assertFalse(Utils.isValidCleanerName(null));
        // long enough, but only with the spaces: not a name, and no "too short" message either
        assertFalse(Utils.isValidCleanerName(" Bo "));
        // cleanerNameIsLongEnough counts the spaces, so " Bo " passes with four characters; the
        // short-name message therefore does not show, even though the name itself is rejected.
        assertTrue(Utils.cleanerNameIsLongEnough(" Bo "));
        assertFalse(Utils.cleanerNameIsLongEnough("Bo"));
    }

    @Test
    public void dayNamesRunMondayToSundayInTheAppsLanguage() {
        assertEquals("Monday", Utils.longDay(CleanerDayEnum.Monday));
        assertEquals("Sunday", Utils.longDay(CleanerDayEnum.Sunday));
    }
}
