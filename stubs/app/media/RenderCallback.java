// Stand-in for the redraw media3's player view asks for once its surface joined the sync group:
// invalidates the view so the next frame is drawn inside the sync.
package app.media;

import android.view.View;

public final class RenderCallback implements Runnable {
    public final View view;

    public RenderCallback(View view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.invalidate();
    }
}
