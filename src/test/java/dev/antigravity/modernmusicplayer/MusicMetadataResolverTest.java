/*
 * Checks what MusicMetadataResolver.resolve makes of a pasted link, and how searchYouTube caches
 * results, with searches run over the game's song catalog.
 */
package dev.antigravity.modernmusicplayer;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.audio.MusicMetadataResolver.resolve;
import static dev.antigravity.modernmusicplayer.audio.MusicMetadataResolver.searchYouTube;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** MusicMetadataResolver: what a pasted link resolves to, and the search cache over the YouTube stand-in. */
class MusicMetadataResolverTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @Test
    void resolveGivesNullForBlankADirectEntryForAudioFilesAndTheWebEntryOtherwise() {
        // Null and blank input both give null.
        assertNull(resolve(null));
        assertNull(resolve("  "));
        // The link is trimmed and the title is its last path segment, here "a b.flac".
        assertEquals(new SongData("a b.flac", "Direct Audio", "http://h/x/a b.flac", "direct", 0), resolve(" http://h/x/a b.flac "));
        String yt = "https://youtu.be/abcdefghijk";
        // A link that is not an audio file gets the web entry with its Spanish labels.
        assertEquals(new SongData("Transmisión de Audio", "En vivo / Web", yt, "web", 0), resolve(yt));
    }

    @Test
    void searchesAreCachedByTrimmedLowerCaseQueryButEmptyResultsAreNot() throws Exception {
        assertEquals(1, searchYouTube("Tone Band", 1).size());
        // Case and surrounding spaces differ from the first query, but it gives the same single
        // result.
        assertEquals(1, searchYouTube("  tone BAND ", 5).size());
        // An empty result must not be cached; otherwise the search after the copy would still find
        // nothing.
        assertTrue(searchYouTube("late zed", 5).isEmpty());
        Path late = Path.of("yt-catalog/Late - Zed.mp3");
        Files.copy(Path.of("yt-catalog/Tone Band - High Whistle.mp3"), late);
        try {
            assertEquals("Zed", searchYouTube("late zed", 5).get(0).title());
        } finally {
            // Deleting in finally keeps the extra song out of other tests even when the assertion
            // fails.
            Files.delete(late);
        }
    }
}
