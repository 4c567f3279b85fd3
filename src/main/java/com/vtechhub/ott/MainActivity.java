package com.vtechhub.ott;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.common.Lazy;
import app.common.Pair;
import app.loader.XtreamClient;
import app.playback.MediaPlayer;
import app.ui.BitmapLruCache;
import app.ui.MainActionTask;
import app.ui.RenewalPanelRunnable;
import app.view.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.SecretKey;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's one activity: it builds every screen in code (loading, login, home, sections, details,
 * player and the dialogs over it) and holds the state the app's tasks and listeners share.
 */
public class MainActivity extends Activity {
    /** Page size of a section's grid; "more" grows it by this much. */
    public static final int MAX_ITEMS = 24;

    // Colours of the screens.
    public int backgroundColor = 0xFF0B1020;
    public int cardColor = 0xFF1A2238;
    public int accentColor = 0xFF6C4DF6;
    public int accentColor3 = 0xFF2EC5FF;
    public int mutedTextColor = 0xFFA8B0C8;
    public int dimColor = 0xFF7C85A2;
    public int hintColor = 0xFF3A4360;
    public int buttonWidth = 260;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Object cacheLock = new Object();
    public final OkHttpClient apiClient = new OkHttpClient();
    public final BitmapLruCache imageLoader = new BitmapLruCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64L << 20));
    /** The saved-login preferences ("vbox_secure_login_331"). */
    public final Lazy imageLoaderSmall = new Lazy(new MainActionTask(16, this));
    /** The app's own preferences ("vbox_premium"): favourites, recent items and watch progress. */
    public final Lazy preferences = new Lazy(new MainActionTask(15, this));

    // Session and catalog state.
    public XtreamClient dataStore;
    public JSONObject accountInfo;
    public JSONObject config;
    public String baseUrl = "";
    public String lastQuery = "";
    public String activeCatalogKey = "";
    public int activeRequests;
    public boolean loading;
    public boolean isLoading;
    public final LinkedHashMap<String, TextView> attributes = new LinkedHashMap<>();
    public final LinkedHashMap<String, Pair> categoryMap = new LinkedHashMap<>();
    public TextView titleView;
    public ProgressBar progressBar;

    // Screens and browsing.
    public String screen = "";
    public String currentSection = "Live TV";
    public String category = "";
    public String category2 = "";
    public String lastSeriesCategory = "Series";
    public String lastDate = "";
    public String seriesName = "";
    public String errorText = "";
    public JSONArray items = new JSONArray();
    public JSONArray categories = new JSONArray();
    public int counter = MAX_ITEMS;
    public int selectedIndex;
    public int pendingCount;
    public int pendingDate;
    public int channelIndex;
    public JSONObject selectedItem;
    public JSONObject pendingItem;
    public JSONObject currentStream;
    public JSONObject selectedChannel;
    public final HashMap<String, String> channelCache = new HashMap<>();
    public final ArrayList<Pair> focusMemory = new ArrayList<>();
    public View focusedView;

    // Player.
    public MediaPlayer player;
    public MediaPlayer apiClient2;
    public JSONObject currentChannel;
    public JSONObject playingChannel;
    public View controlsLayout;
    public View overlayFrame;
    public TextView statusView;
    public RenewalPanelRunnable controlsHideRunnable;
    public Object categoryAdapter;

    // Catch-up.
    public long archiveEndTime;
    public boolean archiveMode;
    public int lastIndex;

    private static UnsupportedOperationException later(String job) {
        return new UnsupportedOperationException("Not written yet: job " + job + " of shared/JOBS.md");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw later("A1");
    }

    // ---- A: start and account ----

    public final void showLoadingScreen() {
        throw later("A1");
    }

    public final void showLoginScreen(String message) {
        throw later("A2");
    }

    public final void signIn(String portal, String user, String password, boolean remember, boolean restoring, TextView statusView) {
        throw later("A2");
    }

    public final boolean restoreSavedSession() {
        throw later("A3");
    }

    public final SecretKey getOrCreateKey(boolean create) {
        throw later("A3");
    }

    public final boolean hasInternetConnection() {
        throw later("A2");
    }

    public static void logExpiryDiagnostics(JSONObject account) {
        throw later("A2");
    }

    public final void clearPreferences() {
        throw later("A6");
    }

    public final LinearLayout buildRenewalPricesView() {
        throw later("A5");
    }

    public final void updateLoadingStatus() {
        throw later("A4");
    }

    public final File catalogCacheFile(String catalogKey, String section) {
        throw later("A4");
    }

    public final void writeCatalogCache(String catalogKey, String section, JSONArray items, JSONArray categories,
            String query, String baseUrl, int requestId, XtreamClient api) {
        throw later("A4");
    }

    // ---- shared view builders ----

    public final int dp(int value) {
        throw later("A1");
    }

    public final void showToast(String text) {
        throw later("A2");
    }

    public final TextView createLabel(String text, float size, boolean bold) {
        throw later("A1");
    }

    public static TextView createLabel(MainActivity activity, String text, float size, int mask) {
        throw later("A1");
    }

    public final View createButton(String text, Function0 action) {
        throw later("A1");
    }

    public final View createSmallButton(String text, boolean primary, Function0 action) {
        throw later("A1");
    }

    public final GradientDrawable createButtonBackground(int radius, boolean focused) {
        throw later("A1");
    }

    public final GradientDrawable createRoundedBackground(int color, int radius, int strokeColor) {
        throw later("A1");
    }

    public final ImageView createImageView(int size) {
        throw later("A1");
    }

    public final ImageView createImageView(int width, int height, String url) {
        throw later("B9");
    }

    public static LinearLayout newVerticalLayout(MainActivity activity) {
        throw later("A1");
    }

    // ---- B: home and browsing ----

    public final void buildHomeScreen() {
        throw later("B1");
    }

    public final void showHome() {
        throw later("B2");
    }

    public final void openCategory(String name) {
        throw later("B1");
    }

    public final void openCategory2(String name) {
        throw later("B1");
    }

    public final void openSeriesSection() {
        throw later("B1");
    }

    public final void refreshCatalog() {
        throw later("B8");
    }

    public final void renderSection() {
        throw later("B2");
    }

    public final void renderGrid() {
        throw later("B2");
    }

    public static void clearFilter(MainActivity activity) {
        throw later("B2");
    }

    public static void updateCardFocus(LinearLayout card, MainActivity activity, int index, boolean hasFocus) {
        throw later("B2");
    }

    public static Drawable buildCardBackground(boolean selected, MainActivity activity, boolean hasFocus) {
        throw later("B2");
    }

    public final void styleCard(View card, int width) {
        throw later("B2");
    }

    public final View createHeader(String title, String subtitle) {
        throw later("B6");
    }

    public static Pair splitSeriesCategories(String category, Pair series) {
        throw later("B1");
    }

    public static String getItemId(JSONObject item) {
        throw later("B3");
    }

    public static long getItemTimestamp(MainActivity activity, JSONObject item) {
        throw later("B3");
    }

    public final void saveRecent(JSONObject item) {
        throw later("B3");
    }

    public final void toggleFavorite(JSONObject item) {
        throw later("B3");
    }

    public final void showChannelPreview(JSONObject channel) {
        throw later("B4");
    }

    public final void showChannelPreview(JSONObject channel, FrameLayout frame, int requestId) {
        throw later("B4");
    }

    public final void loadChannelPreview(JSONObject channel, FrameLayout frame, int requestId) {
        throw later("B4");
    }

    public static boolean isCurrentPlayer(MainActivity activity, MediaPlayer player, int requestId) {
        throw later("B4");
    }

    public static void hidePreviewLayers(Ref.BooleanRef state, VideoPlayerView view, FrameLayout container,
            LinearLayout controls, TextView title, FrameLayout overlay) {
        throw later("B4");
    }

    public final void showMovieDetails(String section, JSONObject movie) {
        throw later("B5");
    }

    public static void populateSeasons(LinearLayout buttons, List seasons, JSONObject episodes, MainActivity activity,
            Ref.ObjectRef currentSeason, Ref.IntRef counter, LinearLayout episodeContainer, LinearLayout rightPanel,
            JSONObject seriesInfo, XtreamClient client) {
        throw later("B6");
    }

    public static void populateEpisodeList(XtreamClient client, LinearLayout container, LinearLayout rightPanel,
            MainActivity activity, Ref.IntRef counter, Ref.ObjectRef currentSeason, JSONObject episodes, JSONObject seriesInfo) {
        throw later("B6");
    }

    public static void showEpisodeDetail(int mode, XtreamClient client, LinearLayout container, MainActivity activity,
            Ref.ObjectRef holder, JSONObject series, JSONObject episode) {
        throw later("B6");
    }

    public final void showInfoDialog() {
        throw later("B9");
    }

    public static void onRefreshFinished(MainActivity activity, int requestId, TextView status, ArrayList failed) {
        throw later("B8");
    }

    public static String decodeBase64Text(String text) {
        throw later("B7");
    }

    public static long parseProgrammeTime(JSONObject programme, boolean end) {
        throw later("B7");
    }

    public static String formatTime(long millis) {
        throw later("B7");
    }

    public static String formatDateTime(long millis) {
        throw later("B7");
    }

    // ---- C: player ----

    public final void play(String url, String title, String section, JSONObject item) {
        throw later("C1");
    }

    public final void playStream(JSONObject item) {
        throw later("C1");
    }

    public final void releasePlayer() {
        throw later("C1");
    }

    public final void showNavOverlay(boolean show) {
        throw later("C1");
    }

    public final void showPlayerControls() {
        throw later("C1");
    }

    public static boolean isPlayerActive(MainActivity activity, MediaPlayer player) {
        throw later("C1");
    }

    public static void retryStream(Ref.IntRef bufferCounter, Ref.IntRef reconnectCounter, Ref.IntRef replayCounter,
            boolean reconnect, Ref.BooleanRef infoHolder, JSONObject meta, MainActivity activity, TextView statusView,
            MediaPlayer player, Ref.IntRef retryCounter, Ref.ObjectRef errorHolder, Ref.LongRef position) {
        throw later("C4");
    }

    public static String describeError(MainActivity activity, t.G_2 error) {
        throw later("C4");
    }

    public static String formatDuration(long millis) {
        throw later("C3");
    }

    public final void savePlaybackProgress(String streamId, MediaPlayer player) {
        throw later("C3");
    }

    public final void saveWatchMeta(String streamId, String title, String section, JSONObject item) {
        throw later("C3");
    }

    public final void clearWatchProgress(String streamId) {
        throw later("C3");
    }

    public final void showTrackDialog(MediaPlayer player, boolean subtitles) {
        throw later("C2");
    }

    public static void resetPreview(LinearLayout controlsRow, Ref.ObjectRef progressState, Ref.BooleanRef progressBar,
            Ref.LongRef timeState, TextView titleText, FrameLayout container, LinearLayout topBar, LinearLayout bottomBar,
            Ref.BooleanRef volumeBar, LinearLayout buttonRow, TextView durationText, Ref.ObjectRef volumeState,
            Ref.LongRef lockState, Ref.ObjectRef muteState, Ref.ObjectRef focusState, VideoPlayerView controller,
            FrameLayout overlay) {
        throw later("C8");
    }

    public static void populateEpisodes(XtreamClient client, Dialog dialog, LinearLayout strip, LinearLayout list,
            TextView loading, MainActivity activity, Ref.IntRef counter, Ref.ObjectRef holder, String season,
            List episodes, JSONObject info) {
        throw later("C6");
    }

    public static void renderChannelGrid(LinearLayout container, List items, JSONObject channel, MainActivity activity,
            Ref.ObjectRef categoryRef, Ref.IntRef offsetRef, LinearLayout categoryState, LinearLayout listContainer,
            JSONObject payload, XtreamClient loader) {
        throw later("C7");
    }

    public static void renderCategoryBar(XtreamClient loader, LinearLayout categoryState, LinearLayout listContainer,
            MainActivity activity, Ref.IntRef offsetRef, Ref.ObjectRef categoryRef, JSONObject channel, JSONObject payload) {
        throw later("C7");
    }

    public static void loadChannelPage(XtreamClient loader, Dialog dialog, LinearLayout container, LinearLayout listContainer,
            TextView label, MainActivity activity, Ref.IntRef offsetRef, Ref.ObjectRef categoryRef, String categoryId,
            List items, JSONObject channel) {
        throw later("C7");
    }

    // ---- D: catch-up and guide ----

    public final void openCatchup(JSONObject channel) {
        throw later("D1");
    }

    public final void openProgrammeGuide(JSONObject channel) {
        throw later("D2");
    }

    public final void playTimeshift(JSONObject channel, JSONObject programme) {
        throw later("D2");
    }

    public static ViewGroup createPanel(MainActivity activity) {
        throw later("D1");
    }

    public static void addCategoryTab(Ref.ObjectRef categoryRef, LinearLayout container, MainActivity activity,
            Ref.IntRef indexRef, Ref.ObjectRef selectedRef, LinearLayout categoryContainer, ArrayList channels,
            Ref.ObjectRef firstRef, Ref.ObjectRef secondRef, Ref.ObjectRef thirdRef, Dialog dialog, XtreamClient loader,
            Ref.IntRef offsetRef, Ref.IntRef sizeRef, Ref.ObjectRef stateRef, Ref.IntRef countRef, TextView title,
            TextView status, LinearLayout channelList, LinearLayout programmeList, HorizontalScrollView dayScroll,
            String categoryId, String categoryName) {
        throw later("D1");
    }

    public static void populateChannelList(LinearLayout container, ArrayList channels, Ref.ObjectRef selectedRef,
            MainActivity activity, Ref.ObjectRef firstRef, Ref.ObjectRef secondRef, Ref.ObjectRef thirdRef, Dialog dialog,
            XtreamClient loader, Ref.IntRef offsetRef, Ref.IntRef sizeRef, Ref.ObjectRef stateRef, Ref.IntRef countRef,
            TextView title, TextView status, LinearLayout channelList, LinearLayout programmeList,
            HorizontalScrollView dayScroll) {
        throw later("D1");
    }

    public static void showChannelArchive(Ref.ObjectRef channelRef, Ref.IntRef dayRef, Ref.ObjectRef stateRef,
            Ref.IntRef countRef, TextView title, TextView status, LinearLayout dayTabs, LinearLayout programmeList,
            Ref.IntRef loadRef, MainActivity activity, HorizontalScrollView dayScroll, Dialog dialog, XtreamClient loader) {
        throw later("D1");
    }

    public static void populateDayTabs(LinearLayout container, Ref.ObjectRef holder, Ref.IntRef loadCounter,
            MainActivity activity, HorizontalScrollView dayScroll, Ref.IntRef rowCounter, LinearLayout programmeList,
            Ref.ObjectRef rowHolder, TextView status, Dialog dialog) {
        throw later("D1");
    }

    public static void populateProgrammes(LinearLayout container, Ref.ObjectRef rowHolder, TextView status,
            MainActivity activity, Ref.IntRef loadCounter, Ref.ObjectRef holder, Dialog dialog) {
        throw later("D1");
    }

    public static void refreshChannelDialog(LinearLayout container, Ref.ObjectRef streamRef, TextView title,
            MainActivity activity, Ref.IntRef counterRef, Ref.ObjectRef selectionRef, Dialog dialog) {
        throw later("D1");
    }
}
