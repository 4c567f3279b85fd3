/*
 * Click handler that keeps a fixed activity, string and mode from construction and switches on the
 * mode in onClick. One branch hands the string to the system as a view intent. The other resets
 * the activity's browsing fields and then redraws the home screen.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.vtechhub.ott.MainActivity;

/**
 * Mode 0 opens url in an external app; any other mode treats url as a category id and returns to
 * the home screen.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final String url;

    public ClickActionListener(MainActivity activity, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        String url = this.url;
        switch (mode) {
            case 0: {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    activity.showToast("No compatible app installed");
                }
                return;
            }
            default: {
                // Category, item limit and pending item are all set before showHome runs, so the
                // redraw starts from the first PAGE_SIZE items of the new category with no pending
                // item.
                activity.category = url;
                activity.itemLimit = MainActivity.PAGE_SIZE;
                activity.pendingItem = null;
                activity.showHome();
                return;
            }
        }
    }
}
