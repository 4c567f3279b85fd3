/*
 * Covers the Catch-up section and its dialog over the live player: choosing channels, day tabs,
 * programme lists, timeshift replays and the automatic move to the next programme. Every test
 * starts signed in, and tearDown restores both paths that tests may make fail before it closes the
 * harness. Expected replay URLs are rebuilt from local midnight using the timeshift path layout.
 * The player's current URI is read from MediaPlayer's private mediaItem field by reflection.
 * Dialog lists are found by climbing up from a known label, so the helpers depend on how the
 * dialog nests its LinearLayouts.
 */
package com.vtechhub.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.MediaItem;
import app.playback.MediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs D1-D4: the catch-up dialog, the programme guide, replays and the next replay, the item menu's modes. */
@RunWith(RobolectricTestRunner.class)
public class CatchupJobsTest {
    /**
     * Programme history request for stream 138, which d4 shows to be Metro News; the dropped-load
     * test makes it fail.
     */
    private static final String METRO_NEWS_HISTORY = "/player_api.php?username=demo&password=demo123&action=get_simple_data_table&stream_id=138";

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.signedIn(false);
    }

    @After
    public void tearDown() {
        // Restores the whole player_api prefix and the Metro News history, whichever of them a
        // test turned off.
        StandInServer.unavailable("/player_api.php", false);
        StandInServer.unavailable(METRO_NEWS_HISTORY, false);
        app.close();
    }

    /** A channel of the Catch-up section: the first press lists its replays of today beside the channels. */
    private void choose(String name) {
        app.click(name);
        // The replay rows come from a background load, so the test waits for the first label
        // starting with REPLAY.
        assertTrue(app.texts().toString(), app.waitFor(() -> app.texts().stream().anyMatch(text -> text.startsWith("REPLAY"))));
    }

    /** The catch-up dialog over the channel's live player: a channel of the Catch-up section pressed twice. */
    private void openCatchup(String name) {
        app.open("CATCH-UP");
        choose(name);
        app.click(name);
        assertTrue(app.texts().toString(), app.waitForText("Choose a programme to replay"));
    }

    private String playing() throws Exception {
        // The URI comes from the player's private mediaItem field, read by reflection, and
        // reflects the item last handed to the player.
        Field item = MediaPlayer.class.getDeclaredField("mediaItem");
        item.setAccessible(true);
        return ((MediaItem) item.get(app.activity.player)).uri;
    }

    private boolean ready() {
        // Waits until a player exists and reports playback state 3.
        return app.waitFor(() -> app.activity.player != null && app.activity.player.getPlaybackState() == 3);
    }

    /** The timeshift path of a programme that starts minutes after local midnight daysBack days ago. */
    private String timeshift(String streamId, long length, int daysBack, long minutesAfterMidnight) {
        // For example, stream 101 with length 60, daysBack 1 and 900 minutes gives
        // "/timeshift/demo/demo123/60/<yesterday>:15-00/101.ts"; the pattern writes 15:00 as 15-00
        // after a colon.
        ZonedDateTime start = midnight(daysBack).plusMinutes(minutesAfterMidnight);
        return app.server.url() + "/timeshift/demo/demo123/" + length + "/"
                + start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")) + "/" + streamId + ".ts";
    }

    private static ZonedDateTime midnight(int daysBack) {
        // Start of the day in the system zone, so "days back" means local calendar days, as the
        // app counts them.
        return LocalDate.now().minusDays(daysBack).atStartOfDay(ZoneId.systemDefault());
    }

    /** The rows a list of the dialog holds, by the list that holds the view showing text. */
    private static LinearLayout listOf(TextView view) {
        View child = view;
        // Climbs until the parent is a LinearLayout whose own parent is not one, which is the list
        // held directly by a scroll view (as d1's cast to HorizontalScrollView shows).
        while (!(child.getParent() instanceof LinearLayout) || ((View) child.getParent()).getParent() instanceof LinearLayout) {
            child = (View) child.getParent();
        }
        return (LinearLayout) child.getParent();
    }

    private static List<String> texts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row is either a plain TextView or a group whose second child holds its label.
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private LinearLayout programmes() {
        TextView status = app.find("Choose a programme to replay");
        ViewGroup panel = (ViewGroup) status.getParent();
        // The programme list is the first child of the view that follows the status label in its
        // panel.
        return (LinearLayout) ((ViewGroup) panel.getChildAt(panel.indexOfChild(status) + 1)).getChildAt(0);
    }

    @Test
    public void d1CatchUpDialogOverTheLivePlayerReplaysTheChosenProgramme() throws Exception {
        openCatchup("Aurora TV");
        assertEquals("player", app.activity.screen);
        // The dialog opens over the live stream of channel 101.
        assertEquals(app.server.url() + "/live/demo/demo123/101.ts", playing());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("ORBIT  |  CATCH-UP TV", "ALL", "Entertainment", "News", "Sports",
                "Aurora TV", "Football Live", "TODAY", "YESTERDAY")));
        // The day strip scrolls to the day chosen.
        HorizontalScrollView days = (HorizontalScrollView) listOf(app.find("YESTERDAY")).getParent();
        List<String> labels = texts(listOf(app.find("YESTERDAY")));
        app.click(labels.get(labels.size() - 1));
        // Moving the clock on and drawing once lets the day strip lay out and scroll to the last
        // tab, so scrollX rises above 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        days.getRootView().draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertTrue(days.getScrollX() > 0);
        app.click("YESTERDAY");
        app.click("Lunch Kitchen");
        // Lunch Kitchen yesterday runs for 60 minutes from 15:00, which gives a 3600000 ms
        // duration once the replay is ready.
        assertEquals(timeshift("101", 60, 1, 15 * 60), playing());
        assertEquals("Catch-up", app.activity.playerSection);
        assertTrue(ready());
        assertEquals(3600000L, app.activity.player.getDuration());
        app.click("X  CLOSE");
        assertNull(app.find("ORBIT  |  CATCH-UP TV"));
    }

    @Test
    public void d2TheCatchUpSectionListsTodaysReplaysNewestFirstAndPlaysOne() throws Exception {
        app.open("CATCH-UP");
        choose("World News");
        assertEquals("home", app.activity.screen);
        // Row labels read "REPLAY  •  " followed by the start; only the part after the prefix is
        // kept.
        String replay = "REPLAY  \u2022  ";
        List<String> starts = new ArrayList<>();
        for (String text : app.texts()) {
            if (text.startsWith(replay)) {
                starts.add(text.substring(replay.length()));
            }
        }
        String today = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
        assertTrue(starts.toString(), starts.stream().allMatch(start -> start.startsWith(today)));
        List<String> newestFirst = new ArrayList<>(starts);
        // All starts share today's date, so sorting the strings in descending order checks that
        // the rows run newest first.
        newestFirst.sort(Collections.reverseOrder());
        assertEquals(newestFirst, starts);
        TextView earliest = app.find(replay + starts.get(starts.size() - 1));
        ((View) earliest.getParent()).performClick();
        assertEquals("Catch-up", app.activity.playerSection);
        assertEquals(timeshift("137", 60, 0, 0), playing());
        assertTrue(ready());
    }

    @Test
    public void d3AtTheEndOfAReplayTheNextProgrammePlays() throws Exception {
        app.open("CATCH-UP");
        choose("Aurora TV");
        // PLAY on the Catch-up section plays the channel live; the player's CATCH-UP opens the dialog.
        app.click("PLAY");
        app.click("CATCH-UP");
        assertTrue(app.waitForText("Choose a programme to replay"));
        app.click("YESTERDAY");
        app.click("Lunch Kitchen");
        assertTrue(ready());
        // Moving 61 minutes past the start of the 60-minute replay ends it; the next programme, at
        // 16:00 yesterday for 120 minutes, must start by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        String next = timeshift("101", 120, 1, 16 * 60);
        assertTrue(playing(), app.waitFor(() -> {
            try {
                return next.equals(playing());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        // archiveEndTime is that programme's end in epoch seconds: 16:00 plus 2 h, which is 18:00
        // yesterday.
        assertEquals(midnight(1).plusHours(18).toEpochSecond(), app.activity.archiveEndTime);
        assertTrue(ready());
        assertEquals(7200000L, app.activity.player.getDuration());
    }

    @Test
    public void d4TheChannelActionsOfTheCatchUpSection() throws Exception {
        // Live TV's preview moves lastIndex on; a catch-up channel (MenuTask 1) lists today again.
        app.click("LIVE TV");
        assertTrue(app.waitFor(() -> app.activity.previewPlayer != null));
        assertNotEquals(0, app.activity.lastIndex);
        app.click("CATCH-UP");
        choose("Metro News");
        assertEquals(0, app.activity.lastIndex);
        app.click("FAVOURITE");
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertTrue(app.texts().contains("\u2665"));
        // PLAY plays the channel live, switches to Live TV and records 138 as that section's
        // recent item.
        app.click("PLAY");
        assertEquals(app.server.url() + "/live/demo/demo123/138.ts", playing());
        assertEquals("Live TV", app.activity.currentSection);
        assertEquals("[\"138\"]", app.preferences().getString("recent_Live TV", ""));
    }

    @Test
    public void onlyChannelsWithAnArchiveAreListedInTheirCategory() {
        openCatchup("World News");
        // ALL lists these twelve channels in this order, and the category tabs narrow it to six
        // news and two sports channels.
        List<String> all = texts(listOf(app.find("World News")));
        assertEquals(List.of("Aurora TV", "Beacon TV", "Cobalt TV", "Delta TV", "World News", "Metro News", "Business Today",
                "Global Report", "Weather Now", "City Desk", "Sports Arena 1", "Football Live"), all);
        app.click("News");
        assertEquals(List.of("World News", "Metro News", "Business Today", "Global Report", "Weather Now", "City Desk"),
                texts(listOf(app.find("World News"))));
        app.click("Sports");
        assertEquals(List.of("Sports Arena 1", "Football Live"), texts(listOf(app.find("Football Live"))));
    }

    @Test
    public void dayTabsReachBackToTheArchiveAndADayIsACalendarDay() throws Exception {
        openCatchup("Weather Now");
        // Weather Now offers only two day tabs, while Aurora TV offers four.
        assertEquals(List.of("TODAY", "YESTERDAY"), texts(listOf(app.find("YESTERDAY"))));
        app.click("Aurora TV");
        assertTrue(app.waitForText("Choose a programme to replay"));
        List<String> days = texts(listOf(app.find("YESTERDAY")));
        assertEquals(4, days.size());
        JSONArray listings = app.activity.dataStore.getSimpleDataTable("101").getJSONArray("epg_listings");
        for (int daysBack : new int[]{1, 3}) {
            app.click(days.get(daysBack));
            List<String> titles = texts(programmes());
            List<String> expected = new ArrayList<>();
            // Listings are taken last to first and kept only when their start falls on that local
            // date, with titles base64-decoded; the day's list must match this exactly.
            for (int i = listings.length() - 1; i >= 0; i--) {
                JSONObject listing = listings.getJSONObject(i);
                Instant start = Instant.ofEpochSecond(listing.getLong("start_timestamp"));
                if (start.atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now().minusDays(daysBack))) {
                    expected.add(new String(java.util.Base64.getDecoder().decode(listing.getString("title")), "UTF-8"));
                }
            }
            assertEquals(days.get(daysBack), expected, titles);
        }
    }

    @Test
    public void theNextProgrammeMustHaveBegunAndItsLookupMayFail() throws Exception {
        openCatchup("World News");
        // The programme on air now: its replay ends at now, and the one after it has not begun.
        programmes().getChildAt(0).performClick();
        assertTrue(ready());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.activity.player.getDuration() + 1000));
        assertTrue(app.waitFor(() -> "No next recording available".equals(ShadowToast.getTextOfLatestToast())));

        app.click("YESTERDAY");
        programmes().getChildAt(0).performClick();
        assertTrue(ready());
        // Failing every player_api call makes the next-programme lookup fail after yesterday's
        // first replay ends.
        StandInServer.unavailable("/player_api.php", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.activity.player.getDuration() + 1000));
        assertTrue(app.waitFor(() -> "Unable to load the next recording".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aLoadForAChannelNoLongerSelectedIsDropped() {
        // Metro News history fails, so choosing it shows an error while Aurora TV's earlier load
        // may still return.
        StandInServer.unavailable(METRO_NEWS_HISTORY, true);
        app.open("CATCH-UP");
        choose("Aurora TV");
        app.click("Aurora TV");
        app.click("Metro News");
        assertTrue(app.waitForText("Programme history unavailable"));
        // Time for the first channel's load to come back, which must change nothing.
        long end = System.currentTimeMillis() + 1500;
        // Runs the main looper for about 1.5 s, enough for the earlier load to come back; the
        // condition is only the clock.
        app.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(app.texts().toString(), app.texts().contains("Morning Show"));
        assertNull(app.find("Choose a programme to replay"));
    }
}
