// Stand-in for androidx.core's WindowInsetsCompat: the system-bar insets a window gives its views.
package insets;

import graphics.InsetValues;

public final class WindowInsetsState {
    // The implementation of a window without insets.
    public static final InsetsImpl EMPTY_IMPL = new InsetsImpl(new InsetValues(0, 0, 0, 0));

    public final InsetValues systemBars;

    public WindowInsetsState(InsetValues systemBars) {
        this.systemBars = systemBars;
    }
}
