/*
 * Checks Utilities' one-line files in app storage and the build constants that ConfForApp exposes,
 * together with ConfigReader's answer for a key that is absent.
 */
package com.solnovik.confpal.c.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnovik.confpal.c.ConfForApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void loginFilesKeepTheLastLineWrittenAndAMissingFileReadsNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(Utilities.readLineFromFile(context, "autoLogin.txt"));
        Utilities.writeLineToFile(context, "autoLogin.txt", "true#");
        // The second write replaces the first instead of appending, so only "false#" reads back.
        Utilities.writeLineToFile(context, "autoLogin.txt", "false#");
        assertEquals("false#", Utilities.readLineFromFile(context, "autoLogin.txt"));
        // An empty line reads back as null, the same as a missing file.
        Utilities.writeLineToFile(context, "ticket.txt", "");
        assertNull(Utilities.readLineFromFile(context, "ticket.txt"));
    }

    @Test
    public void configFileSetsTheBuild() {
        assertEquals("confpal", ConfForApp.APP_KEYNAME);
        assertEquals("com.solnovik.confpal.bpl", ConfForApp.packageName);
        assertTrue(ConfForApp.isGenericApp);
        assertFalse(ConfForApp.hideMyTab);
        assertEquals(1, ConfForApp.containerAppId);
        assertFalse("a missing key reads false", ConfigReader.getConfigBoolean("config.noSuchKey"));
    }
}
