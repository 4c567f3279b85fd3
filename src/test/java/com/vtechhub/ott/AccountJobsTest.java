/*
 * Drives account flows end to end: AppHarness launches MainActivity against a local server, waits
 * for screens and texts, and clicks views by label. The StandInServer switches are static, so a
 * path made unavailable or a configuration field overridden stays that way for later tests unless
 * turned back. tearDown therefore resets the three paths tests disable, and the override test
 * clears its own field before Retry. Results are read from activity.screen, the texts on screen,
 * the cached catalog files and the login preferences.
 */
package com.vtechhub.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.ui.MainActionTask;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Jobs A1-A7: start, sign-in, saved login, catalogs, renewal, sign-out and the installation id. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A fresh harness per test, closed in tearDown.
     */
    private AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness();
    }

    @After
    public void tearDown() {
        // The paths are reset even when a test failed midway, so later tests see a working server.
        StandInServer.unavailable("/api/proxy/renewal/", false);
        StandInServer.unavailable("/player_api.php", false);
        StandInServer.unavailable("/player_api.php?username=demo&password=demo123&action=get_series", false);
        app.close();
    }

    @Test
    public void startShowsTheLoginFormWithThePortalFromTheConfiguration() {
        app.launch();
        assertTrue(app.waitForScreen("login"));
        // The portal read from the loaded configuration must be this harness's server.
        assertEquals(app.server.url(), app.activity.config.optString("portalUrl"));
        assertTrue(app.texts().contains("Remember me"));
    }

    @Test
    public void aConfigurationOfAnotherSchemaShowsRetryWhichStartsAgain() {
        // An unsupported schema version makes the configuration load fail.
        StandInServer.configOverride("schemaVersion", 2);
        app.launch();
        assertTrue(app.waitForText("Unable to load configuration: Unsupported configuration"));
        // The override is cleared before Retry, so the second load succeeds and reaches the login
        // form.
        StandInServer.configOverride("schemaVersion", null);
        app.click("Retry");
        assertTrue(app.waitForScreen("login"));
    }

    @Test
    public void signInLoadsTheCatalogsCachesThemAndGoesHome() throws Exception {
        app.signedIn(false);
        assertEquals("demo", app.activity.accountInfo.optString("username"));
        assertTrue(app.activity.categoryMap.keySet().containsAll(java.util.List.of("Live TV", "Movies", "Series")));
        assertTrue(app.texts().contains("Welcome, demo"));
        // The cache file is keyed by the active catalog and the section name.
        File movies = app.activity.catalogCacheFile(app.activity.activeCatalogKey, "Movies");
        JSONObject cached = new JSONObject(FilesKt.readText(movies, Charsets.UTF_8));
        // The Movies cache holds all 40 items.
        assertEquals(40, cached.getJSONArray("items").length());
        // Without "remember me" nothing of the login is kept.
        assertNull(((SharedPreferences) app.activity.loginPreferences.getValue()).getString("ciphertext", null));
    }

    @Test
    public void aCatalogThatDoesNotArriveOffersContinueAfterThirtySeconds() {
        // Only the series catalog request is made unavailable, so sign-in completes while one
        // catalog is still missing.
        StandInServer.unavailable("/player_api.php?username=demo&password=demo123&action=get_series", true);
        app.launch();
        assertTrue(app.waitForScreen("login"));
        app.signIn("demo", "demo123", false);
        assertTrue(app.waitForText("CONTINUE TO HOME"));
        assertTrue(app.texts().contains("Still loading 2 of 3 catalogs. You can keep waiting or continue."));
        app.click("CONTINUE TO HOME");
        // Continuing goes to the dashboard without the missing catalog.
        assertEquals("dashboard", app.activity.screen);
    }

    @Test
    public void blankFieldsWrongPasswordAndADisabledAccountStayOnTheLoginForm() {
        app.launch();
        assertTrue(app.waitForScreen("login"));
        app.signIn("demo", "  ", false);
        // Checked without waiting: a password of only spaces counts as blank, and the message
        // appears at once.
        assertTrue(app.texts().contains("Enter username and password"));
        app.signIn("demo", "nope", false);
        assertTrue(app.waitForText("Incorrect username or password. Please try again."));
        app.signIn("disabled", "disabled123", false);
        assertTrue(app.waitForText("This account is unavailable. Please contact ExampleTV support."));
        assertEquals("login", app.activity.screen);
    }

    @Test
    public void aPanelThatFailsOrIsDownIsReported() {
        app.launch();
        assertTrue(app.waitForScreen("login"));
        StandInServer.unavailable("/player_api.php", true);
        app.signIn("demo", "demo123", false);
        // The panel path fails while the server is still up, which gives the verify-account
        // message.
        assertTrue(app.waitForText("Unable to verify your account. Check your details or contact support."));
        // With the whole server stopped, the same sign-in gives the server-unavailable message
        // instead.
        app.server.stop();
        app.signIn("demo", "demo123", false);
        assertTrue(app.waitForText("ZENTRA server temporarily unavailable. Please retry."));
    }

    @Test
    public void rememberMeKeepsTheLoginEncryptedAndRestoresItAtTheNextStart() {
        app.signedIn(true);
        SharedPreferences saved = (SharedPreferences) app.activity.loginPreferences.getValue();
        // The saved ciphertext does not contain the plain password.
        assertFalse(saved.getString("ciphertext", "").contains("demo123"));
        app.launch();
        // On the next launch the saved login is restored and goes straight to the dashboard.
        assertTrue(app.waitForScreen("dashboard"));
        assertEquals("demo", app.activity.username);
    }

    @Test
    public void aSavedLoginThatCannotReconnectOffersRetryAndManualSignIn() throws Exception {
        app.signedIn(true);
        // The saved login names this panel; the next start takes its configuration from another server.
        try (AppHarness other = new AppHarness()) {
            // The saved login names this stopped server, so restoring it on the next start cannot
            // connect.
            app.server.stop();
            app.launch(other.server.url(), other.server.url());
            assertTrue(app.waitForScreen("restore_error"));
            app.click("RETRY CONNECTION");
            // Retry fails again while the server stays down.
            assertTrue(app.waitForScreen("restore_error"));
            app.click("SIGN IN MANUALLY");
            assertEquals("login", app.activity.screen);
        }
    }

    @Test
    public void anExpiredAccountShowsTheRenewalScreenWithPrices() {
        app.launch();
        assertTrue(app.waitForScreen("login"));
        app.signIn("expired", "expired123", false);
        assertTrue(app.waitForScreen("renewal"));
        assertTrue(app.waitForText("Standard prices (USD)"));
        assertTrue(app.texts().contains("SUBSCRIPTION EXPIRED"));
        // The expired screen's view is kept so that the refresh can be seen to replace it.
        android.view.View expiredScreen = app.find("SUBSCRIPTION EXPIRED");
        app.click("REFRESH SUBSCRIPTION");
        // Refreshing must rebuild the screen: a view with the same text appears but is a different
        // object.
        assertTrue(app.waitFor(() -> app.find("SUBSCRIPTION EXPIRED") != null && app.find("SUBSCRIPTION EXPIRED") != expiredScreen));
        app.click("BACK TO LOGIN");
        assertEquals("login", app.activity.screen);
    }

    @Test
    public void renewalPricesThatCannotBeHadAreReported() {
        StandInServer.unavailable("/api/proxy/renewal/", true);
        app.launch();
        assertTrue(app.waitForScreen("login"));
        // Renewal help is reachable from the login form, and its price load fails because the
        // renewal path is down.
        app.click("RENEWAL HELP");
        assertEquals("renewal_help", app.activity.screen);
        assertTrue(app.waitForText("Unable to load renewal prices."));
        app.click("BACK TO LOGIN");
        assertEquals("login", app.activity.screen);
    }

    @Test
    public void signOutForgetsTheLoginAndTheCacheAndShowsTheLoginForm() {
        app.signedIn(true);
        File movies = app.activity.catalogCacheFile(app.activity.activeCatalogKey, "Movies");
        assertTrue(movies.isFile());
        app.click("ACCOUNT & INFO");
        app.click("SIGN OUT");
        // Sign-out asks for confirmation, and the latest alert dialog's positive button confirms
        // it.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitForScreen("login"));
        // Confirming deletes the catalog cache, clears the data store and removes the saved login.
        assertFalse(movies.exists());
        assertNull(app.activity.dataStore);
        assertNull(((SharedPreferences) app.activity.loginPreferences.getValue()).getString("ciphertext", null));
    }

    @Test
    public void theInstallationIdIsKeptAndAMalformedOneReplaced() {
        MainActivity activity = app.launch();
        // Task 12 returns the installation id, and a second call returns the same value.
        String first = (String) new MainActionTask(12, activity).invoke();
        assertEquals(first, new MainActionTask(12, activity).invoke());
        // commit writes synchronously, so the next call sees the malformed value.
        activity.getSharedPreferences("vbox_aura_ads_private", 0).edit().putString("installation_id", "not-a-uuid").commit();
        String replaced = (String) new MainActionTask(12, activity).invoke();
        assertNotEquals("not-a-uuid", replaced);
        // The replacement must survive a round trip through UUID.fromString unchanged, so it is a
        // UUID in canonical form.
        assertEquals(replaced, java.util.UUID.fromString(replaced).toString());
    }
}
