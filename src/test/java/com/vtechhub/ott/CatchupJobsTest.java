package com.vtechhub.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.playback.MediaPlayer;
import app.ui.MenuTask;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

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
    private static final String METRO_NEWS_HISTORY = "/player_api.php?username=demo&password=demo123&action=get_simple_data_table&stream_id=138";

    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.signedIn(false);
    }

    @After
    public void tearDown() {
        StandInServer.unavailable("/player_api.php", false);
        StandInServer.unavailable(METRO_NEWS_HISTORY, false);
        app.close();
    }

    private JSONObject channel(String streamId) {
        for (int i = 0; i < app.activity.items.length(); i++) {
            JSONObject channel = app.activity.items.optJSONObject(i);
            if (streamId.equals(channel.optString("stream_id"))) {
                return channel;
            }
        }
        throw new AssertionError("No channel " + streamId);
    }

    /** The catch-up action on a channel, as the item menu runs it (MenuTask 1). */
    private void openCatchup(String streamId) {
        new MenuTask(app.activity, channel(streamId), 1).invoke();
        assertTrue(app.texts().toString(), app.waitForText("Choose a programme to replay"));
    }

    private String playing() throws Exception {
        Field item = MediaPlayer.class.getDeclaredField("mediaItem");
        item.setAccessible(true);
        return ((t.y_2) item.get(app.activity.player)).uri;
    }

    private boolean ready() {
        return app.waitFor(() -> app.activity.player != null && app.activity.player.getPlaybackState() == 3);
    }

    /** The timeshift path of a programme that starts minutes after local midnight daysBack days ago. */
    private String timeshift(String streamId, long length, int daysBack, long minutesAfterMidnight) {
        ZonedDateTime start = midnight(daysBack).plusMinutes(minutesAfterMidnight);
        return app.server.url() + "/timeshift/demo/demo123/" + length + "/"
                + start.format(DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm")) + "/" + streamId + ".ts";
    }

    private static ZonedDateTime midnight(int daysBack) {
        return LocalDate.now().minusDays(daysBack).atStartOfDay(ZoneId.systemDefault());
    }

    /** The rows a list of the dialog holds, by the list that holds the view showing text. */
    private static LinearLayout listOf(TextView view) {
        View child = view;
        while (!(child.getParent() instanceof LinearLayout) || ((View) child.getParent()).getParent() instanceof LinearLayout) {
            child = (View) child.getParent();
        }
        return (LinearLayout) child.getParent();
    }

    private static List<String> texts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            texts.add(row instanceof TextView ? ((TextView) row).getText().toString()
                    : ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString());
        }
        return texts;
    }

    private LinearLayout programmes() {
        TextView status = app.find("Choose a programme to replay");
        ViewGroup panel = (ViewGroup) status.getParent();
        return (LinearLayout) ((ViewGroup) panel.getChildAt(panel.indexOfChild(status) + 1)).getChildAt(0);
    }

    @Test
    public void d1CatchUpDialogOverTheLivePlayerReplaysTheChosenProgramme() throws Exception {
        openCatchup("101");
        assertEquals("player", app.activity.screen);
        assertEquals(app.server.url() + "/live/demo/demo123/101.ts", playing());
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.containsAll(List.of("ORBIT  |  CATCH-UP TV", "ALL", "Entertainment", "News", "Sports",
                "Aurora TV", "Football Live", "TODAY", "YESTERDAY")));
        app.click("YESTERDAY");
        app.click("Lunch Kitchen");
        assertEquals(timeshift("101", 60, 1, 15 * 60), playing());
        assertEquals("Catch-up", app.activity.category2);
        assertTrue(ready());
        assertEquals(3600000L, app.activity.player.getDuration());
        app.click("X  CLOSE");
        assertNull(app.find("ORBIT  |  CATCH-UP TV"));
    }

    @Test
    public void d2ProgrammeGuideShowsTheChannelsListings() {
        new MenuTask(app.activity, channel("137"), 2).invoke();
        assertTrue(app.waitForScreen("epg"));
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("World News"));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> List.of("News Hour", "Business Report", "World Update",
                "Weather", "Debate").contains(text)));
    }

    @Test
    public void d3AtTheEndOfAReplayTheNextProgrammePlays() throws Exception {
        openCatchup("101");
        app.click("YESTERDAY");
        app.click("Lunch Kitchen");
        assertTrue(ready());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        String next = timeshift("101", 120, 1, 16 * 60);
        assertTrue(playing(), app.waitFor(() -> {
            try {
                return next.equals(playing());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }));
        assertEquals(midnight(1).plusHours(18).toEpochSecond(), app.activity.archiveEndTime);
        assertTrue(ready());
        assertEquals(7200000L, app.activity.player.getDuration());
    }

    @Test
    public void d4CatchUpLeavesAReplayForTheLivePlayerAndTheGuideOpens() throws Exception {
        openCatchup("101");
        app.click("YESTERDAY");
        app.click("Lunch Kitchen");
        app.click("X  CLOSE");
        app.activity.lastIndex = 2;
        // The catch-up dialog belongs to the live player: over a replay it does not open.
        new MenuTask(app.activity, channel("138"), 5).invoke();
        assertNull(app.find("ORBIT  |  CATCH-UP TV"));
        openCatchup("138");
        assertEquals("Catch-up", app.activity.currentSection);
        assertEquals(0, app.activity.lastIndex);
        assertEquals("Live TV", app.activity.category2);
        assertEquals(app.server.url() + "/live/demo/demo123/138.ts", playing());
        app.click("X  CLOSE");
        new MenuTask(app.activity, channel("138"), 2).invoke();
        assertTrue(app.waitForScreen("epg"));
        assertTrue(app.texts().contains("Metro News"));
    }

    @Test
    public void onlyChannelsWithAnArchiveAreListedInTheirCategory() {
        openCatchup("137");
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
        openCatchup("141");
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
        openCatchup("137");
        // The programme on air now: its replay ends at now, and the one after it has not begun.
        programmes().getChildAt(0).performClick();
        assertTrue(ready());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.activity.player.getDuration() + 1000));
        assertTrue(app.waitFor(() -> "No next recording available".equals(ShadowToast.getTextOfLatestToast())));

        app.click("YESTERDAY");
        programmes().getChildAt(0).performClick();
        assertTrue(ready());
        StandInServer.unavailable("/player_api.php", true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(app.activity.player.getDuration() + 1000));
        assertTrue(app.waitFor(() -> "Unable to load the next recording".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void aLoadForAChannelNoLongerSelectedIsDropped() {
        StandInServer.unavailable(METRO_NEWS_HISTORY, true);
        new MenuTask(app.activity, channel("101"), 1).invoke();
        app.click("Metro News");
        assertTrue(app.waitForText("Programme history unavailable"));
        // Time for the first channel's load to come back, which must change nothing.
        long end = System.currentTimeMillis() + 1500;
        app.waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(app.texts().toString(), app.texts().contains("Morning Show"));
        assertNull(app.find("Choose a programme to replay"));
    }
}
