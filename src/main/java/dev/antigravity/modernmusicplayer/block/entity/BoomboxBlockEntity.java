/*
 * Holds a boombox's playback state on the server and pushes it to clients. The song comes from a
 * direct stream or, failing that, the cassette, while the playing, paused, offset, volume and
 * antenna fields feed block properties and network messages. Player input goes through togglePlay,
 * which chooses resume, stream or cassette and calls pause, resume or play. Most state changes
 * call method_5431 and, when method_8608 is false, broadcast a sync. The static tick hands off to
 * serverTick, which advances the offset, stops at the song's end and sends the song to players who
 * come near.
 */
package dev.antigravity.modernmusicplayer.block.entity;

import dev.antigravity.modernmusicplayer.ModernMusicPlayer;
import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.block.BoomboxBlock;
import dev.antigravity.modernmusicplayer.item.CassetteItem;
import dev.antigravity.modernmusicplayer.network.ModMessages;
import dev.antigravity.modernmusicplayer.util.MMPLang;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class BoomboxBlockEntity extends class_2586 {
    /**
     * Static set shared by every boombox. play, resume and loading a playing entity add to it,
     * while stop and method_11012 remove from it, so a paused entity stays in the set.
     */
    public static final Set<BoomboxBlockEntity> ACTIVE_BOOMBOXES = ConcurrentHashMap.newKeySet();

    /**
     * An empty stack (field_8037) means no cassette; hasCassette tests for this with method_7960.
     */
    private class_1799 cassette = class_1799.field_8037;
    private boolean playing = false;
    private boolean paused = false;
    private int playbackOffsetSeconds = 0;
    private boolean hasAntenna = false;
    /**
     * Takes priority over the cassette in getCurrentSong and is kept when the cassette is ejected.
     */
    private SongData directStream = null;
    /**
     * Neither saved nor loaded by method_11007 and method_11014.
     */
    private boolean pickingUp = false;
    private float volume = 0.8f;
    
    /**
     * UUIDs of players already sent the current song. serverTick sends payloads only to players
     * who are not yet in this set, and play, stop and resume empty it so that those players get
     * the song again.
     */
    private final Set<UUID> syncedListeners = ConcurrentHashMap.newKeySet();
    /**
     * Server ticks since the last whole second. At 20 it rolls over into playbackOffsetSeconds. It
     * is not saved, so a reload drops the partial second.
     */
    private int elapsedTicks = 0;

    public boolean isPickingUp() { return pickingUp; }
    public void setPickingUp(boolean pickingUp) { this.pickingUp = pickingUp; }
    /**
     * Updates only the flag and the block state. paused, ACTIVE_BOOMBOXES and clients are left
     * untouched, unlike play or stop.
     */
    public void setPlayingInternal(boolean playing) { this.playing = playing; updateBlockState(); method_5431(); }

    public boolean isPaused() { return paused; }
    /**
     * Changes no block state and sends nothing.
     */
    public void setPausedInternal(boolean paused) { this.paused = paused; }
    
    public int getPlaybackOffsetSeconds() { return playbackOffsetSeconds; }
    /**
     * Negative offsets clamp to 0.
     */
    public void setPlaybackOffsetSeconds(int offset) { this.playbackOffsetSeconds = Math.max(0, offset); }
    
    public float getVolume() { return volume; }
    public void setVolume(float volume) { 
        // Clamped into [0, 1]: 1.3 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.max(0.0f, Math.min(1.0f, volume)); 
        method_5431(); 
        if (field_11863 != null && !field_11863.method_8608()) { ModMessages.broadcastSyncBoombox(field_11863, field_11867, this); }
    }

    public BoomboxBlockEntity(class_2338 pos, class_2680 state) {
        super(ModernMusicPlayer.BOOMBOX_BLOCK_ENTITY, pos, state);
    }

    public boolean hasCassette() {
        return !this.cassette.method_7960();
    }

    public class_1799 getCassette() {
        return this.cassette;
    }

    /**
     * Inserting always resets to stopped at offset 0 and drops any direct stream, so the new
     * cassette starts cleanly. A stream still playing or paused is stopped for the clients too.
     */
    public void insertCassette(class_1799 stack) {
        if (this.playing || this.paused) {
            stop();
        }
        this.cassette = stack;
        this.playing = false;
        this.paused = false;
        this.playbackOffsetSeconds = 0;
        this.directStream = null;
        updateBlockState();
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) { ModMessages.broadcastSyncBoombox(field_11863, field_11867, this); }
    }

    public class_1799 ejectCassette() {
        class_1799 ejected = this.cassette;
        this.cassette = class_1799.field_8037;
        // Stops only cassette playback. When a direct stream is set, it keeps playing with the
        // cassette gone.
        if ((this.playing || this.paused) && this.directStream == null) {
            stop();
        }
        updateBlockState();
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) { ModMessages.broadcastSyncBoombox(field_11863, field_11867, this); }
        return ejected;
    }

    public boolean hasAntenna() { return hasAntenna; }
    public void setHasAntenna(boolean hasAntenna) {
        this.hasAntenna = hasAntenna;
        updateBlockState();
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) { ModMessages.broadcastSyncBoombox(field_11863, field_11867, this); }
    }

    public SongData getDirectStream() { return directStream; }
    public void setDirectStream(SongData song) {
        this.directStream = song;
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) { ModMessages.broadcastSyncBoombox(field_11863, field_11867, this); }
    }

    /**
     * The stream wins over the cassette, and null means neither is present. A cassette's song can
     * still be empty, so callers also check isEmpty.
     */
    public SongData getCurrentSong() {
        if (directStream != null) return directStream;
        if (hasCassette()) return CassetteItem.getSong(cassette);
        return null;
    }

    public boolean isPlaying() { return playing; }

    /**
     * Checks run in order: pause if playing; resume if paused with a non-empty current song; then
     * start the direct stream; then the cassette's song; otherwise show a hint. A paused boombox
     * whose song is now empty falls through and restarts from 0 via play.
     */
    public void togglePlay(class_1657 player) {
        if (playing) {
            pause();
            player.method_7353(MMPLang.playerText(player, "⏸️ Boombox en pausa", "⏸️ Boombox paused").method_27661().method_27694(s -> s.method_36139(0x61AFEF)), true);
        } else {
            if (paused && getCurrentSong() != null && !getCurrentSong().isEmpty()) {
                resume();
                player.method_7353(MMPLang.playerText(player, "▶️ Reanudando: ", "▶️ Resuming: ").method_27661().method_27693(getCurrentSong().title()).method_27694(s -> s.method_36139(0x98C379)), true);
                return;
            }

            if (directStream != null && !directStream.isEmpty()) {
                play(directStream);
                player.method_7353(MMPLang.playerText(player, "📡 Reproduciendo stream: ", "📡 Playing stream: ").method_27661().method_27693(directStream.title()).method_27694(s -> s.method_36139(0x98C379)), true);
                return;
            }

            if (hasCassette()) {
                SongData song = CassetteItem.getSong(cassette);
                // An empty cassette song starts nothing and only warns the player.
                if (song.isEmpty()) {
                    player.method_7353(MMPLang.playerText(player, "⚠️ Este casete no tiene ninguna canción grabada", "⚠️ This cassette does not have any recorded song").method_27661().method_27694(s -> s.method_36139(0xE5C07B)), true);
                } else {
                    play(song);
                    player.method_7353(MMPLang.playerText(player, "▶️ Reproduciendo: ", "▶️ Playing: ").method_27661().method_27693(song.title() + " - " + song.artist()).method_27694(s -> s.method_36139(0x98C379)), true);
                }
            } else {
                player.method_7353(MMPLang.playerText(player, "📻 Abre el menú con clic derecho para buscar canciones o insertar un casete", "📻 Right-click to open menu and search songs or insert a cassette").method_27661().method_27694(s -> s.method_36139(0x61AFEF)), true);
            }
        }
    }

    /**
     * Always restarts at offset 0 and clears syncedListeners before anything is sent.
     */
    public void play(SongData song) {
        this.playing = true;
        this.paused = false;
        this.playbackOffsetSeconds = 0;
        this.elapsedTicks = 0;
        ACTIVE_BOOMBOXES.add(this);
        syncedListeners.clear();
        updateBlockState();
        method_5431();
        // Runs only on a class_3218 world. After the broadcast, players within 48 blocks (squared
        // distance 2304) are marked as synced, so the next serverTick does not send them a second
        // PlayAudioPayload.
        if (field_11863 instanceof class_3218 serverWorld) {
            ModMessages.broadcastPlayAudio(field_11863, field_11867, song, 0, this.volume);
            ModMessages.broadcastSyncBoombox(field_11863, field_11867, this);
            for (class_3222 p : serverWorld.method_18766(p -> p.method_5707(field_11867.method_46558()) <= 48.0 * 48.0)) {
                syncedListeners.add(p.method_5667());
            }
        }
    }

    public void pause() {
        // Does nothing unless playing. The offset is kept so that resume continues from it.
        if (!playing) return;
        this.playing = false;
        this.paused = true;
        updateBlockState();
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) {
            ModMessages.broadcastPauseAudio(field_11863, field_11867);
            ModMessages.broadcastSyncBoombox(field_11863, field_11867, this);
        }
    }

    public void resume() {
        // Needs the paused flag and a non-empty current song; otherwise nothing changes.
        if (!paused) return;
        SongData song = getCurrentSong();
        if (song == null || song.isEmpty()) return;
        this.playing = true;
        this.paused = false;
        ACTIVE_BOOMBOXES.add(this);
        updateBlockState();
        method_5431();
        if (field_11863 instanceof class_3218 serverWorld) {
            // Passes the stored playbackOffsetSeconds so clients continue from the paused point
            // rather than from 0.
            ModMessages.broadcastResumeAudio(field_11863, field_11867, song, playbackOffsetSeconds);
            ModMessages.broadcastSyncBoombox(field_11863, field_11867, this);
            // Refilled with nearby players right after the broadcast, so serverTick later sends
            // the song only to players arriving from farther away.
            syncedListeners.clear();
            for (class_3222 p : serverWorld.method_18766(p -> p.method_5707(field_11867.method_46558()) <= 48.0 * 48.0)) {
                syncedListeners.add(p.method_5667());
            }
        }
    }

    public void seekRelative(int seconds) {
        // Example: offset 10 seeking -30 gives 0. Offset 170 seeking +15 on a 180-second song
        // gives 185, which is at least 180, so stop runs. This works whether or not the boombox is
        // playing.
        this.playbackOffsetSeconds = Math.max(0, this.playbackOffsetSeconds + seconds);
        SongData song = getCurrentSong();
        // When durationSeconds is 0 or less, the end check is skipped and seeking never stops
        // playback.
        if (song != null && song.durationSeconds() > 0 && this.playbackOffsetSeconds >= song.durationSeconds()) {
            stop();
            return;
        }
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) {
            ModMessages.broadcastSeekAudio(field_11863, field_11867, this.playbackOffsetSeconds);
            ModMessages.broadcastSyncBoombox(field_11863, field_11867, this);
        }
    }

    /**
     * Resets playback only; the cassette, direct stream, antenna and volume stay as they are.
     */
    public void stop() {
        this.playing = false;
        this.paused = false;
        this.playbackOffsetSeconds = 0;
        this.elapsedTicks = 0;
        syncedListeners.clear();
        ACTIVE_BOOMBOXES.remove(this);
        updateBlockState();
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) {
            ModMessages.broadcastStopAudio(field_11863, field_11867);
            ModMessages.broadcastSyncBoombox(field_11863, field_11867, this);
        }
    }

    /**
     * Copies hasCassette, playing and hasAntenna into the block's properties. It does this only
     * while the block at field_11867 is still BOOMBOX_BLOCK, so a different block there is left
     * alone.
     */
    private void updateBlockState() {
        if (field_11863 != null) {
            class_2680 current = field_11863.method_8320(field_11867);
            if (current.method_27852(ModernMusicPlayer.BOOMBOX_BLOCK)) {
                field_11863.method_8652(field_11867, current
                        .method_11657(BoomboxBlock.HAS_CASSETTE, hasCassette())
                        .method_11657(BoomboxBlock.PLAYING, playing)
                        .method_11657(BoomboxBlock.HAS_ANTENNA, hasAntenna), 3);
            }
        }
    }

    public static void tick(class_1937 world, class_2338 pos, class_2680 state, BoomboxBlockEntity blockEntity) {
        if (world.method_8608()) {
            // With method_8608 true, about 18% of ticks while playing call method_8406 at a point
            // 0.7 above the block, jittered by up to 0.2 horizontally. This branch always returns
            // before any server logic.
            if (blockEntity.isPlaying() && !blockEntity.isPaused() && world.field_9229.method_43057() < 0.18f) {
                world.method_8406(class_2398.field_11224, 
                    pos.method_10263() + 0.5 + (world.field_9229.method_43058() - 0.5) * 0.4, 
                    pos.method_10264() + 0.7, 
                    pos.method_10260() + 0.5 + (world.field_9229.method_43058() - 0.5) * 0.4, 
                    world.field_9229.method_43058(), 0.0, 0.0);
            }
            return;
        }
        if (world instanceof class_3218 serverWorld) {
            blockEntity.serverTick(serverWorld);
        }
    }

    public void serverTick(class_3218 serverWorld) {
        // When idle, the boombox forgets its listeners and returns, so a later play starts with an
        // empty set.
        if (!playing && !paused) {
            if (!syncedListeners.isEmpty()) {
                syncedListeners.clear();
            }
            return;
        }
        // 20 ticks make one second of offset. Example: on a 180-second song, the tick that brings
        // the offset to 180 calls stop and returns. While paused, the offset stays frozen.
        if (!paused) { elapsedTicks++; if (elapsedTicks >= 20) { elapsedTicks = 0; playbackOffsetSeconds++; SongData current = getCurrentSong(); if (current != null && current.durationSeconds() > 0 && playbackOffsetSeconds >= current.durationSeconds()) { stop(); return; } } }
        SongData currentSong = getCurrentSong();
        // No song means nothing to send, though the offset above has still advanced.
        if (currentSong == null || currentSong.isEmpty()) { return; }

        // Players join within 48 blocks but are dropped only beyond 56. Example: a synced player
        // at 50 blocks stays in the set and is not resent. Without the gap, a player moving back
        // and forth across 48 would get a new PlayAudioPayload on each crossing.
        double maxDistSq = 48.0 * 48.0;
        double removeDistSq = 56.0 * 56.0;

        // Drops players who are offline (lookup gives null), in another world, or farther than 56
        // blocks (squared distance 3136).
        syncedListeners.removeIf(uuid -> {
            class_3222 p = serverWorld.method_8503().method_3760().method_14602(uuid);
            return p == null || p.method_51469() != serverWorld || p.method_5707(field_11867.method_46558()) > removeDistSq;
        });

        for (class_3222 p : serverWorld.method_18766(p -> p.method_5707(field_11867.method_46558()) <= maxDistSq)) {
            // add returns true only for newcomers, so each player gets these payloads once per
            // entry. A newcomer to a paused boombox gets only the sync, so no audio starts for
            // them.
            if (syncedListeners.add(p.method_5667())) {
                if (!paused) {
                    ServerPlayNetworking.send(p, new ModMessages.PlayAudioPayload(field_11867, currentSong, playbackOffsetSeconds, volume));
                }
                ServerPlayNetworking.send(p, new ModMessages.SyncBoomboxPayload(field_11867, hasAntenna, hasCassette(), playing, currentSong, playbackOffsetSeconds, paused, volume));
            }
        }
    }

    @Override
    public void method_11012() {
        // Removes the entity from the static set before the superclass runs.
        ACTIVE_BOOMBOXES.remove(this);
        super.method_11012();
    }

    @Override
    protected void method_11007(class_11372 view) {
        super.method_11007(view);
        view.method_71472("playing", playing);
        view.method_71472("paused", paused);
        view.method_71465("playback_offset", playbackOffsetSeconds);
        view.method_71472("has_antenna", hasAntenna);
        view.method_71464("volume", volume);
        // The cassette and stream are written only when present. On load, method_11014 falls back
        // to the empty stack and to null.
        if (!cassette.method_7960()) {
            view.method_71468("cassette", class_1799.field_24671, cassette);
        }
        if (directStream != null) {
            view.method_71468("direct_stream", SongData.CODEC, directStream);
        }
    }

    @Override
    protected void method_11014(class_11368 view) {
        super.method_11014(view);
        // The defaults match the field initializers, including volume 0.8. syncedListeners starts
        // empty, so the first serverTick sends the song to nearby players.
        playing = view.method_71433("playing", false);
        paused = view.method_71433("paused", false);
        playbackOffsetSeconds = view.method_71424("playback_offset", 0);
        hasAntenna = view.method_71433("has_antenna", false);
        volume = view.method_71423("volume", 0.8f);
        cassette = view.method_71426("cassette", class_1799.field_24671).orElse(class_1799.field_8037);
        directStream = view.method_71426("direct_stream", SongData.CODEC).orElse(null);
        // Only playing boomboxes rejoin ACTIVE_BOOMBOXES on load; paused ones are not re-added
        // here.
        if (playing) {
            ACTIVE_BOOMBOXES.add(this);
        }
    }
}
