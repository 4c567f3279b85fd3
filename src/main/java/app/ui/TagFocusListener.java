/*
 * Restyles a view when its focus changes. When the view's tag has the expected three-part form, it
 * also records the tag's id as the last focused item for its section.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;

import com.vtechhub.ott.MainActivity;

import kotlin.text.StringsKt;

import java.util.List;

public final class TagFocusListener implements View.OnFocusChangeListener {
    /**
     * The styled view is this field, not the view passed to onFocusChange.
     */
    public final View view;
    public final MainActivity activity;
    public final boolean highlight;
    public final int color;
    public final boolean selected;

    public TagFocusListener(View view, MainActivity activity, boolean highlight, int color, boolean selected) {
        this.view = view;
        this.activity = activity;
        this.highlight = highlight;
        this.color = color;
        this.selected = selected;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        View target = this.view;
        if (hasFocus) {
            Object tagValue = target.getTag();
            String tagText = tagValue instanceof String ? (String) tagValue : null;
            if (tagText != null && StringsKt.startsWith(tagText, "v375|", false)) {
                // Split the tag into at most three parts on '|'
                String[] delimiters = {"|"};
                // The limit of 3 keeps any further '|' inside the id; for example,
                // "v375|Movies|a|b" gives section "Movies" and id "a|b". Tags with fewer than
                // three parts are ignored.
                List<String> parts = StringsKt.split(tagText, delimiters, false, 3);
                if (parts.size() == 3) {
                    this.activity.lastFocusedIds.put(parts.get(1), parts.get(2));
                }
            }
        }

        // Highlight views get a rounded background in cardColor when focused and in their own
        // color otherwise. Other views get a button background, lit when focused or when selected is
        // set.
        target.setBackground(highlight ? this.activity.createRoundedBackground(
            hasFocus ? this.activity.cardColor : this.color, 12, hasFocus ? Color.WHITE : 0)
            : this.activity.createButtonBackground(12, hasFocus || this.selected));
        target.setScaleX(hasFocus ? 1.02f : 1.0f);
        target.setScaleY(hasFocus ? 1.02f : 1.0f);
        // Only focused views that are not highlight views are raised by 8dp. Highlight views and
        // unfocused views always drop to zero elevation.
        if (hasFocus) {
            if (!highlight) {
                target.setElevation(this.activity.dp(8));
                return;
            }
        }
        target.setElevation(0.0f);
    }
}
