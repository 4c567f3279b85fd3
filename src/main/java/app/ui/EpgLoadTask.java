/*
 * Drives the programme-history dialog for one channel in two modes that reuse the same fields with
 * different meanings. Mode 0 fetches the channel's listings from the client, keeps the JSON
 * objects and posts DialogRefreshRunnable to fill the dialog; on failure it posts an unavailable
 * message instead. Mode 1 records the chosen day, then rebuilds the day tabs and the programme
 * rows.
 */
package app.ui;

import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.Done;
import app.loader.XtreamClient;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

import com.vtechhub.ott.MainActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EpgLoadTask implements Function0 {
    // 0 loads the programme history, 1 selects a day and rebuilds the dialog rows.
    public final int mode;
    /**
     * primary and secondary hold the client and the stream id in mode 0, and the day scroll view
     * and the programme list in mode 1.
     */
    public final Object primary;
    public final Object secondary;
    public final MainActivity activity;
    /**
     * In mode 0 this is the load counter whose value must still equal requestId for the failure
     * message to be shown; in mode 1 it holds the selected day.
     */
    public final Ref.IntRef loadCounter;
    public final int requestId;
    public final Dialog dialog;
    public final Ref.ObjectRef holder;
    public final LinearLayout container;
    public final TextView status;
    public final Ref.IntRef rowCounter;
    public final Ref.ObjectRef rowHolder;

    /**
     * Mode 0 constructor: dayRef is stored in rowCounter and channelRef in rowHolder, so field
     * names differ from argument names.
     */
    public EpgLoadTask(XtreamClient client, String streamId, MainActivity activity, Dialog dialog, int requestId, Ref.IntRef loadRef, Ref.ObjectRef programmesRef, LinearLayout programmeList, TextView status, Ref.IntRef dayRef, Ref.ObjectRef channelRef) {
        this.mode = 0;
        this.primary = client;
        this.secondary = streamId;
        this.activity = activity;
        this.dialog = dialog;
        this.requestId = requestId;
        this.loadCounter = loadRef;
        this.holder = programmesRef;
        this.container = programmeList;
        this.status = status;
        this.rowCounter = dayRef;
        this.rowHolder = channelRef;
    }

    /**
     * Mode 1 constructor: the day goes into requestId, channelRef into holder and programmesRef
     * into rowHolder.
     */
    public EpgLoadTask(Ref.IntRef dayRef, int day, Ref.IntRef rowRef, LinearLayout dayTabs, Ref.ObjectRef channelRef, MainActivity activity, HorizontalScrollView dayScroll, LinearLayout programmeList, Ref.ObjectRef programmesRef, TextView status, Dialog dialog) {
        this.mode = 1;
        this.loadCounter = dayRef;
        this.requestId = day;
        this.rowCounter = rowRef;
        this.container = dayTabs;
        this.holder = channelRef;
        this.activity = activity;
        this.primary = dayScroll;
        this.secondary = programmeList;
        this.rowHolder = programmesRef;
        this.status = status;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        JSONArray programs;
        switch (this.mode) {
            case 0:
                try {
                    // A response without an epg_listings array yields an empty list, which still
                    // reaches the dialog as a normal result.
                    programs = ((XtreamClient) this.primary).getSimpleDataTable((String) this.secondary).optJSONArray("epg_listings");
                    if (programs == null) {
                        programs = new JSONArray();
                    }
                    ArrayList<JSONObject> list = new ArrayList<>();
                    int length = programs.length();
                    for (int i = 0; i < length; i++) {
                        // optJSONObject returns null for entries that are not objects, so such
                        // entries are skipped rather than failing the whole load.
                        JSONObject programme = programs.optJSONObject(i);
                        if (programme != null) {
                            list.add(programme);
                        }
                    }
                    this.activity.runOnUiThread(new DialogRefreshRunnable(this.dialog, this.requestId, this.loadCounter, this.activity, this.holder, list, this.container, this.status, this.rowCounter, this.rowHolder));
                } catch (Exception e) {
                    // Any exception, including one from the fetch, becomes UiUpdater mode 3. That
                    // mode writes the message only if the dialog is still showing and requestId
                    // still equals loadCounter.
                    this.activity.runOnUiThread(new UiUpdater(this.dialog, this.requestId, this.loadCounter, this.status, 3));
                }
                return Done.INSTANCE;
            default:
                // In this mode loadCounter holds the chosen day (days back from today) and requestId
                // is the tab's day. The row counter starts again at 0 for the new day.
                this.loadCounter.element = this.requestId;
                this.rowCounter.element = 0;
                // Both calls read loadCounter and rowCounter, so the two assignments above must
                // come first.
                MainActivity.populateDayTabs(this.container, this.holder, this.loadCounter, this.activity, (HorizontalScrollView) this.primary, this.rowCounter, (LinearLayout) this.secondary, this.rowHolder, this.status, this.dialog);
                MainActivity.populateProgrammes((LinearLayout) this.secondary, this.rowHolder, this.status, this.activity, this.loadCounter, this.holder, this.dialog);
                return Done.INSTANCE;
        }
    }
}
