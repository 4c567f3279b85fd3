/*
 * Kind 0 grows a shared page counter by 50 and calls MainActivity.populateEpisodeList again with
 * the arguments captured at construction. Kind 1 cancels two callbacks posted to an overlay and
 * then calls MainActivity.hideLCard. Both kinds return Unit.INSTANCE.
 */
package app.ui;

import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.loader.XtreamClient;
import app.view.VideoPlayerView;

import com.vtechhub.ott.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Callback with two jobs chosen by kind. Kind 0 loads more episodes, and kind 1 tears down the
 * preview. Fields are shared between kinds, so each cast in invoke depends on the constructor used.
 */
public final class PlaybackTask implements Function0 {
    public final int kind;
    public final Object subject;
    public final LinearLayout container;
    public final Object json;
    public final Object holder;
    public final KeyEvent.Callback callback;
    public final Object view;
    public final Object state;
    public final Object owner;

    /**
     * Kind 0 constructor. The counter and currentSeason are Refs, so the list builder and this
     * task see the same values.
     */
    public PlaybackTask(XtreamClient client, LinearLayout container,
            LinearLayout rightPanel, MainActivity activity, Ref.IntRef counter,
            Ref.ObjectRef currentSeason, JSONObject episodes, JSONObject seriesInfo) {
        this.subject = counter;
        this.container = container;
        this.json = episodes;
        this.holder = currentSeason;
        this.callback = activity;
        this.view = rightPanel;
        this.state = seriesInfo;
        this.owner = client;
        this.kind = 0;
    }

    /**
     * Kind 1 constructor; it keeps the views and runnables that hideLCard and removeCallbacks
     * need.
     */
    public PlaybackTask(FrameLayout overlay, LayoutUpdateRunnable updater, PlayerSetupRunnable setup,
            Ref.BooleanRef lCardShown, VideoPlayerView video, LinearLayout lCardSide,
            TextView lCardText, FrameLayout tickerView) {
        this.subject = overlay;
        this.view = updater;
        this.json = setup;
        this.state = lCardShown;
        this.holder = video;
        this.container = lCardSide;
        this.callback = lCardText;
        this.owner = tickerView;
        this.kind = 1;
    }

    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // Load the next page of episodes
                ((Ref.IntRef) this.subject).element += 50;
                MainActivity.populateEpisodeList((XtreamClient) this.owner, this.container, (LinearLayout) this.view, (MainActivity) this.callback, (Ref.IntRef) this.subject, (Ref.ObjectRef) this.holder, (JSONObject) this.json, (JSONObject) this.state);
                return Unit.INSTANCE;
            default:
                FrameLayout overlay = (FrameLayout) this.subject;
                LayoutUpdateRunnable updater = (LayoutUpdateRunnable) this.view;
                PlayerSetupRunnable setup = (PlayerSetupRunnable) this.json;
                // Both runnables are removed before hiding, so a queued update or setup cannot run
                // on the card after it is hidden.
                overlay.removeCallbacks(updater);
                overlay.removeCallbacks(setup);
                MainActivity.hideLCard((Ref.BooleanRef) this.state, (VideoPlayerView) this.holder, overlay, this.container, (TextView) this.callback, (FrameLayout) this.owner);
                return Unit.INSTANCE;
        }
    }
}
