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
     * Orientation 0 is horizontal and 1 vertical; gravity is a Gravity mask (0 leaves the default,
     * 16 centres vertically, 17 centres both ways).
     */
    public static LinearLayout createLayout(Context context, int orientation, int gravity) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(orientation);
        layout.setGravity(gravity);
        return layout;
    }
}
