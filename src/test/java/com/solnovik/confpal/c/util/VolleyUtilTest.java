/*
 * Checks that VolleyUtil.getUrl puts Constants.get_SERVER_ROOT() in front of a bare path but not
 * in front of a full URL, so calling it twice gives the same result, and that a space in the query
 * becomes %20.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;

import com.solnovik.confpal.c.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VolleyUtilTest {

    @Test
    public void getUrlPutsTheServerRootBeforeAPathOnlyOnce() {
        String url = VolleyUtil.getUrl("/wsapp.do?&v=7");
        assertEquals(Constants.get_SERVER_ROOT() + "/wsapp.do?&v=7", url);
        assertEquals("a URL is left as it is", url, VolleyUtil.getUrl(url));
        // The space in the user name is encoded as %20, not as +.
        assertEquals(url + "&username=Ann%20Lee", VolleyUtil.getUrl(url + "&username=Ann Lee"));
    }
}
