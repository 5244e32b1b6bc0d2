/*
 * Finds or fetches the yt-dlp and ffmpeg executables. Each is accepted from the bin folder given
 * by getBinDir, or else as a command that answers "-version" with exit code 0. ensureBinariesAsync
 * starts a background download when either is missing, writing to a .tmp file and moving it into
 * place. It then calls ClientAudioManager.resetCachedBinaries and reports the outcome in chat
 * through notifyPlayer. The last message is kept in pendingNotification so onPlayerJoin can repeat
 * it. The volatile flags isDownloading and downloadFailed stop a second download from starting,
 * and after a failure no further attempt is made while the process runs.
 */
package dev.antigravity.modernmusicplayer.client.audio;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BinaryManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("ModernMusicPlayer-Binaries");
    /**
     * Set inside the synchronized entry and cleared by the worker thread; volatile so onPlayerJoin
     * and later callers see the worker's write.
     */
    private static volatile boolean isDownloading = false;
    /**
     * Once true it is never reset here, so every later ensureBinariesAsync call returns at once.
     */
    private static volatile boolean downloadFailed = false;

    /**
     * Matches any os.name containing "win", ignoring case; a missing property gives "" and so
     * false.
     */
    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().contains("win");
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase().contains("mac");
    }

    /**
     * Uses field_1697 of the class_310 instance as the base when it is present, and the working
     * directory otherwise, then adds modernmusicplayer/bin. A failure to create the folder is
     * ignored and the path is still returned.
     */
    public static Path getBinDir() {
        class_310 client = class_310.method_1551();
        Path base;
        if (client != null && client.field_1697 != null) {
            base = client.field_1697.toPath();
        } else {
            base = Paths.get(".");
        }
        Path bin = base.resolve("modernmusicplayer").resolve("bin");
        try {
            if (!Files.exists(bin)) {
                Files.createDirectories(bin);
            }
        } catch (Exception ignored) {}
        return bin;
    }

    /**
     * Returns an absolute path only for a readable regular file. setExecutable runs on every call,
     * so a file copied in by hand without the execute bit can still be run on Unix-like systems.
     * Null means no bundled copy.
     */
    public static String getBundledYtDlp() {
        Path p = getBinDir().resolve(isWindows() ? "yt-dlp.exe" : "yt-dlp");
        if (Files.exists(p) && Files.isRegularFile(p) && Files.isReadable(p)) {
            p.toFile().setExecutable(true);
            return p.toAbsolutePath().toString();
        }
        return null;
    }

    public static String getBundledFfmpeg() {
        Path p = getBinDir().resolve(isWindows() ? "ffmpeg.exe" : "ffmpeg");
        if (Files.exists(p) && Files.isRegularFile(p) && Files.isReadable(p)) {
            p.toFile().setExecutable(true);
            return p.toAbsolutePath().toString();
        }
        return null;
    }

    /**
     * Both tools must be found, and each falls back to the command probe only when no bundled file
     * exists. Each probe starts a process and can block for up to about a second.
     */
    public static boolean hasValidBinaries() {
        return (getBundledYtDlp() != null || testCommand("yt-dlp")) &&
               (getBundledFfmpeg() != null || testCommand("ffmpeg"));
    }

    /**
     * Runs "cmd -version" and waits at most one second; a timeout, a nonzero exit, or a start
     * failure such as an unknown command all give false. destroy ends a process that is still
     * running after the wait.
     */
    public static boolean testCommand(String cmd) {
        try {
            Process p = new ProcessBuilder(cmd, "-version").start();
            boolean ok = p.waitFor(1, TimeUnit.SECONDS) && p.exitValue() == 0;
            p.destroy();
            return ok;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * synchronized stops two callers from both passing the flag check and starting two downloads.
     */
    public static synchronized void ensureBinariesAsync() {
        if (hasValidBinaries() || isDownloading || downloadFailed) {
            return;
        }

        isDownloading = true;
        notifyPlayer("📥 ModernMusicPlayer: Configurando motor de audio en segundo plano...", 0x61AFEF);

        // Runs on CompletableFuture's default async executor, so the calling thread returns at
        // once.
        CompletableFuture.runAsync(() -> {
            try {
                Path binDir = getBinDir();
                HttpClient client = HttpClient.newBuilder()
                        .followRedirects(HttpClient.Redirect.ALWAYS)
                        .connectTimeout(Duration.ofSeconds(20))
                        .build();

                // 1. Download yt-dlp if missing
                if (getBundledYtDlp() == null && !testCommand("yt-dlp")) {
                    // The asset name in the URL depends on the OS, but the saved name is always
                    // yt-dlp or yt-dlp.exe, which is what getBundledYtDlp looks for.
                    String ytdlpUrl;
                    if (isWindows()) {
                        ytdlpUrl = "https://github.com/yt-dlp/yt-dlp/releases/latest/download/yt-dlp.exe";
                    } else if (isMac()) {
                        ytdlpUrl = "https://github.com/yt-dlp/yt-dlp/releases/latest/download/yt-dlp_macos";
                    } else {
                        ytdlpUrl = "https://github.com/yt-dlp/yt-dlp/releases/latest/download/yt-dlp";
                    }
                    LOGGER.info("Downloading yt-dlp from: {}", ytdlpUrl);
                    Path target = binDir.resolve(isWindows() ? "yt-dlp.exe" : "yt-dlp");
                    Path tmp = binDir.resolve(target.getFileName().toString() + ".tmp");

                    HttpRequest req = HttpRequest.newBuilder()
                            .uri(URI.create(ytdlpUrl))
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                            .GET().build();

                    // A non-200 status closes the body and leaves yt-dlp missing; this shows up in
                    // the final hasValidBinaries check rather than as an exception.
                    HttpResponse<InputStream> resp = client.send(req, HttpResponse.BodyHandlers.ofInputStream());
                    if (resp.statusCode() == 200) {
                        try (InputStream in = resp.body()) {
                            // Writing to the .tmp file and then moving it atomically means a
                            // half-finished download never appears under the final name.
                            Files.copy(in, tmp, StandardCopyOption.REPLACE_EXISTING);
                        }
                        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                        target.toFile().setExecutable(true);
                        LOGGER.info("yt-dlp successfully downloaded to {}", target);
                    } else {
                        resp.body().close();
                    }
                }

                // 2. Download and extract ffmpeg if missing
                if (getBundledFfmpeg() == null && !testCommand("ffmpeg") && isWindows()) {
                    String ffmpegZipUrl = "https://www.gyan.dev/ffmpeg/builds/ffmpeg-release-essentials.zip";
                    LOGGER.info("Downloading and extracting ffmpeg from: {}", ffmpegZipUrl);
                    Path target = binDir.resolve("ffmpeg.exe");
                    Path tmp = binDir.resolve("ffmpeg.exe.tmp");

                    HttpRequest req = HttpRequest.newBuilder()
                            .uri(URI.create(ffmpegZipUrl))
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")
                            .GET().build();

                    HttpResponse<InputStream> resp = client.send(req, HttpResponse.BodyHandlers.ofInputStream());
                    if (resp.statusCode() == 200) {
                        try (ZipInputStream zis = new ZipInputStream(resp.body())) {
                            ZipEntry entry;
                            // Reads the zip as a stream without saving it and stops at the first
                            // entry ending in bin/ffmpeg.exe or named ffmpeg.exe at the root.
                            // Backslashes are turned into slashes first so both separator styles
                            // match. If no entry matches, nothing is written.
                            while ((entry = zis.getNextEntry()) != null) {
                                String name = entry.getName().replace('\\', '/');
                                if (name.endsWith("bin/ffmpeg.exe") || name.equalsIgnoreCase("ffmpeg.exe")) {
                                    try (OutputStream fos = Files.newOutputStream(tmp)) {
                                        zis.transferTo(fos);
                                    }
                                    Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                                    target.toFile().setExecutable(true);
                                    LOGGER.info("ffmpeg successfully extracted to {}", target);
                                    break;
                                }
                            }
                        }
                    } else {
                        resp.body().close();
                    }
                }

                // Cleared before the cache reset and the final check. That check decides between
                // the success message and the lasting failure state.
                isDownloading = false;
                ClientAudioManager.resetCachedBinaries();

                if (hasValidBinaries()) {
                    pendingNotification = "✅ ModernMusicPlayer: ¡Motor de audio instalado y listo!";
                    notifyPlayer(pendingNotification, 0x98C379);
                } else {
                    downloadFailed = true;
                    pendingNotification = "⚠️ No se pudieron descargar los componentes. Copia 'yt-dlp.exe' y 'ffmpeg.exe' en la carpeta modernmusicplayer/bin";
                    notifyPlayer(pendingNotification, 0xE5C07B);
                }

            } catch (Exception e) {
                // Any exception, such as a network error from send, ends the attempt for good. The
                // exception's message is appended to the chat notice.
                isDownloading = false;
                downloadFailed = true;
                LOGGER.error("Error setting up audio binaries: ", e);
                pendingNotification = "⚠️ Error al descargar motor de audio: " + e.getMessage();
                notifyPlayer(pendingNotification, 0xE06C75);
            }
        });
    }

    /**
     * Holds the last outcome message so it can be shown again if no player existed when
     * notifyPlayer ran; onPlayerJoin uses it once and clears it.
     */
    private static volatile String pendingNotification = null;

    /**
     * Replays the stored outcome once and clears it; while a download is still running it shows a
     * progress notice instead. The colour depends only on whether the text starts with the check
     * mark.
     */
    public static void onPlayerJoin() {
        if (pendingNotification != null) {
            notifyPlayer(pendingNotification, pendingNotification.startsWith("✅") ? 0x98C379 : 0xE06C75);
            pendingNotification = null;
        } else if (isDownloading) {
            notifyPlayer("📥 ModernMusicPlayer: Configurando componentes de audio en segundo plano...", 0x61AFEF);
        }
    }

    /**
     * The message is posted through mc.execute rather than sent from the download thread. If
     * field_1724 is null when the task runs, the message is dropped, which is why
     * pendingNotification keeps a copy.
     */
    private static void notifyPlayer(String msg, int color) {
        class_310 mc = class_310.method_1551();
        if (mc != null) {
            mc.execute(() -> {
                if (mc.field_1724 != null) {
                    mc.field_1724.method_7353(class_2561.method_43470(msg).method_27694(s -> s.method_36139(color)), false);
                }
            });
        }
    }
}
