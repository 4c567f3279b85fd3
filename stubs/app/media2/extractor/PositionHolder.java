package app.media2.extractor;

// Stand-in for media3's PositionHolder: where read asks the caller to seek to, in bytes.
public final class PositionHolder {
    public long position;
}
