/*
 * Tests the laptop screen and its apps through the game harness. Setup clears saved files, writes
 * an unreadable playlists.json, starts the game, and stores a red thumbnail under the first search
 * id that yt-dlp returns for "low hum", then places a laptop at 0 64 0. Every test opens the
 * laptop with a use, acts with typed text and clicks at labels or coordinates, checks results with
 * see() or await(), and closes with ✕. Playlists, volume and the thumbnail persist across tests in
 * the same class, and forget() removes the saved files before and after the class.
 */
package dev.antigravity.modernmusicplayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.BoomboxStreamTest.lineOpened;
import static dev.antigravity.modernmusicplayer.Game.await;
import static dev.antigravity.modernmusicplayer.Game.cmd;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/** The laptop screen, its YouTube, playlist, VLC and notepad apps, volume and covers. */
class LaptopTest {
    /**
     * Relative to the working directory, where the game keeps the mod's files.
     */
    private static final Path MM = Path.of("modernmusicplayer");

    @BeforeAll
    static void start() throws Exception {
        // Clearing first keeps files from an earlier run out of these tests.
        forget();
        Files.createDirectories(MM);
        // A truncated JSON file; the playlist test later expects it kept aside as
        // playlists.json.bak.
        Files.writeString(MM.resolve("playlists.json"), "{\"Rock\": [");
        Game.start();
        // The ids come from the same yt-dlp the game uses, so the cached thumbnail matches the
        // search the cover test makes.
        Process p = new ProcessBuilder("modernmusicplayer/bin/yt-dlp", "--flat-playlist", "-j", "ytsearch5:low hum").start();
        Matcher id = Pattern.compile("\"id\": \"([^\"]+)\"").matcher(new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(id.find());
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // i % 8 and i / 8 walk all 64 pixels, column and row.
        for (int i = 0; i < 64; i++) red.setRGB(i % 8, i / 8, 0xFF0000);
        Files.createDirectories(MM.resolve("cache/thumbs"));
        // The cache name is the id lowercased with '-' turned to '_', so an id "Ab-C" is stored as
        // "ab_c.png".
        ImageIO.write(red, "png", MM.resolve("cache/thumbs/" + id.group(1).toLowerCase(Locale.ROOT).replace('-', '_') + ".png").toFile());
        cmd("give canaima_laptop");
        cmd("place 0 64 0");
    }

    /** Playlists and volume are kept on disk; no other test class should meet this one's. */
    @AfterAll
    static void forget() throws Exception {
        Files.deleteIfExists(MM.resolve("playlists.json"));
        Files.deleteIfExists(MM.resolve("playlists.json.bak"));
        Files.deleteIfExists(MM.resolve("volume.properties"));
    }

    /** Asks for the screen until it shows the pattern (async searches and textures land a few ticks later). */
    private static Matcher see(String regex) throws Exception {
        Pattern p = Pattern.compile(regex);
        // Up to 40 "screen" dumps; each command waits on the game, which gives async results time
        // to arrive.
        for (int i = 0; i < 40; i++) {
            cmd("screen");
            Matcher m = p.matcher(Game.output());
            if (m.find()) return m;
        }
        // fail returns its generic type, so the failure can be returned as a Matcher.
        return fail("screen never showed " + regex + ":\n" + Game.output());
    }

    private static void open() throws Exception {
        cmd("use 0 64 0");
        see("screen CanaimaLaptopScreen \"Canaimita Dashboard\"");
    }

    private static void search(String text, String row) throws Exception {
        // The search field is cleared so each query replaces the previous text.
        Game.clearField();
        cmd("type " + text);
        cmd("key ENTER");
        see("button \"▶ " + row + "\"");
    }

    @Test
    void usingTheLaptopOpensItsScreen() throws Exception {
        open();
        cmd("click ✕");
        cmd("screen");
        await("no screen open", 5);
    }

    @Test
    void youTubeAppSearchesPlaysSeeksAndAdds() throws Exception {
        open();
        search("tone", "Low Hum");
        cmd("click ▶ Low Hum");
        await("\\[sound\\] line \\d+ opened", 10);
        // A direct link and a playlist link go through the same field and show their own rows.
        search("http://127.0.0.1/x/whistle.mp3", "whistle.mp3");
        search("https://www.youtube.com/playlist?list=mix", "Middle Tone");
        cmd("click ▶ Middle Tone");
        await("\\[sound\\] line \\d+ opened", 10);
        cmd("click Pause");
        see("🟡 PAUSED");
        cmd("click Play");
        see("🟢 LIVE");
        cmd("click ⏭");
        see("\"00:1\\d / 00:30\"");
        cmd("click ⏮");
        see("\"00:0\\d / 00:30\"");
        // A click on the seek bar at this point moves playback to about 00:23.
        cmd("click 351 85");
        see("\"00:2\\d / 00:30\"[\\s\\S]*Seeking to: 00:23");
        cmd("click ➕ Playlist");
        cmd("click Playlists");
        see("button \"▶ Middle Tone\"[\\s\\S]*Saved to '");
        cmd("click ✕");
        await("\\[sound\\] line \\d+ closed", 5);
    }

    @Test
    void aPreviewEndsWithItsSong() throws Exception {
        open();
        search("whistle", "High Whistle");
        cmd("click ▶ High Whistle");
        int line = lineOpened();
        await("\\[sound\\] line " + line + " closed", 8);
        cmd("click ✕");
    }

    @Test
    void playlistsAreMadeImportedSwitchedAndDeleted() throws Exception {
        open();
        search("whistle", "High Whistle");
        // This row click adds the song to the active playlist, so Principal's count must then be 1
        // or more.
        cmd("click 378 153");
        cmd("click Playlists");
        see("📂 Prin\\.\\.\\. \\([1-9]");
        cmd("click 🗑");
        see("📂 Prin\\.\\.\\. \\(0\\)");
        cmd("click New");
        cmd("type Road");
        cmd("click Ok");
        see("📂 Road \\(0\\)");
        cmd("click 📥 YT");
        cmd("type https://www.youtube.com/playlist?list=mix");
        cmd("click Import");
        see("📂 YT-2 \\(1\\)[\\s\\S]*▶ Middle Tone");
        // Clicking here on the imported row takes the song back out, leaving YT-2 empty.
        cmd("click 396 153");
        see("📂 YT-2 \\(0\\)");
        cmd("click ◀");
        see("📂 Road \\(0\\)");
        cmd("click 🗑");
        see("📂 Prin\\.\\.\\. \\(0\\)");
        cmd("click ✕");
        String json = Files.readString(MM.resolve("playlists.json"));
        // Road was deleted and the unreadable Rock list was dropped, so only Principal and YT-2
        // are left, both empty.
        assertTrue(json.matches("(?s)\\{\\s*\"Principal\": \\[\\],\\s*\"YT-2\": \\[\\]\\s*}"), json);
        assertEquals("{\"Rock\": [", Files.readString(MM.resolve("playlists.json.bak")), "the unreadable file is kept aside");
    }

    @Test
    void vlcPlaysAddsAndBurnsLocalFiles() throws Exception {
        Path song = MM.resolve("music/Local Act - Bass Line.wav");
        Files.deleteIfExists(song);
        open();
        cmd("click VLC");
        cmd("click Folder");
        await("\\[open\\] .*modernmusicplayer.music", 5);
        // ffmpeg writes a 5 s, 300 Hz sine into the music folder, named "Artist - Title" so it
        // shows as Bass Line by Local Act.
        new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=300:duration=5", song.toString())
                .inheritIO().start().waitFor();
        cmd("click Reload");
        see("button \"▶ Bass Line\"");
        cmd("click Bass Line");
        await("\\[sound\\] line \\d+ opened", 10);
        cmd("click ➕");
        cmd("click From Playlists");
        see("button \"▶ Bass Line\"");
        cmd("slot 5");
        // With no cassette in the inventory BURN reports ❌; after one is given it reports 💾 and
        // the cassette carries the song.
        cmd("click BURN");
        await("\\[actionbar\\] ❌", 5);
        cmd("give cassette");
        cmd("click BURN");
        await("\\[actionbar\\] 💾", 5);
        cmd("inv");
        await("cassette x1 \\{.*title=Bass Line, artist=Local Act", 5);
        cmd("click ✕");
    }

    @Test
    void notepadPagesRecipesAndOpensTheAuthorLink() throws Exception {
        open();
        cmd("click Notepad");
        see("Recipe 1/4");
        cmd("click ◀");
        see("Recipe 4/4: 📶");
        cmd("click ▶");
        see("Recipe 1/4: 📻");
        cmd("click Guide");
        see("QUICK USER GUIDE");
        cmd("click Credits");
        Matcher link = see("text \"• UI & Mod: made by @dev_handle\" (\\d+) (\\d+)");
        // The link is clicked 100 px right and 4 px below the text's reported position, inside the
        // text line.
        cmd("click " + (Integer.parseInt(link.group(1)) + 100) + " " + (Integer.parseInt(link.group(2)) + 4));
        await("\\[link\\] https://author.example/", 5);
        cmd("click ✕");
    }

    @Test
    void volumeSliderIsKeptAndSoftensThePreview() throws Exception {
        open();
        search("low hum", "Low Hum");
        cmd("click Low Hum");
        int line = lineOpened();
        Thread.sleep(1500);
        // The slider at this point sets 25%, which must also be saved to volume.properties.
        cmd("click 339 47");
        see("slider \"Vol 25%\"");
        assertTrue(Files.readString(MM.resolve("volume.properties")).contains("laptopVolume=0.25"));
        Thread.sleep(3000);
        cmd("click ✕");
        await("\\[sound\\] line " + line + " closed", 5);
        // The line's recording skips the 44-byte WAV header; 88200 bytes from the start are
        // compared with the last 88200 bytes.
        byte[] wav = Files.readAllBytes(MM.resolve("audio-out/line-" + line + ".wav"));
        // With volume.properties deleted the preview starts at full level, so full against 25%
        // gives a peak ratio near 4.
        double ratio = peak(wav, 44, 44 + 88200) / peak(wav, wav.length - 88200, wav.length);
        assertEquals(4.0, ratio, 0.5);
    }

    private static int peak(byte[] wav, int from, int to) {
        int max = 0;
        // Samples are little-endian 16-bit: the low byte is masked, the high byte shifted keeps
        // its sign, and the short cast makes it signed.
        for (int i = from; i < to; i += 2) max = Math.max(max, Math.abs((short) ((wav[i] & 0xFF) | (wav[i + 1] << 8))));
        return max;
    }

    @Test
    void coverIsReadFromTheThumbnailCacheAndDrawn() throws Exception {
        open();
        search("low hum", "Low Hum");
        cmd("click Low Hum");
        // The cover is a 38×38 texture; its reported x and y give the top-left corner.
        Matcher cover = see("texture modernmusicplayer:thumb_\\S+ (\\d+) (\\d+) 38 38");
        cmd("shot cover.png");
        await("shot:", 5);
        BufferedImage img = ImageIO.read(new File("cover.png"));
        // Offset 19 is the centre of the 38-pixel cover, which must be the red of the cached
        // thumbnail.
        assertEquals(0xFF0000, img.getRGB(Integer.parseInt(cover.group(1)) + 19, Integer.parseInt(cover.group(2)) + 19) & 0xFFFFFF);
        cmd("click ✕");
    }
}
