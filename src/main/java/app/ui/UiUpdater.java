/*
 * Bundles five small UI-thread updates selected by mode, keeping their inputs in untyped fields
 * that each branch casts back. Modes 0 and 1 serve the catalog refresh by marking a failed
 * section's row and posting the final summary. Mode 2 starts a channel preview, mode 3 reports
 * unavailable programme history in a dialog, and any other mode replaces a guide row with an
 * error. Every branch except mode 1 first checks that its request or generation is current and its
 * screen still shown, so late results are dropped.
 */
package app.ui;

import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import com.vtechhub.ott.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public final class UiUpdater implements Runnable {
    // Selects which of the bundled UI updates run() performs.
    public final int mode;
    /**
     * Generation or request number that the branch compares against the activity or a counter
     * before touching any views.
     */
    public final int requestId;
    /**
     * A MainActivity in every mode except 3, where it is the dialog.
     */
    public final Object owner;
    public final Object firstArg;
    public final Object secondArg;

    /**
     * Fills the same fields as the other constructor, with the activity given before the request
     * number.
     */
    public UiUpdater(int requestId, MainActivity activity, Object firstArg, Object secondArg, int mode) {
        this.mode = mode;
        this.requestId = requestId;
        this.owner = activity;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    public UiUpdater(Object owner, int requestId, Object firstArg, Object secondArg, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.requestId = requestId;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity = (MainActivity) this.owner;
                int generation = this.requestId;
                LinkedHashMap<String, TextView> labels = (LinkedHashMap) this.firstArg;
                String section = (String) this.secondArg;
                // Used for a section whose refresh failed, so its row reads Kept existing instead
                // of Updated.
                if (Intrinsics.areEqual(activity.screen, "global_refresh") && generation == activity.sessionGeneration) {
                    TextView label = (TextView) labels.get(section);
                    if (label != null) {
                        label.setText("Kept existing");
                        return;
                    }
                    return;
                }
                return;
            case 1:
                TextView status = (TextView) this.firstArg;
                ArrayList failed = (ArrayList) this.secondArg;
                // This branch makes no check of its own; the generation is passed on to
                // onRefreshFinished together with the failed labels.
                MainActivity.onRefreshFinished((MainActivity) this.owner, this.requestId, status, failed);
                return;
            case 2:
                MainActivity activity2 = (MainActivity) this.owner;
                // The preview is loaded only while previewRequest still equals this request and
                // the home screen is still showing Live TV.
                if (this.requestId == activity2.previewRequest) {
                    if (Intrinsics.areEqual(activity2.screen, "home") && Intrinsics.areEqual(activity2.currentSection, "Live TV")) {
                        activity2.loadChannelPreview((JSONObject) this.firstArg, (FrameLayout) this.secondArg, this.requestId);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                Dialog dialog = (Dialog) this.owner;
                if (dialog.isShowing()) {
                    Ref.IntRef counter = (Ref.IntRef) this.firstArg;
                    // A different counter value marks this failure as outdated, so the message is
                    // skipped.
                    if (this.requestId == counter.element) {
                        TextView statusView = (TextView) this.secondArg;
                        statusView.setText("Programme history unavailable");
                        return;
                    }
                    return;
                }
                return;
            default:
                MainActivity activity3 = (MainActivity) this.owner;
                if (this.requestId == activity3.previewRequest && Intrinsics.areEqual(activity3.screen, "home")) {
                    LinearLayout row = (LinearLayout) this.firstArg;
                    row.removeAllViews();
                    // Example: an exception with message timeout gives Programme guide
                    // unavailable: timeout; a null message is appended as the text null.
                    TextView text = MainActivity.createLabel(activity3, "Programme guide unavailable: " + ((Exception) this.secondArg).getMessage(), 13.0f, 4);
                    text.setTextColor(activity3.mutedTextColor);
                    row.addView(text);
                    return;
                }
                return;
        }
    }
}
