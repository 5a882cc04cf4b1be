/*
 * Tests the theme gallery under Robolectric on a fixed 360x640 dp xhdpi screen against a local
 * CatalogueServer. Most tests open the gallery and send a connectivity broadcast, which starts the
 * catalogue request on a background thread; waitUntil then alternates looper time with real sleeps
 * until the result is on screen. The catalogue and its next-refresh time are cached in Preference,
 * and per-contact themes are read from the "VideoSave" shared preferences for the "mine" panel.
 * Tile taps are checked through the intents they start for PreviewSetActivity,
 * CategoriesVideoActivity, the image picker, the cropper and the contact screen.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.utils.Preference;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import catalogue.CatalogueServer;
import testsupport.SystemProviders;

/** The theme gallery from Settings -> "change wallpaper", against the catalogue server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WallpaperActivityTest {

    /**
     * Started once for the class on a free port, shared by every test.
     */
    private static CatalogueServer server;
    private Application app;
    /**
     * Default time zone saved before each test and restored after it, since d2 replaces it
     * JVM-wide.
     */
    private TimeZone zone;

    @BeforeClass
    public static void startServer() throws Exception {
        server = CatalogueServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private WallpaperActivity open() {
        WallpaperActivity wa = Robolectric.buildActivity(WallpaperActivity.class, new Intent(app, WallpaperActivity.class)).setup().get();
        settle();
        return wa;
    }

    /** Opens the gallery on a fresh install and lets the first network broadcast load the catalogue. */
    private WallpaperActivity openLoaded() {
        WallpaperActivity wa = open();
        // Loading is triggered by a connectivity broadcast rather than by opening the screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> wa.trendRecycler.getAdapter() != null);
        return wa;
    }

    private static void settle() {
        // Moves the main looper's clock 500 ms, running everything due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The request runs on an io thread and reports to the main looper. */
    private static void waitUntil(BooleanSupplier condition) {
        // Up to 200 rounds of 500 ms looper time plus 25 ms real sleep, giving the io thread about
        // 5 s of real time; the final assert fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        settle();
        assertTrue(condition.getAsBoolean());
    }

    private static View item(RecyclerView list, int position) {
        // Scrolls first so the holder exists; holders only exist for laid-out positions, hence the
        // not-null check.
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no item at " + position, holder);
        return holder.itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    private static void tab(WallpaperActivity wa, int position) {
        ((ViewGroup) wa.findViewById(R.id.buttonGroup_type)).getChildAt(position).performClick();
        settle();
    }

    private String base() {
        return "http://127.0.0.1:" + server.getPort();
    }

    @Test
    public void d1_tabsSwitchAndHeaderCollapses() {
        WallpaperActivity wa = openLoaded();
        View video = wa.findViewById(R.id.rl_video), photo = wa.findViewById(R.id.rl_photo);
        assertEquals(View.GONE, photo.getVisibility());
        tab(wa, 1);
        settle();
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertEquals(View.GONE, video.getVisibility());

        ((AppBarLayout) wa.findViewById(R.id.appBarLayout)).setExpanded(false, false);
        settle();
        assertEquals(View.VISIBLE, wa.collapsingView.getVisibility());
        // Collapsing the app bar without animation shows the collapsed header and fades the
        // expanded one to near zero alpha.
        assertTrue(wa.expandingView.getAlpha() < 0.1f);

        wa.findViewById(R.id.loutBack).performClick();
        assertTrue(wa.isFinishing());
    }

    @Test
    public void d2_catalogueLoadsFromServerAndNextCheckIsADayLater() throws Exception {
        // An afternoon clock: a 12-hour time written without AM/PM reads back 12 h early.
        int hour = (int) ((System.currentTimeMillis() / 3600000) % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", ((15 - hour + 36) % 24) - 12)));
        WallpaperActivity wa = openLoaded();

        Preference prefs = new Preference(app);
        JSONObject list = new JSONObject(prefs.getString("list"));
        assertEquals("Love", list.names().getString(0));
        assertEquals(4, list.getJSONArray("Trending").length());
        // The cached base URL for videos is the server's /video path.
        assertEquals(base() + "/video", prefs.getString("url"));
        assertEquals(2, (int) prefs.getInteger("imgCnt"));
        assertEquals(1, (int) prefs.getInteger("cache"));
        long next = wa.dateFormat.parse(prefs.getString("videoNextCallDt")).getTime();
        // The next check is stored as a string read back with the activity's dateFormat; it must
        // be 24 h ahead, within one minute.
        assertEquals(new Date().getTime() + 24 * 3600000L, next, 60000);
        assertEquals(View.GONE, wa.findViewById(R.id.progressBar1).getVisibility());
        // The loading dialog exists as a ProgressDialog and has been dismissed by the time the
        // catalogue is shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void d2_dueRefreshKeepsCatalogueWhenServerHasNothingNew() throws Exception {
        openLoaded().finish();
        Preference prefs = new Preference(app);
        String list = prefs.getString("list");
        // A past date makes the refresh due on the next open.
        prefs.setString("videoNextCallDt", "20000101 13:00:00");

        WallpaperActivity wa = open();
        // The due refresh has run once the stored date changes; an unchanged "list" shows the
        // cached catalogue was kept.
        waitUntil(() -> !"20000101 13:00:00".equals(prefs.getString("videoNextCallDt")));
        assertEquals(list, prefs.getString("list"));
        assertEquals(10, wa.trendRecycler.getAdapter().getItemCount());
    }

    @Test
    public void d2_unreachableServerLeavesNoSpinnerAndRetriesNextTime() {
        String url = System.getProperty("remoteconfig.API_URL_V2");
        // Port 1 on localhost is used so the catalogue request fails; the property is restored in
        // finally.
        System.setProperty("remoteconfig.API_URL_V2", "http://127.0.0.1:1/api/catalogue");
        try {
            WallpaperActivity wa = open();
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The photo list is still set up after a failure, with the spinner and dialog gone.
            waitUntil(() -> wa.photoList.getAdapter() != null);
            assertEquals(View.GONE, wa.progressBar.getVisibility());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(new Preference(app).getString("list"));
            // Neither key is written, so the next open tries again.
            assertNull(new Preference(app).getString("videoNextCallDt"));
        } finally {
            System.setProperty("remoteconfig.API_URL_V2", url);
        }
    }

    @Test
    public void d2_offlineShowsNoConnectionMessage() {
        // With no active network the broadcast shows the check_net message instead of loading.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        WallpaperActivity wa = open();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.check_net), message.getText().toString());
        assertNull(new Preference(app).getString("list"));
    }

    @Test
    public void d2_twoNetworkBroadcastsBuildTheGridOnce() {
        WallpaperActivity wa = open();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> wa.trendRecycler.getAdapter() != null);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Ten rows and a single item decoration show the grid was built once despite two
        // broadcasts.
        assertEquals(10, wa.trendRecycler.getAdapter().getItemCount());
        assertEquals(2, wa.videoCategoryList.getAdapter().getItemCount());
        assertEquals(1, wa.photoList.getItemDecorationCount());
    }

    @Test
    public void d3_sectionedGridTileOpensPreviewOfItsVideo() {
        WallpaperActivity wa = openLoaded();
        // The trend grid interleaves headers and videos: "Love" at 0 with l1 to l4 at 1 to 4,
        // "Trending" at 5, so position 7 is t2.
        assertEquals("Love", text(item(wa.trendRecycler, 0), R.id.tvItem));
        assertEquals("Trending", text(item(wa.trendRecycler, 5), R.id.tvItem));
        item(wa.trendRecycler, 7).findViewById(R.id.relvid).performClick();

        IntentForResult preview = shadowOf(wa).getNextStartedActivityForResult();
        // Gallery taps start the preview for a result with code 9.
        assertEquals(9, preview.requestCode);
        assertEquals(PreviewSetActivity.class.getName(), preview.intent.getComponent().getClassName());
        assertEquals(base() + "/video/Trending/t2.mp4", preview.intent.getStringExtra("path"));
        assertEquals(base() + "/video/Trending/thum/t2.jpg", preview.intent.getStringExtra("thumb"));
        assertEquals("checkNum", preview.intent.getStringExtra("ContactNumber"));
        assertFalse(wa.isFinishing());
    }

    @Test
    public void d4_categoryScreenListsEveryVideoOfTheCategory() {
        WallpaperActivity wa = openLoaded();
        item(wa.collapseCategoryList, 0).findViewById(R.id.tvCategoryName).performClick();
        IntentForResult open = shadowOf(wa).getNextStartedActivityForResult();
        // A category name opens the category screen with code 50.
        assertEquals(50, open.requestCode);
        assertEquals("Love", open.intent.getStringExtra("categoryName"));

        CategoriesVideoActivity category = Robolectric.buildActivity(CategoriesVideoActivity.class, open.intent).setup().get();
        settle();
        RecyclerView grid = category.findViewById(R.id.rcvCategoryVideos);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Love", ((TextView) category.findViewById(R.id.txtCategoryTitle)).getText().toString());
        // Position 3 of Love's four-video grid is l3.
        item(grid, 3).findViewById(R.id.relvid).performClick();
        Intent preview = shadowOf(category).getNextStartedActivity();
        assertEquals(base() + "/video/Love/l3.mp4", preview.getStringExtra("path"));
    }

    @Test
    public void d5_photoTileOpensPreviewOfThePhoto() {
        WallpaperActivity wa = openLoaded();
        // Three photo tiles; position 2 is photo 2, whose number becomes the title.
        assertEquals(3, wa.photoList.getAdapter().getItemCount());
        tab(wa, 1);
        item(wa.photoList, 2).findViewById(R.id.loutImageView).performClick();

        IntentForResult preview = shadowOf(wa).getNextStartedActivityForResult();
        assertEquals(9, preview.requestCode);
        assertEquals(base() + "/photo/2.jpg", preview.intent.getStringExtra("path"));
        assertEquals(base() + "/photo/thum/2.jpg", preview.intent.getStringExtra("thumb"));
        assertEquals("2", preview.intent.getStringExtra("title"));
        assertEquals(".jpg", preview.intent.getStringExtra("ext"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void d6_selectedImageIsCroppedTo9by16AndPreviewed() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.jpg");
        // A 400x300 source; a 9:16 crop at full height is 300 * 9 / 16 = 168.75 px wide, stored as
        // 168.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        WallpaperActivity wa = open();
        tab(wa, 1);
        wa.findViewById(R.id.txtSelectImage).performClick();
        IntentForResult pick = shadowOf(wa).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returns the picked file's URI as the image picker's result.
        shadowOf(wa).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        IntentForResult crop = shadowOf(wa).getNextStartedActivityForResult();
        // The pick result opens the cropper with code 203; its button1 confirms the crop and its
        // result is passed back.
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(wa).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent preview = shadowOf(wa).getNextStartedActivity();
        assertEquals(PreviewSetActivity.class.getName(), preview.getComponent().getClassName());
        String path = preview.getStringExtra("path");
        // The cropped image is written to a file whose path contains "fromGallery", and the
        // gallery closes after starting the preview.
        assertTrue(path, path.contains("fromGallery"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        try (FileInputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(168, size.outWidth);
        assertEquals(300, size.outHeight);
        assertTrue(wa.isFinishing());
    }

    @Test
    public void d7_minePanelListsAContactsThemeAndOpensItsPreview() {
        SystemProviders.register();
        SystemProviders.addContact("Ann Lee", false, "555-0101");
        // Gives the contact a stored theme path so the mine panel lists them.
        app.getSharedPreferences("VideoSave", 0).edit().putString("555-0101", "/themes/t1.mp4").commit();
        WallpaperActivity wa = open();
        wa.findViewById(R.id.loutMine).performClick();
        settle();
        assertEquals(View.VISIBLE, wa.mineLayout.getVisibility());
        assertEquals(View.VISIBLE, wa.currentUseText.getVisibility());
        View tile = item(wa.currentContList, 0);
        assertEquals("Ann Lee", text(tile, R.id.nameTV));
        assertEquals("555-0101", text(tile, R.id.numberTV));
        tile.findViewById(R.id.relMainView).performClick();

        IntentForResult contact = shadowOf(wa).getNextStartedActivityForResult();
        // A contact tile opens the contact's theme screen with code 30, passing path, number and
        // name.
        assertEquals(30, contact.requestCode);
        assertEquals("/themes/t1.mp4", contact.intent.getStringExtra("VideoPath"));
        assertEquals("555-0101", contact.intent.getStringExtra("ContNumber"));
        assertEquals("Ann Lee", contact.intent.getStringExtra("ContName"));

        // Its theme removed there: the panel empties, header included.
        app.getSharedPreferences("VideoSave", 0).edit().clear().commit();
        shadowOf(wa).receiveResult(contact.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(0, wa.currentContList.getAdapter().getItemCount());
        assertEquals(View.GONE, wa.currentUseText.getVisibility());

        // Back first closes the open panel and keeps the gallery open.
        wa.onBackPressed();
        assertEquals(View.INVISIBLE, wa.mineLayout.getVisibility());
        assertFalse(wa.isFinishing());
    }

    @Test
    public void contactChosenInMinePanelGetsTheNextPickedTheme() {
        app.getSharedPreferences("VideoSave", 0).edit().putString("555-0101", "/themes/t1.mp4").commit();
        WallpaperActivity wa = openLoaded();
        wa.findViewById(R.id.loutMine).performClick();
        item(wa.currentContList, 0).findViewById(R.id.relMainView).performClick();
        IntentForResult contact = shadowOf(wa).getNextStartedActivityForResult();
        // Result code 902 with a number selects that contact; the panel closes and the next tile
        // tap carries the number to the preview.
        shadowOf(wa).receiveResult(contact.intent, 902, new Intent().putExtra("ContactNumber", "555-0101"));
        settle();
        assertEquals(View.INVISIBLE, wa.mineLayout.getVisibility());

        item(wa.trendRecycler, 2).findViewById(R.id.relvid).performClick();
        Intent preview = shadowOf(wa).getNextStartedActivity();
        assertEquals("555-0101", preview.getStringExtra("ContactNumber"));
        // With a contact chosen, the gallery finishes after starting the preview.
        assertTrue(wa.isFinishing());
    }

    @Test
    public void minePanelLeavesOutBlurEntries() {
        // A key ending in "_blur" marks the blur flag of an entry and is not listed as a contact,
        // so only one number appears.
        app.getSharedPreferences("VideoSave", 0).edit().putString("555-0101", "/themes/1_blur.jpg")
                .putString("555-0101_blur", "true").commit();
        WallpaperActivity wa = open();
        assertEquals(1, wa.currentContList.getAdapter().getItemCount());
        assertEquals("555-0101", wa.contactNumbers.get(0));
    }

    @Test
    public void offlineTapForAContactKeepsTheGalleryOpen() {
        WallpaperActivity wa = openLoaded();
        // A contact is targeted and the network then removed; the tap starts nothing and the
        // gallery stays.
        wa.homeAdapter.setNumber("555-0101");
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        item(wa.trendRecycler, 2).findViewById(R.id.relvid).performClick();
        assertNull(shadowOf(wa).getNextStartedActivity());
        assertFalse(wa.isFinishing());
    }
}
