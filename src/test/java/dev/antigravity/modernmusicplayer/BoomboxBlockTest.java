/*
 * Drives a placed boombox and laptop through the running game: Game.cmd types commands and
 * Game.await matches the lines they print. The helpers build on one another. hold picks a hotbar
 * slot from the `inv` listing, place gives, holds and places one item, and equip installs an
 * antenna and a blank cassette. tune opens the screen and plays "Low Hum", returning the sound
 * line number that later steps wait on. Each test uses its own x, so blocks left by earlier tests
 * in the same game stay apart.
 */
package dev.antigravity.modernmusicplayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.BoomboxStreamTest.lineOpened;
import static dev.antigravity.modernmusicplayer.Game.await;
import static dev.antigravity.modernmusicplayer.Game.cmd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The placed boombox and laptop, antenna, cassette, screen, save and load. */
class BoomboxBlockTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    /** Selects the hotbar slot whose stack line matches the pattern (empty: the first empty slot). */
    static void hold(String stack) throws InterruptedException {
        cmd("inv");
        // Waiting for the listing's first line keeps the loop below from reading output that has
        // not arrived yet.
        await("inventory empty|slot \\d+", 3);
        String inv = Game.output();
        for (int i = 0; i < 9; i++) {
            // Matches the line for slot i, with or without the main-hand marker; group 2 is the
            // stack text, for example "modernmusicplayer:cassette x2".
            Matcher m = Pattern.compile("(?m)^slot " + i + "( \\(main hand\\))?: (.*)$").matcher(inv);
            // An empty pattern picks the first slot that has no line at all. Otherwise the stack
            // text must start with the mod id and then the pattern, which is itself a regex, so
            // "boombox x1 \\{" picks only a stack printed with data.
            if (stack.isEmpty() ? !m.find() : m.find() && Pattern.compile("^modernmusicplayer:" + stack).matcher(m.group(2)).find()) {
                cmd("slot " + i);
                return;
            }
        }
        throw new AssertionError("no hotbar slot with " + stack + " in:\n" + inv);
    }

    static void place(String item, int x) throws InterruptedException {
        cmd("give " + item);
        // The trailing $ accepts only a plain one-item stack: a count such as x11 or a data block
        // after x1 does not match.
        hold(item + " x1$");
        cmd("place " + x + " 64 0");
    }

    /** Repeats `screen` until what it prints matches. */
    static Matcher screenShows(String regex) throws InterruptedException {
        // 30 rounds of `screen`, each with a 200 ms pause plus the pause inside cmd, give the
        // screen about 12 seconds.
        for (int i = 0; i < 30; i++) {
            cmd("screen");
            Matcher m = Pattern.compile(regex).matcher(Game.output());
            if (m.find()) return m;
            Thread.sleep(200);
        }
        // A zero-second await checks once more and fails with the latest output if nothing
        // matched.
        return await(regex, 0);
    }

    private static void equip(int x) throws InterruptedException {
        for (String item : new String[] {"radio_antenna", "cassette"}) {
            cmd("give " + item);
            hold(item);
            cmd("use " + x + " 64 0");
        }
    }

    /** A boombox at X with an antenna and a blank cassette, tuned to "Low Hum" on its screen (left open). */
    static int playingBoombox(int x) throws InterruptedException {
        place("boombox", x);
        equip(x);
        return tune(x);
    }

    /** Opens the boombox at X with an empty hand and tunes it to "Low Hum"; returns the sound line. */
    private static int tune(int x) throws InterruptedException {
        // The hand must be empty, because holding a cassette or antenna would insert it instead of
        // opening the screen.
        hold("");
        cmd("use " + x + " 64 0");
        cmd("type low hum");
        cmd("key ENTER");
        screenShows("Low Hum - Tone Band");
        cmd("click Low Hum");
        return lineOpened();
    }

    private static int count(String item) throws InterruptedException {
        cmd("inv");
        await("inventory empty|slot \\d+", 3);
        // Sums every matching stack, so stacks of x1 and x3 count as 4.
        return Pattern.compile(": modernmusicplayer:" + item + " x(\\d+)").matcher(Game.output()).results()
                .mapToInt(r -> Integer.parseInt(r.group(1))).sum();
    }

    @Test
    void placedBlocksFaceThePlayerAndMirrorTheItemsData() throws Exception {
        // Facing north, the placed block must face south, toward the player; facing east gives a
        // laptop facing west.
        cmd("face north");
        place("boombox", 2);
        await("placed 2 64 0 modernmusicplayer:boombox\\[facing=south,playing=false,has_cassette=false,has_antenna=false]", 3);
        equip(2);
        cmd("break 2 64 0");
        // The broken block drops a boombox printed with data, and placing it brings back the
        // cassette and antenna in the block state.
        hold("boombox x1 \\{");
        cmd("place 3 64 0");
        await("placed 3 64 0 modernmusicplayer:boombox\\[facing=south,playing=false,has_cassette=true,has_antenna=true]", 3);
        cmd("face east");
        place("canaima_laptop", -2);
        await("placed -2 64 0 modernmusicplayer:canaima_laptop\\[facing=west]", 3);
    }

    @Test
    void antennaInstallsOnceAndItsTooltipHasThreeLines() throws Exception {
        place("boombox", 4);
        cmd("give radio_antenna 2");
        hold("radio_antenna x2");
        cmd("tooltip");
        await("cassettes", 3);
        assertEquals(List.of("📶 High-Speed WiFi Chip", "Install in a Boombox to unlock", "direct streaming without cassettes."),
                Game.output().lines().filter(l -> !l.startsWith("[")).toList());
        cmd("use 4 64 0");
        await("WiFi Chip installed in Boombox", 3);
        // A second use must warn and leave one antenna in hand, so only one is installed.
        cmd("use 4 64 0");
        await("⚠️ This Boombox already has a WiFi Chip installed", 3);
        cmd("inv");
        await("\\(main hand\\): modernmusicplayer:radio_antenna x1", 3);
    }

    @Test
    void cassetteInsertsOnceAndABlankOneHasNoSong() throws Exception {
        place("boombox", 6);
        cmd("give cassette 2");
        hold("cassette x2");
        cmd("use 6 64 0");
        await("Cassette inserted into Boombox", 3);
        cmd("use 6 64 0");
        await("⚠️ Boombox already contains a cassette", 3);
        cmd("inv");
        await("\\(main hand\\): modernmusicplayer:cassette x1", 3);
        // With an empty hand the use opens the screen, and Play on a blank cassette reports that
        // no song is recorded.
        hold("");
        cmd("use 6 64 0");
        cmd("click Play");
        await("This cassette does not have any recorded song", 3);
        cmd("key ESCAPE");
    }

    @Test
    void aCassetteInsertedUnderATunedStreamStopsItsSound() throws Exception {
        place("boombox", 12);
        int line = tune(12);
        cmd("key ESCAPE");
        cmd("give cassette");
        hold("cassette");
        // Inserting a cassette while the tuned stream plays must close its sound line.
        cmd("use 12 64 0");
        await("\\[sound\\] line " + line + " closed", 5);
    }

    @Test
    void screenButtonsActOnTheBoomboxAndItsSound() throws Exception {
        int line = playingBoombox(8);
        Thread.sleep(1500);
        cmd("click Pause");
        await("Boombox paused", 3);
        cmd("click Play");
        await("Resuming: Low Hum", 3);
        cmd("click +10s");
        screenShows("00:1\\d / 00:30");
        cmd("click -10s");
        screenShows("00:0\\d / 00:30");
        cmd("click Stop");
        await("\\[sound\\] line " + line + " closed", 5);
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Path.of("modernmusicplayer/audio-out/line-" + line + ".wav")))
                .order(ByteOrder.LITTLE_ENDIAN);
        int peak = 0;
        for (int i = 44; i + 1 < wav.limit(); i += 2) peak = Math.max(peak, Math.abs(wav.getShort(i)));
        // The int at byte 40 of the 44-byte header is the data size. 176400 bytes is twice rms's
        // half-second window of 88200, so it is one second, and a peak above 1000 rules out
        // silence.
        assertTrue(wav.getInt(40) > 176400 && peak > 1000, "the WAV holds more than a second of the tone");
        // Counts are taken before ejecting, so the assertion below checks that each eject returns
        // exactly one item.
        int cassettes = count("cassette"), antennas = count("radio_antenna");
        cmd("click ⏏ Eject");
        await("Cassette ejected", 3);
        hold("");
        cmd("use 8 64 0");
        cmd("click 📶 Eject");
        await("WiFi Chip removed", 3);
        assertEquals(List.of(cassettes + 1, antennas + 1), List.of(count("cassette"), count("radio_antenna")));
        cmd("key ESCAPE");
    }

    @Test
    void reloadKeepsTheBoomboxState() throws Exception {
        playingBoombox(10);
        cmd("click Vol");
        cmd("click +10s");
        cmd("click Pause");
        await("Boombox paused", 3);
        cmd("key ESCAPE");
        // reload prints the block's saved data; a second reload must print the same text, so
        // saving and loading keep the state.
        cmd("reload 10 64 0");
        String saved = await("reload 10 64 0: (.*)", 3).group(1);
        assertTrue(saved.matches(".*\"paused\":true,\"playback_offset\":1\\d.*\"has_antenna\":true,\"volume\":0.5,"
                + "\"cassette\":\\{\"id\":\"modernmusicplayer:cassette\".*\"title\":\"Low Hum\".*"), saved);
        cmd("reload 10 64 0");
        assertEquals(saved, await("reload 10 64 0: (.*)", 3).group(1));
    }
}
