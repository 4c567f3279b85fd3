/*
 * On click, stores the captured sort order on the activity, closes the dialog and re-renders the
 * section. The order is stored before rendering, so the new list uses it.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

import com.vtechhub.ott.MainActivity;

/**
 * Click handler for one entry of the sort order dialog.
 */
public final class SortOptionClickListener implements View.OnClickListener {
    public final int sortOrder;
    public final Dialog dialog;
    public final MainActivity activity;

    public SortOptionClickListener(MainActivity activity, int sortOrder, Dialog dialog) {
        this.activity = activity;
        this.sortOrder = sortOrder;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        this.activity.sortOrder = this.sortOrder;
        this.dialog.dismiss();
        this.activity.renderSection();
    }
}
