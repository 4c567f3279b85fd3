/*
 * When its dialog is dismissed, restores the navigation overlay, but only while the activity still
 * reports the player screen and the played section is Series. In every other case the dismissal
 * does nothing here.
 */
package app.ui;

import android.content.DialogInterface;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public PlayerDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (Intrinsics.areEqual(this.activity.screen, "player")) {
            if (Intrinsics.areEqual(this.activity.playerSection, "Series")) {
                this.activity.showNavOverlay(true);
            }
        }
    }
}
