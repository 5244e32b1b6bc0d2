/*
 * Builds and runs the client-side control window for one boombox, which is either placed at a
 * block position or held in a hand. The window has playback buttons, a search tab and a playlist
 * tab. Each button sends a network payload to the server and, for seeks, stops and rewinds, also
 * changes the local audio manager right away. The screen keeps its own copy of the server state
 * (antenna, cassette, playing, paused, song, volume), and server updates overwrite it through
 * updateServerState. Most state changes end by calling method_25426, which rebuilds every widget
 * from that state. The window layout is computed again in method_25426, method_25402 and
 * method_25394, so all three must agree.
 */
package dev.antigravity.modernmusicplayer.client.gui;

import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.audio.MusicMetadataResolver;
import dev.antigravity.modernmusicplayer.audio.PlaylistManager;
import dev.antigravity.modernmusicplayer.client.ModernMusicPlayerClient;
import dev.antigravity.modernmusicplayer.client.audio.ClientAudioManager;
import dev.antigravity.modernmusicplayer.network.ModMessages;
import dev.antigravity.modernmusicplayer.util.MMPLang;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_407;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class BoomboxScreen extends class_437 {
    /**
     * Null for a handheld boombox; isHandheld and every branch between block and entity payloads
     * depend on this.
     */
    private final class_2338 pos;
    /**
     * Only read to work out the boolean flag sent in the handheld payloads (whether it equals
     * class_1268.field_5810); block boomboxes get null here.
     */
    private final class_1268 hand; // Set if handheld/portable boombox
    private boolean hasAntenna;
    private boolean hasCassette;
    /**
     * Local belief about playback, flipped by the play button before the server confirms it; the
     * render and button code OR it with what the audio manager reports.
     */
    private boolean isPlaying;
    private boolean isPaused = false;
    private int playbackOffset = 0;
    /**
     * Last known song, kept as a fallback when the audio manager has no song for this boombox; it
     * may be null.
     */
    private SongData currentSong;

    // Local volume state
    private float volume = 0.8f;

    // UI State
    private int radioTab = 0; // 0 = searcher, 1 = playlist
    /**
     * Index of the first playlist row shown. Only two rows are visible, so it ranges from 0 to
     * playlist size minus 2.
     */
    private int playlistScroll = 0;
    /**
     * Filled only by the callbacks in executeSearch; the search tab shows two entries at a time,
     * starting at searchScroll.
     */
    private final List<SongData> searchResults = new ArrayList<>();
    private int searchScroll = 0;
    // Counts the searches started; a lookup that answers after a newer one started is dropped.
    private int searchGeneration = 0;

    /**
     * Recreated on every rebuild of the search tab, with the old text carried over; it stays null
     * until the search tab has been built once.
     */
    private class_342 searchField;

    /**
     * Footer message, cut to 20 characters when drawn; buttons and search callbacks overwrite it.
     */
    private String statusText = "";

    /**
     * Written only by method_25426 and read by both the renderer and the click handler, so the
     * drawn bar and the clickable area stay the same rectangle.
     */
    private int progressBarX, progressBarY, progressBarW, progressBarH;

    /**
     * Calls PlaylistManager.load on every construction, so the playlist tab reflects playlists
     * saved since the last time the screen was open.
     */
    public BoomboxScreen(class_2338 pos, class_1268 hand, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int playbackOffset, boolean isPaused, float volume) {
        super(class_2561.method_43470("Boombox Stereo Dashboard"));
        this.pos = pos;
        this.hand = hand;
        this.hasAntenna = hasAntenna;
        this.hasCassette = hasCassette;
        this.isPlaying = isPlaying;
        this.currentSong = currentSong;
        this.playbackOffset = playbackOffset;
        this.isPaused = isPaused;
        this.volume = volume;
        PlaylistManager.load(); // Refresh playlists
    }

    /**
     * Same as the full constructor, but the volume starts at 0.8.
     */
    public BoomboxScreen(class_2338 pos, class_1268 hand, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int playbackOffset, boolean isPaused) {
        this(pos, hand, hasAntenna, hasCassette, isPlaying, currentSong, playbackOffset, isPaused, 0.8f);
    }

    /**
     * Starts with a playback offset of 0, not paused and at volume 0.8.
     */
    public BoomboxScreen(class_2338 pos, class_1268 hand, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong) {
        this(pos, hand, hasAntenna, hasCassette, isPlaying, currentSong, 0, false, 0.8f);
    }

    /**
     * Always false for a handheld screen, because pos is null and the null check comes first.
     */
    public boolean isMatchingPos(class_2338 targetPos) {
        return this.pos != null && this.pos.equals(targetPos);
    }

    /**
     * Applies a state push from the server and rebuilds the widgets, so the button labels, the
     * antenna button and the tabs match it. The song is replaced only by a non-empty incoming
     * song. An empty or null one clears it only when no cassette is reported. For example, a push
     * with a cassette but a null song keeps the old title on screen.
     */
    public void updateServerState(boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int playbackOffset, boolean isPaused, float volume) {
        this.hasAntenna = hasAntenna;
        this.hasCassette = hasCassette;
        this.isPlaying = isPlaying;
        this.playbackOffset = playbackOffset;
        this.isPaused = isPaused;
        this.volume = volume;
        if (currentSong != null && !currentSong.isEmpty()) {
            this.currentSong = currentSong;
        } else if (!hasCassette && (currentSong == null || currentSong.isEmpty())) {
            this.currentSong = null;
        }
        // Re-initialize widgets
        this.method_25426();
    }

    /**
     * Keeps the volume the screen already holds instead of taking one from the server.
     */
    public void updateServerState(boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int playbackOffset, boolean isPaused) {
        this.updateServerState(hasAntenna, hasCassette, isPlaying, currentSong, playbackOffset, isPaused, this.volume);
    }

    /**
     * Resets the offset to 0 and the paused flag to false, and keeps the local volume.
     */
    public void updateServerState(boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong) {
        this.updateServerState(hasAntenna, hasCassette, isPlaying, currentSong, 0, false, this.volume);
    }

    public boolean isHandheld() {
        return this.pos == null;
    }

    /**
     * With no client player, returns a fresh random id instead of null. Lookups keyed by it then
     * run against an id that belongs to no player.
     */
    private UUID getPlayerUuid() {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null ? client.field_1724.method_5667() : UUID.randomUUID();
    }

    /**
     * Opens the block version; hand is null, so isHandheld is false.
     */
    public static void open(class_2338 pos, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int playbackOffset, boolean isPaused, float volume) {
        class_310.method_1551().method_1507(new BoomboxScreen(pos, null, hasAntenna, hasCassette, isPlaying, currentSong, playbackOffset, isPaused, volume));
    }

    public static void open(class_2338 pos, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int playbackOffset, boolean isPaused) {
        open(pos, hasAntenna, hasCassette, isPlaying, currentSong, playbackOffset, isPaused, 0.8f);
    }

    public static void open(class_2338 pos, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong) {
        open(pos, hasAntenna, hasCassette, isPlaying, currentSong, 0, false, 0.8f);
    }

    /**
     * Opens the handheld version; pos is null, so isHandheld is true and the entity payloads are
     * used.
     */
    public static void openHandheld(class_1268 hand, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int playbackOffset, boolean isPaused, float volume) {
        class_310.method_1551().method_1507(new BoomboxScreen(null, hand, hasAntenna, hasCassette, isPlaying, currentSong, playbackOffset, isPaused, volume));
    }

    public static void openHandheld(class_1268 hand, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int playbackOffset, boolean isPaused) {
        openHandheld(hand, hasAntenna, hasCassette, isPlaying, currentSong, playbackOffset, isPaused, 0.8f);
    }

    public static void openHandheld(class_1268 hand, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong) {
        openHandheld(hand, hasAntenna, hasCassette, isPlaying, currentSong, 0, false, 0.8f);
    }

    @Override
    protected void method_25426() {
        // A fixed 320 by 186 window centred on screen. The top is clamped to at least 8, so on a
        // 180-pixel-tall screen centerY 90 gives 90 - 93 = -3, and the top goes to 8 instead.
        int winW = 320;
        int winH = 186;
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int winX = centerX - (winW / 2);
        int winY = Math.max(8, centerY - (winH / 2));

        // Runs before anything is added, so a rebuild, which follows most button presses, does not
        // stack new widgets on the previous set.
        this.method_37067();

        // 1. Layout coordinates
        int heroX = winX + 8;
        int heroY = winY + 22;
        int heroW = winW - 16;
        int heroH = 54;

        // Progress bar coordinates
        this.progressBarX = heroX + 54;
        // The bar sits 54 pixels in from the hero panel, to the right of the 46-pixel cover. With
        // heroW 304 it is 246 pixels wide.
        this.progressBarY = heroY + 25;
        this.progressBarW = heroW - 58;
        this.progressBarH = 4;

        // Playback buttons below the progress bar
        int playbackY = heroY + 33;
        int playbackH = 17;
        int playbackX = heroX + 54;

        ClientAudioManager audioMgr = ModernMusicPlayerClient.getAudioManager();
        UUID uuid = getPlayerUuid();
        // Labels the play button as Pause if the audio manager reports sound, or if the last known
        // state is playing and not paused. This way a freshly opened screen shows Pause before the
        // client audio has started.
        boolean actualPlaying = isHandheld()
            ? (audioMgr.isPlayingOnEntity(uuid) || (isPlaying && !isPaused))
            : (audioMgr.isPlayingAtPos(pos) || (isPlaying && !isPaused));

        // The two branches build the same five actions at different widths and offsets, except
        // that only the cassette branch has Eject. Action codes go with buttons: 5 rewind, 0
        // play/pause, 4 forward, 1 stop, 2 eject, with 3 used by the antenna button.
        if (hasCassette) {
            // WITH CASSETTE: Show Playback & Eject buttons!
            this.method_37063(new ModernButton(playbackX, playbackY, 32, playbackH, class_2561.method_43470("⏮ -10s"), ModernButton.Style.DEFAULT, b -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 5));
                    // The local audio is moved as well as the server, so the change is heard
                    // without waiting for the server round trip.
                    audioMgr.rewindOnEntity(uuid, 10);
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 5));
                    audioMgr.rewindAtPos(pos, 10);
                }
                statusText = MMPLang.t("Retroceder 10s", "Rewind 10s");
            }));
            this.method_37063(new ModernButton(playbackX + 35, playbackY, 48, playbackH,
                class_2561.method_43470(actualPlaying ? MMPLang.t("⏸ Pausa", "⏸ Pause") : "▶ Play"),
                actualPlaying ? ModernButton.Style.PURPLE : ModernButton.Style.PRIMARY,
                b -> {
                    if (isHandheld()) {
                        ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 0));
                    } else {
                        ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 0));
                    }
                    // Toggles the local flags and relabels this button in place instead of
                    // rebuilding. After a press that stops playing, isPaused becomes true, and the
                    // footer shows PAUSED.
                    isPlaying = !isPlaying;
                    isPaused = !isPlaying;
                    b.method_25355(class_2561.method_43470(isPlaying ? MMPLang.t("⏸ Pausa", "⏸ Pause") : "▶ Play"));
                    b.setStyle(isPlaying ? ModernButton.Style.PURPLE : ModernButton.Style.PRIMARY);
                }));
            this.method_37063(new ModernButton(playbackX + 86, playbackY, 32, playbackH, class_2561.method_43470("+10s ⏭"), ModernButton.Style.DEFAULT, b -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 4));
                    audioMgr.fastForwardOnEntity(uuid, 10);
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 4));
                    audioMgr.fastForwardAtPos(pos, 10);
                }
                statusText = MMPLang.t("Adelantar 10s", "Forward 10s");
            }));
            // Stop resets both flags and rebuilds, so the play button is recreated with its Play
            // label from the new state.
            this.method_37063(new ModernButton(playbackX + 121, playbackY, 36, playbackH, class_2561.method_43470("⏹ Stop"), ModernButton.Style.DANGER, b -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 1));
                    audioMgr.stopOnEntity(uuid);
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 1));
                    audioMgr.stopAtPos(pos);
                }
                isPlaying = false;
                isPaused = false;
                statusText = MMPLang.t("Reproducción detenida", "Playback stopped");
                method_25426();
            }));
            this.method_37063(new ModernButton(playbackX + 160, playbackY, 56, playbackH, class_2561.method_43470("⏏ Eject"), ModernButton.Style.DEFAULT, b -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 2));
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 2));
                }
                // Closes the screen after sending the eject, the same call the close button makes,
                // so no rebuild of a cassette-less layout happens here.
                this.method_25419();
            }));
        } else {
            // The same actions as the cassette branch, laid out wider because there is no Eject
            // button.
            this.method_37063(new ModernButton(playbackX, playbackY, 36, playbackH, class_2561.method_43470("⏮ -10s"), ModernButton.Style.DEFAULT, btn -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 5));
                    audioMgr.rewindOnEntity(uuid, 10);
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 5));
                    audioMgr.rewindAtPos(pos, 10);
                }
                statusText = MMPLang.t("Retroceder 10s", "Rewind 10s");
            }));
            this.method_37063(new ModernButton(playbackX + 40, playbackY, 54, playbackH, class_2561.method_43470(actualPlaying ? MMPLang.t("⏸ Pausa", "⏸ Pause") : "▶ Play"), actualPlaying ? ModernButton.Style.PURPLE : ModernButton.Style.PRIMARY, btn -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 0));
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 0));
                }
                isPlaying = !isPlaying;
                isPaused = !isPlaying;
                btn.method_25355(class_2561.method_43470(isPlaying ? MMPLang.t("⏸ Pausa", "⏸ Pause") : "▶ Play"));
                btn.setStyle(isPlaying ? ModernButton.Style.PURPLE : ModernButton.Style.PRIMARY);
            }));
            this.method_37063(new ModernButton(playbackX + 40 + 58, playbackY, 36, playbackH, class_2561.method_43470("+10s ⏭"), ModernButton.Style.DEFAULT, btn -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 4));
                    audioMgr.fastForwardOnEntity(uuid, 10);
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 4));
                    audioMgr.fastForwardAtPos(pos, 10);
                }
                statusText = MMPLang.t("Adelantar 10s", "Forward 10s");
            }));
            this.method_37063(new ModernButton(playbackX + 40 + 58 + 40, playbackY, 42, playbackH, class_2561.method_43470("⏹ Stop"), ModernButton.Style.DANGER, btn -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 1));
                    audioMgr.stopOnEntity(uuid);
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 1));
                    audioMgr.stopAtPos(pos);
                }
                isPlaying = false;
                isPaused = false;
                statusText = MMPLang.t("Reproducción detenida", "Playback stopped");
                method_25426();
            }));
        }

        // 2. Bottom section tabs (4px below hero)
        int tabsY = heroY + heroH + 4;

        // Playlist switcher setup
        List<String> playlistNames = PlaylistManager.getPlaylistNamesList();
        String activePlaylistName = PlaylistManager.getActivePlaylistName();
        // indexOf returns -1 when the active name is not in the list; the clamp then treats the
        // first playlist as the current one for cycling.
        int activePlaylistIdx = Math.max(0, playlistNames.indexOf(activePlaylistName));

        this.method_37063(new ModernButton(heroX, tabsY, 100, 18, class_2561.method_43470("🔍 YouTube"), ModernButton.Style.TAB, btn -> {
            radioTab = 0;
            method_25426();
        }).setActiveTab(radioTab == 0));

        // Playlist Cycle prev button
        this.method_37063(new ModernButton(heroX + 104, tabsY, 16, 18, class_2561.method_43470("◀"), ModernButton.Style.DEFAULT, btn -> {
            // Wraps backwards: with 3 playlists and index 0, (0 - 1 + 3) % 3 = 2, the last one.
            // The captured index comes from the last rebuild, and each press rebuilds, so it stays
            // current.
            int prevIdx = (activePlaylistIdx - 1 + playlistNames.size()) % playlistNames.size();
            PlaylistManager.setActivePlaylistName(playlistNames.get(prevIdx));
            // The scroll resets because the old position may be past the end of the newly chosen
            // playlist.
            playlistScroll = 0;
            method_25426();
        }));

        // Active playlist centered button
        this.method_37063(new ModernButton(heroX + 122, tabsY, 114, 18, class_2561.method_43470("📑 " + truncate(activePlaylistName, 8) + " (" + PlaylistManager.getActivePlaylist().size() + ")"), ModernButton.Style.TAB, btn -> {
            radioTab = 1;
            method_25426();
        }).setActiveTab(radioTab == 1));

        // Playlist Cycle next button
        this.method_37063(new ModernButton(heroX + 238, tabsY, 16, 18, class_2561.method_43470("▶"), ModernButton.Style.DEFAULT, btn -> {
            // Wraps forwards: with 3 playlists and index 2, (2 + 1) % 3 = 0.
            int nextIdx = (activePlaylistIdx + 1) % playlistNames.size();
            PlaylistManager.setActivePlaylistName(playlistNames.get(nextIdx));
            playlistScroll = 0;
            method_25426();
        }));

        // WiFi antenna eject button
        if (hasAntenna) {
            // Shown only while an antenna is reported. Clearing hasAntenna locally and rebuilding
            // hides this button and the header's WiFi badge at once.
            this.method_37063(new ModernButton(heroX + 258, tabsY, 46, 18, MMPLang.text("📶 Quitar", "📶 Eject"), ModernButton.Style.DEFAULT, btn -> {
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.HandheldBoomboxActionPayload(hand == class_1268.field_5810, 3));
                } else {
                    ClientPlayNetworking.send(new ModMessages.BoomboxActionPayload(pos, 3));
                }
                hasAntenna = false;
                method_25426();
            }));
        }

        // 3. Dynamic Tab Content Initialization
        if (radioTab == 0) {
            // Search Box (rendered manually in method_25394). The rebuilt field keeps what was
            // typed in the old one.
            String typedQuery = this.searchField != null ? this.searchField.method_1882() : "";
            this.searchField = new class_342(this.field_22793, heroX + 4, tabsY + 22, heroW - 68, 18, class_2561.method_43470("Búsqueda"));
            // Lets the field hold up to 500 characters, enough for long pasted links.
            this.searchField.method_1880(500);
            this.searchField.method_1852(typedQuery);
            this.searchField.method_47404(MMPLang.text("Buscar canción o enlace...", "Search song or link..."));
            // Added as a plain child rather than a drawable widget, so it takes input but is drawn
            // by method_25394 before the other widgets.
            this.method_25429(this.searchField);

            // Search Button
            this.method_37063(new ModernButton(heroX + heroW - 60, tabsY + 22, 56, 18, MMPLang.text("🔍 Buscar", "🔍 Search"), ModernButton.Style.PURPLE, b -> executeSearch()));

            // Search List results
            int listY = tabsY + 44;
            // At most two rows, fewer at the end of the list. With 5 results and searchScroll 3,
            // this gives min(2, 2) = 2 rows, for indexes 3 and 4.
            int maxSearchRows = Math.min(2, searchResults.size() - searchScroll);
            for (int i = 0; i < maxSearchRows; i++) {
                int index = searchScroll + i;
                SongData item = searchResults.get(index);
                int rowY = listY + i * 21;
                this.method_37063(new ModernButton(heroX + 24, rowY, heroW - 46, 19, class_2561.method_43470("▶ " + truncate(item.title() + " - " + item.artist(), 28)), ModernButton.Style.DEFAULT, b -> {
                    tuneSong(item);
                }));
            }
            if (searchScroll > 0) {
                this.method_37063(new ModernButton(heroX + heroW - 18, listY, 16, 18, class_2561.method_43470("▲"), ModernButton.Style.ICON, b -> { searchScroll--; method_25426(); }));
            }
            // The down arrow appears only while rows remain below the two shown. In the 5-result
            // example it hides at scroll 3, because 3 + 2 is not less than 5.
            if (searchScroll + 2 < searchResults.size()) {
                this.method_37063(new ModernButton(heroX + heroW - 18, listY + 21, 16, 18, class_2561.method_43470("▼"), ModernButton.Style.ICON, b -> { searchScroll++; method_25426(); }));
            }

        } else {
            // Playlist Selection
            List<SongData> playlist = PlaylistManager.getActivePlaylist();
            // Playlist rows start 21 pixels higher than search rows, because this tab has no
            // search field, and they are spaced 22 pixels apart instead of 21.
            int listY = tabsY + 23;
            int maxPlaylistRows = Math.min(2, playlist.size() - playlistScroll);
            for (int i = 0; i < maxPlaylistRows; i++) {
                int index = playlistScroll + i;
                SongData item = playlist.get(index);
                int rowY = listY + i * 22;
                this.method_37063(new ModernButton(heroX + 24, rowY, heroW - 46, 20, class_2561.method_43470("▶ " + truncate(item.title(), 26)), ModernButton.Style.DEFAULT, b -> {
                    tuneSong(item);
                }));
            }
            if (playlistScroll > 0) {
                this.method_37063(new ModernButton(heroX + heroW - 18, listY, 16, 18, class_2561.method_43470("▲"), ModernButton.Style.ICON, b -> { playlistScroll--; method_25426(); }));
            }
            if (playlistScroll + 2 < playlist.size()) {
                this.method_37063(new ModernButton(heroX + heroW - 18, listY + 22, 16, 18, class_2561.method_43470("▼"), ModernButton.Style.ICON, b -> { playlistScroll++; method_25426(); }));
            }
        }

        // Volume slider in the title bar
        this.method_37063(new VolumeSliderWidget(winX + winW - 96, winY + 3, 72, 16, this.volume, val -> {
            this.volume = val;
            if (isHandheld()) {
                ClientPlayNetworking.send(new ModMessages.SetHandheldBoomboxVolumePayload(hand == class_1268.field_5810, val));
                ModernMusicPlayerClient.getAudioManager().setEntityBoomboxVolume(getPlayerUuid(), val);
            } else {
                ClientPlayNetworking.send(new ModMessages.SetBoomboxVolumePayload(pos, val));
                ModernMusicPlayerClient.getAudioManager().setBoomboxVolume(pos, val.floatValue());
            }
        }));

        // Close button
        this.method_37063(new ModernButton(winX + winW - 20, winY + 3, 16, 16, class_2561.method_43470("✕"), ModernButton.Style.DANGER, b -> this.method_25419()));
    }

    /**
     * Sends the song's title, artist, URL and duration to the server, and sets the local state to
     * playing before any reply comes. The rebuild then shows Pause on the play button.
     */
    private void tuneSong(SongData song) {
        if (isHandheld()) {
            ClientPlayNetworking.send(new ModMessages.TuneHandheldBoomboxStreamPayload(hand == class_1268.field_5810,
                song.title(), song.artist(), song.url(), song.durationSeconds()));
        } else {
            ClientPlayNetworking.send(new ModMessages.TuneBoomboxStreamPayload(pos, song.title(),
                song.artist(), song.url(), song.durationSeconds()));
        }
        this.currentSong = song;
        this.isPlaying = true;
        this.isPaused = false;
        this.statusText = MMPLang.t("¡Reproduciendo: ", "Playing: ") + truncate(song.title(), 22) + "!";
        this.method_25426();
    }

    /**
     * Both lookups are asynchronous. Earlier results and scroll are cleared first, and a callback
     * of an older search is ignored, so late rows are never added on top of a newer list. Each
     * callback rebuilds widgets to create the row buttons.
     */
    private void executeSearch() {
        // Does nothing before the search tab has been built, or when the text is blank after
        // trimming.
        if (searchField == null) return;
        String query = searchField.method_1882().trim();
        if (query.isEmpty()) return;

        this.statusText = MMPLang.t("Buscando en YouTube...", "Searching YouTube...");
        searchResults.clear();
        this.searchScroll = 0;
        int generation = ++searchGeneration;

        // A query starting with an http or https scheme is resolved as a single link, giving at
        // most one row. Any other text runs a YouTube search limited to 10 results.
        if (query.startsWith("http://") || query.startsWith("https://")) {
            MusicMetadataResolver.resolveAsync(query, resolvedSong -> {
                if (generation != searchGeneration) return;
                searchResults.add(resolvedSong);
                // The return value is unused, so the call only serves to start whatever lookup
                // getThumbnail does before the row is drawn.
                ThumbnailManager.getThumbnail(resolvedSong.url());
                statusText = MMPLang.t("Canción lista: ", "Song ready: ") + truncate(resolvedSong.title(), 20);
                method_25426();
            });
        } else {
            MusicMetadataResolver.searchYouTubeAsync(query, 10, results -> {
                if (generation != searchGeneration) return;
                searchResults.addAll(results);
                for (SongData item : results) {
                    ThumbnailManager.getThumbnail(item.url());
                }
                if (!results.isEmpty()) {
                    // Only the first result's stream is prefetched, as the most likely pick.
                    ClientAudioManager.prefetchStreamUrl(results.get(0).url());
                }
                statusText = MMPLang.t("Resultados encontrados: ", "Results found: ") + results.size();
                method_25426();
            });
        }
    }

    /**
     * Enter or keypad Enter starts a search only on the search tab while the field has focus.
     * Returning true keeps the key from reaching the other widgets.
     */
    @Override
    public boolean method_25404(class_11908 input) {
        // Trigger search when pressing enter on search field
        if ((input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) && radioTab == 0 && searchField != null && searchField.method_25370()) {
            executeSearch();
            return true;
        }
        return super.method_25404(input);
    }

    /**
     * Scrolling up (a positive amount) moves toward the top of the list. The index is clamped to
     * between 0 and size minus 2, so with 5 items the first row shown is at most index 3.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (verticalAmount != 0) {
            int direction = verticalAmount > 0 ? -1 : 1;
            if (radioTab == 0) {
                int maxScroll = Math.max(0, searchResults.size() - 2);
                int nextScroll = Math.max(0, Math.min(maxScroll, searchScroll + direction));
                // Consumes the event only when the position actually changed; at either end it
                // falls through to the default handling.
                if (nextScroll != searchScroll) {
                    searchScroll = nextScroll;
                    method_25426();
                    return true;
                }
            } else if (radioTab == 1) {
                int maxScroll = Math.max(0, PlaylistManager.getActivePlaylist().size() - 2);
                int nextScroll = Math.max(0, Math.min(maxScroll, playlistScroll + direction));
                if (nextScroll != playlistScroll) {
                    playlistScroll = nextScroll;
                    method_25426();
                    return true;
                }
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // The progress bar is checked before the widgets, with 2 extra pixels above and below its
        // 4-pixel height to make the thin bar easier to hit.
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();

        // Handle progress bar clicks
        if (mouseX >= progressBarX && mouseX <= progressBarX + progressBarW &&
            mouseY >= progressBarY - 2 && mouseY <= progressBarY + progressBarH + 2) {
            ClientAudioManager audioMgr = ModernMusicPlayerClient.getAudioManager();
            UUID uuid = getPlayerUuid();
            // The duration reported by the audio manager comes first, then the song's stored
            // duration. With neither known, the click is not handled here.
            int duration = isHandheld() ? audioMgr.getDurationOnEntity(uuid) : audioMgr.getDurationAtPos(pos);
            if (duration <= 0 && currentSong != null) {
                duration = currentSong.durationSeconds();
            }

            if (duration > 0) {
                float clickPercent = (float) ((mouseX - progressBarX) / progressBarW);
                // The click fraction scales the duration. A click 123 pixels into the 246-pixel
                // bar of a 200-second song gives 0.5 * 200 = second 100.
                int targetSecond = Math.round(clickPercent * duration);

                // The server moves its clock too and passes the seek on to every listener.
                if (isHandheld()) {
                    ClientPlayNetworking.send(new ModMessages.SeekAudioOnEntityPayload(uuid, targetSecond));
                    audioMgr.seekOnEntity(uuid, targetSecond);
                } else {
                    ClientPlayNetworking.send(new ModMessages.SeekAudioPayload(pos, targetSecond));
                    audioMgr.seekAtPos(pos, targetSecond);
                }
                this.statusText = MMPLang.t("Saltando a: ", "Seeking to: ") + formatTime(targetSecond);
                return true;
            }
        }

        // This must match the window geometry in method_25426 and method_25394, or the link area
        // drifts away from where it is drawn.
        int winW = 320;
        int winH = 186;
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int winX = centerX - (winW / 2);
        int winY = Math.max(8, centerY - (winH / 2));

        // Footer Instagram link click handler
        int footY = winY + winH - 16;
        int linkX = winX + winW - 110;
        // The same rectangle as the hover check in method_25394, covering the footer from 4 pixels
        // left of the link to the window's right edge.
        if (mouseX >= linkX - 4 && mouseX <= winX + winW && mouseY >= footY && mouseY <= footY + 16) {
            class_407.method_49623(this, "https://www.instagram.com/example_maker/");
            return true;
        }

        // All other clicks delegate safely to Minecraft's screen elements & child widgets
        return super.method_25402(click, doubled);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int winW = 320;
        int winH = 186;
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int winX = centerX - (winW / 2);
        int winY = Math.max(8, centerY - (winH / 2));

        // 1. Window Panel rendering
        context.method_25294(winX + 3, winY + 3, winX + winW + 3, winY + winH + 3, 0x66000000); // dark shadow
        context.method_25294(winX, winY, winX + winW, winY + winH, 0xFF151820);
        drawBorder(context, winX, winY, winW, winH, 0xFF2F3748);

        // Top title bar
        int titleH = 20;
        context.method_25294(winX, winY, winX + winW, winY + titleH, 0xFF1C212B);
        drawBorder(context, winX, winY, winW, titleH, 0xFF353E52);

        String stTitle = isHandheld() ? MMPLang.t("📻 BOOMBOX PORTÁTIL", "📻 PORTABLE BOOMBOX") : MMPLang.t("📻 BOOMBOX ESTÉREO", "📻 STEREO BOOMBOX");
        context.method_51433(this.field_22793, stTitle, winX + 8, winY + 6, 0xFFE5C07B, true);

        // Shown in the title bar while the local state says an antenna is present; the antenna
        // button clears that state.
        if (hasAntenna) {
            int wifiX = winX + 130;
            int wifiY = winY + 4;
            context.method_25294(wifiX, wifiY, wifiX + 68, wifiY + 12, 0xFF1A3828); // dark green
            context.method_51433(this.field_22793, MMPLang.t("📶 CHIP WIFI", "📶 WIFI CHIP"), wifiX + 3, wifiY + 2, 0xFF00D285, false);
        }

        // 2. Top section: Player Hero Panel
        int heroX = winX + 8;
        int heroY = winY + 22;
        int heroW = winW - 16;
        int heroH = 54;
        context.method_25294(heroX, heroY, heroX + heroW, heroY + heroH, 0xFF1B1F2A);
        drawBorder(context, heroX, heroY, heroW, heroH, 0xFF2D3546);

        // Cover thumbnail frame
        int coverX = heroX + 4;
        int coverY = heroY + 4;
        int coverSize = 46;
        context.method_25294(coverX, coverY, coverX + coverSize, coverY + coverSize, 0xFF101319);
        drawBorder(context, coverX, coverY, coverSize, coverSize, 0xFF3B4459);

        // Current track, falling back to the known song
        ClientAudioManager audioMgr = ModernMusicPlayerClient.getAudioManager();
        UUID uuid = getPlayerUuid();
        // Asks the audio manager for the live song of this boombox by player id or by position.
        SongData activeSong = isHandheld() ? audioMgr.getSongOnEntity(uuid) : audioMgr.getSongAtPos(pos);
        if (activeSong == null) {
            activeSong = currentSong;
        }

        class_2960 tex = activeSong != null ? ThumbnailManager.getThumbnail(activeSong.url()) : null;
        if (tex != null) {
            // Draw the thumbnail with its top and bottom eighths cropped
            context.method_70845(tex, coverX + 1, coverY + 1, coverX + coverSize - 1, coverY + coverSize - 1, 0.0f, 1.0f, 0.125f, 0.875f);
        } else {
            // Radio icon fallback
            context.method_25294(coverX + 6, coverY + 6, coverX + coverSize - 6, coverY + coverSize - 6, 0xFF222632);
            context.method_25294(coverX + 14, coverY + 14, coverX + coverSize - 14, coverY + coverSize - 14, 0xFF8A5CF6);
            context.method_51433(this.field_22793, "📻", coverX + 17, coverY + 18, 0xFFFFFFFF, false);
        }

        // Without a song, the title depends on whether a cassette is reported, so an inserted but
        // unplayed cassette is told apart from an empty player.
        String songTitle = activeSong != null ? activeSong.title() : (hasCassette ? MMPLang.t("Casete insertado", "Cassette inserted") : MMPLang.t("Sin reproducción activa", "No active playback"));
        String songArtist = activeSong != null ? activeSong.artist() : MMPLang.t("Listo para reproducir o buscar", "Ready to play or search");

        context.method_51433(this.field_22793, truncate(songTitle, 22), heroX + 54, heroY + 5, 0xFFFFFFFF, true);
        context.method_51433(this.field_22793, truncate(songArtist, 20), heroX + 54, heroY + 15, 0xFF8A5CF6, false);

        // Elapsed/Total Time clock
        int currentSec = isHandheld() ? audioMgr.getPositionOnEntity(uuid) : audioMgr.getPositionAtPos(pos);
        int totalSec = isHandheld() ? audioMgr.getDurationOnEntity(uuid) : audioMgr.getDurationAtPos(pos);
        if (totalSec <= 0 && activeSong != null) {
            totalSec = activeSong.durationSeconds();
        }

        String timeStr = formatTime(currentSec) + " / " + (totalSec > 0 ? formatTime(totalSec) : "--:--");
        context.method_51433(this.field_22793, timeStr, heroX + heroW - this.field_22793.method_1727(timeStr) - 4, heroY + 15, 0xFFABB2BF, false);

        // Draw seekable progress bar
        context.method_25294(progressBarX, progressBarY, progressBarX + progressBarW, progressBarY + progressBarH, 0xFF0D0F14);
        drawBorder(context, progressBarX, progressBarY, progressBarW, progressBarH, 0xFF262C3A);

        // A fill is drawn only when the length is known and playback has passed 0. At 90 of 180
        // seconds, 0.5 * 246 gives 123 filled pixels. The clamp stops a position past the end from
        // overflowing the bar.
        if (totalSec > 0 && currentSec > 0) {
            float progress = Math.min(1.0f, (float) currentSec / totalSec);
            int filledWidth = Math.round(progress * progressBarW);
            context.method_25294(progressBarX + 1, progressBarY + 1, progressBarX + filledWidth, progressBarY + progressBarH - 1, 0xFF00D285);
        }

        // 3. Bottom section panel
        int tabsY = heroY + heroH + 4;

        // Tab content panel
        int sectionY = tabsY;
        int panelW = heroW;
        int panelH = 88;
        context.method_25294(heroX, sectionY, heroX + panelW, sectionY + panelH, 0xFF171B24);
        drawBorder(context, heroX, sectionY, panelW, panelH, 0xFF2A3142);

        if (radioTab == 0) {
            // Drawn here because the field was added as a child and not as a drawable.
            if (searchField != null) {
                searchField.method_25394(context, mouseX, mouseY, delta);
            }

            if (searchResults.isEmpty()) {
                context.method_51433(this.field_22793, MMPLang.t("Escribe una canción o artista y pulsa Buscar", "Type a song or artist and click Search"), heroX + 8, sectionY + 48, 0xFF7E8A9B, false);
            } else {
                int listY = tabsY + 44;
                int maxSearchRows = Math.min(2, searchResults.size() - searchScroll);
                // This repeats the row range from method_25426, so each thumbnail lines up with
                // its button at heroX + 24.
                for (int i = 0; i < maxSearchRows; i++) {
                    int index = searchScroll + i;
                    SongData item = searchResults.get(index);
                    int rowY = listY + i * 21;

                    int thumbX = heroX + 4;
                    int thumbY = rowY + 1;
                    int thumbSize = 17;
                    context.method_25294(thumbX, thumbY, thumbX + thumbSize, thumbY + thumbSize, 0xFF101319);
                    drawBorder(context, thumbX, thumbY, thumbSize, thumbSize, 0xFF2D3546);

                    class_2960 miniTex = ThumbnailManager.getThumbnail(item.url());
                    if (miniTex != null) {
                        context.method_70845(miniTex, thumbX + 1, thumbY + 1, thumbX + thumbSize - 1, thumbY + thumbSize - 1, 0.0f, 1.0f, 0.125f, 0.875f);
                    } else {
                        context.method_51433(this.field_22793, "🎵", thumbX + 4, thumbY + 4, 0xFF8A5CF6, false);
                    }
                }
            }
        } else if (radioTab == 1) {
            // This is read again on every frame, so changes made in other screens appear without a
            // rebuild.
            List<SongData> playlist = PlaylistManager.getActivePlaylist();
            if (playlist.isEmpty()) {
                context.method_51433(this.field_22793, MMPLang.t("Playlist vacía. Añade canciones desde la laptop Canaima.", "Empty playlist. Add songs from Canaima laptop."), heroX + 8, tabsY + 36, 0xFF7E8A9B, false);
            } else {
                int listY = tabsY + 23;
                int maxRows = Math.min(2, playlist.size() - playlistScroll);
                for (int i = 0; i < maxRows; i++) {
                    int index = playlistScroll + i;
                    SongData item = playlist.get(index);
                    int rowY = listY + i * 22;

                    int miniThumbX = heroX + 4;
                    int miniThumbY = rowY + 1;
                    int miniThumbSize = 18;
                    context.method_25294(miniThumbX, miniThumbY, miniThumbX + miniThumbSize, miniThumbY + miniThumbSize, 0xFF101319);
                    drawBorder(context, miniThumbX, miniThumbY, miniThumbSize, miniThumbSize, 0xFF2D3546);

                    class_2960 plThumb = ThumbnailManager.getThumbnail(item.url());
                    if (plThumb != null) {
                        context.method_70845(plThumb, miniThumbX + 1, miniThumbY + 1, miniThumbX + miniThumbSize - 1, miniThumbY + miniThumbSize - 1, 0.0f, 1.0f, 0.125f, 0.875f);
                    } else {
                        context.method_51433(this.field_22793, "🎵", miniThumbX + 4, miniThumbY + 4, 0xFF8A5CF6, false);
                    }
                }
            }
        }

        // 4. Footer panel
        int footY = winY + winH - 16;
        context.method_25294(winX, footY, winX + winW, winY + winH, 0xFF12151D);
        drawBorder(context, winX, footY, winW, 16, 0xFF232A38);

        // The footer combines the audio manager's state with the local flags. Either source
        // reporting playback shows LIVE, and only then is the label drawn green.
        boolean actualPlaying = isHandheld() ? audioMgr.isPlayingOnEntity(uuid) : audioMgr.isPlayingAtPos(pos);
        boolean actualPaused = isHandheld() ? audioMgr.isPausedOnEntity(uuid) : audioMgr.isPausedAtPos(pos);

        String statusIcon;
        if (actualPlaying || (isPlaying && !isPaused)) {
            statusIcon = MMPLang.t("🟢 EN VIVO", "🟢 LIVE");
        } else if (actualPaused || isPaused) {
            statusIcon = MMPLang.t("🟡 PAUSA", "🟡 PAUSED");
        } else {
            statusIcon = MMPLang.t("⚫ DETENIDO", "⚫ STOPPED");
        }
        context.method_51433(this.field_22793, statusIcon, winX + 6, footY + 4, (actualPlaying || (isPlaying && !isPaused)) ? 0xFF00D285 : 0xFFABB2BF, true);

        // The status text starts at x + 78, after the status label, and is cut to 20 characters so
        // it stays clear of the link on the right.
        context.method_51433(this.field_22793, truncate(statusText, 20), winX + 78, footY + 4, 0xFFE5C07B, false);

        // Footer signature link
        int linkX = winX + winW - 110;
        int linkY = footY + 4;
        String linkTxt = "made by @example_maker";
        int linkW = this.field_22793.method_1727(linkTxt);
        // The hover test uses the same bounds as the click test in method_25402; if one changes,
        // the other must change with it.
        boolean isHoveringLink = mouseX >= linkX - 4 && mouseX <= winX + winW && mouseY >= footY && mouseY <= footY + 16;
        context.method_51433(this.field_22793, linkTxt, linkX, linkY, isHoveringLink ? 0xFFE1306C : 0xFF65788C, false);
        if (isHoveringLink) {
            // A 1-pixel underline just below the text, as wide as the link string, drawn only
            // while hovered along with a tooltip at the mouse.
            context.method_25294(linkX, linkY + 9, linkX + linkW, linkY + 10, 0xFFE1306C);
            context.method_51438(this.field_22793, class_2561.method_43470(MMPLang.t("🔗 Instagram: @example_maker (Clic para abrir)", "🔗 Instagram: @example_maker (Click to open)")), mouseX, mouseY);
        }

        super.method_25394(context, mouseX, mouseY, delta); // Let children widgets render on top!
    }

    /**
     * Minutes are not wrapped into hours: 125 gives "02:05", and 3725 gives "62:05".
     */
    private String formatTime(int sec) {
        int m = sec / 60;
        int s = sec % 60;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Draws a 1-pixel frame as four fills. The side strips leave out the top and bottom rows, so
     * the corners are not drawn twice over.
     */
    private void drawBorder(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y + 1, x + 1, y + height - 1, color);
        context.method_25294(x + width - 1, y + 1, x + width, y + height - 1, color);
    }

    /**
     * Cut strings come out exactly max characters long, ellipsis included: a 17-character title
     * with max 8 becomes its first 5 characters plus "...". Null gives an empty string, so a
     * missing title or status text can still be drawn.
     */
    private String truncate(String s, int max) {
        if (s == null) return "";
        return s.length() > max ? s.substring(0, max - 3) + "..." : s;
    }
}
