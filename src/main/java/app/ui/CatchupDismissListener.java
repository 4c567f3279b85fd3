package app.ui;

import android.content.DialogInterface;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Runs when the catch-up dialog closes.
 */
public final class CatchupDismissListener implements DialogInterface.OnDismissListener {
    public final Ref.IntRef loadRef;
    public final MainActivity activity;

    public CatchupDismissListener(Ref.IntRef loadRef, MainActivity activity) {
        this.loadRef = loadRef;
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A new load number drops any archive load still in flight for the closed dialog.
        loadRef.element = loadRef.element + 1;
        // The nav overlay comes back only if the screen is still "player" after the dismiss.
        if (Intrinsics.areEqual(this.activity.screen, "player")) {
            this.activity.showNavOverlay(true);
        }
    }
}
