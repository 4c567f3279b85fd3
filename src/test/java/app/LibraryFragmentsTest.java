/*
 * Calls library pieces directly, the way their own callers do, and checks what comes out. The
 * pieces are a PGS subtitle decoder, a call dispatcher, a 16-bit PCM channel mapper, image
 * signature sniffing, period flag checks, pausing on noisy audio, two iterators and mappers, three
 * UiTask kinds and the MediaTask release. The subtitle tests build segments with segment() and
 * concat(), then read them through cues() and assertPlacedCue(), so one 4x2 bitmap fixture serves
 * every decoding case. Tests run under Robolectric and idle the main looper so that posted work
 * runs before they assert. The release test reads and resets the static TrackPool executor and
 * count, which all releases share.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.collections.MultiSourceIterator;
import app.collections.StringMapFunction;
import app.lists.Source;
import app.loader.PeriodId;
import app.loader.XtreamClient;
import app.media.Callback;
import app.media.ChannelMapper;
import app.media.MediaTask;
import app.media.PlaybackState;
import app.media.RenderCallback;
import app.media.TrackPool;
import app.media2.ImageExtractor;
import app.media2.extractor.Extractor;
import app.media2.extractor.ExtractorInput;
import app.media2.extractor.ExtractorOutput;
import app.media2.extractor.PositionHolder;
import app.playback.AudioNoisyReceiver;
import app.playback.LoadTask;
import app.playback.MediaItem;
import app.playback.MediaPeriodInfo;
import app.playback.MediaPlayer;
import app.playback.UiTask;
import app.surface.SyncHolder;
import app.text.Token;

import audio.AudioFormat;
import audio.UnhandledAudioFormatException;

import com.sun.net.httpserver.HttpServer;
import com.vtechhub.ott.MainActivity;

import cue.SubtitleCue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.SequencesKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.connection.RealCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import sink.ReleaseListener;

import text.DecodeOptions;
import text.Decoder;
import text.Subtitle;
import text.TimedCues;

/** Jobs E2-E4: the library fragments of the first commit, each called as its library calls it. */
@RunWith(RobolectricTestRunner.class)
public final class LibraryFragmentsTest {
    // A 1920x1080 plane with the object at (480, 810); palette 1 is grey, 2 is red; a 4x2 RLE bitmap:
    // 1 pixel of palette 1 and 3 of palette 2, end of line, 4 pixels of palette 0, end of line.
    private static final byte[] DISPLAY = segment(0x16, 0x07, 0x80, 0x04, 0x38, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0x01, 0xE0, 0x03, 0x2A);
    /**
     * The payload is 12 bytes: a 2-byte header and two 5-byte entries, each an index followed by
     * four component bytes with alpha 255. The 2 + 5n rule checked below comes from this layout.
     */
    private static final byte[] PALETTE = segment(0x14, 0, 0, 1, 128, 128, 128, 255, 2, 81, 240, 90, 255);
    /**
     * The first four bytes are the object id and version, then flag 0x80 for the first fragment.
     * The 3-byte data length 14 covers the 4 bytes of width and height plus the 10 RLE bytes that
     * follow.
     */
    private static final byte[] OBJECT = segment(0x15, 0, 0, 0, 0x80, 0, 0, 14, 0, 4, 0, 2,
            0x01, 0x00, 0x83, 0x02, 0x00, 0x00, 0x00, 0x04, 0x00, 0x00);
    /**
     * This end segment has an empty payload, so it is the 3 bytes 0x80, 0, 0.
     */
    private static final byte[] END = segment(0x80);

    /**
     * Writes the type byte, then the payload length as a 16-bit big-endian value, then each int
     * cut to its low byte. For example, the palette's 12-byte payload gives the header 0x14, 0,
     * 12, and an int such as 0xE0 is stored as one byte.
     */
    private static byte[] segment(int type, int... payload) {
        byte[] bytes = new byte[3 + payload.length];
        bytes[0] = (byte) type;
        bytes[1] = (byte) (payload.length >> 8);
        bytes[2] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            bytes[3 + i] = (byte) payload[i];
        }
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * The offset 3 and length data.length make the decoder skip the leading 3-byte end segment and
     * read exactly the sample. Exactly one cue set is required before its cues are returned.
     */
    private static List<SubtitleCue> cues(byte[] data) {
        // The sample sits after an end segment, as within a larger buffer.
        Subtitle subtitle = new XtreamClient(4).decodeToSubtitle(concat(segment(0x80), data), 3, data.length);
        assertEquals(1, subtitle.cueSets.size());
        return subtitle.cueSets.get(0).cues;
    }

    /**
     * The cue is placed as fractions of the 1920x1080 plane: 480/1920 = 0.25 and 810/1080 = 0.75.
     * Width and height are likewise 4/1920 and 2/1080.
     */
    private static void assertPlacedCue(SubtitleCue cue) {
        assertEquals(0.25f, cue.position, 1e-6f);
        assertEquals(0.75f, cue.line, 1e-6f);
        assertEquals(4 / 1920f, cue.size, 1e-6f);
        assertEquals(2 / 1080f, cue.bitmapHeight, 1e-6f);
        // Eight ints are read with stride 4, row by row. The second row is palette entry 0, which
        // is expected to come out as fully transparent 0.
        int[] pixels = new int[8];
        cue.bitmap.getPixels(pixels, 0, 4, 0, 0, 4, 2);
        int red = 0xFFEE0E0D;
        assertArrayEquals(new int[] {0xFF808080, red, red, red, 0, 0, 0, 0}, pixels);
    }

    @Test
    public void pgsDecoderTurnsSegmentsIntoAPlacedBitmapCueAlsoFromZlib() {
        List<SubtitleCue> cues = cues(concat(DISPLAY, PALETTE, OBJECT, END));
        assertEquals(1, cues.size());
        assertPlacedCue(cues.get(0));
        // The object in two fragments: the first announces the size, the second is appended.
        byte[] head = segment(0x15, 0, 0, 0, 0x80, 0, 0, 14, 0, 4, 0, 2, 0x01, 0x00, 0x83, 0x02, 0x00);
        // Flag 0x40 marks the last fragment, which has no size fields. Its five RLE bytes plus the
        // head's five make up the 10 announced by length 14 minus the 4 size bytes.
        byte[] tail = segment(0x15, 0, 0, 0, 0x40, 0x00, 0x00, 0x04, 0x00, 0x00);
        assertPlacedCue(cues(concat(DISPLAY, PALETTE, head, tail, END)).get(0));

        // The same display set deflated, read from an offset inside a larger buffer.
        Deflater deflater = new Deflater();
        deflater.setInput(concat(DISPLAY, PALETTE, OBJECT, END));
        deflater.finish();
        // 256 bytes is room enough for the deflated set, and size is the number of compressed
        // bytes actually written.
        byte[] packed = new byte[256];
        int size = deflater.deflate(packed);
        // Two junk bytes in front and one behind, so the decoder must inflate exactly the slice at
        // offset 2 of length size.
        byte[] buffer = concat(new byte[] {9, 9}, Arrays.copyOf(packed, size), new byte[] {9});
        List<TimedCues> out = new ArrayList<>();
        Decoder decoder = new XtreamClient(4);
        // This goes through the Decoder interface instead of decodeToSubtitle, handing each
        // TimedCues to out.
        decoder.decode(buffer, 2, size, DecodeOptions.allCues(), out::add);
        assertEquals(1, out.get(0).cues.size());
        assertPlacedCue((SubtitleCue) out.get(0).cues.get(0));
    }

    @Test
    public void pgsDecoderDropsSetsWithBadSegments() {
        // A segment longer than the data ends parsing before the end segment.
        byte[] truncated = concat(DISPLAY, PALETTE, Arrays.copyOf(OBJECT, OBJECT.length - 1), END);
        // This index is the low byte of the object segment's length. The payload was 21 and one
        // byte was cut, so 20 bytes remain. Adding END.length + 1 = 4 announces 25, while only 20
        // + 3 bytes follow, so the segment runs past the data and takes in the end segment.
        truncated[DISPLAY.length + PALETTE.length + 2] += END.length + 1;
        assertTrue(cues(truncated).isEmpty());
        // A palette of 13 bytes is not 2 + 5n: no palette, no cue.
        byte[] badPalette = segment(0x14, 0, 0, 1, 128, 128, 128, 255, 2, 81, 240, 90, 255, 0);
        assertTrue(cues(concat(DISPLAY, badPalette, OBJECT, END)).isEmpty());
        // An object whose data falls short of its announced size gives no cue either.
        byte[] shortObject = segment(0x15, 0, 0, 0, 0x80, 0, 0, 15, 0, 4, 0, 2,
                0x01, 0x00, 0x83, 0x02, 0x00, 0x00, 0x00, 0x04, 0x00, 0x00);
        assertTrue(cues(concat(DISPLAY, PALETTE, shortObject, END)).isEmpty());
        // A set left unfinished by one sample does not carry into the next.
        XtreamClient decoder = new XtreamClient(4);
        // Display, palette and object are decoded with no end segment. The decoder is reused, so
        // the second call shows whether the unfinished set is carried over.
        byte[] open = concat(DISPLAY, PALETTE, OBJECT);
        decoder.decodeToSubtitle(open, 0, open.length);
        assertTrue(decoder.decodeToSubtitle(END, 0, END.length).cueSets.get(0).cues.isEmpty());
    }

    @Test
    public void dispatcherCreatesItsPoolOnceAndTracksRunningCalls() {
        // executorService() creates the pool the first time and keeps it in portal. The second
        // call must hand back the same instance.
        XtreamClient dispatcher = new XtreamClient(0);
        dispatcher.executorService();
        Object pool = dispatcher.portal;
        dispatcher.executorService();
        assertSame(pool, dispatcher.portal);

        RealCall call = (RealCall) new OkHttpClient().newCall(new Request.Builder().url("http://127.0.0.1/").build());
        // The call is added to the running deque under the dispatcher's own lock, the way the
        // inlined executed step does, so runningCallsCount() sees it.
        synchronized (dispatcher) {
            ((ArrayDeque) dispatcher.client).add(call); // Dispatcher.executed(call), inlined into RealCall
        }
        assertEquals(1, dispatcher.runningCallsCount());
        dispatcher.finished(call);
        assertEquals(0, dispatcher.runningCallsCount());
        // Finishing a call that is no longer in the deque is expected to fail with AssertionError,
        // not to be ignored.
        assertThrows(AssertionError.class, () -> dispatcher.finished(call));
    }

    @Test
    public void channelMapperRemaps16BitPcmAndRefusesOtherInput() throws Exception {
        ChannelMapper mapper = new ChannelMapper();
        // Output channel 0 takes input channel 3 and output channel 1 takes input channel 0, so
        // four input channels become two.
        mapper.channelMap = new int[] {3, 0};
        // Encoding 2 is Android's 16-bit PCM constant. setUp returns true because this map changes
        // the data.
        assertTrue(mapper.setUp(new AudioFormat(48000, 4, 2)));
        assertEquals(2, mapper.outputAudioFormat.channelCount);
        ByteBuffer input = ByteBuffer.allocate(16).order(ByteOrder.nativeOrder());
        // Two 4-channel frames, [10,11,12,13] and [20,21,22,23], in native byte order. With map
        // {3,0} they become [13,10] and [23,20].
        for (short sample : new short[] {10, 11, 12, 13, 20, 21, 22, 23}) {
            input.putShort(sample);
        }
        input.flip();
        mapper.remapChannels(input);
        // remapChannels consumes the whole input buffer.
        assertFalse(input.hasRemaining());
        ByteBuffer output = mapper.getOutput();
        short[] samples = new short[output.remaining() / 2];
        output.asShortBuffer().get(samples);
        assertArrayEquals(new short[] {13, 10, 23, 20}, samples);

        mapper.channelMap = new int[] {0, 1};
        // An identity map on a 2-channel input needs no work, so setUp reports the mapper
        // inactive.
        assertFalse(mapper.setUp(new AudioFormat(48000, 2, 2)));
        // Encoding 3 is Android's 8-bit PCM constant. Only 16-bit input is accepted.
        assertThrows(UnhandledAudioFormatException.class, () -> mapper.setUp(new AudioFormat(48000, 2, 3)));
        mapper.channelMap = new int[] {0, 2};
        // Channel 2 does not exist in a 2-channel input, so this map is refused.
        assertThrows(UnhandledAudioFormatException.class, () -> mapper.setUp(new AudioFormat(48000, 2, 2)));
        mapper.reset();
        // After reset, the map {0,2} set just before no longer throws, and the mapper reports
        // inactive.
        assertFalse(mapper.setUp(new AudioFormat(48000, 2, 2)));
    }

    /**
     * Returns null when sniff rejects the input. Otherwise the extractor is initialised and read
     * is called until it stops returning RESULT_CONTINUE, and the filled output is returned.
     */
    private static ExtractorOutput extract(Extractor extractor, byte[] file) throws IOException {
        ExtractorInput input = new ExtractorInput(file);
        if (!extractor.sniff(input)) {
            return null;
        }
        ExtractorOutput output = new ExtractorOutput();
        extractor.init(output);
        PositionHolder seekPosition = new PositionHolder();
        while (extractor.read(input, seekPosition) == Extractor.RESULT_CONTINUE) {
        }
        return output;
    }

    /**
     * The signature bytes sit at the start of a 5000-byte zero-filled buffer, so the extractor has
     * data to read past the header.
     */
    private static byte[] file(int... head) {
        byte[] file = new byte[5000];
        for (int i = 0; i < head.length; i++) {
            file[i] = (byte) head[i];
        }
        return file;
    }

    @Test
    public void imageExtractorPicksTheSignatureOfItsFormat() throws IOException {
        byte[] png = file(0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n');
        byte[] jpeg = file(0xFF, 0xD8, 0xFF, 0xE0);
        byte[] bmp = file('B', 'M');
        assertEquals("image/png", extract(new ImageExtractor(1, (byte) 0), png).mimeType);
        assertEquals("image/jpeg", extract(new ImageExtractor(1), jpeg).mimeType);
        assertEquals("image/bmp", extract(new ImageExtractor(0, (byte) 0), bmp).mimeType);
        // Each extractor sniffs only its own signature, so a JPEG offered to the PNG or BMP
        // extractor, or a BMP offered to the JPEG one, gives null.
        assertNull(extract(new ImageExtractor(1, (byte) 0), jpeg));
        assertNull(extract(new ImageExtractor(0, (byte) 0), jpeg));
        assertNull(extract(new ImageExtractor(1), bmp));
        // Without bit 0 the JPEG extractor is not chosen: no image track.
        assertNull(extract(new ImageExtractor(0), jpeg).mimeType);
    }

    @Test
    public void mediaPeriodInfoEnforcesItsFlagRules() {
        PeriodId id = new PeriodId("period", 3);
        // Three combinations of the four trailing flags are refused: the last flag alone, the
        // third flag alone, and the first two together.
        assertThrows(IllegalArgumentException.class, () -> new MediaPeriodInfo(id, 0, 0, 0, 0, false, false, false, true));
        assertThrows(IllegalArgumentException.class, () -> new MediaPeriodInfo(id, 0, 0, 0, 0, false, false, true, false));
        assertThrows(IllegalArgumentException.class, () -> new MediaPeriodInfo(id, 0, 0, 0, 0, true, true, false, false));
    }

    @Test
    public void audioBecomingNoisyPausesThePlayer() throws IOException {
        // The server binds to port 0 on loopback, so a free port is taken. Every request gets the
        // same 4-byte body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[] {1, 2, 3, 4});
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            MediaPlayer player = new MediaPlayer(context);
            player.setMediaItem(MediaItem.fromUri("http://127.0.0.1:" + server.getAddress().getPort() + "/live.ts"));
            player.prepare();
            player.play();
            long end = System.currentTimeMillis() + 10000;
            // The main looper is idled repeatedly, for up to 10 seconds, until the player reports
            // playing.
            while (!player.isPlaying() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue(player.isPlaying());

            // Another action reaching the receiver changes nothing.
            for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
                if (registered.broadcastReceiver instanceof AudioNoisyReceiver) {
                    registered.broadcastReceiver.onReceive(context, new Intent(Intent.ACTION_HEADSET_PLUG));
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isPlaying());

            // The becoming-noisy action is sent as a real broadcast, so it reaches the receiver
            // through its registration.
            context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(player.getPlayWhenReady());
            assertFalse(player.isPlaying());
            // Only play-when-ready is cleared: the player keeps state 3 and is not stopped.
            assertEquals(3, player.getPlaybackState());
            player.release();
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave the port
            // bound.
            server.stop(0);
        }
    }

    /** A kotlin.collections.AbstractList of two items; the second is the list itself when self is set. */
    private static kotlin.collections.AbstractList<Object> list(boolean self) {
        return new kotlin.collections.AbstractList<Object>() {
            @Override
            public int getSize() {
                return 2;
            }

            @Override
            public Object get(int index) {
                // With self set, index 1 returns the anonymous list itself, which lets
                // AbstractList.toString print its self-reference marker.
                return index == 0 ? "a" : self ? this : "b";
            }
        };
    }

    @Test
    public void multiSourceIteratorWalksListsArraysAndChildren() {
        MultiSourceIterator items = new MultiSourceIterator(0, list(false));
        // Kind 0 walks the list's two items.
        assertEquals(List.of("a", "b"), SequencesKt.toList(SequencesKt.asSequence(items)));
        // A drained kind-0 iterator throws NoSuchElementException, and remove is unsupported.
        assertThrows(NoSuchElementException.class, items::next);
        assertThrows(UnsupportedOperationException.class, items::remove);

        MultiSourceIterator array = new MultiSourceIterator(new Object[] {"x"});
        assertEquals("x", array.next());
        assertThrows(NoSuchElementException.class, array::next);
        // Calling next past the end throws again on every call, not only the first.
        assertThrows(NoSuchElementException.class, array::next);
        assertFalse(array.hasNext());

        LinearLayout group = new LinearLayout(RuntimeEnvironment.getApplication());
        View[] children = {new View(group.getContext()), new View(group.getContext()), new View(group.getContext())};
        for (View child : children) {
            group.addView(child);
        }
        // Kind 2 walks a ViewGroup's children in index order.
        MultiSourceIterator views = new MultiSourceIterator(2, group);
        assertSame(children[0], views.next());
        assertSame(children[1], views.next());
        // remove takes the last returned child, children[1], out of the group. The next call then
        // returns children[2], so the position is adjusted for the removal.
        views.remove();
        assertSame(children[2], views.next());
        assertFalse(views.hasNext());
        // Past the last child this kind throws IndexOutOfBoundsException, not
        // NoSuchElementException. The group is left with 2 of its 3 children.
        assertThrows(IndexOutOfBoundsException.class, views::next);
        assertEquals(2, group.getChildCount());
    }

    @Test
    public void stringMapFunctionPrintsItemsAndCutsTokens() {
        kotlin.collections.AbstractList<Object> self = list(true);
        assertEquals("[a, (this Collection)]", self.toString());
        assertEquals("[a, (this Collection)]",
                CollectionsKt.joinToString(self, ", ", "[", "]", -1, "...", new StringMapFunction(0, self)));
        assertEquals(List.of("abc", "def"), SequencesKt.toList(SequencesKt.map(
                SequencesKt.sequenceOf(new Token(0, 2), new Token(4, 6)), new StringMapFunction(1, "abc,def"))));
        assertThrows(NullPointerException.class, () -> new StringMapFunction(1, "abc").invoke(null));
    }

    @Test
    public void uiTaskKind0UpdatesTheAnalyticsQueue() {
        MediaPlayer player = new MediaPlayer(RuntimeEnvironment.getApplication());
        LoadTask collector = new LoadTask(player);
        PlaybackState state = collector.session.state;
        PeriodId playing = new PeriodId("p0", 0);
        PeriodId reading = new PeriodId("p1", 0);
        player.setMediaItem(MediaItem.fromUri("http://127.0.0.1:9/none"));
        player.prepare();
        // The queue is [playing, reading] and the reading period is passed on its own. The state
        // takes the queue as its period list, the queue head as the first period and the reading
        // period as the second.
        new UiTask(collector, new Source(List.of(playing, reading)), reading, 0).run();
        assertEquals(List.of(playing, reading), state.formatter.periods);
        assertSame(playing, state.firstPeriod);
        assertSame(reading, state.secondPeriod);
        Object period = state.period;
        assertNotNull(period);
        // An emptied queue keeps the periods it had, and the period is made once.
        new UiTask(collector, new Source(List.of()), null, 0).run();
        assertTrue(state.formatter.periods.isEmpty());
        assertSame(playing, state.firstPeriod);
        assertSame(period, state.period);

        // A non-empty queue with a null reading period, or a collector built without a player,
        // ends in NullPointerException.
        assertThrows(NullPointerException.class, () -> new UiTask(collector, new Source(List.of(playing)), null, 0).run());
        assertThrows(NullPointerException.class,
                () -> new UiTask(new LoadTask(null), new Source(List.of(playing)), playing, 0).run());
        player.release();
    }

    @Test
    public void uiTaskKind1JoinsTheSurfaceToASyncGroup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView surface = new SurfaceView(activity);
        // The surface is put in the activity's window and the looper idled, so it is attached when
        // the task runs.
        activity.setContentView(surface);
        shadowOf(Looper.getMainLooper()).idle();
        boolean[] redrawn = {false};
        View playerView = new View(activity) {
            @Override
            public void invalidate() {
                redrawn[0] = true;
                super.invalidate();
            }
        };
        SyncHolder holder = new SyncHolder();
        // Kind 1 opens a sync group for the surface in the holder and invalidates the player view
        // so that a frame is drawn into it.
        new UiTask(holder, surface, new RenderCallback(playerView), 1).run();
        assertNotNull(holder.syncGroup);
        assertTrue(redrawn[0]);
        // Marks the group ready so that the sync it opened can complete.
        holder.syncGroup.markSyncReady();

        // A surface outside any window has nothing to sync.
        SyncHolder detached = new SyncHolder();
        redrawn[0] = false;
        new UiTask(detached, new SurfaceView(activity), new RenderCallback(playerView), 1).run();
        assertNull(detached.syncGroup);
        assertFalse(redrawn[0]);
    }

    @Test
    public void uiTaskKind2ScrollsTheDayTabs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The activity is only built, not set up. It is used for dp().
        MainActivity app = Robolectric.buildActivity(MainActivity.class).get();
        HorizontalScrollView tabs = new HorizontalScrollView(activity);
        View strip = new View(activity);
        // A 5000-wide strip gives the scroll view room, so the target offsets below are not
        // clamped at the right edge.
        strip.setMinimumWidth(5000);
        tabs.addView(strip);
        activity.setContentView(tabs);
        shadowOf(Looper.getMainLooper()).idle();
        Ref.IntRef day = new Ref.IntRef();
        day.element = 3;
        new UiTask(tabs, day, app, 2).run();
        // The host draws no frames, so the frame's computeScroll is called once the animation is over.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tabs.computeScroll();
        // The expected offset is the day index times dp(123), here 3 × dp(123).
        assertEquals(3 * app.dp(123), tabs.getScrollX());
        day.element = -2;
        new UiTask(tabs, day, app, 2).run();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tabs.computeScroll();
        // Day -2 would give a negative offset, and the scroll ends at 0, the left edge.
        assertEquals(0, tabs.getScrollX());
    }

    /** Queues the release as the audio sink does: one shared executor, counted under the pool's lock. */
    private static ExecutorService release(AudioTrack track, ReleaseListener listener, Handler handler, Callback config) {
        synchronized (TrackPool.LOCK) {
            // The executor is created on first use.
            if (TrackPool.executor == null) {
                TrackPool.executor = Executors.newSingleThreadExecutor();
            }
            // The count is raised before the task is queued. Per the assertions below, the task
            // brings it back to 0 and clears the executor, which shuts the pool down.
            TrackPool.refCount++;
            TrackPool.executor.execute(new MediaTask(track, listener, handler, config, 0));
            // The executor is returned so the caller can await its termination after the task has
            // cleared the field.
            return TrackPool.executor;
        }
    }

    private static AudioTrack track() {
        // A 16-bit stereo streaming track at 44100 Hz with a 4096-byte buffer.
        return new AudioTrack(AudioManager.STREAM_MUSIC, 44100, android.media.AudioFormat.CHANNEL_OUT_STEREO,
                android.media.AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM);
    }

    @Test
    public void mediaTaskKind0ReleasesTheAudioTrackAndReportsIt() throws Exception {
        List<Callback> released = new ArrayList<>();
        Callback config = new Callback();
        AudioTrack track = track();
        ExecutorService pool = release(track, released::add, new Handler(Looper.getMainLooper()), config);
        // Termination within 5 seconds shows that the task shut the pool down itself.
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        // The listener is posted to the main looper, so it runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(config), released);
        assertNull(TrackPool.executor);
        assertEquals(0, TrackPool.refCount);

        // A listener whose looper thread has ended is not posted to; the pool still shuts down.
        HandlerThread gone = new HandlerThread("gone");
        // The looper is started, quit and joined, so this handler's thread has ended before the
        // release is queued.
        gone.start();
        Handler handler = new Handler(gone.getLooper());
        gone.quit();
        gone.join();
        pool = release(track(), released::add, handler, new Callback());
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        // The second listener never ran, so only the first config is recorded.
        assertEquals(1, released.size());
        assertNull(TrackPool.executor);
    }
}
