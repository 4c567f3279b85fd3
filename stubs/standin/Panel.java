// Stand-in for the IPTV panel (an Xtream Codes style server), which can't be had here: player_api.php with its
// accounts, catalogues, series info and EPG, and the stream paths the app builds (/live/, /movie/, /series/,
// /timeshift/). Everything is computed from data/accounts.json, live.json, vod.json and series.json, the
// request and the current time: expiry dates and "added" times are day offsets from now, and each channel's
// programmes are its schedule laid out again from every local midnight, so there are always past, current and
// next programmes.
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import standin.StandInServer.Answer;

/**
 * Answers both kinds of request from the four JSON files read once at construction, recomputing
 * every time-dependent value from the clock on each call. api checks the credentials and the
 * account's status, then builds the catalogue, series or EPG JSON for the action. stream resolves
 * a path's credentials, id and extension to the small media bodies Media makes. Both check the
 * account again on every request, and an account counts as expired as soon as its offset expiry is
 * not after now.
 */
final class Panel {
    private static final DateTimeFormatter LISTING_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter TIMESHIFT_START = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");

    private final JSONArray accounts;
    private final JSONObject live;
    private final JSONObject vod;
    private final JSONObject series;
    private final ZoneId zone = ZoneId.systemDefault();

    Panel(Path data) throws IOException {
        try {
            accounts = read(data, "accounts.json").getJSONArray("accounts");
            live = read(data, "live.json");
            vod = read(data, "vod.json");
            series = read(data, "series.json");
        } catch (JSONException e) {
            throw new IOException("Stand-in data in " + data + ": " + e.getMessage(), e);
        }
    }

    private static JSONObject read(Path data, String name) throws IOException, JSONException {
        return new JSONObject(Files.readString(data.resolve(name)));
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private JSONObject account(String username, String password) throws JSONException {
        for (JSONObject account : StandInServer.objects(accounts)) {
            if (account.getString("username").equals(username) && account.getString("password").equals(password)) {
                return account;
            }
        }
        return null;
    }

    private static long expiry(JSONObject account, long now) throws JSONException {
        return now + account.getLong("expires_in_days") * 86400L;
    }

    /** The data's status, except that an account past its expiry date is "Expired", as a panel reports it. */
    private static String status(JSONObject account, long now) throws JSONException {
        String status = account.getString("status");
        return "Active".equals(status) && expiry(account, now) <= now ? "Expired" : status;
    }

    private static String added(JSONObject item, long now) throws JSONException {
        return String.valueOf(now - item.getLong("added_days_ago") * 86400L);
    }

    Answer api(Map<String, String> query, String base) throws JSONException {
        long now = now();
        JSONObject account = account(query.get("username"), query.get("password"));
        if (account == null) {
            return Answer.json(new JSONObject().put("user_info", new JSONObject().put("auth", 0)));
        }
        String status = status(account, now);
        String action = query.getOrDefault("action", "");
        if (action.isEmpty()) {
            // active_cons is fixed at "0" here, where a panel reports the account's open
            // connections, and stream never counts connections against max_connections.
            JSONObject user = new JSONObject()
                    .put("username", account.getString("username"))
                    .put("auth", 1)
                    .put("status", status)
                    .put("exp_date", String.valueOf(expiry(account, now)))
                    .put("active_cons", "0")
                    .put("max_connections", String.valueOf(account.getInt("max_connections")));
            return Answer.json(new JSONObject().put("user_info", user));
        }
        if (!"Active".equals(status)) {
            return Answer.error(403, "Account " + status);
        }
        switch (action) {
            case "get_live_categories":
                return Answer.json(live.getJSONArray("categories"));
            case "get_vod_categories":
                return Answer.json(vod.getJSONArray("categories"));
            case "get_series_categories":
                return Answer.json(series.getJSONArray("categories"));
            case "get_live_streams": {
                JSONArray streams = new JSONArray();
                int num = 0;
                for (JSONObject channel : StandInServer.objects(live.getJSONArray("channels"))) {
                    num++;
                    streams.put(channel(channel, num, base));
                }
                return Answer.json(streams);
            }
            case "get_vod_streams": {
                JSONArray streams = new JSONArray();
                for (JSONObject movie : StandInServer.objects(vod.getJSONArray("movies"))) {
                    streams.put(new JSONObject()
                            .put("name", movie.getString("name"))
                            .put("stream_id", movie.getInt("stream_id"))
                            .put("stream_icon", base + "/images/movie.png")
                            .put("rating", String.valueOf(movie.getDouble("rating")))
                            .put("added", added(movie, now))
                            .put("category_id", movie.getString("category_id"))
                            .put("container_extension", movie.getString("container_extension"))
                            .put("duration", duration(movie.getLong("duration_secs"))));
                }
                return Answer.json(streams);
            }
            case "get_series": {
                JSONArray list = new JSONArray();
                for (JSONObject show : StandInServer.objects(series.getJSONArray("series"))) {
                    list.put(seriesInfo(show, base, now).put("series_id", show.getInt("series_id")));
                }
                return Answer.json(list);
            }
            case "get_series_info":
                return Answer.json(seriesDetails(find(series.getJSONArray("series"), "series_id", query.get("series_id")), base, now));
            case "get_short_epg":
            case "get_simple_data_table": {
                JSONObject channel = find(live.getJSONArray("channels"), "stream_id", query.get("stream_id"));
                JSONArray listings = new JSONArray();
                if (channel != null) {
                    // The short EPG is the panel's default four programmes from the one on air.
                    boolean table = action.equals("get_simple_data_table");
                    for (JSONObject listing : listings(channel, now, table ? channel.optInt("tv_archive_duration", 0) : 0)) {
                        // A panel's get_short_epg also takes a limit parameter; this stub ignores
                        // it and always stops at four programmes that have not yet ended.
                        if (table || listings.length() < 4 && Long.parseLong(listing.getString("stop_timestamp")) > now) {
                            listings.put(listing);
                        }
                    }
                }
                return Answer.json(new JSONObject().put("epg_listings", listings));
            }
            default:
                return Answer.error(400, "Unknown action " + action);
        }
    }

    private static JSONObject find(JSONArray items, String idKey, String id) throws JSONException {
        for (JSONObject item : StandInServer.objects(items)) {
            if (item.get(idKey).toString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject channel(JSONObject channel, int num, String base) throws JSONException {
        int archiveDays = channel.optInt("tv_archive_duration", 0);
        return new JSONObject()
                .put("num", num)
                .put("name", channel.getString("name"))
                .put("stream_id", channel.getInt("stream_id"))
                .put("stream_icon", base + "/images/live.png")
                .put("category_id", channel.getString("category_id"))
                .put("tv_archive", archiveDays > 0 ? 1 : 0)
                .put("tv_archive_duration", archiveDays);
    }

    private static JSONObject seriesInfo(JSONObject show, String base, long now) throws JSONException {
        return new JSONObject()
                .put("name", show.getString("name"))
                .put("cover", base + "/images/series.png")
                .put("plot", show.getString("plot"))
                .put("last_modified", added(show, now))
                .put("rating", String.valueOf(show.getDouble("rating")))
                .put("category_id", show.getString("category_id"));
    }

    /** get_series_info: info and the episodes by season number; both empty for an id it does not hold. */
    private JSONObject seriesDetails(JSONObject show, String base, long now) throws JSONException {
        JSONObject episodes = new JSONObject();
        if (show == null) {
            return new JSONObject().put("info", new JSONObject()).put("episodes", episodes);
        }
        JSONObject data = show.getJSONObject("seasons");
        for (String season : (Iterable<String>) data::keys) {
            JSONArray list = new JSONArray();
            int number = 0;
            for (JSONObject episode : StandInServer.objects(data.getJSONArray(season))) {
                number++;
                long seconds = episode.getLong("duration_secs");
                list.put(new JSONObject()
                        .put("id", episode.getString("id"))
                        .put("episode_num", number)
                        .put("title", episode.getString("title"))
                        .put("container_extension", show.getString("container_extension"))
                        .put("info", new JSONObject()
                                .put("movie_image", base + "/images/episode.png")
                                .put("plot", "")
                                .put("duration", duration(seconds)))
                        .put("season", Integer.parseInt(season)));
            }
            episodes.put(season, list);
        }
        return new JSONObject().put("info", seriesInfo(show, base, now)).put("episodes", episodes);
    }

    /**
     * The channel's schedule laid out from local midnight pastDays days back to the end of tomorrow, each day
     * starting the schedule again at midnight (the last programme of a day is cut there).
     */
    private List<JSONObject> listings(JSONObject channel, long now, int pastDays) throws JSONException {
        List<JSONObject> listings = new ArrayList<>();
        JSONArray schedule = live.getJSONObject("schedules").getJSONArray(channel.getString("schedule"));
        LocalDate today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
        for (LocalDate day = today.minusDays(pastDays); !day.isAfter(today.plusDays(1)); day = day.plusDays(1)) {
            long start = day.atStartOfDay(zone).toEpochSecond();
            long dayEnd = day.plusDays(1).atStartOfDay(zone).toEpochSecond();
            for (int slot = 0; start < dayEnd; slot++) {
                JSONArray programme = schedule.getJSONArray(slot % schedule.length());
                long stop = Math.min(start + programme.getLong(1) * 60L, dayEnd);
                listings.add(new JSONObject()
                        .put("title", base64(programme.getString(0)))
                        .put("start", time(start))
                        .put("end", time(stop))
                        .put("start_timestamp", String.valueOf(start))
                        .put("stop_timestamp", String.valueOf(stop)));
                start = stop;
            }
        }
        return listings;
    }

    /** The archive reaches back to local midnight archiveDays days ago, as whole calendar days. */
    private long archiveStart(LocalDate today, int archiveDays) {
        return today.minusDays(archiveDays).atStartOfDay(zone).toEpochSecond();
    }

    private String time(long epochSeconds) {
        return LISTING_TIME.format(Instant.ofEpochSecond(epochSeconds).atZone(zone));
    }

    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String duration(long seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600L, seconds / 60L % 60L, seconds % 60L);
    }

    /**
     * A stream path: /live/u/p/{id}.ts|m3u8, /movie/u/p/{id}.{ext} (and the HLS movie's variant playlist,
     * /movie/u/p/{id}/video.m3u8), /series/u/p/{episode}.{ext}, /timeshift/u/p/{minutes}/{start}/{id}.ts.
     * 404 for credentials, ids or extensions it does not hold; 403 for an account that is not active.
     */
    Answer stream(String[] parts) throws JSONException {
        Answer notFound = Answer.error(404, "Not found");
        if (parts.length < 4) {
            return notFound;
        }
        long now = now();
        JSONObject account = account(parts[1], parts[2]);
        if (account == null) {
            return notFound;
        }
        if (!"Active".equals(status(account, now))) {
            return Answer.error(403, "Account " + status(account, now));
        }
        String file = parts[parts.length - 1];
        int dot = file.lastIndexOf('.');
        if (dot <= 0) {
            return notFound;
        }
        String name = file.substring(0, dot);
        String extension = file.substring(dot + 1);
        switch (parts[0]) {
            case "live": {
                JSONObject channel = find(live.getJSONArray("channels"), "stream_id", name);
                if (channel == null || parts.length != 4) {
                    return notFound;
                }
                if (extension.equals("ts")) {
                    return Media.transportStream(channel.getInt("stream_id"));
                }
                return extension.equals("m3u8") ? Media.livePlaylist(name, now) : notFound;
            }
            case "movie": {
                JSONObject movie = find(vod.getJSONArray("movies"), "stream_id", parts.length == 4 ? name : parts[3]);
                if (movie == null || parts.length > 5) {
                    return notFound;
                }
                long seconds = movie.getLong("duration_secs");
                boolean hls = movie.getString("container_extension").equals("m3u8");
                if (parts.length == 5) {
                    return hls && file.equals("video.m3u8") ? Media.videoPlaylist(seconds) : notFound;
                }
                if (!extension.equals(movie.getString("container_extension"))) {
                    return notFound;
                }
                return hls ? Media.masterPlaylist(movie) : Media.mp4(seconds);
            }
            case "series": {
                if (parts.length != 4) {
                    return notFound;
                }
                for (JSONObject show : StandInServer.objects(series.getJSONArray("series"))) {
                    JSONObject seasons = show.getJSONObject("seasons");
                    for (String season : (Iterable<String>) seasons::keys) {
                        JSONObject episode = find(seasons.getJSONArray(season), "id", name);
                        if (episode != null) {
                            return extension.equals(show.getString("container_extension")) ? Media.mp4(episode.getLong("duration_secs")) : notFound;
                        }
                    }
                }
                return notFound;
            }
            case "timeshift": {
                // The archive holds what was aired between its start and now, so a replay ends at now at the latest.
                JSONObject channel = find(live.getJSONArray("channels"), "stream_id", name);
                if (parts.length != 6 || channel == null || channel.optInt("tv_archive_duration", 0) <= 0 || !extension.equals("ts")
                        || !parts[3].matches("\\d{1,6}")) {
                    return notFound;
                }
                long start;
                try {
                    start = LocalDateTime.parse(parts[4], TIMESHIFT_START).atZone(zone).toEpochSecond();
                } catch (DateTimeParseException e) {
                    return notFound;
                }
                LocalDate today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
                long minutes = Long.parseLong(parts[3]);
                if (minutes <= 0 || start < archiveStart(today, channel.getInt("tv_archive_duration")) || start >= now) {
                    return notFound;
                }
                return Media.mp4(Math.min(minutes * 60L, now - start));
            }
            default:
                return notFound;
        }
    }
}
