// Stand-in for media3's SurfaceSyncGroupCompatV34: holds the sync group the player view's surface
// was last joined to.
package app.surface;

import android.window.SurfaceSyncGroup;

public final class SyncHolder {
    public SurfaceSyncGroup syncGroup;
}
