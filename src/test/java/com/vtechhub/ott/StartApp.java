/*
 * Runs the app once as a command instead of as a check. start() drives the harness step by step
 * and prints what the screen shows. save() renders the activity window and any dialogs still
 * showing into one PNG.
 */
package com.vtechhub.ott;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): starts the stand-in servers and MainActivity under Robolectric with its
 * services pointed at them, optionally signs in (-Dapp.user, -Dapp.password, -Dapp.remember) and presses
 * the buttons named in -Dapp.clicks (separated by "|", each waited for), lets the app run on for -Dapp.wait ms
 * (default 3000), then prints what the screen shows and saves a screenshot (-Dapp.screenshot, default
 * target/screen.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // try-with-resources closes the harness and its servers even when a click assertion fails.
        try (AppHarness app = new AppHarness()) {
            System.out.println("Stand-in servers at " + app.server.url());
            app.launch();
            // Waits for the screen to leave "loading" before anything is pressed.
            app.waitFor(() -> !"loading".equals(app.activity.screen));
            String user = System.getProperty("app.user");
            if (user != null) {
                // Boolean.getBoolean is true only when the property is "true", ignoring case, so
                // an absent app.remember means false.
                app.signIn(user, System.getProperty("app.password", ""), Boolean.getBoolean("app.remember"));
                app.waitFor(() -> !"login".equals(app.activity.screen) && !"media_update".equals(app.activity.screen));
            }
            String clicks = System.getProperty("app.clicks", "");
            // An empty property gives no clicks, where split would give one empty text. The pipe
            // is escaped because split takes a regular expression.
            for (String text : clicks.isEmpty() ? new String[0] : clicks.split("\\|")) {
                assertTrue("\"" + text + "\" never showed: " + app.texts(), app.waitForText(text));
                app.click(text);
            }
            // The wait is wall-clock time measured from here, after the sign-in and clicks.
            long until = System.currentTimeMillis() + Long.getLong("app.wait", 3000L);
            app.waitFor(() -> System.currentTimeMillis() >= until);
            System.out.println("Screen: " + app.activity.screen);
            for (String text : app.texts()) {
                System.out.println("  " + text);
            }
            File file = new File(System.getProperty("app.screenshot", "target/screen.png"));
            save(app, file);
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }

    private static void save(AppHarness app, File file) throws Exception {
        View window = app.activity.getWindow().getDecorView();
        // The bitmap matches the decor view's laid-out size, four bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        // Dialogs have windows of their own, so each is drawn on top, centred. For example, in a
        // 960 × 540 window a 400 × 200 dialog is offset to (280, 170).
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View view = dialog.getWindow().getDecorView();
                // save and restore keep each dialog's translation from adding to the next.
                canvas.save();
                canvas.translate((window.getWidth() - view.getWidth()) / 2f, (window.getHeight() - view.getHeight()) / 2f);
                view.draw(canvas);
                canvas.restore();
            }
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
