// Stand-in for media3's surface sync helper: hands the transaction to the window's root surface
// control, to be applied with its next drawn frame.
package app.media;

import android.view.AttachedSurfaceControl;
import android.view.SurfaceControl;

public final class SurfaceHelper {
    private SurfaceHelper() {
    }

    public static void applySync(AttachedSurfaceControl root, SurfaceControl.Transaction transaction) {
        root.applyTransactionOnDraw(transaction);
    }
}
