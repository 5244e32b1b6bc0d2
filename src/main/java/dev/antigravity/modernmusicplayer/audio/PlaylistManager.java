/*
 * Holds named song lists in memory in PLAYLISTS, loaded once from modernmusicplayer/playlists.json
 * and rewritten in full through save. Public methods that read or change lists call load first,
 * which does nothing after its first run, and methods that change the map call save afterwards.
 * Every method is synchronized on the class, so PLAYLISTS and activePlaylistName are shared state
 * under one lock. activePlaylistName is not written to the file and starts as "Principal". load
 * creates "Principal" when it is missing, and deletePlaylist refuses to remove it.
 */
package dev.antigravity.modernmusicplayer.audio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import dev.antigravity.modernmusicplayer.SongData;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maneja las playlists locales.
 * Las playlists se almacenan en modernmusicplayer/playlists.json
 * dentro del directorio del juego.
 */
public class PlaylistManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModernMusicPlayer-Playlist");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Insertion order is kept, so getPlaylistNames and getPlaylistNamesList return playlists in
     * the order they were added.
     */
    private static final Map<String, List<SongData>> PLAYLISTS = new LinkedHashMap<>();
    private static String activePlaylistName = "Principal";
    /**
     * Set when load finishes, even after a read error, so a broken file is not read again and the
     * next save overwrites it.
     */
    private static boolean loaded = false;

    public static Path getPlaylistsFile() {
        class_310 client = class_310.method_1551();
        // Same fallback as in LocalMusicManager: a null field_1697 resolves against the working
        // directory.
        Path baseDir = client.field_1697 != null ? client.field_1697.toPath() : Path.of(".");
        return baseDir.resolve("modernmusicplayer").resolve("playlists.json");
    }

    public static synchronized void load() {
        if (loaded) return;
        Path file = getPlaylistsFile();
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                Map<String, List<SongData>> data = GSON.fromJson(reader, new TypeToken<Map<String, List<SongData>>>(){}.getType());
                // A file that contains JSON null gives null here, and the map stays as it was.
                if (data != null) {
                    PLAYLISTS.clear();
                    PLAYLISTS.putAll(data);
                }
            } catch (Exception e) {
                LOGGER.error("Failed to load playlists", e);
                // The unreadable file is kept aside as playlists.json.bak, since the next save
                // rewrites playlists.json.
                try {
                    Files.copy(file, file.resolveSibling("playlists.json.bak"), StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception ignored) {
                }
            }
        }

        // Garantizar playlist principal siempre disponible
        if (!PLAYLISTS.containsKey("Principal")) {
            PLAYLISTS.put("Principal", new ArrayList<>());
        }

        loaded = true;
    }

    public static synchronized void save() {
        Path file = getPlaylistsFile();
        try {
            // Creates the folder on first save. Errors are only logged, so changes stay in memory
            // but are not persisted.
            if (!Files.exists(file.getParent())) {
                Files.createDirectories(file.getParent());
            }
            // The file is truncated and the whole map is written again on every save.
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(PLAYLISTS, writer);
            }
        } catch (Exception e) {
            LOGGER.error("Failed to save playlists", e);
        }
    }

    public static synchronized List<SongData> getActivePlaylist() {
        load();
        // A missing name is added as an empty list without saving it. The returned list is the
        // stored one, so changes made through it alter the playlist in memory but are not saved
        // until a later save.
        return PLAYLISTS.computeIfAbsent(activePlaylistName, k -> new ArrayList<>());
    }

    public static synchronized List<SongData> getPlaylist(String name) {
        load();
        return PLAYLISTS.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static synchronized Set<String> getPlaylistNames() {
        load();
        // A copy, so callers cannot change the key set of PLAYLISTS.
        return new LinkedHashSet<>(PLAYLISTS.keySet());
    }

    public static synchronized String getActivePlaylistName() {
        return activePlaylistName;
    }

    public static synchronized void setActivePlaylistName(String name) {
        // The name is not checked against PLAYLISTS. Its list is created lazily by
        // getActivePlaylist or addSong.
        activePlaylistName = name;
    }

    /**
     * The playlist name is used exactly as given, without trimming, and the same song can be added
     * more than once.
     */
    public static synchronized void addSong(String playlistName, SongData song) {
        load();
        List<SongData> list = PLAYLISTS.computeIfAbsent(playlistName, k -> new ArrayList<>());
        list.add(song);
        save();
    }

    public static synchronized void addSongToActive(SongData song) {
        // The nested synchronized call is fine because Java monitors are reentrant.
        addSong(activePlaylistName, song);
    }

    public static synchronized void removeSong(String playlistName, int index) {
        load();
        List<SongData> list = PLAYLISTS.get(playlistName);
        // An unknown name or an out-of-range index does nothing and skips the save.
        if (list != null && index >= 0 && index < list.size()) {
            list.remove(index);
            save();
        }
    }

    public static synchronized void clearActive() {
        load();
        List<SongData> list = PLAYLISTS.get(activePlaylistName);
        if (list != null) {
            list.clear();
            save();
        }
    }

    /**
     * Crea una nueva playlist vacía con el nombre dado.
     */
    public static synchronized void createPlaylist(String name) {
        load();
        if (name == null || name.trim().isEmpty()) return;
        // putIfAbsent leaves an existing playlist's songs alone, but the file is still rewritten.
        PLAYLISTS.putIfAbsent(name.trim(), new ArrayList<>());
        save();
    }

    /**
     * Devuelve la lista de nombres de todas las playlists disponibles.
     */
    public static synchronized List<String> getPlaylistNamesList() {
        load();
        return new ArrayList<>(PLAYLISTS.keySet());
    }

    /**
     * Agrega una colección de canciones a una playlist. Crea la playlist si no existe.
     */
    public static synchronized void addSongs(String playlistName, Collection<SongData> songs) {
        load();
        if (playlistName == null || playlistName.trim().isEmpty() || songs == null) return;
        // Unlike addSong, the name is trimmed, so " Mix " and "Mix" refer to the same playlist
        // here.
        List<SongData> list = PLAYLISTS.computeIfAbsent(playlistName.trim(), k -> new ArrayList<>());
        list.addAll(songs);
        save();
    }

    /**
     * Elimina una playlist completa. No se permite borrar "Principal".
     */
    public static synchronized void deletePlaylist(String name) {
        load();
        if ("Principal".equals(name) || !PLAYLISTS.containsKey(name)) return;
        PLAYLISTS.remove(name);
        // Moving back to "Principal" keeps getActivePlaylist from recreating the deleted name as
        // an empty list.
        if (activePlaylistName.equals(name)) activePlaylistName = "Principal";
        save();
    }
}
