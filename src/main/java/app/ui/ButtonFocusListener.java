/*
 * Focus listener that swaps a view's background for the focused or unfocused variant built by the
 * activity. Mode 0 also enlarges the view by 1.5% while it has focus and puts the scale back to
 * 1.0 when focus leaves; any other mode changes only the background.
 */
package app.ui;

import android.view.View;

import com.vtechhub.ott.MainActivity;

public final class ButtonFocusListener implements View.OnFocusChangeListener {
    public final int mode;
    public final MainActivity activity;

    public ButtonFocusListener(int mode, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                v.setBackground(activity.createButtonBackground(15, hasFocus));
                v.setScaleX(hasFocus ? 1.015f : 1.0f);
                v.setScaleY(hasFocus ? 1.015f : 1.0f);
                return;
            }
            default: {
                v.setBackground(activity.createButtonBackground(12, hasFocus));
                return;
            }
        }
    }
}
