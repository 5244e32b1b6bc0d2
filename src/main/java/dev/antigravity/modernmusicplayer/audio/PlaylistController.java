/*
 * Keeps one shared, static client-side playback state for stepping through a named playlist from
 * PlaylistManager, or for remembering a single track. The song goes to the local audio manager or,
 * as a tune packet, to a class_2338 target or a handheld source. playTrack and playTrackLocal
 * record the target and the index, rebuildOrder lays out the visiting order, and tuneCurrentTrack
 * sends the song and refreshes whichever player screen is open. nextTrack and previousTrack move
 * through that order. The end-of-track callbacks check that the finished track belongs to the
 * recorded target, then pass a replay or an advance to client.execute.
 */
package dev.antigravity.modernmusicplayer.audio;

import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.client.ModernMusicPlayerClient;
import dev.antigravity.modernmusicplayer.client.gui.BoomboxScreen;
import dev.antigravity.modernmusicplayer.client.gui.CanaimaLaptopScreen;
import dev.antigravity.modernmusicplayer.network.ModMessages;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_2338;
import net.minecraft.class_2540;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaylistController {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModernMusicPlayer-PlaylistController");

    /**
     * Null while no playlist is active, including after registerSinglePlayback,
     * registerSinglePlaybackLocal and stop; most navigation methods return early on null.
     */
    private static String activePlaylistName = null;
    /**
     * Index into the playlist itself, not into orderList; -1 means no playlist track.
     */
    private static int currentIndex = -1;
    private static boolean shuffle = false;
    private static boolean autoNext = true;
    /**
     * No method in this class assigns it, so nextTrack and previousTrack always wrap here.
     */
    private static boolean repeatAll = true;

    // Source that tune requests for the current playback are sent to
    private static class_2338 targetPos = null;
    /**
     * Set only for handheld playback; onTrackEnded compares incoming UUIDs against it.
     */
    private static UUID targetEntityUuid = null;
    private static boolean isHandheld = false;
    private static class_1268 targetHand = class_1268.field_5808;
    /**
     * Chooses between the local audio manager and server packets in tuneCurrentTrack and
     * replayCurrentTrack, and gates onTrackEndedLocal.
     */
    private static boolean isLocal = false;

    // Playback order, shuffled when shuffle is enabled
    private static final List<Integer> orderList = new ArrayList<>();
    /**
     * Position inside orderList of the track now playing; -1 when the order is empty.
     */
    private static int orderPos = -1;
    private static boolean loopTrack = false;
    /**
     * Kept so replayCurrentTrack can replay a single track after currentIndex has been reset to
     * -1.
     */
    private static SongData lastPlayedSong = null;

    public static boolean isLoopTrack() {
        return loopTrack;
    }

    public static void setLoopTrack(boolean val) {
        loopTrack = val;
    }

    public static void toggleLoopTrack() {
        loopTrack = !loopTrack;
    }

    public static boolean isShuffle() {
        return shuffle;
    }

    public static void setShuffle(boolean val) {
        shuffle = val;
        // Rebuilding keeps the current track in place, so toggling mid-song does not jump to
        // another track.
        rebuildOrder(currentIndex);
    }

    public static void toggleShuffle() {
        setShuffle(!shuffle);
    }

    public static boolean isAutoNext() {
        return autoNext;
    }

    public static void setAutoNext(boolean val) {
        autoNext = val;
    }

    public static void toggleAutoNext() {
        autoNext = !autoNext;
    }

    // Aliases for the auto-next setting
    public static boolean isRepeat() {
        return autoNext;
    }

    public static void toggleRepeat() {
        toggleAutoNext();
    }

    public static String getActivePlaylistName() {
        return activePlaylistName;
    }

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static boolean hasActivePlaylist() {
        // False after a single-track registration, because that path sets currentIndex to -1.
        return activePlaylistName != null && currentIndex >= 0;
    }

    /**
     * Builds orderList from the playlist's current size and sets orderPos to the current track.
     * With 4 songs, no shuffle and keepCurrentAtFront 2, the order is [0,1,2,3] and orderPos is 2,
     * so the next track is 3. With shuffle on, the kept index is moved to the front and orderPos
     * becomes 0, so the shuffled tail follows it. A negative argument starts at position 0.
     */
    private static void rebuildOrder(int keepCurrentAtFront) {
        orderList.clear();
        if (activePlaylistName == null) {
            orderPos = -1;
            return;
        }
        List<SongData> list = PlaylistManager.getPlaylist(activePlaylistName);
        if (list.isEmpty()) {
            orderPos = -1;
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            orderList.add(i);
        }

        if (shuffle) {
            Collections.shuffle(orderList);
            if (keepCurrentAtFront >= 0) {
                // Integer.valueOf forces remove-by-value; an int argument would remove by position
                // instead.
                orderList.remove(Integer.valueOf(keepCurrentAtFront));
                orderList.add(0, keepCurrentAtFront);
                orderPos = 0;
            } else {
                orderPos = 0;
            }
        } else {
            orderPos = Math.max(0, keepCurrentAtFront);
        }
    }

    /**
     * Starts playback of a playlist at a specific track index from a boombox or handheld source.
     */
    public static void playTrack(String playlistName, int index, class_2338 pos, boolean handheld, class_1268 hand) {
        activePlaylistName = playlistName;
        targetPos = pos;
        isHandheld = handheld;
        targetHand = hand;
        // The UUID is read now so that onTrackEnded can recognise this source later; it stays null
        // when not handheld or when field_1724 is null.
        targetEntityUuid = handheld && class_310.method_1551().field_1724 != null ? class_310.method_1551().field_1724.method_5667() : null;
        isLocal = false;

        List<SongData> list = PlaylistManager.getPlaylist(playlistName);
        // The target and playlist name are already recorded when this guard returns, while
        // currentIndex and orderList keep their earlier values.
        if (list.isEmpty() || index < 0 || index >= list.size()) return;

        currentIndex = index;
        rebuildOrder(index);
        tuneCurrentTrack();
    }

    /**
     * Starts playback of a playlist at a specific track index locally on the client audio manager.
     */
    public static void playTrackLocal(String playlistName, int index) {
        activePlaylistName = playlistName;
        targetPos = null;
        isHandheld = false;
        targetEntityUuid = null;
        isLocal = true;

        List<SongData> list = PlaylistManager.getPlaylist(playlistName);
        if (list.isEmpty() || index < 0 || index >= list.size()) return;

        currentIndex = index;
        rebuildOrder(index);
        tuneCurrentTrack();
    }

    /**
     * Every playlist path sends its song through here. It re-reads the playlist and bounds-checks
     * currentIndex because the playlist may have changed size since the index was chosen.
     */
    private static void tuneCurrentTrack() {
        if (activePlaylistName == null) return;
        List<SongData> list = PlaylistManager.getPlaylist(activePlaylistName);
        if (list.isEmpty() || currentIndex < 0 || currentIndex >= list.size()) return;

        SongData song = list.get(currentIndex);
        // Recorded before sending, so that a later loop replay or single replay has a song even if
        // no packet goes out.
        lastPlayedSong = song;
        LOGGER.info("PlaylistController tuning [{} of {}]: {}", currentIndex + 1, list.size(), song.title());

        if (isLocal) {
            // Send stream URL directly to local AudioManager
            ModernMusicPlayerClient.getAudioManager().playLocal(song);
        } else {
            // Send URL to server stream packet
            if (isHandheld) {
                // Handheld payload order: hand flag, title, artist, url, then duration as an int.
                // The receiving side must read the fields in this same order.
                class_2540 buf = new class_2540(Unpooled.buffer());
                buf.writeBoolean(targetHand == class_1268.field_5810);
                buf.method_10814(song.title());
                buf.method_10814(song.artist());
                buf.method_10814(song.url());
                buf.writeInt(song.durationSeconds());
                ClientPlayNetworking.send(ModMessages.TUNE_HANDHELD_STREAM_ID, buf);
            } else if (targetPos != null) {
                // The block payload swaps the hand flag for targetPos and otherwise matches the
                // handheld layout field for field.
                class_2540 buf = new class_2540(Unpooled.buffer());
                buf.method_10807(targetPos);
                buf.method_10814(song.title());
                buf.method_10814(song.artist());
                buf.method_10814(song.url());
                buf.writeInt(song.durationSeconds());
                ClientPlayNetworking.send(ModMessages.TUNE_STREAM_ID, buf);
            }
        }

        // Update open screen
        class_310 client = class_310.method_1551();
        // Only the two known screen types are refreshed; any other open screen is left alone.
        if (client.field_1755 instanceof BoomboxScreen) {
            ((BoomboxScreen) client.field_1755).updateCurrentSong(song);
        } else if (client.field_1755 instanceof CanaimaLaptopScreen) {
            ((CanaimaLaptopScreen) client.field_1755).updateCurrentSong(song);
        }
    }

    /**
     * Registers a direct single-track playback from a boombox or handheld source (does not advance or manage queues).
     */
    public static void registerSinglePlayback(SongData song, class_2338 pos, boolean handheld, class_1268 hand) {
        lastPlayedSong = song;
        targetPos = pos;
        isHandheld = handheld;
        targetHand = hand;
        targetEntityUuid = handheld && class_310.method_1551().field_1724 != null ? class_310.method_1551().field_1724.method_5667() : null;
        isLocal = false;
        activePlaylistName = null;
        currentIndex = -1;
    }

    /**
     * Registers a direct single-track local playback (does not advance or manage queues).
     */
    public static void registerSinglePlaybackLocal(SongData song) {
        lastPlayedSong = song;
        targetPos = null;
        isHandheld = false;
        targetEntityUuid = null;
        isLocal = true;
        activePlaylistName = null;
        currentIndex = -1;
    }

    /**
     * Replays the current playlist track, or the last single track if no playlist is active.
     */
    public static void replayCurrentTrack() {
        // Mirrors hasActivePlaylist. In single-track mode the packet and screen logic below
        // repeats tuneCurrentTrack, but with lastPlayedSong.
        if (activePlaylistName != null && currentIndex >= 0) {
            tuneCurrentTrack();
            return;
        }
        if (lastPlayedSong == null || lastPlayedSong.isEmpty()) return;
        if (isLocal) {
            ModernMusicPlayerClient.getAudioManager().playLocal(lastPlayedSong);
        } else {
            if (isHandheld) {
                class_2540 buf = new class_2540(Unpooled.buffer());
                buf.writeBoolean(targetHand == class_1268.field_5810);
                buf.method_10814(lastPlayedSong.title());
                buf.method_10814(lastPlayedSong.artist());
                buf.method_10814(lastPlayedSong.url());
                buf.writeInt(lastPlayedSong.durationSeconds());
                ClientPlayNetworking.send(ModMessages.TUNE_HANDHELD_STREAM_ID, buf);
            } else if (targetPos != null) {
                class_2540 buf = new class_2540(Unpooled.buffer());
                buf.method_10807(targetPos);
                buf.method_10814(lastPlayedSong.title());
                buf.method_10814(lastPlayedSong.artist());
                buf.method_10814(lastPlayedSong.url());
                buf.writeInt(lastPlayedSong.durationSeconds());
                ClientPlayNetworking.send(ModMessages.TUNE_STREAM_ID, buf);
            }
        }
        class_310 client = class_310.method_1551();
        if (client.field_1755 instanceof BoomboxScreen) {
            ((BoomboxScreen) client.field_1755).updateCurrentSong(lastPlayedSong);
        } else if (client.field_1755 instanceof CanaimaLaptopScreen) {
            ((CanaimaLaptopScreen) client.field_1755).updateCurrentSong(lastPlayedSong);
        }
    }

    /**
     * Advances orderPos and wraps at the end. With 3 songs in order [0,1,2] and orderPos 2, the
     * step gives 3, which wraps to 0, so index 0 plays. A shuffled order is reshuffled at the
     * wrap, so its first track may repeat the last one.
     */
    public static void nextTrack() {
        if (activePlaylistName == null) return;
        List<SongData> list = PlaylistManager.getPlaylist(activePlaylistName);
        if (list.isEmpty()) return;

        // orderList can be empty here after stop or after a playlist was emptied, so it is rebuilt
        // around the current index before stepping.
        if (orderList.isEmpty()) {
            rebuildOrder(currentIndex);
        }

        orderPos++;
        if (orderPos >= orderList.size()) {
            if (!repeatAll) {
                // Stop playback
                stop();
                return;
            }
            // Wrap around
            if (shuffle) {
                Collections.shuffle(orderList);
            }
            orderPos = 0;
        }

        currentIndex = orderList.get(orderPos);
        tuneCurrentTrack();
    }

    public static void previousTrack() {
        if (activePlaylistName == null) return;
        List<SongData> list = PlaylistManager.getPlaylist(activePlaylistName);
        if (list.isEmpty()) return;

        if (orderList.isEmpty()) {
            rebuildOrder(currentIndex);
        }

        // Stepping back from position 0 goes to the last entry of the order when repeatAll is set.
        orderPos--;
        if (orderPos < 0) {
            orderPos = repeatAll ? orderList.size() - 1 : 0;
        }

        currentIndex = orderList.get(orderPos);
        tuneCurrentTrack();
    }

    /**
     * The shuffle, autoNext and loopTrack preferences and the handheld flag and hand survive a
     * stop; only the playback target and queue are reset.
     */
    public static void stop() {
        activePlaylistName = null;
        currentIndex = -1;
        orderList.clear();
        orderPos = -1;
        targetPos = null;
        targetEntityUuid = null;
        isLocal = false;
        lastPlayedSong = null;
    }

    /**
     * Called when a track finishes playing from a boombox/handheld source
     */
    public static void onTrackEnded(class_2338 pos, UUID entityUuid) {
        boolean matches = false;
        if (targetPos != null && pos != null && targetPos.equals(pos)) {
            matches = true;
        } else if (isHandheld && entityUuid != null && entityUuid.equals(targetEntityUuid)) {
            matches = true;
        }

        if (matches) {
            class_310 client = class_310.method_1551();
            if (client == null) return;

            if (loopTrack) {
                // The replay or advance is passed to client.execute instead of being run on the
                // caller's thread.
                client.execute(PlaylistController::replayCurrentTrack);
            } else if (autoNext && activePlaylistName != null) {
                client.execute(PlaylistController::nextTrack);
            }
        }
    }

    /**
     * Called when a track finishes playing from local media player
     */
    public static void onTrackEndedLocal() {
        // End events from the local player are ignored when the current playback targets a block
        // or handheld source.
        if (!isLocal) return;

        class_310 client = class_310.method_1551();
        if (client == null) return;

        if (loopTrack) {
            client.execute(PlaylistController::replayCurrentTrack);
        } else if (autoNext && activePlaylistName != null) {
            client.execute(PlaylistController::nextTrack);
        }
    }
}
