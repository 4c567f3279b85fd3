/*
 * On each text change, stores the query on the activity, sets itemLimit back to PAGE_SIZE and
 * re-renders the section; the before and after callbacks do nothing.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.vtechhub.ott.MainActivity;

public final class SearchTextWatcher implements TextWatcher {
    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // A null text is stored as "", so searchQuery is never set to null here.
        String query = text == null ? null : text.toString();
        if (query == null) {
            query = "";
        }
        activity.searchQuery = query;
        // Reset on every keystroke, so each new query starts from PAGE_SIZE items.
        activity.itemLimit = MainActivity.PAGE_SIZE;
        activity.renderSection();
    }

    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final void afterTextChanged(Editable s) {
    }
}
