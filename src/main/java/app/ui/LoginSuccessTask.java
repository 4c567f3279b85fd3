/*
 * Runs on the UI thread once a login has returned account data and the live channel catalog, and
 * makes that session the current one. It stores the user and account on the activity, derives a
 * SHA-256 catalog key, and saves the credentials encrypted with AES-GCM or clears any saved login.
 * It then seeds Live TV as the only cached section and replaces the screen with a media-update
 * view of four status tiles, a three-step progress bar and a status line. Last it increments
 * sessionGeneration, schedules a LoadingProgressUpdater after 30 seconds, and starts
 * CategoryLoader and StreamLoader on new threads, passing them the request id, generation and key
 * captured here.
 */
package app.ui;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

import app.common.Pair;
import app.format.ByteFormatter;
import app.loader.XtreamClient;
import app.playback.LayoutFactory;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LoginSuccessTask implements Runnable {
    public final MainActivity activity;
    public final int requestId;
    public final String username;
    public final JSONObject account;
    public final String portal;
    public final String password;
    /**
     * Chooses between saving encrypted credentials and clearing saved login. The in-memory session
     * is set up either way.
     */
    public final boolean rememberLogin;
    /**
     * Becomes activity.dataStore and is handed to both background loaders.
     */
    public final XtreamClient api;
    public final JSONArray liveStreams;
    public final JSONArray liveCategories;

    public LoginSuccessTask(final int requestId, final MainActivity activity, final String username, final JSONObject account, final String portal, final String password, final boolean rememberLogin, final XtreamClient api, final JSONArray liveStreams, final JSONArray liveCategories) {
        this.requestId = requestId;
        this.activity = activity;
        this.username = username;
        this.account = account;
        this.portal = portal;
        this.password = password;
        this.rememberLogin = rememberLogin;
        this.api = api;
        this.liveStreams = liveStreams;
        this.liveCategories = liveCategories;
    }

    @Override
    public final void run() {
        // Results of a superseded login attempt are ignored.
        if (this.requestId != this.activity.signInAttempt) {
            return;
        }
        this.activity.username = this.username;
        this.activity.accountInfo = this.account;
        // The catalog key is the SHA-256 of the portal (after trimming trailing '/', lower-cased)
        // joined to the username by "|". Portal case therefore never changes the key. Locale.ROOT
        // keeps the lower-casing independent of the device language.
        final String normalizedPortal = StringsKt.trimEnd(this.portal, '/').toLowerCase(Locale.ROOT);
        final byte[] bytes = (normalizedPortal + "|" + this.username).getBytes(Charsets.UTF_8);
        final byte[] digest;
        try {
            // Every Java platform must provide SHA-256, so the catch is a formality. The checked
            // exception is rethrown unchanged, not wrapped.
            digest = MessageDigest.getInstance("SHA-256").digest(bytes);
        } catch (final NoSuchAlgorithmException ex) {
            throw sneakyThrow(ex);
        }
        // The 32 digest bytes are each formatted by ByteFormatter(3) and concatenated with no
        // separator, prefix or suffix. The limit of -1 means the "..." truncation marker is never
        // used.
        this.activity.activeCatalogKey = ArraysKt.joinToString(digest, "", "", "", -1, "...", new ByteFormatter(3));
        // The password is kept on the activity for this session even when rememberLogin is false.
        this.activity.password = this.password;
        if (this.rememberLogin) {
            boolean stored;
            try {
                // A null key is treated like a failed write: nothing is stored and the toast below
                // is shown.
                final SecretKey key = this.activity.getOrCreateKey(true);
                if (key != null) {
                    // With no IV supplied, GCM generates a fresh
                    // one, and it must be saved next to the ciphertext to decrypt later.
                    final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    cipher.init(Cipher.ENCRYPT_MODE, key);
                    // Portal, user and password are encrypted together as one JSON string under
                    // the keys "portal", "user" and "pass".
                    final String credentials = new JSONObject().put("portal", this.portal).put("user", this.username).put("pass", this.password).toString();
                    final byte[] plaintext = credentials.getBytes(Charsets.UTF_8);
                    final byte[] ciphertext = cipher.doFinal(plaintext);
                    // commit() writes synchronously and returns false on failure, which leads to
                    // the toast.
                    stored = ((SharedPreferences) this.activity.loginPreferences.getValue()).edit().putString("iv", Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP)).putString("ciphertext", Base64.encodeToString(ciphertext, Base64.NO_WRAP)).commit();
                } else {
                    stored = false;
                }
            }
            catch (final Exception ex) {
                // Any failure while getting the key, encrypting or building the JSON only loses
                // the saved login. Sign-in still continues to the catalog screen.
                stored = false;
            }
            if (!stored) {
                this.activity.showToast("Secure login storage unavailable on this device");
            }
        } else {
            this.activity.clearSavedLogin();
        }
        this.activity.dataStore = this.api;
        this.activity.currentSection = "Live TV";
        this.activity.items = this.liveStreams;
        this.activity.categories = this.liveCategories;
        this.activity.category = "All";
        // The section cache is emptied and reseeded with just Live TV, so sections cached under a
        // previous account do not carry over.
        this.activity.categoryMap.clear();
        this.activity.categoryMap.put("Live TV", new Pair(this.liveStreams, this.liveCategories));
        // The incremented generation is captured together with the catalog key and handed to the
        // delayed updater and both loaders.
        this.activity.sessionGeneration++;
        final int activeRequests = this.activity.sessionGeneration;
        final String activeCatalogKey = this.activity.activeCatalogKey;
        this.activity.screen = "media_update";
        // Labels from an earlier loading screen are dropped before the four new ones are
        // registered under the upper-case section names.
        this.activity.tileStatusLabels.clear();
        final LinearLayout root = new LinearLayout(this.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(this.activity.dp(30), this.activity.dp(22), this.activity.dp(30), this.activity.dp(22));
        root.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{Color.rgb(13, 13, 32), Color.rgb(7, 22, 43), Color.rgb(29, 10, 32)}));
        final ImageView logo = this.activity.createLogo(154);
        final LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(this.activity.dp(154), this.activity.dp(90));
        root.addView(logo, logoParams);
        final TextView title = this.activity.createLabel("UPDATE MEDIA CONTENTS", 27.0f, true);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = this.activity.dp(7);
        root.addView(title, titleParams);
        final TextView subtitle = MainActivity.createLabel(this.activity, "Preparing your ZENTRA entertainment library", 14.0f, 4);
        subtitle.setGravity(Gravity.CENTER);
        subtitle.setTextColor(Color.rgb(181, 192, 213));
        root.addView(subtitle);
        final LinearLayout tileRow = new LinearLayout(this.activity);
        tileRow.setOrientation(LinearLayout.HORIZONTAL);
        // One status tile per content section; its "Loading..." label is kept for later updates.
        for (final String section : (List<String>) CollectionsKt.listOf(new String[]{"LIVE TV", "VOD", "SERIES", "GUIDE"})) {
            final LinearLayout tile = LayoutFactory.createLayout(this.activity, LinearLayout.VERTICAL, Gravity.CENTER);
            tile.setPadding(this.activity.dp(10), this.activity.dp(18), this.activity.dp(10), this.activity.dp(18));
            tile.setBackground(this.activity.createRoundedBackground(Color.rgb(20, 28, 48), 13, Color.rgb(56, 65, 90)));
            final TextView tileName = this.activity.createLabel(section, 16.0f, true);
            tileName.setGravity(Gravity.CENTER);
            tile.addView(tileName);
            final TextView tileStatus = MainActivity.createLabel(this.activity, "Loading...", 13.0f, 4);
            tileStatus.setGravity(Gravity.CENTER);
            tileStatus.setTextColor(Color.rgb(255, 169, 92));
            final LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            statusParams.topMargin = this.activity.dp(12);
            tile.addView(tileStatus, statusParams);
            this.activity.tileStatusLabels.put(section, tileStatus);
            // Zero width with weight 1 makes the four tiles share the row width equally.
            final LinearLayout.LayoutParams tileParams = new LinearLayout.LayoutParams(0, this.activity.dp(112), 1.0f);
            tileParams.leftMargin = this.activity.dp(4);
            tileParams.rightMargin = this.activity.dp(4);
            tileRow.addView(tile, tileParams);
        }
        final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = this.activity.dp(28);
        root.addView(tileRow, rowParams);
        // The horizontal style gives a determinate bar instead
        // of a spinner.
        final ProgressBar progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleHorizontal);
        // The bar runs from 0 to 3, so three progress steps fill it.
        progressBar.setMax(3);
        progressBar.setProgress(0);
        progressBar.setProgressTintList(ColorStateList.valueOf(Color.rgb(255, 91, 81)));
        // The bar and, below, the status line are stored on the activity because later progress
        // updates are made through it, not through this task.
        this.activity.progressBar = progressBar;
        final LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.activity.dp(9));
        barParams.topMargin = this.activity.dp(30);
        root.addView(progressBar, barParams);
        final TextView statusText = MainActivity.createLabel(this.activity, "Preparing...", 13.0f, 4);
        statusText.setGravity(Gravity.CENTER);
        statusText.setTextColor(Color.rgb(197, 204, 219));
        this.activity.loadingStatusView = statusText;
        final LinearLayout.LayoutParams statusTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        statusTextParams.topMargin = this.activity.dp(12);
        root.addView(statusText, statusTextParams);
        this.activity.setContentView(root);
        // Reset before updateLoadingStatus, so the first status shown reflects the new session and
        // not a previous one.
        this.activity.catalogsLoaded = false;
        this.activity.updateLoadingStatus();
        // Posted on root, so it runs on the UI thread after 30 seconds with this request id and
        // generation.
        root.postDelayed(new LoadingProgressUpdater(this.activity, this.requestId, activeRequests, root), 30000L);
        // Both loaders start immediately as non-daemon threads with a default name and priority.
        // The catalog key was captured earlier, so a later login changing
        // activity.activeCatalogKey does not affect this loader.
        ThreadsKt.thread(true, false, null, null, -1, new CategoryLoader(this.activity, activeCatalogKey, this.requestId, activeRequests, this.api));
        // StreamLoader gets only the generation, not the request id.
        ThreadsKt.thread(true, false, null, null, -1, new StreamLoader(this.api, this.activity, activeRequests));
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Type erasure makes the cast unchecked, so the original exception propagates as is. The
        // RuntimeException return type lets callers write throw sneakyThrow(ex) to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
