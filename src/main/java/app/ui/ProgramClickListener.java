package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Row click handler. All arguments are captured when the row is built, so a click acts on that
 * row's program and channel even if the screen state has changed.
 */
public final class ProgramClickListener implements View.OnClickListener {
    public final JSONObject program;
    public final int clickMode;
    public final LinearLayout container;
    public final MainActivity activity;
    public final Ref.ObjectRef holder;
    public final JSONObject channel;
    public final XtreamClient listener;

    public ProgramClickListener(int clickMode, XtreamClient listener, LinearLayout container, MainActivity activity, Ref.ObjectRef holder, JSONObject program, JSONObject channel) {
        this.program = program;
        this.clickMode = clickMode;
        this.container = container;
        this.activity = activity;
        this.holder = holder;
        this.channel = channel;
        this.listener = listener;
    }

    public final void onClick(View view) {
        // Passes clickMode through unchanged; showEpisodeDetail decides what it means.
        MainActivity.showEpisodeDetail(clickMode, listener, container, activity, holder, channel, program);
    }
}
