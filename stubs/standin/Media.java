// Stand-in for the panel's media, which can't be had here: the bytes its stream paths answer, made for what
// the player stand-in reads. A movie, episode or replay is a minimal MP4 (ftyp, then moov with an mvhd whose
// timescale and duration give the length); a live stream is a few MPEG-TS packets (no length: live) or a live
// HLS media playlist (no #EXT-X-ENDLIST); the HLS movie is a master playlist with its audio and subtitle
// renditions (#EXT-X-MEDIA) and a variant, whose media playlist lists #EXTINF segments and #EXT-X-ENDLIST.
// The player stand-in reads the playlists only, so the segments and the renditions' playlists are not served.
// Nothing holds pictures or sound.
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer.Answer;

final class Media {
    private static final long LIVE_SEGMENT_SECONDS = 6L;
    private static final long VOD_SEGMENT_SECONDS = 10L;
    private static final String PLAYLIST = "application/vnd.apple.mpegurl";

    private Media() {
    }

    /** ftyp + moov/mvhd (version 0, timescale 1000) for the given length. */
    static Answer mp4(long seconds) {
        ByteBuffer mvhd = ByteBuffer.allocate(108);
        mvhd.putInt(108).put("mvhd".getBytes()).putInt(0); // size, type, version 0 and flags
        mvhd.putInt(0).putInt(0); // creation and modification time
        mvhd.putInt(1000).putInt((int) (seconds * 1000L)); // timescale, duration
        mvhd.putInt(0x00010000).putShort((short) 0x0100).put(new byte[10]); // rate 1.0, volume 1.0, reserved
        for (int matrix : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
            mvhd.putInt(matrix);
        }
        mvhd.put(new byte[24]).putInt(1); // pre-defined, next track id
        ByteBuffer file = ByteBuffer.allocate(24 + 8 + 108);
        file.putInt(24).put("ftyp".getBytes()).put("isom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        file.putInt(8 + 108).put("moov".getBytes()).put(mvhd.array());
        return new Answer(200, "video/mp4", file.array());
    }

    /** Four 188-byte transport packets on the stream's PID. */
    static Answer transportStream(int streamId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pid = 0x100 + streamId % 0x1000;
        for (int packet = 0; packet < 4; packet++) {
            byte[] bytes = new byte[188];
            Arrays.fill(bytes, (byte) 0xFF);
            bytes[0] = 0x47; // sync byte
            bytes[1] = (byte) ((packet == 0 ? 0x40 : 0) | (pid >> 8 & 0x1F));
            bytes[2] = (byte) pid;
            bytes[3] = (byte) (0x10 | packet); // payload only, continuity counter
            out.write(bytes, 0, bytes.length);
        }
        return new Answer(200, "video/mp2t", out.toByteArray());
    }

    /** A live media playlist: the last three segments up to now, numbered from the epoch, open-ended. */
    static Answer livePlaylist(String streamId, long now) {
        long last = now / LIVE_SEGMENT_SECONDS;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + LIVE_SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:" + (last - 2) + "\n");
        for (long segment = last - 2; segment <= last; segment++) {
            playlist.append("#EXTINF:").append(LIVE_SEGMENT_SECONDS).append(".000,\n").append(streamId).append('/').append(segment).append(".ts\n");
        }
        return Answer.text(200, PLAYLIST, playlist.toString());
    }

    /** The master playlist of an HLS movie: its audio and subtitle renditions from the data, and one variant. */
    static Answer masterPlaylist(JSONObject movie) throws JSONException {
        int id = movie.getInt("stream_id");
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:4\n");
        JSONObject tracks = movie.getJSONObject("tracks");
        for (String type : new String[] {"audio", "subtitles"}) {
            for (JSONObject track : StandInServer.objects(tracks.getJSONArray(type))) {
                boolean audio = type.equals("audio");
                String language = track.getString("language");
                playlist.append("#EXT-X-MEDIA:TYPE=").append(audio ? "AUDIO" : "SUBTITLES")
                        .append(",GROUP-ID=\"").append(audio ? "audio" : "subs")
                        .append("\",NAME=\"").append(track.getString("name"))
                        .append("\",LANGUAGE=\"").append(language)
                        .append("\",DEFAULT=").append(track.getBoolean("default") ? "YES" : "NO")
                        .append(",AUTOSELECT=").append(audio || track.getBoolean("default") ? "YES" : "NO")
                        .append(",URI=\"").append(id).append('/').append(audio ? "audio_" : "subs_").append(language).append(".m3u8\"\n");
            }
        }
        playlist.append("#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,AUDIO=\"audio\",SUBTITLES=\"subs\"\n")
                .append(id).append("/video.m3u8\n");
        return Answer.text(200, PLAYLIST, playlist.toString());
    }

    /** The media playlist of the HLS movie's variant (/movie/u/p/{id}/video.m3u8): its #EXTINF segments, complete. */
    static Answer videoPlaylist(long seconds) {
        long segments = (seconds + VOD_SEGMENT_SECONDS - 1) / VOD_SEGMENT_SECONDS;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + VOD_SEGMENT_SECONDS
                + "\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (long segment = 0; segment < segments; segment++) {
            long length = Math.min(VOD_SEGMENT_SECONDS, seconds - segment * VOD_SEGMENT_SECONDS);
            playlist.append(String.format(Locale.ROOT, "#EXTINF:%d.000,\n%d.ts\n", length, segment));
        }
        return Answer.text(200, PLAYLIST, playlist.append("#EXT-X-ENDLIST\n").toString());
    }
}
