/*
 * Exercises the full-screen player end to end under Robolectric. Each test gets a fresh AppHarness
 * and drives it by clicking visible texts, then checks the activity's player, status view and
 * layouts. Helpers reach the player the way a user does (playMovie, playChannel, playEpisode) and
 * read the status label. They also move the main looper's clock, so timers for hiding the
 * controls, saving progress, checking stalls and rotating ads fire without real waiting. Stream
 * failures come from StandInServer.unavailable, which a test may switch on and tearDown always
 * switches off. Stalls come from a local ServerSocket that accepts connections but never answers.
 */
package com.vtechhub.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.playback.MediaPlayer;
import app.playback.TrackGroup;
import app.view.VideoPlayerView;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Jobs C1-C8: the full-screen player, its controls, progress, retries, guide line, episode panel and ads. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    /**
     * Status-label text shown while a stream plays; most tests wait for it as the sign that
     * playback has started.
     */
    private static final String PAUSE = "\u2161 PAUSE";
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
        app.signedIn(false);
    }

    @After
    public void tearDown() {
        StandInServer.unavailable("/live/", false);
        StandInServer.unavailable("/movie/", false);
        app.close();
    }

    /** Plays a movie as a user does: MOVIES, its poster, then PLAY (RESUME when progress was kept). */
    private void playMovie(String name) {
        app.open("MOVIES");
        app.click(name);
        // A movie with saved progress shows RESUME instead of PLAY; clicking it is what lets later
        // tests check that playback starts at the kept position.
        app.click(app.find("RESUME") != null ? "RESUME" : "PLAY");
    }

    /** Plays a channel from LIVE TV: its row previews it (the previewed one plays at once), PLAY plays it. */
    private void playChannel(String name) {
        app.open("LIVE TV");
        app.click(name);
        // When clicking the row has already opened the player (the channel was the previewed one),
        // the extra PLAY press is skipped.
        if (!"player".equals(app.activity.screen)) {
            app.click("PLAY");
        }
    }

    private String movieUrl(String id, String extension) {
        return app.server.url() + "/movie/demo/demo123/" + id + "." + extension;
    }

    private String status() {
        // Reads the status view directly, so callers must make sure it exists; showing checks it
        // for null first.
        return app.activity.statusView.getText().toString();
    }

    private boolean showing(String status) {
        return app.waitFor(() -> app.activity.statusView != null && status.equals(status()));
    }

    /** Moves the main looper's clock on by millis, a tenth of a second at a time, without waiting for the network. */
    private void advance(long millis) {
        // Steps are whole tenths, so a duration that is not a multiple rounds up: 150 ms runs two
        // steps, 200 ms in all. Small steps let timers due in between fire in order.
        for (long done = 0; done < millis; done += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Moves the clock on until the condition holds, at most limit milliseconds. */
    private boolean advanceUntil(long limit, BooleanSupplier condition) {
        // The condition is checked before each 250 ms step, so a limit of 30000 allows at most 120
        // steps.
        for (long done = 0; done < limit; done += 250) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // One last check after the final step catches a condition that became true during it.
        return condition.getAsBoolean();
    }

    /**
     * Depth-first, each parent before its children, so viewOf returns the earliest match in that
     * order.
     */
    private static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    private <T extends View> T viewOf(Class<T> type) {
        for (View view : views(app.activity.getWindow().getDecorView())) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        // The failure names the screen that lacked the view, which tells which part of the flow
        // went wrong.
        throw new AssertionError("No " + type.getSimpleName() + " on screen " + app.activity.screen);
    }

    @Test
    public void c1_aMovieOpensTheFullScreenPlayerWhoseControlsHideAndComeBack() {
        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        assertEquals("player", app.activity.screen);
        assertTrue(app.texts().containsAll(Arrays.asList("Iron Harbor", "MOVIES", "\u2190 BACK", "MUTE", "RESIZE")));
        // The player is kept in a local so its state can still be checked after the activity drops
        // its reference.
        MediaPlayer player = app.activity.player;
        assertTrue(player.isPlaying());
        // While playing, the controls hide by themselves and come back on OK.
        advance(6000);
        assertEquals(View.GONE, app.activity.controlsLayout.getVisibility());
        app.activity.focusCatcher.performClick();
        assertEquals(View.VISIBLE, app.activity.controlsLayout.getVisibility());
        // ← BACK leaves the player for the section screen and releases it.
        app.click("\u2190 BACK");
        assertEquals("home", app.activity.screen);
        assertTrue(app.texts().containsAll(Arrays.asList("Movies", "Iron Harbor", "Midnight Run")));
        assertNull(app.activity.player);
        assertFalse(player.isPlaying());
    }

    @Test
    public void c2_theControlsPausePlaySeekAndResize() {
        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        MediaPlayer player = app.activity.player;
        app.click(PAUSE);
        assertTrue(showing("\u25b6 PLAY"));
        assertFalse(player.isPlaying());
        app.click("\u25b6 PLAY");
        assertTrue(showing(PAUSE));
        long before = player.getCurrentPosition();
        app.click("10s \u23e9");
        // Forward jumps at least 10000 ms. The two backward jumps then undo it plus any playing
        // time, leaving the position below before + 1000.
        assertTrue(player.getCurrentPosition() >= before + 10000);
        app.click("\u23ea 10s");
        app.click("\u23ea 10s");
        assertTrue(player.getCurrentPosition() < before + 1000);
        // The seek bar spans the known duration: a quarter of 1:41:00.
        SeekBar seekBar = viewOf(SeekBar.class);
        // Pausing first keeps the position from moving on before it is read.
        app.click(PAUSE);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 250, true);
        // 1:41:00 is 6,060,000 ms. Progress 250 landing on a quarter implies a scale of 1000:
        // 6,060,000 × 250 / 1000 = 1,515,000 ms, shown as 25:15.
        assertEquals(1515000L, player.getCurrentPosition());
        assertTrue(app.texts().contains("25:15"));
        VideoPlayerView video = viewOf(VideoPlayerView.class);
        app.click("RESIZE");
        // The first press sets resize mode 4, and each press toasts the name of the mode it
        // switched to.
        assertEquals(4, video.getResizeMode());
        assertEquals("Zoom", ShadowToast.getTextOfLatestToast());
        app.click("RESIZE");
        assertEquals("Fill", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void c3_watchProgressIsSavedAndOfferedAgain() {
        String url = movieUrl("1001", "mp4");
        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        // Progress is kept at most every five seconds, so two saves fall within twelve.
        advance(12000);
        // The key is "progress_" plus the stream URL; the default 0 stands for nothing saved.
        long saved = app.preferences().getLong("progress_" + url, 0L);
        // With a save at most every 5 s, twelve seconds of playing must have stored at least the
        // 5000 ms mark.
        assertTrue(saved >= 5000);
        app.activity.focusCatcher.performClick();
        // The duration text is only checked after the controls are brought back.
        assertTrue(app.texts().contains("1:41:00"));
        app.click("\u2190 BACK");

        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        // The second playMovie finds RESUME and so starts at or past the saved position.
        assertTrue(app.activity.player.getCurrentPosition() >= saved);
    }

    @Test
    public void c4_aMissingStreamIsRetriedThenWaitsForRetryAndTheEndOffersReplay() throws Exception {
        StandInServer.unavailable("/movie/", true);
        playMovie("Steel Horizon");
        assertTrue(showing("\u21bb RETRYING (1/5)"));
        // Once the attempts run out, the status becomes a RETRY button and a toast carries the
        // server's 503.
        assertTrue(app.waitFor(() -> "\u25b6 RETRY".equals(status())));
        assertEquals("This stream is not available (Response code: 503)", ShadowToast.getTextOfLatestToast());
        // Switched back on here so that Iron Harbor loads normally.
        StandInServer.unavailable("/movie/", false);

        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        SeekBar seekBar = viewOf(SeekBar.class);
        // 999 of 1000 seeks to 6,053,940 ms, about six seconds before the end, so the end comes
        // quickly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 999, true);
        assertTrue(app.waitFor(() -> "\u21bb REPLAY".equals(status())));
        // Reaching the end leaves no positive progress for that URL, so REPLAY starts again near
        // 0.
        assertEquals(0L, app.preferences().getLong("progress_" + movieUrl("1001", "mp4"), 0L));
        app.click("\u21bb REPLAY");
        assertTrue(showing(PAUSE));
        assertTrue(app.activity.player.getCurrentPosition() < 1000);
    }

    @Test
    public void c5_aLiveChannelShowsWhatIsOnNow() throws Exception {
        playChannel("Aurora TV");
        assertTrue(showing(PAUSE));
        // The path is relative to the working directory. The schedules.general array holds one
        // array per programme, whose first element is the title.
        JSONArray schedule = new JSONObject(new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("stubs/standin/data/live.json")))).getJSONObject("schedules").getJSONArray("general");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < schedule.length(); i++) {
            titles.add(schedule.getJSONArray(i).getString(0));
        }
        // The separator is three spaces, a bullet and three spaces, 7 characters, so
        // substring(index + 7) is the text after it, which must be a scheduled title. On failure,
        // the message lists all texts.
        assertTrue(app.texts().toString(), app.waitFor(() -> app.texts().stream().anyMatch(text -> text.contains("   \u2022   ")
                && titles.contains(text.substring(text.indexOf("   \u2022   ") + 7)))));
        assertTrue(app.texts().contains("CATCH-UP"));
        // Live playback offers catch-up but no forward jump.
        assertFalse(app.texts().contains("10s \u23e9"));
    }

    /** Plays an episode of a series' first season from SERIES: the series, the episode, PLAY EPISODE. */
    private void playEpisode(String series, String episode) {
        app.open("SERIES");
        app.click(series);
        // The episode list must be on screen before one of its rows can be clicked.
        assertTrue(app.waitForScreen("episodes"));
        app.click(episode);
        app.click("PLAY EPISODE");
        assertTrue(showing(PAUSE));
    }

    @Test
    public void c6_theEpisodePanelListsTheSeasonsAndPlaysAnotherEpisode() throws Exception {
        playEpisode("Harbor Lights", "The Keeper");
        assertTrue(app.texts().contains("S1 \u00b7 E2  The Keeper"));
        app.click("EPISODES");
        assertTrue(app.waitForText("Season 1  \u2022  3 episodes"));
        // Only the episode that is playing carries the play mark in the panel.
        assertTrue(app.texts().containsAll(Arrays.asList("SEASON 1", "SEASON 2", "E1  Arrival", "\u25b6 E2  The Keeper", "E3  Low Tide")));
        app.click("SEASON 2");
        assertTrue(app.texts().containsAll(Arrays.asList("Season 2  \u2022  4 episodes", "E1  Return", "E4  High Water")));
        app.click("E4  High Water");
        assertTrue(showing(PAUSE));
        // The item the player holds switches to the episode chosen in the panel.
        assertEquals("200124", app.activity.playingItem.optString("id"));
        assertTrue(app.texts().containsAll(Arrays.asList("Harbor Lights", "S2 \u00b7 E4  High Water")));
        app.click("EPISODES");
        // Reopening the panel moves the mark to the new episode, so the mark follows playingItem.
        assertTrue(app.waitForText("\u25b6 E4  High Water"));
    }

    @Test
    public void c7_aLongSeasonIsPagedFiftyAtATimeOnTheSeriesScreenAndInTheEpisodePanel() {
        app.open("SERIES");
        app.click("Deep Blue Planet");
        assertTrue(app.waitForScreen("episodes"));
        app.click("Season 2");
        // The first page stops at episode 50; MORE EPISODES adds the rest.
        assertTrue(app.texts().contains("Reef Log 50"));
        assertFalse(app.texts().contains("Reef Log 51"));
        app.click("MORE EPISODES");
        assertTrue(app.texts().contains("Reef Log 55"));
        app.click("PLAY EPISODE");
        assertTrue(showing(PAUSE));
        app.click("EPISODES");
        // The player's episode panel pages the same way as the series screen.
        assertTrue(app.waitForText("E50  Reef Log 50"));
        assertFalse(app.texts().contains("E51  Reef Log 51"));
        app.click("MORE EPISODES");
        assertTrue(app.texts().containsAll(Arrays.asList("E51  Reef Log 51", "E55  Reef Log 55")));
        // With 55 episodes the second page is the last, so the button is gone.
        assertNull(app.find("MORE EPISODES"));
    }

    @Test
    public void c8_theAdsFromTheConfigurationRotateWhileTheControlsAreHidden() {
        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        VideoPlayerView video = viewOf(VideoPlayerView.class);
        // Ads show only while the controls are hidden; up to 30 s of clock is allowed for the
        // first one.
        assertTrue(advanceUntil(30000, () -> app.texts().contains("New movies every week on NOVA")));
        assertEquals(View.GONE, app.activity.controlsLayout.getVisibility());
        // The controls push the ad away.
        app.activity.focusCatcher.performClick();
        // Showing the controls removes the ad at once.
        assertFalse(app.texts().contains("New movies every week on NOVA"));
        assertTrue(advanceUntil(60000, () -> app.texts().contains("Tonight: Harbor Lights season 2")));
        assertTrue(advanceUntil(60000, () -> app.texts().containsAll(Arrays.asList("Scan to renew", app.server.url()))));
        assertTrue(advanceUntil(60000, () -> app.texts().contains("NOVA Premium: every channel in HD")));
        // The L-card squeezes the video into the top left.
        int width = ((View) video.getParent()).getWidth();
        // For example, a parent 960 px wide gives 960 − (int) 240.0 = 720 px for the video,
        // leaving a quarter for the card.
        assertEquals(width - (int) (width * 0.25F), video.getLayoutParams().width);
        app.activity.focusCatcher.performClick();
        assertFalse(app.texts().contains("NOVA Premium: every channel in HD"));
        // Bringing back the controls restores the full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
    }

    @Test
    public void aStallIsRetriedOnlyWhileTheSameBufferingLasts() throws Exception {
        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        // Twenty-five seconds of healthy playback with no status change shows that the stall check
        // does not fire while the stream answers.
        advance(25000);
        assertEquals(PAUSE, status());
        // A server that takes the connection and never answers keeps the player buffering.
        try (ServerSocket silent = new ServerSocket(0)) {
            // Called directly because the stalled stream is in no catalogue.
            app.activity.play("http://127.0.0.1:" + silent.getLocalPort() + "/stalled.mp4", "Stalled", "Movies",
                    new JSONObject().put("name", "Stalled"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("\u2026 BUFFERING", status());
            advance(19000);
            assertEquals("\u2026 BUFFERING", status());
            // The status holds at 19 s and has turned to the first retry by 21 s, which puts the
            // stall check between the two.
            advance(2000);
            assertEquals("\u21bb RETRYING (1/5)", status());
            // Leaves the player, which releases it, while the socket is still open.
            app.click("\u2190 BACK");
        }
    }

    @Test
    public void aLiveChannelReconnectsWhileAMovieGoesOnFromWhereItWas() {
        StandInServer.unavailable("/live/", true);
        playChannel("Beacon TV");
        // A failing live channel uses its own reconnect label rather than the movie one.
        assertTrue(showing("\u21bb RECONNECTING LIVE TV (1/5)"));
        StandInServer.unavailable("/live/", false);
        assertTrue(showing(PAUSE));

        // commit writes at once, before the movie is opened; 600000 ms is ten minutes, so the
        // movie offers RESUME.
        app.preferences().edit().putLong("progress_" + movieUrl("1003", "mp4"), 600000L).commit();
        StandInServer.unavailable("/movie/", true);
        playMovie("Steel Horizon");
        assertTrue(showing("\u21bb RETRYING (1/5)"));
        StandInServer.unavailable("/movie/", false);
        assertTrue(showing(PAUSE));
        // Playback is at or past 600000 ms after the retry, so retrying keeps the position rather
        // than starting at 0.
        assertTrue(app.activity.player.getCurrentPosition() >= 600000L);
    }

    @Test
    public void muteTogglesBack() {
        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        app.click("MUTE");
        // A delta of 0 requires the exact volume.
        assertEquals(0.0f, app.activity.player.getVolume(), 0.0f);
        assertEquals("Muted", ShadowToast.getTextOfLatestToast());
        app.click("MUTE");
        assertEquals(1.0f, app.activity.player.getVolume(), 0.0f);
        assertEquals("Sound on", ShadowToast.getTextOfLatestToast());
    }

    private List<String> selectedTracks() {
        List<String> selected = new ArrayList<>();
        // Builds one "type:language" string per selected group, in the order the player lists its
        // groups.
        for (TrackGroup group : app.activity.player.getTracks().groups) {
            if (group.selected) {
                selected.add(group.type + ":" + group.language);
            }
        }
        return selected;
    }

    @Test
    public void theTrackChosenIsApplied() {
        playMovie("Midnight Run");
        assertTrue(showing(PAUSE));
        // Only one group is selected when playback starts.
        assertEquals(Arrays.asList("1:en"), selectedTracks());
        app.click("AUDIO");
        AlertDialog audio = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Auto", "English (en)  \u2713", "Espa\u00f1ol (es)"),
                Arrays.asList(Arrays.stream(shadowOf(audio).getItems()).map(CharSequence::toString).toArray()));
        // Item 2 is the Spanish entry in the list above; the check mark had marked the current
        // one.
        shadowOf(audio).clickOnItem(2);
        assertEquals(Arrays.asList("1:es"), selectedTracks());
        app.click("SUBTITLES");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Choosing a subtitle adds a second selected group and leaves the audio choice unchanged.
        assertEquals(Arrays.asList("1:es", "3:en"), selectedTracks());
        app.click("SUBTITLES");
        // Item 0 deselects the subtitles, leaving only the audio group.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(Arrays.asList("1:es"), selectedTracks());
        // An MP4 lists no renditions.
        playMovie("Iron Harbor");
        assertTrue(showing(PAUSE));
        app.click("AUDIO");
        // AUDIO then shows a toast rather than a dialog.
        assertEquals("No other audio tracks in this stream", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStaleEventFromAReplacedPlayerIsIgnored() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            app.activity.play("http://127.0.0.1:" + silent.getLocalPort() + "/stalled.mp4", "Stalled", "Movies",
                    new JSONObject().put("name", "Stalled"));
            shadowOf(Looper.getMainLooper()).idle();
            // The first player is kept so the test can check that it has been replaced.
            MediaPlayer stalled = app.activity.player;
            // Its stall check is due in 20 s; another movie takes the screen first.
            playMovie("Iron Harbor");
            assertTrue(showing(PAUSE));
            assertNotEquals(stalled, app.activity.player);
            // Twenty-two seconds passes the moment when the first player's 20 s stall check was
            // due.
            advance(22000);
            // A stall check of the stalled player would bring the controls back and keep them up.
            assertEquals(View.GONE, app.activity.controlsLayout.getVisibility());
            assertEquals(PAUSE, status());
        }
    }
}
