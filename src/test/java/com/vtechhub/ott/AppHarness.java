package com.vtechhub.ott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import keystore.AndroidKeyStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Runs the app as its host would: the stand-in servers on loopback, the stand-in keystore installed, and
 * MainActivity launched with the intent extras that point its services at them. Background work runs on
 * real threads; the main looper is run (and its clock moved on) while waiting for what a user would see.
 */
public final class AppHarness implements AutoCloseable {
    public final StandInServer server;
    public MainActivity activity;

    public AppHarness() throws Exception {
        AndroidKeyStoreProvider.install();
        server = StandInServer.start();
    }

    /** Starts MainActivity with its services pointed at configUrl and pricesUrl. */
    public MainActivity launch(String configUrl, String pricesUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_CONFIG_BASE_URL, configUrl)
                .putExtra(MainActivity.EXTRA_PRICES_BASE_URL, pricesUrl);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    public MainActivity launch() {
        return launch(server.url(), server.url());
    }

    /** Runs the main looper, moving its clock on, until the condition holds (false after 20 s). */
    public boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    public boolean waitForScreen(String screen) {
        return waitFor(() -> screen.equals(activity.screen));
    }

    public boolean waitForText(String text) {
        return waitFor(() -> find(text) != null);
    }

    /** The texts the window and any open dialog show. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts, null, null);
        }
        return texts;
    }

    /** The shown view whose text is exactly text, a clickable one first, or null. */
    public TextView find(String text) {
        List<TextView> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, new ArrayList<>(), text, found);
        }
        for (TextView view : found) {
            if (view.isClickable()) {
                return view;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }

    public void click(String text) {
        TextView view = find(text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen " + activity.screen + ": " + texts());
        }
        // A card's label is pressed through the card that holds it.
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's own preferences: favourites, recently watched and watch progress. */
    public SharedPreferences preferences() {
        return (SharedPreferences) activity.preferences.getValue();
    }

    /** Opens a section as a user does: off the player through its ← BACK, then the section's tile or tab. */
    public void open(String section) {
        if ("player".equals(activity.screen)) {
            click("\u2190 BACK");
        }
        click(section);
        if (!waitForScreen("home")) {
            throw new AssertionError("No " + section + " section: " + texts());
        }
    }

    /** Starts the app and signs in as the stand-in panel's active account, up to the home screen. */
    public void signedIn(boolean remember) {
        launch();
        if (!waitForScreen("login")) {
            throw new AssertionError("No login screen: " + texts());
        }
        signIn("demo", "demo123", remember);
        if (!waitForScreen("dashboard")) {
            throw new AssertionError("Not home after signing in: " + texts());
        }
    }

    /** Fills the login form and presses SIGN IN. */
    public void signIn(String user, String password, boolean remember) {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), views);
        List<EditText> inputs = new ArrayList<>();
        for (View view : views) {
            if (view instanceof EditText) {
                inputs.add((EditText) view);
            } else if (view instanceof CheckBox) {
                ((CheckBox) view).setChecked(remember);
            }
        }
        inputs.get(0).setText(user);
        inputs.get(1).setText(password);
        click("SIGN IN");
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    private static void all(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all(group.getChildAt(i), out);
            }
        }
    }

    private static void collect(View root, List<String> texts, String wanted, List<TextView> found) {
        List<View> views = new ArrayList<>();
        all(root, views);
        for (View view : views) {
            if (view instanceof TextView && view.isShown()) {
                String text = ((TextView) view).getText().toString();
                if (!text.isEmpty()) {
                    texts.add(text);
                }
                if (text.equals(wanted)) {
                    found.add((TextView) view);
                }
            }
        }
    }

    @Override
    public void close() {
        StandInServer.configOverride("schemaVersion", null);
        server.stop();
    }
}
