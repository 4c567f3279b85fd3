/*
 * Runs XtreamClient against a loopback HttpServer that records each request's method, raw path and
 * raw query and answers with the current status and body. One test checks the requests the client
 * sends: credentials form-encoded, one action with its id per call, and the portal's trailing
 * slashes dropped. It also checks the live and series stream URLs built from the same parts. The
 * other test checks the messages for an HTTP error status, a response without a body, and a portal
 * that is neither HTTP nor HTTPS. The server's handler thread reads status and answer while the
 * test thread changes them between calls.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job E1: the panel API client against a loopback panel. */
@RunWith(RobolectricTestRunner.class)
public final class XtreamClientTest {
    /**
     * A CopyOnWriteArrayList, because the server's handler thread appends and the test thread
     * reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile int status = 200;
    private volatile String answer = "";
    private HttpServer server;

    @Before
    public void startPanel() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // Raw path and query are recorded, so the client's percent and plus encoding is
            // compared exactly as sent.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?"
                    + exchange.getRequestURI().getRawQuery());
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopPanel() {
        server.stop(0);
    }

    private String portal() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void callsThePanelApiAndBuildsStreamUrls() throws Exception {
        // The portal ends in "//", the user name has a space, and the password has "&" and "/".
        // Each case must come out encoded or trimmed.
        XtreamClient api = new XtreamClient(portal() + "//", "tv user", "p&ss/1");
        answer = "{\"epg_listings\":[{\"title\":\"TmV3cw==\"}]}";

        JSONObject epg = api.getShortEpg("101");
        assertEquals("TmV3cw==", epg.getJSONArray("epg_listings").getJSONObject(0).getString("title"));
        api.getSimpleDataTable("101");
        api.getSeriesInfo("7 1");
        // Its request, the last one recorded, carries only the credentials, with no action or id.
        assertEquals(answer, XtreamClient.executeApi$default(api, "get_live_streams", 1));

        // The space becomes "+", "&" becomes %26 and "/" becomes %2F.
        String credentials = "/player_api.php?username=tv+user&password=p%26ss%2F1";
        assertEquals(List.of(
                "GET " + credentials + "&action=get_short_epg&stream_id=101",
                "GET " + credentials + "&action=get_simple_data_table&stream_id=101",
                "GET " + credentials + "&action=get_series_info&series_id=7+1",
                "GET " + credentials), requests);
        // Stream URLs use the same encoded credentials in the path, after the portal without its
        // trailing slashes, ending in id.extension.
        assertEquals(portal() + "/live/tv+user/p%26ss%2F1/101.m3u8", api.liveUrl("101", "m3u8"));
        // The series id "7 1" is encoded as "7+1" in the path as well.
        assertEquals(portal() + "/series/tv+user/p%26ss%2F1/7+1.mkv", api.seriesUrl("7 1", "mkv"));
    }

    @Test
    public void reportsPanelErrors() throws Exception {
        XtreamClient api = new XtreamClient(portal(), "user", "pass");
        status = 404;
        assertEquals("Panel HTTP 404",
                assertThrows(IllegalStateException.class, () -> api.getShortEpg("1")).getMessage());

        status = 200;
        // The replaced client still reaches the server but hands back a response with no body.
        api.client = new BodylessClient();
        assertEquals("Empty panel response",
                assertThrows(IllegalStateException.class, () -> api.executeApi("get_series", "")).getMessage());

        // The scheme is checked when the client is built, before any request.
        assertEquals("HTTP or HTTPS portal required",
                assertThrows(IllegalArgumentException.class, () -> new XtreamClient("ftp://panel", "u", "p")).getMessage());
    }

    // OkHttp always hands a call's response a body; this client's calls reach the panel and then
    // drop it, as a response without a body.
    private static final class BodylessClient extends OkHttpClient {
        @Override
        public Call newCall(Request request) {
            // The real call does the work. The proxy forwards every method except execute
            // unchanged.
            Call call = super.newCall(request);
            return (Call) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[] {Call.class},
                    (proxy, method, args) -> {
                        if (!method.getName().equals("execute")) {
                            return method.invoke(call, args);
                        }
                        // The real response is closed by the try block, and a copy with its body
                        // set to null is returned.
                        try (Response response = call.execute()) {
                            return response.newBuilder().body(null).build();
                        }
                    });
        }
    }
}
