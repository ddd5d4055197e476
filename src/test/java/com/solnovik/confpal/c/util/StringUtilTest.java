/*
 * Pins down StringUtil's small text helpers and Utilities.encodeUrl, with one input for each edge
 * case: null and blank text, URLs and their two kinds of encoding, address joining, file names,
 * HTML detection, e-mail checks, MD5 keys, time keys and colours.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void emptyMeansNullOrNothingAndTrimKeepsNull() {
        assertTrue(StringUtil.isEmpty(null));
        assertTrue(StringUtil.isEmpty(""));
        // A single space is not empty; it only becomes empty after myTrim.
        assertFalse(StringUtil.isEmpty(" "));
        assertTrue(StringUtil.isEmpty(StringUtil.myTrim(" ")));
        assertNull(StringUtil.myTrim(null));
        assertEquals(-1, StringUtil.parseInt(null, -1));
        assertEquals(-1, StringUtil.parseInt("abc", -1));
        assertEquals(101, StringUtil.parseInt("101", -1));
    }

    @Test
    public void urlsAndQueryStrings() {
        assertTrue(StringUtil.isAUrl("https://www.example.org/x"));
        assertFalse(StringUtil.isAUrl("www.example.org"));
        assertFalse(StringUtil.isAUrl("guide"));
        // Path encoding turns a space into %20 and encodes the plus sign itself as %2B.
        assertEquals("floor%201%2B2.png", StringUtil.encodeUTF8ForPath("floor 1+2.png"));


        ConfpalParameters params = new ConfpalParameters();
        params.add("media", "1");
        params.add("userid", 101);
        params.add("name", "Ann & Bob");
        // Query encoding instead gives + for a space and %26 for the ampersand, and keeps the
        // parameters in the order they were added.
        assertEquals("media=1&userid=101&name=Ann+%26+Bob", Utilities.encodeUrl(params));
    }

    @Test
    public void addressesJoinOnlyTheGivenParts() {
        // A blank middle part is dropped together with its separator, and all-null parts give an
        // empty string.
        assertEquals("Boston, USA", StringUtil.getHalfFullAddress("Boston", " ", "USA"));
        assertEquals("", StringUtil.getHalfFullAddress(null, null, null));
        // The null second street line leaves no empty line, while city, state and zip share one
        // line.
        assertEquals("1 Main St\nBoston, MA 02101\nUSA",
                StringUtil.getFullAddress("1 Main St", null, "Boston", "MA", "02101", "USA"));
    }

    @Test
    public void namesMarkupAndKeys() {
        assertEquals("Contacts", StringUtil.getNameWithoutExt("Contacts.png"));
        assertEquals("Contacts", StringUtil.getNameWithoutExt("Contacts"));
        assertTrue(StringUtil.isHtml("<p>Keynote</p>"));
        assertTrue(StringUtil.isHtml("Line<br />next"));
        // A bare < and > that form no tag are not HTML.
        assertFalse(StringUtil.isHtml("a < b and c > d"));
        assertTrue(StringUtil.isValidEmail("ann@example.com"));
        assertFalse(StringUtil.isValidEmail("ann@"));
        assertEquals(StringUtil.md5Str("https://x/a.pdf"), StringUtil.md5Str("https://x/a.pdf"));
        // An MD5 digest is 128 bits, which gives 32 hex digits.
        assertEquals(32, StringUtil.md5Str("https://x/a.pdf").length());
        // Periods of 900 to 1000 and 900 to 1030 must give different keys, so the key has to
        // depend on the end time too.
        assertNotEquals("periods sharing a start differ",
                StringUtil.getTimeKey(900, 1000), StringUtil.getTimeKey(900, 1030));
        // An RGB value gets an alpha of 0xFF, so 0x336699 becomes the opaque 0xFF336699.
        assertEquals(0xFF336699, StringUtil.convertToAndroidColor(0x336699));
    }
}
