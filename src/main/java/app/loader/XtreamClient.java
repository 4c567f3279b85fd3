/*
 * Serves several unrelated roles from one class whose four untyped fields change meaning with the
 * constructor used: a client for a panel's player_api.php over HTTP, an HTTP request builder, a
 * bitmap subtitle segment decoder, a call-queue holder and a holder of inset values. The panel
 * constructor stores the portal, the credentials and an OkHttp client. executeApi fills a mode-3
 * instance with a GET request, runs it synchronously and returns the body text, which the get*
 * methods parse as JSON. A mode-4 instance keeps a reader, an inflate buffer and subtitle state,
 * so decode can unpack zlib data, walk segments and build bitmap cues. Each method casts the
 * fields to the types its own mode stored, so calling it on an instance built for another mode can
 * throw ClassCastException.
 */
package app.loader;

import android.graphics.Bitmap;

import kotlin.collections.MapsKt;
import okhttp3.internal.connection.RealCall;
import cue.SubtitleCue;
import graphics.InsetValues;
import okhttp3.OkHttpClient;
import kotlin.io.CloseableKt;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpMethod;
import okhttp3.RequestBody;
import okhttp3.internal.Util;
import java.util.concurrent.ThreadFactory;
import insets.InsetsImpl;
import insets.WindowInsetsState;
import pgs.SubtitleState;
import okhttp3.Request;
import kotlin.text.StringsKt;
import text.DecodeOptions;
import text.Decoder;
import text.Subtitle;
import text.TimedCues;
import textutil.LegacySubtitles;
import util.ByteReader;
import util.ColorUtil;
import util.ResultConsumer;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import org.json.JSONException;
import org.json.JSONObject;

public final class XtreamClient implements Decoder {
  /**
   * Panel mode holds the username, password, OkHttpClient and portal string here; the other
   * constructors reuse the same fields for headers, readers, deques or insets.
   */
  public Object user;
  public Object password;
  public Object client;
  public Object portal;

  public XtreamClient(String portalUrl, String username, String password) throws KeyManagementException, KeyStoreException,
        NoSuchAlgorithmException, NoSuchProviderException {
    this.portal = portalUrl;
    this.user = username;
    this.password = password;
    if (!portalUrl.startsWith("https://") && !portalUrl.startsWith("http://")) {
      throw new IllegalArgumentException("HTTP or HTTPS portal required");
    }
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // With redirects off, a 3xx reply reaches executeApi as unsuccessful and raises "Panel HTTP
    // 302" instead of being followed.
    builder.followRedirects(false);
    this.client = builder.build();
  }

  // Default-argument variant: bit 0 of mask selects an empty action.
  public static String executeApi$default(XtreamClient xtreamClient, String action, int mask) throws IOException {
    // With mask 1 the action becomes "", so executeApi adds no &action= part; the extra params are
    // always empty here.
    return xtreamClient.executeApi((mask & 1) != 0 ? "" : action, "");
  }

  @Override
  public void decode(byte[] inputBuffer, int offset, int length, DecodeOptions outputOptions, ResultConsumer output) {
    // Needs a mode-4 instance: portal is the input reader, user the inflate buffer, password the
    // SubtitleState, and client lazily holds the Inflater.
    ByteReader inputData = (ByteReader) portal;
    // The limit is set to offset+length before the position moves to offset, so bytesLeft() equals
    // length.
    inputData.reset(inputBuffer, offset + length);
    inputData.setPosition(offset);
    if (inputData.bytesLeft() > 0 && (inputData.data[inputData.position] & 0xFF) == 0x78) { // zlib-compressed payload
      if (client == null) {
        client = new Inflater();
      }
      Inflater inflater = (Inflater) client;
      ByteReader inflatedData = (ByteReader) user;
      // If inflating fails, the original bytes are parsed as they are.
      if (ColorUtil.inflate(inputData, inflatedData, inflater)) {
        inputData.reset(inflatedData.data, inflatedData.limit);
      }
    }

    // The state is cleared first so that a segment set left unfinished by an earlier call cannot
    // mix into this one.
    SubtitleState state = (SubtitleState) password;
    state.planeWidth = 0;
    state.planeHeight = 0;
    state.bitmapX = 0;
    state.bitmapY = 0;
    state.bitmapWidth = 0;
    state.bitmapHeight = 0;
    ByteReader bitmapData = state.bitmapData;
    bitmapData.resize(0);
    state.paletteSet = false;

    ArrayList cues = new ArrayList<>();
    // Each segment starts with a 3-byte header: a type byte and a 16-bit big-endian length.
    while (inputData.bytesLeft() >= 3) {
      int dataEnd = inputData.limit;
      int segmentType = inputData.readUnsignedByte();
      int segmentLength = inputData.readUnsignedShort();
      int nextSegmentOffset = inputData.position + segmentLength;
      SubtitleCue cue;
      // A segment that runs past the data end moves the reader to the end, which also ends the
      // loop.
      if (nextSegmentOffset > dataEnd) {
        inputData.setPosition(dataEnd);
        cue = null;
      } else {
        int[] palette = state.palette;
        if (segmentType != 128) {
          switch (segmentType) {
            case 0x14: // PALETTE_SEGMENT
            {
              // After 2 leading bytes come 5-byte entries, so the length must be 2 mod 5; a length
              // of 12 gives 12 / 5 = 2 entries.
              if (segmentLength % 5 != 2) {
                break;
              }
              inputData.skipBytes(2);
              // Indices absent from this segment become 0, which is fully transparent.
              Arrays.fill(palette, 0);
              int entryCount = segmentLength / 5;
              for (int entry = 0; entry < entryCount; entry++) {
                int index = inputData.readUnsignedByte();
                int luma = inputData.readUnsignedByte();
                int chromaRed = inputData.readUnsignedByte();
                int chromaBlue = inputData.readUnsignedByte();
                int alpha = inputData.readUnsignedByte();
                // YCbCr to ARGB with clamping; luma 128 with both chroma bytes at 128 gives
                // offsets of 0, so r = g = b = 128, and alpha 255 yields 0xFF808080.
                double y = luma;
                double cr = chromaRed - 128;
                double cb = chromaBlue - 128;
                int redAlpha = ColorUtil.constrainValue((int) (1.402 * cr + y), 0, 255) << 16 | alpha << 24;
                palette[index] = ColorUtil.constrainValue((int) (y - 0.34414 * cb - cr * 0.71414), 0, 255) << 8 | redAlpha
                    | ColorUtil.constrainValue((int) (cb * 1.772 + y), 0, 255);
              }
              state.paletteSet = true;
              break;
            }
            case 0x15: // OBJECT_SEGMENT
            {
              if (segmentLength < 4) {
                break;
              }
              inputData.skipBytes(3); // object_id + object_version_number
              // The top bit of the fourth byte marks the first fragment, which carries the size
              // and dimensions.
              int firstInSequenceFlag = (0x80 & inputData.readUnsignedByte()) != 0 ? 1 : 0;
              int remaining = segmentLength - 4;
              if (firstInSequenceFlag != 0) {
                if (remaining < 7) {
                  break;
                }
                // This 24-bit length counts the 4 bytes of width and height, hence the 4
                // subtracted below.
                int bufferSize = inputData.readUnsignedInt24();
                if (bufferSize < 4) {
                  break;
                }
                state.bitmapWidth = inputData.readUnsignedShort(); // width
                state.bitmapHeight = inputData.readUnsignedShort(); // height
                bufferSize -= 4; // -> data_length
                bitmapData.resize(bufferSize);
                // 11 bytes are used so far: 3 skipped, 1 flag byte, 3 length bytes and 4 dimension
                // bytes.
                remaining = segmentLength - 11;
              }
              int position = bitmapData.position;
              int limit = bitmapData.limit;
              // Fragments append at the buffer position until it is full; bytes beyond the
              // declared size are left unread and skipped by the jump to the next segment.
              if (position < limit && remaining > 0) {
                int readLength = Math.min(remaining, limit - position);
                inputData.readBytes(bitmapData.data, position, readLength);
                bitmapData.setPosition(position + readLength);
              }
              break;
            }
            case 0x16: // DISPLAY_SEGMENT
              // The 19 bytes read here are two 16-bit frame sizes, 11 skipped bytes and two 16-bit
              // positions.
              if (segmentLength < 19) {
                break;
              }
              state.planeWidth = inputData.readUnsignedShort(); // frame_width
              state.planeHeight = inputData.readUnsignedShort(); // frame_height
              inputData.skipBytes(11);
              state.bitmapX = inputData.readUnsignedShort(); // x_position
              state.bitmapY = inputData.readUnsignedShort(); // y_position
              break;
            default:
              break;
          }
          cue = null;
        } else { // END_SEGMENT
          int bitmapLimit;
          // A cue is built only when both sizes are known, the palette is set and the bitmap
          // buffer was filled exactly (position equals a nonzero limit).
          if (state.planeWidth != 0 && state.planeHeight != 0 && state.bitmapWidth != 0 && state.bitmapHeight != 0
              && (bitmapLimit = bitmapData.limit) != 0 && bitmapData.position == bitmapLimit && state.paletteSet) {
            bitmapData.setPosition(0);
            int pixelCount = state.bitmapWidth * state.bitmapHeight;
            int[] pixels = new int[pixelCount];
            int pixel = 0;
            while (pixel < pixelCount) {
              // A nonzero byte is one pixel of that palette index; a zero byte starts an escape
              // whose next byte encodes a run.
              int colorId = bitmapData.readUnsignedByte();
              int endOffset;
              if (colorId != 0) {
                endOffset = pixel + 1;
                pixels[pixel] = palette[colorId];
              } else {
                int switchBits = bitmapData.readUnsignedByte();
                // An escape byte of 0 paints nothing and just moves on to the next code.
                if (switchBits == 0) {
                  continue;
                }
                // Bit 0x40 selects a 14-bit length and bit 0x80 an explicit color, otherwise
                // palette[0]; bytes 00 C1 2C 05 give run (1<<8)|0x2C = 300 pixels of palette[5].
                int run = (switchBits & 0x40) == 0 ? switchBits & 0x3F
                    : (switchBits & 0x3F) << 8 | bitmapData.readUnsignedByte();
                int color = (switchBits & 0x80) == 0 ? palette[0] : palette[bitmapData.readUnsignedByte()];
                // Runs are clamped to pixelCount, so an overlong run cannot write past the array.
                endOffset = Math.min(run + pixel, pixelCount);
                Arrays.fill(pixels, pixel, endOffset, color);
              }
              pixel = endOffset;
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, state.bitmapWidth, state.bitmapHeight, Bitmap.Config.ARGB_8888);
            float x = state.bitmapX;
            float planeWidth = state.planeWidth;
            float y = state.bitmapY;
            float planeHeight = state.planeHeight;
            // Position and size are fractions of the plane; a 960-pixel-wide bitmap on a 1920
            // plane gives width 0.5.
            float width = state.bitmapWidth / planeWidth;
            float height = state.bitmapHeight / planeHeight;
            cue = new SubtitleCue(null, null, null, bitmap, y / planeHeight, 0, 0, x / planeWidth, 0, Integer.MIN_VALUE,
                -3.4028235E38F, width, height, false, -16777216, Integer.MIN_VALUE, 0.0F);
          } else {
            cue = null;
          }
          // Everything is cleared after every end segment, with or without a cue, so the next
          // display set starts from empty state.
          state.planeWidth = 0;
          state.planeHeight = 0;
          state.bitmapX = 0;
          state.bitmapY = 0;
          state.bitmapWidth = 0;
          state.bitmapHeight = 0;
          bitmapData.resize(0);
          state.paletteSet = false;
        }
        // Jumping to the declared end keeps segments aligned even when a case read fewer bytes or
        // none.
        inputData.setPosition(nextSegmentOffset);
      }

      if (cue != null) cues.add(cue);
    }

    // All cues are delivered in one batch; both times are -9223372036854775807L, which is
    // Long.MIN_VALUE + 1.
    output.accept(new TimedCues(cues, -9223372036854775807L, -9223372036854775807L));
  }

  public JSONObject getSimpleDataTable(String streamId) throws IOException, JSONException {
    // A reply that is not a JSON object makes the constructor throw JSONException.
    return new JSONObject(executeApi("get_simple_data_table", "&stream_id=" + URLEncoder.encode(streamId, "UTF-8")));
  }

  public Request toRequest() {
    // Needs a mode-3 instance whose url() has been called; method, header builder and tag map come
    // from the other fields.
    HttpUrl url = (HttpUrl) portal;
    if (url == null) {
      throw new IllegalStateException("url == null");
    }
    String method = (String) user;
    Headers headers = ((Headers.Builder) password).build();
    Map tags = (LinkedHashMap) client;
    Map immutableTags;
    // Tags are copied into an unmodifiable map, so later changes to this builder do not reach the
    // built request.
    if (tags.isEmpty()) {
      immutableTags = MapsKt.emptyMap();
    } else {
      immutableTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
    }
    return new Request(url, method, headers, null, immutableTags);
  }

  public String executeApi(String action, String params) throws IOException {
    char[] trimmed = {'/'};
    String url = StringsKt.trimEnd((String) portal, trimmed) + "/player_api.php?username=" + URLEncoder.encode((String) user, "UTF-8")
        + "&password=" + URLEncoder.encode((String) this.password, "UTF-8")
        + (action.length() > 0 ? "&action=".concat(action) : "") + params;

    // A new mode-3 builder per call keeps requests from sharing headers or method.
    XtreamClient builder = new XtreamClient(3);
    builder.url(url);
    builder.method("GET", null);

    Request request = builder.toRequest();
    OkHttpClient httpClient = (OkHttpClient) client;

    // execute() blocks the calling thread; an IOException here propagates before the response
    // exists.
    Response response = httpClient.newCall(request).execute();
    String body;
    try {
      if (!response.isSuccessful()) {
        throw new IllegalStateException("Panel HTTP " + response.code());
      }
      ResponseBody responseBody = response.body();
      if (responseBody == null) {
        throw new IllegalStateException("Empty panel response");
      }
      body = responseBody.string();
    } catch (Throwable e) {
      try {
        throw e;
      } finally {
        CloseableKt.closeFinally(response, e);
      }
    }
    // By this point string() has read the whole body, so closing cannot lose data.
    CloseableKt.closeFinally(response, null);
    return body;
  }

  public JSONObject getShortEpg(String streamId) throws IOException, JSONException {
    return new JSONObject(executeApi("get_short_epg", "&stream_id=" + URLEncoder.encode(streamId, "UTF-8")));
  }

  public String seriesUrl(String id, String extension) {
    try {
      char[] trimmed = {'/'};
      // Produces portal/series/user/password/id.extension with each path part URL-encoded;
      // encoding errors escape unchecked through sneakyThrow.
      return StringsKt.trimEnd((String) portal, trimmed) + "/series/" + URLEncoder.encode((String) user, "UTF-8") + "/"
          + URLEncoder.encode((String) this.password, "UTF-8") + "/" + URLEncoder.encode(id, "UTF-8") + "." + extension;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  /**
   * Nothing to clear: decode resets its own state at the start of each call.
   */
  @Override
  public void reset() {}

  /**
   * Creates the pool once, under the lock, so concurrent callers cannot each build one.
   */
  public synchronized void executorService() {
    if (portal == null) {
      TimeUnit unit = TimeUnit.SECONDS;
      SynchronousQueue<Runnable> queue = new SynchronousQueue<>();
      String name = Util.okHttpName + " Dispatcher";
      ThreadFactory threadFactory = Util.threadFactory(name, false);
      // With no core threads and a SynchronousQueue, each task without an idle thread gets a new
      // one, and idle threads end after 60 seconds.
      portal = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, unit, queue, threadFactory);
    }
  }

  public void finished(RealCall call) {
    // Needs a default-mode instance, where client is the deque of running calls.
    ArrayDeque runningCalls = (ArrayDeque) client;
    synchronized (this) {
      if (!runningCalls.remove(call)) {
        throw new AssertionError("Call wasn't in-flight!");
      }
    }
    // Runs after the lock is released, and only once the call was found and removed.
    promoteAndExecute();
  }

  public void header(String name, String value) {
    Headers.Builder headers = (Headers.Builder) password;
    // set() replaces any existing values of that header name instead of adding another.
    headers.set(name, value);
  }

  public String liveUrl(String streamId, String extension) {
    try {
      char[] trimmed = {'/'};
      // Same layout as seriesUrl but under /live/.
      return StringsKt.trimEnd((String) portal, trimmed) + "/live/" + URLEncoder.encode((String) user, "UTF-8") + "/"
          + URLEncoder.encode((String) this.password, "UTF-8") + "/" + URLEncoder.encode(streamId, "UTF-8") + "." + extension;
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }
  }

  public void method(String method, RequestBody body) {
    if (method.length() <= 0) {
      throw new IllegalArgumentException("method.isEmpty() == true");
    }
    if (body == null) {
      // These methods require a body, while a non-null body is allowed only where
      // permitsRequestBody says so; method("GET", null) passes.
      if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH") || method.equals("PROPPATCH")
          || method.equals("REPORT")) {
        throw new IllegalArgumentException("method " + method + " must have a request body.");
      }
    } else if (!HttpMethod.permitsRequestBody(method)) {
      throw new IllegalArgumentException("method " + method + " must not have a request body.");
    }
    user = method;
  }

  public void promoteAndExecute() {
    ArrayList list = new ArrayList<>();
    // The deques in user and password are read under the instance lock; the local list is handled
    // after it is released.
    synchronized (this) {
      Iterator iterator = ((ArrayDeque) user).iterator();
      if (iterator.hasNext()) {
        if (iterator.next() != null) {
          throw new ClassCastException();
        }
        if (((ArrayDeque) password).size() < 64) {
          throw null;
        }
      }
      runningCallsCount();
    }
    if (list.size() <= 0) {
      return;
    }
    if (list.get(0) == null) {
      executorService();
      throw null;
    }
    throw new ClassCastException();
  }

  public synchronized int runningCallsCount() {
    // Counts the deques in password and client of a default-mode instance.
    return ((ArrayDeque) password).size() + ((ArrayDeque) client).size();
  }

  public JSONObject getSeriesInfo(String id) throws IOException, JSONException {
    return new JSONObject(executeApi("get_series_info", "&series_id=" + URLEncoder.encode(id, "UTF-8")));
  }

  public void url(String url) {
    // Web socket schemes are mapped to their HTTP equivalents.
    if (url.regionMatches(true, 0, "ws:", 0, 3)) {
      String rest = url.substring(3);
      url = "http:".concat(rest);
    } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
      String rest = url.substring(4);
      url = "https:".concat(rest);
    }
    // HttpUrl.get throws IllegalArgumentException for a string it cannot parse.
    portal = HttpUrl.get(url);
  }

  @Override
  public Subtitle decodeToSubtitle(byte[] data, int offset, int length) {
    // Passes this instance as the decoder for the helper to use.
    return LegacySubtitles.toSubtitle(this, data, offset, length);
  }

  /**
   * Mode 3 builds requests and mode 4 decodes subtitles; any other value sets up three empty
   * deques. portal stays null until url() or executorService() sets it.
   */
  public XtreamClient(int mode) {
    switch (mode) {
      case 3:
        client = new LinkedHashMap<>();
        this.user = "GET";
        password = new Headers.Builder();
        return;
      case 4:
        portal = new ByteReader();
        this.user = new ByteReader();
        password = new SubtitleState();
        return;
      default:
        this.user = new ArrayDeque<>();
        password = new ArrayDeque<>();
        client = new ArrayDeque<>();
        return;
    }
  }

  public XtreamClient(WindowInsetsState insets, InsetValues first, InsetValues second, InsetValues third) {
    InsetsImpl impl;
    // A null insets state falls back to the shared empty implementation.
    if (insets != null) {
      impl = InsetsImpl.from(insets);
    } else {
      impl = WindowInsetsState.EMPTY_IMPL;
    }
    portal = impl;
    this.user = first;
    this.password = second;
    this.client = third;
  }

  /**
   * All fields stay null.
   */
  public XtreamClient() {}

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so a checked exception leaves without a throws clause;
    // the RuntimeException return type lets callers write throw sneakyThrow(e).
    throw (T) thrown;
  }
}
