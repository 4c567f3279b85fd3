// Stand-in for media3's transaction creation: a new, empty android.view.SurfaceControl.Transaction.
package app.surface;

import android.view.SurfaceControl;

public final class TransactionFactory {
    private TransactionFactory() {
    }

    public static SurfaceControl.Transaction newTransaction() {
        return new SurfaceControl.Transaction();
    }
}
