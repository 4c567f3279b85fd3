// Stand-in for media3's shared audio-track release pool: one executor runs the releases, refCount
// counts those pending, and the last one to finish shuts the executor down (see MediaTask kind 0).
package app.media;

import java.util.concurrent.ExecutorService;

public final class TrackPool {
    public static final Object LOCK = new Object();
    public static int refCount;
    public static ExecutorService executor;

    private TrackPool() {
    }
}
