// Stand-in for the sync-group creation in media3's SurfaceSyncGroupCompatV34: a new
// android.window.SurfaceSyncGroup (API 34).
package app.surface;

import android.window.SurfaceSyncGroup;

public final class SyncGroupFactory {
    private SyncGroupFactory() {
    }

    public static SurfaceSyncGroup create() {
        return new SurfaceSyncGroup("player-surface-sync");
    }
}
