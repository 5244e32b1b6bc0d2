package dev.antigravity.modernmusicplayer.client.audio;

import dev.antigravity.modernmusicplayer.ModernMusicPlayer;
import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.item.BoomboxItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientAudioManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModernMusicPlayer-Audio");

    // Map world boombox BlockPos -> Active Audio Player
    private final Map<class_2338, AudioPlayerThread> activeWorldPlayers = new ConcurrentHashMap<>();

    // Map player entity UUID -> Active Audio Player (for active play state)
    private final Map<UUID, AudioPlayerThread> activeEntityPlayers = new ConcurrentHashMap<>();

    // Debouncing/fault-tolerance ticks for chunk-loading air detection
    private final Map<class_2338, Integer> worldAirTicks = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> entityMissingBoomboxTicks = new ConcurrentHashMap<>();

    // Individual volumes per Boombox Block
    private final Map<class_2338, Float> boomboxVolumes = new ConcurrentHashMap<>();

    // Individual volumes per Boombox Item holder
    private final Map<UUID, Float> entityBoomboxVolumes = new ConcurrentHashMap<>();

    // Local single slot for active local preview player (Laptop)
    private AudioPlayerThread localPreviewPlayer = null;

    // Global volume settings persisted in volume.properties
    private static float boomboxVolume = 1.0f;
    private static float laptopVolume = 1.0f;
    private static boolean volumeConfigLoaded = false;

    // Cached external binary paths
    private static String cachedYtDlp = null;
    private static String cachedFfmpeg = null;

    // ===================== STREAM URL TTL CACHE =====================
    // Caches resolved YouTube/Spotify→YouTube stream URLs to avoid re-running yt-dlp
    // Key: trimmed input URL, Value: { resolvedStreamUrl, expirationTimestamp }
    private record CachedStream(String streamUrl, long expiresAt) {}
    private static final Map<String, CachedStream> STREAM_CACHE = new ConcurrentHashMap<>();
    /**
     * 4 h = 14,400,000 ms.
     */
    private static final long CACHE_TTL_MS = 4 * 60 * 60 * 1000L; // 4 hours

    /**
     * Returns a cached stream URL if available and not expired, null otherwise.
     */
    public static String getCachedStreamUrl(String inputUrl) {
        if (inputUrl == null) return null;
        CachedStream cached = STREAM_CACHE.get(inputUrl);
        if (cached != null) {
            if (System.currentTimeMillis() < cached.expiresAt) {
                return cached.streamUrl;
            } else {
                // Expired entries are evicted lazily on read. Entries that are never read again
                // stay in the map.
                STREAM_CACHE.remove(inputUrl); // Expired
            }
        }
        return null;
    }

    /**
     * Stores a resolved stream URL in the cache.
     */
    public static void putCachedStreamUrl(String inputUrl, String streamUrl) {
        if (inputUrl == null || streamUrl == null) return;
        STREAM_CACHE.put(inputUrl, new CachedStream(streamUrl, System.currentTimeMillis() + CACHE_TTL_MS));
    }

    /**
     * Pre-resolves the stream URL for a given song in a background thread.
     */
    public static void prefetchStreamUrl(String url) {
        if (url == null || url.trim().isEmpty()) return;
        // If already cached, skip
        if (getCachedStreamUrl(url) != null) return;
        // The result is not used here. The call only warms STREAM_CACHE and swallows failures
        // inside resolveStreamUrl.
        CompletableFuture.runAsync(() -> resolveStreamUrl(url));
    }

    /**
     * Resolves a YouTube/Spotify input URL into a direct audio stream URL.
     * Uses the cache first, then runs yt-dlp if needed.
     */
    public static String resolveStreamUrl(String inputUrl) {
        if (inputUrl == null || inputUrl.trim().isEmpty()) return null;
        String rawUrl = inputUrl.trim();

        // Check cache first
        String cached = getCachedStreamUrl(rawUrl);
        if (cached != null) {
            return cached;
        }

        boolean isYouTube = rawUrl.contains("youtube.com") || rawUrl.contains("youtu.be");
        boolean isSpotify = rawUrl.contains("spotify.com");

        // Only YouTube and Spotify hosts go through yt-dlp. Any other string is returned as is and
        // not cached.
        if (!isYouTube && !isSpotify) {
            // Direct URL — no resolution needed
            return rawUrl;
        }

        try {
            String ytdlp = getYtDlpExecutable();
            // "--" ends the option list so a URL starting with "-" cannot be read as a yt-dlp
            // option. "ba/b" takes best audio, else the best combined format.
            ProcessBuilder ytdlpPb = new ProcessBuilder(ytdlp, "--no-playlist", "--no-warnings", "--prefer-free-formats", "-g", "-f", "ba/b", "--", rawUrl);
            ytdlpPb.redirectErrorStream(true);
            Process proc = ytdlpPb.start();

            String streamUrl = null;
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(proc.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Only the first line that looks like a URL is used. With stderr merged, error
                    // text is skipped and yields null.
                    if (line.startsWith("http://") || line.startsWith("https://")) {
                        streamUrl = line;
                        break;
                    }
                }
            }

            // The process is destroyed after the first URL is read, so any further output is
            // discarded.
            try { proc.destroy(); } catch (Exception ignored) {}

            if (streamUrl != null) {
                putCachedStreamUrl(rawUrl, streamUrl);
                return streamUrl;
            }
        } catch (Exception e) {
            LOGGER.error("Failed to extract stream URL for: {}", rawUrl, e);
        }

        return null;
    }

    // Lazy load volume config file
    private static synchronized void ensureConfigLoaded() {
        if (!volumeConfigLoaded) {
            // The flag is set before reading, so a missing or malformed file is never retried and
            // defaults of 1.0 stay in use.
            volumeConfigLoaded = true;
            try {
                Path p = Paths.get("modernmusicplayer", "volume.properties");
                if (Files.exists(p)) {
                    Properties props = new Properties();
                    try (InputStream is = Files.newInputStream(p)) {
                        props.load(is);
                        boomboxVolume = Float.parseFloat(props.getProperty("boomboxVolume", "1.0"));
                        laptopVolume = Float.parseFloat(props.getProperty("laptopVolume", "1.0"));
                    }
                }
            } catch (Exception ignored) {}
        }
    }

    public static float getBoomboxVolume() {
        ensureConfigLoaded();
        return boomboxVolume;
    }

    public static void setBoomboxVolume(float vol) {
        ensureConfigLoaded();
        // Clamped to 0..1 and written to disk on every change.
        boomboxVolume = Math.max(0.0f, Math.min(1.0f, vol));
        saveVolumeConfig();
    }

    public void setBoomboxVolume(class_2338 pos, float vol) {
        if (pos != null) {
            // Stored under method_10062's result while other lookups use pos directly. Keys match
            // only because BlockPos compares by coordinates.
            boomboxVolumes.put(pos.method_10062(), Math.max(0.0f, Math.min(1.0f, vol)));
        }
    }

    public float getBoomboxVolume(class_2338 pos) {
        // Both the null position and an unknown position fall back to 0.8.
        if (pos == null) return 0.8f; // Default sensible volume
        return boomboxVolumes.getOrDefault(pos, 0.8f);
    }

    public void setEntityBoomboxVolume(UUID uuid, float vol) {
        if (uuid != null) {
            entityBoomboxVolumes.put(uuid, Math.max(0.0f, Math.min(1.0f, vol)));
        }
    }

    public float getEntityBoomboxVolume(UUID uuid) {
        if (uuid == null) return 0.8f;
        return entityBoomboxVolumes.getOrDefault(uuid, 0.8f);
    }

    public static float getLaptopVolume() {
        ensureConfigLoaded();
        return laptopVolume;
    }

    public static void setLaptopVolume(float vol) {
        ensureConfigLoaded();
        laptopVolume = Math.max(0.0f, Math.min(1.0f, vol));
        saveVolumeConfig();
    }

    private static void saveVolumeConfig() {
        try {
            Path dir = Paths.get("modernmusicplayer");
            if (!Files.exists(dir)) {
                Files.createDirectories(dir);
            }
            Path p = dir.resolve("volume.properties");
            Properties props = new Properties();
            props.setProperty("boomboxVolume", String.valueOf(boomboxVolume));
            props.setProperty("laptopVolume", String.valueOf(laptopVolume));
            try (OutputStream os = Files.newOutputStream(p)) {
                props.store(os, "ModernMusicPlayer Volume Settings");
            }
        } catch (Exception ignored) {}
    }

    // Play the song at the given world Boombox position natively (with custom initial or quick seek offset)
    public void playAtPos(class_2338 pos, SongData song, int offsetSeconds, float volume) {
        setBoomboxVolume(pos, volume);
        playAtPos(pos, song, offsetSeconds);
    }

    public void playAtPos(class_2338 pos, SongData song, int offsetSeconds) {
        // Any earlier stream at this position is stopped before the new one is stored, so one
        // position holds at most one player.
        stopAtPos(pos); // Stop existing streams at this position

        // Action bar notification for the local player if close enough
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            double distSq = client.field_1724.method_5707(pos.method_46558());
            // 1024 is the squared distance of 32 blocks.
            if (distSq < 1024.0) { // within 32 blocks
                client.field_1724.method_7353(class_2561.method_43470("📻 Boombox reproduciendo: " + song.title() + " - " + song.artist()).method_27694(s -> s.method_36139(0x98C379)), true);
            }
        }

        // The callbacks capture pos. onFinished runs only when the thread ends by itself; a thread
        // stopped from outside leaves alone whatever newer player is now at pos.
        AudioPlayerThread player = new AudioPlayerThread(song, offsetSeconds, () -> calculateWorldVolume(pos), () -> stopAtPos(pos));
        activeWorldPlayers.put(pos, player);
        player.start();
    }

    public void playAtPos(class_2338 pos, SongData song) {
        playAtPos(pos, song, 0);
    }

    public void stopAtPos(class_2338 pos) {
        worldAirTicks.remove(pos);
        AudioPlayerThread player = activeWorldPlayers.remove(pos);
        if (player != null) {
            player.stopPlayback();
        }
    }

    public void pauseAtPos(class_2338 pos) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        if (player != null) {
            player.pausePlayback();
        }
    }

    public void resumeAtPos(class_2338 pos, SongData song, int offsetSeconds) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        // A thread that has already died is not resumed. A fresh stream starts at the given offset
        // using the stored per-block volume.
        if (player != null && player.isAlive()) {
            player.resumePlayback();
        } else if (song != null && !song.isEmpty()) {
            playAtPos(pos, song, offsetSeconds, getBoomboxVolume(pos));
        }
    }

    public void togglePauseAtPos(class_2338 pos) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        if (player != null) {
            player.togglePause();
        }
    }

    public void seekAtPos(class_2338 pos, int seconds) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        if (player != null) {
            player.seekTo(seconds);
        }
    }

    public void fastForwardAtPos(class_2338 pos, int seconds) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        if (player != null) {
            player.seekTo(player.getCurrentPositionSeconds() + seconds);
        }
    }

    public void rewindAtPos(class_2338 pos, int seconds) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        if (player != null) {
            player.seekTo(Math.max(0, player.getCurrentPositionSeconds() - seconds));
        }
    }

    public int getPositionAtPos(class_2338 pos) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        return player != null ? player.getCurrentPositionSeconds() : 0;
    }

    public int getDurationAtPos(class_2338 pos) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        return player != null ? player.getTotalDurationSeconds() : 0;
    }

    public boolean isPlayingAtPos(class_2338 pos) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        return player != null && player.isAlive() && !player.isPaused();
    }

    public boolean isPausedAtPos(class_2338 pos) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        return player != null && player.isPaused();
    }

    public SongData getSongAtPos(class_2338 pos) {
        AudioPlayerThread player = activeWorldPlayers.get(pos);
        return player != null ? player.getSong() : null;
    }

    // Play the song spatially attached to an entity (e.g. portable player)
    public void playOnEntity(UUID entityUuid, SongData song, int offsetSeconds, float volume) {
        setEntityBoomboxVolume(entityUuid, volume);
        playOnEntity(entityUuid, song, offsetSeconds);
    }

    public void playOnEntity(UUID entityUuid, SongData song, int offsetSeconds) {
        stopOnEntity(entityUuid);

        // Send message to client about portable boombox play
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null && client.field_1724.method_5667().equals(entityUuid)) {
            client.field_1724.method_7353(class_2561.method_43470("📻 Boombox portátil sonando: " + song.title()).method_27694(s -> s.method_36139(0x98C379)), true);
        }

        AudioPlayerThread player = new AudioPlayerThread(song, offsetSeconds, () -> calculateEntityVolume(entityUuid), () -> stopOnEntity(entityUuid));
        activeEntityPlayers.put(entityUuid, player);
        player.start();
    }

    public void playOnEntity(UUID entityUuid, SongData song) {
        playOnEntity(entityUuid, song, 0);
    }

    public void stopOnEntity(UUID entityUuid) {
        entityMissingBoomboxTicks.remove(entityUuid);
        AudioPlayerThread player = activeEntityPlayers.remove(entityUuid);
        if (player != null) {
            player.stopPlayback();
        }
    }

    public void pauseOnEntity(UUID entityUuid) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        if (player != null) {
            player.pausePlayback();
        }
    }

    public void resumeOnEntity(UUID entityUuid, SongData song, int offsetSeconds) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        if (player != null && player.isAlive()) {
            player.resumePlayback();
        } else if (song != null && !song.isEmpty()) {
            playOnEntity(entityUuid, song, offsetSeconds, getEntityBoomboxVolume(entityUuid));
        }
    }

    public void togglePauseOnEntity(UUID entityUuid) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        if (player != null) {
            player.togglePause();
        }
    }

    public void seekOnEntity(UUID entityUuid, int seconds) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        if (player != null) {
            player.seekTo(seconds);
        }
    }

    public void fastForwardOnEntity(UUID entityUuid, int seconds) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        if (player != null) {
            player.seekTo(player.getCurrentPositionSeconds() + seconds);
        }
    }

    public void rewindOnEntity(UUID entityUuid, int seconds) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        if (player != null) {
            player.seekTo(Math.max(0, player.getCurrentPositionSeconds() - seconds));
        }
    }

    public int getPositionOnEntity(UUID entityUuid) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        return player != null ? player.getCurrentPositionSeconds() : 0;
    }

    public int getDurationOnEntity(UUID entityUuid) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        return player != null ? player.getTotalDurationSeconds() : 0;
    }

    public boolean isPlayingOnEntity(UUID entityUuid) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        return player != null && player.isAlive() && !player.isPaused();
    }

    public boolean isPausedOnEntity(UUID entityUuid) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        return player != null && player.isPaused();
    }

    public SongData getSongOnEntity(UUID entityUuid) {
        AudioPlayerThread player = activeEntityPlayers.get(entityUuid);
        return player != null ? player.getSong() : null;
    }

    // =========================================================================
    // AUDIO TRANSFER SYSTEMS: Seamless Exchange between Static and Carried
    // =========================================================================
    public void transferAudioFromPosToEntity(class_2338 fromPos, UUID toEntityUuid, SongData fallbackSong, int offsetSeconds) {
        worldAirTicks.remove(fromPos);
        // The target is cleared first so a stream already on the entity can't overlap the
        // transferred one.
        stopOnEntity(toEntityUuid); // clear target immediately to prevent audio conflicts
        
        // Extract the AudioPlayerThread currently at fromPos
        AudioPlayerThread existing = activeWorldPlayers.remove(fromPos);
        // When nothing is at the exact position, the first stream within 4 blocks is taken
        // instead. The map has no order, so which one is taken is arbitrary.
        if (existing == null) {
            // Look for active sounds in a wider radius to account for potential breaking delays
            for (Map.Entry<class_2338, AudioPlayerThread> entry : activeWorldPlayers.entrySet()) {
                if (entry.getKey().method_19771(fromPos, 4.0)) {
                    existing = entry.getValue();
                    activeWorldPlayers.remove(entry.getKey());
                    break;
                }
            }
        }

        if (existing != null && existing.isAlive()) {
            LOGGER.info("Transferring active audio stream seamlessly from {} to entity {}", fromPos, toEntityUuid);
            // The running thread is reused without restarting FFmpeg. Only its volume source and
            // completion callback are rebound, so playback continues without a gap.
            existing.setVolumeSupplier(() -> calculateEntityVolume(toEntityUuid));
            existing.setOnFinished(() -> stopOnEntity(toEntityUuid));
            activeEntityPlayers.put(toEntityUuid, existing);
        } else if (fallbackSong != null && !fallbackSong.isEmpty()) {
            LOGGER.info("Starting fresh audio for entity {} (transfer fallback)", toEntityUuid);
            // Cleanup any stragglers within 4 block range
            Iterator<Map.Entry<class_2338, AudioPlayerThread>> it = activeWorldPlayers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<class_2338, AudioPlayerThread> entry = it.next();
                if (entry.getKey().method_19771(fromPos, 4.0)) {
                    AudioPlayerThread straggler = entry.getValue();
                    it.remove();
                    if (straggler != null) straggler.stopPlayback();
                }
            }
            playOnEntity(toEntityUuid, fallbackSong, offsetSeconds);
        }
    }

    public void transferAudioFromEntityToPos(UUID fromEntityUuid, class_2338 toPos, SongData fallbackSong, int offsetSeconds) {
        stopAtPos(toPos); // clear target block sounds immediately
        worldAirTicks.remove(toPos);
        
        // Extract the AudioPlayerThread currently attached to fromEntityUuid
        AudioPlayerThread existing = activeEntityPlayers.remove(fromEntityUuid);
        if (existing != null && existing.isAlive()) {
            LOGGER.info("Transferring active audio stream seamlessly from entity {} to pos {}", fromEntityUuid, toPos);
            existing.setVolumeSupplier(() -> calculateWorldVolume(toPos));
            existing.setOnFinished(() -> stopAtPos(toPos));
            activeWorldPlayers.put(toPos, existing);
        } else if (fallbackSong != null && !fallbackSong.isEmpty()) {
            LOGGER.info("Starting fresh audio for pos {} (transfer fallback)", toPos);
            playAtPos(toPos, fallbackSong, offsetSeconds);
        }
    }

    // Local preview playback (Laptop / 📓)
    public void playLocal(SongData song) {
        // Only one local preview stream exists at a time. Starting another stops the previous one
        // first.
        stopLocal(); // Only 1 local preview stream allowed at once!

        // Notify player on action bar
        class_310 client = class_310.method_1551();
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470("🎧 Canaimita reproduciendo: " + song.title()).method_27694(s -> s.method_36139(0x61AFEF)), true);
        }

        // stopLocal as onFinished runs only when the preview ends by itself, so a stopped preview
        // never clears a newer one.
        localPreviewPlayer = new AudioPlayerThread(song, this::calculateLocalVolume, this::stopLocal);
        localPreviewPlayer.start();
    }

    public void stopLocal() {
        if (localPreviewPlayer != null) {
            localPreviewPlayer.stopPlayback();
            localPreviewPlayer = null;
        }
    }

    public void togglePauseLocal() {
        if (localPreviewPlayer != null) {
            localPreviewPlayer.togglePause();
        }
    }

    public void seekLocal(int seconds) {
        if (localPreviewPlayer != null) {
            localPreviewPlayer.seekTo(seconds);
        }
    }

    public void fastForwardLocal(int seconds) {
        if (localPreviewPlayer != null) {
            localPreviewPlayer.seekTo(localPreviewPlayer.getCurrentPositionSeconds() + seconds);
        }
    }

    public void rewindLocal(int seconds) {
        if (localPreviewPlayer != null) {
            localPreviewPlayer.seekTo(Math.max(0, localPreviewPlayer.getCurrentPositionSeconds() - seconds));
        }
    }

    public int getLocalPosition() {
        return localPreviewPlayer != null ? localPreviewPlayer.getCurrentPositionSeconds() : 0;
    }

    public int getLocalDuration() {
        return localPreviewPlayer != null ? localPreviewPlayer.getTotalDurationSeconds() : 0;
    }

    public boolean isLocalPlaying() {
        return localPreviewPlayer != null && localPreviewPlayer.isAlive() && !localPreviewPlayer.isPaused();
    }

    public boolean isLocalPaused() {
        return localPreviewPlayer != null && localPreviewPlayer.isPaused();
    }

    public SongData getLocalActiveSong() {
        return localPreviewPlayer != null ? localPreviewPlayer.getSong() : null;
    }

    public void tick() {
        class_310 client = class_310.method_1551();
        // With no local player (left the world), every block and entity stream is stopped and all
        // debounce state cleared. The local preview is left untouched.
        if (client.field_1724 == null) {
            activeEntityPlayers.values().forEach(AudioPlayerThread::stopPlayback);
            activeEntityPlayers.clear();
            activeWorldPlayers.values().forEach(AudioPlayerThread::stopPlayback);
            activeWorldPlayers.clear();
            worldAirTicks.clear();
            entityMissingBoomboxTicks.clear();
            return;
        }

        UUID myUuid = client.field_1724.method_5667();

        // 1. Validation for in-progress entity audio (if we are holding a playing Boombox)
        if (activeEntityPlayers.containsKey(myUuid)) {
            boolean hasPlayingBoombox = false;
            
            // Scan inventory for a playing boombox
            for (int i = 0; i < client.field_1724.method_31548().method_5439(); i++) {
                class_1799 stack = client.field_1724.method_31548().method_5438(i);
                if (stack.method_31574(ModernMusicPlayer.BOOMBOX_ITEM)) {
                    if (BoomboxItem.getData(stack).playing()) {
                        hasPlayingBoombox = true;
                        break;
                    }
                }
            }
            
            // Also check the off-hand slot
            if (!hasPlayingBoombox && client.field_1724.method_6079().method_31574(ModernMusicPlayer.BOOMBOX_ITEM)) {
                if (BoomboxItem.getData(client.field_1724.method_6079()).playing()) {
                    hasPlayingBoombox = true;
                }
            }
            
            if (!hasPlayingBoombox) {
                int missingTicks = entityMissingBoomboxTicks.getOrDefault(myUuid, 0) + 1;
                // The handheld stream is cut only after 6 consecutive client ticks without a
                // playing boombox in the inventory or off-hand. This tolerates brief inventory
                // sync gaps, such as moving the item between slots.
                if (missingTicks >= 6) { // 6 ticks ~ 300ms sync fault tolerance
                    LOGGER.info("Player dropped or no longer has playing boombox in inventory. Cutting handheld audio immediately.");
                    stopOnEntity(myUuid);
                    entityMissingBoomboxTicks.remove(myUuid);
                } else {
                    entityMissingBoomboxTicks.put(myUuid, missingTicks);
                }
            } else {
                entityMissingBoomboxTicks.remove(myUuid);
            }
        }

        // 2. Validation for in-progress world BlockPos streams
        if (client.field_1687 != null && !activeWorldPlayers.isEmpty()) {
            Iterator<Map.Entry<class_2338, AudioPlayerThread>> it = activeWorldPlayers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<class_2338, AudioPlayerThread> entry = it.next();
                class_2338 pos = entry.getKey();
                
                // Confirm if the target BlockState is still an active boombox block
                if (!client.field_1687.method_8320(pos).method_27852(ModernMusicPlayer.BOOMBOX_BLOCK)) {
                    int airTicks = worldAirTicks.getOrDefault(pos, 0) + 1;
                    // If the position is "air" for more than 15 consecutive client ticks, treat boombox as genuinely destroyed
                    if (airTicks > 15) { // 15 ticks (0.75 seconds) debounce delay
                        LOGGER.info("Boombox at {} was destroyed; stopping audio playback.", pos);
                        worldAirTicks.remove(pos);
                        AudioPlayerThread player = entry.getValue();
                        // Removal goes through the iterator so the map entry goes before
                        // stopPlayback runs, and onFinished then finds nothing to remove.
                        it.remove();
                        if (player != null) {
                            player.stopPlayback();
                        }
                    } else {
                        worldAirTicks.put(pos, airTicks);
                    }
                } else {
                    // Boombox is confirmed active and present, reset air debounce ticks
                    worldAirTicks.remove(pos);
                }
            }
        }
    }

    // Volume Calculation Engine factoring Minecraft Sound Options (MASTER and RECORDS)
    private float calculateLocalVolume() {
        class_310 client = class_310.method_1551();
        // Without options the laptop volume is used alone, unscaled by the game's master and
        // records levels.
        if (client == null || client.field_1690 == null) return getLaptopVolume();
        // Vanilla Setting: Local audio is controlled by Master and Records
        float master = client.field_1690.method_71978(class_3419.field_15250);
        float records = client.field_1690.method_71978(class_3419.field_15247);
        return Math.max(0.0f, Math.min(1.0f, getLaptopVolume() * master * records));
    }

    private float calculateWorldVolume(class_2338 pos) {
        class_310 client = class_310.method_1551();
        // With no player or options, world streams go silent instead of falling back to the slider
        // volume.
        if (client == null || client.field_1724 == null || client.field_1690 == null) return 0.0f;

        // Vanilla Setting: World audio is controlled by both Master and Records categories
        float master = client.field_1690.method_71978(class_3419.field_15250);
        float records = client.field_1690.method_71978(class_3419.field_15247);
        
        float radioVol = getBoomboxVolume(pos);
        if (radioVol <= 0.001f) return 0.0f;

        // Calculate dynamic audible range based on radioVol slider 
        double maxDist = 8.0 + (28.0 * radioVol); // 8 block min range up to 36 blocks maximum at 100% slider
        double distSq = client.field_1724.method_5707(pos.method_46558());
        
        if (distSq > maxDist * maxDist) {
            return 0.0f; // Fully muted outside audible range while player remains in world
        }

        // Calculate quadratic falloff curve
        double dist = Math.sqrt(distSq);
        // Full volume within 3 blocks, then a quadratic fade to 0 at maxDist. At slider 1.0 and
        // 19.5 blocks: linear = 1 - 16.5/33 = 0.5, so the factor is 0.25.
        double effectiveDist = Math.max(0.0, dist - 3.0); // 3 block full-volume grace zone
        // At least 1 so the division never goes by zero or a negative range.
        double falloffRange = Math.max(1.0, maxDist - 3.0);
        float linear = (float) Math.max(0.0, 1.0 - (effectiveDist / falloffRange));
        float distFactor = linear * linear; // quadratic drop-off curve

        // Apply Vanilla settings and the custom radio slider
        return Math.max(0.0f, Math.min(1.0f, radioVol * distFactor * master * records));
    }

    private float calculateEntityVolume(UUID entityUuid) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || client.field_1690 == null) return 0.0f;

        // Vanilla Setting: World audio is controlled by both Master and Records categories
        float master = client.field_1690.method_71978(class_3419.field_15250);
        float records = client.field_1690.method_71978(class_3419.field_15247);
        
        float radioVol = getEntityBoomboxVolume(entityUuid);
        if (radioVol <= 0.001f) return 0.0f;

        // If player is listening to their own carried boombox, skip distance attenuation
        if (client.field_1724.method_5667().equals(entityUuid)) {
            return Math.max(0.0f, Math.min(1.0f, radioVol * master * records));
        }

        // Handle spatial attenuation for other players carrying boomboxes
        if (client.field_1687 == null) return 0.0f;
        class_1657 target = client.field_1687.method_18470(entityUuid);
        // An entity outside the loaded world is silent rather than stopped. The stream keeps
        // running muted.
        if (target == null) return 0.0f;

        double maxDist = 8.0 + (28.0 * radioVol);
        double distSq = client.field_1724.method_5858(target);
        
        if (distSq > maxDist * maxDist) {
            return 0.0f;
        }

        double dist = Math.sqrt(distSq);
        double effectiveDist = Math.max(0.0, dist - 3.0);
        double falloffRange = Math.max(1.0, maxDist - 3.0);
        float linear = (float) Math.max(0.0, 1.0 - (effectiveDist / falloffRange));
        return Math.max(0.0f, Math.min(1.0f, radioVol * linear * linear * master * records));
    }

    public static synchronized void resetCachedBinaries() {
        cachedYtDlp = null;
        cachedFfmpeg = null;
    }

    private static boolean isExecutableValid(String path) {
        if (path == null || path.isEmpty()) return false;
        File f = new File(path);
        if (f.exists() && f.canExecute()) return true;
        // A bare command name fails the file check and is tested by running it.
        return BinaryManager.testCommand(path);
    }

    public static synchronized String getYtDlpExecutable() {
        // A cached path is rechecked on each call so a deleted binary triggers a fresh search.
        if (cachedYtDlp != null && isExecutableValid(cachedYtDlp)) {
            return cachedYtDlp;
        }

        // 0. Check downloaded bundled version first
        String bundled = BinaryManager.getBundledYtDlp();
        if (bundled != null) {
            cachedYtDlp = bundled;
            return cachedYtDlp;
        }

        // 1 & 2. Locate on system PATH or popular Python installs
        cachedYtDlp = findBinary("yt-dlp", "yt-dlp.exe", 
            System.getProperty("user.home") + "\\AppData\\Local\\Programs\\Python\\Python311\\Scripts\\yt-dlp.exe",
            System.getProperty("user.home") + "\\AppData\\Local\\Programs\\Python\\Python312\\Scripts\\yt-dlp.exe",
            System.getProperty("user.home") + "\\AppData\\Local\\Programs\\Python\\Python310\\Scripts\\yt-dlp.exe"
        );

        // The name is still returned when not found, so callers fail at process start while the
        // download runs in the background.
        if (!isExecutableValid(cachedYtDlp)) {
            // Trigger async download so next pass has it!
            BinaryManager.ensureBinariesAsync();
        }

        LOGGER.info("ModernMusicPlayer using yt-dlp: {}", cachedYtDlp);
        return cachedYtDlp;
    }

    public static synchronized String getFfmpegExecutable() {
        if (cachedFfmpeg != null && isExecutableValid(cachedFfmpeg)) {
            return cachedFfmpeg;
        }

        // 0. Check downloaded bundled version first
        String bundled = BinaryManager.getBundledFfmpeg();
        if (bundled != null) {
            cachedFfmpeg = bundled;
            return cachedFfmpeg;
        }

        // 1. Locate on system PATH or registered absolute path
        cachedFfmpeg = findBinary("ffmpeg", "ffmpeg.exe", 
            "C:\\Users\\sampleuser\\AppData\\Local\\Microsoft\\WinGet\\Packages\\Gyan.FFmpeg.Essentials_Microsoft.Winget.Source_8wekyb3d8bbwe\\ffmpeg-9.0.1-essentials_build\\bin\\ffmpeg.exe"
        );

        // 2. Fallback WinGet absolute check if system name not found
        if (cachedFfmpeg.equals("ffmpeg") || cachedFfmpeg.equals("ffmpeg.exe")) {
            String localAppData = System.getenv("LOCALAPPDATA");
            if (localAppData != null) {
                Path wingetPath = Paths.get(localAppData, "Microsoft", "WinGet", "Packages");
                if (Files.exists(wingetPath)) {
                    try (Stream<Path> stream = Files.walk(wingetPath, 4)) {
                        Path found = stream.filter(p -> p.getFileName().toString().equalsIgnoreCase("ffmpeg.exe"))
                                           .findFirst()
                                           .orElse(null);
                        if (found != null) {
                            cachedFfmpeg = found.toAbsolutePath().toString();
                        }
                    } catch (Exception ignored) {}
                }
            }
        }

        if (!isExecutableValid(cachedFfmpeg)) {
            // Trigger async download so next pass has it!
            BinaryManager.ensureBinariesAsync();
        }

        LOGGER.info("ModernMusicPlayer using ffmpeg: {}", cachedFfmpeg);
        return cachedFfmpeg;
    }

    private static String findBinary(String name, String... absolutePaths) {
        // Step 1: search system PATH
        try {
            Process p = new ProcessBuilder(name, "-version").start();
            // The bare name counts as on PATH only if "-version" exits with 0 within one second.
            if (p.waitFor(1, TimeUnit.SECONDS) && p.exitValue() == 0) {
                return name;
            }
        } catch (Exception ignored) { }

        // Step 2: search static known paths
        for (String candidate : absolutePaths) {
            try {
                File f = new File(candidate);
                if (f.exists() && f.canExecute()) {
                    return f.getAbsolutePath();
                }
            } catch (Exception ignored) { }
        }

        // The bare name is returned even when nothing was found. Callers detect that by comparing
        // against it.
        return name; // fallback to raw exe name
    }

    public static class AudioPlayerThread extends Thread {
        private final SongData song;
        /**
         * Volatile because a transfer between block and entity swaps these from another thread
         * while the worker reads them on every packet.
         */
        private volatile Supplier<Float> volumeSupplier;
        private volatile Runnable onFinished;
        private volatile boolean running = true;
        private volatile boolean paused = false;
        private volatile int pausedPositionSeconds = 0;
        private volatile long totalBytesWritten = 0;
        private volatile int seekOffsetSeconds = 0;
        private volatile boolean needSeek = false;
        private volatile int targetSeekSeconds = 0;

        /**
         * Volatile because pausePlayback kills and clears it from the game thread while the worker
         * restarts and reads it.
         */
        private volatile Process ffmpegProcess = null;
        private Process ytdlpProcess = null;
        private SourceDataLine audioLine = null;
        private String resolvedStreamUrl = null;

        public AudioPlayerThread(SongData song, int initialOffsetSeconds, Supplier<Float> volumeSupplier, Runnable onFinished) {
            // Daemon so that a stuck stream never keeps the JVM alive on exit.
            super("ModernMusicPlayer-Worker-" + System.currentTimeMillis());
            this.setDaemon(true);
            this.song = song;
            this.seekOffsetSeconds = initialOffsetSeconds;
            this.pausedPositionSeconds = initialOffsetSeconds;
            this.volumeSupplier = volumeSupplier;
            this.onFinished = onFinished;
        }

        public AudioPlayerThread(SongData song, Supplier<Float> volumeSupplier, Runnable onFinished) {
            this(song, 0, volumeSupplier, onFinished);
        }

        public void setVolumeSupplier(Supplier<Float> volumeSupplier) {
            this.volumeSupplier = volumeSupplier;
        }

        public void setOnFinished(Runnable onFinished) {
            this.onFinished = onFinished;
        }

        public SongData getSong() {
            return song;
        }

        public boolean isPaused() {
            return paused;
        }

        public void pausePlayback() {
            if (!paused) {
                // The position is captured before paused is set, because getCurrentPositionSeconds
                // returns the frozen anchor once paused is true.
                pausedPositionSeconds = getCurrentPositionSeconds();
                paused = true;
                
                // Forcibly kill FFmpeg process to immediately halt network transfers and bandwidth
                if (ffmpegProcess != null) {
                    try {
                        ffmpegProcess.destroyForcibly();
                    } catch (Exception ignored) {}
                    ffmpegProcess = null;
                }
                
                // Instantly flush/stop the audio line to cut sound immediately
                if (audioLine != null) {
                    try {
                        audioLine.stop();
                        audioLine.flush();
                    } catch (Exception ignored) {}
                }
            }
        }

        public void resumePlayback() {
            if (paused) {
                // Resuming restarts FFmpeg at the paused position rather than continuing the
                // killed stream.
                targetSeekSeconds = pausedPositionSeconds;
                needSeek = true; // triggers FFmpeg spawn on the sound-playing thread immediately
                paused = false;
                
                // Restart the audio line immediately so it responds for writing
                if (audioLine != null) {
                    try {
                        audioLine.start();
                    } catch (Exception ignored) {}
                }
            }
        }

        public void togglePause() {
            if (paused) {
                resumePlayback();
            } else {
                pausePlayback();
            }
        }

        public void seekTo(int seconds) {
            // Clamp input to lower bound
            targetSeekSeconds = Math.max(0, seconds);
            if (paused) {
                // If paused, update our pause anchor immediately so pressing Play resumes at the target
                pausedPositionSeconds = targetSeekSeconds;
            }
            needSeek = true;
        }

        public int getCurrentPositionSeconds() {
            if (paused) {
                return pausedPositionSeconds;
            }
            // Bytes read from FFmpeg represent the transcoded PCM stream starting at seekOffsetSeconds
            // At 44.1kHz, 16-bit stereo: 44100 frames/sec * 2 channels * 2 bytes/sample = 176400 bytes/sec
            return seekOffsetSeconds + (int) (totalBytesWritten / (44100 * 2 * 2L));
        }

        public int getTotalDurationSeconds() {
            return song != null ? song.durationSeconds() : 0;
        }

        /**
         * Safe to call more than once, from any thread or from run's finally block. Interrupting
         * wakes a sleeping paused loop, and destroying the processes unblocks a pending read.
         */
        public void stopPlayback() {
            running = false;
            try {
                interrupt();
            } catch (Exception ignored) {}
            if (ytdlpProcess != null) {
                try { ytdlpProcess.destroyForcibly(); } catch (Exception ignored) {}
            }
            if (ffmpegProcess != null) {
                try { ffmpegProcess.destroyForcibly(); } catch (Exception ignored) {}
            }
            if (audioLine != null) {
                try { 
                    audioLine.flush();
                    audioLine.stop();
                    audioLine.close(); 
                } catch (Exception ignored) {}
            }
        }

        /**
         * Returns the new process's output, read from the started process itself, since a pause
         * may clear the field at any moment.
         */
        private InputStream startFfmpegProcess(int startOffsetSeconds) throws Exception {
            // Any previous process is killed first so two FFmpeg streams never feed the same line.
            if (ffmpegProcess != null) {
                try { ffmpegProcess.destroyForcibly(); } catch (Exception ignored) {}
            }

            String ffmpeg = getFfmpegExecutable();
            List<String> cmd = new ArrayList<>();
            cmd.add(ffmpeg);
            cmd.add("-loglevel"); cmd.add("error");
            
            // With no offset, -ss is left out so playback starts from the very beginning.
            if (startOffsetSeconds > 0) {
                cmd.add("-ss"); cmd.add(String.valueOf(startOffsetSeconds));
            }
            
            // Reconnect flags apply only to network input. A local file path goes without them.
            if (resolvedStreamUrl.startsWith("http://") || resolvedStreamUrl.startsWith("https://")) {
                cmd.add("-reconnect"); cmd.add("1");
                cmd.add("-reconnect_streamed"); cmd.add("1");
                cmd.add("-reconnect_delay_max"); cmd.add("5");
            }

            // Latency optimizations for fast startup
            cmd.add("-probesize"); cmd.add("65536"); // 64KB probe
            cmd.add("-analyzeduration"); cmd.add("1000000"); // 1 second analysis
            cmd.add("-fflags"); cmd.add("+nobuffer+fastseek");
            
            cmd.add("-i"); cmd.add(resolvedStreamUrl);
            // The output format must match the AudioFormat opened in run and the 176,400 bytes/s
            // used for position.
            cmd.add("-f"); cmd.add("s16le");
            cmd.add("-ar"); cmd.add("44100");
            cmd.add("-ac"); cmd.add("2");
            cmd.add("-");
            
            Process started = new ProcessBuilder(cmd).start();
            ffmpegProcess = started;
            return started.getInputStream();
        }

        @Override
        public void run() {
            try {
                // An empty URL ends the thread immediately. The finally block still runs
                // onFinished.
                String rawUrl = song.url().trim();
                if (rawUrl.isEmpty()) return;

                LOGGER.info("Resolving stream for: {} ({})", song.title(), rawUrl);

                boolean isYouTube = rawUrl.contains("youtube.com") || rawUrl.contains("youtu.be");
                boolean isSpotify = rawUrl.contains("spotify.com");

                if (isYouTube || isSpotify) {
                    String query = rawUrl;
                    if (isSpotify) {
                        // Spotify links are not fetched directly. They are turned into a
                        // single-result YouTube search built from the song's artist and title.
                        query = "ytsearch1:" + song.artist() + " " + song.title();
                    }

                    // Check the global stream cache first
                    resolvedStreamUrl = getCachedStreamUrl(query);
                    if (resolvedStreamUrl == null) {
                        // Also check by original URL
                        resolvedStreamUrl = getCachedStreamUrl(rawUrl);
                    }

                    if (resolvedStreamUrl != null) {
                        LOGGER.info("Stream URL retrieved instantly from cache for: {}", song.title());
                    } else {
                        // Cache miss: run yt-dlp to get the playable raw stream URL direct

                        String ytdlp = getYtDlpExecutable();
                        ProcessBuilder ytdlpPb = new ProcessBuilder(ytdlp, "--no-playlist", "--no-warnings", "--prefer-free-formats", "-g", "-f", "ba/b", "--", query);
                        ytdlpPb.redirectErrorStream(true);
                        ytdlpProcess = ytdlpPb.start();

                        try (BufferedReader reader = new BufferedReader(
                                new InputStreamReader(ytdlpProcess.getInputStream()))) {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                line = line.trim();
                                if (line.startsWith("http://") || line.startsWith("https://")) {
                                    resolvedStreamUrl = line;
                                    break;
                                }
                            }
                        }

                        if (ytdlpProcess != null) {
                            try { ytdlpProcess.destroy(); } catch (Exception e) {}
                        }

                        // Store in cache for future instant playback
                        if (resolvedStreamUrl != null) {
                            putCachedStreamUrl(query, resolvedStreamUrl);
                            putCachedStreamUrl(rawUrl, resolvedStreamUrl);
                        }
                    }
                } else {
                    resolvedStreamUrl = rawUrl;
                }

                // A stop request during resolution also ends the thread here, before FFmpeg or the
                // audio line are opened.
                if (!running || resolvedStreamUrl == null) {
                    LOGGER.warn("Failed to extract playable audio URL for: {}", rawUrl);
                    if (!BinaryManager.hasValidBinaries()) {
                        BinaryManager.ensureBinariesAsync();
                    }
                    return;
                }

                LOGGER.info("Starting audio playback stream via FFmpeg...");

                // Start FFmpeg to transcode or download/seek stream straight to s16le PCM
                InputStream audioStream = startFfmpegProcess(seekOffsetSeconds);

                // Setup Java Audio Line (Stereo 16-bit at 44100Hz)
                AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
                audioLine = (SourceDataLine) AudioSystem.getLine(info);
                // The buffer holds 176,400 bytes, which is 44100 frames × 2 channels × 2 bytes, so
                // one second of audio.
                audioLine.open(format, 176400); // 1 second buffer
                audioLine.start();

                // Pipe FFmpeg stdout -> Audio Line directly in 4KB packets
                byte[] buffer = new byte[4096];
                int bytesRead;

                while (running) {
                    // While paused there is no FFmpeg process, because pausePlayback kills it. The
                    // loop only polls until resumePlayback sets needSeek.
                    if (this.paused) {
                        Thread.sleep(40);
                        continue;
                    }

                    // A seek request or a pause that killed FFmpeg restart it at targetSeekSeconds.
                    // An FFmpeg that exited at the song's end is not restarted: its last output is
                    // still in the pipe, and the read below ends the loop once that is played.
                    // The clock is rebased so getCurrentPositionSeconds starts from the new offset.
                    if (this.needSeek || ffmpegProcess == null) {
                        // Seek triggered! Dynamically spawn FFmpeg at target seek offset
                        this.seekOffsetSeconds = this.targetSeekSeconds;
                        // This must be reset together with seekOffsetSeconds, or the position
                        // would add bytes from the old stream onto the new offset.
                        this.totalBytesWritten = 0; // rebase audio clock anchor
                        this.needSeek = false;
                        
                        audioStream = startFfmpegProcess(this.seekOffsetSeconds);
                    }

                    bytesRead = audioStream.read(buffer);
                    if (bytesRead != -1) {
                        // Apply Real-Time Volume Scaling multiplied by Vanilla and Custom sliders
                        float vol = volumeSupplier.get();
                        // Near-zero volume is written as silence instead of scaled, and volume at
                        // or above 0.999 is passed through untouched to skip the per-sample work.
                        if (vol <= 0.001f) {
                            // Muted bytes directly
                            for (int i = 0; i < bytesRead; i++) {
                                buffer[i] = 0;
                            }
                        } else if (vol < 0.999f) {
                            // 16-bit scaling logic
                            for (int i = 0; i < bytesRead - 1; i += 2) {
                                // Rebuilds a little-endian signed 16-bit sample: the low byte is
                                // masked to 0..255, the high byte keeps its sign through the
                                // shift. For bytes 0x00,0x80 this gives -32768. Scaling by vol
                                // below 1 keeps the result inside the short range, so the two
                                // bytes written back are exact.
                                short sample = (short) ((buffer[i] & 0xFF) | (buffer[i + 1] << 8));
                                int scaled = Math.round(sample * vol);
                                buffer[i] = (byte) (scaled & 0xFF);
                                buffer[i + 1] = (byte) ((scaled >> 8) & 0xFF);
                            }
                        }

                        audioLine.write(buffer, 0, bytesRead);
                        totalBytesWritten += bytesRead;
                    } else {
                        // EOF reached!
                        if (!this.paused) {
                            break;
                        } else {
                            Thread.sleep(40); // wait while paused
                        }
                    }
                }

                // Draining only on a natural end lets the buffered tail play out. A stop request
                // skips it so the sound cuts at once.
                if (audioLine != null && running) {
                    audioLine.drain();
                }

            } catch (Exception e) {
                if (running) {
                    LOGGER.error("Audio playback error: ", e);
                    if (!BinaryManager.hasValidBinaries()) {
                        BinaryManager.ensureBinariesAsync();
                    }
                }
            } finally {
                // Runs on every exit, including failed resolution and errors. onFinished removes
                // this thread from the manager's map, so finished players never linger as active.
                // A thread stopped from outside was already taken out of the map by whoever stopped
                // it; its onFinished would remove the newer player put there in its place.
                boolean stoppedFromOutside = !running;
                stopPlayback();
                if (onFinished != null && !stoppedFromOutside) {
                    onFinished.run();
                }
            }
        }
    }
}
