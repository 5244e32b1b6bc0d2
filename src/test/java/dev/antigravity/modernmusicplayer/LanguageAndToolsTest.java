/*
 * Checks language and tool lookup through the running game. The first test sets the client to
 * Spanish, places a boombox, and expects the antenna tooltip, the install message and the screen
 * title in Spanish. It then switches to English and expects the "already installed" warning and
 * the title in English. The second test plays a song and requires that no download marker appeared
 * in the output and that the closed line's peak shows sound.
 */
package dev.antigravity.modernmusicplayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.BoomboxBlockTest.hold;
import static dev.antigravity.modernmusicplayer.BoomboxBlockTest.place;
import static dev.antigravity.modernmusicplayer.BoomboxBlockTest.playingBoombox;
import static dev.antigravity.modernmusicplayer.BoomboxBlockTest.screenShows;
import static dev.antigravity.modernmusicplayer.Game.await;
import static dev.antigravity.modernmusicplayer.Game.cmd;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Spanish or English by the player's language, and the audio tools found without a download. */
class LanguageAndToolsTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @Test
    void textsFollowTheClientAndTheServerMessagesThePlayersLanguage() throws Exception {
        cmd("lang es_es");
        place("boombox", 2);
        cmd("give radio_antenna 2");
        hold("radio_antenna x2");
        cmd("tooltip");
        await("📶 Chip WiFi de Alta Velocidad\nInstálalo en un Boombox para desbloquear\nla reproducción directa sin casete\\.", 3);
        cmd("use 2 64 0");
        await("📶 Chip WiFi instalado en el Boombox", 3);
        // An empty hand makes the next use open the boombox screen instead of installing another
        // chip.
        hold("");
        cmd("use 2 64 0");
        screenShows("📻 BOOMBOX ESTÉREO");
        cmd("key ESCAPE");
        // The antenna was installed while Spanish was set, so a second one gets the warning, now
        // in English.
        cmd("lang en_us");
        hold("radio_antenna");
        cmd("use 2 64 0");
        await("⚠️ This Boombox already has a WiFi Chip installed", 3);
        hold("");
        cmd("use 2 64 0");
        screenShows("📻 STEREO BOOMBOX");
        cmd("key ESCAPE");
    }

    @Test
    void toolsInBinAndOnPathPlayASongWithoutADownload() throws Exception {
        int line = playingBoombox(5);
        // The 📥 marker would mean yt-dlp or ffmpeg were fetched; the tools in bin and on PATH must
        // be enough.
        assertFalse(Game.output().contains("📥"), "no download of yt-dlp or ffmpeg");
        Thread.sleep(1500);
        cmd("break 5 64 0");
        // Breaking the block closes the line, and the close log gives its peak level.
        double peak = Double.parseDouble(await("\\[sound] line " + line + " closed: [\\d.]+ s, peak ([\\d.]+)", 5).group(1));
        assertTrue(peak > 0.02, "the song was heard");
        cmd("key ESCAPE");
    }
}
