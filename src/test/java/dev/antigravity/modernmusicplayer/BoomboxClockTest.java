/*
 * Tests the block entity's playback clock and listener range by calling its methods directly and
 * advancing the game one tick at a time with Main.tick. The boombox sits at the origin and the
 * player is moved 500 blocks away. Printed output is captured in OUT, so the payloads sent to a
 * joined player can be read.
 */
package dev.antigravity.modernmusicplayer;

import dev.antigravity.modernmusicplayer.block.entity.BoomboxBlockEntity;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import net.minecraft.class_2338;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** BoomboxBlockEntity's clock, ticked by the stand-in game one tick at a time. */
class BoomboxClockTest {
    static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    static BoomboxBlockEntity box;

    @BeforeAll
    static void start() throws Exception {
        Main.start();
        Main.command("give boombox");
        Main.command("place 0 64 0");
        Main.command("tp 0.5 64 500.5");
        box = (BoomboxBlockEntity) Main.server.method_30002().method_8321(new class_2338(0, 64, 0));
        System.setOut(new PrintStream(OUT, true));
    }

    static void tune(int seconds) {
        SongData song = new SongData("T", "A", "http://127.0.0.1:9/t.mp3", "stream", seconds);
        box.setDirectStream(song);
        box.play(song);
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Main.tick();
    }

    @Test
    void seekIsHeldAtZeroAndReachingTheEndStops() {
        tune(25);
        // Seeking below zero is held at 0; reaching the 25-second end stops playback and resets
        // the offset to 0.
        box.seekRelative(-10);
        assertEquals(0, box.getPlaybackOffsetSeconds());
        box.seekRelative(20);
        assertTrue(box.isPlaying());
        box.seekRelative(5);
        assertFalse(box.isPlaying());
        assertEquals(0, box.getPlaybackOffsetSeconds());
    }

    @Test
    void clockStopsAtAKnownDurationAndDurationZeroPlaysOn() {
        tune(2);
        // Two seconds are 40 ticks: still playing after 39 and stopped on the 40th. With duration
        // 0 playback never stops, and 100 ticks read as 5 seconds.
        ticks(39);
        assertTrue(box.isPlaying());
        ticks(1);
        assertFalse(box.isPlaying());
        tune(0);
        ticks(100);
        assertTrue(box.isPlaying());
        assertEquals(5, box.getPlaybackOffsetSeconds());
    }

    /** The payloads Bob is sent once he has moved to Z (the block's centre is at z 0.5). */
    static String sentAfterMove(double z) {
        OUT.reset();
        Main.command("move Bob 0.5 64.5 " + z);
        ticks(2);
        // Collects the names of the payloads sent to the moved player, in send order and separated
        // by spaces.
        return Pattern.compile("\\[to Bob] modernmusicplayer:(\\S+)").matcher(OUT.toString()).results()
                .map(m -> m.group(1)).collect(Collectors.joining(" "));
    }

    @Test
    void listenersAreAddedWithin48BlocksDroppedPast56AndOnlySyncedWhilePaused() {
        Main.command("join Bob 0.5 64.5 100");
        tune(0);
        // Distances are along z from 0.5. At 48.6 the player is 48.1 blocks away and nothing is
        // sent; 48.5 is exactly 48 and adds the listener. 56.5 keeps it and 56.6 drops it, and
        // only a dropped player is added again.
        assertEquals("", sentAfterMove(48.6));
        assertEquals("play_audio sync_boombox", sentAfterMove(48.5));
        assertEquals("", sentAfterMove(56.5));
        assertEquals("", sentAfterMove(48.5));
        assertEquals("", sentAfterMove(56.6));
        assertEquals("play_audio sync_boombox", sentAfterMove(48.5));
        box.pause();
        assertEquals("", sentAfterMove(56.6));
        // While paused, a returning listener gets only the sync and no play_audio.
        assertEquals("sync_boombox", sentAfterMove(48.5));
    }
}
