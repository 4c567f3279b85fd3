/*
 * Posts UI updates for two loading screens, using fields whose meaning depends on the constructor.
 * Mode 0 moves the refresh progress bar to the number of sections attempted, but only on the
 * refresh screen and for the current session. Mode 1 runs on the media update screen: it counts
 * how many of the three catalogs are in categoryMap and, when fewer than three are there, updates
 * the status line and adds a focused button that runs MediaResetTask.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.vtechhub.ott.MainActivity;

import java.util.Iterator;

public final class LoadingProgressUpdater implements Runnable {
    // 0 advances the refresh progress bar, 1 offers to leave the loading screen early.
    public final int mode;
    public final MainActivity activity;
    public final int requestId;
    public final int generation;
    public final View container;

    /**
     * Mode 1 constructor: container is the layout that receives the continue button, and requestId
     * is the sign-in attempt.
     */
    public LoadingProgressUpdater(MainActivity activity, int requestId, int generation, LinearLayout container) {
        this.mode = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.generation = generation;
        this.container = container;
    }

    public LoadingProgressUpdater(MainActivity activity, int generation, ProgressBar progressBar, int progress) {
        this.mode = 0;
        this.activity = activity;
        // In this mode requestId holds the refresh generation and generation the progress value.
        this.requestId = generation;
        this.container = progressBar;
        this.generation = progress;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Example: after the second section, progress is set to 2, unless the screen has
                // changed or sessionGeneration differs.
                if (Intrinsics.areEqual(this.activity.screen, "global_refresh")) {
                    if (this.requestId == this.activity.sessionGeneration) {
                        ((ProgressBar) this.container).setProgress(this.generation);
                        return;
                    }
                    return;
                }
                return;
            default:
                int loaded;
                if (Intrinsics.areEqual(this.activity.screen, "media_update")) {
                    // Three checks must all pass: the same sign-in attempt, the same session
                    // generation, and the catalogs not yet marked loaded. Otherwise the runnable
                    // does nothing.
                    if (this.requestId == this.activity.signInAttempt) {
                        if (this.generation != this.activity.sessionGeneration) {
                            return;
                        }
                        // Nothing is offered while catalogsLoaded is set.
                        if (!this.activity.catalogsLoaded) {
                            // Only presence in categoryMap counts, so a section that failed or is
                            // still being fetched lowers the total.
                            Iterator iterator = CollectionsKt.listOf(new String[]{"Live TV", "Movies", "Series"}).iterator();
                            loaded = 0;
                            while (iterator.hasNext()) {
                                if (this.activity.categoryMap.containsKey((String) iterator.next())) {
                                    loaded++;
                                }
                            }
                            // Example: Live TV and Series present gives loaded 2 and the text
                            // Still loading 2 of 3 catalogs; with all three present nothing is
                            // shown.
                            if (3 > loaded) {
                                TextView status = this.activity.loadingStatusView;
                                if (status != null) {
                                    status.setText("Still loading " + loaded + " of 3 catalogs. You can keep waiting or continue.");
                                }
                                // The button's action receives the same attempt and generation,
                                // which ties it to this loading pass.
                                View continueBtn = this.activity.createSmallButton("CONTINUE TO HOME", false, new MediaResetTask(this.activity, this.requestId, this.generation));
                                // The button is 260 by 52 dp with 18 dp above it, each converted
                                // through activity.dp.
                                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(this.activity.dp(260), this.activity.dp(52));
                                buttonParams.topMargin = this.activity.dp(18);
                                ((LinearLayout) this.container).addView(continueBtn, buttonParams);
                                continueBtn.requestFocus();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
