// Stand-in for media3's Tracks.Group: one rendition of an HLS master playlist's #EXT-X-MEDIA lines, as a
// group of one track (track index 0).
package app.playback;

public final class TrackGroup {
    /** C.TRACK_TYPE_AUDIO (1) for TYPE=AUDIO, C.TRACK_TYPE_TEXT (3) for TYPE=SUBTITLES. */
    public final int type;
    /** The group's id, "type:GROUP-ID:NAME"; a TrackSelectionOverride names the group by it. */
    public final String id;
    /** NAME and LANGUAGE (null when the playlist gives none). */
    public final String name;
    public final String language;
    /** Whether the player's track selection parameters pick this rendition. */
    public final boolean selected;

    public TrackGroup(int type, String id, String name, String language, boolean selected) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.language = language;
        this.selected = selected;
    }
}
