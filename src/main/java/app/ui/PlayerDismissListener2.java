package app.ui;

import android.content.DialogInterface;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Runs when the player dialog closes.
 */
public final class PlayerDismissListener2 implements DialogInterface.OnDismissListener {
    public final Ref.IntRef playerState;
    public final MainActivity activity;

    public PlayerDismissListener2(Ref.IntRef playerState, MainActivity activity) {
        this.playerState = playerState;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        playerState.element = playerState.element + 1;
        // The nav overlay comes back only if the screen is still "player" after the dismiss.
        if (Intrinsics.areEqual(this.activity.screen, "player")) {
            this.activity.showNavOverlay(true);
        }
    }
}
