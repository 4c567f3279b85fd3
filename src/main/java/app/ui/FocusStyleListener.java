package app.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.vtechhub.ott.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

/**
 * Modes 0 and 1 use the TextView constructor. Mode 0 zooms a button by 2.5% with 8dp elevation,
 * and mode 1 restyles an input field. Mode 2 highlights a channel.
 */
public final class FocusStyleListener implements View.OnFocusChangeListener {

    public final int mode;

    public final MainActivity activity;
    public final Object target; // String, TextView, or EditText

    /**
     * Mode 1 casts target to EditText, so it needs an EditText here or onFocusChange throws
     * ClassCastException.
     */
    public FocusStyleListener(TextView target, MainActivity activity, int mode) {
        this.mode = mode;
        this.target = target;
        this.activity = activity;
    }

    /** mode 2: highlights the item and remembers it for the current section when focused */
    public FocusStyleListener(MainActivity activity, String streamId) {
        this.mode = 2;
        this.target = streamId;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Object target = this.target;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                float scale = hasFocus ? 1.025f : 1.0f;
                TextView button = (TextView) target;
                button.setScaleX(scale);
                button.setScaleY(hasFocus ? 1.025f : 1.0f);
                button.setElevation(hasFocus ? activity.dp(8) : 0.0f);
                break;
            }

            case 1: {
                // Only the last color follows focus, orange when focused and grey otherwise. The
                // first color and the radius stay fixed.
                GradientDrawable background = activity.createRoundedBackground(
                    Color.rgb(9, 18, 34), 12, hasFocus ? Color.rgb(255, 134, 59) : Color.rgb(48, 58, 78));
                ((EditText) target).setBackground(background);
                break;
            }

            default: {
                String streamId = (String) target;
                if (hasFocus) {
                    // Focus stores the streamId under currentSection, so each section remembers
                    // its last focused item. Losing focus keeps the stored value.
                    activity.lastFocusedIds.put(activity.currentSection, streamId);
                }

                JSONObject current = activity.previewedChannel;
                // The item stays highlighted without focus when it matches the current stream's
                // stream_id. With no current stream, null is checked instead.
                boolean isCurrent = Intrinsics.areEqual(streamId, current != null ? current.optString("stream_id") : null);
                view.setBackground(activity.createButtonBackground(12, hasFocus || isCurrent));
                view.setScaleX(hasFocus ? 1.02f : 1.0f);
                view.setScaleY(hasFocus ? 1.02f : 1.0f);
                break;
            }
        }
    }
}
