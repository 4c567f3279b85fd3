package app.ui;

import android.content.DialogInterface;

import com.vtechhub.ott.MainActivity;

/**
 * Runs when the player dialog closes.
 */
public final class PlayerDismissListener2 implements DialogInterface.OnDismissListener {
    public final g1.d_2 playerState;
    public final MainActivity activity;

    public PlayerDismissListener2(g1.d_2 playerState, MainActivity activity) {
        this.playerState = playerState;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int X = MainActivity.MAX_ITEMS;
        playerState.h = playerState.h + 1;
        // The nav overlay comes back only if the screen is still "player" after the dismiss.
        if (g1.a_2.a(this.activity.screen, "player")) {
            this.activity.showNavOverlay(true);
        }
    }
}
