package dev.antigravity.modernmusicplayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Drives the stand-in game the way a person does: typed command lines in, printed lines out.
 * Each test class runs in its own JVM (surefire reuseForks=false), so each gets one fresh game
 * in target/test-run.
 */
public final class Game {
    /**
     * Only whole lines are held here, appended from the game thread. mark is where the last
     * command's output starts.
     */
    private static final StringBuffer OUT = new StringBuffer();
    private static PrintStream commands;
    private static int mark;

    private Game() {}

    /** Starts the game once; songs are tones made with ffmpeg in the YouTube stand-in's catalogue. */
    public static synchronized void start() throws Exception {
        if (commands != null) return;
        Path bin = Path.of("modernmusicplayer/bin");
        Files.createDirectories(bin);
        Files.copy(Path.of(System.getProperty("basedir", "../..")).resolve("stubs/youtube/yt-dlp"), bin.resolve("yt-dlp"), StandardCopyOption.REPLACE_EXISTING);
        bin.resolve("yt-dlp").toFile().setExecutable(true);
        tone("yt-catalog/Tone Band - Low Hum.mp3", 440, 30);
        tone("yt-catalog/Tone Band - High Whistle.mp3", 880, 4);
        tone("yt-catalog/mix/Test Signals - Middle Tone.mp3", 660, 30);
        // Writing a command blocks once 64 KiB of commands are unread.
        PipedInputStream in = new PipedInputStream(1 << 16);
        commands = new PrintStream(new PipedOutputStream(in), true, StandardCharsets.UTF_8);
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();
            @Override public synchronized void write(int b) {
                console.write(b);
                // A line is added only at its newline, so await never matches half a line. Every
                // byte still reaches the console.
                if (b == '\n') { OUT.append(line.toString(StandardCharsets.UTF_8)).append('\n'); line.reset(); }
                else line.write(b);
            }
        }, true, StandardCharsets.UTF_8));
        System.setIn(in);
        Thread game = new Thread(() -> {
            try { net.minecraft.client.main.Main.main(new String[0]); } catch (Exception e) { e.printStackTrace(); }
        }, "stand-in game");
        // As a daemon, the game thread does not keep the JVM alive after the tests finish.
        game.setDaemon(true);
        game.start();
        // This gives the game time to start reading commands.
        Thread.sleep(1500);
    }

    private static void tone(String file, int hz, int seconds) throws IOException, InterruptedException {
        Path p = Path.of(file);
        // Existing tones are reused, so ffmpeg runs only for missing files.
        if (Files.exists(p)) return;
        Files.createDirectories(p.getParent());
        new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=" + hz + ":duration=" + seconds, p.toString())
                .inheritIO().start().waitFor();
    }

    /** Types one command; what it prints from now on is what {@link #await} reads. */
    public static void cmd(String line) throws InterruptedException {
        // Output from before this command is no longer seen by await or output.
        mark = OUT.length();
        commands.println(line);
        Thread.sleep(200);
    }

    /** Empties the open screen's text field with backspaces, as a person does before a new query. */
    public static void clearField() throws InterruptedException {
        cmd("type");
        String text = await("type: \"(.*)\"", 3).group(1);
        // One backspace is sent per code point, so an emoji counts once. Printed directly, these
        // keep the mark and skip the 200 ms waits.
        for (int i = 0; i < text.codePointCount(0, text.length()); i++) commands.println("key BACKSPACE");
        cmd("type");
        await("type: \"\"", 5);
    }

    /** Waits for a printed line matching the pattern since the last command; returns the match. */
    public static Matcher await(String regex, double seconds) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // The pattern is checked at least once, so a 0-second wait still looks at the output.
        do {
            Matcher m = p.matcher(OUT.substring(mark));
            if (m.find()) return m;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        // fail throws, so null is never returned.
        fail("no output matching " + regex + " in:\n" + OUT.substring(mark));
        return null;
    }

    /** Everything printed since the last command. */
    public static String output() {
        return OUT.substring(mark);
    }
}
