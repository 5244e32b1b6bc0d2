/*
 * Measures how loud the client plays a boombox for a given slider volume and distance, reading
 * each line's peak from the printed close message. It also checks the stream URL cache. peak
 * teleports the player, plays the 440 Hz catalogue tone from second 5 for about a second, then
 * stops it.
 */
package dev.antigravity.modernmusicplayer;

import dev.antigravity.modernmusicplayer.client.ModernMusicPlayerClient;
import dev.antigravity.modernmusicplayer.client.audio.ClientAudioManager;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import net.minecraft.class_2338;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.client.audio.ClientAudioManager.getCachedStreamUrl;
import static dev.antigravity.modernmusicplayer.client.audio.ClientAudioManager.resolveStreamUrl;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** ClientAudioManager: a boombox's loudness by slider and distance (read from the sound device), and the stream URL cache. */
class ClientAudioManagerTest {
    static final class_2338 POS = new class_2338(0, 64, 0);

    @BeforeAll
    static void start() throws Exception {
        Game.start();
        Game.cmd("give boombox");
        Game.cmd("place 0 64 0");
    }

    /** Peak of a second of the 440 Hz tone played by the boombox at the slider's volume, heard that many blocks away. */
    static double peak(float volume, double blocks) throws Exception {
        ClientAudioManager audio = ModernMusicPlayerClient.getAudioManager();
        Game.cmd("tp 0.5 64.5 " + (0.5 + blocks));
        String file = Path.of("yt-catalog/Tone Band - Low Hum.mp3").toAbsolutePath().toString();
        audio.playAtPos(POS, new SongData("Low Hum", "Tone Band", file, "Local", 30), 5, volume);
        Game.await("\\[sound] line \\d+ opened", 10);
        Thread.sleep(1000);
        audio.stopAtPos(POS);
        return Double.parseDouble(Game.await("closed: [\\d.]+ s, peak ([\\d.]+)", 5).group(1));
    }

    @Test
    void fullWithinThreeBlocksThenAQuadraticFadeOverARangeThatGrowsWithTheSlider() throws Exception {
        double full = peak(1f, 2);
        assertTrue(full > 0.05, "peak " + full);
        // These are ratios to the 2-block peak. 0.25 is 0.5 squared at 19.5 blocks. 0.125 at half
        // volume is 0.5 × 0.25, the same fade factor reached at only 12.5 blocks.
        assertEquals(0.25, peak(1f, 19.5) / full, 0.03);
        assertEquals(0.125, peak(0.5f, 12.5) / full, 0.03);
    }

    static String watchUrl(String catalogueFile) throws Exception {
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(catalogueFile.getBytes(StandardCharsets.UTF_8));
        // The 11-character id is 8 bytes of the file name's SHA-1 in URL-safe Base64 without
        // padding.
        return "https://www.youtube.com/watch?v=" + Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(sha, 8));
    }

    @Test
    void youTubeStreamsAreCachedByTheTrimmedLinkAndOtherLinksPassThroughUncached() throws Exception {
        String link = watchUrl("Tone Band - High Whistle.mp3");
        // Surrounding spaces are trimmed, so the cache is keyed by the bare link.
        String stream = resolveStreamUrl("  " + link + " ");
        assertTrue(stream.startsWith("http://127.0.0.1:"), stream);
        assertEquals(stream, getCachedStreamUrl(link));
        String missing = "https://www.youtube.com/watch?v=AAAAAAAAAAA";
        // An unknown id resolves to null and is not cached.
        assertNull(resolveStreamUrl(missing));
        assertNull(getCachedStreamUrl(missing));
        // A plain audio URL comes back unchanged and is never cached.
        assertEquals("http://h/a.mp3", resolveStreamUrl("http://h/a.mp3"));
        assertNull(getCachedStreamUrl("http://h/a.mp3"));
    }
}
