/*
 * Applies one refreshed section on the UI thread, but only if the session is still current. It
 * stores items and categories in categoryMap, replaces the activity's current lists for Live TV
 * and counts the update. On the refresh screen it also marks the section's row as Updated.
 */
package app.ui;

import android.widget.TextView;

import app.common.Pair;
import app.loader.XtreamClient;

import com.vtechhub.ott.MainActivity;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONArray;

public final class CatalogUpdater implements Runnable {
    public final int generation;
    public final MainActivity activity;
    public final XtreamClient api;
    public final String section;
    public final JSONArray items;
    public final JSONArray categories;
    public final Ref.IntRef updated;
    public final LinkedHashMap statusViews;
    public final String label;

    public CatalogUpdater(int generation, MainActivity activity, XtreamClient api, String section, JSONArray items, JSONArray categories, Ref.IntRef updated, LinkedHashMap statusViews, String label) {
        this.generation = generation;
        this.activity = activity;
        this.api = api;
        this.section = section;
        this.items = items;
        this.categories = categories;
        this.updated = updated;
        this.statusViews = statusViews;
        this.label = label;
    }

    @Override
    public final void run() {
        // Rechecked here because the session can change between posting and running; a stale
        // update leaves every activity field untouched.
        if (this.generation != this.activity.sessionGeneration || this.activity.dataStore != this.api) {
            return;
        }
        // Pair order is items first and categories second; CategoryOpener reads it back in that
        // order.
        this.activity.categoryMap.put(this.section, new Pair(this.items, this.categories));
        if (Intrinsics.areEqual(this.section, "Live TV")) {
            this.activity.items = this.items;
            this.activity.categories = this.categories;
        }
        this.updated.element++;
        // The map and the counter change on any screen; only the row text depends on the refresh
        // screen being shown.
        if (Intrinsics.areEqual(this.activity.screen, "global_refresh")) {
            TextView statusView = (TextView) this.statusViews.get(this.label);
            if (statusView != null) {
                statusView.setText("Updated");
            }
        }
    }
}
