// Stand-in for media3's audio track configuration: the release listener gets back the one that
// belonged to the released track, so it knows which track went.
package app.media;

public final class Callback {
}
