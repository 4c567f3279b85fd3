// Stand-in for the media3 player (ExoPlayer): a plain renderer stand-in with one media item. prepare() opens
// the item's URL with OkHttp on a thread; a 2xx answer takes it through buffering (2) to ready (3), anything
// else reports a PlaybackException error to the listeners. The duration is what the media says (an MP4's mvhd, an HLS
// playlist's #EXTINF sum with #EXT-X-ENDLIST), else unknown (live); the tracks are the audio and subtitle
// renditions an HLS master playlist lists. The position moves with the clock while playing, and reaching the
// duration ends playback (4). Nothing is decoded or drawn. Call it on the main thread; listener callbacks
// run on the main looper.
package app.playback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.common.collect.ImmutableList;

import java.io.EOFException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.ByteString;

public final class MediaPlayer {
    /** media3's C.TIME_UNSET: the duration of a live stream, or of media not loaded yet. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");
    private static final int MOOV = 0x6d6f6f76;
    private static final int MVHD = 0x6d766864;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<PlayerListener> listeners = new CopyOnWriteArrayList<>();
    private final ActionListener noisy;
    private final Runnable endCheck = this::checkEnded;
    private MediaItem mediaItem;
    private int playbackState = 1;
    private boolean playWhenReady;
    private boolean playing;
    /** The position at positionAt (SystemClock.elapsedRealtime()); it moves on from there while playing. */
    private long positionMs;
    private long positionAt;
    private long durationMs = TIME_UNSET;
    /** The #EXT-X-MEDIA attributes of the audio and subtitle renditions. */
    private List<Map<String, String>> renditions = ImmutableList.of();
    private TrackSelectionParameters parameters = TrackSelectionParameters.DEFAULT;
    private PlaybackException playerError;
    private float volume = 1.0f;
    /** Bumped whenever a load in flight no longer counts (new item, stop, release). */
    private int loadId;
    private boolean released;

    public MediaPlayer(Context context) {
        this.noisy = new ActionListener(context, handler, new SubscriptionRefresher(this));
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    /** Replaces the item and starts at its beginning; a prepared player loads the new item at once. */
    public void setMediaItem(MediaItem item) {
        mediaItem = item;
        durationMs = TIME_UNSET;
        renditions = ImmutableList.of();
        positionMs = 0L;
        positionAt = SystemClock.elapsedRealtime();
        if (playbackState != 1) {
            update(2);
            load();
        }
    }

    /** Loads the item when the player is idle (new, stopped or failed). */
    public void prepare() {
        if (playbackState != 1 || mediaItem == null || released) {
            return;
        }
        playerError = null;
        update(2);
        load();
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        update(playbackState);
    }

    /** Called by AudioNoisyReceiver with media3's player command and change reason (3: audio becoming noisy). */
    void setPlayWhenReady(int playerCommand, int reason, boolean playWhenReady) {
        setPlayWhenReady(playWhenReady);
    }

    public void play() {
        setPlayWhenReady(true);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0L, positionMs);
        this.positionAt = SystemClock.elapsedRealtime();
        update(playbackState == 4 ? 3 : playbackState);
    }

    public long getCurrentPosition() {
        long position = playing ? positionMs + SystemClock.elapsedRealtime() - positionAt : positionMs;
        return durationMs == TIME_UNSET ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    /** Only media that says its duration can be sought in; a live stream cannot. */
    public boolean isCurrentMediaItemSeekable() {
        return durationMs != TIME_UNSET;
    }

    public PlaybackException getPlayerError() {
        return playerError;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = Math.max(0.0f, Math.min(1.0f, volume));
    }

    /** Stops loading and playing; the item, position and duration stay, and prepare() starts again. */
    public void stop() {
        loadId++;
        playerError = null;
        update(1);
    }

    /** Stops for good: no more loads and no more listener callbacks. */
    public void release() {
        stop();
        released = true;
        listeners.clear();
    }

    public TrackSelectionParameters getTrackSelectionParameters() {
        return parameters;
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        this.parameters = parameters;
    }

    public Tracks getTracks() {
        ArrayList<TrackGroup> groups = new ArrayList<>();
        for (Map<String, String> media : renditions) {
            int type = "AUDIO".equals(media.get("TYPE")) ? 1 : 3;
            String id = id(type, media);
            groups.add(new TrackGroup(type, id, media.get("NAME"), media.get("LANGUAGE"), id.equals(selected(type))));
        }
        return new Tracks(ImmutableList.copyOf(groups));
    }

    private static String id(int type, Map<String, String> media) {
        return type + ":" + media.get("GROUP-ID") + ":" + media.get("NAME");
    }

    /**
     * The id of the rendition of this type the parameters pick: none when the type is off; the override's
     * group when there is one; else the one marked DEFAULT=YES, for audio else the first one listed.
     */
    private String selected(int type) {
        if (parameters.disabledTrackTypes.contains(type)) {
            return null;
        }
        for (TrackSelectionOverride override : parameters.overrides.values()) {
            if (override.group.startsWith(type + ":")) {
                return override.trackIndices.isEmpty() ? null : override.group;
            }
        }
        String first = null;
        for (Map<String, String> media : renditions) {
            if (("AUDIO".equals(media.get("TYPE")) ? 1 : 3) != type) {
                continue;
            }
            if ("YES".equals(media.get("DEFAULT"))) {
                return id(type, media);
            }
            if (first == null) {
                first = id(type, media);
            }
        }
        return type == 1 ? first : null;
    }

    /**
     * Moves to a playback state, and keeps the clock, the is-playing flag, the noisy-audio receiver and the
     * end check with it. Listeners hear of each change.
     */
    private void update(int state) {
        positionMs = getCurrentPosition();
        positionAt = SystemClock.elapsedRealtime();
        if (state != playbackState) {
            playbackState = state;
            fire(listener -> listener.onPlaybackStateChanged(state));
        }
        boolean isPlaying = playWhenReady && state == 3;
        handler.removeCallbacks(endCheck);
        if (isPlaying && durationMs != TIME_UNSET) {
            handler.postDelayed(endCheck, durationMs - positionMs);
        }
        if (isPlaying != playing) {
            playing = isPlaying;
            noisy.setPlaying(isPlaying);
            fire(listener -> listener.onIsPlayingChanged(isPlaying));
        }
    }

    private void checkEnded() {
        if (!playing) {
            return;
        }
        long left = durationMs - getCurrentPosition();
        if (left > 0L) {
            handler.postDelayed(endCheck, left);
        } else {
            update(4);
        }
    }

    /** Runs the callback on each listener, on the main looper. */
    private void fire(Consumer<PlayerListener> callback) {
        handler.post(() -> {
            for (PlayerListener listener : listeners) {
                callback.accept(listener);
            }
        });
    }

    private void load() {
        int id = ++loadId;
        MediaItem item = mediaItem;
        new Thread(() -> open(id, item), "MediaPlayer").start();
    }

    /** On the load thread: opens the item and reads what the media says; the answer goes to the main looper. */
    private void open(int id, MediaItem item) {
        long duration = TIME_UNSET;
        List<Map<String, String>> media = new ArrayList<>();
        PlaybackException error = null;
        try (Response response = get(new Request.Builder().url(item.uri).build())) {
            BufferedSource source = response.body().source();
            if (source.rangeEquals(0L, ByteString.encodeUtf8("#EXTM3U"))) {
                String playlist = source.readUtf8();
                String variant = masterPlaylist(playlist, media);
                HttpUrl variantUrl = variant == null ? null : response.request().url().resolve(variant);
                if (variant != null && variantUrl == null) {
                    throw new PlaybackException("Bad variant URI: " + variant, null, PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED);
                }
                if (variantUrl != null) {
                    try (Response variantResponse = get(new Request.Builder().url(variantUrl).build())) {
                        playlist = variantResponse.body().string();
                    }
                }
                duration = playlistDuration(playlist);
            } else if ("application/x-mpegURL".equalsIgnoreCase(item.mimeType)) {
                throw new PlaybackException("Input does not start with the #EXTM3U header", null,
                        PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED);
            } else if (source.rangeEquals(4L, ByteString.encodeUtf8("ftyp"))
                    || source.rangeEquals(4L, ByteString.encodeUtf8("moov"))) {
                duration = mp4Duration(source);
            }
        } catch (PlaybackException e) {
            error = e;
        } catch (SocketTimeoutException e) {
            error = new PlaybackException("Source error", e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT);
        } catch (IOException e) {
            error = new PlaybackException("Source error", e, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED);
        } catch (NumberFormatException e) {
            error = new PlaybackException("Malformed playlist", e, PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED);
        } catch (IllegalArgumentException e) {
            error = new PlaybackException("Source error", e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        }
        long loadedDuration = duration;
        PlaybackException loadError = error;
        handler.post(() -> loaded(id, loadedDuration, media, loadError));
    }

    /** On the main looper: a load that still counts makes the player ready, or idle with the error. */
    private void loaded(int id, long duration, List<Map<String, String>> media, PlaybackException error) {
        if (id != loadId || playbackState != 2) {
            return;
        }
        if (error != null) {
            playerError = error;
            fire(listener -> listener.onPlayerError(error));
            update(1);
            return;
        }
        durationMs = duration;
        renditions = ImmutableList.copyOf(media);
        update(3);
    }

    /** Runs the request; an answer other than 2xx is an error. */
    private static Response get(Request request) throws IOException, PlaybackException {
        Response response = HTTP.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new PlaybackException("Response code: " + response.code(), null, PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS);
        }
        return response;
    }

    /**
     * Collects a master playlist's #EXT-X-MEDIA audio and subtitle renditions and returns its first
     * variant's URI; a media playlist has neither.
     */
    private static String masterPlaylist(String playlist, List<Map<String, String>> renditions) {
        String variant = null;
        boolean streamInf = false;
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> media = new HashMap<>();
                Matcher matcher = ATTRIBUTE.matcher(line.substring("#EXT-X-MEDIA:".length()));
                while (matcher.find()) {
                    media.put(matcher.group(1), matcher.group(2).replace("\"", ""));
                }
                if ("AUDIO".equals(media.get("TYPE")) || "SUBTITLES".equals(media.get("TYPE"))) {
                    renditions.add(media);
                }
            } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                streamInf = true;
            } else if (streamInf && variant == null && !line.isEmpty() && !line.startsWith("#")) {
                variant = line;
            }
        }
        return variant;
    }

    /** A media playlist's #EXTINF sum when #EXT-X-ENDLIST says it is complete; else it is live. */
    private static long playlistDuration(String playlist) {
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return TIME_UNSET;
        }
        double seconds = 0.0;
        for (String line : playlist.split("\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                int comma = line.indexOf(',');
                seconds += Double.parseDouble(line.substring("#EXTINF:".length(), comma < 0 ? line.length() : comma));
            }
        }
        return Math.round(seconds * 1000.0);
    }

    /**
     * An MP4's duration from its movie header (moov/mvhd, version 0 as the stand-in server writes it: 32-bit
     * timescale and duration). Boxes before it are skipped. Unknown when the file ends first or mvhd says none.
     */
    private static long mp4Duration(BufferedSource source) throws IOException {
        try {
            while (true) {
                long size = source.readInt() & 0xFFFFFFFFL;
                int type = source.readInt();
                if (type == MOOV) {
                    continue;
                }
                if (type == MVHD) {
                    source.skip(4L + 8L); // version and flags, creation and modification time
                    long timescale = source.readInt() & 0xFFFFFFFFL;
                    long duration = source.readInt() & 0xFFFFFFFFL;
                    if (timescale == 0L || duration == 0L || duration == 0xFFFFFFFFL) {
                        return TIME_UNSET;
                    }
                    return duration * 1000L / timescale;
                }
                source.skip(size - 8L);
            }
        } catch (EOFException e) {
            return TIME_UNSET;
        }
    }
}
