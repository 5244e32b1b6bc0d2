/*
 * Turns a song URL into a texture id for its YouTube thumbnail without blocking the caller.
 * getThumbnail extracts the 11-character video id and returns the registered id from CACHE when
 * there is one. Otherwise it queues one background job per key on a three-thread daemon pool. That
 * job reads a PNG from the disk cache, or downloads the hqdefault JPEG and re-encodes it as PNG,
 * then posts the bytes through execute on class_310.method_1551() to build and register the
 * texture and fill CACHE. Callers keep asking and get null until that registration has run.
 */
package dev.antigravity.modernmusicplayer.client.gui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThumbnailManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("ModernMusicPlayer-Thumb");
    /**
     * CACHE maps a normalized key to a registered texture id. PENDING marks keys whose job was
     * queued; its entries are not removed, so a key whose fetch produced nothing is not queued
     * again.
     */
    private static final Map<String, class_2960> CACHE = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> PENDING = new ConcurrentHashMap<>();
    /**
     * Takes the id after v=, youtu.be/, vi/, embed/ or shorts/, and needs exactly 11 letters,
     * digits, underscores or hyphens. For a URL containing youtu.be/abcdefghijk?t=5 the group is
     * abcdefghijk.
     */
    private static final Pattern YT_PATTERN = Pattern.compile("(?:v=|youtu\\.be/|vi/|embed/|shorts/)([a-zA-Z0-9_\\-]{11})");

    /**
     * Daemon threads, so pending thumbnail jobs do not keep the JVM running at exit.
     */
    private static final ExecutorService THUMB_EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "MMP-ThumbPool");
        t.setDaemon(true);
        return t;
    });

    public static String extractYouTubeId(String url) {
        if (url == null) return null;
        Matcher m = YT_PATTERN.matcher(url);
        return m.find() ? m.group(1) : null;
    }

    public static class_2960 getThumbnail(String songUrl) {
        if (songUrl == null || songUrl.trim().isEmpty()) {
            return null;
        }

        String ytId = extractYouTubeId(songUrl);
        if (ytId == null) {
            return null;
        }

        // The key names the cache entries, the PNG file and the texture path. For example
        // Ab-Cd_12345 becomes ab_cd_12345, so ids that differ only in case or in hyphen versus
        // underscore share one key.
        String key = ytId.toLowerCase().replace('-', '_');

        if (CACHE.containsKey(key)) {
            return CACHE.get(key);
        }

        if (!PENDING.containsKey(key)) {
            PENDING.put(key, true);

            THUMB_EXECUTOR.submit(() -> {
                try {
                    // Check local cache on disk
                    Path cacheDir = Paths.get("modernmusicplayer", "cache", "thumbs");
                    // This folder is relative to the working directory, unlike BinaryManager,
                    // which bases its folder on field_1697.
                    if (!Files.exists(cacheDir)) {
                        Files.createDirectories(cacheDir);
                    }
                    Path cachedFile = cacheDir.resolve(key + ".png");

                    byte[] pngBytes = null;
                    // A cached PNG skips the network; its bytes go straight to texture
                    // registration.
                    if (Files.exists(cachedFile)) {
                        pngBytes = Files.readAllBytes(cachedFile);
                    } else {
                        // Download thumbnail from YouTube's image CDN
                        String thumbUrl = "https://i.ytimg.com/vi/" + ytId + "/hqdefault.jpg";
                        URL u = URI.create(thumbUrl).toURL();
                        HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) ModernMusicPlayer/1.0");
                        conn.setConnectTimeout(6000);
                        conn.setReadTimeout(6000);

                        // Only HTTP 200 is decoded; other codes are logged and leave pngBytes
                        // null, so nothing is registered.
                        if (conn.getResponseCode() == 200) {
                            try (InputStream is = conn.getInputStream()) {
                                // Decode the JPEG and re-encode it as PNG
                                BufferedImage bImage = ImageIO.read(is);
                                // ImageIO.read returns null when no reader handles the data; then
                                // nothing is cached on disk or registered.
                                if (bImage != null) {
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    ImageIO.write(bImage, "PNG", baos);
                                    pngBytes = baos.toByteArray();
                                    // Save local cache copy
                                    try {
                                        // A failed disk write is ignored; the image is still
                                        // registered for this run and downloaded again in a later
                                        // run.
                                        Files.write(cachedFile, pngBytes);
                                    } catch (Exception ignored) {}
                                }
                            }
                        } else {
                            LOGGER.warn("HTTP {} fetching thumbnail: {}", conn.getResponseCode(), thumbUrl);
                        }
                    }

                    // Missing or empty bytes skip registration, so getThumbnail keeps returning
                    // null for this key.
                    if (pngBytes != null && pngBytes.length > 0) {
                        final byte[] finalPngBytes = pngBytes;
                        // Register the texture on the client thread
                        class_310.method_1551().execute(() -> {
                            try {
                                // Runs inside the posted task, not on the pool thread. CACHE.put
                                // follows method_4616, so callers never receive an id before it is
                                // registered.
                                class_1011 image = class_1011.method_49277(finalPngBytes);
                                class_2960 id = class_2960.method_60655("modernmusicplayer", "thumb_" + key);
                                class_1043 texture = new class_1043(() -> "thumb_" + key, image);
                                texture.method_4524();
                                class_310.method_1551().method_1531().method_4616(id, texture);
                                CACHE.put(key, id);
                                LOGGER.info("Successfully loaded and registered YouTube thumbnail for ID: {}", ytId);
                            } catch (Exception ex) {
                                // A decode or registration error is only logged; CACHE gets no
                                // entry for this key.
                                LOGGER.error("Failed to register NativeImage for " + key, ex);
                            }
                        });
                    }
                } catch (Exception e) {
                    LOGGER.warn("Could not fetch thumbnail for {}: {}", key, e.getMessage());
                }
            });
        }

        // Usually null on the first call for a key, because the job has only been queued.
        return CACHE.get(key);
    }
}
