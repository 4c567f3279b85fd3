// Stand-in for androidx.core's WindowInsetsCompat builder of Impl instances.
package insets;

import graphics.InsetValues;

public final class InsetsImplFactory {
    public InsetsImpl create(InsetValues systemBars) {
        return new InsetsImpl(systemBars);
    }
}
