package app.common;

/**
 * Marker values. INSTANCE is what a finished task returns when it has no result; UNINITIALIZED
 * marks a Lazy whose value has not been computed yet. Both are compared by identity.
 */
public final class Done {
    public static final Done INSTANCE = new Done("Done");

    public static final Done UNINITIALIZED = new Done("UNINITIALIZED");

    public final String name;

    private Done(String name) {
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
