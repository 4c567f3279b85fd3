/*
 * Wraps a dialog's dismiss call as a no-argument function returning Done. All three branches
 * dismiss the same dialog, so mode has no effect on the outcome.
 */
package app.ui;

import android.app.Dialog;

import app.common.Done;
import kotlin.jvm.functions.Function0;

public final class DialogDismisser implements Function0 {
    public final int mode;
    public final Dialog dialog;

    public DialogDismisser(Dialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return Done.INSTANCE;
            case 1:
                this.dialog.dismiss();
                return Done.INSTANCE;
            default:
                this.dialog.dismiss();
                return Done.INSTANCE;
        }
    }
}
