/*
 * Turns user input into SongData in three ways: a single URL through resolve, a search query
 * through searchYouTube, and a playlist URL through resolvePlaylist. Both list operations run the
 * executable from ClientAudioManager.getYtDlpExecutable with --flat-playlist -j and parse one JSON
 * object per output line. resolve asks YouTube's oEmbed endpoint through fetchJson and otherwise
 * classifies the URL by its shape. Each Async wrapper runs its blocking counterpart through
 * CompletableFuture.supplyAsync on the default async pool, then hands the result to the callback
 * through class_310.method_1551().execute when that returns non-null. Search results are shared
 * across threads in SEARCH_CACHE, keyed by the trimmed, lowercased query.
 */
package dev.antigravity.modernmusicplayer.audio;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.client.audio.ClientAudioManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MusicMetadataResolver {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModernMusicPlayer-Resolver");

    /**
     * Entries are only ever added. Lists go in as copies and come out as copies, so no caller
     * holds a reference to a cached list.
     */
    private static final Map<String, List<SongData>> SEARCH_CACHE = new ConcurrentHashMap<>();

    /**
     * Atajo asíncrono para resolver la URL sin bloquear el hilo principal
     */
    public static void resolveAsync(String url, Consumer<SongData> callback) {
        // When class_310.method_1551() returns non-null the callback runs through its execute
        // method; otherwise it runs directly on the pool thread that finished resolve.
        CompletableFuture.supplyAsync(() -> resolve(url))
                .thenAccept(res -> {
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        client.execute(() -> callback.accept(res));
                    } else {
                        callback.accept(res);
                    }
                });
    }

    /**
     * Atajo asíncrono para resolver búsquedas en YouTube
     */
    public static void searchYouTubeAsync(String query, int limit, Consumer<List<SongData>> callback) {
        // A cache hit skips the background task altogether, and only a non-empty cached list
        // counts as a hit. A null query goes straight to searchYouTube, which returns an empty
        // list for it.
        if (query != null) {
            String key = query.trim().toLowerCase();
            List<SongData> cached = SEARCH_CACHE.get(key);
            if (cached != null && !cached.isEmpty()) {
                class_310 client = class_310.method_1551();
                if (client != null) {
                    // Each delivery gets a fresh copy, so the callback cannot change the cached
                    // list.
                    client.execute(() -> callback.accept(new ArrayList<>(cached)));
                } else {
                    callback.accept(new ArrayList<>(cached));
                }
                return;
            }
        }

        CompletableFuture.supplyAsync(() -> searchYouTube(query, limit))
                .thenAccept(res -> {
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        client.execute(() -> callback.accept(res));
                    } else {
                        callback.accept(res);
                    }
                });
    }

    /**
     * Atajo asíncrono para extraer una playlist completa sin bloquear el hilo principal del juego.
     */
    public static void resolvePlaylistAsync(String playlistUrl, int maxSongs, Consumer<List<SongData>> callback) {
        // Same dispatch as resolveAsync, but with no cache in front.
        CompletableFuture.supplyAsync(() -> resolvePlaylist(playlistUrl, maxSongs))
                .thenAccept(res -> {
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        client.execute(() -> callback.accept(res));
                    } else {
                        callback.accept(res);
                    }
                });
    }

    /**
     * Busca vídeos en YouTube utilizando yt-dlp y devuelve una lista de los resultados encontrados.
     */
    public static List<SongData> searchYouTube(String query, int limit) {
        List<SongData> results = new ArrayList<>();
        // A blank query returns an empty list without starting a process.
        if (query == null || query.trim().isEmpty()) {
            return results;
        }

        String cacheKey = query.trim().toLowerCase();
        List<SongData> cached = SEARCH_CACHE.get(cacheKey);
        // Checked again here because searchYouTube can also be called directly, not only through
        // searchYouTubeAsync.
        if (cached != null) {
            return new ArrayList<>(cached);
        }

        try {
            String ytdlp = ClientAudioManager.getYtDlpExecutable();
            // yt-dlp search prefix. With limit 5 and query " lofi ", this builds "ytsearch5:lofi",
            // which asks for the first five matches.
            String searchQuery = "ytsearch" + limit + ":" + query.trim();

            ProcessBuilder pb = new ProcessBuilder(
                    ytdlp,
                    "--no-warnings",
                    "--flat-playlist",
                    "-j",
                    searchQuery
            );
            // Merging stderr into stdout lets one reader drain both. Error text is dropped by the
            // "{" check below, since it is not parsed as JSON.
            pb.redirectErrorStream(true);
            Process proc = pb.start();

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Only lines starting with "{" are parsed. A line that fails to parse, or has
                    // fields of unexpected types, is dropped by the empty catch and the loop
                    // carries on.
                    if (line.startsWith("{")) {
                        try {
                            JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
                            String title = obj.has("title") ? obj.get("title").getAsString() : "Sin título";
                            String channel = "YouTube";
                            // The channel is taken from "channel", then "uploader", then defaults
                            // to "YouTube"; JSON nulls are skipped.
                            if (obj.has("channel") && !obj.get("channel").isJsonNull()) {
                                channel = obj.get("channel").getAsString();
                            } else if (obj.has("uploader") && !obj.get("uploader").isJsonNull()) {
                                channel = obj.get("uploader").getAsString();
                            }

                            String url = obj.has("url") ? obj.get("url").getAsString() : "";
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                if (obj.has("id")) {
                                    url = "https://www.youtube.com/watch?v=" + obj.get("id").getAsString();
                                }
                            }

                            // Duration stays 0 when the field is absent or JSON null.
                            int duration = 0;
                            if (obj.has("duration") && !obj.get("duration").isJsonNull()) {
                                duration = obj.get("duration").getAsInt();
                            }

                            if (!url.isEmpty()) {
                                results.add(new SongData(title, channel, url, "youtube", duration));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            // Reached only after the output hits end of stream. The exit code is not checked, so
            // whatever entries were parsed are returned.
            proc.waitFor();
            if (!results.isEmpty()) {
                // Only non-empty results are cached, so a search that found nothing runs again
                // next time. The first result's URL goes to prefetchStreamUrl.
                SEARCH_CACHE.put(cacheKey, new ArrayList<>(results));
                ClientAudioManager.prefetchStreamUrl(results.get(0).url());
            }
        } catch (Exception e) {
            // A failure to start or read the process is logged, and the entries parsed before it
            // are still returned.
            LOGGER.error("YouTube search error: ", e);
        }
        return results;
    }

    /**
     * Extrae todos los vídeos de una YouTube Playlist usando yt-dlp,
     * devolviendo una lista de objetos SongData con el título y enlace original.
     */
    public static List<SongData> resolvePlaylist(String playlistUrl, int maxSongs) {
        List<SongData> results = new ArrayList<>();
        if (playlistUrl == null || playlistUrl.trim().isEmpty()) {
            return results;
        }

        try {
            String ytdlp = ClientAudioManager.getYtDlpExecutable();

            // "--" evita que la URL se interprete como opción de yt-dlp
            ProcessBuilder pb = new ProcessBuilder(
                    ytdlp,
                    "--no-warnings",
                    "--flat-playlist",
                    "-j",
                    "--",
                    playlistUrl.trim()
            );
            pb.redirectErrorStream(true);
            Process proc = pb.start();

            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()))) {
                String line;
                // Reading stops once results holds maxSongs entries: maxSongs 50 on a 200-entry
                // playlist returns the first 50. With maxSongs 0 or less, no line is read at all.
                while ((line = reader.readLine()) != null && results.size() < maxSongs) {
                    line = line.trim();
                    if (line.startsWith("{")) {
                        try {
                            JsonObject obj = JsonParser.parseString(line).getAsJsonObject();
                            // Same field handling as searchYouTube, with a different fallback
                            // title. No cache and no prefetch here.
                            String title = obj.has("title") ? obj.get("title").getAsString() : "Pista de Playlist";
                            String channel = "YouTube";
                            if (obj.has("channel") && !obj.get("channel").isJsonNull()) {
                                channel = obj.get("channel").getAsString();
                            } else if (obj.has("uploader") && !obj.get("uploader").isJsonNull()) {
                                channel = obj.get("uploader").getAsString();
                            }

                            String url = obj.has("url") ? obj.get("url").getAsString() : "";
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                if (obj.has("id")) {
                                    url = "https://www.youtube.com/watch?v=" + obj.get("id").getAsString();
                                }
                            }

                            int duration = 0;
                            if (obj.has("duration") && !obj.get("duration").isJsonNull()) {
                                duration = obj.get("duration").getAsInt();
                            }

                            if (!url.isEmpty()) {
                                results.add(new SongData(title, channel, url, "youtube", duration));
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            proc.waitFor();
        } catch (Exception e) {
            LOGGER.error("Playlist extraction error: ", e);
        }
        return results;
    }

    /**
     * Resuelve la URL de YouTube para obtener metadatos básicos o devuelve los detalles de audio directo
     */
    public static SongData resolve(String rawUrl) {
        // Blank or null input gives null rather than a SongData, so callers of resolveAsync must
        // handle a null result.
        if (rawUrl == null || rawUrl.trim().isEmpty()) {
            return null;
        }

        String url = rawUrl.trim();
        try {
            // This is a substring match, so any URL containing youtube.com or youtu.be takes the
            // oEmbed path. The whole URL is percent-encoded so that its own ? and & stay inside
            // the url parameter.
            if (url.contains("youtube.com") || url.contains("youtu.be")) {
                // Consultar oEmbed de YouTube para obtener los metadatos
                String oembedUrl = "https://www.youtube.com/oembed?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8) + "&format=json";
                JsonObject json = fetchJson(oembedUrl);

                // When fetchJson gives null or no title, control falls through to the extension
                // checks on the same URL.
                if (json != null && json.has("title")) {
                    String title = json.get("title").getAsString();
                    String author = json.has("author_name") ? json.get("author_name").getAsString() : "YouTube";

                    // Duración fija de 210 segundos (3:30)
                    return new SongData(title, author, url, "youtube", 210);
                }
            }

            // Soporte para archivos de audio directos (MP3, OGG, WAV, FLAC, M4A)
            if (url.endsWith(".mp3") || url.endsWith(".ogg") || url.endsWith(".wav") || url.endsWith(".flac") || url.endsWith(".m4a")) {
                String filename = url.substring(url.lastIndexOf('/') + 1);
                return new SongData(filename, "Direct Audio", url, "direct", 0);
            }

            // Si nada coincide, devolver transmisión genérica
            return new SongData("Transmisión de Audio", "En vivo / Web", url, "web", 0);

        } catch (Exception e) {
            // Reached only if something inside the try throws, such as reading a non-string title.
            // fetchJson handles its own errors.
            return new SongData("Audio Stream", "Desconocido", url, "stream", 0);
        }
    }

    /**
     * Returns the parsed object only for HTTP 200. Any other status, a connect or read wait over
     * 5000 ms, or a body that is not a JSON object gives null.
     */
    private static JsonObject fetchJson(String urlString) {
        try {
            URL url = URI.create(urlString).toURL();
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ModernMusicPlayer/1.0");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            if (conn.getResponseCode() == 200) {
                // JSON is UTF-8, whatever the platform's default charset.
                try (InputStreamReader reader = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
                    return JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
