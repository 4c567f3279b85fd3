// Stand-in for androidx.core's WindowInsetsCompat.Impl: the insets values behind a WindowInsetsCompat.
package insets;

import graphics.InsetValues;

public final class InsetsImpl {
    public static final InsetsImplFactory FACTORY = new InsetsImplFactory();

    public final InsetValues systemBars;

    InsetsImpl(InsetValues systemBars) {
        this.systemBars = systemBars;
    }

    public static InsetsImpl from(WindowInsetsState insets) {
        return FACTORY.create(insets.systemBars);
    }
}
