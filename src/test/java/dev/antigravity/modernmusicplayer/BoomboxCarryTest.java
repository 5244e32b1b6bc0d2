/*
 * Checks that a boombox keeps its state when broken, picked up and placed again, and that playback
 * time runs on while it is carried. pickUp closes any open screen and uses the block while
 * sneaking. seconds reads the elapsed second from the open screen's "mm:ss / 00:30" text.
 */
package dev.antigravity.modernmusicplayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.BoomboxBlockTest.hold;
import static dev.antigravity.modernmusicplayer.BoomboxBlockTest.playingBoombox;
import static dev.antigravity.modernmusicplayer.BoomboxBlockTest.screenShows;
import static dev.antigravity.modernmusicplayer.Game.await;
import static dev.antigravity.modernmusicplayer.Game.cmd;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Breaking and picking up a boombox, and placing a carried one. */
class BoomboxCarryTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    private static void pickUp(int x) throws InterruptedException {
        cmd("key ESCAPE");
        cmd("sneak on");
        cmd("use " + x + " 64 0");
        await("Boombox picked up", 3);
        cmd("sneak off");
    }

    private static int seconds() throws InterruptedException {
        return Integer.parseInt(screenShows("00:(\\d\\d) / 00:30").group(1));
    }

    @Test
    void breakKeepsTheDataAndSneakUsePicksUpThePlayingSong() throws Exception {
        playingBoombox(2);
        cmd("click Vol");
        Thread.sleep(2000);
        cmd("break 2 64 0");
        // The drop keeps the antenna, cassette, stream, a nonzero offset and volume 0.5, but
        // reports playing=false.
        await("\\[drop] modernmusicplayer:boombox x1 \\{.*playing=false, hasAntenna=true, cassette=modernmusicplayer:cassette x1, "
                + "directStream=SongData\\[title=Low Hum.*offsetSeconds=[1-9], volume=0.5]", 3);
        hold("boombox x1 \\{.*playing=false");
        cmd("place 2 64 0");
        cmd("use 2 64 0");
        cmd("click Play");
        await("\\[sound] line \\d+ opened", 10);
        Thread.sleep(2000);
        pickUp(2);
        // A sneak pickup of a playing block gives a stack with playing=true and the offset reached
        // so far.
        hold("boombox x1 \\{.*playing=true.*offsetSeconds=[1-9],");
        Thread.sleep(1000);
        // A use with no position opens the carried boombox's screen.
        cmd("use");
        int at = seconds();
        Thread.sleep(1000);
        // The second read, a second later, must be larger, so the clock runs in the carried item.
        assertTrue(at >= 2 && seconds() > at, "the song goes on from the player");
        cmd("key ESCAPE");
    }

    @Test
    void creativeBreakDropsNothing() throws Exception {
        cmd("mode creative");
        BoomboxBlockTest.place("boombox", 8);
        cmd("break 8 64 0");
        // A break in creative mode must print no [drop] line within 300 ms.
        Thread.sleep(300);
        assertFalse(Game.output().contains("[drop]"), Game.output());
        cmd("mode survival");
    }

    @Test
    void placedCarriedBoomboxPlaysOnFromTheCarriedSecond() throws Exception {
        playingBoombox(5);
        cmd("click +10s");
        Thread.sleep(1000);
        pickUp(5);
        cmd("inv");
        // After +10s the offset at pickup is in the teens, for example 11.
        int pickedUp = Integer.parseInt(await("boombox x1 \\{.*playing=true.*offsetSeconds=(1\\d),", 3).group(1));
        hold("boombox x1 \\{.*playing=true");
        Thread.sleep(4000);
        cmd("place 7 64 0");
        await("placed 7 64 0 modernmusicplayer:boombox\\[facing=\\w+,playing=true,has_cassette=true,has_antenna=true]", 3);
        Thread.sleep(1500);
        // No sound line opens or closes at placement, so the carried sound goes on at the block.
        assertFalse(Game.output().contains("[sound] line"), "the carried line goes on at the block:\n" + Game.output());
        hold("");
        cmd("use 7 64 0");
        assertTrue(seconds() >= pickedUp + 4, "the clients' sound goes on at the carried second");
        cmd("key ESCAPE");
        cmd("reload 7 64 0");
        int placed = Integer.parseInt(await("reload 7 64 0: \\{\"playing\":true,\"paused\":false,\"playback_offset\":(\\d+),", 3).group(1));
        // Picked up at 11 and carried four seconds, the block must save 15 or more.
        assertTrue(placed >= pickedUp + 4, "placed at the carried second " + placed + ", picked up at " + pickedUp);
    }
}
