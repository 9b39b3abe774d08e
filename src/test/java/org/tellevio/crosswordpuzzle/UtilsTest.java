/*
 * Tests the text helpers in Utils with fixed inputs and outputs: IPUZ escaping and unescaping as a
 * round trip, shortening, trimming, case changes and a checksum. Each expected value is exact, so
 * any change in a helper's output breaks these tests.
 */
package org.tellevio.crosswordpuzzle;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The text helpers as the readers and exporters use them. */
public class UtilsTest {

    @Test
    public void escapesForIpuzComeBackUnchanged() {
        String text = "Café \"x\" <y> 100% & meer";
        String escaped = Utils.PlaceEscapeChars(text);
        // é, quotes, angle brackets, % and & each become an entity; unescaping must give back the
        // text exactly.
        assertEquals("Caf&eacute; &quot;x&quot; &lt;y&gt; 100&#37; &amp; meer", escaped);
        assertEquals(text, Utils.ReplaceEscapeChars(escaped));
    }

    @Test
    public void textsAreShortenedAndTidied() {
        // Cut to at most 5 characters. "ab cd ef" gives "ab cd", "abcdefgh" gives "abcde", and
        // text already that short is unchanged.
        assertEquals("ab cd", Utils.Truncate("ab cd ef", 5));
        assertEquals("abcde", Utils.Truncate("abcdefgh", 5));
        assertEquals("ab", Utils.Truncate("ab", 5));
        // In this example both the leading space and the trailing ". , " are removed.
        assertEquals("end", Utils.RemoveTrailingSpecialCharacters(" end. , "));
        assertEquals("Land", Utils.MakeFirstLetterUpperCase("land"));
        assertEquals("Kenia", Utils.ConvertToNormalCase("KENIA"));
        assertEquals("", Utils.ConvertToNormalCase(""));
        // The expected checksum for "abc" is fixed, so any change in how it is computed breaks
        // this test.
        assertEquals(891568578L, Utils.GetChecksum("abc"));
    }
}
