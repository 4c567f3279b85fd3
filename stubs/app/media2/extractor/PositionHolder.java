// Stand-in for media3's PositionHolder: where read asks the caller to seek to, in bytes.
package app.media2.extractor;

public final class PositionHolder {
    public long position;
}
