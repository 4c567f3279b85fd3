package com.vtechhub.ott;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.InputType;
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
import android.widget.TextView;
import android.widget.Toast;

import app.common.Lazy;
import app.common.Pair;
import app.loader.XtreamClient;
import app.playback.LayoutFactory;
import app.playback.MediaPlayer;
import app.ui.ActionClickListener;
import app.ui.BitmapLruCache;
import app.ui.CategoryOpener;
import app.ui.ClickActionListener2;
import app.ui.DialogDismisser;
import app.ui.FocusHighlightListener;
import app.ui.FocusHighlightListener2;
import app.ui.FocusStyleListener;
import app.ui.LoginTask;
import app.ui.MainActionTask;
import app.ui.MediaResetRunnable;
import app.ui.MultiActionTask;
import app.ui.RenewalPanelRunnable;
import app.view.VideoPlayerView;

import java.io.File;
import java.security.Key;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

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
    /** Launch-intent extras that point the device-configuration and pricing services elsewhere. */
    public static final String EXTRA_CONFIG_BASE_URL = "config_base_url";
    public static final String EXTRA_PRICES_BASE_URL = "prices_base_url";
    static final String LOGIN_KEY_ALIAS = "vbox_secure_login_key";

    public String configBaseUrl = "https://ott.streamdesk.example";
    public String pricesBaseUrl = "https://api.service.example";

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
    /** This installation's id (MainActionTask 12). */
    public final Lazy installationId = new Lazy(new MainActionTask(12, this));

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
        Intent intent = getIntent();
        if (intent != null) {
            String config = intent.getStringExtra(EXTRA_CONFIG_BASE_URL);
            if (config != null) {
                configBaseUrl = config;
            }
            String prices = intent.getStringExtra(EXTRA_PRICES_BASE_URL);
            if (prices != null) {
                pricesBaseUrl = prices;
            }
        }
        new MainActionTask(0, this).invoke();
    }

    // ---- A: start and account ----

    /** Shows the start screen and fetches the device configuration on a thread (MainActionTask's default branch). */
    public final void showLoadingScreen() {
        screen = "loading";
        LinearLayout root = newVerticalLayout(this);
        root.setGravity(Gravity.CENTER);
        root.addView(createImageView(154));
        TextView title = createLabel("Loading configuration...", 18.0F, true);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        root.addView(new ProgressBar(this), new LinearLayout.LayoutParams(dp(48), dp(48)));
        setContentView(root);
        ThreadsKt.thread(true, false, null, null, -1, new MainActionTask(-1, this));
    }

    /** The sign-in form; the portal comes from the device configuration. */
    public final void showLoginScreen(String message) {
        screen = "login";
        releasePlayer();
        String portal = config != null ? config.optString("portalUrl", "") : "";
        LinearLayout root = newVerticalLayout(this);
        root.setGravity(Gravity.CENTER);
        LinearLayout card = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL);
        card.setPadding(dp(24), dp(20), dp(24), dp(20));
        card.setBackground(createRoundedBackground(cardColor, 18, hintColor));
        card.addView(createImageView(120));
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
        remember.setChecked(true);
        card.addView(remember);
        TextView status = createLabel(this, message, 14, 4);
        status.setTextColor(accentColor3);
        Button signIn = new Button(this);
        signIn.setText("SIGN IN");
        signIn.setTextColor(Color.WHITE);
        signIn.setBackground(createButtonBackground(15, true));
        signIn.setOnFocusChangeListener(new FocusStyleListener(signIn, this, 0));
        signIn.setOnClickListener(new ActionClickListener(user, password, status, this, portal, remember));
        card.addView(signIn, inputParams());
        card.addView(status);
        card.addView(createSmallButton("RENEWAL HELP", false, new MainActionTask(4, this)), inputParams());
        root.addView(card, new LinearLayout.LayoutParams(dp(420), -2));
        setContentView(root);
        user.requestFocus();
    }

    private EditText createInput(String hint, boolean secret) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setTextColor(Color.WHITE);
        input.setHintTextColor(dimColor);
        input.setInputType(secret ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
        input.setTypeface(Typeface.DEFAULT);
        input.setPadding(dp(14), dp(10), dp(14), dp(10));
        input.setBackground(createRoundedBackground(Color.rgb(9, 18, 34), 12, Color.rgb(48, 58, 78)));
        input.setOnFocusChangeListener(new FocusStyleListener(input, this, 1));
        return input;
    }

    private LinearLayout.LayoutParams inputParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = dp(10);
        return params;
    }

    /** Starts a sign-in on a thread; only the newest attempt's result is shown (selectedIndex). */
    public final void signIn(String portal, String user, String password, boolean remember, boolean restoring, TextView statusView) {
        selectedIndex++;
        if (statusView != null) {
            statusView.setText("Signing in...");
        }
        ThreadsKt.thread(true, false, null, null, -1,
                new LoginTask(this, portal, user, password, selectedIndex, remember, restoring, statusView));
    }

    /** Signs in with the saved login, if there is one that can be decrypted; false otherwise. */
    public final boolean restoreSavedSession() {
        SharedPreferences saved = (SharedPreferences) imageLoaderSmall.getValue();
        String iv = saved.getString("iv", null);
        String ciphertext = saved.getString("ciphertext", null);
        if (iv == null || ciphertext == null) {
            return false;
        }
        JSONObject login;
        try {
            SecretKey key = getOrCreateKey(false);
            if (key == null) {
                throw new IllegalStateException("No saved-login key");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Base64.decode(iv, Base64.NO_WRAP)));
            login = new JSONObject(new String(cipher.doFinal(Base64.decode(ciphertext, Base64.NO_WRAP)), Charsets.UTF_8));
        } catch (Exception e) {
            clearPreferences();
            return false;
        }
        screen = "restoring";
        LinearLayout root = newVerticalLayout(this);
        root.setGravity(Gravity.CENTER);
        root.addView(createImageView(154));
        TextView title = createLabel("Signing in with your saved login...", 18.0F, true);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        setContentView(root);
        signIn(login.optString("portal"), login.optString("user"), login.optString("pass"), true, true, null);
        return true;
    }

    /** The saved-login key in the Android keystore; made on first use when create is set. Null when unavailable. */
    public final SecretKey getOrCreateKey(boolean create) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            Key key = keyStore.getKey(LOGIN_KEY_ALIAS, null);
            if (key instanceof SecretKey) {
                return (SecretKey) key;
            }
            if (!create) {
                return null;
            }
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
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
        NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    public static void logExpiryDiagnostics(JSONObject account) {
        if (account == null) {
            Log.i("VBOX_LOGIN", "No user_info in the panel's answer");
            return;
        }
        String expiry = account.optString("exp_date", "");
        Long seconds = StringsKt.toLongOrNull(expiry);
        Log.i("VBOX_LOGIN", "Account status=" + account.optString("status", "") + " exp_date=" + expiry
                + (seconds != null ? " (" + formatDateTime(seconds * 1000L) + ")" : ""));
    }

    /** Forgets the saved login. */
    public final void clearPreferences() {
        ((SharedPreferences) imageLoaderSmall.getValue()).edit().clear().commit();
    }

    /** A panel that fills with the renewal prices once they arrive (MultiActionTask 0). */
    public final LinearLayout buildRenewalPricesView() {
        LinearLayout panel = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, Gravity.CENTER_HORIZONTAL);
        panel.setPadding(dp(14), dp(12), dp(14), dp(12));
        panel.setBackground(createRoundedBackground(cardColor, 14, 0));
        TextView loading = createLabel(this, "Loading renewal prices...", 13, 4);
        loading.setTextColor(mutedTextColor);
        panel.addView(loading);
        ThreadsKt.thread(true, false, null, null, -1, new MultiActionTask(this, panel, 0));
        return panel;
    }

    /** Shows on the media-update screen which catalogs have arrived; once all have, goes home. */
    public final void updateLoadingStatus() {
        String[][] tiles = {{"LIVE TV", "Live TV"}, {"VOD", "Movies"}, {"SERIES", "Series"}, {"GUIDE", "Live TV"}};
        for (String[] tile : tiles) {
            TextView label = attributes.get(tile[0]);
            if (label != null && categoryMap.containsKey(tile[1])) {
                label.setText("Ready");
                label.setTextColor(Color.rgb(92, 214, 140));
            }
        }
        int loaded = 0;
        for (String section : new String[]{"Live TV", "Movies", "Series"}) {
            if (categoryMap.containsKey(section)) {
                loaded++;
            }
        }
        if (progressBar != null) {
            progressBar.setProgress(loaded);
        }
        if (titleView != null) {
            titleView.setText(loaded < 3 ? "Loaded " + loaded + " of 3 catalogs..." : "All catalogs loaded");
        }
        if (loaded == 3 && !loading) {
            loading = true;
            mainHandler.postDelayed(new MediaResetRunnable(this, selectedIndex, activeRequests), 600L);
        }
    }

    public final File catalogCacheFile(String catalogKey, String section) {
        return new File(new File(getFilesDir(), "catalog_cache"), catalogKey + "_" + section.toLowerCase(Locale.ROOT) + ".json");
    }

    /** Saves a section's catalog for the next start, while the session that loaded it is still current. */
    public final void writeCatalogCache(String catalogKey, String section, JSONArray items, JSONArray categories,
            String query, String baseUrl, int requestId, XtreamClient api) {
        synchronized (cacheLock) {
            if (requestId != activeRequests || dataStore != api || !catalogKey.equals(activeCatalogKey)
                    || !query.equals(lastQuery) || !baseUrl.equals(this.baseUrl)) {
                return;
            }
            File file = catalogCacheFile(catalogKey, section);
            File backup = new File(file.getPath() + ".bak");
            file.getParentFile().mkdirs();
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
        label.setPadding(0, dp(4), 0, dp(4));
        return label;
    }

    /** createLabel with default arguments: mask bit 2 takes the default size, and bold is off. */
    public static TextView createLabel(MainActivity activity, String text, float size, int mask) {
        if ((mask & 2) != 0) {
            size = 16.0F;
        }
        return activity.createLabel(text, size, false);
    }

    public final View createButton(String text, Function0 action) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setBackground(createButtonBackground(15, false));
        button.setOnFocusChangeListener(new FocusHighlightListener2(0, this));
        button.setOnClickListener(new ClickActionListener2(action, 0));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(buttonWidth), dp(54));
        params.topMargin = dp(10);
        button.setLayoutParams(params);
        return button;
    }

    public final View createSmallButton(String text, boolean selected, Function0 action) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setAllCaps(false);
        button.setBackground(createButtonBackground(12, selected));
        button.setOnFocusChangeListener(new FocusHighlightListener2(1, this));
        button.setOnClickListener(new ClickActionListener2(action, 1));
        return button;
    }

    /** A button's background: accent-filled with a white border when focused or selected, plain card colour otherwise. */
    public final GradientDrawable createButtonBackground(int radius, boolean focused) {
        GradientDrawable background = focused
                ? new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{accentColor, accentColor3})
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
        if (strokeColor != 0) {
            background.setStroke(dp(1), strokeColor);
        }
        return background;
    }

    /** The app's logo, size dp wide. */
    public final ImageView createImageView(int size) {
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.logo);
        logo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logo.setAdjustViewBounds(true);
        logo.setLayoutParams(new LinearLayout.LayoutParams(dp(size), dp(size * 9 / 16)));
        return logo;
    }

    public final ImageView createImageView(int width, int height, String url) {
        throw later("B9");
    }

    public static LinearLayout newVerticalLayout(MainActivity activity) {
        LinearLayout root = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
        root.setPadding(activity.dp(24), activity.dp(24), activity.dp(24), activity.dp(24));
        root.setBackgroundColor(activity.backgroundColor);
        return root;
    }

    // ---- B: home and browsing ----

    /** The home screen: the sections as tiles, then the library and account actions. */
    public final void buildHomeScreen() {
        screen = "dashboard";
        releasePlayer();
        LinearLayout root = newVerticalLayout(this);
        LinearLayout header = LayoutFactory.createLayout(this, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
        header.addView(createImageView(96));
        String user = accountInfo != null ? accountInfo.optString("username", lastQuery) : lastQuery;
        TextView welcome = createLabel("Welcome" + (StringsKt.isBlank(user) ? "" : ", " + user), 22.0F, true);
        welcome.setPadding(dp(16), 0, 0, 0);
        header.addView(welcome, new LinearLayout.LayoutParams(0, -2, 1.0F));
        Long expiry = accountInfo != null ? StringsKt.toLongOrNull(accountInfo.optString("exp_date", "")) : null;
        TextView account = createLabel(this, expiry != null ? "Subscription until " + formatDateTime(expiry * 1000L) : "", 13, 4);
        account.setTextColor(mutedTextColor);
        header.addView(account);
        root.addView(header);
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
            highlight.onFocusChange(card, false);
            card.setOnFocusChangeListener(highlight);
            card.setOnClickListener(new ClickActionListener2(new CategoryOpener(this, tile[2], 1), 0));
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
        int[] tasks = {22, 23, 2, 3};
        for (int i = 0; i < labels.length; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(52), 1.0F);
            params.setMargins(dp(6), 0, dp(6), 0);
            actions.addView(createSmallButton(labels[i], false, new MainActionTask(tasks[i], this)), params);
        }
        root.addView(actions);
        setContentView(root);
        first.requestFocus();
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

    /** Leaves for the sign-in form (renewal help's BACK TO LOGIN, SIGN IN MANUALLY after a failed restore). */
    public static void clearFilter(MainActivity activity) {
        activity.showLoginScreen("");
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

    /** Account and app details, with SIGN OUT (MultiActionTask's default kind) and CLOSE. */
    public final void showInfoDialog() {
        Dialog dialog = new Dialog(this);
        LinearLayout panel = LayoutFactory.createLayout(this, LinearLayout.VERTICAL, 0);
        panel.setPadding(dp(22), dp(20), dp(22), dp(20));
        panel.setBackground(createRoundedBackground(cardColor, 18, hintColor));
        panel.addView(createLabel("ACCOUNT & INFO", 20.0F, true));
        JSONObject account = accountInfo;
        Long expiry = account != null ? StringsKt.toLongOrNull(account.optString("exp_date", "")) : null;
        String[][] rows = {
                {"Username", account != null ? account.optString("username", lastQuery) : lastQuery},
                {"Status", account != null ? account.optString("status", "") : ""},
                {"Expires", expiry != null ? formatDateTime(expiry * 1000L) : "Unlimited"},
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
        buttons.addView(createSmallButton("SIGN OUT", false, new MultiActionTask(this, dialog, 9)), new LinearLayout.LayoutParams(dp(140), dp(48)));
        View close = createSmallButton("CLOSE", true, new DialogDismisser(dialog, 1));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(dp(140), dp(48));
        closeParams.leftMargin = dp(10);
        buttons.addView(close, closeParams);
        panel.addView(buttons);
        dialog.setContentView(panel, new ViewGroup.LayoutParams(dp(480), -2));
        dialog.setCancelable(true);
        dialog.show();
        close.requestFocus();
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
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    // ---- C: player ----

    public final void play(String url, String title, String section, JSONObject item) {
        throw later("C1");
    }

    public final void playStream(JSONObject item) {
        throw later("C1");
    }

    public final void releasePlayer() {
        MediaPlayer current = player;
        player = null;
        if (current != null) {
            current.release();
        }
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
