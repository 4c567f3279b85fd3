package app.playback;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Builds the plain LinearLayouts the screens are made of.
 */
public final class LayoutFactory {
    private LayoutFactory() {
    }

    /**
     * Orientation is LinearLayout.HORIZONTAL or VERTICAL; gravity is a Gravity mask (0 leaves the default).
     */
    public static LinearLayout createLayout(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }
}
