/*
 * Checks that values written through one Preference instance are read by a second instance on the
 * same application context. It also checks that clearPrefrence on one instance wipes the values
 * for both.
 */
package com.mivevo.CallerId.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {

    @Test
    public void valuesSurviveANewInstanceUntilCleared() {
        Preference writer = new Preference(RuntimeEnvironment.getApplication());
        writer.setBoolean("flash", true);
        writer.setString("videouri", "android.resource://x/1");
        writer.setDefaultFakeChannelID("fake_channel_id_2");

        Preference reader = new Preference(RuntimeEnvironment.getApplication());
        assertEquals(true, reader.getBoolean("flash", false));
        assertEquals("android.resource://x/1", reader.getString("videouri"));
        // A key that was never written reads as "{}" through getStringEmpty.
        assertEquals("{}", reader.getStringEmpty("listData"));

        // The store is cleared through the writer, yet the reader sees the change, so the two
        // instances read the same stored values.
        writer.clearPrefrence();
        assertFalse(reader.getBoolean("flash", false));
        assertNull(reader.getString("videouri"));
        // After clearing, the default fake channel id falls back to fake_channel_id_1111, not the
        // value written above.
        assertEquals("fake_channel_id_1111", reader.getDefaultFakeChannelID());
    }
}
