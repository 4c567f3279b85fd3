// Stand-in for the runnable media3 hands to SurfaceSyncGroup.add: it runs while the window's
// rendering is paused for the sync; the player changes nothing in that frame, so it only returns.
package app.surface;

public final class ReadyCallback implements Runnable {
    @Override
    public void run() {
    }
}
