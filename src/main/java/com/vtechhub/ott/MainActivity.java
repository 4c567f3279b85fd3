/*
 * Runs the whole app on the main thread. onCreate reads the launch extras and hands off to the
 * start task. Sign-in leads through the catalog loading screen to the home tiles, and each section
 * screen filters, sorts and pages its items into a poster grid or a channel list with a live
 * preview. Background work runs on plain threads or the three-thread image pool, and comes back
 * through mainHandler or a view's post. Numbers such as signInAttempt, sessionGeneration,
 * previewRequest, replayCounter and loadRef let late results notice they are stale. Most screen
 * builders call releasePlayer first, so the player, its timers and its ad overlay are gone before
 * the next screen is set.
 */
package com.vtechhub.ott;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.common.Lazy;
import app.common.Pair;
import app.loader.XtreamClient;
import app.playback.LayoutFactory;
import app.playback.MediaItem;
import app.playback.MediaPlayer;
import app.playback.PlaybackException;
import app.playback.TrackGroup;
import app.playback.UiTask;
import app.sort.ChannelSorter;
import app.ui.ActionClickListener;
import app.ui.AdRotationTask;
import app.ui.AnimationCleanupListener;
import app.ui.BackgroundTask;
import app.ui.BitmapLruCache;
import app.ui.CategoryOpener;
import app.ui.CategoryRenderer;
import app.ui.ChannelClickListener;
import app.ui.ChannelComparator;
import app.ui.ChannelGroupComparator;
import app.ui.ChannelLoadTask;
import app.ui.ChannelRowTask;
import app.ui.ClickAction;
import app.ui.TaskClickListener;
import app.ui.ClickActionListener;
import app.ui.ControlsHideAction;
import app.ui.ControlsResetAction;
import app.ui.DelayedSeekAction;
import app.ui.DetailLoader;
import app.ui.DetailsClickListener;
import app.ui.DialogDismisser;
import app.ui.EpgLoadTask;
import app.ui.EpgLoader;
import app.ui.EpgRefreshTask;
import app.ui.EpisodeOpenTask;
import app.ui.ButtonFocusListener;
import app.ui.FocusHighlightListener;
import app.ui.FocusScaleListener;
import app.ui.FocusStyleListener;
import app.ui.ImageLoadRunnable;
import app.ui.ImageTask;
import app.ui.ItemClickListener;
import app.ui.LayoutUpdateRunnable;
import app.ui.LoginTask;
import app.ui.MainActionTask;
import app.ui.MediaResetRunnable;
import app.ui.MenuTask;
import app.ui.MultiActionTask;
import app.ui.MuteAction;
import app.ui.PlaybackTask;
import app.ui.PlayerEventListener;
import app.ui.PlayerProgressUpdater;
import app.ui.PlayerSetupRunnable;
import app.ui.PreviewPlaybackListener;
import app.ui.ProgramClickListener;
import app.ui.ProgramSortComparator;
import app.ui.ProgressSeekListener;
import app.ui.RenewalPanelRunnable;
import app.ui.SearchTextWatcher;
import app.ui.SeekStepAction;
import app.ui.ShowChannelsTask;
import app.ui.StreamLoadTask;
import app.ui.StreamLoader;
import app.ui.TagFocusListener;
import app.ui.TrackSelectListener;
import app.ui.UiUpdater;
import app.view.VideoPlayerView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.Key;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's one activity: it builds every screen in code (loading, login, home, sections, details,
 * player and the dialogs over it) and holds the state the app's tasks and listeners share.
 */
public class MainActivity extends Activity {
    /** Page size of a section's grid; "more" grows it by this much. */
    public static final int PAGE_SIZE = 24;
    /** Launch-intent extras that point the device-configuration and pricing services elsewhere. */
    public static final String EXTRA_CONFIG_BASE_URL = "config_base_url";
    /**
     * Both extras are read once in onCreate. A missing extra keeps the default base URL below.
     */
    public static final String EXTRA_PRICES_BASE_URL = "prices_base_url";
    /**
     * Keystore alias of the AES key that getOrCreateKey makes and restoreSavedSession decrypts
     * with. A login saved under another alias finds no key, fails to decrypt and is cleared.
     */
    static final String LOGIN_KEY_ALIAS = "vbox_secure_login_key";

    /**
     * Default for the device-configuration service. onCreate replaces it before the start task
     * runs when the launch intent carries the extra.
     */
    public String configBaseUrl = "https://ott.streamdesk.example";
    public String pricesBaseUrl = "https://api.service.example";

    // Colours of the screens.
    public int backgroundColor = 0xFF0B1020;
    /**
     * ARGB ints with full alpha. createPanel keeps only cardColor's RGB and sets its own alpha, so
     * the alpha byte here never reaches the catch-up panels.
     */
    public int cardColor = 0xFF1A2238;
    public int accentColor = 0xFF6C4DF6;
    public int secondaryAccentColor = 0xFF2EC5FF;
    public int mutedTextColor = 0xFFA8B0C8;
    public int dimColor = 0xFF7C85A2;
    public int hintColor = 0xFF3A4360;
    /**
     * In dp. Only createButton reads it, for the width of the large buttons.
     */
    public int buttonWidth = 260;

    /**
     * Main-looper handler that background threads use to get back to the UI. Controls auto-hide,
     * stream retries and the catalog hand-off are posted on it, so removeCallbacks here cancels
     * them.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Serialises writeCatalogCache, so the session check and the backup-and-write of one cache
     * file run as a single step, one write at a time.
     */
    public final Object cacheLock = new Object();
    public final OkHttpClient apiClient = new OkHttpClient();
    /**
     * Capacity is the smaller of an eighth of the heap limit and 64L << 20. With a 256 MiB heap
     * limit that is 32 MiB worth; with any limit above 512 MiB the 64 MiB cap wins.
     */
    public final BitmapLruCache imageCache = new BitmapLruCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, 64L << 20));
    /** The saved-login preferences ("vbox_secure_login_331"). */
    public final Lazy loginPreferences = new Lazy(new MainActionTask(16, this));
    /** The app's own preferences ("vbox_premium"): favourites, recent items and watch progress. */
    public final Lazy preferences = new Lazy(new MainActionTask(15, this));
    /** This installation's id (MainActionTask 12). */
    public final Lazy installationId = new Lazy(new MainActionTask(12, this));

    // Session and catalog state.
    public XtreamClient dataStore;
    /**
     * writeCatalogCache compares its client with this one by identity, so a write from a client
     * that is no longer current is dropped. movieUrl, playStream and the loaders all read the
     * portal and credentials through it.
     */
    public JSONObject accountInfo;
    /**
     * The account block: username, status, exp_date, active_cons and max_connections are read from
     * it. When it is null, the home header and the info dialog fall back on the typed username.
     */
    public JSONObject config;
    /**
     * These credentials, together with activeCatalogKey, dataStore and sessionGeneration, must
     * match what a cache write was started with, or that write is dropped.
     */
    public String password = "";
    public String username = "";
    /**
     * Prefix of the catalog cache file names (key_section.json). A cache write for any other key
     * is refused.
     */
    public String activeCatalogKey = "";
    /**
     * Cache writes and onRefreshFinished compare their request id with it and do nothing on a
     * mismatch.
     */
    public int sessionGeneration;
    /**
     * Latches in updateLoadingStatus, so reaching three loaded catalogs posts the hand-off only
     * once.
     */
    public boolean catalogsLoaded;
    /**
     * onRefreshFinished clears it even for a superseded refresh, so a refresh can always be
     * started again after one ends.
     */
    public boolean refreshRunning;
    /**
     * Media-update screen status labels, keyed by tile label (LIVE TV, VOD, SERIES, GUIDE).
     * updateLoadingStatus turns each one to Ready.
     */
    public final LinkedHashMap<String, TextView> tileStatusLabels = new LinkedHashMap<>();
    /**
     * Loaded catalogs keyed by section name. updateLoadingStatus counts Live TV, Movies and Series
     * in it. Being a LinkedHashMap, it iterates in insertion order.
     */
    public final LinkedHashMap<String, Pair> categoryMap = new LinkedHashMap<>();
    public TextView loadingStatusView;
    /**
     * The loading screen's bar. updateLoadingStatus sets it to the number of loaded catalogs, 0 to
     * 3.
     */
    public ProgressBar progressBar;

    // Screens and browsing.
    public String screen = "";
    /**
     * Section whose catalog is held in items and categories. Through catalogOf it also picks the
     * favourites and recent keys.
     */
    public String currentSection = "Live TV";
    /**
     * Selected category of the section screen: "All", the "__fav__" or "__recent__" sentinel, or a
     * panel category_id.
     */
    public String category = "";
    /**
     * Section the player screen was opened with. openCatchup checks it for Live TV before deciding
     * whether to start the live stream.
     */
    public String playerSection = "";
    public String lastSeriesSection = "Series";
    public String searchQuery = "";
    public String seriesName = "";
    public String seriesId = "";
    /**
     * Raw catalog of currentSection. renderSection only reads it and builds visibleItems from it.
     */
    public JSONArray items = new JSONArray();
    public JSONArray categories = new JSONArray();
    /**
     * How many of visibleItems renderGrid builds. It starts at one page.
     */
    public int itemLimit = PAGE_SIZE;
    /**
     * Incremented by each signIn. Its value goes to LoginTask, and the catalog hand-off in
     * updateLoadingStatus carries it as well.
     */
    public int signInAttempt;
    /**
     * SortOptionClickListener sets it before calling renderSection. updateCardFocus marks the
     * dialog option whose index equals it.
     */
    public int sortOrder;
    public int pendingDate;
    /**
     * Number of the newest preview request. showChannelPreview and releasePlayer raise it, and
     * pending preview work compares its own number against it (isCurrentPlayer).
     */
    public int previewRequest;
    public JSONObject selectedItem;
    public JSONObject pendingItem;
    /**
     * showHome clears selectedChannel but leaves previewedChannel, so a rebuilt Live TV screen
     * previews the same channel again.
     */
    public JSONObject previewedChannel;
    public JSONObject selectedChannel;
    /**
     * Last focused item id per section name. showHome reads it to restore focus and, for Live TV,
     * to choose the channel to preview.
     */
    public final HashMap<String, String> lastFocusedIds = new HashMap<>();
    /**
     * The views renderGrid built, paired with their item ids in display order. Each render clears
     * and refills it.
     */
    public final ArrayList<Pair> focusMemory = new ArrayList<>();
    /**
     * play clears it, so a new player screen starts with no remembered view.
     */
    public View focusedView;

    // Player.
    public MediaPlayer player;
    /**
     * The small Live TV preview player, separate from player. The old one is released before
     * another is stored here.
     */
    public MediaPlayer previewPlayer;
    public JSONObject playingItem;
    public JSONObject playingChannel;
    /**
     * Set by play and cleared by releasePlayer. showNavOverlay treats null as meaning there is no
     * player screen.
     */
    public View controlsLayout;
    public View focusCatcher;
    public TextView statusView;
    /**
     * The pending auto-hide of the controls. It is kept so that a later showNavOverlay or
     * releasePlayer can cancel it before it fires.
     */
    public RenewalPanelRunnable controlsHideRunnable;
    /**
     * Built with each ad overlay. showNavOverlay runs it so that an ad gives way to the controls.
     */
    public Function0 hideAdAction;

    // Catch-up.
    public long archiveEndTime;
    /**
     * End of the replayed programme in epoch seconds. playTimeshift sets it, and play leaves it
     * alone.
     */
    public boolean archiveLookupStarted;
    public int lastIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The extras are applied before the start task runs, so both base URL fields already hold
        // any override when that task starts.
        if (intent != null) {
            String configUrl = intent.getStringExtra(EXTRA_CONFIG_BASE_URL);
            if (configUrl != null) {
                configBaseUrl = configUrl;
            }
            String pricesUrl = intent.getStringExtra(EXTRA_PRICES_BASE_URL);
            if (pricesUrl != null) {
                pricesBaseUrl = pricesUrl;
            }
        }
        // MainActionTask mode 0 runs inline, on the main thread, inside onCreate.
        new MainActionTask(0, this).invoke();
    }

    // ---- start and account ----

    /** Shows the start screen and fetches the device configuration on a thread (MainActionTask's default branch). */
    public final void showLoadingScreen() {
        // The busy screen comes first, so screen is "loading" and any player is released before
        // the background fetch starts.
        showBusy("loading", "Loading configuration...");
        // Kotlin thread(start = true, isDaemon = false, …) starts a new non-daemon thread at once.
        // Every background load in this class uses the same call.
        ThreadsKt.thread(true, false, null, null, -1, new MainActionTask(-1, this));
    }

    /** The sign-in form; the portal comes from the device configuration. */
    public final void showLoginScreen(String message) {
        // screen changes before releasePlayer, so isPlayerActive is already false for events fired
        // during the release.
        screen = "login";
        releasePlayer();
        // Without a configuration the portal is the empty string, and ActionClickListener receives
        // "".
        String portal = config != null ? config.optString("portalUrl", "") : "";
        LinearLayout root = newVerticalLayout(this);
        root.setGravity(Gravity.CENTER);
        LinearLayout card = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(24), dp(20), dp(24), dp(20));
        card.setBackground(createRoundedBackground(cardColor, 18, hintColor));
        card.addView(createLogo(120));
        TextView title = createLabel("SIGN IN", 24.0F, true);
        title.setGravity(Gravity.CENTER);
        card.addView(title);
        EditText user = createInput("Username", false);
        EditText password = createInput("Password", true);
        card.addView(user, inputParams());
        card.addView(password, inputParams());
        CheckBox remember = new CheckBox(this);
        remember.setText("Remember me");
        remember.setTextColor(Color.WHITE);
        // Checked by default, so a plain SIGN IN saves the login unless it is unticked.
        remember.setChecked(true);
        card.addView(remember);
        TextView status = createLabel(this, message, 14, 4);
        status.setTextColor(secondaryAccentColor);
        Button signIn = new Button(this);
        signIn.setText("SIGN IN");
        signIn.setTextColor(Color.WHITE);
        // Painted in the focused style from the start. FocusStyleListener mode 0 then restyles it
        // on each focus change.
        signIn.setBackground(createButtonBackground(15, true));
        signIn.setOnFocusChangeListener(new FocusStyleListener(signIn, this, 0));
        // ActionClickListener reads both fields and the checkbox when pressed and reports into
        // status. That is why status is built above, before the button.
        signIn.setOnClickListener(new ActionClickListener(user, password, status, this, portal, remember));
        card.addView(signIn, inputParams());
        // status sits below the button on screen, although it was created before it.
        card.addView(status);
        card.addView(createSmallButton("RENEWAL HELP", false, new MainActionTask(4, this)), inputParams());
        root.addView(card, new LinearLayout.LayoutParams(dp(420), LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Focus starts in the username field, so a remote's keyboard lands there first.
        user.requestFocus();
    }

    private EditText createInput(String hint, boolean secret) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setTextColor(Color.WHITE);
        input.setHintTextColor(dimColor);
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD masks the typed characters. Other fields
        // are plain single-line text.
        input.setInputType(secret ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
        input.setTypeface(Typeface.DEFAULT);
        input.setPadding(dp(14), dp(10), dp(14), dp(10));
        input.setBackground(createRoundedBackground(Color.rgb(9, 18, 34), 12, Color.rgb(48, 58, 78)));
        input.setOnFocusChangeListener(new FocusStyleListener(input, this, 1));
        return input;
    }

    private LinearLayout.LayoutParams inputParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(10);
        return params;
    }

    /** Starts a sign-in on a thread; only the newest attempt's result is shown (signInAttempt). */
    public final void signIn(String portal, String user, String password, boolean remember, boolean restoring, TextView statusView) {
        // The incremented value is passed to LoginTask by value, so an older attempt finishing
        // late carries a number that no longer equals signInAttempt.
        signInAttempt++;
        // Null when restoring a saved login; the busy screen stands in for the status line then.
        if (statusView != null) {
            statusView.setText("Signing in...");
        }
        ThreadsKt.thread(true, false, null, null, -1,
                new LoginTask(this, user, password, portal, signInAttempt, remember, restoring, statusView));
    }

    /** Signs in with the saved login, if there is one that can be decrypted; false otherwise. */
    public final boolean restoreSavedSession() {
        SharedPreferences saved = (SharedPreferences) loginPreferences.getValue();
        String iv = saved.getString("iv", null);
        String ciphertext = saved.getString("ciphertext", null);
        // Both parts must be present. A missing part counts as no saved login, and the stored
        // entry is left untouched.
        if (iv == null || ciphertext == null) {
            return false;
        }
        JSONObject login;
        try {
            // create=false means restoring never makes a key. With no key there is nothing to
            // decrypt with, so the throw sends the call to the clear-and-fail branch.
            SecretKey key = getOrCreateKey(false);
            if (key == null) {
                throw new IllegalStateException("No saved-login key");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // GCM with a 128-bit tag. A changed ciphertext, a wrong IV or a different key fails in
            // doFinal and lands in the catch.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)));
            login = new JSONObject(new String(cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP)), Charsets.UTF_8));
        } catch (Exception e) {
            // Any failure, including JSON that will not parse, wipes the saved login so the next
            // start does not try it again.
            clearSavedLogin();
            return false;
        }
        showBusy("restoring", "Signing in with your saved login...");
        // A restore always remembers the login and passes restoring=true with no status view.
        // Portal, user and pass come from the decrypted JSON, and missing keys give "".
        signIn(login.optString("portal"), login.optString("user"), login.optString("pass"), true, true, null);
        return true;
    }

    /** The saved-login key in the Android keystore; made on first use when create is set. Null when unavailable. */
    public final SecretKey getOrCreateKey(boolean create) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // An AndroidKeyStore must be loaded, with a null parameter, before keys can be read
            // from it.
            keyStore.load(null);
            Key key = keyStore.getKey(LOGIN_KEY_ALIAS, null);
            // Any other kind of key under the alias is not used: the call returns null, or
            // generates a new key under the same alias when create is set.
            if (key instanceof SecretKey) {
                return (SecretKey) key;
            }
            if (!create) {
                return null;
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // AES-256 for GCM with no padding, matching the AES/GCM/NoPadding cipher
            // restoreSavedSession decrypts with.
            generator.init(new KeyGenParameterSpec.Builder(LOGIN_KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(256)
                    .build());
            return generator.generateKey();
        } catch (Exception e) {
            Log.w("VBOX_LOGIN", "Android keystore unavailable", e);
            return null;
        }
    }

    public final boolean hasInternetConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public static void logExpiryDiagnostics(JSONObject account) {
        if (account == null) {
            Log.i("VBOX_LOGIN", "No user_info in the panel's answer");
            return;
        }
        // exp_date is read as epoch seconds. A value that is not a number is logged as it is,
        // without the formatted date; for example "abc" logs only "abc".
        String expiry = account.optString("exp_date", "");
        Long seconds = StringsKt.toLongOrNull(expiry);
        Log.i("VBOX_LOGIN", "Account status=" + account.optString("status", "") + " exp_date=" + expiry
                + (seconds != null ? " (" + formatDateTime(seconds) + ")" : ""));
    }

    /** Forgets the saved login. */
    public final void clearSavedLogin() {
        ((SharedPreferences) loginPreferences.getValue()).edit().clear().commit();
    }

    /** A panel that fills with the renewal prices once they arrive (MultiActionTask 0). */
    public final LinearLayout buildRenewalPricesView() {
        LinearLayout panel = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(14), dp(12), dp(14), dp(12));
        // Stroke colour 0 means no border, as createRoundedBackground treats it.
        panel.setBackground(createRoundedBackground(cardColor, 14, 0));
        TextView loading = createLabel(this, "Loading renewal prices...", 13, 4);
        loading.setTextColor(mutedTextColor);
        panel.addView(loading);
        // The panel is returned before the thread fills it. ChannelListRunnable checks that the
        // panel is still attached before drawing into it.
        ThreadsKt.thread(true, false, null, null, -1, new MultiActionTask(this, panel, 0));
        return panel;
    }

    /** Shows on the media-update screen which catalogs have arrived; once all have, goes home. */
    public final void updateLoadingStatus() {
        // Pairs of tile label and catalog section. GUIDE maps to the Live TV catalog, so it turns
        // Ready together with LIVE TV.
        String[][] tiles = {{"LIVE TV", "Live TV"}, {"VOD", "Movies"}, {"SERIES", "Series"}, {"GUIDE", "Live TV"}};
        for (String[] tile : tiles) {
            TextView label = tileStatusLabels.get(tile[0]);
            // A tile with no label, or whose catalog has not arrived, keeps its current text.
            // Nothing is ever set back from Ready.
            if (label != null && categoryMap.containsKey(tile[1])) {
                label.setText("Ready");
                label.setTextColor(Color.rgb(92, 214, 140));
            }
        }
        int loaded = 0;
        // Only these three catalogs count. Catch-up and the series aliases are served from them.
        for (String section : new String[]{"Live TV", "Movies", "Series"}) {
            if (categoryMap.containsKey(section)) {
                loaded++;
            }
        }
        if (progressBar != null) {
            progressBar.setProgress(loaded);
        }
        if (loadingStatusView != null) {
            // For example, two loaded catalogs gives "Loaded 2 of 3 catalogs...".
            loadingStatusView.setText(loaded < 3 ? "Loaded " + loaded + " of 3 catalogs..." : "All catalogs loaded");
        }
        if (loaded == 3 && !catalogsLoaded) {
            catalogsLoaded = true;
            // catalogsLoaded is set before the post, so later calls post nothing more. The
            // hand-off runs 600 ms later and carries signInAttempt and sessionGeneration as they
            // are at this moment.
            mainHandler.postDelayed(new MediaResetRunnable(this, signInAttempt, sessionGeneration), 600L);
        }
    }

    public final File catalogCacheFile(String catalogKey, String section) {
        // Example: key "k1" with section "Live TV" gives catalog_cache/k1_live tv.json under the
        // app's files directory. The section name is lower-cased in the root locale and spaces are
        // kept.
        return new File(new File(getFilesDir(), "catalog_cache"), catalogKey + "_" + section.toLowerCase(Locale.ROOT) + ".json");
    }

    /** Saves a section's catalog for the next start, while the session that loaded it is still current. */
    public final void writeCatalogCache(String catalogKey, String section, JSONArray items, JSONArray categories,
            String username, String password, int requestId, XtreamClient api) {
        synchronized (cacheLock) {
            // Every part of the session must still match. A write from a previous session, client,
            // catalog key or set of credentials returns without touching the files.
            if (requestId != sessionGeneration || dataStore != api || !catalogKey.equals(activeCatalogKey)
                    || !username.equals(this.username) || !password.equals(this.password)) {
                return;
            }
            File file = catalogCacheFile(catalogKey, section);
            File backup = new File(file.getPath() + ".bak");
            // Needed the first time a cache is written. When the directory already exists, mkdirs
            // just returns false.
            file.getParentFile().mkdirs();
            // The current file becomes .bak, replacing any older backup. After a successful write
            // the .bak stays behind as the previous version.
            if (file.isFile()) {
                backup.delete();
                file.renameTo(backup);
            }
            try {
                JSONObject json = new JSONObject().put("items", items).put("categories", categories)
                        .put("savedAt", System.currentTimeMillis());
                FilesKt.writeText(file, json.toString(), Charsets.UTF_8);
            } catch (Exception e) {
                Log.w("VBOX_CACHE", "Catalog cache not written", e);
                file.delete();
                backup.renameTo(file);
            }
        }
    }

    // ---- shared view builders ----

    public final int dp(int value) {
        // Rounds to the nearest pixel. At density 1.5, dp(10) is 15 px and dp(7) is 10.5, which
        // rounds to 11.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public final TextView createLabel(String text, float size, boolean bold) {
        TextView label = new TextView(this);
        label.setText(text);
        label.setTextSize(size);
        label.setTextColor(Color.WHITE);
        label.setTypeface(Typeface.DEFAULT, bold ? Typeface.BOLD : Typeface.NORMAL);
        // Every label gets 4 dp of vertical padding. Callers that want tight text, such as
        // createHeader, reset it.
        label.setPadding(0, dp(4), 0, dp(4));
        return label;
    }

    /** createLabel with default arguments: mask bit 2 takes the default size, and bold is off. */
    public static TextView createLabel(MainActivity activity, String text, float size, int mask) {
        // Example: mask 4 with size 13 keeps 13 sp, while mask 6 would force 16 sp. Either way the
        // label is not bold.
        if ((mask & 2) != 0) {
            size = 16.0F;
        }
        return activity.createLabel(text, size, false);
    }

    public final View createButton(String text, Function0 action) {
        Button button = button(text, false, 0, action);
        // Large buttons are buttonWidth by 54 dp with a 10 dp top margin. The params are set on
        // the view itself, so a parent's addView without params keeps them.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(buttonWidth), dp(54));
        params.topMargin = dp(10);
        button.setLayoutParams(params);
        return button;
    }

    public final View createSmallButton(String text, boolean selected, Function0 action) {
        return button(text, selected, 1, action);
    }

    /** A button in the focus style of mode (ButtonFocusListener: 0 large, 1 small) that runs action when pressed. */
    private Button button(String text, boolean selected, int mode, Function0 action) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        // Radii 15 and 12 are the ones ButtonFocusListener uses for modes 0 and 1, so the shape
        // does not change on the first focus change.
        button.setBackground(createButtonBackground(mode == 0 ? 15 : 12, selected));
        button.setOnFocusChangeListener(new ButtonFocusListener(mode, this));
        // mode becomes TaskClickListener's action, and every action value runs the same callback.
        button.setOnClickListener(new TaskClickListener(action, mode));
        return button;
    }

    /** A button's background: accent-filled with a white border when focused or selected, plain card colour otherwise. */
    public final GradientDrawable createButtonBackground(int radius, boolean focused) {
        // Focused or selected gives a left-to-right accent gradient; otherwise the button has a
        // solid card-colour fill. Both get a 2 dp stroke, white or hint-coloured.
        GradientDrawable background = focused
                ? new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{accentColor, secondaryAccentColor})
                : new GradientDrawable();
        if (!focused) {
            background.setColor(cardColor);
        }
        background.setCornerRadius(dp(radius));
        background.setStroke(dp(2), focused ? Color.WHITE : hintColor);
        return background;
    }

    /** A rounded rectangle of color; strokeColor 0 draws no border. */
    public final GradientDrawable createRoundedBackground(int color, int radius, int strokeColor) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(radius));
        // 0 is fully transparent black, so it serves as "no stroke"; a transparent border cannot
        // be requested.
        if (strokeColor != 0) {
            background.setStroke(dp(1), strokeColor);
        }
        return background;
    }

    /** The app's logo, size dp wide. */
    public final ImageView createLogo(int size) {
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setAdjustViewBounds(true);
        // Height keeps 16:9 using integer division: size 120 gives 120 by 67 dp, and size 96 gives
        // 96 by 54.
        logo.setLayoutParams(new LinearLayout.LayoutParams(dp(size), dp(size * 9 / 16)));
        return logo;
    }

    /** An image of width x height dp from url: a plain shape until the bitmap (BitmapLruCache, else ImageLoadRunnable) is there. */
    public final ImageView createImageView(int width, int height, String url) {
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackground(createRoundedBackground(hintColor, 10, 0));
        image.setLayoutParams(new LinearLayout.LayoutParams(dp(width), dp(height)));
        image.setTag(url);
        // A blank url keeps the placeholder shape and starts no load.
        if (!StringsKt.isBlank(url)) {
            Bitmap cached = imageCache.get(url);
            if (cached != null) {
                image.setImageBitmap(cached);
            } else {
                // Runs on the three-thread image pool. ImageLoadRunnable receives the target size
                // already converted to pixels.
                imageExecutor.execute(new ImageLoadRunnable(image, url, this, url, dp(width), dp(height)));
            }
        }
        return image;
    }

    public static LinearLayout newVerticalLayout(MainActivity activity) {
        // Gravity 0 keeps LinearLayout's default. Screen roots built here all get 24 dp padding
        // and the app background.
        LinearLayout root = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
        root.setPadding(activity.dp(24), activity.dp(24), activity.dp(24), activity.dp(24));
        root.setBackgroundColor(activity.backgroundColor);
        return root;
    }

    // ---- home and browsing ----

    /** The home screen: the sections as tiles, then the library and account actions. */
    public final void buildHomeScreen() {
        // "dashboard" is this tile screen, and "home" is the section screen built by showHome.
        screen = "dashboard";
        releasePlayer();
        LinearLayout root = newVerticalLayout(this);
        LinearLayout header = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
        header.addView(createLogo(96));
        // The account's username when the account block has one, otherwise the name typed at
        // sign-in.
        String user = accountInfo != null ? accountInfo.optString("username", username) : username;
        TextView welcome = createLabel("Welcome" + (StringsKt.isBlank(user) ? "" : ", " + user), 22.0F, true);
        welcome.setPadding(dp(16), 0, 0, 0);
        header.addView(welcome, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        // A missing or non-numeric exp_date leaves the subscription line empty.
        Long expiry = accountInfo != null ? StringsKt.toLongOrNull(accountInfo.optString("exp_date", "")) : null;
        TextView account = createLabel(this, expiry != null ? "Subscription until " + formatDateTime(expiry) : "", 13, 4);
        account.setTextColor(mutedTextColor);
        header.addView(account);
        root.addView(header);
        // Columns: label, caption, section to open, and two hex colours that
        // FocusHighlightListener receives.
        String[][] tiles = {
                {"LIVE TV", "Channels with a live preview", "Live TV", "#6C4DF6", "#2EC5FF"},
                {"MOVIES", "Films on demand", "Movies", "#F6416C", "#FFB64D"},
                {"SERIES", "Seasons and episodes", "Series", "#11998E", "#38EF7D"},
                {"CATCH-UP", "Replays of past programmes", "Catch-up", "#834D9B", "#D04ED6"}};
        LinearLayout row = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, 0);
        View first = null;
        for (String[] tile : tiles) {
            LinearLayout card = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER);
            card.setPadding(dp(12), dp(18), dp(12), dp(18));
            card.setFocusable(true);
            card.setClickable(true);
            card.addView(createLabel(tile[0], 20.0F, true));
            card.addView(createLabel(this, tile[1], 12, 4));
            FocusHighlightListener highlight = new FocusHighlightListener(this, card, tile);
            // Called once by hand with false, so each tile starts in its unfocused look before any
            // focus event arrives.
            highlight.onFocusChange(card, false);
            card.setOnFocusChangeListener(highlight);
            // CategoryOpener mode 1 opens the section named in the tile's third column.
            card.setOnClickListener(new TaskClickListener(new CategoryOpener(this, tile[2], 1), 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(150), 1.0F);
            params.setMargins(dp(6), dp(18), dp(6), dp(12));
            row.addView(card, params);
            if (first == null) {
                first = card;
            }
        }
        root.addView(row);
        LinearLayout actions = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER);
        String[] labels = {"FAVOURITES", "RECENTLY WATCHED", "REFRESH CONTENT", "ACCOUNT & INFO"};
        // Parallel to labels: FAVOURITES, RECENTLY WATCHED, REFRESH CONTENT and ACCOUNT & INFO run
        // MainActionTask modes 22, 23, 2 and 3.
        int[] tasks = {22, 23, 2, 3};
        for (int i = 0; i < labels.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(52), 1.0F);
            params.setMargins(dp(6), 0, dp(6), 0);
            actions.addView(createSmallButton(labels[i], false, new MainActionTask(tasks[i], this)), params);
        }
        root.addView(actions);
        setContentView(root);
        // first is the LIVE TV tile. It cannot be null, because the tile array is not empty.
        first.requestFocus();
    }

    /** The section screen: section tabs, the categories, search and sort, and the items (or channels and their preview). */
    public final void showHome() {
        screen = "home";
        releasePlayer();
        // True for Live TV and Catch-up: channel rows, a preview panel and no SORT button.
        boolean live = isChannelSection();
        LinearLayout root = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        root.setPadding(dp(12), dp(8), dp(12), dp(8));
        root.setBackgroundColor(backgroundColor);
        LinearLayout tabs = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
        for (String[] tab : SECTION_TABS) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1.0F);
            params.rightMargin = dp(6);
            // The tab whose section equals currentSection is drawn selected. These tabs use
            // CategoryOpener without the mode argument the tiles pass.
            tabs.addView(createSmallButton(tab[0], tab[1].equals(currentSection), new CategoryOpener(this, tab[1])), params);
        }
        root.addView(tabs);
        LinearLayout header = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
        String categoryName = "All";
        LinearLayout categoryList = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        ArrayList<String[]> entries = new ArrayList<>();
        // Fixed entries come first: All, then the two sentinels that renderSection handles.
        entries.add(new String[]{"All", "All"});
        entries.add(new String[]{"__fav__", "Favourites"});
        entries.add(new String[]{"__recent__", "Recently watched"});
        for (int i = 0; i < categories.length(); i++) {
            JSONObject entry = categories.optJSONObject(i);
            // Categories without an id are left out, and a missing name shows as Other.
            if (entry != null && !StringsKt.isBlank(entry.optString("category_id"))) {
                entries.add(new String[]{entry.optString("category_id"), entry.optString("category_name", "Other")});
            }
        }
        for (String[] entry : entries) {
            // When category matches no entry, nothing is marked and the header keeps All.
            boolean selected = entry[0].equals(category);
            if (selected) {
                categoryName = entry[1];
            }
            TextView button = createLabel(this, entry[1], 14, 4);
            button.setPadding(dp(12), dp(8), dp(12), dp(8));
            button.setMaxLines(1);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setFocusable(true);
            button.setClickable(true);
            button.setBackground(buildCardBackground(selected, this, false));
            // FocusScaleListener is given the selected flag, so losing focus restores the selected
            // look instead of the plain one.
            button.setOnFocusChangeListener(new FocusScaleListener(this, selected, 0));
            button.setOnClickListener(new ClickActionListener(this, entry[0], 1));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = dp(6);
            categoryList.addView(button, params);
        }
        header.addView(createHeader(currentSection, categoryName.toUpperCase(Locale.ROOT)), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        // Created before renderSection runs, because renderGrid writes the count into it.
        countLabel = createLabel(this, "", 13, 4);
        countLabel.setTextColor(mutedTextColor);
        countLabel.setPadding(0, 0, dp(12), 0);
        header.addView(countLabel);
        EditText search = createInput("Search " + currentSection, false);
        search.setText(searchQuery);
        // The field starts with the saved query, so a rebuilt screen keeps its filter. Each edit
        // goes through SearchTextWatcher.
        search.addTextChangedListener(new SearchTextWatcher(this));
        header.addView(search, new LinearLayout.LayoutParams(dp(220), dp(44)));
        if (!live) {
            LinearLayout.LayoutParams sortParams = new LinearLayout.LayoutParams(dp(96), dp(44));
            sortParams.leftMargin = dp(8);
            header.addView(createSmallButton("SORT", false, new MainActionTask(18, this)), sortParams);
        }
        LinearLayout.LayoutParams reloadParams = new LinearLayout.LayoutParams(dp(106), dp(44));
        reloadParams.leftMargin = dp(8);
        header.addView(createSmallButton("RELOAD", false, new MainActionTask(11, this)), reloadParams);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerParams.topMargin = dp(6);
        headerParams.bottomMargin = dp(6);
        root.addView(header, headerParams);
        LinearLayout body = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, 0);
        ScrollView categoryScroll = new ScrollView(this);
        categoryScroll.setVerticalScrollBarEnabled(false);
        categoryScroll.addView(categoryList);
        LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(dp(170), LinearLayout.LayoutParams.MATCH_PARENT);
        categoryParams.rightMargin = dp(10);
        body.addView(categoryScroll, categoryParams);
        ScrollView itemScroll = new ScrollView(this);
        itemScroll.setVerticalScrollBarEnabled(false);
        gridContainer = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        itemScroll.addView(gridContainer);
        // Cleared here and set again only by buildPreviewPanel, so on poster sections
        // showChannelPreview finds no frame and does nothing.
        previewFrame = null;
        selectedChannel = null;
        if (live) {
            LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(dp(270), LinearLayout.LayoutParams.MATCH_PARENT);
            listParams.rightMargin = dp(10);
            body.addView(itemScroll, listParams);
            body.addView(buildPreviewPanel(), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        } else {
            body.addView(itemScroll, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
        }
        root.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        // Forgets the previous screen's MORE button, so renderGrid's focus check does not read a
        // detached view.
        moreButton = null;
        setContentView(root);
        // gridContainer and countLabel must exist before this call, since renderGrid writes into
        // both.
        renderSection();
        // Posted, so UiTask mode 6 runs after the new content view is set. It gets the section and
        // its last focused id.
        mainHandler.post(new UiTask(this, currentSection, lastFocusedIds.get(currentSection), 6));
        // Only Live TV starts a preview here. Catch-up waits until a channel is chosen.
        if ("Live TV".equals(currentSection) && !visibleItems.isEmpty()) {
            // Live TV previews the channel previewed last, else the remembered one, else the first.
            JSONObject first = visibleItems.get(0);
            // If several channels match wanted, the last match wins. If none matches, the first
            // visible channel is previewed.
            String wanted = previewedChannel != null ? getItemId(previewedChannel) : lastFocusedIds.get(currentSection);
            for (JSONObject channel : visibleItems) {
                if (getItemId(channel).equals(wanted)) {
                    first = channel;
                }
            }
            // previewRequest + 1 is the number the next showChannelPreview call will give itself.
            new StreamLoader(this, first, previewRequest + 1).invoke();
        }
    }

    /** Loads a section's catalog from the panel (StreamLoadTask mode 0), showing a loading screen meanwhile. */
    public final void openCategory(String name) {
        currentSection = name;
        // Emptied first, so nothing from the previous section can render while the load runs.
        items = new JSONArray();
        categories = new JSONArray();
        showBusy("section_loading", "Loading " + name + "...");
        // The catalog to load: both series aliases load Series, Catch-up loads Live TV, and every
        // other section loads itself.
        String streamType = name.equals("Web Series") || name.equals("TV Shows") ? "Series" : name.equals("Catch-up") ? "Live TV" : name;
        ThreadsKt.thread(true, false, null, null, -1, new StreamLoadTask(streamType, dataStore, this, name));
    }

    /** Opens a section from the section screen's tabs: the catalog loaded at sign-in when there is one. */
    public final void openSection(String name) {
        new CategoryOpener(this, name, 1).invoke();
    }

    /** Back from a series' episodes to the series section it was opened from. */
    public final void openSeriesSection() {
        // Rebuilds from the items still in memory; nothing is fetched again.
        currentSection = lastSeriesSection;
        showHome();
    }

    /** RELOAD: the shown section's catalog again from the panel. */
    public final void refreshCatalog() {
        openCategory(currentSection);
    }

    /** Filters the section's items by category, favourites or recent, and the search text; orders them; shows them. */
    public final void renderSection() {
        boolean live = isChannelSection();
        String catalog = catalogOf(currentSection);
        LinkedHashMap<String, Integer> order = new LinkedHashMap<>();
        // The two sentinels replace category matching with this catalog's saved id lists.
        boolean saved = category.equals("__fav__") || category.equals("__recent__");
        if (saved) {
            // An id's position in the saved list becomes its sort key. Both lists put new ids at
            // index 0, so the newest additions come first.
            ArrayList<String> ids = savedIds((category.equals("__fav__") ? "favorites_" : "recent_") + catalog);
            for (int i = 0; i < ids.size(); i++) {
                order.put(ids.get(i), i);
            }
        }
        // An empty query is contained in every name, so without search text every item passes the
        // name check.
        String query = searchQuery.trim().toLowerCase(Locale.ROOT);
        ArrayList<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Catch-up keeps only channels whose tv_archive equals 1. Entries that are not objects
            // are skipped.
            if (item == null || (currentSection.equals("Catch-up") && item.optInt("tv_archive") != 1)) {
                continue;
            }
            // Example: category "12" keeps items whose category_id is "12", while "All" keeps
            // every item.
            boolean inCategory = saved ? order.containsKey(getItemId(item))
                    : category.equals("All") || category.equals(item.optString("category_id"));
            if (inCategory && item.optString("name").toLowerCase(Locale.ROOT).contains(query)) {
                list.add(item);
            }
        }
        // Saved lists keep their saved order in every section. Outside them, the channel sections
        // keep the panel's order.
        if (saved) {
            Collections.sort(list, new ChannelGroupComparator(order, this));
        } else if (!live) {
            // The sort dialog's orders: 0 newest first, 1 title A-Z, 2 title Z-A.
            if (sortOrder == 0) {
                Collections.sort(list, new ProgramSortComparator(2, this));
            } else {
                // A-Z compares names ignoring case (ChannelSorter mode 0). Z-A reverses that
                // sorted list, so items with equal names swap places too.
                Collections.sort(list, new ChannelComparator(new ChannelSorter(0), 0));
                if (sortOrder == 2) {
                    Collections.reverse(list);
                }
            }
        }
        // Must be set before renderGrid, which reads only this list.
        visibleItems = list;
        renderGrid();
    }

    /** Shows the first `itemLimit` of the section's items (channel rows or poster cards), and MORE when there are others. */
    public final void renderGrid() {
        LinearLayout grid = gridContainer;
        // Null until showHome has built a section screen; then there is nothing to draw.
        if (grid == null) {
            return;
        }
        // Read before removeAllViews, which takes the focus away together with the old button.
        boolean moreHadFocus = moreButton != null && moreButton.hasFocus();
        // The number of items shown before this render. After MORE it is the index of the first
        // new item.
        int before = focusMemory.size();
        grid.removeAllViews();
        focusMemory.clear();
        moreButton = null;
        boolean rows = isChannelSection();
        // Example: itemLimit 24 with 30 items builds 24 and adds MORE; 10 items build all 10 and
        // no MORE.
        int shown = Math.min(itemLimit, visibleItems.size());
        LinearLayout line = null;
        for (int i = 0; i < shown; i++) {
            JSONObject item = visibleItems.get(i);
            View view;
            if (rows) {
                view = buildChannelRow(item);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48));
                params.bottomMargin = dp(6);
                grid.addView(view, params);
            } else {
                // A new row starts at every multiple of GRID_COLUMNS. Items 0, 6 and 12 each open
                // a row, so line is never null when a card is added.
                if (i % GRID_COLUMNS == 0) {
                    line = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, 0);
                    grid.addView(line);
                }
                view = buildPosterCard(item);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(116), LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, dp(9), dp(9));
                line.addView(view, params);
            }
            // View and id in display order. showChannelPreview walks these pairs to restyle the
            // channel rows.
            focusMemory.add(new Pair(view, getItemId(item)));
        }
        if (shown == 0) {
            // Chooses the empty text by case: favourites, recents, no search text, or the quoted
            // query.
            String empty = category.equals("__fav__") ? "No favourites here yet."
                    : category.equals("__recent__") ? "Nothing watched here yet."
                    : StringsKt.isBlank(searchQuery) ? "No items in this category." : "Nothing matches \"" + searchQuery + "\".";
            TextView label = createLabel(this, empty, 15, 4);
            label.setTextColor(mutedTextColor);
            grid.addView(label);
        }
        // MORE appears only while items remain. The MainActionTask 19 behind it is what grows
        // itemLimit.
        if (visibleItems.size() > shown) {
            moreButton = createSmallButton("MORE", false, new MainActionTask(19, this));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(200), dp(46));
            params.topMargin = dp(4);
            grid.addView(moreButton, params);
        }
        if (countLabel != null) {
            // Example: "24 of 30".
            countLabel.setText(shown + " of " + visibleItems.size());
        }
        // Only when new items appeared past the old count. focusMemory.get(before) is the first of
        // them, for example index 24 after one MORE.
        if (moreHadFocus && before < focusMemory.size()) {
            // MORE had the focus: it moves to the first of the new items.
            mainHandler.post(new UiTask(this, currentSection, focusMemory.get(before).first, 8));
        }
    }

    /** Leaves for the sign-in form (renewal help's BACK TO LOGIN, SIGN IN MANUALLY after a failed restore). */
    public static void backToLogin(MainActivity activity) {
        // An empty message shows the form with a blank status line.
        activity.showLoginScreen("");
    }

    /** A sort option's look: lit when focused, marked when it is the order in use. */
    public static void updateCardFocus(LinearLayout card, MainActivity activity, int index, boolean hasFocus) {
        // index is the option's sort order. The option stays marked while unfocused when it equals
        // sortOrder.
        card.setBackground(buildCardBackground(index == activity.sortOrder, activity, hasFocus));
        // 2% larger while focused, and back to 1.0 when focus leaves.
        card.setScaleX(hasFocus ? 1.02F : 1.0F);
        card.setScaleY(hasFocus ? 1.02F : 1.0F);
    }

    /** A card's background: accent gradient with a white border when focused, tinted when selected, card colour otherwise. */
    public static Drawable buildCardBackground(boolean selected, MainActivity activity, boolean hasFocus) {
        GradientDrawable background = hasFocus
                ? new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{activity.accentColor, activity.secondaryAccentColor})
                : new GradientDrawable();
        if (!hasFocus) {
            // When unfocused, a selected card gets a fixed tinted fill and an accent border; an
            // unselected one gets the card colour and a hint-coloured border.
            background.setColor(selected ? Color.rgb(44, 36, 92) : activity.cardColor);
        }
        background.setCornerRadius(activity.dp(12));
        background.setStroke(activity.dp(2), hasFocus ? Color.WHITE : selected ? activity.accentColor : activity.hintColor);
        return background;
    }

    /** Makes a view a focusable card at least width dp wide. */
    public final void styleCard(View card, int width) {
        card.setFocusable(true);
        card.setClickable(true);
        card.setMinimumWidth(dp(width));
        // Starts unselected and unfocused. FocusScaleListener mode 0 takes over on the first focus
        // change.
        card.setBackground(buildCardBackground(false, this, false));
        card.setOnFocusChangeListener(new FocusScaleListener(this, false, 0));
    }

    /** A screen title with a small accent line under it. */
    public final View createHeader(String title, String subtitle) {
        LinearLayout header = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        header.setPadding(dp(12), 0, dp(12), 0);
        TextView titleView = createLabel(title, 22.0F, true);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        header.addView(titleView);
        TextView subtitleView = createLabel(this, subtitle, 12, 4);
        subtitleView.setTextColor(secondaryAccentColor);
        // Padding reset so the subtitle sits tight under the title.
        subtitleView.setPadding(0, 0, 0, 0);
        header.addView(subtitleView);
        return header;
    }

    /** "Web Series" keeps the series categories named as web series, "TV Shows" all the others; items follow their category. */
    public static Pair splitSeriesCategories(String section, Pair series) {
        // Every other section gets the pair back unchanged.
        if (!section.equals("Web Series") && !section.equals("TV Shows")) {
            return series;
        }
        boolean web = section.equals("Web Series");
        JSONArray allItems = (JSONArray) series.first;
        JSONArray allCategories = (JSONArray) series.second;
        JSONArray kept = new JSONArray();
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < allCategories.length(); i++) {
            JSONObject entry = allCategories.optJSONObject(i);
            // A category goes to Web Series when its lower-cased name contains "web", and to TV
            // Shows otherwise. "Web Originals" counts as web; "Drama" is a TV show.
            if (entry != null && entry.optString("category_name").toLowerCase(Locale.ROOT).contains("web") == web) {
                kept.put(entry);
                ids.add(entry.optString("category_id"));
            }
        }
        JSONArray keptItems = new JSONArray();
        for (int i = 0; i < allItems.length(); i++) {
            JSONObject item = allItems.optJSONObject(i);
            // Items follow the kept category ids. An item whose category was not kept, or that has
            // no category_id matching a kept one, is dropped.
            if (item != null && ids.contains(item.optString("category_id"))) {
                keptItems.put(item);
            }
        }
        // Same layout as the input: first is the items, second the categories.
        return new Pair(keptItems, kept);
    }

    /** A catalog item's id: stream_id for channels and movies, series_id for series. */
    public static String getItemId(JSONObject item) {
        String id = item.optString("stream_id");
        // An item with neither field gives "", so all such items share one id in the saved lists.
        return StringsKt.isBlank(id) ? item.optString("series_id") : id;
    }

    /** When the item was added to the panel (epoch seconds; series say last_modified), 0 when unknown. */
    public static long getItemTimestamp(MainActivity activity, JSONObject item) {
        // A missing or non-numeric value falls through to the next field, and then to 0.
        Long added = StringsKt.toLongOrNull(item.optString("added"));
        if (added == null) {
            added = StringsKt.toLongOrNull(item.optString("last_modified"));
        }
        return added != null ? added : 0L;
    }

    /** Puts the item first in the current catalog's recently watched list (at most RECENT_LIMIT). */
    public final void saveRecent(JSONObject item) {
        String key = "recent_" + catalogOf(currentSection);
        ArrayList<String> ids = savedIds(key);
        String id = getItemId(item);
        // Removing first keeps each id only once: recent [b, a] plus a becomes [a, b].
        ids.remove(id);
        ids.add(0, id);
        // The oldest ids beyond RECENT_LIMIT drop off the end.
        while (ids.size() > RECENT_LIMIT) {
            ids.remove(ids.size() - 1);
        }
        saveIds(key, ids);
    }

    /** Adds the item to the current catalog's favourites, or removes it when it is one. */
    public final void toggleFavorite(JSONObject item) {
        // Favourites are kept per catalog. A favourite added in Web Series also shows in Series
        // and TV Shows, since all three map to "Series".
        String key = "favorites_" + catalogOf(currentSection);
        ArrayList<String> ids = savedIds(key);
        String id = getItemId(item);
        // remove reports whether the id was present, and that decides between removing it and
        // adding it at the front.
        if (ids.remove(id)) {
            showToast("Removed from favourites");
        } else {
            ids.add(0, id);
            showToast("Added to favourites");
        }
        saveIds(key, ids);
    }

    /** Previews a channel of the Live TV or Catch-up list: a new request, the rows' highlight, then the preview panel. */
    public final void showChannelPreview(JSONObject channel) {
        FrameLayout frame = previewFrame;
        // Runs only on the section screen of Live TV or Catch-up, once a preview frame exists;
        // otherwise the call does nothing.
        if (frame == null || !"home".equals(screen) || !isChannelSection()) {
            return;
        }
        previewedChannel = channel;
        selectedChannel = channel;
        // A new request number makes the loads and delayed starts of the previous choice stale.
        previewRequest++;
        // Each row's own focus listener is re-run with its current focus, so the highlight follows
        // selectedChannel without waiting for a focus change.
        for (Pair entry : focusMemory) {
            View row = (View) entry.first;
            View.OnFocusChangeListener style = row.getOnFocusChangeListener();
            if (style != null) {
                style.onFocusChange(row, row.hasFocus());
            }
        }
        showChannelPreview(channel, frame, previewRequest);
    }

    /**
     * Fills the preview panel for request requestId: title, actions, and DetailLoader's rows: Live TV's short EPG,
     * Catch-up's replays of the day lastIndex (MenuTask 1 sets today). The video follows on Live TV (UiUpdater 2).
     */
    public final void showChannelPreview(JSONObject channel, FrameLayout frame, int requestId) {
        // A request overtaken before this ran is dropped.
        if (requestId != previewRequest) {
            return;
        }
        // The previous preview is stopped now. A new video starts only if the 400 ms check further
        // down still finds this request current.
        MediaPlayer old = previewPlayer;
        previewPlayer = null;
        if (old != null) {
            old.release();
        }
        String streamId = channel.optString("stream_id");
        previewTitle.setText(channel.optString("name"));
        previewControls.setVisibility(View.VISIBLE);
        boolean live = "Live TV".equals(currentSection);
        // Catch-up shows no video here, so no spinner.
        previewSpinner.setVisibility(live ? View.VISIBLE : View.GONE);
        previewStatus.setText(live ? "Loading preview..." : "Today's programmes to replay");
        previewActions.removeAllViews();
        // Catch-up's PLAY plays the channel live and records it as recent (MenuTask 0).
        View play = createSmallButton("PLAY", true, new MenuTask(this, channel, 0));
        if (live) {
            // Live TV's PLAY gets ItemClickListener mode 1, which replaces the click handler
            // createSmallButton installed.
            play.setOnClickListener(new ItemClickListener(this, streamId, channel, 1));
        }
        View[] actions = {play,
                createSmallButton("EPG", false, new MenuTask(this, channel, 2)),
                createSmallButton("RETRY", false, new ChannelRowTask(this, channel, frame, requestId)),
                createSmallButton("FAVOURITE", false, new MenuTask(this, channel, -1))};
        // Four buttons of equal width, weight 1 each, with 6 dp gaps.
        for (View action : actions) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(40), 1.0F);
            params.rightMargin = dp(6);
            previewActions.addView(action, params);
        }
        previewEpg.removeAllViews();
        TextView loading = createLabel(this, "Loading programme guide...", 13, 4);
        loading.setTextColor(mutedTextColor);
        previewEpg.addView(loading);
        // Runs off the main thread with requestId, the same number the guard at the top compares.
        // The first argument is true for Catch-up.
        ThreadsKt.thread(true, false, null, null, -1, new DetailLoader(!live, dataStore, streamId, this, requestId, previewEpg, channel));
        // The video starts only if no other channel was chosen meanwhile.
        frame.postDelayed(new UiUpdater(requestId, this, channel, frame, 2), 400L);
    }

    /** Plays the channel in the preview frame on a preview player of its own; PreviewPlaybackListener falls back to m3u8 once. */
    public final void loadChannelPreview(JSONObject channel, FrameLayout frame, int requestId) {
        // The old preview is released, and previewPlayer is overwritten with the new one a few
        // lines below.
        MediaPlayer old = previewPlayer;
        if (old != null) {
            old.release();
        }
        // Walks backwards so removing a child does not shift the children still to be checked.
        // previewControls is not a video view and stays.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i) instanceof VideoPlayerView) {
                frame.removeViewAt(i);
            }
        }
        String streamId = channel.optString("stream_id");
        XtreamClient client = dataStore;
        MediaPlayer preview = new MediaPlayer(this);
        previewPlayer = preview;
        VideoPlayerView video = new VideoPlayerView(this);
        video.setPlayer(preview);
        // Index 0 puts the video beneath previewControls, which stays on top for the spinner and
        // the status text.
        frame.addView(video, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        previewControls.setVisibility(View.VISIBLE);
        previewSpinner.setVisibility(View.VISIBLE);
        previewStatus.setText("Connecting to " + channel.optString("name") + "...");
        preview.addListener(new PreviewPlaybackListener(previewControls, previewSpinner, previewStatus, this, preview, requestId,
                new Ref.BooleanRef(), client, streamId));
        // Starts with the .ts live URL; prepare with playWhenReady begins playback as soon as the
        // stream is buffered.
        preview.setMediaItem(MediaItem.fromUri(client.liveUrl(streamId, "ts")));
        preview.prepare();
        preview.setPlayWhenReady(true);
    }

    /** Whether player is still the preview's player for request requestId. */
    public static boolean isCurrentPlayer(MainActivity activity, MediaPlayer player, int requestId) {
        // Both must hold: a released preview or a newer request each make the caller stale.
        return activity.previewPlayer == player && activity.previewRequest == requestId;
    }

    /** Undoes LayoutUpdateRunnable's L-card split: the video full size again, the L-card's side and text gone, the ticker back. */
    public static void hideLCard(Ref.BooleanRef lCardShown, VideoPlayerView video, FrameLayout root,
            LinearLayout lCardSide, TextView lCardText, FrameLayout tickerView) {
        // The flag is cleared first, so hideAdOverlay will not run this undo again for the same
        // split.
        lCardShown.element = false;
        video.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        lCardSide.setVisibility(View.GONE);
        lCardText.setVisibility(View.GONE);
        tickerView.setVisibility(View.VISIBLE);
        // requestLayout makes the full-size video take effect straight away.
        root.requestLayout();
    }

    /** A movie's details: PLAY, or RESUME and RESTART when progress was saved for its URL, and the favourite. */
    public final void showMovieDetails(String section, JSONObject movie) {
        screen = "details";
        currentSection = section;
        // The URL is also the progress key, so saved progress is found only while portal,
        // credentials, stream id and extension all stay the same.
        String url = movieUrl(movie);
        String title = movie.optString("name");
        // 0 when nothing was saved, which selects PLAY below instead of RESUME and RESTART.
        long progress = ((SharedPreferences) preferences.getValue()).getLong("progress_" + url, 0L);
        LinearLayout root = newVerticalLayout(this);
        root.setPadding(dp(18), dp(12), dp(18), dp(12));
        LinearLayout top = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
        top.addView(createSmallButton("BACK", false, new MainActionTask(14, this)), new LinearLayout.LayoutParams(dp(110), dp(44)));
        top.addView(createHeader(title, section.toUpperCase(Locale.ROOT)), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        root.addView(top);
        LinearLayout body = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, 0);
        body.setPadding(0, dp(14), 0, 0);
        body.addView(createImageView(190, 270, movie.optString("stream_icon")));
        LinearLayout details = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        details.setPadding(dp(24), 0, 0, 0);
        details.addView(createLabel(title, 26.0F, true));
        String categoryName = "";
        for (int i = 0; i < categories.length(); i++) {
            JSONObject entry = categories.optJSONObject(i);
            // If several categories match, the last one's name is used.
            if (entry != null && entry.optString("category_id").equals(movie.optString("category_id"))) {
                categoryName = entry.optString("category_name");
            }
        }
        // A missing rating shows "-" and a missing duration leaves that part blank. The added date
        // comes from getItemTimestamp.
        String[] facts = {"Rating " + movie.optString("rating", "-") + "   •   " + movie.optString("duration", "")
                + "   •   " + movie.optString("container_extension").toUpperCase(Locale.ROOT),
                (StringsKt.isBlank(categoryName) ? "" : categoryName + "   •   ") + "Added " + formatDateTime(getItemTimestamp(this, movie))};
        for (String fact : facts) {
            TextView line = createLabel(this, fact, 14, 4);
            line.setTextColor(mutedTextColor);
            details.addView(line);
        }
        LinearLayout buttons = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, 0);
        ArrayList<View> actions = new ArrayList<>();
        if (progress > 0) {
            actions.add(createSmallButton("RESUME", true, new BackgroundTask(this, movie, url, title)));
            // RESTART runs the same start as RESUME, then ImageTask mode 1. The player field is
            // read when the button is pressed, after BackgroundTask has run, not when this screen
            // was built.
            actions.add(createSmallButton("RESTART", false, () -> {
                new BackgroundTask(this, movie, url, title).invoke();
                return new ImageTask(this, player, url, 1).invoke();
            }));
        } else {
            actions.add(createSmallButton("PLAY", true, new BackgroundTask(this, movie, url, title)));
        }
        // Checked once when the screen is built. The label does not follow a later toggle until
        // the screen is built again.
        boolean favourite = savedIds("favorites_" + catalogOf(section)).contains(getItemId(movie));
        actions.add(createSmallButton(favourite ? "REMOVE FAVOURITE" : "ADD TO FAVOURITES", false, new ImageTask(this, movie, section, 2)));
        for (View action : actions) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(48));
            params.rightMargin = dp(10);
            action.setPadding(dp(18), 0, dp(18), 0);
            buttons.addView(action, params);
        }
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(22);
        details.addView(buttons, buttonParams);
        body.addView(details, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        root.addView(body);
        setContentView(root);
        // The first action is RESUME or PLAY, so OK on the remote starts playback.
        actions.get(0).requestFocus();
    }

    /** The season buttons of the episodes screen; a press shows that season's episodes (ChannelLoadTask 0). */
    public static void populateSeasons(LinearLayout buttons, List seasons, JSONObject episodes, MainActivity activity,
            Ref.ObjectRef currentSeason, Ref.IntRef counter, LinearLayout episodeContainer, LinearLayout rightPanel,
            JSONObject seriesInfo, XtreamClient client) {
        // Read before removeAllViews drops the focus. Focus goes back to the selected season only
        // if the strip had it.
        boolean focused = buttons.hasFocus();
        buttons.removeAllViews();
        for (Object season : seasons) {
            // equals against currentSeason.element, so season keys must match as exact strings.
            boolean selected = season.equals(currentSeason.element);
            View button = activity.createSmallButton("Season " + season, selected, new ChannelLoadTask(currentSeason, (String) season,
                    counter, buttons, seasons, episodes, activity, episodeContainer, rightPanel, seriesInfo, client));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(46));
            params.topMargin = activity.dp(6);
            buttons.addView(button, params);
            if (selected && focused) {
                button.requestFocus();
            }
        }
    }

    /** The current season's first `counter` episodes; a press shows the episode; MORE EPISODES (PlaybackTask 0) adds 50. */
    public static void populateEpisodeList(XtreamClient client, LinearLayout container, LinearLayout rightPanel,
            MainActivity activity, Ref.IntRef counter, Ref.ObjectRef currentSeason, JSONObject episodes, JSONObject seriesInfo) {
        container.removeAllViews();
        // A season key with no array is treated as an empty season and shows the empty message.
        JSONArray list = episodes.optJSONArray((String) currentSeason.element);
        if (list == null) {
            list = new JSONArray();
        }
        // Example: counter 50 with 120 episodes builds 50 rows plus MORE EPISODES; with 30
        // episodes it builds all 30 and no button.
        int shown = Math.min(counter.element, list.length());
        for (int i = 0; i < shown; i++) {
            JSONObject episode = list.optJSONObject(i);
            // Entries that are not objects are skipped but still count towards shown.
            if (episode == null) {
                continue;
            }
            LinearLayout row = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
            row.setPadding(activity.dp(12), activity.dp(8), activity.dp(12), activity.dp(8));
            TextView title = activity.createLabel(episode.optString("title"), 15.0F, true);
            title.setMaxLines(1);
            title.setEllipsize(TextUtils.TruncateAt.END);
            row.addView(title);
            JSONObject info = episode.optJSONObject("info");
            TextView meta = createLabel(activity, "Episode " + episode.optString("episode_num")
                    + (info != null ? "   •   " + info.optString("duration") : ""), 12, 4);
            meta.setTextColor(activity.mutedTextColor);
            row.addView(meta);
            activity.styleCard(row, 0);
            row.setOnClickListener(new ProgramClickListener(0, client, rightPanel, activity, currentSeason, episode, seriesInfo));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = activity.dp(6);
            container.addView(row, params);
        }
        if (list.length() == 0) {
            TextView empty = createLabel(activity, "No episodes in this season.", 14, 4);
            empty.setTextColor(activity.mutedTextColor);
            container.addView(empty);
        }
        if (list.length() > shown) {
            container.addView(activity.createSmallButton("MORE EPISODES", false,
                    new PlaybackTask(client, container, rightPanel, activity, counter, currentSeason, episodes, seriesInfo)),
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(46)));
        }
        // Only on the first page (counter up to 50) is the first episode shown on the right. Later
        // pages leave the chosen episode in place, and mode 1 leaves the focus in the list.
        if (shown > 0 && counter.element <= 50) {
            showEpisodeDetail(1, client, rightPanel, activity, currentSeason, seriesInfo, list.optJSONObject(0));
        }
    }

    /** An episode in the right panel with PLAY EPISODE (EpisodeOpenTask); mode 0 (a press) moves the focus to it. */
    public static void showEpisodeDetail(int mode, XtreamClient client, LinearLayout container, MainActivity activity,
            Ref.ObjectRef currentSeason, JSONObject series, JSONObject episode) {
        container.removeAllViews();
        JSONObject info = episode.optJSONObject("info");
        if (info == null) {
            info = new JSONObject();
        }
        String image = info.optString("movie_image");
        // With no episode still the series cover is used; with neither, no image is added.
        if (StringsKt.isBlank(image)) {
            image = series.optString("cover");
        }
        if (!StringsKt.isBlank(image)) {
            container.addView(activity.createImageView(240, 135, image));
        }
        // Example: season "2" and episode_num "5" give "S2 E5".
        String code = "S" + currentSeason.element + " E" + episode.optString("episode_num");
        container.addView(activity.createLabel(episode.optString("title"), 20.0F, true));
        TextView meta = createLabel(activity, code + "   •   " + info.optString("duration"), 13, 4);
        meta.setTextColor(activity.secondaryAccentColor);
        container.addView(meta);
        String plot = info.optString("plot");
        TextView about = createLabel(activity, StringsKt.isBlank(plot) ? series.optString("plot") : plot, 13, 4);
        about.setTextColor(activity.mutedTextColor);
        container.addView(about);
        // The player title is seriesName, the code and the episode title. container_extension
        // defaults to mp4.
        View play = activity.createButton("PLAY EPISODE", new EpisodeOpenTask(episode.optString("id"), activity, client,
                episode.optString("container_extension", "mp4"), activity.seriesName + " - " + code + " " + episode.optString("title"), episode));
        container.addView(play);
        if (mode == 0) {
            play.requestFocus();
        }
    }

    /** Account and app details, with SIGN OUT (MultiActionTask's default kind) and CLOSE. */
    public final void showInfoDialog() {
        Dialog dialog = new Dialog(this);
        LinearLayout panel = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        panel.setPadding(dp(22), dp(20), dp(22), dp(20));
        panel.setBackground(createRoundedBackground(cardColor, 18, hintColor));
        panel.addView(createLabel("ACCOUNT & INFO", 20.0F, true));
        JSONObject account = accountInfo;
        Long expiry = account != null ? StringsKt.toLongOrNull(account.optString("exp_date", "")) : null;
        // A non-numeric exp_date reads as Unlimited. Connections show active of max, with 0 and 1
        // as defaults.
        String[][] rows = {
                {"Username", account != null ? account.optString("username", username) : username},
                {"Status", account != null ? account.optString("status", "") : ""},
                {"Expires", expiry != null ? formatDateTime(expiry) : "Unlimited"},
                {"Connections", account != null ? account.optString("active_cons", "0") + " of " + account.optString("max_connections", "1") : ""},
                {"Portal", dataStore != null ? String.valueOf(dataStore.portal) : ""},
                {"Installation", (String) installationId.getValue()},
                {"App", getPackageName()}};
        for (String[] row : rows) {
            TextView line = createLabel(this, row[0] + ": " + row[1], 14, 4);
            line.setTextColor(mutedTextColor);
            panel.addView(line);
        }
        LinearLayout buttons = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.END);
        // SIGN OUT is handed both the activity and the dialog.
        buttons.addView(createSmallButton("SIGN OUT", false, new MultiActionTask(this, dialog, 9)), new LinearLayout.LayoutParams(dp(140), dp(48)));
        View close = createSmallButton("CLOSE", true, new DialogDismisser(dialog, 1));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(dp(140), dp(48));
        closeParams.leftMargin = dp(10);
        buttons.addView(close, closeParams);
        panel.addView(buttons);
        dialog.setContentView(panel, new ViewGroup.LayoutParams(dp(480), ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setCancelable(true);
        dialog.show();
        // Focus starts on CLOSE rather than on SIGN OUT.
        close.requestFocus();
    }

    /** End of "refresh all content": the refresh may start again; the screen (or a toast) says what was kept. */
    public static void onRefreshFinished(MainActivity activity, int requestId, TextView status, ArrayList failed) {
        // Cleared before the generation check, so even a superseded refresh lets a new refresh
        // start.
        activity.refreshRunning = false;
        if (requestId != activity.sessionGeneration) {
            return;
        }
        // failed holds tile labels. Unless LIVE TV is among them, the current section becomes Live
        // TV.
        if (!failed.contains("LIVE TV")) {
            // CatalogUpdater made the new Live TV catalog the active list.
            activity.currentSection = "Live TV";
        }
        // Example: failed [VOD, SERIES] gives "Updated; kept the existing VOD, SERIES".
        String summary = failed.isEmpty() ? "All content updated" : "Updated; kept the existing " + TextUtils.join(", ", failed);
        // The refresh screen shows the summary in its status line; any other screen gets a toast.
        if ("global_refresh".equals(activity.screen)) {
            status.setText(summary);
        } else {
            activity.showToast(summary);
        }
    }

    /** The panel's base64 EPG text decoded; text that is not base64 stays as it is. */
    public static String decodeBase64Text(String text) {
        try {
            // Base64.decode throws IllegalArgumentException on bad characters or padding, and then
            // the text is returned as it came. Plain text that happens to be valid base64 is still
            // decoded.
            return new String(Base64.decode(text, Base64.DEFAULT), Charsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** A programme's start (or end) in epoch seconds: its start_timestamp/stop_timestamp, else its local start/end text; 0 when neither. */
    public static long parseProgrammeTime(JSONObject programme, boolean start) {
        Long stamp = StringsKt.toLongOrNull(programme.optString(start ? "start_timestamp" : "stop_timestamp"));
        // A zero or negative stamp counts as missing.
        if (stamp != null && stamp > 0) {
            return stamp;
        }
        try {
            // The text is parsed in the device's default time zone, with Locale.US for the digits.
            // A missing field gives "", which fails to parse, so the result is 0.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(programme.optString(start ? "start" : "end")).getTime() / 1000L;
        } catch (ParseException e) {
            return 0L;
        }
    }

    /** Epoch seconds as a local time of day. */
    public static String formatTime(long seconds) {
        // Seconds times 1000 for Date, shown in the local zone and locale.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /** Epoch seconds as a local date and time. */
    public static String formatDateTime(long seconds) {
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    /**
     * Pairs of tab label and section name, in tab order. HOME goes through the same CategoryOpener
     * as the others.
     */
    private static final String[][] SECTION_TABS = {{"HOME", "Home"}, {"LIVE TV", "Live TV"}, {"MOVIES", "Movies"},
            {"SERIES", "Series"}, {"WEB SERIES", "Web Series"}, {"TV SHOWS", "TV Shows"}, {"CATCH-UP", "Catch-up"}};
    /**
     * Poster cards per grid row. renderGrid starts a new row at each multiple of this.
     */
    private static final int GRID_COLUMNS = 6;
    /**
     * Maximum length of each catalog's recently watched list.
     */
    private static final int RECENT_LIMIT = 50;

    /** The section screen's item area, its count, its MORE button and the items it shows. */
    public LinearLayout gridContainer;
    public TextView countLabel;
    public View moreButton;
    /**
     * The filtered, sorted items that renderGrid pages through. Each renderSection replaces the
     * whole list.
     */
    public ArrayList<JSONObject> visibleItems = new ArrayList<>();
    /** The Live TV preview panel's views. */
    public FrameLayout previewFrame;
    /**
     * These preview views are set by buildPreviewPanel and belong to the section screen that built
     * them.
     */
    public TextView previewTitle;
    public LinearLayout previewActions;
    public LinearLayout previewControls;
    public ProgressBar previewSpinner;
    public TextView previewStatus;
    public LinearLayout previewEpg;
    /**
     * Three daemon threads for poster and still loads; more requests queue until a thread is free.
     * Field initialisers run at construction, so the pool exists before any screen asks for an
     * image.
     */
    private final ExecutorService imageExecutor = Executors.newFixedThreadPool(3, Util.threadFactory("VBOX images", true));

    /** Live TV and Catch-up list channels in rows; the others show poster cards. */
    private boolean isChannelSection() {
        return currentSection.equals("Live TV") || currentSection.equals("Catch-up");
    }

    /** The catalog a section shows: Catch-up the live one, the series aliases the series one. */
    private static String catalogOf(String section) {
        // Example: "Catch-up" gives "Live TV", "TV Shows" gives "Series", and "Movies" stays
        // "Movies". Favourite and recent keys are built from this name.
        return section.equals("Catch-up") ? "Live TV" : section.equals("Web Series") || section.equals("TV Shows") ? "Series" : section;
    }

    private ArrayList<String> savedIds(String key) {
        ArrayList<String> ids = new ArrayList<>();
        try {
            // Stored as a JSON array string, "[]" when absent. Text that will not parse is logged
            // and gives an empty list.
            JSONArray saved = new JSONArray(((SharedPreferences) preferences.getValue()).getString(key, "[]"));
            for (int i = 0; i < saved.length(); i++) {
                // optString turns non-string entries into text, so 12 becomes "12".
                ids.add(saved.optString(i));
            }
        } catch (JSONException e) {
            Log.w("VBOX_PREFS", "Unreadable " + key, e);
        }
        return ids;
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences change at once, so a
     * savedIds right after sees the new list.
     */
    private void saveIds(String key, ArrayList<String> ids) {
        ((SharedPreferences) preferences.getValue()).edit().putString(key, new JSONArray(ids).toString()).apply();
    }

    /** A screen that says what is being waited for, under the logo, with a spinner. */
    private void showBusy(String name, String text) {
        // The busy name, such as "loading" or "series_loading", is set before releasePlayer runs.
        screen = name;
        releasePlayer();
        LinearLayout root = newVerticalLayout(this);
        root.setGravity(Gravity.CENTER);
        root.addView(createLogo(154));
        TextView title = createLabel(text, 18.0F, true);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        root.addView(new ProgressBar(this), new LinearLayout.LayoutParams(dp(48), dp(48)));
        setContentView(root);
    }

    private String movieUrl(JSONObject movie) {
        XtreamClient client = dataStore;
        // Trailing slashes of the portal are trimmed, and each path part is URL-encoded. A missing
        // container_extension gives ".mp4".
        return StringsKt.trimEnd((String) client.portal, '/') + "/movie/" + encode((String) client.user) + "/"
                + encode((String) client.password) + "/" + encode(movie.optString("stream_id"))
                + "." + movie.optString("container_extension", "mp4");
    }

    /** A part of a panel path, URL-encoded as XtreamClient encodes its own. */
    private static String encode(String part) {
        try {
            // URLEncoder writes a space as "+" and escapes "/" and "?", so credentials containing
            // them stay one path segment.
            return URLEncoder.encode(part, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch does not run in practice.
            throw new IllegalStateException(e);
        }
    }

    /** A Live TV or Catch-up channel row: icon, number and name; Live TV previews it, Catch-up opens its replays. */
    private View buildChannelRow(JSONObject channel) {
        String streamId = channel.optString("stream_id");
        LinearLayout row = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
        row.setPadding(dp(10), 0, dp(10), 0);
        row.setFocusable(true);
        row.setClickable(true);
        ImageView icon = new ImageView(this);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setBackground(createRoundedBackground(hintColor, 6, 0));
        row.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
        String url = channel.optString("stream_icon");
        if (!StringsKt.isBlank(url)) {
            // Each row with an icon starts its own thread through ImageTask rather than using the
            // image pool.
            ThreadsKt.thread(true, false, null, null, -1, new ImageTask(url, this, icon));
        }
        TextView number = createLabel(this, channel.optString("num"), 12, 4);
        number.setTextColor(mutedTextColor);
        number.setPadding(dp(10), 0, dp(8), 0);
        row.addView(number);
        TextView name = createLabel(channel.optString("name"), 15.0F, true);
        name.setMaxLines(1);
        name.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
        // The heart marks this catalog's favourites, matched by stream id.
        if (savedIds("favorites_" + catalogOf(currentSection)).contains(streamId)) {
            TextView favourite = createLabel(this, "♥", 14, 4);
            favourite.setTextColor(secondaryAccentColor);
            row.addView(favourite);
        }
        FocusStyleListener style = new FocusStyleListener(this, streamId);
        // Applied once with false for the resting look. The same listener, which also knows the
        // stream id, handles focus from then on.
        style.onFocusChange(row, false);
        row.setOnFocusChangeListener(style);
        // Catch-up rows go to MenuTask 1; Live TV rows use ItemClickListener mode 2.
        if (currentSection.equals("Catch-up")) {
            row.setOnClickListener(new TaskClickListener(new MenuTask(this, channel, 1), 0));
        } else {
            row.setOnClickListener(new ItemClickListener(this, streamId, channel, 2));
        }
        return row;
    }

    /** A movie or series poster card; its focus is remembered for the section (TagFocusListener). */
    private View buildPosterCard(JSONObject item) {
        LinearLayout card = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(6), dp(6), dp(6), dp(6));
        card.setFocusable(true);
        card.setClickable(true);
        // The tag carries the section and the item id for TagFocusListener.
        card.setTag("v375|" + currentSection + "|" + getItemId(item));
        String poster = item.optString("stream_icon");
        // Movies carry stream_icon and series carry cover. If both are blank, the placeholder
        // stays.
        card.addView(createImageView(104, 138, StringsKt.isBlank(poster) ? item.optString("cover") : poster));
        TextView name = createLabel(item.optString("name"), 13.0F, true);
        name.setMaxLines(2);
        name.setEllipsize(TextUtils.TruncateAt.END);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        card.addView(name);
        boolean favourite = savedIds("favorites_" + catalogOf(currentSection)).contains(getItemId(item));
        // A missing rating shows "-", and favourites add a heart after it.
        TextView rating = createLabel(this, "★ " + item.optString("rating", "-") + (favourite ? "   ♥" : ""), 11, 4);
        rating.setTextColor(mutedTextColor);
        rating.setPadding(0, 0, 0, 0);
        card.addView(rating);
        TagFocusListener style = new TagFocusListener(card, this, true, Color.rgb(20, 27, 46), false);
        style.onFocusChange(card, false);
        card.setOnFocusChangeListener(style);
        // Captured now, so a later change of currentSection does not change where this card leads.
        String section = currentSection;
        // Series and both aliases open the seasons; every other section opens the movie details.
        if (catalogOf(section).equals("Series")) {
            card.setOnClickListener(view -> openSeries(item));
        } else {
            card.setOnClickListener(view -> showMovieDetails(section, item));
        }
        return card;
    }

    /** Opens a series' seasons and episodes (StreamLoadTask mode 1); BACK returns to this section. */
    private void openSeries(JSONObject series) {
        // Remembered so that BACK from the episodes (openSeriesSection) returns to the section the
        // series came from.
        lastSeriesSection = currentSection;
        seriesName = series.optString("name");
        seriesId = series.optString("series_id");
        // Counts as recent as soon as it is opened, before its seasons load.
        saveRecent(series);
        showBusy("series_loading", "Loading " + seriesName + "...");
        ThreadsKt.thread(true, false, null, null, -1, new StreamLoadTask(dataStore, seriesId, this, seriesName));
    }

    /** The Live TV preview: video frame with its status layer, the channel's name and actions, its short EPG. */
    private LinearLayout buildPreviewPanel() {
        LinearLayout panel = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        panel.setPadding(dp(10), dp(10), dp(10), dp(10));
        panel.setBackground(createRoundedBackground(cardColor, 14, 0));
        FrameLayout frame = new FrameLayout(this);
        frame.setBackgroundColor(Color.BLACK);
        previewControls = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER);
        previewSpinner = new ProgressBar(this);
        previewSpinner.setVisibility(View.GONE);
        previewControls.addView(previewSpinner, new LinearLayout.LayoutParams(dp(36), dp(36)));
        previewStatus = createLabel(this, "Choose a channel to preview it here.", 13, 4);
        previewStatus.setGravity(Gravity.CENTER);
        previewControls.addView(previewStatus);
        frame.addView(previewControls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // previewFrame is set only now, and that is what lets showChannelPreview run.
        previewFrame = frame;
        // Fixed 190 dp video area. The guide scroll below takes whatever height is left.
        panel.addView(frame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(190)));
        previewTitle = createLabel("", 17.0F, true);
        previewTitle.setMaxLines(1);
        panel.addView(previewTitle);
        previewActions = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, 0);
        panel.addView(previewActions);
        ScrollView epgScroll = new ScrollView(this);
        epgScroll.setVerticalScrollBarEnabled(false);
        previewEpg = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        previewEpg.setPadding(0, dp(6), 0, 0);
        epgScroll.addView(previewEpg);
        panel.addView(epgScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
        return panel;
    }

    // ---- player ----

    /** Attempts to bring a failed or stalled stream back before the player waits for RETRY. */
    private static final int MAX_RETRIES = 5;
    /** The ad overlay's teardown (ControlsResetAction) of the player screen shown, run when the player is released. */
    public Function0 adTeardown;

    /**
     * The full-screen player: the video, the ad overlay when the configuration has ads, and the controls, which
     * show and hide by themselves. A movie or episode with saved progress goes on from where it was left.
     */
    public final void play(String url, String title, String section, JSONObject item) {
        // The old player, its hide timer and its ad teardown are released before any new field is
        // set, so the teardown cannot touch the new screen.
        releasePlayer();
        screen = "player";
        playerSection = section;
        playingItem = item;
        // A new playback may look up the next recording again.
        archiveLookupStarted = false;
        focusedView = null;
        boolean live = "Live TV".equals(section);
        boolean catchup = "Catch-up".equals(section);
        // Watch progress is kept for movies and episodes, under the URL they were played from.
        String watchId = live || catchup ? null : url;
        MediaPlayer mediaPlayer = new MediaPlayer(this);
        player = mediaPlayer;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoPlayerView video = new VideoPlayerView(this);
        video.setPlayer(mediaPlayer);
        root.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        JSONObject ads = config != null ? config.optJSONObject("ads") : null;
        // Without an "ads" object there is no overlay and no rotation.
        AdRotationTask rotation = ads != null ? buildAdOverlay(root, video, mediaPlayer, ads) : null;
        // Takes the focus while the controls are hidden; OK (a click) brings them back.
        View catcher = new View(this);
        catcher.setFocusable(true);
        catcher.setClickable(true);
        catcher.setOnClickListener(view -> showPlayerControls());
        // Added after the video and any ad views but before the controls, so it sits between them
        // in the frame's stacking order.
        root.addView(catcher, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        focusCatcher = catcher;

        LinearLayout controls = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        controls.setPadding(dp(24), dp(16), dp(24), dp(16));
        // Top-to-bottom shade with alphas 200, 40 and 220: dark at the top and bottom, lighter in
        // the middle.
        controls.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.argb(200, 0, 0, 0), Color.argb(40, 0, 0, 0), Color.argb(220, 0, 0, 0)}));
        TextView titleLabel = createLabel(title, 24.0F, true);
        titleLabel.setSingleLine(true);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        controls.addView(titleLabel);
        // Under the title: the guide line of a live channel (EpgLoader fills it), the episode of a series.
        String line = section.toUpperCase(Locale.ROOT);
        if (live) {
            line = "LIVE  \u2022  Loading programme guide...";
        } else if ("Series".equals(section)) {
            // Example: season "1", episode_num "3" and title "Pilot" give "S1 · E3  Pilot".
            line = "S" + item.optString("season") + " \u00b7 E" + item.optString("episode_num") + "  " + item.optString("title");
        }
        TextView subtitle = createLabel(this, line, 14, 4);
        subtitle.setTextColor(secondaryAccentColor);
        controls.addView(subtitle);
        ProgressBar guideBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // Range 0 to 100. The bar is added to the controls only for live channels, and only then
        // is it handed to EpgLoader.
        guideBar.setMax(100);
        if (live) {
            controls.addView(guideBar, new LinearLayout.LayoutParams(dp(320), dp(4)));
        }
        // A weighted empty view that pushes the seek row and the buttons to the bottom.
        controls.addView(new View(this), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));

        TextView positionLabel = createLabel(this, "00:00", 14, 4);
        TextView durationLabel = createLabel(this, "--:--", 14, 4);
        // Holds the seek bar only when watchId is set; otherwise its element stays null.
        Ref.ObjectRef seekHolder = new Ref.ObjectRef();
        if (watchId != null) {
            LinearLayout seekRow = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
            seekRow.addView(positionLabel);
            SeekBar seekBar = new SeekBar(this);
            // 1000 steps across the whole bar.
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, mediaPlayer, positionLabel));
            seekRow.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            seekRow.addView(durationLabel);
            controls.addView(seekRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            seekHolder.element = seekBar;
        }

        // Shared by the event listener, the RETRY button and retryStream for this one playback.
        // Each new play creates fresh ones.
        Ref.IntRef bufferCounter = new Ref.IntRef();
        Ref.IntRef reconnectCounter = new Ref.IntRef();
        Ref.IntRef replayCounter = new Ref.IntRef();
        Ref.IntRef retryCounter = new Ref.IntRef();
        Ref.LongRef position = new Ref.LongRef();
        Ref.BooleanRef errorShown = new Ref.BooleanRef();
        Ref.ObjectRef errorHolder = new Ref.ObjectRef();

        LinearLayout buttons = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
        buttons.setPadding(0, dp(8), 0, dp(4));
        // BACK comes first, so it is the first button in the row.
        addPlayerButton(buttons, "\u2190 BACK", new MainActionTask(10, this));
        if (!live) {
            addPlayerButton(buttons, "\u23ea 10s", new SeekStepAction(mediaPlayer, 0));
        }
        // The status label is itself a button. It shows BUFFERING or RETRY and, when pressed, runs
        // MultiActionTask mode 1 with retryCounter.
        TextView status = addPlayerButton(buttons, "\u2026 BUFFERING", new MultiActionTask(mediaPlayer, retryCounter, 1));
        if (!live) {
            addPlayerButton(buttons, "10s \u23e9", new SeekStepAction(mediaPlayer, 1));
        }
        addPlayerButton(buttons, "MUTE", new MuteAction(mediaPlayer, this));
        addPlayerButton(buttons, "AUDIO", new MuteAction(this, mediaPlayer, 0));
        addPlayerButton(buttons, "SUBTITLES", new MuteAction(this, mediaPlayer, 1));
        addPlayerButton(buttons, "RESIZE", new MultiActionTask(video, this));
        if ("Series".equals(section)) {
            addPlayerButton(buttons, "EPISODES", new MainActionTask(13, this));
        }
        // CATCH-UP appears for live channels with tv_archive 1 or any positive archive duration.
        if (live && (item.optInt("tv_archive") == 1 || item.optInt("tv_archive_duration") > 0)) {
            addPlayerButton(buttons, "CATCH-UP", new MenuTask(this, item, 5));
        }
        HorizontalScrollView buttonScroll = new HorizontalScrollView(this);
        buttonScroll.setHorizontalScrollBarEnabled(false);
        buttonScroll.addView(buttons);
        controls.addView(buttonScroll);
        root.addView(controls, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Set before playback starts, so showNavOverlay works for the earliest player events.
        controlsLayout = controls;
        statusView = status;
        setContentView(root);

        // The start time from elapsedRealtime is taken here, just before prepare.
        mediaPlayer.addListener(new PlayerEventListener(status, this, bufferCounter, mediaPlayer, live,
                SystemClock.elapsedRealtime(), title, replayCounter, reconnectCounter, watchId, section, position,
                errorShown, item, retryCounter, errorHolder));
        // Only movies and episodes read saved progress. The key uses the same URL that watchId
        // holds.
        long saved = watchId != null ? ((SharedPreferences) preferences.getValue()).getLong("progress_" + url, 0L) : 0L;
        mediaPlayer.setMediaItem(MediaItem.fromUri(url));
        mediaPlayer.prepare();
        mediaPlayer.setPlayWhenReady(true);
        mainHandler.post(new UiTask(this, mediaPlayer, status, 5));
        // First progress tick after 1 s. It gets catchup, watchId and the seek bar holder.
        mainHandler.postDelayed(new PlayerProgressUpdater(this, mediaPlayer, catchup, watchId, new Ref.LongRef(), title,
                section, item, positionLabel, durationLabel, seekHolder), 1000L);
        if (live) {
            ThreadsKt.thread(true, false, null, null, -1,
                    new EpgLoader(dataStore, item.optString("stream_id"), this, subtitle, guideBar));
        }
        if (rotation != null) {
            // The ad rotation first runs one second after this.
            root.postDelayed(rotation, 1000L);
        }
        // The saved position goes to DelayedSeekAction only when it is above 0.
        if (saved > 0L) {
            // Resumes where it was left (RESTART on the details then goes back to the start).
            new DelayedSeekAction(this, mediaPlayer, saved).invoke();
        }
    }

    /**
     * Returns the button as a TextView, so play can keep changing the status button's text.
     */
    private TextView addPlayerButton(LinearLayout row, String text, Function0 action) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setTextSize(14.0F);
        button.setPadding(dp(14), 0, dp(14), 0);
        button.setBackground(createButtonBackground(14, false));
        button.setOnFocusChangeListener(new FocusScaleListener(this, false, 1));
        // ClickAction wraps the task together with the activity.
        button.setOnClickListener(new ClickAction(action, this));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(46));
        params.rightMargin = dp(8);
        row.addView(button, params);
        return button;
    }

    /**
     * The ad overlay from the configuration's "ads": a ticker along the bottom, a lower third, a QR corner and
     * an L-card (the video squeezed into the top left, the ad around it). AdRotationTask shows one at a time
     * while the controls are hidden; the controls push it away (ControlsHideAction, kept in hideAdAction).
     */
    private AdRotationTask buildAdOverlay(FrameLayout root, VideoPlayerView video, MediaPlayer mediaPlayer, JSONObject ads) {
        // The ticker stays laid out (invisible) so its width is known when it starts to scroll.
        FrameLayout tickerView = new FrameLayout(this);
        tickerView.setBackgroundColor(Color.argb(210, 10, 14, 30));
        tickerView.setVisibility(View.INVISIBLE);
        TextView tickerText = createLabel(ads.optString("ticker"), 16.0F, true);
        tickerText.setSingleLine(true);
        tickerText.addOnAttachStateChangeListener(new AnimationCleanupListener(tickerText));
        tickerView.addView(tickerText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        // A 40 dp strip along the bottom edge.
        root.addView(tickerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(40), Gravity.BOTTOM));

        LinearLayout lowerThird = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        lowerThird.setPadding(dp(18), dp(10), dp(18), dp(10));
        lowerThird.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{accentColor, secondaryAccentColor}));
        lowerThird.addView(createLabel(ads.optString("lowerThird"), 18.0F, true));
        lowerThird.setVisibility(View.GONE);
        // Bottom-left, 32 dp in from the side and 48 dp up, clear of the ticker.
        FrameLayout.LayoutParams lowerThirdParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        lowerThirdParams.setMargins(dp(32), 0, 0, dp(48));
        root.addView(lowerThird, lowerThirdParams);

        LinearLayout qr = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL);
        qr.setPadding(dp(12), dp(12), dp(12), dp(12));
        qr.setBackground(createRoundedBackground(Color.argb(225, 10, 14, 30), 12, 0));
        // No code is drawn: a plain square stands for it.
        View code = new View(this);
        code.setBackground(createRoundedBackground(Color.WHITE, 4, 0));
        qr.addView(code, new LinearLayout.LayoutParams(dp(96), dp(96)));
        TextView qrCaption = createLabel(this, ads.optString("qr"), 13, 4);
        qr.addView(qrCaption);
        TextView qrUrl = createLabel(this, ads.optString("qrUrl"), 11, 4);
        qrUrl.setSingleLine(true);
        qrUrl.setTextColor(mutedTextColor);
        qr.addView(qrUrl, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        qr.setVisibility(View.GONE);
        FrameLayout.LayoutParams qrParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        qrParams.setMargins(0, 0, dp(32), dp(48));
        root.addView(qr, qrParams);

        LinearLayout lCardSide = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER);
        lCardSide.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{accentColor, backgroundColor}));
        ImageView lCardImage = new ImageView(this);
        lCardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        lCardSide.addView(lCardImage, new LinearLayout.LayoutParams(dp(180), dp(60)));
        String image = ads.optString("lCardImage");
        if (!StringsKt.isBlank(image)) {
            ThreadsKt.thread(true, false, null, null, -1, new ImageTask(image, this, lCardImage));
        }
        lCardSide.setVisibility(View.GONE);
        // 0 by 0 and GONE until LayoutUpdateRunnable lays out the L-card split.
        root.addView(lCardSide, new FrameLayout.LayoutParams(0, 0));
        TextView lCardText = createLabel(ads.optString("lCard"), 20.0F, true);
        lCardText.setGravity(Gravity.CENTER);
        lCardText.setBackgroundColor(backgroundColor);
        lCardText.setVisibility(View.GONE);
        root.addView(lCardText, new FrameLayout.LayoutParams(0, 0));

        Ref.ObjectRef pendingCallback = new Ref.ObjectRef();
        Ref.ObjectRef currentAd = new Ref.ObjectRef();
        // An empty currentAd means no ad slot is running; hideAdOverlay sets it back to "".
        currentAd.element = "";
        Ref.LongRef nextAdTime = new Ref.LongRef();
        Ref.LongRef slotEndTime = new Ref.LongRef();
        Ref.BooleanRef lCardShown = new Ref.BooleanRef();
        // Built with the views it resizes and the same lCardShown flag that hideAdOverlay checks.
        LayoutUpdateRunnable lCardLayout = new LayoutUpdateRunnable(this, mediaPlayer, root, video, lCardSide, lCardText,
                lCardShown, lowerThird, qr, tickerView);
        AdRotationTask rotation = new AdRotationTask(this, mediaPlayer, root, pendingCallback, currentAd, nextAdTime,
                slotEndTime, new Ref.ObjectRef(), new Ref.BooleanRef(), new Ref.LongRef(), new Ref.ObjectRef(), new Ref.IntRef(),
                lowerThird, tickerText, tickerView, lCardSide, lowerThird, lCardImage, qrCaption, qr, lCardSide, lCardText,
                lCardLayout, lCardShown, new Ref.ObjectRef(), new Ref.ObjectRef(), video, new Ref.BooleanRef(), new Ref.LongRef(),
                ads.optString("ticker"), ads, preferences);
        // hideAdAction and adTeardown are built from the rotation's own holders, so both read and
        // reset the same state the rotation uses.
        hideAdAction = new ControlsHideAction(pendingCallback, nextAdTime, root, rotation.bannerLayout, rotation.tickerState,
                rotation.lCardFlag, rotation.qrTimer, tickerText, tickerView, lowerThird, qr, lCardShown, lCardSide, lCardText,
                currentAd, slotEndTime, rotation.qrState, rotation.lowerThirdState, video);
        adTeardown = new ControlsResetAction(root, rotation, pendingCallback, this, rotation.bannerLayout, rotation.tickerState,
                rotation.lCardFlag, rotation.qrTimer, tickerText, tickerView, lowerThird, qr, lCardShown, lCardSide, lCardText,
                currentAd, slotEndTime, rotation.qrState, rotation.lowerThirdState, video);
        return rotation;
    }

    /**
     * Opens an item of the current section: a movie or live channel plays, a series opens its seasons
     * (StreamLoadTask), a catch-up channel its archive.
     */
    public final void playStream(JSONObject item) {
        XtreamClient client = dataStore;
        // The title falls back to the section name.
        String name = item.optString("name", currentSection);
        switch (currentSection) {
            case "Movies": {
                play(movieUrl(item), name, "Movies", item);
                return;
            }
            case "Series":
            case "Web Series":
            case "TV Shows": {
                // The episode panel on the player (MainActionTask 13) finds the series by these.
                seriesId = item.optString("series_id");
                seriesName = name;
                lastSeriesSection = currentSection;
                // No busy screen here: the series load starts while the current screen stays up.
                ThreadsKt.thread(true, false, null, null, -1, new StreamLoadTask(client, seriesId, this, name));
                return;
            }
            case "Catch-up":
                openCatchup(item);
                return;
            default:
                // Any other section plays live by stream_id from the .ts URL and is labelled Live
                // TV.
                play(client.liveUrl(item.optString("stream_id"), "ts"), name, "Live TV", item);
        }
    }

    /**
     * Stops and forgets the player and what belongs to its screen: the controls' timer and the ad overlay; and
     * the Live TV preview's player, with the preview requests still pending (previewRequest).
     */
    public final void releasePlayer() {
        MediaPlayer preview = previewPlayer;
        previewPlayer = null;
        // Raised even with no preview, so any pending preview start or callback finds itself
        // stale.
        previewRequest++;
        if (preview != null) {
            preview.release();
        }
        MediaPlayer current = player;
        // player is cleared before release, so isPlayerActive is false for events that the release
        // itself fires.
        player = null;
        if (controlsHideRunnable != null) {
            mainHandler.removeCallbacks(controlsHideRunnable);
        }
        controlsHideRunnable = null;
        // The teardown is taken out of the field before it runs, so a nested releasePlayer cannot
        // run it twice.
        Function0 teardown = adTeardown;
        adTeardown = null;
        if (teardown != null) {
            teardown.invoke();
        }
        controlsLayout = null;
        focusCatcher = null;
        statusView = null;
        if (current != null) {
            current.release();
        }
    }

    /**
     * Shows the player controls. With autoHide they hide again 5 s later if playback runs then
     * (RenewalPanelRunnable 1); without, they stay (buffering, the end, a failure, dragging the seek bar).
     */
    public final void showNavOverlay(boolean autoHide) {
        View controls = controlsLayout;
        // Only on the player screen, once the controls exist.
        if (!"player".equals(screen) || controls == null) {
            return;
        }
        controls.setVisibility(View.VISIBLE);
        // Any earlier timer is cancelled, so the 5 s count restarts: shown at 0 s and again at 3
        // s, the controls hide at 8 s.
        if (controlsHideRunnable != null) {
            mainHandler.removeCallbacks(controlsHideRunnable);
        }
        controlsHideRunnable = null;
        // An ad on screen gives way to the controls.
        if (hideAdAction != null) {
            hideAdAction.invoke();
        }
        if (autoHide) {
            controlsHideRunnable = new RenewalPanelRunnable(1, (LinearLayout) controls, this);
            mainHandler.postDelayed(controlsHideRunnable, 5000L);
        }
    }

    /** Brings the controls back with the focus where it was (RenewalPanelRunnable 2). */
    public final void showPlayerControls() {
        showNavOverlay(true);
        if (controlsLayout != null) {
            // Posted, so the focus move runs after the controls have become visible.
            mainHandler.post(new RenewalPanelRunnable(2, (LinearLayout) controlsLayout, this));
        }
    }

    /** Whether player is the one the player screen shows; events and tasks of any other are stale. */
    public static boolean isPlayerActive(MainActivity activity, MediaPlayer player) {
        // All three must hold; a released or replaced player fails the identity check.
        return "player".equals(activity.screen) && player != null && activity.player == player;
    }

    /**
     * Loads the stream again after a failure, a stall or a live stream's end, a little later each time
     * (EpgRefreshTask 1): a live channel reconnects, anything else goes on from the position kept. After
     * MAX_RETRIES attempts the player stops and waits for RETRY (MultiActionTask 1 starts counting again).
     */
    public static void retryStream(Ref.IntRef bufferCounter, Ref.IntRef reconnectCounter, Ref.IntRef replayCounter,
            boolean reconnect, Ref.BooleanRef errorShown, JSONObject item, MainActivity activity, TextView statusView,
            MediaPlayer player, Ref.IntRef retryCounter, Ref.ObjectRef errorHolder, Ref.LongRef position) {
        PlaybackException error = (PlaybackException) errorHolder.element;
        // attempt counts from 1. Delays are 2, 4, 6, 8 and 10 s for attempts 1 to 5, and attempt 6
        // stops the player.
        int attempt = ++retryCounter.element;
        // As at the end of playback: stall checks, watchdogs and restarts still pending are void from here on.
        bufferCounter.element++;
        reconnectCounter.element++;
        int serial = ++replayCounter.element;
        Log.w("ORBIT_PLAYER", "Retry " + attempt + " of " + item.optString("name", item.optString("title"))
                + (error != null ? ": " + error.getErrorCodeName() : ""));
        if (attempt > MAX_RETRIES) {
            player.stop();
            statusView.setText("\u25b6 RETRY");
            // The reason is told once per playback.
            if (!errorShown.element) {
                errorShown.element = true;
                // Without a stored error the toast says the stream stopped responding.
                activity.showToast(error != null ? describeError(activity, error) : "The stream stopped responding");
            }
            // Controls stay up without auto-hide, so RETRY can be pressed.
            activity.showNavOverlay(false);
            return;
        }
        // Example: the second attempt on a movie reads "↻ RETRYING (2/5)".
        statusView.setText((reconnect ? "\u21bb RECONNECTING LIVE TV (" : "\u21bb RETRYING (") + attempt + "/" + MAX_RETRIES + ")");
        activity.showNavOverlay(false);
        // serial is this attempt's replayCounter value. EpgRefreshTask receives both the value and
        // the counter.
        activity.mainHandler.postDelayed(new EpgRefreshTask(serial, replayCounter, player, reconnect, position, statusView, activity),
                2000L * attempt);
    }

    /** What a user is told about a playback error. */
    public static String describeError(MainActivity activity, PlaybackException error) {
        switch (error.errorCode) {
            case PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS:
                return "This stream is not available (" + error.getMessage() + ")";
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
            case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT:
                // Connection failures are split by connectivity: with no network the user is told
                // there is no Internet, otherwise that the server does not answer.
                return activity.hasInternetConnection() ? "The server does not answer" : "No Internet connection";
            case PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED:
                return "This stream's format is not supported";
            default:
                // Any other code shows its name.
                return "Playback failed (" + error.getErrorCodeName() + ")";
        }
    }

    /** A position or length as m:ss under an hour, h:mm:ss from an hour. */
    public static String formatDuration(long millis) {
        // Negative input clamps to 0 and shows "00:00". Example: 65000 ms gives "01:05", and
        // 3725000 ms gives "1:02:05".
        long seconds = Math.max(0L, millis) / 1000L;
        return seconds >= 3600L
                ? String.format(Locale.ROOT, "%d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L)
                : String.format(Locale.ROOT, "%02d:%02d", seconds / 60L, seconds % 60L);
    }

    /** Keeps where playback of watchId (the URL played) is, for the resume offer. */
    public final void savePlaybackProgress(String watchId, MediaPlayer player) {
        ((SharedPreferences) preferences.getValue()).edit().putLong("progress_" + watchId, player.getCurrentPosition()).apply();
    }

    /** Keeps what was being watched with its progress: title, section and item. */
    public final void saveWatchMeta(String watchId, String title, String section, JSONObject item) {
        try {
            // Any failure while building or saving the details is logged, and nothing is kept.
            JSONObject meta = new JSONObject().put("title", title).put("section", section).put("item", item)
                    .put("savedAt", System.currentTimeMillis());
            ((SharedPreferences) preferences.getValue()).edit().putString("watch_" + watchId, meta.toString()).apply();
        } catch (Exception e) {
            Log.w("ORBIT_PLAYER", "Watch details not kept", e);
        }
    }

    /**
     * Removes both the position and the details, so RESUME is no longer offered for this URL.
     */
    public final void clearWatchProgress(String watchId) {
        ((SharedPreferences) preferences.getValue()).edit().remove("progress_" + watchId).remove("watch_" + watchId).apply();
    }

    /**
     * The stream's audio (or subtitle) renditions to choose from (TrackSelectListener). Audio offers Auto and
     * the tracks; subtitles offer Off, Auto and the tracks.
     */
    public final void showTrackDialog(MediaPlayer player, boolean subtitles) {
        // Track type 3 for subtitles and 1 for audio, as TrackGroup.type counts them.
        int type = subtitles ? 3 : 1;
        ArrayList<String> labels = new ArrayList<>();
        if (subtitles) {
            // Off is ticked when the text type is among the disabled track types.
            labels.add(player.getTrackSelectionParameters().disabledTrackTypes.contains(type) ? "Off  \u2713" : "Off");
        }
        labels.add("Auto");
        ArrayList tracks = new ArrayList();
        for (TrackGroup group : player.getTracks().groups) {
            if (group.type == type) {
                // Each Pair holds a group and 0. A label's position is its track's index plus 2
                // for subtitles (Off, Auto) and plus 1 for audio (Auto).
                tracks.add(new Pair(group, 0));
                labels.add(group.name + (group.language != null ? " (" + group.language + ")" : "") + (group.selected ? "  \u2713" : ""));
            }
        }
        // When there are no groups of the type, a toast is shown and no dialog opens.
        if (tracks.isEmpty()) {
            showToast(subtitles ? "No subtitles in this stream" : "No other audio tracks in this stream");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(subtitles ? "Subtitles" : "Audio")
                .setItems(labels.toArray(new String[0]), new TrackSelectListener(player, type, subtitles, tracks, this))
                .show();
    }

    /**
     * Takes the ad off screen: ticker, lower third, QR and L-card hidden, the video back to full size after an
     * L-card, no slot current. The argument names are AdRotationTask's; the slot holders it passes besides these
     * it only carries along.
     */
    public static void hideAdOverlay(LinearLayout banner, Ref.ObjectRef tickerState, Ref.BooleanRef lCardFlag,
            Ref.LongRef qrTimer, TextView tickerText, FrameLayout tickerView, LinearLayout lowerThirdView,
            LinearLayout qrView, Ref.BooleanRef lCardShown, LinearLayout lCardSide, TextView lCardText,
            Ref.ObjectRef currentAd, Ref.LongRef slotEndTime, Ref.ObjectRef qrState, Ref.ObjectRef lowerThirdState,
            VideoPlayerView video, FrameLayout overlay) {
        // Only after an L-card. The video's context is the activity that built it in play, so the
        // cast holds.
        if (lCardShown.element) {
            // LayoutUpdateRunnable's split is undone: the video whole again, the L-card's side and text gone.
            new PlayerSetupRunnable((MainActivity) video.getContext(), lCardShown, video, overlay, lCardSide, lCardText, tickerView).run();
        }
        // The ticker animation is stopped and the strip made INVISIBLE rather than GONE, so its
        // width stays measured.
        tickerText.clearAnimation();
        tickerView.setVisibility(View.INVISIBLE);
        lowerThirdView.setVisibility(View.GONE);
        qrView.setVisibility(View.GONE);
        // An empty currentAd and a zero slotEndTime together mean no slot is running.
        currentAd.element = "";
        slotEndTime.element = 0L;
    }

    /**
     * Fills the player's episode panel (MainActionTask 13): a tab per season (ShowChannelsTask), the chosen
     * season's episodes, counter at a time with MORE EPISODES for the next (ChannelLoadTask 1), the one playing
     * marked. Choosing another episode plays it (ActionClickListener 1).
     */
    public static void populateEpisodes(XtreamClient client, Dialog dialog, LinearLayout strip, LinearLayout list,
            TextView loading, MainActivity activity, Ref.IntRef counter, Ref.ObjectRef currentSeason, String playingId,
            List seasons, JSONObject episodesBySeason) {
        // The season key as a string; the tab whose key equals it is drawn selected.
        String season = (String) currentSeason.element;
        strip.removeAllViews();
        for (Object key : seasons) {
            View tab = activity.createSmallButton("SEASON " + key, key.equals(season), new ShowChannelsTask(currentSeason, (String) key,
                    counter, strip, list, seasons, activity, episodesBySeason, loading, playingId, dialog, client));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, activity.dp(44));
            params.rightMargin = activity.dp(8);
            strip.addView(tab, params);
        }
        list.removeAllViews();
        JSONArray episodes = episodesBySeason.optJSONArray(season);
        // A season with no array has count 0 and shows the empty line.
        int count = episodes != null ? episodes.length() : 0;
        loading.setText(count == 0 ? "No episodes in this season" : "Season " + season + "  \u2022  " + count + " episodes");
        View playing = null;
        // Builds at most counter episodes, for example 20 of 45, followed by MORE EPISODES.
        for (int i = 0; i < Math.min(count, counter.element); i++) {
            JSONObject episode = episodes.optJSONObject(i);
            if (episode == null) {
                continue;
            }
            // The playing episode is found by id and gets a play mark in front.
            boolean current = episode.optString("id").equals(playingId);
            View row = activity.createSmallButton((current ? "\u25b6 " : "") + "E" + episode.optString("episode_num") + "  "
                    + episode.optString("title"), current, null);
            // This handler replaces the one createSmallButton installed, whose action was null.
            row.setOnClickListener(new ActionClickListener(episode.optString("id"), activity, dialog, episode, client, activity.seriesName));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(50));
            params.bottomMargin = activity.dp(6);
            list.addView(row, params);
            if (current) {
                playing = row;
            }
        }
        if (count > counter.element) {
            list.addView(activity.createSmallButton("MORE EPISODES", false, new ChannelLoadTask(client, dialog, strip, list, loading,
                    activity, counter, currentSeason, playingId, seasons, episodesBySeason)), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(50)));
        }
        if (playing != null) {
            // Focus lands on the playing episode when it is on this page.
            playing.requestFocus();
        }
    }

    // ---- catch-up and guide ----

    /**
     * Catch-up from a channel (MenuTask 1). On the Catch-up section a channel not chosen yet first lists its
     * replays of the day beside the channels (showChannelPreview); otherwise the catch-up dialog (MenuTask 5)
     * opens over the channel's live player, which starts first unless a live channel is already on the player.
     */
    public final void openCatchup(JSONObject channel) {
        // Reference equality: choosing the same JSONObject again goes on to the dialog, while
        // another channel first fills the side list.
        if ("home".equals(screen) && "Catch-up".equals(currentSection) && selectedChannel != channel) {
            showChannelPreview(channel);
            return;
        }
        // Any screen other than a live player starts the channel live first, so the dialog opens
        // over it.
        if (!Intrinsics.areEqual(screen, "player") || !Intrinsics.areEqual(playerSection, "Live TV")) {
            play(dataStore.liveUrl(channel.optString("stream_id"), "ts"), channel.optString("name", "Live TV"), "Live TV", channel);
        }
        new MenuTask(this, channel, 5).invoke();
    }

    /** The channel's programme guide: the "epg" screen, once its listings have arrived (BackgroundTask 0). */
    public final void openProgrammeGuide(JSONObject channel) {
        // The player is released before the listings load, so nothing plays behind the guide.
        releasePlayer();
        ThreadsKt.thread(true, false, null, null, -1, new BackgroundTask(dataStore, channel.optString("stream_id"), this, channel));
    }

    /**
     * Replays a programme from the channel's archive through the panel's timeshift path
     * (/timeshift/user/password/minutes/yyyy-MM-dd:HH-mm/stream_id.ts) as a "Catch-up" stream. The programme's
     * end and the channel stay behind for the next programme at the replay's end (PlayerEventListener).
     */
    public final void playTimeshift(JSONObject channel, JSONObject programme) {
        XtreamClient client = dataStore;
        long start = parseProgrammeTime(programme, true);
        long end = parseProgrammeTime(programme, false);
        // Whole minutes, rounded up, at least 1. Start 1000 and end 4550 give (3550 + 59) / 60 =
        // 60; equal times give 1.
        long minutes = Math.max(1L, (end - start + 59L) / 60L);
        // The start is written in the device's time zone as yyyy-MM-dd:HH-mm. The credentials and
        // the stream id are URL-encoded.
        String url = StringsKt.trimEnd((String) client.portal, new char[]{'/'}) + "/timeshift/"
                + encode((String) client.user) + "/" + encode((String) client.password) + "/" + minutes + "/"
                + new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(new Date(start * 1000L)) + "/"
                + encode(channel.optString("stream_id")) + ".ts";
        // Titles may arrive base64-encoded, and decodeBase64Text leaves plain ones unchanged.
        String title = decodeBase64Text(programme.optString("title"));
        playingItem = channel;
        // archiveEndTime is set before play, which leaves it alone. play resets
        // archiveLookupStarted and playingItem again.
        archiveEndTime = end;
        archiveLookupStarted = false;
        // Player title: the channel name, then the programme title when there is one.
        play(url, channel.optString("name", "Catch-up") + (StringsKt.isBlank(title) ? "" : "  \u2022  " + title), "Catch-up", channel);
    }

    /** One column of the catch-up dialog: a rounded panel the player still shows through. */
    public static ViewGroup createPanel(MainActivity activity) {
        LinearLayout panel = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
        panel.setPadding(activity.dp(10), activity.dp(8), activity.dp(10), activity.dp(10));
        // Keeps cardColor's RGB with alpha 0xC8 (200 of 255), so the video shows through the
        // panel.
        panel.setBackground(activity.createRoundedBackground((activity.cardColor & 0x00FFFFFF) | 0xC8000000, 14, activity.hintColor));
        return panel;
    }

    /** A category tab of the catch-up dialog; choosing it lists that category's channels (CategoryRenderer 0). */
    public static void addCategoryTab(Ref.ObjectRef categoryRef, LinearLayout container, MainActivity activity,
            Ref.IntRef indexRef, Ref.ObjectRef redrawRef, LinearLayout channelList, ArrayList channels,
            Ref.ObjectRef channelRef, Ref.ObjectRef selectedIdRef, Ref.ObjectRef playingIdRef, Dialog dialog, XtreamClient loader,
            Ref.IntRef dayRef, Ref.IntRef loadRef, Ref.ObjectRef programmesRef, Ref.IntRef rowRef, TextView title,
            TextView status, LinearLayout programmeList, LinearLayout dayTabs, HorizontalScrollView dayScroll,
            String label, String categoryId) {
        // Marked when categoryRef already holds this category id.
        View tab = activity.createSmallButton(label, Intrinsics.areEqual(categoryRef.element, categoryId),
                new CategoryRenderer(categoryRef, categoryId, indexRef, redrawRef, channelList, channels, channelRef, activity,
                        selectedIdRef, playingIdRef, dialog, loader, dayRef, loadRef, programmesRef, rowRef, title, status,
                        programmeList, dayTabs, dayScroll));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(46));
        params.topMargin = activity.dp(6);
        container.addView(tab, params);
    }

    /**
     * The catch-up dialog's channels of the chosen category ("All": every one); the channel whose archive is
     * shown is marked. A click selects a channel, a second click plays it live (ChannelClickListener).
     */
    public static void populateChannelList(LinearLayout container, ArrayList channels, Ref.ObjectRef channelRef,
            MainActivity activity, Ref.ObjectRef categoryRef, Ref.ObjectRef selectedIdRef, Ref.ObjectRef playingIdRef,
            Dialog dialog, XtreamClient loader, Ref.IntRef dayRef, Ref.IntRef loadRef, Ref.ObjectRef programmesRef,
            Ref.IntRef rowRef, TextView title, TextView status, LinearLayout programmeList, LinearLayout dayTabs,
            HorizontalScrollView dayScroll) {
        // Read before the rows are removed, as in populateSeasons.
        boolean focused = container.hasFocus();
        container.removeAllViews();
        String category = (String) categoryRef.element;
        // The stream id of the channel whose archive is shown.
        String shown = ((JSONObject) channelRef.element).optString("stream_id");
        for (Object item : channels) {
            JSONObject channel = (JSONObject) item;
            // "All" shows every channel; otherwise only channels with a matching category_id are
            // listed.
            if (!Intrinsics.areEqual(category, "All") && !Intrinsics.areEqual(channel.optString("category_id"), category)) {
                continue;
            }
            boolean selected = Intrinsics.areEqual(channel.optString("stream_id"), shown);
            // Null action here, because ChannelClickListener replaces the click handler on the
            // next line.
            View row = activity.createSmallButton(channel.optString("name", "Channel"), selected, null);
            row.setOnClickListener(new ChannelClickListener(channel, selectedIdRef, playingIdRef, dialog, activity, channelRef,
                    loader, dayRef, container, channels, categoryRef, loadRef, programmesRef, rowRef, title, status,
                    programmeList, dayTabs, dayScroll));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, activity.dp(48));
            params.topMargin = activity.dp(6);
            container.addView(row, params);
            if (selected && focused) {
                row.requestFocus();
            }
        }
    }

    /**
     * Shows the selected channel's archive: its name, its day tabs, and its listings loaded on a thread
     * (EpgLoadTask 0). Each load takes a new number in loadRef, so a load that is no longer the newest is dropped.
     */
    public static void showChannelArchive(Ref.ObjectRef channelRef, Ref.IntRef loadRef, Ref.ObjectRef programmesRef,
            Ref.IntRef rowRef, TextView title, TextView status, LinearLayout programmeList, LinearLayout dayTabs,
            Ref.IntRef dayRef, MainActivity activity, HorizontalScrollView dayScroll, Dialog dialog, XtreamClient loader) {
        JSONObject channel = (JSONObject) channelRef.element;
        // The new number is stored before the thread starts, so a load still running for an
        // earlier channel no longer matches it.
        int requestId = loadRef.element + 1;
        loadRef.element = requestId;
        // Cleared at once, so the programme list cannot show the previous channel's listings.
        programmesRef.element = CollectionsKt.emptyList();
        title.setText(channel.optString("name", "CHANNEL"));
        status.setText("Loading programme history...");
        programmeList.removeAllViews();
        // Day tabs come from tv_archive_duration alone and do not wait for the listings.
        populateDayTabs(dayTabs, channelRef, dayRef, activity, dayScroll, rowRef, programmeList, programmesRef, status, dialog);
        ThreadsKt.thread(true, false, null, null, -1, new EpgLoadTask(loader, channel.optString("stream_id"), activity, dialog,
                requestId, loadRef, programmesRef, programmeList, status, dayRef, channelRef));
    }

    /**
     * The day tabs back to the channel's archive length (TODAY, YESTERDAY, then dates); a tab chooses its day
     * (EpgLoadTask 1). The strip scrolls to the chosen day (UiTask 2).
     */
    public static void populateDayTabs(LinearLayout dayTabs, Ref.ObjectRef channelRef, Ref.IntRef dayRef,
            MainActivity activity, HorizontalScrollView dayScroll, Ref.IntRef rowRef, LinearLayout programmeList,
            Ref.ObjectRef programmesRef, TextView status, Dialog dialog) {
        boolean focused = dayScroll.hasFocus();
        dayTabs.removeAllViews();
        // A missing duration gives 0, which means TODAY only. A duration of 3 gives four tabs:
        // TODAY, YESTERDAY and two dates.
        int days = ((JSONObject) channelRef.element).optInt("tv_archive_duration", 0);
        Calendar day = Calendar.getInstance();
        for (int index = 0; index <= days; index++) {
            // From index 2 on, tabs show dates upper-cased in the device locale. day steps back
            // after each tab, so tab 2 shows the date two days ago.
            String label = index == 0 ? "TODAY" : index == 1 ? "YESTERDAY"
                    : new SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(day.getTime()).toUpperCase(Locale.getDefault());
            boolean selected = index == dayRef.element;
            View tab = activity.createSmallButton(label, selected, new EpgLoadTask(dayRef, index, rowRef, dayTabs, channelRef,
                    activity, dayScroll, programmeList, programmesRef, status, dialog));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, activity.dp(46));
            params.rightMargin = activity.dp(8);
            dayTabs.addView(tab, params);
            if (selected && focused) {
                tab.requestFocus();
            }
            day.add(Calendar.DAY_OF_YEAR, -1);
        }
        // UiTask mode 2 is posted to the strip, so it runs after the new tabs are laid out.
        dayScroll.post(new UiTask(dayScroll, dayRef, activity, 2));
    }

    /**
     * The chosen day's programmes that have begun, newest first: the day runs from local midnight dayRef days
     * back to the next midnight. A programme replays on click (DetailsClickListener).
     */
    public static void populateProgrammes(LinearLayout programmeList, Ref.ObjectRef programmesRef, TextView status,
            MainActivity activity, Ref.IntRef dayRef, Ref.ObjectRef channelRef, Dialog dialog) {
        programmeList.removeAllViews();
        Calendar calendar = Calendar.getInstance();
        // Local midnight dayRef days back. dayRef 1 covers yesterday, from its midnight up to
        // today's midnight.
        calendar.add(Calendar.DAY_OF_YEAR, -dayRef.element);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long dayStart = calendar.getTimeInMillis() / 1000L;
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long dayEnd = calendar.getTimeInMillis() / 1000L;
        long now = System.currentTimeMillis() / 1000L;
        ArrayList recorded = new ArrayList();
        for (Object programme : (List) programmesRef.element) {
            long start = parseProgrammeTime((JSONObject) programme, true);
            // start < now leaves out programmes that have not begun, which only matters for today.
            if (start >= dayStart && start < dayEnd && start < now) {
                recorded.add(programme);
            }
        }
        JSONObject channel = (JSONObject) channelRef.element;
        // sortedWith returns a new list in ProgramSortComparator mode 3 order and leaves recorded
        // as it is.
        for (Object item : CollectionsKt.sortedWith(recorded, new ProgramSortComparator(3, activity))) {
            JSONObject programme = (JSONObject) item;
            LinearLayout row = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
            row.setPadding(activity.dp(12), activity.dp(6), activity.dp(12), activity.dp(6));
            row.setFocusable(true);
            row.setClickable(true);
            row.setBackground(activity.createButtonBackground(12, false));
            // ButtonFocusListener mode 1 only swaps the background, at the same radius 12 set
            // above.
            row.setOnFocusChangeListener(new ButtonFocusListener(1, activity));
            TextView time = createLabel(activity, formatTime(parseProgrammeTime(programme, true)) + " \u2013 "
                    + formatTime(parseProgrammeTime(programme, false)), 12, 4);
            time.setTextColor(activity.mutedTextColor);
            row.addView(time);
            // Base64 titles are decoded; blank ones show Programme.
            String name = decodeBase64Text(programme.optString("title"));
            row.addView(activity.createLabel(StringsKt.isBlank(name) ? "Programme" : name, 15.0F, true));
            // DetailsClickListener gets true together with the channel and the programme.
            row.setOnClickListener(new DetailsClickListener(true, activity, channel, programme));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = activity.dp(6);
            programmeList.addView(row, params);
        }
        if (recorded.isEmpty()) {
            TextView empty = createLabel(activity, "No archived programmes found for this date.", 13, 4);
            empty.setTextColor(activity.mutedTextColor);
            programmeList.addView(empty);
        }
    }

    /** A finished load of the channel's listings (DialogRefreshRunnable): the chosen day's programmes. */
    public static void refreshChannelDialog(LinearLayout programmeList, Ref.ObjectRef programmesRef, TextView status,
            MainActivity activity, Ref.IntRef dayRef, Ref.ObjectRef channelRef, Dialog dialog) {
        // An empty listing for the whole channel gets its own status. An empty day is reported in
        // the list by populateProgrammes.
        status.setText(((List) programmesRef.element).isEmpty() ? "No programme history for this channel" : "Choose a programme to replay");
        populateProgrammes(programmeList, programmesRef, status, activity, dayRef, channelRef, dialog);
    }
}
