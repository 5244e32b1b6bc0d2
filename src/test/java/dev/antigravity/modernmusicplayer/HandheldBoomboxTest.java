/*
 * Drives a boombox carried in the hand through its portable screen, using the game harness
 * commands and the sound log. The first commands place a boombox, fit an antenna and a cassette,
 * and take it into the hand, and a plain "use" then opens the screen. Each action is checked
 * through the screen text, the "inv" dump or a sound line's open and close. A tone is played,
 * ejected, seeked, softened, paused, stopped, resumed and cut off by removing the antenna, and
 * dropping the boombox must end its last line.
 */
package dev.antigravity.modernmusicplayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.BoomboxStreamTest.clickShown;
import static dev.antigravity.modernmusicplayer.BoomboxStreamTest.closedSeconds;
import static dev.antigravity.modernmusicplayer.BoomboxStreamTest.lineOpened;
import static dev.antigravity.modernmusicplayer.BoomboxStreamTest.rms;
import static dev.antigravity.modernmusicplayer.BoomboxStreamTest.search;
import static dev.antigravity.modernmusicplayer.BoomboxStreamTest.shown;
import static dev.antigravity.modernmusicplayer.Game.await;
import static dev.antigravity.modernmusicplayer.Game.cmd;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The portable screen of a boombox carried in the hand acts on its data and its sound. */
class HandheldBoomboxTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @Test
    void portableScreenDrivesTheCarriedBoombox() throws Exception {
        // Placing, fitting the antenna, inserting the cassette, then a sneaking use takes the
        // boombox off the block; the final use has no target, so it opens the portable screen
        // checked next.
        for (String c : new String[] {"give boombox", "place 0 64 0", "give radio_antenna", "use 0 64 0", "give cassette",
                "use 0 64 0", "sneak on", "use 0 64 0", "sneak off", "use"}) cmd(c);
        shown("PORTABLE BOOMBOX");
        search("low hum");
        clickShown("Low Hum - Tone Band");
        int tuned = lineOpened();
        cmd("click Eject");
        cmd("inv");
        // After Eject the stream keeps playing from the antenna, the boombox holds no cassette,
        // and the cassette is back in an inventory slot.
        await("playing=true, hasAntenna=true, cassette=empty, directStream=SongData\\[title=Low Hum.*\\s+slot \\d+: modernmusicplayer:cassette", 5);
        cmd("use");
        cmd("click +10s");
        shown("00:1\\d / 00:30");
        cmd("click -10s");
        shown("00:0\\d / 00:30");
        cmd("click 324 53"); // volume slider at 25%
        cmd("inv");
        await("volume=0.25", 5);
        // Two seconds at 25% leave enough quiet audio on the line to measure against the louder
        // first part.
        Thread.sleep(2000);
        cmd("click Pause");
        closedSeconds(tuned);
        // The margin of 2.5 sits below the 3.2 that 0.8 / 0.25 gives.
        assertTrue(rms(tuned, true) > 2.5 * rms(tuned, false), "80% is louder than 25%");
        cmd("inv");
        await("playing=false", 5);
        cmd("click Play");
        int resumed = lineOpened();
        cmd("click Stop");
        closedSeconds(resumed);
        cmd("click Play");
        int played = lineOpened();
        // Removing the antenna must close the playing line and put the antenna back in the
        // inventory.
        cmd("click 📶");
        closedSeconds(played);
        cmd("inv");
        await("hasAntenna=false(.|\\s)*radio_antenna", 5);
        search("low hum");
        clickShown("Low Hum - Tone Band");
        int carried = lineOpened();
        // The line opened while carried must close once the boombox is dropped.
        cmd("drop");
        closedSeconds(carried);
    }
}
