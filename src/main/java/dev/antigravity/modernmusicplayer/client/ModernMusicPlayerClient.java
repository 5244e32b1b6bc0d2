/*
 * Sets up the client side: one shared ClientAudioManager, a dance key binding, background binary
 * preparation, a join hook, and receivers for the ModMessages payloads. Audio payloads are keyed
 * either by block position or by entity UUID, and each is forwarded to the matching audio-manager
 * method. Boombox payloads open the screen, or copy server state into the block entity and into a
 * matching open screen. Dance payloads go to DanceManager. An end-of-tick handler drives the audio
 * manager, opens the dance selector, and ends a dance when movement input appears. Each receiver
 * hands its work to context.client().execute instead of acting inline in the handler.
 */
package dev.antigravity.modernmusicplayer.client;

import dev.antigravity.modernmusicplayer.ModernMusicPlayer;
import dev.antigravity.modernmusicplayer.block.entity.BoomboxBlockEntity;
import dev.antigravity.modernmusicplayer.client.animation.DanceManager;
import dev.antigravity.modernmusicplayer.client.audio.BinaryManager;
import dev.antigravity.modernmusicplayer.client.audio.ClientAudioManager;
import dev.antigravity.modernmusicplayer.client.gui.BoomboxScreen;
import dev.antigravity.modernmusicplayer.client.gui.DanceSelectorScreen;
import dev.antigravity.modernmusicplayer.item.CassetteItem;
import dev.antigravity.modernmusicplayer.network.ModMessages;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_10185;
import net.minecraft.class_1799;
import net.minecraft.class_2586;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * As a ClientModInitializer, its onInitializeClient is the client-side setup hook. All its state
 * is static, so the receivers, the tick handler and other classes share it.
 */
public class ModernMusicPlayerClient implements ClientModInitializer {

    /**
     * The whole client uses this one audio manager. Every receiver and the tick handler call the
     * same instance, so stop, pause, seek and volume messages reach sounds that earlier play
     * messages started.
     */
    private static final ClientAudioManager AUDIO_MANAGER = new ClientAudioManager();
    /**
     * Null until onInitializeClient registers the binding. The tick handler reads it without a
     * null check, which works because that handler is registered later in the same method.
     */
    public static class_304 danceKey;

    /**
     * Lets other classes reach the same instance the receivers drive, so their calls see the same
     * playing sounds.
     */
    public static ClientAudioManager getAudioManager() {
        return AUDIO_MANAGER;
    }

    /**
     * The only ordering that matters here is that danceKey is assigned before the tick handler
     * that polls it is registered. The receivers can be registered in any order.
     */
    @Override
    public void onInitializeClient() {
        // Register dance key (B key by default)
        danceKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.modernmusicplayer.dance",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                class_304.class_11900.field_62556));

        // Prepare the binaries in the background
        BinaryManager.ensureBinariesAsync();

        // Notify the binary manager when the player joins a server
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Runs on every join, not just the first, so the binary manager is told about each new
            // server connection.
            BinaryManager.onPlayerJoin();
        });

        // --- World Audio ---
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.PlayAudioPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.playAtPos(payload.pos(), payload.song(),
                                payload.offsetSeconds(), payload.volume())));

        // Stop, pause and seek carry only the block position, plus an offset for seek. They act on
        // whatever the manager already tracks at that position.
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.StopAudioPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.stopAtPos(payload.pos())));

        ClientPlayNetworking.registerGlobalReceiver(ModMessages.PauseAudioPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.pauseAtPos(payload.pos())));

        // Unlike pause, resume also passes the song and offset in seconds to resumeAtPos.
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.ResumeAudioPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.resumeAtPos(payload.pos(), payload.song(),
                                payload.offsetSeconds())));

        ClientPlayNetworking.registerGlobalReceiver(ModMessages.SeekAudioPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.seekAtPos(payload.pos(), payload.offsetSeconds())));

        // --- Audio Transfer ---
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.TransferAudioToPlayerPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.transferAudioFromPosToEntity(payload.fromPos(),
                                payload.playerUuid(), payload.song(), payload.offsetSeconds())));

        // The reverse of the previous transfer. Audio tied to fromPlayerUuid moves to toPos, and
        // the song and offset are passed along with it.
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.TransferAudioToPosPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.transferAudioFromEntityToPos(payload.fromPlayerUuid(),
                                payload.toPos(), payload.song(), payload.offsetSeconds())));

        // --- Entity Audio (Follow Entity) ---
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.PlayAudioOnEntityPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.playOnEntity(payload.entityUuid(), payload.song(),
                                payload.offsetSeconds(), payload.volume())));

        // These mirror the position-keyed handlers above, but identify the sound by entity UUID.
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.StopAudioOnEntityPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.stopOnEntity(payload.entityUuid())));

        ClientPlayNetworking.registerGlobalReceiver(ModMessages.PauseAudioOnEntityPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.pauseOnEntity(payload.entityUuid())));

        ClientPlayNetworking.registerGlobalReceiver(ModMessages.ResumeAudioOnEntityPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.resumeOnEntity(payload.entityUuid(), payload.song(),
                                payload.offsetSeconds())));

        ClientPlayNetworking.registerGlobalReceiver(ModMessages.SeekAudioOnEntityPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> AUDIO_MANAGER.seekOnEntity(payload.entityUuid(), payload.offsetSeconds())));

        // --- Boombox GUI ---
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.OpenBoomboxScreenPayload.ID,
                (payload, context) -> context.client()
                        .execute(() -> BoomboxScreen.open(payload.pos(), payload.hasAntenna(), payload.hasCassette(),
                                payload.isPlaying(), payload.currentSong(), payload.offsetSeconds(), payload.isPaused(),
                                payload.volume())));

        // --- Boombox State Sync ---
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.SyncBoomboxPayload.ID, (payload, context) -> {
            // Volume goes first, then block entity state, then the open screen.
            context.client().execute(() -> {
                // Always apply volume to the audio manager, even when GUI is closed
                AUDIO_MANAGER.setBoomboxVolume(payload.pos(), payload.volume());

                // The same client object whose executor is running this task.
                class_310 client = context.client();

                // Synchronize the block entity state directly
                if (client.field_1687 != null) {
                    // Only a BoomboxBlockEntity at payload.pos() is updated. Any other result,
                    // including null, leaves the world untouched, while the volume has already
                    // been applied.
                    class_2586 be = client.field_1687.method_8321(payload.pos());
                    if (be instanceof BoomboxBlockEntity boombox) {
                        boombox.setHasAntenna(payload.hasAntenna());
                        boombox.setPlayingInternal(payload.isPlaying());
                        boombox.setPausedInternal(payload.isPaused());
                        boombox.setPlaybackOffsetSeconds(payload.offsetSeconds());
                        boombox.setVolume(payload.volume());

                        // No cassette item comes over the network, so a new CASSETTE_ITEM stack is
                        // built to stand in the slot.
                        if (payload.hasCassette()) {
                            class_1799 fakeCassette = new class_1799(
                                    ModernMusicPlayer.CASSETTE_ITEM);
                            // A null or empty song still inserts a cassette, just without a song
                            // set. For example, hasCassette=true with currentSong="" inserts a
                            // blank cassette.
                            if (payload.currentSong() != null && !payload.currentSong().isEmpty()) {
                                CassetteItem.setSong(fakeCassette,
                                        payload.currentSong());
                            }
                            boombox.insertCassette(fakeCassette);
                        } else {
                            // A payload with hasCassette=false ejects the cassette whatever the
                            // block entity held before.
                            boombox.ejectCassette();
                        }

                        // Only a non-empty song updates the direct stream. With null or "",
                        // setDirectStream is not called, so whatever it held stays.
                        if (payload.currentSong() != null && !payload.currentSong().isEmpty()) {
                            boombox.setDirectStream(payload.currentSong());
                        }
                    }
                }

                // Then update GUI
                class_437 currentScreen = client.field_1755;
                // The screen is refreshed only when it is a BoomboxScreen for this same position.
                // A screen open for another boombox ignores the sync.
                if (currentScreen instanceof BoomboxScreen screen) {
                    if (screen.isMatchingPos(payload.pos())) {
                        screen.updateServerState(payload.hasAntenna(), payload.hasCassette(),
                                payload.isPlaying(), payload.currentSong(), payload.offsetSeconds(), payload.isPaused(),
                                payload.volume());
                    }
                }
            });
        });

        // --- Entity Boombox Volume Sync ---
        ClientPlayNetworking.registerGlobalReceiver(ModMessages.SyncEntityBoomboxVolumePayload.ID,
                (payload, context) -> context.client().execute(() -> {
                    // Only the volume is synced for entity boomboxes; this payload carries no
                    // other state.
                    AUDIO_MANAGER.setEntityBoomboxVolume(payload.entityUuid(), payload.volume());
                }));

        // --- Player Dance Sync ---
        ClientPlayNetworking.registerGlobalReceiver(
                ModMessages.SyncPlayerDancePayload.ID,
                (payload, context) -> {
                    context.client().execute(() -> {
                        // The dance arrives as an entity id and an ordinal, which DanceManager
                        // resolves.
                        DanceManager
                                .onPlayerDanceSync(payload.entityId(), payload.danceOrdinal());
                    });
                });

        // --- Dance Key + Movement Detection ---
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Runs at the end of every client tick, before the key and movement checks, whether or
            // not a player exists.
            AUDIO_MANAGER.tick();

            // Dance key: open dance selector when pressed
            while (danceKey.method_1436()) {
                // The selector opens only when field_1755, the slot read as the current screen in
                // the sync handler, is null, so it never replaces an open screen. Pending presses
                // are still drained by the loop.
                if (client.field_1755 == null) {
                    client.method_1507(new DanceSelectorScreen());
                }
            }

            // Stop dance on any movement, jump, sneak or sprint input
            if (DanceManager.isDancing() && client.field_1724 != null) {
                // Both links in the chain can be null, so the check is skipped until they exist.
                if (client.field_1724.field_3913 != null && client.field_1724.field_3913.field_54155 != null) {
                    class_10185 input = client.field_1724.field_3913.field_54155;
                    // Any one of the seven flags is enough.
                    boolean hasMovement = input.comp_3159() || input.comp_3160()
                            || input.comp_3161() || input.comp_3162()
                            || input.comp_3163() || input.comp_3164()
                            || input.comp_3165();

                    // The stop is triggered locally from input alone; nothing is sent from here.
                    if (hasMovement) {
                        DanceManager.stopDance();
                    }
                }
            }
        });
    }
}
