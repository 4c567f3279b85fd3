// Stand-in for media3's CueGroup, the value named by the listener callback PlayerListener.onCues(CueGroup)
// (subtitle cues). app.playback.MediaPlayer renders no subtitles and never fires that callback, so the type carries
// no members.
package app.playback;

public final class CueGroup {
}
