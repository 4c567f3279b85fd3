/*
 * Signs the user out from a dialog button. It closes the dialog, bumps two counters so that work
 * already in flight is ignored, deletes the active catalog's cache files under cacheLock, clears
 * the stored login and account state, and then shows the login screen.
 */
package app.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import com.vtechhub.ott.MainActivity;

import java.io.File;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class ClearCacheListener implements DialogInterface.OnClickListener {
    public final Dialog dialog;
    public final MainActivity activity;

    public ClearCacheListener(Dialog dialog, MainActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Dialog dialog = this.dialog;
        MainActivity activity = this.activity;
        dialog.dismiss();
        // Bumping the counters invalidates work in flight. A StreamLoader writes its cache only if
        // its id still equals sessionGeneration.
        activity.signInAttempt = activity.signInAttempt + 1;
        activity.sessionGeneration = activity.sessionGeneration + 1;
        // The key is read before it is reset below, because the cache file paths are built from
        // it. A blank key skips deletion entirely.
        String catalogKey = activity.activeCatalogKey;
        if (!StringsKt.isBlank(catalogKey)) {
            synchronized (activity.cacheLock) {
                for (String section : CollectionsKt.listOf(new String[]{"Movies", "Series"})) {
                    File cacheFile = activity.catalogCacheFile(catalogKey, section);
                    cacheFile.delete();
                    // Each section has a main file and a ".bak" copy, and both are deleted while
                    // cacheLock is held.
                    new File(cacheFile.getPath() + ".bak").delete();
                }
            }
        }

        activity.activeCatalogKey = "";
        activity.password = "";
        activity.clearSavedLogin();
        activity.accountInfo = null;
        activity.username = "";
        activity.dataStore = null;
        activity.categoryMap.clear();
        activity.showLoginScreen("");
    }
}
