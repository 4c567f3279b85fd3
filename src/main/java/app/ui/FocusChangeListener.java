/*
 * Forwards focus changes on one card to MainActivity.updateCardFocus, passing the card's layout,
 * the activity and the index fixed at construction along with the new focus state.
 */
package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.vtechhub.ott.MainActivity;

public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final LinearLayout layout;
    public final MainActivity activity;
    public final int index;

    public FocusChangeListener(int index, LinearLayout layout, MainActivity activity) {
        this.layout = layout;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        MainActivity.updateCardFocus(this.layout, this.activity, this.index, hasFocus);
    }
}
