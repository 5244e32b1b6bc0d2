/*
 * Draws a laptop-style desktop with one fixed 340x196 window whose sidebar switches between three
 * apps. The first app is an online search and playlist editor, the second is a local-file and
 * playlist picker that sends cassette-burn packets, and the third is a notepad with recipes, a
 * guide and credits. Buttons are not changed in place: each state change writes a field (app,
 * sub-tab, scroll offset, input mode, active song) and calls method_25426 again, which lays out
 * the buttons for that state. The draw method repaints the matching panels every frame from the
 * same fields and window geometry, and the click handler recomputes that geometry. Background
 * lookups write into searchResults or the playlists and then rebuild, a generation counter drops
 * stale search answers, and closing the screen stops local playback.
 */
package dev.antigravity.modernmusicplayer.client.gui;

import dev.antigravity.modernmusicplayer.ModernMusicPlayer;
import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.audio.LocalMusicManager;
import dev.antigravity.modernmusicplayer.audio.MusicMetadataResolver;
import dev.antigravity.modernmusicplayer.audio.PlaylistManager;
import dev.antigravity.modernmusicplayer.client.ModernMusicPlayerClient;
import dev.antigravity.modernmusicplayer.client.audio.ClientAudioManager;
import dev.antigravity.modernmusicplayer.network.ModMessages;
import dev.antigravity.modernmusicplayer.util.MMPLang;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_407;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public class CanaimaLaptopScreen extends class_437 {
    private final class_2338 pos;
    
    // Tabs in Canaima Laptop
    // 0 = YouTube App
    // 1 = VLC Player App
    // 2 = Notepad App
    private int currentApp = 0;

    // --- YouTube App State ---
    private int youTubeSubTab = 0; // 0 = Search & Play, 1 = Playlists
    /**
     * Replaced with a new field object on every rebuild of the search tab, and null until that tab
     * is first laid out. The key handler checks for null, but executeSearch reads it directly, so
     * both of its callers only exist while the search tab is showing.
     */
    private class_342 searchField;
    /**
     * Filled only by the callbacks in executeSearch and cleared at the start of each new search.
     * The list is shown four rows at a time, starting at searchScroll.
     */
    private final List<SongData> searchResults = new ArrayList<>();
    /**
     * Index of the first visible search row. The wheel handler keeps it within 0..size-4, and each
     * arrow button only appears when a step in its direction is possible.
     */
    private int searchScroll = 0;
    // Counts the searches started; a lookup that answers after a newer one started is dropped.
    private int searchGeneration = 0;

    /**
     * First visible row of the active playlist in the first app. It is reset to 0 each time the
     * active playlist changes or is deleted, so an old offset can't point past the end of a
     * shorter list.
     */
    private int ytPlaylistScroll = 0;
    /**
     * Any non-zero value opens an input row above the list, which cuts the visible rows from 4 to
     * 2. That 2-or-4 choice is repeated in the layout, the drawing and the wheel limits.
     */
    private int playlistActionState = 0; // 0 none, 1 typing new playlist name, 2 typing YouTube link import
    /**
     * Shared by both input modes and rebuilt each time with a different placeholder and length
     * limit. renderYouTubeApp draws it only while playlistActionState is non-zero.
     */
    private class_342 playlistInputField;

    // --- VLC App State ---
    private int vlcSubTab = 0; // 0 = Local Computer Tracks, 1 = From Playlists
    /**
     * Cached result of the last scan. It is refreshed by refreshLocalTracks when entering the
     * second app, clicking its local-files tab or pressing reload, but not on an ordinary rebuild.
     */
    private final List<LocalMusicManager.LocalTrack> localTracks = new ArrayList<>();
    /**
     * First visible local track. The wheel clamps it to 0..size-4, and the arrows follow the same
     * bounds.
     */
    private int localScroll = 0;
    /**
     * First visible row of the playlist tab in the second app. This tab has no input row, so it
     * always works with 4 visible rows.
     */
    private int vlcPlaylistScroll = 0;

    // --- Notepad App State ---
    private int noteTab = 0; // 0 = Recipes, 1 = Guide, 2 = Credits
    /**
     * Stepped with wrap-around modulo 4 by the notepad arrows. It indexes the four recipe names in
     * renderNotepadApp and picks the case in each recipe helper.
     */
    private int currentRecipeIndex = 0; // 0 Boombox, 1 Laptop, 2 Casete, 3 Radio Antenna

    // Audio sync state
    private SongData activeSong = null;
    /**
     * Footer text, drawn through truncate with a limit of 18. Anything longer shows its first 15
     * characters followed by three dots.
     */
    private String statusMessage = MMPLang.t("Sistema Canaima GNU/Linux listo.", "Canaima GNU/Linux system ready.");

    // Progress bar bounds (used for click-to-seek)
    private int progressBarX, progressBarY, progressBarW, progressBarH;

    /**
     * Playlists are loaded once per screen instance, before the first layout reads their names and
     * sizes.
     */
    public CanaimaLaptopScreen(class_2338 pos) {
        super(class_2561.method_43470("Canaimita Dashboard"));
        this.pos = pos;
        // Load custom playlists
        PlaylistManager.load();
    }

    /**
     * Builds a new screen every time, so app, tab, scroll and input state all start from their
     * defaults on each opening, while the playlists and the audio manager persist outside this
     * class.
     */
    public static void open(class_2338 pos) {
        class_310.method_1551().method_1507(new CanaimaLaptopScreen(pos));
    }

    @Override
    protected void method_25426() {
        // The window is 340x196 and centred. The same constants are written out again in
        // method_25394 and method_25402, so a size change must be made in all three places or the
        // hit boxes drift from the drawn frame.
        int winW = 340;
        int winH = 196;
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int winX = centerX - winW / 2;
        // The top edge is clamped to 10 so the title bar can't ride up into the 14-pixel top
        // panel. On a 200-high screen, 100 - 98 = 2 becomes 10; on a 240-high screen the value 22
        // is used as is.
        int winY = Math.max(10, centerY - winH / 2);

        // Must run before any widget is added below, because every state change calls this whole
        // method again and adds the full button set from scratch.
        this.method_37067();

        // --- Left Side Icon Sidebar ---
        int sideX = winX + 6;
        // The three app buttons sit at sideY+2, +24 and +46, that is 22 pixels apart. method_25394
        // draws the active stripe at sideY + 2 + currentApp * 22, so these offsets and that
        // formula must change together.
        int sideY = winY + 22;
        int sideW = 74;
        
        // App Icon 1: YouTube Music
        this.method_37063(new ModernButton(sideX + 2, sideY + 2, sideW - 4, 20, class_2561.method_43470("🔴 YouTube"), ModernButton.Style.TAB, btn -> switchApp(0)).setActiveTab(this.currentApp == 0));
        // App Icon 2: VLC Music Player
        this.method_37063(new ModernButton(sideX + 2, sideY + 24, sideW - 4, 20, class_2561.method_43470("🟠 VLC Media"), ModernButton.Style.TAB, btn -> switchApp(1)).setActiveTab(this.currentApp == 1));
        // App Icon 3: Notepad Recipes
        this.method_37063(new ModernButton(sideX + 2, sideY + 46, sideW - 4, 20, MMPLang.text("📝 Bloc Notas", "📝 Notepad"), ModernButton.Style.TAB, btn -> switchApp(2)).setActiveTab(this.currentApp == 2));

        // --- Main Viewport Content Area ---
        int heroX = winX + 84;
        int heroY = winY + 22;
        // The content area starts 84 px into the window and is 340 - 90 = 250 px wide, which
        // leaves a 6 px margin on the right. All child offsets such as heroW - 54 are worked out
        // from this width.
        int heroW = winW - 90;

        // Only the current app's widgets are built. The other apps keep their scroll and tab
        // fields, which are used again when switching back.
        if (this.currentApp == 0) {
            initYouTubeApp(winX, winY, heroX, heroY, heroW);
        } else if (this.currentApp == 1) {
            initVlcApp(winX, winY, heroX, heroY, heroW);
        } else if (this.currentApp == 2) {
            initNotepadApp(winX, winY, heroX, heroY, heroW);
        }

        // Window controls (right top)
        this.method_37063(new VolumeSliderWidget(winX + winW - 90, winY + 2, 68, 16, ClientAudioManager.getLaptopVolume(), ClientAudioManager::setLaptopVolume));
        // Goes through method_25419, which this class overrides to stop local playback before the
        // inherited close.
        this.method_37063(new ModernButton(winX + winW - 18, winY + 2, 16, 16, class_2561.method_43470("✕"), ModernButton.Style.DANGER, btn -> this.method_25419()));
    }

    /**
     * Clears any half-finished playlist name or link input so the first app shows its plain list
     * on return. Local files are rescanned only when entering the second app, and then the layout
     * is rebuilt for the new app.
     */
    private void switchApp(int app) {
        this.currentApp = app;
        this.playlistActionState = 0; // Reset sub-states
        if (app == 1) {
            // Load local files when switching to VLC
            refreshLocalTracks();
        }
        // The rebuild must come after the state changes above, since the layout reads currentApp
        // and the refreshed track list.
        this.method_25426();
    }

    // --- YouTube App UI ---
    private void initYouTubeApp(int winX, int winY, int heroX, int heroY, int heroW) {
        // Progress bar
        this.progressBarX = heroX + 50;
        // The bar bounds live in fields because renderYouTubeApp and method_25402 both read them.
        // They are set only here, so while another app is open they keep the first app's values;
        // the click handler therefore also tests currentApp == 0. With heroW 250 the bar is 196 px
        // wide, starting 50 px in.
        this.progressBarY = heroY + 22;
        this.progressBarW = heroW - 54;
        this.progressBarH = 4;

        // Control buttons directly below progress bar (y+29)
        int ctrlY = heroY + 29;
        ClientAudioManager audio = ModernMusicPlayerClient.getAudioManager();
        // The playing state is read once at layout time to choose the label and style. The click
        // handler asks the audio manager again, and the rebuild at its end refreshes the label.
        boolean isPlaying = audio.isLocalPlaying();

        this.method_37063(new ModernButton(heroX + 50, ctrlY, 26, 17, class_2561.method_43470("⏮"), ModernButton.Style.DEFAULT, btn -> {
            ModernMusicPlayerClient.getAudioManager().rewindLocal(10);
            this.statusMessage = "Retroceder 10s";
        }));

        // Cases are tested in order: playing pauses, paused resumes, and otherwise activeSong is
        // started if one was chosen. With nothing chosen, a click only rebuilds and leaves the
        // status text unchanged.
        this.method_37063(new ModernButton(heroX + 79, ctrlY, 44, 17, MMPLang.text(isPlaying ? "⏸ Pausa" : "▶ Play", isPlaying ? "⏸ Pause" : "▶ Play"), isPlaying ? ModernButton.Style.PURPLE : ModernButton.Style.PRIMARY, btn -> {
            if (audio.isLocalPlaying()) {
                audio.togglePauseLocal();
                this.statusMessage = MMPLang.t("Audio pausado", "Audio paused");
            } else if (audio.isLocalPaused()) {
                audio.togglePauseLocal();
                this.statusMessage = MMPLang.t("Audio reanudado", "Audio resumed");
            } else if (activeSong != null) {
                audio.playLocal(activeSong);
                this.statusMessage = MMPLang.t("Reproduciendo: ", "Playing: ") + activeSong.title();
            }
            this.method_25426(); // Update the play/pause label
        }));

        this.method_37063(new ModernButton(heroX + 126, ctrlY, 26, 17, class_2561.method_43470("⏭"), ModernButton.Style.DEFAULT, btn -> {
            ModernMusicPlayerClient.getAudioManager().fastForwardLocal(10);
            this.statusMessage = MMPLang.t("Adelantar 10s", "Fast forward 10s");
        }));

        // Needs a chosen, non-empty song, which is appended to whichever playlist is active. This
        // handler does not rebuild, so the count in the Playlists tab label stays old until
        // something else triggers a rebuild.
        this.method_37063(new ModernButton(heroX + 155, ctrlY, 58, 17, class_2561.method_43470("➕ Playlist"), ModernButton.Style.PURPLE, btn -> {
            if (activeSong != null && !activeSong.isEmpty()) {
                PlaylistManager.addSongToActive(activeSong);
                this.statusMessage = MMPLang.t("¡Guardada en '", "Saved to '") + PlaylistManager.getActivePlaylistName() + "'!";
            } else {
                this.statusMessage = MMPLang.t("Selecciona una canción primero", "Select a track first");
            }
        }));

        // --- Sub Tabs inside main view (below buttons) ---
        int subY = heroY + 48;
        // Two equal sub-tabs with a 4 px gap between them: (250 - 4) / 2 = 123 px each, with the
        // second starting at heroX + 127.
        int subW = (heroW - 4) / 2;
        this.method_37063(new ModernButton(heroX, subY, subW, 17, MMPLang.text("🔍 Buscar", "🔍 Search"), ModernButton.Style.TAB, btn -> {
            this.youTubeSubTab = 0;
            this.playlistActionState = 0;
            this.method_25426();
        }).setActiveTab(this.youTubeSubTab == 0));

        // Counts only the active playlist, not all playlists, and the number is fixed into the
        // label at layout time.
        int plCount = PlaylistManager.getActivePlaylist().size();
        this.method_37063(new ModernButton(heroX + subW + 4, subY, subW, 17, MMPLang.text("📼 Playlists (" + plCount + ")", "📼 Playlists (" + plCount + ")"), ModernButton.Style.TAB, btn -> {
            this.youTubeSubTab = 1;
            this.playlistActionState = 0;
            this.method_25426();
        }).setActiveTab(this.youTubeSubTab == 1));

        // --- Content Area inside list panel ---
        int listContentY = subY + 19;
        // Both sub-tabs build their controls on the row at listContentY + 1 and their list rows
        // from listContentY + 19 down. renderYouTubeApp computes the same listContentY as heroY +
        // 67 and draws its thumbnails at those rows.
        if (this.youTubeSubTab == 0) {
            // Search Tab. The rebuilt field keeps what was typed in the old one.
            String typedQuery = this.searchField != null ? this.searchField.method_1882() : "";
            this.searchField = new class_342(this.field_22793, heroX + 2, listContentY + 1, heroW - 88, 16, class_2561.method_43470("Búsqueda"));
            this.searchField.method_1880(500);
            // Putting the saved text back is what lets the query survive a rebuild. Without it,
            // any button press on this screen, including a scroll arrow, would empty the search
            // box.
            this.searchField.method_1852(typedQuery);
            this.searchField.method_47404(MMPLang.text("Buscar canción o enlace...", "Search song or link..."));
            // The field is registered differently from the buttons and is drawn explicitly in
            // renderYouTubeApp, after the list panel background, so that it appears on top of that
            // background.
            this.method_25429(this.searchField);

            this.method_37063(new ModernButton(heroX + heroW - 84, listContentY + 1, 48, 16, MMPLang.text("🔍 Buscar", "🔍 Search"), ModernButton.Style.PURPLE, btn -> executeSearch()));

            // Scroll arrows for results
            if (searchScroll > 0) {
                this.method_37063(new ModernButton(heroX + heroW - 34, listContentY + 1, 16, 16, class_2561.method_43470("▲"), ModernButton.Style.ICON, b -> { searchScroll--; method_25426(); }));
            }
            // The down arrow shows while rows remain below the fourth visible one. With 6 results
            // it appears at scroll 0 and 1 but not at 2, since 2 + 4 is not less than 6.
            if (searchScroll + 4 < searchResults.size()) {
                this.method_37063(new ModernButton(heroX + heroW - 16, listContentY + 1, 16, 16, class_2561.method_43470("▼"), ModernButton.Style.ICON, b -> { searchScroll++; method_25426(); }));
            }

            int startY = listContentY + 19;
            // Math.min handles lists shorter than four rows: with 6 results and scroll 4, only 2
            // rows are built. A zero or negative count simply skips the loop.
            int maxItems = Math.min(4, searchResults.size() - searchScroll);
            for (int i = 0; i < maxItems; i++) {
                int index = searchScroll + i;
                SongData song = searchResults.get(index);
                // Rows are 17 px apart, starting 19 px below the search row, which leaves room for
                // four 16 px rows inside the 89 px panel. renderYouTubeApp places each row's
                // thumbnail at the same rowY.
                int rowY = startY + i * 17;

                // Play button
                this.method_37063(new ModernButton(heroX + 18, rowY, heroW - 54, 16, class_2561.method_43470("▶ " + truncate(song.title(), 26)), ModernButton.Style.DEFAULT, b -> {
                    // Selecting a row makes that song the active one, which the hero panel, the
                    // play button, the ➕ Playlist button and the burn button all read. The rebuild
                    // flips the play button to its pause label.
                    this.activeSong = song;
                    ModernMusicPlayerClient.getAudioManager().playLocal(song);
                    this.statusMessage = MMPLang.t("Reproduciendo: ", "Playing: ") + song.title();
                    method_25426(); // Update play buttons
                }));

                // Add to playlist button
                this.method_37063(new ModernButton(heroX + heroW - 34, rowY, 16, 16, class_2561.method_43470("➕"), ModernButton.Style.ICON, b -> {
                    PlaylistManager.addSongToActive(song);
                    this.statusMessage = MMPLang.t("Añadida a playlist: ", "Added to playlist: ") + truncate(song.title(), 14);
                    method_25426();
                }));

                // Burn to Cassette
                this.method_37063(new ModernButton(heroX + heroW - 16, rowY, 16, 16, class_2561.method_43470("💾"), ModernButton.Style.ICON, b -> {
                    // Jumps to the second app by setting currentApp directly instead of calling
                    // switchApp. That skips the local rescan and leaves playlistActionState as it
                    // is; the rebuild then shows the burn page with this song in its hero panel.
                    this.activeSong = song;
                    this.currentApp = 1; // Go straight to VLC Burn page
                    this.statusMessage = MMPLang.t("Cargada en VLC para casete: ", "Loaded in VLC to burn: ") + truncate(song.title(), 14);
                    method_25426();
                }));
            }
        } else {
            // Playlist subTab
            List<String> playlistNames = PlaylistManager.getPlaylistNamesList();
            String currentPlName = PlaylistManager.getActivePlaylistName();
            // indexOf returns -1 when the active name isn't in the list, and clamping to 0 makes
            // the arrows step as if the first playlist were selected. The index is captured by the
            // arrow handlers below at layout time.
            int plIdx = Math.max(0, playlistNames.indexOf(currentPlName));
            List<SongData> currentList = PlaylistManager.getActivePlaylist();

            // Navigation and selection rows inside list panel
            this.method_37063(new ModernButton(heroX + 2, listContentY + 1, 14, 16, class_2561.method_43470("◀"), ModernButton.Style.DEFAULT, btn -> {
                // Adding the size before the modulo keeps the result non-negative: with 3
                // playlists at index 0, (0 - 1 + 3) % 3 = 2 selects the last one.
                int prev = (plIdx - 1 + playlistNames.size()) % playlistNames.size();
                PlaylistManager.setActivePlaylistName(playlistNames.get(prev));
                this.ytPlaylistScroll = 0;
                this.playlistActionState = 0;
                method_25426();
            }));
            // Clicking the name also steps forward, the same as the ▶ arrow. truncate with limit 7
            // leaves names up to 7 characters whole and turns longer ones into 4 characters plus
            // three dots.
            this.method_37063(new ModernButton(heroX + 18, listContentY + 1, 76, 16, class_2561.method_43470("📂 " + truncate(currentPlName, 7) + " (" + currentList.size() + ")"), ModernButton.Style.DEFAULT, btn -> {
                int next = (plIdx + 1) % playlistNames.size();
                PlaylistManager.setActivePlaylistName(playlistNames.get(next));
                this.ytPlaylistScroll = 0;
                this.playlistActionState = 0;
                method_25426();
            }));
            this.method_37063(new ModernButton(heroX + 96, listContentY + 1, 14, 16, class_2561.method_43470("▶"), ModernButton.Style.DEFAULT, btn -> {
                int next = (plIdx + 1) % playlistNames.size();
                PlaylistManager.setActivePlaylistName(playlistNames.get(next));
                this.ytPlaylistScroll = 0;
                this.playlistActionState = 0;
                method_25426();
            }));

            // New, YT Import, Delete controls
            this.method_37063(new ModernButton(heroX + 112, listContentY + 1, 34, 16, class_2561.method_43470("➕ New"), ModernButton.Style.PRIMARY, btn -> {
                this.playlistActionState = 1;
                method_25426();
            }));
            this.method_37063(new ModernButton(heroX + 148, listContentY + 1, 32, 16, class_2561.method_43470("📥 YT"), ModernButton.Style.PURPLE, btn -> {
                this.playlistActionState = 2;
                method_25426();
            }));
            // The playlist named Principal is never deleted, only emptied; any other active
            // playlist is removed by the name captured at layout time. Scroll and input mode are
            // reset in both cases because the visible list changes.
            this.method_37063(new ModernButton(heroX + 182, listContentY + 1, 16, 16, class_2561.method_43470("🗑"), ModernButton.Style.DANGER, btn -> {
                if (!"Principal".equals(currentPlName)) {
                    PlaylistManager.deletePlaylist(currentPlName);
                    this.statusMessage = MMPLang.t("Playlist eliminada: ", "Playlist deleted: ") + currentPlName;
                } else {
                    PlaylistManager.clearActive();
                    this.statusMessage = MMPLang.t("Playlist 'Principal' vaciada.", "Main playlist cleared.");
                }
                this.ytPlaylistScroll = 0;
                this.playlistActionState = 0;
                method_25426();
            }));

            // Scroll arrows of custom playlist items
            if (ytPlaylistScroll > 0) {
                this.method_37063(new ModernButton(heroX + heroW - 34, listContentY + 1, 16, 16, class_2561.method_43470("▲"), ModernButton.Style.ICON, b -> { ytPlaylistScroll--; method_25426(); }));
            }
            // The limit is 2 visible rows while an input row is open and 4 otherwise, matching
            // maxItems below and the wheel handler's maxScroll.
            if (ytPlaylistScroll + (playlistActionState != 0 ? 2 : 4) < currentList.size()) {
                this.method_37063(new ModernButton(heroX + heroW - 16, listContentY + 1, 16, 16, class_2561.method_43470("▼"), ModernButton.Style.ICON, b -> { ytPlaylistScroll++; method_25426(); }));
            }

            // If editing or importing, show inline text input
            if (playlistActionState == 1) {
                // Create playlist
                playlistInputField = new class_342(this.field_22793, heroX + 2, listContentY + 19, heroW - 64, 16, class_2561.method_43470("Nombre"));
                playlistInputField.method_1880(30);
                playlistInputField.method_47404(MMPLang.text("Nombre nueva playlist...", "New playlist name..."));
                this.method_25429(playlistInputField);

                this.method_37063(new ModernButton(heroX + heroW - 60, listContentY + 19, 38, 16, class_2561.method_43470("✓ Ok"), ModernButton.Style.PRIMARY, btn -> {
                    // Names that are blank after trimming are ignored, and the input row stays
                    // open. A valid name is created, made active, and the row then closes.
                    String name = playlistInputField.method_1882().trim();
                    if (!name.isEmpty()) {
                        PlaylistManager.createPlaylist(name);
                        PlaylistManager.setActivePlaylistName(name);
                        this.statusMessage = MMPLang.t("Playlist creada: ", "Playlist created: ") + name;
                        this.playlistActionState = 0;
                        this.ytPlaylistScroll = 0;
                        method_25426();
                    }
                }));
                this.method_37063(new ModernButton(heroX + heroW - 20, listContentY + 19, 18, 16, class_2561.method_43470("✕"), ModernButton.Style.DANGER, btn -> { this.playlistActionState = 0; method_25426(); }));
            } else if (playlistActionState == 2) {
                // YouTube import
                playlistInputField = new class_342(this.field_22793, heroX + 2, listContentY + 19, heroW - 68, 16, class_2561.method_43470("URL"));
                playlistInputField.method_1880(500);
                playlistInputField.method_47404(MMPLang.text("Link YouTube playlist...", "YouTube playlist URL..."));
                this.method_25429(playlistInputField);

                this.method_37063(new ModernButton(heroX + heroW - 64, listContentY + 19, 42, 16, class_2561.method_43470("📥 Import"), ModernButton.Style.PURPLE, btn -> {
                    // An empty link does nothing. Otherwise only the status changes until the
                    // lookup answers, and the input row stays open in the meantime.
                    String url = playlistInputField.method_1882().trim();
                    if (!url.isEmpty()) {
                        this.statusMessage = MMPLang.t("Importando canciones...", "Importing tracks...");
                        // Asks for at most 50 tracks. The callback runs later and ends by
                        // rebuilding, so it picks up whatever layout state exists at that time.
                        MusicMetadataResolver.resolvePlaylistAsync(url, 50, songs -> {
                            if (!songs.isEmpty()) {
                                // Import into a new custom playlist; a name already taken
                                // counts on.
                                List<String> names = PlaylistManager.getPlaylistNamesList();
                                // The counter starts at the current number of playlists and goes
                                // up until it finds a free name. For example, with Principal and
                                // YT-2 present the count is 2, YT-2 is taken, so YT-3 is used.
                                int importNumber = names.size();
                                while (names.contains("YT-" + importNumber)) importNumber++;
                                String importName = "YT-" + importNumber;
                                PlaylistManager.createPlaylist(importName);
                                PlaylistManager.addSongs(importName, songs);
                                PlaylistManager.setActivePlaylistName(importName);

                                // Cache thumbnails
                                for (SongData s : songs) {
                                    // The returned value is discarded; the call is made for each
                                    // imported song so its cover is requested ahead of drawing.
                                    ThumbnailManager.getThumbnail(s.url());
                                }

                                this.statusMessage = MMPLang.t("¡Importadas " + songs.size() + " pistas!", "Imported " + songs.size() + " tracks!");
                            } else {
                                this.statusMessage = MMPLang.t("No se pudieron obtener pistas.", "Failed to get tracks.");
                            }
                            // Runs whether or not any tracks came back, so the input row always
                            // closes after an import attempt.
                            this.playlistActionState = 0;
                            this.ytPlaylistScroll = 0;
                            method_25426();
                        });
                    }
                }));
                this.method_37063(new ModernButton(heroX + heroW - 20, listContentY + 19, 18, 16, class_2561.method_43470("✕"), ModernButton.Style.DANGER, btn -> { this.playlistActionState = 0; method_25426(); }));
            }

            // Custom Playlist items
            int startY = listContentY + (playlistActionState != 0 ? 38 : 19);
            // With an input row open, rows start 38 px down (19 for the control row plus 19 for
            // the input) and only 2 fit; otherwise they start 19 px down and 4 fit.
            int maxItems = Math.min(playlistActionState != 0 ? 2 : 4, currentList.size() - ytPlaylistScroll);
            for (int i = 0; i < maxItems; i++) {
                int index = ytPlaylistScroll + i;
                SongData song = currentList.get(index);
                int rowY = startY + i * 17;

                // Cache thumbnail for this playlist track as well
                ThumbnailManager.getThumbnail(song.url());

                // Select/Play
                this.method_37063(new ModernButton(heroX + 18, rowY, heroW - 54, 16, class_2561.method_43470("▶ " + truncate(song.title(), 26)), ModernButton.Style.DEFAULT, b -> {
                    this.activeSong = song;
                    ModernMusicPlayerClient.getAudioManager().playLocal(song);
                    this.statusMessage = MMPLang.t("Sonando: ", "Playing: ") + song.title();
                    method_25426();
                }));

                // Burn button
                this.method_37063(new ModernButton(heroX + heroW - 34, rowY, 16, 16, class_2561.method_43470("💾"), ModernButton.Style.ICON, b -> {
                    this.activeSong = song;
                    this.currentApp = 1; // switch to VLC burn
                    this.statusMessage = MMPLang.t("En VLC para grabar: ", "In VLC to burn: ") + truncate(song.title(), 14);
                    method_25426();
                }));

                // Delete
                this.method_37063(new ModernButton(heroX + heroW - 16, rowY, 16, 16, class_2561.method_43470("🗑"), ModernButton.Style.DANGER, b -> {
                    // Removes by absolute position in the playlist (scroll offset plus row),
                    // captured when the row was built. Each removal rebuilds, so later rows move
                    // up and get fresh indexes.
                    PlaylistManager.removeSong(currentPlName, index);
                    this.statusMessage = MMPLang.t("Eliminada de '", "Removed from '") + currentPlName + "'";
                    method_25426();
                }));
            }
        }
    }

    /**
     * Sorts the trimmed query by its shape: a playlist link first, then any other http or https
     * link, then free text. An empty query returns before anything is cleared, so the previous
     * results and status stay.
     */
    private void executeSearch() {
        String query = this.searchField.method_1882().trim();
        if (query.isEmpty()) return;

        this.statusMessage = MMPLang.t("Buscando en YouTube...", "Searching YouTube...");
        // Results are cleared and scroll reset before the async call, so old rows vanish at once,
        // and a callback of an older search is ignored.
        this.searchResults.clear();
        this.searchScroll = 0;
        // Each search takes a new number, and every callback compares it with the field before
        // touching state. If search A gets 1 and search B gets 2 before A answers, A's callback
        // sees 2 != 1 and returns, so B's rows are never mixed with A's.
        int generation = ++searchGeneration;

        // Playlist links are tested before the http test because they also start with http. Either
        // marker sends the query to the playlist lookup, which is capped at 50 tracks.
        if (query.contains("playlist?list=") || query.contains("&list=")) {
            // Playlist resolution
            this.statusMessage = MMPLang.t("Cargando canciones de playlist...", "Loading playlist tracks...");
            MusicMetadataResolver.resolvePlaylistAsync(query, 50, list -> {
                if (generation != searchGeneration) return;
                this.searchResults.addAll(list);
                for (SongData s : list) ThumbnailManager.getThumbnail(s.url());
                this.statusMessage = MMPLang.t("Cargadas " + list.size() + " pistas.", "Loaded " + list.size() + " tracks.");
                this.method_25426();
            });
        } else if (query.startsWith("http://") || query.startsWith("https://")) {
            // Single URL resolution
            MusicMetadataResolver.resolveAsync(query, song -> {
                if (generation != searchGeneration) return;
                if (song != null) {
                    this.searchResults.add(song);
                    // A resolved single link becomes the active song straight away, so the play
                    // button can start it without clicking its row. Its stream address is also
                    // handed to prefetchStreamUrl before any play click.
                    this.activeSong = song;
                    ThumbnailManager.getThumbnail(song.url());
                    ClientAudioManager.prefetchStreamUrl(song.url());
                    this.statusMessage = MMPLang.t("Pista lista: ", "Track ready: ") + song.title();
                } else {
                    this.statusMessage = MMPLang.t("Error al leer enlace.", "Error reading link.");
                }
                this.method_25426();
            });
        } else {
            // Text search (up to 6 results)
            MusicMetadataResolver.searchYouTubeAsync(query, 6, list -> {
                if (generation != searchGeneration) return;
                this.searchResults.addAll(list);
                for (SongData s : list) ThumbnailManager.getThumbnail(s.url());
                if (!list.isEmpty()) {
                    ClientAudioManager.prefetchStreamUrl(list.get(0).url());
                }
                this.statusMessage = MMPLang.t("Encontradas: ", "Found: ") + list.size() + MMPLang.t(" canciones", " songs");
                this.method_25426();
            });
        }
    }

    // --- VLC App UI ---
    private void initVlcApp(int winX, int winY, int heroX, int heroY, int heroW) {
        // Top prominent action: BURN TO CASSETTE button
        this.method_37063(new ModernButton(heroX + 50, heroY + 26, heroW - 54, 17, MMPLang.text("💾 GRABAR EN CASETE", "💾 BURN TO CASSETTE"), ModernButton.Style.PURPLE, btn -> {
            // Needs a chosen, non-empty song. Its title, artist, link, source and duration go out
            // in one packet through the Fabric client networking API. Only the packet is sent
            // here; the button itself does not change the song or the list.
            if (activeSong != null && !activeSong.isEmpty()) {
                // Send custom network packet to burn cassette with this track
                ClientPlayNetworking.send(new ModMessages.BurnCassettePayload(
                        activeSong.title(), activeSong.artist(), activeSong.url(), activeSong.source(), activeSong.durationSeconds()
                ));
                this.statusMessage = MMPLang.t("¡Pista grabada en casete!", "Track burned to cassette!");
            } else {
                this.statusMessage = MMPLang.t("Selecciona una canción primero", "Select a track first");
            }
        }));

        // SubTabs for VLC
        int subY = heroY + 48;
        // Same 123 px split as the first app's sub-tabs. The local-files tab rescans on every
        // click, while the playlist tab only switches.
        int subW = (heroW - 4) / 2;
        this.method_37063(new ModernButton(heroX, subY, subW, 17, MMPLang.text("📁 Archivos Locales", "📁 Local Files"), ModernButton.Style.TAB, btn -> {
            this.vlcSubTab = 0;
            refreshLocalTracks();
            this.method_25426();
        }).setActiveTab(this.vlcSubTab == 0));
        this.method_37063(new ModernButton(heroX + subW + 4, subY, subW, 17, MMPLang.text("📼 Desde Playlists", "📼 From Playlists"), ModernButton.Style.TAB, btn -> {
            this.vlcSubTab = 1;
            this.method_25426();
        }).setActiveTab(this.vlcSubTab == 1));

        int listContentY = subY + 19;
        // The local tab's action row holds folder and reload buttons, then the scroll arrows at
        // the same right-hand positions the other lists use.
        if (this.vlcSubTab == 0) {
            // Local Files tab
            // Action row
            this.method_37063(new ModernButton(heroX + 2, listContentY + 1, 64, 16, MMPLang.text("📂 Carpeta", "📂 Folder"), ModernButton.Style.DEFAULT, btn -> LocalMusicManager.openMusicFolder()));
            this.method_37063(new ModernButton(heroX + 68, listContentY + 1, 64, 16, MMPLang.text("🔄 Recargar", "🔄 Reload"), ModernButton.Style.DEFAULT, btn -> {
                refreshLocalTracks();
                this.method_25426();
            }));

            // Scroll arrows
            if (localScroll > 0) {
                this.method_37063(new ModernButton(heroX + heroW - 34, listContentY + 1, 16, 16, class_2561.method_43470("▲"), ModernButton.Style.ICON, b -> { localScroll--; method_25426(); }));
            }
            // Shows the down arrow while tracks remain below the fourth visible one, with the same
            // bound the wheel handler uses.
            if (localScroll + 4 < localTracks.size()) {
                this.method_37063(new ModernButton(heroX + heroW - 16, listContentY + 1, 16, 16, class_2561.method_43470("▼"), ModernButton.Style.ICON, b -> { localScroll++; method_25426(); }));
            }

            int startY = listContentY + 19;
            int maxItems = Math.min(4, localTracks.size() - localScroll);
            for (int i = 0; i < maxItems; i++) {
                int index = localScroll + i;
                LocalMusicManager.LocalTrack track = localTracks.get(index);
                // Each track is converted once per layout, so the play, add and burn buttons in
                // this row share one SongData.
                SongData song = LocalMusicManager.toSongData(track);
                int rowY = startY + i * 17;

                // Select and play local track
                this.method_37063(new ModernButton(heroX + 18, rowY, heroW - 54, 16, class_2561.method_43470("▶ " + truncate(track.title(), 26)), ModernButton.Style.DEFAULT, b -> {
                    this.activeSong = song;
                    ModernMusicPlayerClient.getAudioManager().playLocal(song);
                    this.statusMessage = MMPLang.t("Cargada pista local: ", "Loaded local track: ") + track.title();
                    method_25426();
                }));

                // Add local file to active playlist
                this.method_37063(new ModernButton(heroX + heroW - 34, rowY, 16, 16, class_2561.method_43470("➕"), ModernButton.Style.ICON, b -> {
                    PlaylistManager.addSongToActive(song);
                    this.statusMessage = MMPLang.t("Guardada en playlist: ", "Saved to playlist: ") + truncate(track.title(), 14);
                    method_25426();
                }));

                // Burn local track immediately to Cassette
                this.method_37063(new ModernButton(heroX + heroW - 16, rowY, 16, 16, class_2561.method_43470("💾"), ModernButton.Style.ICON, b -> {
                    this.activeSong = song;
                    // Local tracks are sent with a duration of 0, while the burn buttons for
                    // playlist rows send the song's durationSeconds.
                    ClientPlayNetworking.send(new ModMessages.BurnCassettePayload(
                            song.title(), song.artist(), song.url(), song.source(), 0
                    ));
                    this.statusMessage = MMPLang.t("¡Grabando pista local en casete!", "Burning local track to cassette!");
                }));
            }
        } else {
            // Playlist VLC Tab
            List<String> vlcPlaylistNames = PlaylistManager.getPlaylistNamesList();
            String vlcPlName = PlaylistManager.getActivePlaylistName();
            int vlcIdx = Math.max(0, vlcPlaylistNames.indexOf(vlcPlName));
            List<SongData> vlcList = PlaylistManager.getActivePlaylist();

            this.method_37063(new ModernButton(heroX + 2, listContentY + 1, 14, 16, class_2561.method_43470("◀"), ModernButton.Style.DEFAULT, btn -> {
                int prev = (vlcIdx - 1 + vlcPlaylistNames.size()) % vlcPlaylistNames.size();
                PlaylistManager.setActivePlaylistName(vlcPlaylistNames.get(prev));
                this.vlcPlaylistScroll = 0;
                method_25426();
            }));
            this.method_37063(new ModernButton(heroX + 18, listContentY + 1, 80, 16, class_2561.method_43470("📂 " + truncate(vlcPlName, 8) + " (" + vlcList.size() + ")"), ModernButton.Style.DEFAULT, btn -> {
                int next = (vlcIdx + 1) % vlcPlaylistNames.size();
                PlaylistManager.setActivePlaylistName(vlcPlaylistNames.get(next));
                this.vlcPlaylistScroll = 0;
                method_25426();
            }));
            this.method_37063(new ModernButton(heroX + 100, listContentY + 1, 14, 16, class_2561.method_43470("▶"), ModernButton.Style.DEFAULT, btn -> {
                int next = (vlcIdx + 1) % vlcPlaylistNames.size();
                PlaylistManager.setActivePlaylistName(vlcPlaylistNames.get(next));
                this.vlcPlaylistScroll = 0;
                method_25426();
            }));

            // Scroll arrows
            if (vlcPlaylistScroll > 0) {
                this.method_37063(new ModernButton(heroX + heroW - 34, listContentY + 1, 16, 16, class_2561.method_43470("▲"), ModernButton.Style.ICON, b -> { vlcPlaylistScroll--; method_25426(); }));
            }
            if (vlcPlaylistScroll + 4 < vlcList.size()) {
                this.method_37063(new ModernButton(heroX + heroW - 16, listContentY + 1, 16, 16, class_2561.method_43470("▼"), ModernButton.Style.ICON, b -> { vlcPlaylistScroll++; method_25426(); }));
            }

            int startY = listContentY + 19;
            int maxItems = Math.min(4, vlcList.size() - vlcPlaylistScroll);
            for (int i = 0; i < maxItems; i++) {
                int index = vlcPlaylistScroll + i;
                SongData song = vlcList.get(index);
                int rowY = startY + i * 17;

                // Select track
                this.method_37063(new ModernButton(heroX + 18, rowY, heroW - 36, 16, class_2561.method_43470("▶ " + truncate(song.title(), 30)), ModernButton.Style.DEFAULT, b -> {
                    // Selecting a row here only sets the active song for the burn button above;
                    // unlike the other lists, it does not start playback.
                    this.activeSong = song;
                    this.statusMessage = MMPLang.t("Seleccionada: ", "Selected: ") + truncate(song.title(), 16);
                    method_25426();
                }));

                // Burn individual playlist track to cassette
                this.method_37063(new ModernButton(heroX + heroW - 16, rowY, 16, 16, class_2561.method_43470("💾"), ModernButton.Style.ICON, b -> {
                    this.activeSong = song;
                    ClientPlayNetworking.send(new ModMessages.BurnCassettePayload(
                            song.title(), song.artist(), song.url(), song.source(), song.durationSeconds()
                    ));
                    this.statusMessage = MMPLang.t("¡Grabando pista en casete!", "Burning track to cassette!");
                }));
            }
        }
    }

    /**
     * Replaces the cache with a fresh scan and reports the count, or an empty-folder hint, in the
     * footer. It does not rebuild; each caller rebuilds afterwards where needed.
     */
    private void refreshLocalTracks() {
        this.localTracks.clear();
        this.localTracks.addAll(LocalMusicManager.scanLocalTracks());
        if (this.localTracks.isEmpty()) {
            this.statusMessage = "Carpeta vacía. Haz clic en 'Abrir Carpeta'.";
        } else {
            this.statusMessage = "Pistas locales cargadas: " + this.localTracks.size();
        }
    }

    // --- Notepad App UI ---
    private void initNotepadApp(int winX, int winY, int heroX, int heroY, int heroW) {
        // Sub tabs for Notepad
        int tabW = (heroW - 8) / 3;
        // Three tabs of (250 - 8) / 3 = 80 px with 4 px gaps. The third starts at heroX + 168 and
        // ends at heroX + 248.
        this.method_37063(new ModernButton(heroX, heroY, tabW, 17, MMPLang.text("📜 Recetas", "📜 Recipes"), ModernButton.Style.TAB, btn -> {
            this.noteTab = 0;
            this.method_25426();
        }).setActiveTab(this.noteTab == 0));
        this.method_37063(new ModernButton(heroX + tabW + 4, heroY, tabW, 17, MMPLang.text("🕹️ Guía", "🕹️ Guide"), ModernButton.Style.TAB, btn -> {
            this.noteTab = 1;
            this.method_25426();
        }).setActiveTab(this.noteTab == 1));
        this.method_37063(new ModernButton(heroX + tabW * 2 + 8, heroY, tabW, 17, MMPLang.text("⭐ Créditos", "⭐ Credits"), ModernButton.Style.TAB, btn -> {
            this.noteTab = 2;
            this.method_25426();
        }).setActiveTab(this.noteTab == 2));

        // If showing recipes, draw pagination arrows
        if (this.noteTab == 0) {
            int pagY = heroY + 20 + 1;
            this.method_37063(new ModernButton(heroX, pagY, 20, 16, class_2561.method_43470("◀"), ModernButton.Style.DEFAULT, btn -> {
                // Adding 4 before the modulo wraps index 0 back to 3, and the ▶ arrow wraps 3
                // forward to 0.
                currentRecipeIndex = (currentRecipeIndex - 1 + 4) % 4;
                this.method_25426();
            }));
            this.method_37063(new ModernButton(heroX + heroW - 20, pagY, 20, 16, class_2561.method_43470("▶"), ModernButton.Style.DEFAULT, btn -> {
                currentRecipeIndex = (currentRecipeIndex + 1) % 4;
                this.method_25426();
            }));
        }
    }

    // --- Interaction ---

    @Override
    public boolean method_25404(class_11908 input) {
        // Enter / keypad Enter in the focused search field runs the search
        if ((input.comp_4795() == GLFW.GLFW_KEY_ENTER || input.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) && currentApp == 0 && youTubeSubTab == 0 && searchField != null && searchField.method_25370()) {
            // Enter or keypad Enter runs a search only when the first app's search tab is showing
            // and its field has focus. Returning true consumes the key; any other key, or Enter
            // elsewhere, goes to the default handling.
            executeSearch();
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Checks run in order: progress bar, footer link, credits link, then the default handling.
        // A click consumed earlier never reaches the buttons under it.
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();

        // Progress bar click — seek playback
        if (currentApp == 0 && mouseX >= progressBarX && mouseX <= progressBarX + progressBarW
                && mouseY >= progressBarY - 2 && mouseY <= progressBarY + progressBarH + 2) {
            int total = ModernMusicPlayerClient.getAudioManager().getLocalDuration();
            if (total > 0) {
                // Maps the x offset to a fraction of the track. With a 196 px bar and a 200 s
                // track, a click 49 px in gives 0.25 and seeks to 50 s. The hit box reaches 2 px
                // above and below the 4 px bar. With no known duration the click falls through to
                // the later checks.
                float frac = (float) ((mouseX - progressBarX) / progressBarW);
                int seekSec = Math.round(frac * total);
                ModernMusicPlayerClient.getAudioManager().seekLocal(seekSec);
                statusMessage = MMPLang.t("Saltando a: ", "Seeking to: ") + formatTime(seekSec);
                return true;
            }
        }

        // Check footer credit link
        int winW = 340;
        int winH = 196;
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;
        int winX = centerX - winW / 2;
        int winY = Math.max(10, centerY - winH / 2);

        // Same box as the hover test in method_25394: the text width plus 4 px on the left and 6
        // px on the right, over the full 16 px footer height.
        int footY = winY + winH - 16;
        int linkX = winX + 180;
        int linkW = this.field_22793.method_1727("made by @dev_handle");
        if (mouseX >= linkX - 4 && mouseX <= linkX + linkW + 6 && mouseY >= footY && mouseY <= footY + 16) {
            class_407.method_49623(this, "https://author.example/");
            return true;
        }

        // Check click on the author link in Notepad -> Credits
        if (this.currentApp == 2 && this.noteTab == 2) {
            int textX = winX + 84 + 8;
            // Rebuilds where renderNotepadApp draws the author line: heroY is winY + 22, bodyY
            // adds 20, the first line adds 6, then ty grows by 26 and 11 before that line is
            // drawn. These numbers must follow any change to the credits layout.
            int authorY = winY + 22 + 20 + 6 + 26 + 11; // Authorship list Y

            int authorX = textX + 6;
            int authorW = this.field_22793.method_1727("• UI & Mod: made by @dev_handle");
            if (mouseX >= authorX && mouseX <= authorX + authorW && mouseY >= authorY - 2 && mouseY <= authorY + 12) {
                class_407.method_49623(this, "https://author.example/");
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // A positive amount, meaning the wheel moved up, moves the list toward its top, one row
        // per event. The new offset is clamped to 0..size minus visible rows. Only a real change
        // rebuilds and returns true, so scrolling at either end, or in the notepad, passes to the
        // default handling.
        if (verticalAmount != 0) {
            int dir = verticalAmount > 0 ? -1 : 1;
            
            if (currentApp == 0) {
                if (youTubeSubTab == 0) {
                    // For example, 6 results give a maxScroll of 2, so scrolling down from 2
                    // leaves the offset unchanged and the event is not consumed.
                    int maxScroll = Math.max(0, searchResults.size() - 4);
                    int newScroll = Math.max(0, Math.min(maxScroll, searchScroll + dir));
                    if (newScroll != searchScroll) {
                        searchScroll = newScroll;
                        this.method_25426();
                        return true;
                    }
                } else if (youTubeSubTab == 1) {
                    List<SongData> currentList = PlaylistManager.getActivePlaylist();
                    // Uses 2 visible rows while the playlist input row is open and 4 otherwise,
                    // matching the layout and the drawing.
                    int maxScroll = Math.max(0, currentList.size() - (playlistActionState != 0 ? 2 : 4));
                    int newScroll = Math.max(0, Math.min(maxScroll, ytPlaylistScroll + dir));
                    if (newScroll != ytPlaylistScroll) {
                        ytPlaylistScroll = newScroll;
                        this.method_25426();
                        return true;
                    }
                }
            } else if (currentApp == 1) {
                if (vlcSubTab == 0) {
                    int maxScroll = Math.max(0, localTracks.size() - 4);
                    int newScroll = Math.max(0, Math.min(maxScroll, localScroll + dir));
                    if (newScroll != localScroll) {
                        localScroll = newScroll;
                        this.method_25426();
                        return true;
                    }
                } else if (vlcSubTab == 1) {
                    List<SongData> vlcList = PlaylistManager.getActivePlaylist();
                    int maxScroll = Math.max(0, vlcList.size() - 4);
                    int newScroll = Math.max(0, Math.min(maxScroll, vlcPlaylistScroll + dir));
                    if (newScroll != vlcPlaylistScroll) {
                        vlcPlaylistScroll = newScroll;
                        this.method_25426();
                        return true;
                    }
                }
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    // --- Custom Drawing Logic ---

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Paints back to front each frame: wallpaper, top panel, dock, window frame, sidebar, the
        // current app's panels and the footer. The inherited method_25394 is called last, after
        // all of these hand-drawn parts.
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // === 1. Desktop background wallpaper ===
        // Layered horizontal color bands
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF081E2B);
        int h1 = this.field_22790 / 4;
        int h2 = this.field_22790 / 2;
        int h3 = this.field_22790 * 3 / 4;
        // Each band runs from its start line to the bottom of the screen, so each lighter band
        // covers the lower part of the one before it, giving four steps at quarter heights.
        context.method_25294(0, h1, this.field_22789, this.field_22790, 0xFF0B283A);
        context.method_25294(0, h2, this.field_22789, this.field_22790, 0xFF0F364E);
        context.method_25294(0, h3, this.field_22789, this.field_22790, 0xFF144766);

        // Subtle stripes
        for (int i = 0; i < 4; i++) {
            // Four 3 px stripes starting 12 px above the middle line, in a colour with alpha 0x22
            // so the bands show through.
            context.method_25294(0, h2 - 12 + i * 3, this.field_22789, h2 - 9 + i * 3, 0x221B668F);
        }

        // Top panel
        context.method_25294(0, 0, this.field_22789, 14, 0xEE0D131A);
        context.method_25294(0, 14, this.field_22789, 15, 0xFF1D2633); // Border shadow
        // The longer menu text is drawn only on screens at least 480 px wide; narrower screens get
        // the short label.
        if (this.field_22789 >= 480) {
            context.method_51433(this.field_22793, "⛰ Canaima GNU/Linux   Aplicaciones   Lugares", 6, 3, 0xFFE2E8F0, false);
        } else {
            context.method_51433(this.field_22793, "⛰ Canaima GNU/Linux", 6, 3, 0xFFE2E8F0, false);
        }

        String centerLabel = "Canaima 7.0 (Kerepakupai)";
        int centerLabelW = this.field_22793.method_1727(centerLabel);
        // The centre label is drawn only on screens at least 500 px wide, and only when its left
        // edge lands past x = 230, so it can't run into the menu text on the left.
        if (this.field_22789 >= 500 && centerX - centerLabelW / 2 > 230) {
            context.method_51433(this.field_22793, centerLabel, centerX - centerLabelW / 2, 3, 0xFF99AAB8, false);
        }

        context.method_51433(this.field_22793, "🌐  🔈  ⏻", this.field_22789 - 48, 3, 0xFFE2E8F0, false);

        // Bottom quick launch dock
        int dockW = 140;
        int dockH = 15;
        int dockX = centerX - dockW / 2;
        int dockY = this.field_22790 - 17;
        context.method_25294(dockX, dockY, dockX + dockW, dockY + dockH, 0xDD11161F);
        drawBorder(context, dockX, dockY, dockW, dockH, 0xFF242E3D);
        String dockIcons = "⠿   🌐   ✉   📄   📁   🎵   💻   🗑";
        // Centres the icon string inside the 140 px dock by splitting the leftover width on both
        // sides.
        context.method_51433(this.field_22793, dockIcons, dockX + (dockW - this.field_22793.method_1727(dockIcons)) / 2, dockY + 4, -1, false);

        // === 2. Draw window frame ===
        int winW = 340;
        int winH = 196;
        int winX = centerX - winW / 2;
        int winY = Math.max(10, centerY - winH / 2);

        // Shadow
        context.method_25294(winX + 3, winY + 3, winX + winW + 3, winY + winH + 3, 0x66000000);

        // Window Chassis & Title bar
        context.method_25294(winX, winY, winX + winW, winY + winH, 0xFF141822);
        drawBorder(context, winX, winY, winW, winH, 0xFF35445A);

        // Titlebar part
        context.method_25294(winX, winY, winX + winW, winY + 20, 0xFF1B2230);
        drawBorder(context, winX, winY, winW, 20, 0xFF2D3B4E);

        // Title label buttons (decorative)
        context.method_25294(winX + 6, winY + 6, winX + 13, winY + 13, 0xFFE05252);
        context.method_25294(winX + 16, winY + 6, winX + 23, winY + 13, 0xFFE5C07B);
        context.method_25294(winX + 26, winY + 6, winX + 33, winY + 13, 0xFF00C06D);

        String winTitle = currentApp == 0 ? "🔴 YouTube Music" : currentApp == 1 ? "🟠 VLC Media Player" : MMPLang.t("📝 Bloc de Notas (Canaima)", "📝 Notepad (Canaima)");
        context.method_51433(this.field_22793, winTitle, winX + 38, winY + 6, 0xFFE5C07B, true);

        // === 3. Left side icon tabs ===
        int sideX = winX + 6;
        int sideY = winY + 22;
        int sideW = 74;
        int sideH = winH - 38;
        context.method_25294(sideX, sideY, sideX + sideW, sideY + sideH, 0xFF181F2B);
        drawBorder(context, sideX, sideY, sideW, sideH, 0xFF2A3649);

        // Draw active sidebar tabs background stripe
        int activeTabY = sideY + 2 + currentApp * 22;
        int stripColor = currentApp == 0 ? 0xFFE05252 : currentApp == 1 ? 0xFFFF9900 : 0xFF00C06D;
        context.method_25294(sideX + 1, activeTabY, sideX + 3, activeTabY + 20, stripColor);

        // System info box at the bottom of the sidebar
        int sysY = sideY + sideH - 46;
        // sideH is 196 - 38 = 158, so this 44 px box starts at sideY + 112, below the third app
        // button, which ends at sideY + 66.
        int sysH = 44;
        context.method_25294(sideX + 2, sysY, sideX + sideW - 2, sysY + sysH, 0xFF10151E);
        drawBorder(context, sideX + 2, sysY, sideW - 4, sysH, 0xFF222B3A);
        context.method_51433(this.field_22793, "Canaima 7.0", sideX + 5, sysY + 3, 0xFF00D285, false);
        context.method_51433(this.field_22793, "CPU: 1.6 GHz", sideX + 5, sysY + 13, 0xFF98A6B5, false);
        context.method_51433(this.field_22793, "RAM: 2GB OK", sideX + 5, sysY + 23, 0xFFE5C07B, false);
        context.method_51433(this.field_22793, "MAGALLANES", sideX + 5, sysY + 33, 0xFF5C6F84, false);

        // === 4. Main Content area rendering ===
        int heroX = winX + 84;
        int heroY = winY + 22;
        int heroW = winW - 90;

        if (this.currentApp == 0) {
            renderYouTubeApp(context, heroX, heroY, heroW, mouseX, mouseY, delta);
        } else if (this.currentApp == 1) {
            renderVlcApp(context, heroX, heroY, heroW, mouseX, mouseY, delta);
        } else if (this.currentApp == 2) {
            renderNotepadApp(context, heroX, heroY, heroW, mouseX, mouseY, delta);
        }

        // === 5. Taskbar (Footer) ===
        int footY = winY + winH - 16;
        context.method_25294(winX, footY, winX + winW, winY + winH, 0xFF121620);
        drawBorder(context, winX, footY, winW, 16, 0xFF222B3A);

        // Footer labels
        ClientAudioManager audio = ModernMusicPlayerClient.getAudioManager();
        // Playing is tested before paused, and anything else counts as stopped. The text colour
        // below repeats the playing test.
        String stateIcon = audio.isLocalPlaying() ? MMPLang.t("🟢 EN VIVO", "🟢 LIVE") : (audio.isLocalPaused() ? MMPLang.t("🟡 PAUSA", "🟡 PAUSED") : MMPLang.t("⚫ DETENIDO", "⚫ STOPPED"));
        context.method_51433(this.field_22793, stateIcon, winX + 6, footY + 4, audio.isLocalPlaying() ? 0xFF00D285 : 0xFFABB2BF, true);
        // The status is cut to 18 characters here because the made-by link begins at winX + 180;
        // anything longer would run into it.
        context.method_51433(this.field_22793, truncate(statusMessage, 18), winX + 74, footY + 4, 0xFFE5C07B, false);

        // "made by" link credit in the status bar footer
        int linkX = winX + 180;
        int linkY = footY + 4;
        int linkW = this.field_22793.method_1727("made by @dev_handle");
        // The hover box matches the click box in method_25402, so the underline and tooltip appear
        // exactly where a click opens the link.
        boolean linkHovered = mouseX >= linkX - 4 && mouseX <= linkX + linkW + 6 && mouseY >= footY && mouseY <= footY + 16;

        context.method_51433(this.field_22793, "made by @dev_handle", linkX, linkY, linkHovered ? 0xFFE1306C : 0xFF65788C, false);
        if (linkHovered) {
            context.method_25294(linkX, linkY + 9, linkX + linkW, linkY + 10, 0xFFE1306C);
            context.method_51438(this.field_22793, class_2561.method_43470("🔗 Instagram: @dev_handle (Clic para abrir)"), mouseX, mouseY);
        }

        String appBadge = currentApp == 0 ? "YT" : currentApp == 1 ? "VLC" : "NOTE";
        context.method_25294(winX + winW - 36, footY + 2, winX + winW - 4, footY + 14, 0xFF1B2330);
        context.method_51433(this.field_22793, appBadge, winX + winW - 32, footY + 4, 0xFF00D285, false);

        // Called after everything above, so the buttons and slider are drawn over the hand-painted
        // panels rather than under them.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Draws only the non-widget parts: hero panel, cover, title, time, bar fill, list background
     * and row thumbnails. The row buttons come from initYouTubeApp at matching coordinates, and
     * each list row repeats the bounds check used there.
     */
    private void renderYouTubeApp(class_332 context, int heroX, int heroY, int heroW, int mouseX, int mouseY, float delta) {
        // Draw Hero panel box
        int heroH = 48;
        context.method_25294(heroX, heroY, heroX + heroW, heroY + heroH, 0xFF1A212D);
        drawBorder(context, heroX, heroY, heroW, heroH, 0xFF2B374B);

        // Thumbnail/cover decoration
        int thumbX = heroX + 4;
        int thumbY = heroY + 4;
        int thumbSize = 40;
        context.method_25294(thumbX, thumbY, thumbX + thumbSize, thumbY + thumbSize, 0xFF10141C);
        drawBorder(context, thumbX, thumbY, thumbSize, thumbSize, 0xFF35445D);

        // Render real thumbnail if available
        class_2960 thumbId = activeSong != null ? ThumbnailManager.getThumbnail(activeSong.url()) : null;
        // A null result means no cover is ready, so the placeholder is drawn instead; the next
        // frame asks again.
        if (thumbId != null) {
            context.method_70845(
                thumbId,
                thumbX + 1, thumbY + 1,
                thumbX + thumbSize - 1, thumbY + thumbSize - 1,
                0.0f, 1.0f,
                0.125f, 0.875f
            );
        } else {
            // Fallback placeholder icon
            context.method_25294(thumbX + 6, thumbY + 6, thumbX + thumbSize - 6, thumbY + thumbSize - 6, 0xFF242C3A);
            context.method_25294(thumbX + 13, thumbY + 13, thumbX + thumbSize - 13, thumbY + thumbSize - 13, 0xFFE05252);
            context.method_51433(this.field_22793, "▶", thumbX + 17, thumbY + 16, -1, false);
        }

        String title = activeSong != null ? activeSong.title() : MMPLang.t("Ninguna canción activa", "No active track");
        context.method_51433(this.field_22793, truncate(title, 20), heroX + 50, heroY + 4, -1, true);

        // Time & Progress bar
        ClientAudioManager audio = ModernMusicPlayerClient.getAudioManager();
        int curPos = audio.getLocalPosition();
        int duration = audio.getLocalDuration();
        // When the audio manager reports no duration yet, the song's own durationSeconds is used.
        // With neither, the total reads --:--.
        if (duration <= 0 && activeSong != null) duration = activeSong.durationSeconds();

        String timeStr = formatTime(curPos) + " / " + (duration > 0 ? formatTime(duration) : "--:--");
        context.method_51433(this.field_22793, timeStr, heroX + heroW - this.field_22793.method_1727(timeStr) - 4, heroY + 13, 0xFFABB2BF, false);

        // Clickable progress bar
        context.method_25294(progressBarX, progressBarY, progressBarX + progressBarW, progressBarY + progressBarH, 0xFF0E1218);
        drawBorder(context, progressBarX, progressBarY, progressBarW, progressBarH, 0xFF283444);
        // The bar fills only when both values are positive, and progress is capped at 1 so a
        // position past the end can't overflow. For 30 s of 120 s on a 196 px bar, Math.round(0.25
        // * 196) = 49 px are filled.
        if (duration > 0 && curPos > 0) {
            float progress = Math.min(1.0f, (float) curPos / duration);
            int fillW = Math.round(progress * progressBarW);
            context.method_25294(progressBarX + 1, progressBarY + 1, progressBarX + fillW, progressBarY + progressBarH - 1, 0xFF00D285);
        }

        // List Panel background
        int listContentY = heroY + 67;
        // heroY + 67 equals the listContentY of initYouTubeApp (subY at +48, plus 19). The 89 px
        // height holds the control row and four 17 px rows: 19 + 4 * 17 = 87.
        int listContentH = 89;
        context.method_25294(heroX, listContentY, heroX + heroW, listContentY + listContentH, 0xFF171E29);
        drawBorder(context, heroX, listContentY, heroW, listContentH, 0xFF273345);

        // Draw inputs/list based on sub tab
        if (youTubeSubTab == 0) {
            // Drawn here because it was registered without the button list, and drawing it after
            // the panel keeps it on top of the panel.
            if (searchField != null) searchField.method_25394(context, mouseX, mouseY, delta);

            int startY = listContentY + 19;
            int maxItems = Math.min(4, searchResults.size() - searchScroll);
            for (int i = 0; i < maxItems; i++) {
                int index = searchScroll + i;
                SongData song = searchResults.get(index);
                int rowY = startY + i * 17;

                // Thumbnail next to track
                int miniX = heroX + 2;
                int miniY = rowY + 1;
                int miniSize = 14;
                context.method_25294(miniX, miniY, miniX + miniSize, miniY + miniSize, 0xFF10141B);
                drawBorder(context, miniX, miniY, miniSize, miniSize, 0xFF2E3848);

                class_2960 miniThumb = ThumbnailManager.getThumbnail(song.url());
                if (miniThumb != null) {
                    context.method_70845(
                        miniThumb,
                        miniX + 1, miniY + 1,
                        miniX + miniSize - 1, miniY + miniSize - 1,
                        0.0f, 1.0f,
                        0.125f, 0.875f
                    );
                } else {
                    context.method_51433(this.field_22793, "🎵", miniX + 3, miniY + 3, 0xFF8A5CF6, false);
                }
            }
        } else {
            // The input field is drawn only while a mode is open, because the field object stays
            // set after its row closes.
            if (playlistActionState != 0 && playlistInputField != null) {
                playlistInputField.method_25394(context, mouseX, mouseY, delta);
            }

            List<SongData> currentList = PlaylistManager.getActivePlaylist();
            int startY = listContentY + (playlistActionState != 0 ? 38 : 19);
            int maxItems = Math.min(playlistActionState != 0 ? 2 : 4, currentList.size() - ytPlaylistScroll);

            for (int i = 0; i < maxItems; i++) {
                int index = ytPlaylistScroll + i;
                SongData song = currentList.get(index);
                int rowY = startY + i * 17;

                // Thumbnail next to track
                int miniX = heroX + 2;
                int miniY = rowY + 1;
                int miniSize = 14;
                context.method_25294(miniX, miniY, miniX + miniSize, miniY + miniSize, 0xFF10141B);
                drawBorder(context, miniX, miniY, miniSize, miniSize, 0xFF2E3848);

                class_2960 miniThumb = ThumbnailManager.getThumbnail(song.url());
                if (miniThumb != null) {
                    context.method_70845(
                        miniThumb,
                        miniX + 1, miniY + 1,
                        miniX + miniSize - 1, miniY + miniSize - 1,
                        0.0f, 1.0f,
                        0.125f, 0.875f
                    );
                } else {
                    context.method_51433(this.field_22793, "🎵", miniX + 3, miniY + 3, 0xFF8A5CF6, false);
                }
            }
        }
    }

    /**
     * Uses the same frame as renderYouTubeApp, with a fixed icon in place of a cover. The active
     * song is labelled as the track to burn, cut to 22 characters.
     */
    private void renderVlcApp(class_332 context, int heroX, int heroY, int heroW, int mouseX, int mouseY, float delta) {
        // Draw Hero card for Burn to Cassette layout
        int heroH = 48;
        context.method_25294(heroX, heroY, heroX + heroW, heroY + heroH, 0xFF1A212D);
        drawBorder(context, heroX, heroY, heroW, heroH, 0xFF2B374B);

        // VLC icon decoration
        int thumbX = heroX + 4;
        int thumbY = heroY + 4;
        int thumbSize = 40;
        context.method_25294(thumbX, thumbY, thumbX + thumbSize, thumbY + thumbSize, 0xFF10141C);
        drawBorder(context, thumbX, thumbY, thumbSize, thumbSize, 0xFF35445D);
        context.method_25294(thumbX + 6, thumbY + 6, thumbX + thumbSize - 6, thumbY + thumbSize - 6, 0xFF262018);
        context.method_25294(thumbX + 12, thumbY + 12, thumbX + thumbSize - 12, thumbY + thumbSize - 12, 0xFFFF9900);
        context.method_51433(this.field_22793, "VLC", thumbX + 11, thumbY + 16, -1, false);

        String trackName = activeSong != null ? activeSong.title() : MMPLang.t("Ninguna pista seleccionada", "No track selected");
        context.method_51433(this.field_22793, MMPLang.t("Pista para grabar:", "Track to burn:"), heroX + 50, heroY + 4, 0xFF8A99A8, false);
        context.method_51433(this.field_22793, truncate(trackName, 22), heroX + 50, heroY + 15, -1, true);

        // List Panel background
        int listContentY = heroY + 67;
        int listContentH = 89;
        context.method_25294(heroX, listContentY, heroX + heroW, listContentY + listContentH, 0xFF171E29);
        drawBorder(context, heroX, listContentY, heroW, listContentH, 0xFF273345);

        // Local rows draw only an icon box here; their titles come from the buttons built in
        // initVlcApp. The playlist rows draw covers the same way as the first app.
        if (vlcSubTab == 0) {
            // Local files list
            int startY = listContentY + 19;
            int maxItems = Math.min(4, localTracks.size() - localScroll);
            for (int i = 0; i < maxItems; i++) {
                int rowY = startY + i * 17;

                int miniX = heroX + 2;
                int miniY = rowY + 1;
                int miniSize = 14;
                context.method_25294(miniX, miniY, miniX + miniSize, miniY + miniSize, 0xFF10141B);
                drawBorder(context, miniX, miniY, miniSize, miniSize, 0xFF2E3848);
                context.method_51433(this.field_22793, "🎵", miniX + 3, miniY + 3, 0xFFFF9900, false);
            }
        } else {
            List<SongData> vlcList = PlaylistManager.getActivePlaylist();
            int startY = listContentY + 19;
            int maxItems = Math.min(4, vlcList.size() - vlcPlaylistScroll);
            for (int i = 0; i < maxItems; i++) {
                int index = vlcPlaylistScroll + i;
                SongData song = vlcList.get(index);
                int rowY = startY + i * 17;

                int miniX = heroX + 2;
                int miniY = rowY + 1;
                int miniSize = 14;
                context.method_25294(miniX, miniY, miniX + miniSize, miniY + miniSize, 0xFF10141B);
                drawBorder(context, miniX, miniY, miniSize, miniSize, 0xFF2E3848);

                class_2960 miniThumb = ThumbnailManager.getThumbnail(song.url());
                if (miniThumb != null) {
                    context.method_70845(
                        miniThumb,
                        miniX + 1, miniY + 1,
                        miniX + miniSize - 1, miniY + miniSize - 1,
                        0.0f, 1.0f,
                        0.125f, 0.875f
                    );
                } else {
                    context.method_51433(this.field_22793, "🎵", miniX + 3, miniY + 3, 0xFF8A5CF6, false);
                }
            }
        }
    }

    /**
     * The body starts 20 px down, below the three notepad tabs, and is 124 px tall. Each notepad
     * tab draws its text at fixed offsets inside that body.
     */
    private void renderNotepadApp(class_332 context, int heroX, int heroY, int heroW, int mouseX, int mouseY, float delta) {
        // Notepad background
        int bodyY = heroY + 20;
        int bodyH = 124;
        context.method_25294(heroX, bodyY, heroX + heroW, bodyY + bodyH, 0xFF171E29);
        drawBorder(context, heroX, bodyY, heroW, bodyH, 0xFF273345);

        if (this.noteTab == 0) {
            // Render Recipes
            String[] recipeNames = {
                MMPLang.t("📻 Boombox Estéreo", "📻 Stereo Boombox"),
                MMPLang.t("💻 Laptop Canaimita", "💻 Canaimita Laptop"),
                MMPLang.t("📼 Casete de Audio", "📼 Audio Cassette"),
                MMPLang.t("📶 Chip WiFi para Boombox", "📶 WiFi Chip for Boombox")
            };
            // currentRecipeIndex stays within 0..3 because it only changes through the wrap-around
            // arrows, so it always indexes this four-entry array safely.
            String currentName = recipeNames[currentRecipeIndex];
            context.method_51433(this.field_22793, MMPLang.t("Receta ", "Recipe ") + (currentRecipeIndex + 1) + "/4: " + currentName, heroX + 24, bodyY + 4, 0xFFE5C07B, true);

            // Draw 3x3 Crafting Grid
            int gridX = heroX + 8;
            int gridY = bodyY + 16;
            int slotSize = 18;
            int gap = 2;

            class_1799[][] gridStacks = getRecipeGridStacks(currentRecipeIndex);
            // Starts empty so that no tooltip shows unless a slot is hovered. A hovered result box
            // later overrides a grid slot.
            class_1799 hoveredStack = class_1799.field_8037;

            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    // Slots are 18 px with 2 px gaps, so column c starts at gridX + 20c and the
                    // whole grid spans 58 px.
                    int sx = gridX + c * (slotSize + gap);
                    int sy = gridY + r * (slotSize + gap);
                    
                    // Draw inventory-style slot box
                    context.method_25294(sx, sy, sx + slotSize, sy + slotSize, 0xFF141A23);
                    drawBorder(context, sx, sy, slotSize, slotSize, 0xFF283648);

                    class_1799 stack = gridStacks[r][c];
                    if (!stack.method_7960()) {
                        context.method_51427(stack, sx + 1, sy + 1);
                        
                        // Track hover for tooltip display
                        if (mouseX >= sx && mouseX <= sx + slotSize && mouseY >= sy && mouseY <= sy + slotSize) {
                            hoveredStack = stack;
                        }
                    }
                }
            }

            // Draw result crafting slot
            int resX = gridX + 3 * (slotSize + gap) + 6;
            // The arrow sits 6 px right of the grid (gridX + 66), and the 28 px result box follows
            // 14 px further right, starting 16 px down, level with the middle row.
            int resY = gridY + 16;
            context.method_51433(this.field_22793, "➔", resX, resY + 8, 0xFFE5C07B, true);
            
            int resultBoxX = resX + 14;
            int resultBoxSize = 28;
            context.method_25294(resultBoxX, resY, resultBoxX + resultBoxSize, resY + resultBoxSize, 0xFF182230);
            drawBorder(context, resultBoxX, resY, resultBoxSize, resultBoxSize, 0xFF00D285);

            class_1799 resultStack = getRecipeResultStack(currentRecipeIndex);
            if (!resultStack.method_7960()) {
                context.method_51427(resultStack, resultBoxX + 6, resY + 6);
                context.method_51431(this.field_22793, resultStack, resultBoxX + 6, resY + 6);

                // Draw tooltip of recipe result
                if (mouseX >= resultBoxX && mouseX <= resultBoxX + resultBoxSize && mouseY >= resY && mouseY <= resY + resultBoxSize) {
                    hoveredStack = resultStack;
                }
            }

            // Ingredients list
            int descX = heroX + 8;
            // The materials list starts 62 px below the grid top, just under the third row (3 * 20
            // = 60). Entries are 9 px apart after a 10 px header.
            int descY = gridY + 62;
            String[] ingredients = getRecipeIngredients(currentRecipeIndex);
            context.method_51433(this.field_22793, MMPLang.t("Materiales:", "Materials:"), descX, descY, 0xFF8A99A8, false);
            for (int i = 0; i < ingredients.length; i++) {
                context.method_51433(this.field_22793, "• " + ingredients[i], descX, descY + 10 + i * 9, 0xFFD8E1E8, false);
            }

            // Draw item tooltip if hovered
            if (!hoveredStack.method_7960()) {
                // Drawn after the grid, result and list so the tooltip overlays them instead of
                // being hidden.
                context.method_51446(this.field_22793, hoveredStack, mouseX, mouseY);
            }

        } else if (this.noteTab == 1) {
            // Quick Guide notepad tab
            int tx = heroX + 8;
            // The text advances 14 px after the title, 10 px after each heading, 9 px between
            // wrapped lines and 13 px between sections, and fills the body from top to bottom.
            int ty = bodyY + 6;
            context.method_51433(this.field_22793, MMPLang.t("📖 GUÍA DE USO RÁPIDA", "📖 QUICK USER GUIDE"), tx, ty, 0xFF00D285, true);
            ty += 14;

            context.method_51433(this.field_22793, MMPLang.t("1. LLEVAR BOOMBOX EN MANO:", "1. CARRY BOOMBOX IN HAND:"), tx, ty, 0xFFE5C07B, true);
            ty += 10;
            context.method_51433(this.field_22793, MMPLang.t("Agáchate (Shift) + Clic Derecho para", "Sneak (Shift) + Right Click to"), tx + 6, ty, 0xFFD8E1E8, false);
            ty += 9;
            context.method_51433(this.field_22793, MMPLang.t("recogerlo sonando a tu mano.", "pick it up playing into your hand."), tx + 6, ty, 0xFFD8E1E8, false);
            ty += 13;

            context.method_51433(this.field_22793, MMPLang.t("2. YOUTUBE Y PLAYLISTS:", "2. YOUTUBE & PLAYLISTS:"), tx, ty, 0xFFE5C07B, true);
            ty += 10;
            context.method_51433(this.field_22793, MMPLang.t("Busca canciones directamente en el Boombox", "Search songs directly on Boombox"), tx + 6, ty, 0xFFD8E1E8, false);
            ty += 9;
            context.method_51433(this.field_22793, MMPLang.t("o Canaima sin necesidad de casetes.", "or Canaima without needing cassettes."), tx + 6, ty, 0xFFD8E1E8, false);
            ty += 13;

            context.method_51433(this.field_22793, MMPLang.t("3. MÚSICA LOCAL EN VLC:", "3. LOCAL MUSIC IN VLC:"), tx, ty, 0xFFE5C07B, true);
            ty += 10;
            context.method_51433(this.field_22793, MMPLang.t("Copia archivos .mp3 en la carpeta de", "Copy .mp3 files into the music folder"), tx + 6, ty, 0xFFD8E1E8, false);
            ty += 9;
            context.method_51433(this.field_22793, MMPLang.t("música para reproducirlos sin conexión.", "to play offline or burn to cassette."), tx + 6, ty, 0xFFD8E1E8, false);

        } else if (this.noteTab == 2) {
            // Credits notepad tab
            int tx = heroX + 8;
            int ty = bodyY + 6;
            context.method_51433(this.field_22793, "⭐ MODERN MUSIC PLAYER", tx, ty, 0xFF00D285, true);
            context.method_51433(this.field_22793, MMPLang.t("Versión 1.0.1 - Fabric 1.21.1", "Version 1.0.1 - Fabric 1.21.1"), tx, ty + 11, 0xFF8A99A8, false);
            // The ty steps here (26 after the title block, 11 after the header) are the ones
            // method_25402 adds up to find the author line for clicks.
            ty += 26;

            context.method_51433(this.field_22793, MMPLang.t("Autoría & Créditos:", "Authorship & Credits:"), tx, ty, 0xFFE5C07B, true);
            ty += 11;

            // Highlight the author link
            int authorX = tx + 6;
            int authorW = this.field_22793.method_1727("• UI & Mod: made by @dev_handle");
            // The hover box runs from 2 px above to 10 px below the line's top. The click box in
            // method_25402 reaches to 12 px below.
            boolean authorHovered = mouseX >= authorX && mouseX <= authorX + authorW && mouseY >= ty - 2 && mouseY <= ty + 10;
            context.method_51433(this.field_22793, "• UI & Mod: made by @dev_handle", authorX, ty, authorHovered ? 0xFFE1306C : 0xFF00D285, true);
            if (authorHovered) {
                // The underline starts after the width of the "• UI & Mod: " prefix, so only the
                // made-by part is underlined.
                context.method_25294(authorX + this.field_22793.method_1727("• UI & Mod: "), ty + 9, authorX + authorW, ty + 10, 0xFFE1306C);
                context.method_51438(this.field_22793, class_2561.method_43470(MMPLang.t("🔗 Instagram: @dev_handle (Clic para abrir)", "🔗 Instagram: @dev_handle (Click to open)")), mouseX, mouseY);
            }
            ty += 11;

            context.method_51433(this.field_22793, "• Canaima GNU/Linux (Venezuela)", tx + 6, ty, 0xFFD8E1E8, false);
            ty += 10;
            context.method_51433(this.field_22793, "• Canaimita Magallanes", tx + 6, ty, 0xFFD8E1E8, false);
            ty += 10;
            context.method_51433(this.field_22793, MMPLang.t("• Inspirado en IMP Renewed", "• Inspired by IMP Renewed"), tx + 6, ty, 0xFFD8E1E8, false);
            ty += 14;

            context.method_51433(this.field_22793, MMPLang.t("Audio Sync:", "Audio Sync:"), tx, ty, 0xFFE5C07B, true);
            ty += 11;
            context.method_51433(this.field_22793, MMPLang.t("• Sincronización multijugador & audio espacial.", "• Multiplayer sync & spatial 3D audio."), tx + 6, ty, 0xFF00D285, false);
        }
    }

    // --- Recipe Helper Methods ---

    private class_1799 getRecipeResultStack(int index) {
        // Indexes 0 to 3 give the four mod items in the same order as the recipe names. Any other
        // value returns the empty stack, which renderNotepadApp skips.
        switch (index) {
            case 0: return new class_1799(ModernMusicPlayer.BOOMBOX_ITEM);
            case 1: return new class_1799(ModernMusicPlayer.CANAIMA_LAPTOP_ITEM);
            case 2: return new class_1799(ModernMusicPlayer.CASSETTE_ITEM);
            case 3: return new class_1799(ModernMusicPlayer.RADIO_ANTENNA_ITEM);
            default: return class_1799.field_8037;
        }
    }

    /**
     * Builds a new 3x3 grid on every call, which is once per frame. Every cell first gets the
     * empty stack, so unfilled slots are skipped by the isEmpty check instead of being null.
     */
    private class_1799[][] getRecipeGridStacks(int index) {
        class_1799[][] grid = new class_1799[3][3];
        // Initialize with empty stacks
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                grid[r][c] = class_1799.field_8037;
            }
        }

        // Cells are addressed as [row][column], the same order renderNotepadApp uses with r and c.
        // An index outside 0..3 leaves all nine cells empty.
        if (index == 0) { // Boombox
            grid[0][1] = new class_1799(class_1802.field_8620);
            grid[1][0] = new class_1799(class_1802.field_8118);
            grid[1][1] = new class_1799(class_1802.field_8643);
            grid[1][2] = new class_1799(class_1802.field_8118);
            grid[2][0] = new class_1799(class_1802.field_8118);
            grid[2][1] = new class_1799(class_1802.field_8725);
            grid[2][2] = new class_1799(class_1802.field_8118);
        } else if (index == 1) { // Laptop
            grid[0][0] = new class_1799(class_1802.field_8620);
            grid[0][1] = new class_1799(class_1802.field_8620);
            grid[0][2] = new class_1799(class_1802.field_8620);
            grid[1][0] = new class_1799(class_1802.field_8141);
            grid[1][1] = new class_1799(class_1802.field_8725);
            grid[1][2] = new class_1799(class_1802.field_8141);
            grid[2][0] = new class_1799(class_1802.field_19044);
            grid[2][1] = new class_1799(class_1802.field_19044);
            grid[2][2] = new class_1799(class_1802.field_19044);
        } else if (index == 2) { // Cassette
            grid[0][1] = new class_1799(class_1802.field_8407);
            grid[1][0] = new class_1799(class_1802.field_8725);
            grid[1][1] = new class_1799(class_1802.field_8620);
            grid[1][2] = new class_1799(class_1802.field_8725);
            grid[2][1] = new class_1799(class_1802.field_8407);
        } else if (index == 3) { // WiFi Chip
            grid[0][2] = new class_1799(class_1802.field_8620);
            grid[1][1] = new class_1799(class_1802.field_8620);
            grid[2][0] = new class_1799(class_1802.field_8725);
        }
        return grid;
    }

    /**
     * Returns the list in the display language. Index 3 and any other value fall to the default
     * case.
     */
    private String[] getRecipeIngredients(int index) {
        switch (index) {
            case 0: return MMPLang.isEnglish() ? new String[]{"1x Iron (top)", "4x Wood (sides)", "1x Note Block (center)", "1x Redstone (bottom)"} : new String[]{"1x Hierro (arriba)", "4x Madera (lados)", "1x Bloque Nota (centro)", "1x Redstone (abajo)"};
            case 1: return MMPLang.isEnglish() ? new String[]{"3x Iron (top)", "2x Glass + 1x Red (middle)", "3x White Wool (bottom)"} : new String[]{"3x Hierro (arriba)", "2x Cristal + 1x Red (medio)", "3x Lana Blanca (abajo)"};
            case 2: return MMPLang.isEnglish() ? new String[]{"2x Paper (top/bottom)", "1x Iron (center)", "2x Redstone (sides)"} : new String[]{"2x Papel (arriba/abajo)", "1x Hierro (centro)", "2x Redstone (lados)"};
            default: return MMPLang.isEnglish() ? new String[]{"2x Iron (diagonal)", "1x Redstone (corner)"} : new String[]{"2x Hierro (diagonal)", "1x Redstone (esquina)"};
        }
    }

    private String formatTime(int sec) {
        int m = sec / 60;
        int s = sec % 60;
        // Pads both fields to two digits, and minutes are not wrapped into hours: 65 s gives 01:05
        // and 3725 s gives 62:05.
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Draws a one-pixel outline inside the box. The top and bottom rows span the full width, and
     * the side columns skip those rows so no corner pixel is drawn twice.
     */
    private void drawBorder(class_332 context, int x, int y, int w, int h, int color) {
        context.method_25294(x, y, x + w, y + 1, color); // Top
        context.method_25294(x, y + h - 1, x + w, y + h, color); // Bot
        context.method_25294(x, y + 1, x + 1, y + h - 1, color); // Left
        context.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color); // Right
    }

    private String truncate(String text, int max) {
        if (text == null) return "";
        // Longer text keeps max - 3 characters plus "...", so the result is exactly max long; null
        // becomes the empty string. For example, a 16-letter word with max 14 keeps 11 letters and
        // adds three dots. A max below 3 would make the substring end negative, but every caller
        // here passes 7 or more.
        return text.length() > max ? text.substring(0, max - 3) + "..." : text;
    }

    @Override
    public void method_25419() {
        // Stop local playback on close
        ModernMusicPlayerClient.getAudioManager().stopLocal();
        // The stop runs before the inherited close, so playback ends whenever the screen closes
        // through this method, including the ✕ button.
        super.method_25419();
    }
}
