/*
 * Checks PlaylistManager's edit rules and its playlists.json. A temporary game directory is given
 * a file holding Rock; the first call loads it, each edit is applied, and the file read back
 * afterwards must hold every change in insertion order.
 */
package dev.antigravity.modernmusicplayer;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import dev.antigravity.modernmusicplayer.audio.PlaylistManager;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_310;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** PlaylistManager: the rules of its edits and modernmusicplayer/playlists.json read at first use and rewritten after. */
class PlaylistManagerTest {
    @Test
    void principalStaysNamesAreTrimmedBadIndexesIgnoredAndTheFileKeepsEveryChange(@TempDir Path run) throws Exception {
        new class_310(run.toFile());
        SongData a = new SongData("A", "X", "https://youtu.be/aaaaaaaaaaa", "youtube", 61);
        SongData b = new SongData("B", "Y", "/music/b.mp3", "Local", 0);
        Path file = run.resolve("modernmusicplayer/playlists.json");
        Files.createDirectories(file.getParent());
        // A one-entry map keeps the file's key order fixed.
        Files.writeString(file, new Gson().toJson(Map.of("Rock", List.of(a, b))));

        // Principal is added after the playlists read from the file.
        assertEquals(List.of("Rock", "Principal"), PlaylistManager.getPlaylistNamesList());
        assertEquals(List.of(a, b), PlaylistManager.getPlaylist("Rock"));
        // "  Chill " is stored as "Chill", and a blank name makes nothing.
        PlaylistManager.createPlaylist("  Chill ");
        PlaylistManager.createPlaylist("   ");
        // Rock has 2 songs, so index 2, index -1 and an unknown playlist change nothing; index 0
        // then removes a, leaving b.
        PlaylistManager.removeSong("Rock", 2);
        PlaylistManager.removeSong("Rock", -1);
        PlaylistManager.removeSong("Nope", 0);
        PlaylistManager.removeSong("Rock", 0);
        PlaylistManager.addSong("Principal", a);
        // Principal cannot be deleted and keeps the song just added.
        PlaylistManager.deletePlaylist("Principal");
        assertEquals(List.of(a), PlaylistManager.getPlaylist("Principal"));
        PlaylistManager.setActivePlaylistName("Chill");
        // Deleting the active playlist makes Principal active again.
        PlaylistManager.deletePlaylist("Chill");
        assertEquals("Principal", PlaylistManager.getActivePlaylistName());
        // The name is trimmed, and the deleted Chill is made again holding b, now after Principal.
        PlaylistManager.addSongs(" Chill ", List.of(b));

        // Reading into a LinkedHashMap keeps the file's key order for the next check.
        Map<String, List<SongData>> saved = new Gson().fromJson(Files.readString(file), new TypeToken<LinkedHashMap<String, List<SongData>>>() {}.getType());
        assertEquals(List.of("Rock", "Principal", "Chill"), List.copyOf(saved.keySet()));
        assertEquals(Map.of("Rock", List.of(b), "Principal", List.of(a), "Chill", List.of(b)), saved);
    }
}
