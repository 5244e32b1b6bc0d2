/*
 * Checks which files in the music folder LocalMusicManager reports as songs, and how each name
 * splits into artist and title, using a temporary game directory.
 */
package dev.antigravity.modernmusicplayer;

import dev.antigravity.modernmusicplayer.audio.LocalMusicManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** LocalMusicManager: which files of modernmusicplayer/music are songs, and their "Artist - Title.ext" names. */
class LocalMusicManagerTest {
    @Test
    void scanKeepsAudioFilesAndSplitsArtistFromTitleAtTheFirstSeparator(@TempDir Path run) throws Exception {
        // Creating the client with the temporary directory makes getMusicDir resolve under it, as
        // the next assertion checks.
        new class_310(run.toFile());
        Path music = LocalMusicManager.getMusicDir();
        assertEquals(run.resolve("modernmusicplayer/music"), music);
        // Extensions match case-insensitively ("OGG"), while .txt and a name ending in .jpg are
        // left out.
        for (String f : new String[] {"Daft Punk - One More Time.mp3", "A - B - C.OGG", "Plain.flac", "No-Spaces.wav",
                "x.m4a", "notes.txt", "cover.mp3.jpg"}) Files.writeString(music.resolve(f), "x");
        // A directory named like an audio file must not be listed.
        Files.createDirectory(music.resolve("folder.mp3"));
        Map<String, String> found = new TreeMap<>();
        for (var t : LocalMusicManager.scanLocalTracks()) found.put(t.fileName(), t.artist() + " | " + t.title());
        // Only the first " - " splits: "A - B - C" gives artist A and title "B - C"; without it
        // the artist is "Local", and "No-Spaces" stays whole.
        assertEquals(Map.of("Daft Punk - One More Time.mp3", "Daft Punk | One More Time", "A - B - C.OGG", "A | B - C",
                "Plain.flac", "Local | Plain", "No-Spaces.wav", "Local | No-Spaces", "x.m4a", "Local | x"), found);
    }
}
