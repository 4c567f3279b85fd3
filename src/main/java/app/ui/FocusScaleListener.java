/*
 * Styles a view when its focus changes. Mode 0 styles cards; every other mode styles buttons and
 * also tells the activity which view has focus.
 */
package app.ui;

import android.view.View;

import com.vtechhub.ott.MainActivity;

public final class FocusScaleListener implements View.OnFocusChangeListener {

    public final int mode;

    public final MainActivity activity;
    public final boolean selected;

    public FocusScaleListener(MainActivity activity, boolean selected, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        MainActivity activity = this.activity;
        boolean selected = this.selected;
        switch (mode) {
            case 0: {
                view.setBackground(MainActivity.buildCardBackground(selected, activity, hasFocus));
                // Cards grow by only 1% and lift by 3dp while focused. Losing focus resets the
                // scale to 1 and the elevation to 0.
                view.setScaleX(hasFocus ? 1.01f : 1.0f);
                view.setScaleY(hasFocus ? 1.01f : 1.0f);
                view.setElevation(hasFocus ? activity.dp(3) : 0.0f);
                break;
            }

            default: {
                // The button stays lit while selected is true, even without focus.
                view.setBackground(activity.createButtonBackground(14, hasFocus || selected));
                view.setScaleX(hasFocus ? 1.045f : 1.0f);
                view.setScaleY(hasFocus ? 1.045f : 1.0f);
                // Only gaining focus updates focusedView and shows the overlay. Losing focus
                // leaves focusedView as it was.
                if (hasFocus) {
                    activity.focusedView = view;
                    activity.showNavOverlay(true);
                }
                break;
            }
        }
    }
}
