/*
 * Robolectric test that opens MusicPickerActivity with one fake audio row and drives nested
 * scrolling on its RecyclerView directly, with no touch events. Duration metadata for the row's
 * URI is registered with the shadow retriever, and the shared AudioProvider is filled and
 * registered under the MediaStore authority. The test then waits until the row is bound. It reads
 * that row's translationY during an overscroll, and again after the scroll stops and the looper
 * clock has moved on.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.waitUntil;

import android.app.Application;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.icall.dialer.callscreen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import testsupport.ContactsFixture;

/** The song list under the collapsing title bounces (OverScrollBounceBehavior from its layout). */
@RunWith(RobolectricTestRunner.class)
public class MusicListBounceTest {

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /** Pulling past the top moves the rows by half the distance; letting go springs them back. */
    @Test
    public void overScrollMovesRowsByHalfAndReleaseSpringsBack() {
        Application app = RuntimeEnvironment.getApplication();
        // Media id 1 matches the id column of the single provider row below.
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1");
        // The shadow retriever returns metadata only for a data source it was given, so the row's
        // URI gets a 30000 ms duration.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        // rows is a static field shared with FakeCallSettingActivityTest. Each row is id, file
        // path and title, and setting it here replaces whatever another test left.
        FakeCallSettingActivityTest.AudioProvider.rows = new Object[][]{{1, "/sdcard/Music/Alpha.mp3", "Alpha"}};
        Robolectric.setupContentProvider(FakeCallSettingActivityTest.AudioProvider.class, MediaStore.AUTHORITY);
        MusicPickerActivity picker = Robolectric.buildActivity(MusicPickerActivity.class).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The list is filled after setup returns, so the test polls until exactly one row is
        // attached.
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);

        list.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_TOUCH);
        // A dyUnconsumed of -40 is 40 pixels of pull past the top that the list itself could not
        // scroll. Half of 40 gives the expected 20.
        list.dispatchNestedScroll(0, 0, 0, -40, null, ViewCompat.TYPE_TOUCH);
        assertEquals(20f, row.getTranslationY(), 0.01f);

        list.stopNestedScroll(ViewCompat.TYPE_TOUCH);
        // After the nested scroll stops, advancing the clock one second lets the spring-back
        // finish, bringing translationY back to 0 within 0.01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, row.getTranslationY(), 0.01f);
    }
}
