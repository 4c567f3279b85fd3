// Stand-in for media3's MediaItem: the URI app.playback.MediaPlayer opens and, where the caller knows it,
// the MIME type (an item said to be "application/x-mpegURL" must answer with an HLS playlist).
package app.playback;

public final class MediaItem {
    public final String uri;
    public final String mimeType;

    public MediaItem(String uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    /** An item whose kind the player learns from the media itself. */
    public static MediaItem fromUri(String uri) {
        return new MediaItem(uri, null);
    }
}
