/*
 * Runs one of many UI or background actions, chosen by the integer actionId given at construction,
 * so a single Function0 type can serve as a button or thread callback. Most branches build or
 * switch screens on the activity and return Done.INSTANCE. Branch 12 returns the installation id
 * string and branches 15 and 16 return SharedPreferences, so callers must know which id they used.
 * Branches 2 and 13 build a screen and then start a worker thread with CatalogRefreshTask or
 * SeriesEpisodesLoader. The default branch runs a blocking configuration download itself and posts
 * its outcome to the UI thread.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import kotlin.collections.CollectionsKt;
import app.common.Done;
import app.common.Failure;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import app.loader.XtreamClient;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.playback.LayoutFactory;
import okhttp3.Request;
import runnables.ViewRunnable;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public final class MainActionTask implements Function0 {
    /**
     * actionId is not range-checked; any value outside 0 to 23 runs the configuration download in
     * the default branch.
     */
    public final int actionId;
    public final MainActivity activity;

    public MainActionTask(int actionId, MainActivity activity) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.actionId) {
            case 0: {
                this.activity.showLoadingScreen();
                return Done.INSTANCE;
            }
            case 1: {
                this.activity.openSeriesSection();
                return Done.INSTANCE;
            }
            case 2: {
                MainActivity activity = this.activity;
                XtreamClient client = activity.dataStore;
                // The guards run in order: with no client, show a sign-in toast; with the flag
                // already set, show an already-running toast; otherwise start a refresh. The flag
                // is set before the screen is built, so a second trigger meanwhile takes the toast
                // path.
                if (client == null) {
                    activity.showToast("Please sign in before refreshing");
                } else if (activity.refreshRunning) {
                    activity.showToast("Content refresh already running");
                } else {
                    activity.refreshRunning = true;
                    // Session values are read here and handed to the worker, so it works with the
                    // values current at this moment.
                    int generation = activity.sessionGeneration;
                    String catalogKey = activity.activeCatalogKey;
                    String username = activity.username;
                    String password = activity.password;
                    activity.screen = "global_refresh";
                    LinearLayout root = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, Gravity.CENTER);
                    root.setPadding(activity.dp(32), activity.dp(22), activity.dp(32), activity.dp(22));
                    root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR,
                            new int[]{Color.rgb(16, 15, 40), Color.rgb(9, 23, 45), Color.rgb(35, 14, 46)}));
                    root.addView(activity.createLogo(150));
                    TextView title = activity.createLabel("REFRESH ALL CONTENT", 26.0F, true);
                    title.setGravity(Gravity.CENTER);
                    root.addView(title);
                    TextView status = MainActivity.createLabel(activity, "Connecting to NOVAVIEW...", 14.0F, 4);
                    status.setGravity(Gravity.CENTER);
                    status.setTextColor(Color.rgb(205, 198, 232));
                    root.addView(status);
                    // Maps each section label to its status TextView, in the insertion order LIVE
                    // TV, MOVIES, SERIES, and is passed to the refresh task.
                    LinkedHashMap statusViews = new LinkedHashMap<>();
                    for (String section : (List<String>) CollectionsKt.listOf(new String[]{"LIVE TV", "MOVIES", "SERIES"})) {
                        LinearLayout row = LayoutFactory.createLayout(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
                        row.setPadding(activity.dp(18), activity.dp(15), activity.dp(18), activity.dp(15));
                        row.setBackground(activity.createButtonBackground(14, false));
                        row.addView(activity.createLabel(section, 15.0F, true), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                        TextView rowStatus = MainActivity.createLabel(activity, "Waiting", 13.0F, 4);
                        rowStatus.setTextColor(activity.dimColor);
                        statusViews.put(section, rowStatus);
                        row.addView(rowStatus);
                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(activity.dp(480), activity.dp(65));
                        rowParams.topMargin = activity.dp(9);
                        root.addView(row, rowParams);
                    }
                    ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    // A maximum of 3 equals the number of section rows built above.
                    progressBar.setMax(3);
                    progressBar.setProgress(0);
                    LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(activity.dp(480), activity.dp(10));
                    barParams.topMargin = activity.dp(22);
                    root.addView(progressBar, barParams);
                    // Action 17 rebuilds the home screen.
                    View homeButton = activity.createSmallButton("RETURN TO HOME", false, new MainActionTask(17, activity));
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(activity.dp(250), activity.dp(52));
                    buttonParams.topMargin = activity.dp(20);
                    root.addView(homeButton, buttonParams);
                    activity.setContentView(root);
                    homeButton.requestFocus();
                    CatalogRefreshTask refreshTask = new CatalogRefreshTask(generation, activity, client, catalogKey,
                            username, password, statusViews, status, progressBar);
                    // Kotlin's thread helper with start true, daemon false and priority -1, which
                    // leaves the priority unchanged, runs refreshTask at once on a new thread.
                    ThreadsKt.thread(true, false, null, null, -1, refreshTask);
                }
                return Done.INSTANCE;
            }
            case 3: {
                this.activity.showInfoDialog();
                return Done.INSTANCE;
            }
            case 4: {
                MainActivity activity = this.activity;
                activity.screen = "renewal_help";
                LinearLayout root = MainActivity.newVerticalLayout(activity);
                root.setGravity(Gravity.CENTER);
                LinearLayout card = new LinearLayout(activity);
                card.setOrientation(LinearLayout.VERTICAL);
                card.setGravity(Gravity.CENTER_HORIZONTAL);
                card.setPadding(activity.dp(24), activity.dp(20), activity.dp(24), activity.dp(20));
                card.setBackground(activity.createRoundedBackground(Color.rgb(16, 24, 39), 18, Color.rgb(50, 62, 85)));
                card.addView(activity.createLogo(130));
                TextView title = activity.createLabel("NOVAVIEW RENEWAL HELP", 24.0F, true);
                title.setGravity(Gravity.CENTER);
                card.addView(title);
                TextView statusText = MainActivity.createLabel(activity,
                        "We could not confirm your subscription status. This does not necessarily mean your account has expired.",
                        15.0F, 4);
                statusText.setGravity(Gravity.CENTER);
                int mutedColor = activity.mutedTextColor;
                statusText.setTextColor(mutedColor);
                card.addView(statusText);
                TextView renewText = MainActivity.createLabel(activity,
                        "If you need to renew, contact your original reseller or NOVAVIEW customer support.", 14.0F, 4);
                renewText.setGravity(Gravity.CENTER);
                renewText.setTextColor(mutedColor);
                card.addView(renewText);
                LinearLayout pricesView = activity.buildRenewalPricesView();
                LinearLayout.LayoutParams pricesParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                pricesParams.topMargin = activity.dp(12);
                pricesParams.bottomMargin = activity.dp(12);
                card.addView(pricesView, pricesParams);
                // Action 5 opens the support page in a browser. Action 6 calls backToLogin.
                card.addView(activity.createButton("NOVAVIEW CUSTOMER SUPPORT", new MainActionTask(5, activity)));
                card.addView(activity.createButton("BACK TO LOGIN", new MainActionTask(6, activity)));
                // fillViewport lets a short card fill the screen height, while a tall card can
                // still scroll.
                ScrollView scrollView = new ScrollView(activity);
                scrollView.setFillViewport(true);
                scrollView.addView(card);
                root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                activity.setContentView(root);
                return Done.INSTANCE;
            }
            case 5: {
                MainActivity activity = this.activity;
                // startActivity throws when no app handles the VIEW intent; the catch turns that
                // into a toast instead of a crash.
                try {
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://streamdesk.example")));
                } catch (Exception e) {
                    activity.showToast("Unable to open support website");
                }
                return Done.INSTANCE;
            }
            case 6: {
                MainActivity.backToLogin(this.activity);
                return Done.INSTANCE;
            }
            case 7: {
                this.activity.restoreSavedSession();
                return Done.INSTANCE;
            }
            case 8: {
                MainActivity.backToLogin(this.activity);
                return Done.INSTANCE;
            }
            case 9: {
                MainActivity activity = this.activity;
                // The saved login is cleared before the login screen is shown with an empty
                // argument.
                activity.clearSavedLogin();
                activity.showLoginScreen("");
                return Done.INSTANCE;
            }
            case 10: {
                this.activity.showHome();
                return Done.INSTANCE;
            }
            case 11: {
                this.activity.refreshCatalog();
                return Done.INSTANCE;
            }
            case 12: {
                SharedPreferences preferences = this.activity.getSharedPreferences("vbox_aura_ads_private", Context.MODE_PRIVATE);
                // A missing value goes straight to creating a fresh id below.
                String installationId = preferences.getString("installation_id", null);
                if (installationId != null) {
                    // Keep the stored id only if it parses back to the same UUID text
                    Object result;
                    try {
                        result = Intrinsics.areEqual(UUID.fromString(installationId).toString(), installationId);
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    Boolean fallback = Boolean.FALSE;
                    // A parse failure becomes false through Failure, so stored text like "abc" is
                    // replaced. Text that parses but prints differently is also replaced. For
                    // example, an uppercase id fails the comparison because UUID.toString gives
                    // lowercase hex.
                    if ((Boolean) (result instanceof Failure ? fallback : result)) {
                        return installationId;
                    }
                }
                installationId = UUID.randomUUID().toString();
                // commit() writes synchronously and returns false on failure; the method then
                // throws rather than return an id that was not stored.
                if (!preferences.edit().putString("installation_id", installationId).commit()) {
                    throw new IllegalStateException("Installation ID could not be saved");
                }
                // This branch returns the id string itself, not Done.INSTANCE.
                return installationId;
            }
            case 13: {
                MainActivity activity = this.activity;
                // The panel opens only while a series is playing and a client exists; otherwise
                // the branch just returns Done.INSTANCE.
                if (Intrinsics.areEqual(activity.screen, "player") && Intrinsics.areEqual(activity.playerSection, "Series")) {
                    XtreamClient client = activity.dataStore;
                    if (client != null) {
                        // activity.seriesId is passed on as the series id. Nothing opens when it
                        // is empty or null.
                        String seriesId = activity.seriesId;
                        if (!StringsKt.isBlank(seriesId)) {
                            Dialog dialog = new Dialog(activity);
                            LinearLayout content = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
                            content.setPadding(activity.dp(15), activity.dp(15), activity.dp(15), activity.dp(12));
                            content.setBackground(activity.createRoundedBackground(Color.rgb(24, 17, 42), 16, 0));
                            ViewGroup header = LayoutFactory.createLayout(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
                            TextView title = activity.createLabel("EPISODES", 20.0F, true);
                            title.setTextColor(activity.secondaryAccentColor);
                            header.addView(title, new LinearLayout.LayoutParams(0, activity.dp(48), 1.0F));
                            header.addView(activity.createSmallButton("X  CLOSE", false, new DialogDismisser(dialog, 0)));
                            content.addView(header);
                            TextView seriesLabel = activity.createLabel(activity.seriesName, 15.0F, true);
                            seriesLabel.setMaxLines(1);
                            seriesLabel.setEllipsize(TextUtils.TruncateAt.END);
                            content.addView(seriesLabel);
                            HorizontalScrollView seasonScroll = new HorizontalScrollView(activity);
                            seasonScroll.setHorizontalScrollBarEnabled(false);
                            LinearLayout seasonStrip = new LinearLayout(activity);
                            seasonStrip.setOrientation(LinearLayout.HORIZONTAL);
                            seasonStrip.setPadding(0, activity.dp(10), 0, activity.dp(10));
                            seasonScroll.addView(seasonStrip);
                            content.addView(seasonScroll);
                            TextView loadingView = MainActivity.createLabel(activity, "Loading episodes...", 13.0F, 4);
                            loadingView.setTextColor(activity.mutedTextColor);
                            content.addView(loadingView);
                            ScrollView episodeScroll = new ScrollView(activity);
                            episodeScroll.setVerticalScrollBarEnabled(false);
                            LinearLayout episodeList = new LinearLayout(activity);
                            episodeList.setOrientation(LinearLayout.VERTICAL);
                            episodeScroll.addView(episodeList);
                            // Height 0 with weight 1 lets the episode list take whatever height is
                            // left below the header, series label, season strip and loading text.
                            content.addView(episodeScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0F));
                            dialog.setContentView(content);
                            Window window = dialog.getWindow();
                            if (window != null) {
                                window.setBackgroundDrawableResource(android.R.color.transparent);
                                // Cleared so that the playing video behind the panel
                                // is not darkened.
                                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                // Docks the panel on the end edge, vertically centred, beside the
                                // video.
                                window.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                            }
                            dialog.setOnDismissListener(new PlayerDismissListener(activity));
                            dialog.show();
                            Window shownWindow = dialog.getWindow();
                            if (shownWindow != null) {
                                // The size is set after show(). For example, a 1920 by 1080
                                // display gives 825 by 1015 pixels, since the float products are
                                // truncated by the int casts.
                                shownWindow.setLayout((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.43F),
                                        (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.94F));
                            }
                            // The loader gets the empty season strip, episode list and loading
                            // label to fill, and it runs on a new thread like the refresh above.
                            SeriesEpisodesLoader loader = new SeriesEpisodesLoader(client, seriesId, activity, dialog,
                                    seasonStrip, episodeList, loadingView);
                            ThreadsKt.thread(true, false, null, null, -1, loader);
                        }
                    }
                }
                return Done.INSTANCE;
            }
            case 14: {
                MainActivity activity = this.activity;
                // The section is switched to Movies before the home screen is redrawn.
                activity.currentSection = "Movies";
                activity.showHome();
                return Done.INSTANCE;
            }
            case 15: {
                // Returns the preferences object itself rather than Done.INSTANCE, as does branch
                // 16.
                return this.activity.getSharedPreferences("vbox_premium", Context.MODE_PRIVATE);
            }
            case 16: {
                return this.activity.getSharedPreferences("vbox_secure_login_331", Context.MODE_PRIVATE);
            }
            case 17: {
                this.activity.buildHomeScreen();
                return Done.INSTANCE;
            }
            case 18: {
                MainActivity activity = this.activity;
                // Titles and hints are index-aligned with each other, with the loop 0..2, and with
                // activity.sortOrder.
                String[] sortTitles = {"Recently Added (Newest First)", "Title A–Z", "Title Z–A"};
                String[] sortHints = {"Best for movies and series", "Alphabetical ascending", "Alphabetical descending"};
                Dialog dialog = new Dialog(activity);
                Window window = dialog.getWindow();
                if (window != null) {
                    // A transparent window background, so the overlay's own colour is the
                    // only dimming.
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                FrameLayout overlay = new FrameLayout(activity);
                overlay.setBackgroundColor(Color.argb(150, 0, 0, 0));
                overlay.setPadding(activity.dp(28), activity.dp(28), activity.dp(28), activity.dp(28));
                LinearLayout panel = LayoutFactory.createLayout(activity, LinearLayout.VERTICAL, 0);
                panel.setPadding(activity.dp(22), activity.dp(20), activity.dp(22), activity.dp(20));
                panel.setBackground(activity.createButtonBackground(20, true));
                // The title includes the current section, for example "Sort Movies".
                TextView title = activity.createLabel("Sort " + activity.currentSection, 20.0F, true);
                title.setTextColor(Color.WHITE);
                panel.addView(title);
                TextView subtitle = MainActivity.createLabel(activity, "Choose how to arrange your content", 12.0F, 4);
                int mutedColor = activity.mutedTextColor;
                subtitle.setTextColor(mutedColor);
                subtitle.setPadding(0, activity.dp(4), 0, activity.dp(14));
                panel.addView(subtitle);
                for (int index = 0; index < 3; index++) {
                    LinearLayout option = LayoutFactory.createLayout(activity, LinearLayout.HORIZONTAL, Gravity.CENTER_VERTICAL);
                    option.setPadding(activity.dp(14), activity.dp(12), activity.dp(14), activity.dp(12));
                    option.setFocusable(true);
                    option.setClickable(true);
                    LinearLayout texts = new LinearLayout(activity);
                    texts.setOrientation(LinearLayout.VERTICAL);
                    TextView optionTitle = activity.createLabel(sortTitles[index], 16.0F, true);
                    optionTitle.setTextColor(Color.WHITE);
                    texts.addView(optionTitle);
                    TextView optionHint = MainActivity.createLabel(activity, sortHints[index], 11.0F, 4);
                    optionHint.setTextColor(mutedColor);
                    optionHint.setPadding(0, activity.dp(2), 0, 0);
                    texts.addView(optionHint);
                    option.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
                    // Only the option whose index equals activity.sortOrder shows the check
                    // mark.
                    TextView checkMark = activity.createLabel(activity.sortOrder == index ? "✓" : "", 17.0F, true);
                    checkMark.setGravity(Gravity.CENTER);
                    checkMark.setTextColor(activity.secondaryAccentColor);
                    option.addView(checkMark, new LinearLayout.LayoutParams(activity.dp(28), activity.dp(28)));
                    // Both listeners keep the loop index, which is the same index compared with
                    // activity.sortOrder for the check mark.
                    option.setOnFocusChangeListener(new FocusChangeListener(index, option, activity));
                    option.setOnClickListener(new SortOptionClickListener(activity, index, dialog));
                    // Applies the unfocused card style once, before any focus event arrives.
                    MainActivity.updateCardFocus(option, activity, index, false);
                    LinearLayout.LayoutParams optionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The gap goes only between options, not above the first one.
                    if (index > 0) {
                        optionParams.topMargin = activity.dp(8);
                    }
                    panel.addView(option, optionParams);
                }
                TextView closeButton = activity.createLabel("CLOSE", 13.0F, true);
                closeButton.setGravity(Gravity.CENTER);
                closeButton.setPadding(activity.dp(12), activity.dp(12), activity.dp(12), activity.dp(12));
                closeButton.setTextColor(Color.WHITE);
                closeButton.setBackground(activity.createButtonBackground(12, false));
                closeButton.setFocusable(true);
                closeButton.setOnClickListener(new TaskClickListener(new DialogDismisser(dialog, 2), 7));
                closeButton.setOnFocusChangeListener(new ButtonFocusListener(1, activity));
                LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                closeParams.topMargin = activity.dp(16);
                panel.addView(closeButton, closeParams);
                // The panel is 520dp wide and centred inside the padded overlay.
                overlay.addView(panel, new FrameLayout.LayoutParams(activity.dp(520), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                dialog.setContentView(overlay);
                // A cancelable dialog is also closed by the back key, not only by the CLOSE
                // button.
                dialog.setCancelable(true);
                dialog.show();
                panel.post(new ViewRunnable(9, panel));
                return Done.INSTANCE;
            }
            case 19: {
                MainActivity activity = this.activity;
                // Grows the visible limit by one page and redraws the grid; for example, a limit
                // of PAGE_SIZE becomes twice PAGE_SIZE.
                activity.itemLimit += MainActivity.PAGE_SIZE;
                activity.renderGrid();
                return Done.INSTANCE;
            }
            case 20: {
                this.activity.showInfoDialog();
                return Done.INSTANCE;
            }
            case 21: {
                this.activity.buildHomeScreen();
                return Done.INSTANCE;
            }
            case 22: {
                MainActivity activity = this.activity;
                // A special category value selects favourites. The limit goes back to one page and
                // the selection is cleared so the list starts fresh; branch 23 does the same for
                // the recent category.
                activity.category = "__fav__";
                activity.itemLimit = MainActivity.PAGE_SIZE;
                activity.selectedItem = null;
                activity.showHome();
                return Done.INSTANCE;
            }
            case 23: {
                MainActivity activity = this.activity;
                activity.category = "__recent__";
                activity.itemLimit = MainActivity.PAGE_SIZE;
                activity.selectedItem = null;
                activity.showHome();
                return Done.INSTANCE;
            }
            default: {
                MainActivity activity = this.activity;
                try {
                    // trimEnd strips every trailing slash, so a base URL ending in one or more
                    // slashes still joins the path with exactly one.
                    String url = StringsKt.trimEnd(activity.configBaseUrl, '/') + "/api/proxy/device-config/novaview";
                    OkHttpClient client = activity.apiClient;
                    XtreamClient requestBuilder = new XtreamClient(3);
                    requestBuilder.url(url);
                    // By the HTTP standard, no-store asks caches not to keep the response, so each
                    // call should fetch the current configuration.
                    requestBuilder.header("Cache-Control", "no-store");
                    Request request = requestBuilder.toRequest();
                    // execute() blocks the calling thread until the response arrives.
                    Response response = client.newCall(request).execute();
                    String json;
                    try {
                        // A non-2xx status becomes an exception carrying the code, for example
                        // "Configuration HTTP 404", and is reported through the catch below.
                        if (!response.isSuccessful()) {
                            throw new IllegalStateException("Configuration HTTP " + response.code());
                        }
                        ResponseBody body = response.body();
                        if (body == null) {
                            throw new IllegalStateException("Empty configuration");
                        }
                        json = body.string();
                    } catch (Throwable error) {
                        // Close the response, keeping the original failure
                        CloseableKt.closeFinally(response, error);
                        throw error;
                    }
                    // On the success path the response is closed with no cause.
                    CloseableKt.closeFinally(response, null);
                    JSONObject config = new JSONObject(json);
                    // optInt gives 0 for a missing or non-numeric key, so such a configuration is
                    // rejected, as is any version other than 1.
                    if (config.optInt("schemaVersion") != 1) {
                        throw new IllegalStateException("Unsupported configuration");
                    }
                    // The configuration is stored on the activity before the UI-thread check is
                    // posted.
                    activity.config = config;
                    activity.runOnUiThread(new ConfigCheckRunnable(activity));
                } catch (Exception e) {
                    // Any Exception from building the URL, the request, reading the body, JSON
                    // parsing or the checks ends up here.
                    activity.runOnUiThread(new ErrorRunnable(activity, e, 2));
                }
                return Done.INSTANCE;
            }
        }
    }
}
