package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;

/**
 * Two callbacks in one class: phase 0 opens a season of the series screen, phase 1 loads the next
 * page of the player's episode panel. stateCol and payload must hold the types for the phase.
 */
public final class ChannelLoadTask implements Function0 {

    public final int phase;

    public final Ref.ObjectRef categoryRef;
    public final String categoryId;
    public final Ref.IntRef offsetRef;
    public final LinearLayout container;
    public final LinearLayout categoryState;
    public final List items;
    public final MainActivity activity;
    public final JSONObject channel;
    // a LinearLayout in phase 0, a TextView in phase 1
    public final View stateCol;
    // a JSONObject in phase 0, the dialog in phase 1
    public final Object payload;
    public final XtreamClient loader;

    // region Phase 0 constructor
    public ChannelLoadTask(Ref.ObjectRef categoryRef, String categoryId, Ref.IntRef offsetRef, LinearLayout container, List items, JSONObject channel, MainActivity activity, LinearLayout categoryState, LinearLayout stateCol, JSONObject group, XtreamClient loader) {
        this.phase = 0;
        this.categoryRef = categoryRef; this.categoryId = categoryId; this.offsetRef = offsetRef; this.container = container; this.categoryState = categoryState; this.items = items; this.activity = activity; this.channel = channel; this.stateCol = stateCol; this.payload = group; this.loader = loader;
    }
    // endregion

    // region Phase 1 constructor
    public ChannelLoadTask(XtreamClient loader, Dialog dialog, LinearLayout container, LinearLayout categoryState, TextView stateCol, MainActivity activity, Ref.IntRef offsetRef, Ref.ObjectRef categoryRef, String categoryId, List items, JSONObject channel) {
        this.phase = 1;
        this.loader = loader; this.payload = dialog; this.container = container; this.categoryState = categoryState; this.stateCol = stateCol; this.activity = activity; this.offsetRef = offsetRef; this.categoryRef = categoryRef; this.categoryId = categoryId; this.items = items; this.channel = channel;
    }
    // endregion

    @Override
    public Object invoke() {
        switch (phase) {
            case 0: {
                categoryRef.element = categoryId;
                // Paging restarts at 50 for the newly chosen category.
                offsetRef.element = 50;
                // Both renders read the category and offset that were just set above.
                MainActivity.populateSeasons(container, items, channel, activity, categoryRef, offsetRef, categoryState, (LinearLayout) stateCol, (JSONObject) payload, loader);
                MainActivity.populateEpisodeList(loader, categoryState, (LinearLayout) stateCol, activity, offsetRef, categoryRef, channel, (JSONObject) payload);
                return Unit.INSTANCE;
            }
            default: {
                // The offset advances by one page of 50 before loading, so each call asks for the
                // following page. For example, 50 becomes 100.
                offsetRef.element += 50;
                MainActivity.populateEpisodes(loader, (Dialog) payload, container, categoryState, (TextView) stateCol, activity, offsetRef, categoryRef, categoryId, items, channel);
                return Unit.INSTANCE;
            }
        }
    }
}
