/*
 * Drives a placed boombox's screen: searches and pasted links, the playlists tab, the volume
 * slider, the progress bar, and the server clock that sends audio payloads to other players. start
 * writes a playlists file with one local song per playlist before the game starts. open places and
 * opens a boombox at a fresh x, and the waits below poll the printed screen or the sound lines.
 * rms measures a sound line's recorded WAV so tests can compare loudness.
 */
package dev.antigravity.modernmusicplayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.Game.await;
import static dev.antigravity.modernmusicplayer.Game.cmd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** A placed boombox's search and tune, playlists tab, volume slider and playback clock. */
class BoomboxStreamTest {
    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(Path.of("modernmusicplayer"));
        Files.writeString(Path.of("modernmusicplayer/playlists.json"), "{\"Principal\": [" + song("Low Hum", "Tone Band", "")
                + "], \"Mix\": [" + song("Middle Tone", "Test Signals", "mix/") + "]}");
        Game.start();
    }

    private static String song(String title, String artist, String folder) {
        String file = Path.of("yt-catalog", folder + artist + " - " + title + ".mp3").toAbsolutePath().toString();
        // Each entry points at a catalogue file by absolute path, with source Local and a
        // 30-second duration.
        return "{\"title\": \"" + title + "\", \"artist\": \"" + artist + "\", \"url\": \"" + file + "\", \"source\": \"Local\", \"durationSeconds\": 30}";
    }

    static void open(int x) throws InterruptedException {
        for (String c : new String[] {"tp " + x + " 64 2", "give boombox", "place " + x + " 64 0", "use " + x + " 64 0"}) cmd(c);
    }

    static void search(String text) throws InterruptedException {
        Game.clearField();
        cmd("type " + text);
        cmd("key ENTER");
    }

    /** Waits until the open screen shows the pattern (a widget label or drawn text). */
    static void shown(String regex) throws InterruptedException {
        Pattern p = Pattern.compile(regex);
        // Up to 60 `screen` commands, each pausing 200 ms inside cmd, give about 12 seconds before
        // failing.
        for (int i = 0; i < 60; i++) {
            cmd("screen");
            if (p.matcher(Game.output()).find()) return;
        }
        fail("the screen never showed " + regex + ":\n" + Game.output());
    }

    static void clickShown(String label) throws InterruptedException {
        // The label is quoted because labels hold dots, brackets and similar regex syntax.
        shown(Pattern.quote(label));
        cmd("click " + label);
    }

    static int lineOpened() throws InterruptedException {
        return Integer.parseInt(await("\\[sound\\] line (\\d+) opened", 10).group(1));
    }

    static double closedSeconds(int line) throws InterruptedException {
        return Double.parseDouble(await("\\[sound\\] line " + line + " closed: ([\\d.]+) s", 8).group(1));
    }

    /** RMS (0..1) of the first or last half second of a line's WAV (16-bit stereo PCM after a 44-byte header). */
    static double rms(int line, boolean head) throws IOException {
        byte[] b = Files.readAllBytes(Path.of("modernmusicplayer/audio-out/line-" + line + ".wav"));
        // A window is 88200 bytes, half a second of 16-bit stereo. The tail window starts no
        // earlier than the 44-byte header, and both windows stop at the file's end.
        int from = head ? 44 : Math.max(44, b.length - 88200), to = Math.min(b.length, from + 88200);
        double sum = 0;
        for (int i = from; i + 1 < to; i += 2) {
            // Little-endian: the low byte is masked to unsigned, and shifting the high byte keeps
            // its sign.
            short s = (short) ((b[i] & 0xFF) | (b[i + 1] << 8));
            sum += (double) s * s;
        }
        // Divides by the sample count, at least 1 so a header-only file gives 0, then scales by
        // 32768 to 0..1.
        return Math.sqrt(sum / Math.max(1, (to - from) / 2)) / 32768;
    }

    @Test
    void searchAndPastedLinksTuneTheBoombox() throws Exception {
        open(0);
        search("tone band");
        clickShown("High Whistle - Tone Band");
        await("Boombox reproduciendo: High Whistle - Tone Band\\s+\\[sound\\] line \\d+ opened", 10);
        // The direct link is served on the local port given in MMP_YT_PORT.
        search("http://127.0.0.1:" + System.getenv("MMP_YT_PORT") + "/Tone%20Band%20-%20Low%20Hum.mp3");
        clickShown("Tone%20Band%20-%20Low");
        await("reproduciendo: Tone%20Band%20-%20Low%20Hum.mp3 - Direct Audio\\s+\\[sound\\] line \\d+ opened", 10);
        search("https://www.youtube.com/watch?v=offline1234");
        shown(Pattern.quote("▶ Transmisión de Audio - En"));
    }

    @Test
    void aRebuildKeepsTheTypedQueryAndOnlyTheLatestSearchIsListed() throws Exception {
        open(800);
        cmd("type tone");
        // Switching the tab rebuilds the widgets, and the typed query must survive to give three
        // results.
        cmd("click 🔍 YouTube"); // rebuilds the widgets
        cmd("click 🔍 Search");
        cmd("click 🔍 Search"); // while the first search is still looking up
        shown("Results found: 3");
        Thread.sleep(1500);
        cmd("scroll -1");
        cmd("screen");
        // With only the latest search listed, three rows fit and no ▼ scroll button appears.
        assertFalse(Game.output().contains("button \"▼\""), "three results, not six:\n" + Game.output());
    }

    @Test
    void aClickOnTheProgressBarMovesTheServerClock() throws Exception {
        open(1000);
        cmd("join Dee 1005 64 0");
        search("low hum");
        clickShown("Low Hum - Tone Band");
        int line = lineOpened();
        // The click must send seek_audio to the other joined player.
        cmd("click 339 91"); // 80% of the bar: second 24 of 30
        await("\\[to Dee\\] modernmusicplayer:seek_audio", 5);
        cmd("click Stop");
        closedSeconds(line);
    }

    @Test
    void playlistArrowsSwitchPlaylistAndARowTunes() throws Exception {
        open(200);
        cmd("click 📑");
        // The arrows are clicked by position; the longer playlist name is shown shortened.
        cmd("click 334 131"); // ▶ next playlist
        shown(Pattern.quote("📑 Mix (1)"));
        clickShown("▶ Middle Tone");
        await("reproduciendo: Middle Tone - Test Signals\\s+\\[sound\\] line \\d+ opened", 10);
        cmd("click 200 131"); // ◀ previous playlist
        shown(Pattern.quote("📑 Princ... (1)"));
        shown("button \"▶ Low Hum\"");
    }

    @Test
    void volumeSliderIsKeptSharedAndScalesSoundAndRange() throws Exception {
        open(400);
        cmd("join Bob 405 64 0");
        // Each slider click is sent to the nearby player as sync_boombox.
        cmd("click 372 53"); // volume slider at 100%
        await("\\[to Bob\\] modernmusicplayer:sync_boombox", 5);
        search("low hum");
        clickShown("Low Hum - Tone Band");
        int near = lineOpened();
        Thread.sleep(1500);
        cmd("click 324 53"); // 25%
        await("\\[to Bob\\] modernmusicplayer:sync_boombox", 5);
        Thread.sleep(2000);
        cmd("click Stop");
        closedSeconds(near);
        // The first half second played at 100% and the last at 25%, so the head must be more than
        // three times louder.
        assertTrue(rms(near, true) > 3 * rms(near, false), "100% is louder than 25%");
        // At 21 blocks the same song must be silent at 25% and heard at 100%, so the range grows
        // with the slider.
        cmd("tp 400 64 21");
        cmd("click Low Hum - Tone Band");
        int far = lineOpened();
        Thread.sleep(1500);
        cmd("click 372 53");
        Thread.sleep(2000);
        cmd("click Stop");
        closedSeconds(far);
        assertEquals(0, rms(far, true), "out of range at 25%");
        assertTrue(rms(far, false) > 0.005, "in range at 100%");
        cmd("key ESCAPE");
        cmd("use 400 64 0");
        // Reopening shows the volume kept by the block.
        shown("Vol 100%");
    }

    @Test
    void serverClockStopsAtTheEndAndStartsNewListenersAtTheCurrentSecond() throws Exception {
        open(600);
        search("high whistle");
        clickShown("High Whistle - Tone Band");
        lineOpened();
        cmd("join Cy 610 64 0");
        await("\\[to Cy\\] modernmusicplayer:play_audio", 5);
        cmd("tp 700 64 0");
        Thread.sleep(1500);
        cmd("tp 600 64 2");
        // Coming back near starts a new line at the current second, not at the start.
        int late = lineOpened();
        await("\\[to Cy\\] modernmusicplayer:stop_audio", 6);
        double seconds = closedSeconds(late);
        // High Whistle lasts 4 seconds and more than 1.5 had passed, so the late line plays for
        // under 3.
        assertTrue(seconds < 3, "the late line starts past second 1 of 4, played " + seconds + " s");
    }
}
