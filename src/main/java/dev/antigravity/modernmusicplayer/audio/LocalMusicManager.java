/*
 * Keeps a folder named modernmusicplayer/music under the directory in field_1697 of
 * class_310.method_1551(), or under the working directory when that is null, and turns the audio
 * files directly inside it into track records. openMusicFolder and scanLocalTracks both call
 * getMusicDir first, which creates the folder when it is missing. A scanned track becomes SongData
 * for playback through toSongData.
 */
package dev.antigravity.modernmusicplayer.audio;

import dev.antigravity.modernmusicplayer.SongData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.minecraft.class_156;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalMusicManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModernMusicPlayer-Local");

    /**
     * One scanned file: title and artist are taken from the file name, filePath is absolute, and
     * sizeBytes is 0 when the size could not be read.
     */
    public record LocalTrack(String title, String artist, String filePath, String fileName, long sizeBytes) {}

    /**
     * Devuelve la ruta de la carpeta local de música: modernmusicplayer/music/ dentro del directorio del juego
     */
    public static Path getMusicDir() {
        class_310 client = class_310.method_1551();
        // When field_1697 is null the path falls back to Path.of("."), so the folder is resolved
        // against the process working directory.
        Path baseDir = client.field_1697 != null ? client.field_1697.toPath() : Path.of(".");
        Path musicDir = baseDir.resolve("modernmusicplayer").resolve("music");

        // A failure to create the folder is only logged and the path is still returned, so callers
        // have to check that it exists.
        try {
            if (!Files.exists(musicDir)) {
                Files.createDirectories(musicDir);
                LOGGER.info("Created local music directory: {}", musicDir.toAbsolutePath());
            }
        } catch (IOException e) {
            LOGGER.error("Failed to create music directory", e);
        }

        return musicDir;
    }

    /**
     * Abre la carpeta en el explorador de archivos nativo del sistema
     */
    public static void openMusicFolder() {
        File dir = getMusicDir().toFile();
        class_156.method_668().method_672(dir);
    }

    /**
     * Escanea la carpeta local e indexa todos los archivos de audio válidos
     */
    public static List<LocalTrack> scanLocalTracks() {
        List<LocalTrack> list = new ArrayList<>();
        Path musicDir = getMusicDir();

        // Covers the case where creation failed in getMusicDir: an empty list is returned instead
        // of letting Files.list throw.
        if (!Files.exists(musicDir)) {
            return list;
        }

        // Files.list does not recurse, so files in subfolders are not indexed. Try-with-resources
        // closes the directory handle.
        try (Stream<Path> stream = Files.list(musicDir)) {
            stream.filter(path -> Files.isRegularFile(path)).forEach(path -> {
                String name = path.getFileName().toString();
                String lower = name.toLowerCase(Locale.ROOT);

                // The match is on a Locale.ROOT lowercase copy, so "Song.MP3" is accepted too.
                // cleanName below keeps the original casing.
                if (lower.endsWith(".mp3") || lower.endsWith(".ogg") || lower.endsWith(".wav") || lower.endsWith(".flac") || lower.endsWith(".m4a")) {
                    // Extraer artista y título del nombre del archivo si usa el patrón "Artista - Título.ext"
                    String cleanName = name.substring(0, name.lastIndexOf('.'));
                    String title = cleanName;
                    String artist = "Local";

                    // With a split limit of 2, only the first separator counts: "A - B - C" gives
                    // artist "A" and title "B - C". A name without " - " keeps artist "Local" and
                    // the full name as the title.
                    if (cleanName.contains(" - ")) {
                        String[] parts = cleanName.split(" - ", 2);
                        artist = parts[0].trim();
                        title = parts[1].trim();
                    }

                    long size = 0;
                    try {
                        size = Files.size(path);
                    } catch (Exception ignored) {}

                    list.add(new LocalTrack(title, artist, path.toAbsolutePath().toString(), name, size));
                }
            });
        } catch (Exception e) {
            LOGGER.error("Error scanning local music", e);
        }

        return list;
    }

    /**
     * Convierte un LocalTrack a formato SongData para el motor de reproducción
     */
    public static SongData toSongData(LocalTrack track) {
        // The absolute file path serves as the song URL, with source "Local" and duration 0.
        return new SongData(track.title(), track.artist(), track.filePath(), "Local", 0);
    }
}
