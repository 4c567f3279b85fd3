package app.ui;

import android.view.View;

import com.vtechhub.ott.MainActivity;

/**
 * Restyles a view on focus change; mode 0 also scales it to 101.5% while focused, any other mode
 * only swaps the background.
 */
public final class FocusHighlightListener2 implements View.OnFocusChangeListener {
    public final int mode;
    public final MainActivity activity;

    public FocusHighlightListener2(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                v.setBackground(activity.createButtonBackground(15, hasFocus));
                // Losing focus restores scale 1.0, so the enlargement never persists.
                v.setScaleX(hasFocus ? 1.015f : (float) 1.0);
                v.setScaleY(hasFocus ? 1.015f : (float) 1.0);
                return;
            }
            default: {
                v.setBackground(activity.createButtonBackground(12, hasFocus));
                return;
            }
        }
    }
}
