package com.vtechhub.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.Pair;
import app.playback.MediaPlayer;
import app.ui.EpgRefreshTask;
import app.ui.UiUpdater;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs B1-B9: home, sections, favourites and recent, the Live TV preview, details, series, EPG, refresh, info and images. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class BrowsingJobsTest {
    private AppHarness app;
    private final List<String> down = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        // Restores every failing path before the harness closes, so the next test starts against a
        // fully working server.
        for (String prefix : down) {
            StandInServer.unavailable(prefix, false);
        }
        app.close();
    }

    /**
     * Makes every request under prefix fail and remembers the prefix for tearDown.
     */
    private void down(String prefix) {
        down.add(prefix);
        StandInServer.unavailable(prefix, true);
    }

    /**
     * Names of the items actually drawn. visibleItems holds every match of the current filter, but
     * only the first itemLimit are shown, so the count is the smaller of the two: 40 movies under
     * a limit of 24 give 24 names.
     */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        int count = Math.min(app.activity.itemLimit, app.activity.visibleItems.size());
        for (int i = 0; i < count; i++) {
            names.add(app.activity.visibleItems.get(i).optString("name"));
        }
        return names;
    }

    /**
     * Breadth-first walk from the decor view that returns the first EditText found, which these
     * tests treat as the section's search field; a screen without one fails with its name.
     */
    private EditText search() {
        List<View> views = new ArrayList<>();
        views.add(app.activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof EditText) {
                return (EditText) view;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        throw new AssertionError("No search field on " + app.activity.screen);
    }

    /**
     * Waits, within the harness limit, until a preview player exists and reports that it is
     * playing.
     */
    private boolean previewPlaying() {
        return app.waitFor(() -> app.activity.previewPlayer != null && app.activity.previewPlayer.isPlaying());
    }

    @Test
    public void homeTilesOpenTheSectionsTheirTabsAndReloadFromThePanel() {
        app.signedIn(false);
        app.open("MOVIES");
        assertEquals("Movies", app.activity.currentSection);
        assertTrue(app.texts().contains("24 of 40"));
        app.click("RELOAD");
        // RELOAD goes through a fresh load, so the wait needs both all 40 items and the return to
        // the home screen before "24 of 40" is checked again.
        assertTrue(app.waitFor(() -> app.activity.items.length() == 40 && "home".equals(app.activity.screen)));
        assertTrue(app.texts().contains("24 of 40"));
        app.open("WEB SERIES");
        assertEquals(List.of("Night Shift Diaries", "Pixel Kitchen"), shown());
        app.open("CATCH-UP");
        assertEquals(12, app.activity.visibleItems.size());
        app.click("HOME");
        assertEquals("dashboard", app.activity.screen);
    }

    @Test
    public void aSectionSearchesAsYouTypeGrowsByTwentyFourAndRemembersTheFocus() {
        app.signedIn(false);
        app.open("MOVIES");
        // HAR matches "Iron Harbor" and "Hard Target", so the filter ignores case; with only two
        // matches there is no MORE button.
        search().setText("HAR");
        assertEquals(List.of("Iron Harbor", "Hard Target"), shown());
        assertNull(app.find("MORE"));
        search().setText("");
        assertEquals(24, shown().size());
        // MORE is focused before it is pressed so the focus rule can be checked: when the page
        // grows from 24 to 40 items, focus moves to the first new card, at index 24.
        assertTrue(app.find("MORE").requestFocus());
        app.click("MORE");
        assertEquals(40, shown().size());
        assertTrue(app.texts().contains("40 of 40"));
        assertNull(app.find("MORE"));
        assertEquals(cardTag(24), focusedTag());
        // focusMemory entry 5 is a Pair whose first is the sixth card's view. Focusing it before
        // leaving lets the test check that reopening Movies puts focus back on that card while the
        // list returns to 24 items.
        assertTrue(((View) ((Pair) app.activity.focusMemory.get(5)).first).requestFocus());
        app.click("HOME");
        app.open("MOVIES");
        assertEquals(24, shown().size());
        assertEquals(cardTag(5), focusedTag());
    }

    private String cardTag(int index) {
        // The tag a card view carries for the item at index in visibleItems: the literal v375
        // prefix, the section name and the item's stream_id, joined by bars.
        return "v375|Movies|" + app.activity.visibleItems.get(index).optString("stream_id");
    }

    private Object focusedTag() {
        // Tag of the view that holds focus in the activity window, or null when nothing is
        // focused.
        View focused = app.activity.getWindow().getDecorView().findFocus();
        return focused != null ? focused.getTag() : null;
    }

    @Test
    public void favouritesAndRecentlyWatchedSurviveARestart() {
        // Signing in with remember set lets the relaunch below go straight to the dashboard, so
        // favourites and recents have to come back from stored preferences.
        app.signedIn(true);
        app.open("MOVIES");
        app.click("Iron Harbor");
        app.click("ADD TO FAVOURITES");
        assertTrue(app.texts().contains("REMOVE FAVOURITE"));
        app.click("BACK");
        app.open("SERIES");
        // Opening a series' episodes counts as watching it; this is what later puts Harbor Lights
        // in the Series section's recently watched list.
        app.click("Harbor Lights");
        assertTrue(app.waitForScreen("episodes"));
        // Builds a new MainActivity on the same preferences, which stands in for a restart.
        app.launch();
        assertTrue(app.waitForScreen("dashboard"));
        app.open("MOVIES");
        app.click("Favourites");
        assertEquals(List.of("Iron Harbor"), shown());
        app.open("SERIES");
        app.click("Recently watched");
        assertEquals(List.of("Harbor Lights"), shown());
    }

    @Test
    public void liveTvPreviewsOnItsOwnPlayerFallsBackToHlsShowsTheGuideAndStopsOnLeaving() {
        app.signedIn(false);
        app.open("LIVE TV");
        assertTrue(previewPlaying());
        MediaPlayer first = app.activity.previewPlayer;
        // With the .ts path for stream 102 failing, pressing Beacon TV must stop the first preview
        // and still leave a playing preview, while the full player stays null.
        down("/live/demo/demo123/102.ts");
        app.click("Beacon TV");
        assertFalse(first.isPlaying());
        assertTrue(previewPlaying());
        assertNull(app.activity.player);
        // The guide lines arrive from a background load, so the test waits for "● ON NOW" before
        // it checks for NEXT.
        assertTrue(app.waitFor(() -> app.texts().stream().anyMatch(text -> text.startsWith("● ON NOW"))));
        assertTrue(app.texts().stream().anyMatch(text -> text.startsWith("NEXT")));
        MediaPlayer preview = app.activity.previewPlayer;
        // Leaving for HOME must release the preview: the field is cleared and the old player has
        // stopped.
        app.click("HOME");
        assertNull(app.activity.previewPlayer);
        assertFalse(preview.isPlaying());
    }

    @Test
    public void movieDetailsOfferPlayOrResumeAndTheFavourite() {
        app.signedIn(false);
        app.open("MOVIES");
        app.click("Iron Harbor");
        assertEquals("details", app.activity.screen);
        assertTrue(app.texts().contains("PLAY"));
        assertNull(app.find("RESUME"));
        // Stores 60 s of progress under "progress_" plus the stream URL, the key the details
        // screen reads to offer RESUME; reopening the details picks it up.
        String url = app.server.url() + "/movie/demo/demo123/1001.mp4";
        app.preferences().edit().putLong("progress_" + url, 60000L).commit();
        app.click("BACK");
        app.click("Iron Harbor");
        app.click("RESUME");
        // Starting playback records the movie in recent_Movies as a JSON array of stream ids.
        assertEquals("[\"1001\"]", app.preferences().getString("recent_Movies", ""));
        assertEquals("player", app.activity.screen);
        // Playback must seek to the stored 60000 ms once the player has loaded.
        assertTrue(app.waitFor(() -> app.activity.player.getCurrentPosition() >= 60000L));
        app.click("\u2190 BACK");
        app.click("Iron Harbor");
        // RESTART plays from the start and resets the stored progress to 0.
        app.click("RESTART");
        assertTrue(app.waitFor(() -> app.activity.player.isPlaying()));
        assertTrue(app.activity.player.getCurrentPosition() < 60000L);
        assertEquals(0L, app.preferences().getLong("progress_" + url, 0L));
    }

    @Test
    public void aSeriesShowsItsSeasonsAndEpisodes() {
        app.signedIn(false);
        app.open("SERIES");
        // Opening the TV SHOWS tab makes it the current section; BACK from the episodes screen
        // must return to that same section.
        app.open("TV SHOWS");
        app.click("Harbor Lights");
        assertTrue(app.waitForScreen("episodes"));
        assertTrue(app.texts().containsAll(List.of("SEASONS & EPISODES", "Season 1", "Season 2", "Arrival", "Low Tide")));
        // Choosing a season replaces the episode list, so season 1's "Arrival" must no longer be
        // shown.
        app.click("Season 2");
        assertTrue(app.texts().containsAll(List.of("Return", "High Water")));
        assertFalse(app.texts().contains("Arrival"));
        app.click("Fog Bank");
        assertTrue(app.texts().contains("S2 E2   •   00:48:00"));
        assertNotNull(app.find("PLAY EPISODE"));
        app.click("← BACK");
        assertEquals("home", app.activity.screen);
        assertEquals("TV Shows", app.activity.currentSection);
    }

    @Test
    public void theChannelGuideShowsDecodedTitlesAndGoesBackToTheChannels() {
        app.signedIn(false);
        app.open("LIVE TV");
        app.click("Beacon TV");
        app.click("EPG");
        assertTrue(app.waitForScreen("epg"));
        // Opening the guide screen releases the Live TV preview.
        assertNull(app.activity.previewPlayer);
        assertTrue(app.texts().contains("Beacon TV"));
        // The titles come base64-encoded; the one on air, whatever the hour, shows decoded.
        assertTrue(app.texts().toString(), app.texts().stream().anyMatch(List.of("Morning Show", "Quiz Time",
                "Lunch Kitchen", "Afternoon Movie", "Family Hour", "Drama Tonight", "Late Talk", "Night Cinema")::contains));
        app.click("←  Back to channels");
        assertEquals("home", app.activity.screen);
        // With the short-EPG call failing, the next EPG press must stay on home and report the
        // panel's 503 in a toast.
        down("/player_api.php?username=demo&password=demo123&action=get_short_epg");
        app.click("EPG");
        assertTrue(app.waitFor(() -> "EPG unavailable: Panel HTTP 503".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("home", app.activity.screen);
    }

    @Test
    public void refreshAllContentReportsEachSectionAndMayRunAgain() {
        app.signedIn(false);
        app.click("REFRESH CONTENT");
        assertEquals("global_refresh", app.activity.screen);
        assertTrue(app.waitForText("All content updated"));
        // Each of the three sections reports its own "Updated" row.
        assertEquals(3, app.texts().stream().filter("Updated"::equals).count());
        // Failing only get_series makes the second run keep the old series list; refreshRunning
        // being false afterwards lets a third run start.
        down("/player_api.php?username=demo&password=demo123&action=get_series");
        app.click("RETURN TO HOME");
        app.click("REFRESH CONTENT");
        assertTrue(app.waitForText("Updated; kept the existing SERIES"));
        assertTrue(app.texts().contains("Kept existing"));
        assertFalse(app.activity.refreshRunning);
    }

    @Test
    public void theInfoDialogShowsTheAccountAndImagesArrive() throws Exception {
        app.signedIn(false);
        app.click("ACCOUNT & INFO");
        // exp_date holds seconds since the epoch, so it is multiplied by 1000 and formatted with
        // the dialog's pattern in the default locale.
        long expiry = Long.parseLong(app.activity.accountInfo.getString("exp_date"));
        String date = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(expiry * 1000L));
        assertTrue(app.texts().contains("Expires: " + date));
        assertTrue(app.texts().contains("Username: demo"));
        app.click("CLOSE");
        app.open("LIVE TV");
        // focusMemory entry 0 is the first Live TV row, a LinearLayout whose first child is the
        // logo ImageView, which gets a drawable once the image load finishes.
        LinearLayout row = (LinearLayout) ((Pair) app.activity.focusMemory.get(0)).first;
        assertTrue(app.waitFor(() -> ((ImageView) row.getChildAt(0)).getDrawable() != null));
        app.open("MOVIES");
        LinearLayout card = (LinearLayout) ((Pair) app.activity.focusMemory.get(0)).first;
        ImageView poster = (ImageView) card.getChildAt(0);
        assertTrue(app.waitFor(() -> poster.getDrawable() != null));
        // The poster's tag is its image URL, the key under which imageCache keeps the loaded
        // bitmap.
        assertNotNull(app.activity.imageCache.get((String) poster.getTag()));
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void theSortDialogAppliesItsThreeOrdersAndMarksTheOneInUse() {
        app.signedIn(false);
        app.open("MOVIES");
        // The panel's own order, before any sort is chosen.
        assertEquals(List.of("Iron Will", "Black Ice", "Burning Bridge"), shown().subList(0, 3));
        app.click("SORT");
        app.click("Title A–Z");
        assertEquals(List.of("Black Ice", "Blind Spot", "Broken Arrow"), shown().subList(0, 3));
        app.click("SORT");
        // In the reopened dialog, the ✓ sits in the second child of the row two levels above the
        // option's label, which marks the order in use.
        assertEquals("✓", ((TextView) ((ViewGroup) app.find("Title A–Z").getParent().getParent()).getChildAt(1)).getText().toString());
        app.click("Title Z–A");
        assertEquals(List.of("Zero Hour", "Vanishing Act", "Thunder Road"), shown().subList(0, 3));
    }

    @Test
    public void aFavouriteToggledTwiceIsGone() {
        app.signedIn(false);
        app.open("LIVE TV");
        assertTrue(previewPlaying());
        // FAVOURITE on Live TV acts on the channel being previewed, the first one, Aurora TV.
        app.click("FAVOURITE");
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        app.click("Favourites");
        assertEquals(List.of("Aurora TV"), shown());
        assertTrue(app.texts().contains("\u2665"));
        app.click("FAVOURITE");
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertFalse(app.texts().contains("\u2665"));
        // A second toggle removes it, so the Favourites filter shows nothing.
        app.click("Favourites");
        assertEquals(List.of(), shown());
    }

    @Test
    public void programmeTimesAreReadFromTimestampsOrLocalText() throws Exception {
        JSONObject stamped = new JSONObject().put("start_timestamp", "1700000000").put("stop_timestamp", "1700003600")
                .put("start", "garbage");
        // When timestamps are present they take priority, and the unparseable "start" text is
        // ignored.
        assertEquals(1700000000L, MainActivity.parseProgrammeTime(stamped, true));
        assertEquals(1700003600L, MainActivity.parseProgrammeTime(stamped, false));
        long local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-03-01 20:30:00").getTime() / 1000L;
        JSONObject text = new JSONObject().put("start", "2026-03-01 20:30:00").put("end", "2026-03-01 22:00:00");
        assertEquals(local, MainActivity.parseProgrammeTime(text, true));
        // Without timestamps the text is read as local time: 20:30 to 22:00 is 90 minutes, which
        // gives the end as start plus 5400 s. An object with neither field gives 0.
        assertEquals(local + 5400L, MainActivity.parseProgrammeTime(text, false));
        assertEquals(0L, MainActivity.parseProgrammeTime(new JSONObject(), true));
        assertEquals("Morning Show", MainActivity.decodeBase64Text("TW9ybmluZyBTaG93"));
    }

    @Test
    public void aStalePreviewResultIsDropped() throws Exception {
        app.signedIn(false);
        app.open("LIVE TV");
        assertTrue(previewPlaying());
        // Request number of the first preview; pressing Cobalt TV starts a newer request, so
        // results carrying this number are stale.
        int stale = app.activity.previewRequest;
        JSONObject aurora = app.activity.visibleItems.get(0);
        app.click("Cobalt TV");
        assertTrue(previewPlaying());
        MediaPlayer current = app.activity.previewPlayer;
        FrameLayout frame = app.activity.previewFrame;
        // A UiUpdater built with the stale number must leave the current preview player in place.
        new UiUpdater(stale, app.activity, aurora, frame, 2).run();
        assertSame(current, app.activity.previewPlayer);
        int rows = app.activity.previewEpg.getChildCount();
        JSONObject listing = new JSONObject().put("epg_listings", new JSONArray().put(new JSONObject().put("title", "U3RhbGU=")));
        // A guide refresh with the stale number must add no rows, and nothing from its listing may
        // appear.
        new EpgRefreshTask(stale, app.activity, "101", app.activity.previewEpg, listing, false, aurora).run();
        assertEquals(rows, app.activity.previewEpg.getChildCount());
        assertFalse(app.texts().contains("Stale"));
    }

    @Test
    public void aSectionThatFailsToLoadReturnsWithItsMessage() {
        app.signedIn(false);
        app.open("MOVIES");
        // With the VOD stream list failing, RELOAD must return to home and keep Movies as the
        // section, show the panel error as a toast and show the empty-category message.
        down("/player_api.php?username=demo&password=demo123&action=get_vod_streams");
        app.click("RELOAD");
        assertTrue(app.waitForScreen("home"));
        assertEquals("Panel HTTP 503", ShadowToast.getTextOfLatestToast());
        assertEquals("Movies", app.activity.currentSection);
        assertTrue(app.texts().contains("No items in this category."));
    }
}
