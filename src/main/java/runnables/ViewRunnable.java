package runnables;

import android.view.View;

/**
 * UI-thread work on one view, posted to it. Mode 9 gives focus to the view, which for a layout
 * that cannot take focus itself means its first focusable child, e.g. the first option of a
 * dialog panel.
 */
public final class ViewRunnable implements Runnable {
    public final int mode;

    public final View view;

    public ViewRunnable(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 9: {
                this.view.requestFocus();
                break;
            }
        }
    }
}
