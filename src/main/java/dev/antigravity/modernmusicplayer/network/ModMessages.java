/*
 * Registers the mod's payload types in both directions, handles client requests for placed
 * boomboxes, carried boomboxes, cassette burning and dances, and broadcasts the audio commands
 * that follow from them. Audio of a placed boombox is addressed by block position and reaches
 * players within 64 blocks of it. Audio of a carried boombox is addressed by the carrier's UUID,
 * kept in ACTIVE_ENTITY_AUDIO and sent to the players of the carrier's world. serverTick advances
 * each carried song once per second, ends it when its carrier or playing boombox is gone or the
 * song runs out, and starts it for listeners who walk into range. registerServerPackets must run
 * before any of these payloads is sent or received.
 */
package dev.antigravity.modernmusicplayer.network;

import dev.antigravity.modernmusicplayer.BoomboxData;
import dev.antigravity.modernmusicplayer.ModernMusicPlayer;
import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.block.entity.BoomboxBlockEntity;
import dev.antigravity.modernmusicplayer.item.BoomboxItem;
import dev.antigravity.modernmusicplayer.item.CassetteItem;
import dev.antigravity.modernmusicplayer.util.MMPLang;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static members: the registration and request handlers, the payload records with their
 * codecs, the broadcast helpers, and the maps of carried audio and dances that these share.
 */
public class ModMessages {
    /**
     * Types are registered first and receivers second. Every receiver reads the sender from the
     * context and hands its work to context.server().execute, so the world, inventories and the
     * shared maps are only changed on the server thread.
     */
    public static void registerServerPackets() {
        // Registrar tipos de paquetes C2S (cliente a servidor)
        PayloadTypeRegistry.playC2S().register(BurnCassettePayload.ID, BurnCassettePayload.CODEC);
        // Placed-boombox requests carry the block position, and each of their handlers checks it
        // with isWithinBoomboxRange before touching the block.
        PayloadTypeRegistry.playC2S().register(TuneBoomboxStreamPayload.ID, TuneBoomboxStreamPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(BoomboxActionPayload.ID, BoomboxActionPayload.CODEC);

        // Carried-boombox requests carry an offHand flag instead of a position, since they act on
        // the stack in one of the sender's hands.
        PayloadTypeRegistry.playC2S().register(HandheldBoomboxActionPayload.ID, HandheldBoomboxActionPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(TuneHandheldBoomboxStreamPayload.ID, TuneHandheldBoomboxStreamPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SetBoomboxVolumePayload.ID, SetBoomboxVolumePayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SetHandheldBoomboxVolumePayload.ID, SetHandheldBoomboxVolumePayload.CODEC);
        // The sender's dance arrives as an ordinal only; the server adds the sender's entity id
        // when it passes it on as SyncPlayerDancePayload.
        PayloadTypeRegistry.playC2S().register(PlayerDancePayload.ID, PlayerDancePayload.CODEC);
        // The seek payloads also go from a screen's progress bar to the server.
        PayloadTypeRegistry.playC2S().register(SeekAudioPayload.ID, SeekAudioPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(SeekAudioOnEntityPayload.ID, SeekAudioOnEntityPayload.CODEC);


        // Registrar tipos de paquetes S2C (servidor a cliente)
        PayloadTypeRegistry.playS2C().register(PlayAudioPayload.ID, PlayAudioPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StopAudioPayload.ID, StopAudioPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PauseAudioPayload.ID, PauseAudioPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ResumeAudioPayload.ID, ResumeAudioPayload.CODEC);
        // Registered a second time for this direction because the server also sends the seek on to
        // listeners, and each direction keeps its own registry.
        PayloadTypeRegistry.playS2C().register(SeekAudioPayload.ID, SeekAudioPayload.CODEC);
        // The two transfer payloads move a song between a block position and a carrying player,
        // with the offset to continue from.
        PayloadTypeRegistry.playS2C().register(TransferAudioToPlayerPayload.ID, TransferAudioToPlayerPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(TransferAudioToPosPayload.ID, TransferAudioToPosPayload.CODEC);
        // UUID-addressed commands for carried boomboxes; their broadcast helpers reach every
        // player in the carrier's world, not only those nearby.
        PayloadTypeRegistry.playS2C().register(PlayAudioOnEntityPayload.ID, PlayAudioOnEntityPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(StopAudioOnEntityPayload.ID, StopAudioOnEntityPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(PauseAudioOnEntityPayload.ID, PauseAudioOnEntityPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(ResumeAudioOnEntityPayload.ID, ResumeAudioOnEntityPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SeekAudioOnEntityPayload.ID, SeekAudioOnEntityPayload.CODEC);
        // Both carry the full block state in the same eight-field layout; SyncBoomboxPayload is
        // the one broadcastSyncBoombox and syncAllActiveAudioToPlayer send.
        PayloadTypeRegistry.playS2C().register(OpenBoomboxScreenPayload.ID, OpenBoomboxScreenPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncBoomboxPayload.ID, SyncBoomboxPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncEntityBoomboxVolumePayload.ID, SyncEntityBoomboxVolumePayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncPlayerDancePayload.ID, SyncPlayerDancePayload.CODEC);


        // Manejador para PlayerDancePayload (difunde el baile del jugador a todos los clientes)
        ServerPlayNetworking.registerGlobalReceiver(PlayerDancePayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            // The world and entity id are read when the task runs on the server thread; an ordinal
            // of 0 clears the dance rather than storing it.
            context.server().execute(() -> broadcastPlayerDance(player.method_51469(), player.method_5628(), payload.danceOrdinal()));
        });

        // Manejador para BurnCassettePayload (graba el casete de la mano principal, la secundaria o el inventario)
        ServerPlayNetworking.registerGlobalReceiver(BurnCassettePayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Search order: main hand, then off hand, then inventory slots from index 0
                // upward. A cassette in the main hand wins even if another one is held in the off
                // hand.
                class_1799 stack = player.method_6047();
                if (!(stack.method_7909() instanceof CassetteItem)) {
                    stack = player.method_6079();
                }
                if (!(stack.method_7909() instanceof CassetteItem)) {
                    // Only reached when neither hand holds a cassette; the break keeps the
                    // lowest-index match.
                    for (int i = 0; i < player.method_31548().method_5439(); i++) {
                        class_1799 item = player.method_31548().method_5438(i);
                        if (item.method_7909() instanceof CassetteItem) {
                            stack = item;
                            break;
                        }
                    }
                }

                // The checks above only narrow the choice, so the stack may still be whatever the
                // off hand held, possibly empty; this test decides between writing the song and
                // the failure message.
                if (stack.method_7909() instanceof CassetteItem) {
                    // Every field comes from the client unchanged, including source, so the
                    // cassette stores exactly what the client sent.
                    SongData song = new SongData(
                        payload.title(),
                        payload.artist(),
                        payload.url(),
                        payload.source(),
                        payload.duration()
                    );
                    // The song is written onto the stack object found above, the one taken from
                    // the hand or the slot.
                    CassetteItem.setSong(stack, song);
                    player.method_7353(class_2561.method_43470("\ud83d\udcbe \u00a1Canci\u00f3n grabada exitosamente en el casete!").method_27694(s -> s.method_36139(0x98C379)), true);
                } else {
                    player.method_7353(class_2561.method_43470("\u274c No tienes ning\u00fan casete en tu inventario para grabar").method_27694(s -> s.method_36139(0xE06C75)), true);
                }
            });
        });

        // Manejador para TuneBoomboxStreamPayload (Sintonizar stream web de música)
        ServerPlayNetworking.registerGlobalReceiver(TuneBoomboxStreamPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Requests for a block 64 or more blocks from the sender are dropped before any
                // lookup.
                if (!isWithinBoomboxRange(player, payload.pos())) return;
                // If the position holds no boombox block entity, the request is dropped without a
                // message.
                var blockEntity = player.method_51469().method_8321(payload.pos());
                if (blockEntity instanceof BoomboxBlockEntity boombox) {
                    // Unlike burning, the source is fixed to "stream" here whatever the client
                    // wants.
                    SongData streamSong = new SongData(
                        payload.title(),
                        payload.artist(),
                        payload.url(),
                        "stream",
                        payload.duration()
                    );
                    // The stream is stored on the boombox first and then passed to play; both
                    // calls get the same SongData instance.
                    boombox.setDirectStream(streamSong);
                    boombox.play(streamSong);
                    // The status text is given to MMPLang.playerText as a Spanish and an English
                    // variant, and the song title is appended to the text it returns.
                    player.method_7353(MMPLang.playerText(player, "\ud83d\udce1 Reproduciendo: ", "\ud83d\udce1 Playing: ")
                        .method_27661().method_27693(streamSong.title()).method_27694(s -> s.method_36139(0x61AFEF)), true);
                }
            });
        });



        // Manejador para SetBoomboxVolumePayload (actualizar volumen en el bloque)
        ServerPlayNetworking.registerGlobalReceiver(SetBoomboxVolumePayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (!isWithinBoomboxRange(player, payload.pos())) return;
                var blockEntity = player.method_51469().method_8321(payload.pos());
                if (blockEntity instanceof BoomboxBlockEntity boombox) {
                    // The client's volume is passed on as sent; this handler neither clamps nor
                    // rounds it.
                    boombox.setVolume(payload.volume());
                    // Sends the whole block state, not only the volume, to players within 64
                    // blocks so their copies match.
                    broadcastSyncBoombox(player.method_51469(), payload.pos(), boombox);
                }
            });
        });

        // Manejador para SetHandheldBoomboxVolumePayload (actualizar volumen del ítem portátil)
        ServerPlayNetworking.registerGlobalReceiver(SetHandheldBoomboxVolumePayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Hand choice: the hand named by offHand first; if it holds no boombox, the main
                // hand if that holds one, else the off hand. With offHand true, a stick in the off
                // hand and a boombox in the main hand, the main hand is used.
                class_1799 stack = payload.offHand() ? player.method_6079() : player.method_6047();
                if (!(stack.method_7909() instanceof BoomboxItem)) {
                    stack = player.method_6047().method_7909() instanceof BoomboxItem ? player.method_6047() : player.method_6079();
                }
                // Neither hand holds a boombox: nothing is changed and nothing is sent.
                if (!(stack.method_7909() instanceof BoomboxItem)) return;

                BoomboxData oldData = BoomboxItem.getData(stack);
                // The item data is rebuilt with only the volume replaced and written back; the
                // other five fields are copied from the old data.
                BoomboxData updatedData = new BoomboxData(
                    oldData.playing(),
                    oldData.hasAntenna(),
                    oldData.cassette(),
                    oldData.directStream(),
                    oldData.offsetSeconds(),
                    payload.volume()
                );
                BoomboxItem.setData(stack, updatedData);

                // The live state is updated too, so serverTick's hearing range, which grows with
                // volume, follows at once and later listeners get the new volume. With no live
                // state only the item changes.
                EntityAudioState audioState = ACTIVE_ENTITY_AUDIO.get(player.method_5667());
                if (audioState != null) {
                    audioState.volume = payload.volume();
                }

                // Goes to every player in the sender's world, whether or not audio is running.
                broadcastBoomboxVolumeOnEntity(player.method_51469(), player.method_5667(), payload.volume());
            });
        });

        // Manejador para BoomboxActionPayload (acciones: Play, Stop, Eject, Remove Antenna, Seek)
        ServerPlayNetworking.registerGlobalReceiver(BoomboxActionPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (!isWithinBoomboxRange(player, payload.pos())) return;
                var blockEntity = player.method_51469().method_8321(payload.pos());
                if (blockEntity instanceof BoomboxBlockEntity boombox) {
                    // Codes 4 and 5 are the ten-second seeks; values outside 0 to 5 match no case
                    // and are ignored.
                    switch (payload.action()) {
                        case 0 -> boombox.togglePlay(player);
                        case 1 -> {
                            boombox.stop();
                            player.method_7353(MMPLang.playerText(player,
                                "\u23f9\ufe0f Reproducci\u00f3n detenida",
                                "\u23f9\ufe0f Playback stopped").method_27661().method_27694(s -> s.method_36139(0xE06C75)), true);
                        }
                        case 2 -> {
                            // Ejecting and antenna removal only run when there is something to
                            // take, so a repeated request gives no item and no message.
                            if (boombox.hasCassette()) {
                                class_1799 ejected = boombox.ejectCassette();
                                // The stack returned by ejectCassette is handed to the sender's
                                // inventory through method_7398.
                                player.method_31548().method_7398(ejected);
                                player.method_7353(MMPLang.playerText(player,
                                    "\u23cf\ufe0f Casete expulsado",
                                    "\u23cf\ufe0f Cassette ejected").method_27661().method_27694(s -> s.method_36139(0x98C379)), true);
                            }
                        }
                        case 3 -> {
                            if (boombox.hasAntenna()) {
                                boombox.setHasAntenna(false);
                                // A new antenna stack is created for the sender after the block's
                                // flag is cleared; nothing is taken out of the block itself.
                                player.method_31548().method_7398(new class_1799(ModernMusicPlayer.RADIO_ANTENNA_ITEM));
                                player.method_7353(MMPLang.playerText(player,
                                    "\ud83d\udcf6 Chip WiFi retirado",
                                    "\ud83d\udcf6 WiFi Chip removed").method_27661().method_27694(s -> s.method_36139(0xE06C75)), true);
                            }
                        }
                        // Relative seeks in whole seconds; any limit on the result is left to
                        // seekRelative.
                        case 4 -> boombox.seekRelative(10);
                        case 5 -> boombox.seekRelative(-10);
                    }
                }
            });
        });

        // Seek to a second picked on the progress bar: the block's clock moves and every listener
        // follows it.
        ServerPlayNetworking.registerGlobalReceiver(SeekAudioPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                if (!isWithinBoomboxRange(player, payload.pos())) return;
                if (player.method_51469().method_8321(payload.pos()) instanceof BoomboxBlockEntity boombox) {
                    // The requested absolute second becomes a step from the block's current
                    // position: at 45 s a request for 120 gives seekRelative(75), a request for 30
                    // gives -15.
                    boombox.seekRelative(payload.offsetSeconds() - boombox.getPlaybackOffsetSeconds());
                }
            });
        });

        // The same for the boombox the player carries; only the sender's own audio is moved.
        ServerPlayNetworking.registerGlobalReceiver(SeekAudioOnEntityPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Nothing happens if the sender has no live carried audio, so a seek cannot start
                // playback.
                EntityAudioState audioState = ACTIVE_ENTITY_AUDIO.get(player.method_5667());
                if (audioState != null) {
                    // Negative targets are clamped, so -5 becomes 0. There is no upper bound here;
                    // if the offset passes the duration, serverTick ends the song when it next
                    // adds a second.
                    audioState.offsetSeconds = Math.max(0, payload.offsetSeconds());
                    broadcastSeekAudioOnEntity(player.method_51469(), player.method_5667(), audioState.offsetSeconds);
                }
            });
        });

        // Acts on the carried boombox: the item's BoomboxData holds the saved state and
        // ACTIVE_ENTITY_AUDIO the running song, and each case updates both before telling clients.
        ServerPlayNetworking.registerGlobalReceiver(HandheldBoomboxActionPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // Same hand choice as in the handheld volume handler.
                class_1799 handheldStack = payload.offHand() ? player.method_6079() : player.method_6047();
                if (!(handheldStack.method_7909() instanceof BoomboxItem)) {
                    handheldStack = player.method_6047().method_7909() instanceof BoomboxItem ? player.method_6047() : player.method_6079();
                }
                if (!(handheldStack.method_7909() instanceof BoomboxItem)) return;

                BoomboxData data = BoomboxItem.getData(handheldStack);
                // Read once before the switch; null means no carried song is running for the
                // sender.
                EntityAudioState audioState = ACTIVE_ENTITY_AUDIO.get(player.method_5667());

                switch (payload.action()) {
                    case 0 -> { // Toggle Play / Pause
                        // A cassette's song takes priority over a tuned stream; with no cassette,
                        // directStream is used.
                        SongData currentSong = !data.cassette().method_7960() ? CassetteItem.getSong(data.cassette()) : data.directStream();
                        // Three states decide the toggle: a running, unpaused song is paused, a
                        // paused one is resumed, and with no live state a fresh start is tried if
                        // there is a song.
                        if (audioState != null && !audioState.paused) {
                            audioState.paused = true;
                            // Pausing writes playing=false and the live offset into the item but
                            // keeps the live state with paused=true; serverTick keeps paused
                            // states even without a playing boombox, so the pause survives.
                            BoomboxData updated = new BoomboxData(false, data.hasAntenna(), data.cassette(), data.directStream(), audioState.offsetSeconds, data.volume());
                            BoomboxItem.setData(handheldStack, updated);

                            broadcastPauseAudioOnEntity(player.method_51469(), player.method_5667());
                            player.method_7353(MMPLang.playerText(player, "\u23f8\ufe0f Boombox port\u00e1til en pausa", "\u23f8\ufe0f Portable Boombox paused").method_27661().method_27694(s -> s.method_36139(0x61AFEF)), true);
                        } else if (audioState != null && audioState.paused) {
                            // Resuming sets playing=true in the item before clearing paused and
                            // resends the live state's own song and offset, so the song that was
                            // paused continues even if the cassette changed meanwhile.
                            BoomboxData updated = new BoomboxData(true, data.hasAntenna(), data.cassette(), data.directStream(), audioState.offsetSeconds, data.volume());
                            BoomboxItem.setData(handheldStack, updated);
                            audioState.paused = false;

                            broadcastResumeAudioOnEntity(player.method_51469(), player.method_5667(), audioState.song, audioState.offsetSeconds);
                            player.method_7353(MMPLang.playerText(player, "\u25b6\ufe0f Boombox port\u00e1til reanudado", "\u25b6\ufe0f Portable Boombox resumed").method_27661().method_27694(s -> s.method_36139(0x98C379)), true);
                        } else if (currentSong != null && !currentSong.isEmpty()) {
                            // A fresh start begins at the offset stored in the item: the value
                            // saved by the last pause, or 0 after stop or eject.
                            int startOffset = data.offsetSeconds();
                            BoomboxData updated = new BoomboxData(true, data.hasAntenna(), data.cassette(), data.directStream(), startOffset, data.volume());
                            BoomboxItem.setData(handheldStack, updated);

                            // broadcastPlayAudioOnEntity below puts its own state under the same
                            // UUID, so the entry left in the map is the one it creates, with every
                            // player of the world already marked as synced.
                            EntityAudioState newState = new EntityAudioState(player.method_5667(), currentSong, startOffset, data.volume());
                            ACTIVE_ENTITY_AUDIO.put(player.method_5667(), newState);

                            broadcastPlayAudioOnEntity(player.method_51469(), player.method_5667(), currentSong, startOffset, data.volume());
                            player.method_7353(MMPLang.playerText(player, "\u25b6\ufe0f Boombox port\u00e1til sonando: ", "\u25b6\ufe0f Portable Boombox playing: ")
                                .method_27661().method_27693(currentSong.title()).method_27694(s -> s.method_36139(0x98C379)), true);
                        } else {
                            // Nothing to play: only a warning is sent and the item stays as it
                            // was.
                            player.method_7353(MMPLang.playerText(player, "\u26a0\ufe0f Inserta un casete o sintoniza una canci\u00f3n", "\u26a0\ufe0f Insert a cassette or tune a song").method_27661().method_27694(s -> s.method_36139(0xE5C07B)), true);
                        }
                    }
                    case 1 -> { // Stop
                        // Stop resets the saved offset to 0 so the next start begins at the top;
                        // the live state is dropped before clients are told to stop.
                        BoomboxData updated = new BoomboxData(false, data.hasAntenna(), data.cassette(), data.directStream(), 0, data.volume());
                        BoomboxItem.setData(handheldStack, updated);
                        ACTIVE_ENTITY_AUDIO.remove(player.method_5667());

                        broadcastStopAudioOnEntity(player.method_51469(), player.method_5667());
                        player.method_7353(MMPLang.playerText(player, "\u23f9\ufe0f Reproducci\u00f3n detenida", "\u23f9\ufe0f Playback stopped").method_27661().method_27694(s -> s.method_36139(0xE06C75)), true);
                    }
                    case 2 -> { // Eject Cassette
                        if (!data.cassette().method_7960()) {
                            // The cassette is copied before the item data is given the empty
                            // stack, so the player receives a separate stack.
                            class_1799 ejected = data.cassette().method_7972();
                            // A tuned stream does not depend on the cassette, so it stays playing.
                            BoomboxData updated = new BoomboxData(data.playing() && !data.directStream().isEmpty(), data.hasAntenna(), class_1799.field_8037, data.directStream(), 0, data.volume());
                            BoomboxItem.setData(handheldStack, updated);

                            // With no tuned stream the live audio ends; with one, the live state
                            // is left as it is.
                            if (data.directStream().isEmpty()) {
                                ACTIVE_ENTITY_AUDIO.remove(player.method_5667());
                                broadcastStopAudioOnEntity(player.method_51469(), player.method_5667());
                            }

                            // The copy is handed over only after the item data no longer holds the
                            // cassette.
                            player.method_31548().method_7398(ejected);
                            player.method_7353(MMPLang.playerText(player, "\u23cf\ufe0f Casete expulsado del Boombox", "\u23cf\ufe0f Cassette ejected from Boombox").method_27661().method_27694(s -> s.method_36139(0x98C379)), true);
                        }
                    }
                    case 3 -> { // Remove Antenna
                        if (data.hasAntenna()) {
                            // Without the antenna the tuned stream is cleared to SongData.EMPTY
                            // and playback stops even if a cassette is inside; the cassette stays
                            // in the item.
                            BoomboxData updated = new BoomboxData(false, false, data.cassette(), SongData.EMPTY, 0, data.volume());
                            BoomboxItem.setData(handheldStack, updated);
                            ACTIVE_ENTITY_AUDIO.remove(player.method_5667());

                            broadcastStopAudioOnEntity(player.method_51469(), player.method_5667());
                            player.method_31548().method_7398(new class_1799(ModernMusicPlayer.RADIO_ANTENNA_ITEM));
                            player.method_7353(MMPLang.playerText(player, "\ud83d\udcf6 Chip WiFi retirado", "\ud83d\udcf6 WiFi Chip removed").method_27661().method_27694(s -> s.method_36139(0xE06C75)), true);
                        }
                    }
                    case 4 -> { // Seek +10s
                        if (audioState != null) {
                            // Moving forward from a non-negative offset never hits the clamp; the
                            // end of the song is caught by serverTick, not here.
                            audioState.offsetSeconds = Math.max(0, audioState.offsetSeconds + 10);
                            broadcastSeekAudioOnEntity(player.method_51469(), player.method_5667(), audioState.offsetSeconds);
                        }
                    }
                    case 5 -> { // Seek -10s
                        if (audioState != null) {
                            // Backward seeks stop at 0: from 5 s the result is 0, not -5.
                            audioState.offsetSeconds = Math.max(0, audioState.offsetSeconds - 10);
                            broadcastSeekAudioOnEntity(player.method_51469(), player.method_5667(), audioState.offsetSeconds);
                        }
                    }
                }
            });
        });

        // Tuning a carried boombox starts the stream at once from 0 s with the item's volume,
        // replacing any running carried song; the cassette stays in the item and the antenna flag
        // is not read.
        ServerPlayNetworking.registerGlobalReceiver(TuneHandheldBoomboxStreamPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                class_1799 handheldStack = payload.offHand() ? player.method_6079() : player.method_6047();
                if (!(handheldStack.method_7909() instanceof BoomboxItem)) {
                    handheldStack = player.method_6047().method_7909() instanceof BoomboxItem ? player.method_6047() : player.method_6079();
                }
                if (!(handheldStack.method_7909() instanceof BoomboxItem)) return;

                BoomboxData data = BoomboxItem.getData(handheldStack);
                SongData streamSong = new SongData(
                    payload.title(),
                    payload.artist(),
                    payload.url(),
                    "stream",
                    payload.duration()
                );

                // The stream is saved in the item, so after a stop a later toggle can start it
                // again as long as no cassette is inside.
                BoomboxData updated = new BoomboxData(true, data.hasAntenna(), data.cassette(), streamSong, 0, data.volume());
                BoomboxItem.setData(handheldStack, updated);

                EntityAudioState newState = new EntityAudioState(player.method_5667(), streamSong, 0, data.volume());
                ACTIVE_ENTITY_AUDIO.put(player.method_5667(), newState);

                broadcastPlayAudioOnEntity(player.method_51469(), player.method_5667(), streamSong, 0, data.volume());
                player.method_7353(MMPLang.playerText(player, "\ud83d\udce1 Reproduciendo en Boombox port\u00e1til: ", "\ud83d\udce1 Playing on portable Boombox: ")
                    .method_27661().method_27693(streamSong.title()).method_27694(s -> s.method_36139(0x61AFEF)), true);
            });
        });
    }

    /**
     * A 64-block radius around the block centre, compared by squared distance: 60 blocks away
     * gives 3600 < 4096 and passes, 65 blocks gives 4225 and fails. A null position fails.
     */
    private static boolean isWithinBoomboxRange(class_3222 player, class_2338 pos) {
        return pos != null && player.method_5707(pos.method_46558()) < 64 * 64;
    }

    /**
     * Envía el comando PlayAudioPayload a los clientes cercanos (64 bloques).
     */
    public static void broadcastPlayAudio(class_1937 world, class_2338 pos, SongData song, int offsetSeconds, float volume) {
        // Only server worlds send anything. Recipients are chosen once, at call time, among
        // players of that world within 64 blocks of the block centre, so players who arrive later
        // only learn of it through syncAllActiveAudioToPlayer or a later broadcast.
        if (world instanceof class_3218) {
            PlayAudioPayload payload = new PlayAudioPayload(pos, song, offsetSeconds, volume);
            for (class_3222 player : ((class_3218) world).method_18766((p) -> p.method_5707(pos.method_46558()) < 64 * 64)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * Uses the default volume 0.8, the same default the three-argument EntityAudioState
     * constructor uses.
     */
    public static void broadcastPlayAudio(class_1937 world, class_2338 pos, SongData song, int offsetSeconds) {
        broadcastPlayAudio(world, pos, song, offsetSeconds, 0.8f);
    }

    /**
     * Same reach as broadcastPlayAudio; nothing is recorded here, so the stop reaches only the
     * players in range at this moment.
     */
    public static void broadcastStopAudio(class_1937 world, class_2338 pos) {
        if (world instanceof class_3218) {
            StopAudioPayload payload = new StopAudioPayload(pos);
            for (class_3222 player : ((class_3218) world).method_18766((p) -> p.method_5707(pos.method_46558()) < 64 * 64)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    public static void broadcastPauseAudio(class_1937 world, class_2338 pos) {
        if (world instanceof class_3218) {
            PauseAudioPayload payload = new PauseAudioPayload(pos);
            for (class_3222 player : ((class_3218) world).method_18766((p) -> p.method_5707(pos.method_46558()) < 64 * 64)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * The song and offset travel along with the position, so the resume carries the second to
     * continue from.
     */
    public static void broadcastResumeAudio(class_1937 world, class_2338 pos, SongData song, int offsetSeconds) {
        if (world instanceof class_3218) {
            ResumeAudioPayload payload = new ResumeAudioPayload(pos, song, offsetSeconds);
            for (class_3222 player : ((class_3218) world).method_18766((p) -> p.method_5707(pos.method_46558()) < 64 * 64)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    /**
     * newOffset is an absolute second, not a step.
     */
    public static void broadcastSeekAudio(class_1937 world, class_2338 pos, int newOffset) {
        if (world instanceof class_3218) {
            SeekAudioPayload payload = new SeekAudioPayload(pos, newOffset);
            for (class_3222 player : ((class_3218) world).method_18766((p) -> p.method_5707(pos.method_46558()) < 64 * 64)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    public static void broadcastSyncBoombox(class_1937 world, class_2338 pos, BoomboxBlockEntity boombox) {
        // A null boombox sends nothing; a null current song is sent as SongData.EMPTY.
        if (world instanceof class_3218 && boombox != null) {
            SyncBoomboxPayload payload = new SyncBoomboxPayload(
                pos,
                boombox.hasAntenna(),
                boombox.hasCassette(),
                boombox.isPlaying(),
                boombox.getCurrentSong() != null ? boombox.getCurrentSong() : SongData.EMPTY,
                boombox.getPlaybackOffsetSeconds(),
                boombox.isPaused(),
                boombox.getVolume()
            );
            for (class_3222 player : ((class_3218) world).method_18766((p) -> p.method_5707(pos.method_46558()) < 64 * 64)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    // --- PAQUETES DE SERVIDOR A CLIENTE (S2C) ---
    public record PlayAudioPayload(class_2338 pos, SongData song, int offsetSeconds, float volume) implements class_8710 {
        /**
         * Every ID uses the modernmusicplayer namespace with its own path; the same ID is used at
         * registration and returned by method_56479.
         */
        public static final class_8710.class_9154<PlayAudioPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "play_audio"));
        /**
         * Fields are encoded in the listed order and decoded into the constructor in that order,
         * so the pairs must match the record components one for one. The helper follows the field
         * count: method_56434 for one field, method_56435 for two, method_56436 for three,
         * method_56905 for four, method_56906 for five.
         */
        public static final class_9139<class_9129, PlayAudioPayload> CODEC = class_9139.method_56905(
            class_2338.field_48404, PlayAudioPayload::pos,
            SongData.PACKET_CODEC.method_56430(), PlayAudioPayload::song,
            class_9135.field_49675, PlayAudioPayload::offsetSeconds,
            class_9135.field_48552, PlayAudioPayload::volume,
            PlayAudioPayload::new
        );
        /**
         * Returns the ID that ties this record to its registered codec.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Stop and pause need only the position, so their codecs have a single field.
     */
    public record StopAudioPayload(class_2338 pos) implements class_8710 {
        public static final class_8710.class_9154<StopAudioPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "stop_audio"));
        public static final class_9139<class_9129, StopAudioPayload> CODEC = class_9139.method_56434(
            class_2338.field_48404, StopAudioPayload::pos,
            StopAudioPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record PauseAudioPayload(class_2338 pos) implements class_8710 {
        public static final class_8710.class_9154<PauseAudioPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "pause_audio"));
        public static final class_9139<class_9129, PauseAudioPayload> CODEC = class_9139.method_56434(
            class_2338.field_48404, PauseAudioPayload::pos,
            PauseAudioPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Resume repeats the song, not only the position.
     */
    public record ResumeAudioPayload(class_2338 pos, SongData song, int offsetSeconds) implements class_8710 {
        public static final class_8710.class_9154<ResumeAudioPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "resume_audio"));
        public static final class_9139<class_9129, ResumeAudioPayload> CODEC = class_9139.method_56436(
            class_2338.field_48404, ResumeAudioPayload::pos,
            SongData.PACKET_CODEC.method_56430(), ResumeAudioPayload::song,
            class_9135.field_49675, ResumeAudioPayload::offsetSeconds,
            ResumeAudioPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Used both ways: from a client it names the absolute target second, from the server it gives
     * listeners the new offset.
     */
    public record SeekAudioPayload(class_2338 pos, int offsetSeconds) implements class_8710 {
        public static final class_8710.class_9154<SeekAudioPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "seek_audio"));
        public static final class_9139<class_9129, SeekAudioPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404, SeekAudioPayload::pos,
            class_9135.field_49675, SeekAudioPayload::offsetSeconds,
            SeekAudioPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    // --- PAQUETES DE CLIENTE A SERVIDOR (C2S) ---
    public record BurnCassettePayload(String title, String artist, String url, String source, int duration) implements class_8710 {
        /**
         * Five fields: four strings and the duration as an int.
         */
        public static final class_8710.class_9154<BurnCassettePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "burn_cassette"));
        public static final class_9139<class_9129, BurnCassettePayload> CODEC = class_9139.method_56906(
            class_9135.field_48554, BurnCassettePayload::title,
            class_9135.field_48554, BurnCassettePayload::artist,
            class_9135.field_48554, BurnCassettePayload::url,
            class_9135.field_48554, BurnCassettePayload::source,
            class_9135.field_49675, BurnCassettePayload::duration,
            BurnCassettePayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record TuneBoomboxStreamPayload(class_2338 pos, String title, String artist, String url, int duration) implements class_8710 {
        /**
         * Unlike BurnCassettePayload there is no source field; the handler sets it to "stream".
         */
        public static final class_8710.class_9154<TuneBoomboxStreamPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "tune_stream"));
        public static final class_9139<class_9129, TuneBoomboxStreamPayload> CODEC = class_9139.method_56906(
            class_2338.field_48404, TuneBoomboxStreamPayload::pos,
            class_9135.field_48554, TuneBoomboxStreamPayload::title,
            class_9135.field_48554, TuneBoomboxStreamPayload::artist,
            class_9135.field_48554, TuneBoomboxStreamPayload::url,
            class_9135.field_49675, TuneBoomboxStreamPayload::duration,
            TuneBoomboxStreamPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record BoomboxActionPayload(class_2338 pos, int action) implements class_8710 {
        /**
         * action is an int code read by the switch in the block handler.
         */
        public static final class_8710.class_9154<BoomboxActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "boombox_action"));
        public static final class_9139<class_9129, BoomboxActionPayload> CODEC = class_9139.method_56435(
            class_2338.field_48404, BoomboxActionPayload::pos,
            class_9135.field_49675, BoomboxActionPayload::action,
            BoomboxActionPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    // --- SISTEMA DE TRANSFERENCIA DE AUDIO ENTRE BLOQUES Y JUGADORES ---

    public static final Map<UUID, EntityAudioState> ACTIVE_ENTITY_AUDIO = new ConcurrentHashMap<>();
    /**
     * Entity id to dance ordinal; only non-zero ordinals are stored, and onPlayerJoin replays what
     * is here.
     */
    public static final Map<Integer, Integer> ACTIVE_PLAYER_DANCES = new ConcurrentHashMap<>();


    /**
     * Mutable state of one carried song. offsetSeconds counts whole seconds played, elapsedTicks
     * counts ticks toward the next second from 0 to 19, and syncedListeners holds the UUIDs of
     * players already sent a start for this state.
     */
    public static class EntityAudioState {
        public final UUID carrierUuid;
        public SongData song;
        public int offsetSeconds;
        public int elapsedTicks;
        public boolean paused;
        public float volume;
        /**
         * Starts empty; the broadcast helpers and serverTick fill it and serverTick prunes it.
         */
        public final Set<UUID> syncedListeners = ConcurrentHashMap.newKeySet();

        /**
         * A new state always starts unpaused with elapsedTicks at 0, so the first second counts
         * from its creation.
         */
        public EntityAudioState(UUID carrierUuid, SongData song, int offsetSeconds, float volume) {
            this.carrierUuid = carrierUuid;
            this.song = song;
            this.offsetSeconds = offsetSeconds;
            this.elapsedTicks = 0;
            this.paused = false;
            this.volume = volume;
        }

        /**
         * Uses the default volume 0.8; broadcastTransferAudioToPlayer creates its state through
         * this constructor.
         */
        public EntityAudioState(UUID carrierUuid, SongData song, int offsetSeconds) {
            this(carrierUuid, song, offsetSeconds, 0.8f);
        }
    }

    /**
     * fromPos names the block the song leaves and playerUuid the new carrier.
     */
    public record TransferAudioToPlayerPayload(class_2338 fromPos, UUID playerUuid, SongData song, int offsetSeconds) implements class_8710 {
        public static final class_8710.class_9154<TransferAudioToPlayerPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "transfer_audio_to_player"));
        public static final class_9139<class_9129, TransferAudioToPlayerPayload> CODEC = class_9139.method_56905(
            class_2338.field_48404, TransferAudioToPlayerPayload::fromPos,
            class_4844.field_48453, TransferAudioToPlayerPayload::playerUuid,
            SongData.PACKET_CODEC.method_56430(), TransferAudioToPlayerPayload::song,
            class_9135.field_49675, TransferAudioToPlayerPayload::offsetSeconds,
            TransferAudioToPlayerPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * The reverse move: from a carrier to a block position.
     */
    public record TransferAudioToPosPayload(UUID fromPlayerUuid, class_2338 toPos, SongData song, int offsetSeconds) implements class_8710 {
        public static final class_8710.class_9154<TransferAudioToPosPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "transfer_audio_to_pos"));
        public static final class_9139<class_9129, TransferAudioToPosPayload> CODEC = class_9139.method_56905(
            class_4844.field_48453, TransferAudioToPosPayload::fromPlayerUuid,
            class_2338.field_48404, TransferAudioToPosPayload::toPos,
            SongData.PACKET_CODEC.method_56430(), TransferAudioToPosPayload::song,
            class_9135.field_49675, TransferAudioToPosPayload::offsetSeconds,
            TransferAudioToPosPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Same fields as PlayAudioPayload but addressed by UUID; serverTick also sends it to listeners
     * who come into range.
     */
    public record PlayAudioOnEntityPayload(UUID entityUuid, SongData song, int offsetSeconds, float volume) implements class_8710 {
        public static final class_8710.class_9154<PlayAudioOnEntityPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "play_audio_entity"));
        public static final class_9139<class_9129, PlayAudioOnEntityPayload> CODEC = class_9139.method_56905(
            class_4844.field_48453, PlayAudioOnEntityPayload::entityUuid,
            SongData.PACKET_CODEC.method_56430(), PlayAudioOnEntityPayload::song,
            class_9135.field_49675, PlayAudioOnEntityPayload::offsetSeconds,
            class_9135.field_48552, PlayAudioOnEntityPayload::volume,
            PlayAudioOnEntityPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * One UUID field, the carrier whose audio stops.
     */
    public record StopAudioOnEntityPayload(UUID entityUuid) implements class_8710 {
        public static final class_8710.class_9154<StopAudioOnEntityPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "stop_audio_entity"));
        public static final class_9139<class_9129, StopAudioOnEntityPayload> CODEC = class_9139.method_56434(
            class_4844.field_48453, StopAudioOnEntityPayload::entityUuid,
            StopAudioOnEntityPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * One UUID field; the paused offset stays on the server.
     */
    public record PauseAudioOnEntityPayload(UUID entityUuid) implements class_8710 {
        public static final class_8710.class_9154<PauseAudioOnEntityPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "pause_audio_entity"));
        public static final class_9139<class_9129, PauseAudioOnEntityPayload> CODEC = class_9139.method_56434(
            class_4844.field_48453, PauseAudioOnEntityPayload::entityUuid,
            PauseAudioOnEntityPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Resume repeats the song with its offset.
     */
    public record ResumeAudioOnEntityPayload(UUID entityUuid, SongData song, int offsetSeconds) implements class_8710 {
        public static final class_8710.class_9154<ResumeAudioOnEntityPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "resume_audio_entity"));
        public static final class_9139<class_9129, ResumeAudioOnEntityPayload> CODEC = class_9139.method_56436(
            class_4844.field_48453, ResumeAudioOnEntityPayload::entityUuid,
            SongData.PACKET_CODEC.method_56430(), ResumeAudioOnEntityPayload::song,
            class_9135.field_49675, ResumeAudioOnEntityPayload::offsetSeconds,
            ResumeAudioOnEntityPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Used both ways, like SeekAudioPayload, with an absolute second.
     */
    public record SeekAudioOnEntityPayload(UUID entityUuid, int offsetSeconds) implements class_8710 {
        public static final class_8710.class_9154<SeekAudioOnEntityPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "seek_audio_entity"));
        public static final class_9139<class_9129, SeekAudioOnEntityPayload> CODEC = class_9139.method_56435(
            class_4844.field_48453, SeekAudioOnEntityPayload::entityUuid,
            class_9135.field_49675, SeekAudioOnEntityPayload::offsetSeconds,
            SeekAudioOnEntityPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * offHand is a boolean and action uses the same 0 to 5 codes as the block version.
     */
    public record HandheldBoomboxActionPayload(boolean offHand, int action) implements class_8710 {
        public static final class_8710.class_9154<HandheldBoomboxActionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "handheld_boombox_action"));
        public static final class_9139<class_9129, HandheldBoomboxActionPayload> CODEC = class_9139.method_56435(
            class_9135.field_48547, HandheldBoomboxActionPayload::offHand,
            class_9135.field_49675, HandheldBoomboxActionPayload::action,
            HandheldBoomboxActionPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record TuneHandheldBoomboxStreamPayload(boolean offHand, String title, String artist, String url, int duration) implements class_8710 {
        /**
         * A boolean hand flag followed by the stream's title, artist, url and duration.
         */
        public static final class_8710.class_9154<TuneHandheldBoomboxStreamPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "tune_handheld_stream"));
        public static final class_9139<class_9129, TuneHandheldBoomboxStreamPayload> CODEC = class_9139.method_56906(
            class_9135.field_48547, TuneHandheldBoomboxStreamPayload::offHand,
            class_9135.field_48554, TuneHandheldBoomboxStreamPayload::title,
            class_9135.field_48554, TuneHandheldBoomboxStreamPayload::artist,
            class_9135.field_48554, TuneHandheldBoomboxStreamPayload::url,
            class_9135.field_49675, TuneHandheldBoomboxStreamPayload::duration,
            TuneHandheldBoomboxStreamPayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    // --- SISTEMA DE SINCRONIZACIÓN DE GUI DEL BOOMBOX ---

    public record OpenBoomboxScreenPayload(class_2338 pos, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int offsetSeconds, boolean isPaused, float volume) implements class_8710 {
        public static final class_8710.class_9154<OpenBoomboxScreenPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "open_boombox_screen"));
        /**
         * Written out by hand with method_56438 rather than a field-pair helper; encoder and
         * decoder must list the eight fields in the same order.
         */
        public static final class_9139<class_9129, OpenBoomboxScreenPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                // Write order: position, three flags, song, offset, paused flag, volume; the
                // decoder below reads them back in this order.
                class_2338.field_48404.encode(buf, value.pos());
                class_9135.field_48547.encode(buf, value.hasAntenna());
                class_9135.field_48547.encode(buf, value.hasCassette());
                class_9135.field_48547.encode(buf, value.isPlaying());
                SongData.PACKET_CODEC.method_56430().encode(buf, value.currentSong());
                class_9135.field_49675.encode(buf, value.offsetSeconds());
                class_9135.field_48547.encode(buf, value.isPaused());
                class_9135.field_48552.encode(buf, value.volume());
            },
            buf -> new OpenBoomboxScreenPayload(
                class_2338.field_48404.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48547.decode(buf),
                SongData.PACKET_CODEC.method_56430().decode(buf),
                class_9135.field_49675.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48552.decode(buf)
            )
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record SyncBoomboxPayload(class_2338 pos, boolean hasAntenna, boolean hasCassette, boolean isPlaying, SongData currentSong, int offsetSeconds, boolean isPaused, float volume) implements class_8710 {
        public static final class_8710.class_9154<SyncBoomboxPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "sync_boombox"));
        /**
         * Same hand-written layout as OpenBoomboxScreenPayload; a change to the field order must
         * be made in both encoder and decoder.
         */
        public static final class_9139<class_9129, SyncBoomboxPayload> CODEC = class_9139.method_56438(
            (value, buf) -> {
                class_2338.field_48404.encode(buf, value.pos());
                class_9135.field_48547.encode(buf, value.hasAntenna());
                class_9135.field_48547.encode(buf, value.hasCassette());
                class_9135.field_48547.encode(buf, value.isPlaying());
                SongData.PACKET_CODEC.method_56430().encode(buf, value.currentSong());
                class_9135.field_49675.encode(buf, value.offsetSeconds());
                class_9135.field_48547.encode(buf, value.isPaused());
                class_9135.field_48552.encode(buf, value.volume());
            },
            buf -> new SyncBoomboxPayload(
                class_2338.field_48404.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48547.decode(buf),
                SongData.PACKET_CODEC.method_56430().decode(buf),
                class_9135.field_49675.decode(buf),
                class_9135.field_48547.decode(buf),
                class_9135.field_48552.decode(buf)
            )
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record SetBoomboxVolumePayload(class_2338 pos, float volume) implements class_8710 {
        /**
         * The volume travels as a float next to the block position.
         */
        public static final class_8710.class_9154<SetBoomboxVolumePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "set_boombox_volume"));
        public static final class_9139<class_9129, SetBoomboxVolumePayload> CODEC = class_9139.method_56435(
            class_2338.field_48404, SetBoomboxVolumePayload::pos,
            class_9135.field_48552, SetBoomboxVolumePayload::volume,
            SetBoomboxVolumePayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record SetHandheldBoomboxVolumePayload(boolean offHand, float volume) implements class_8710 {
        /**
         * The boolean picks the hand first, as in the other handheld payloads.
         */
        public static final class_8710.class_9154<SetHandheldBoomboxVolumePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "set_handheld_volume"));
        public static final class_9139<class_9129, SetHandheldBoomboxVolumePayload> CODEC = class_9139.method_56435(
            class_9135.field_48547, SetHandheldBoomboxVolumePayload::offHand,
            class_9135.field_48552, SetHandheldBoomboxVolumePayload::volume,
            SetHandheldBoomboxVolumePayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    public record SyncEntityBoomboxVolumePayload(UUID entityUuid, float volume) implements class_8710 {
        /**
         * Carries the carrier's UUID and new volume to every player of its world.
         */
        public static final class_8710.class_9154<SyncEntityBoomboxVolumePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "sync_entity_volume"));
        public static final class_9139<class_9129, SyncEntityBoomboxVolumePayload> CODEC = class_9139.method_56435(
            class_4844.field_48453, SyncEntityBoomboxVolumePayload::entityUuid,
            class_9135.field_48552, SyncEntityBoomboxVolumePayload::volume,
            SyncEntityBoomboxVolumePayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Player dance payloads. PlayerDancePayload is C2S (player sends their dance),
     * SyncPlayerDancePayload is S2C (server broadcasts to all clients).
     */
    public record PlayerDancePayload(int danceOrdinal) implements class_8710 {
        /**
         * One int field, the dance ordinal.
         */
        public static final class_8710.class_9154<PlayerDancePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "player_dance"));
        public static final class_9139<class_9129, PlayerDancePayload> CODEC = class_9139.method_56434(
            class_9135.field_49675, PlayerDancePayload::danceOrdinal,
            PlayerDancePayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * The entity id is the sender's, added by the server; an ordinal of 0 ends that entity's
     * dance.
     */
    public record SyncPlayerDancePayload(int entityId, int danceOrdinal) implements class_8710 {
        public static final class_8710.class_9154<SyncPlayerDancePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("modernmusicplayer", "sync_player_dance"));
        public static final class_9139<class_9129, SyncPlayerDancePayload> CODEC = class_9139.method_56435(
            class_9135.field_49675, SyncPlayerDancePayload::entityId,
            class_9135.field_49675, SyncPlayerDancePayload::danceOrdinal,
            SyncPlayerDancePayload::new
        );
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Creates and stores the carried state before sending, even when the world is not a server
     * world, with the default volume 0.8. It survives only while serverTick finds a playing
     * boombox on the carrier or the state is paused.
     */
    public static void broadcastTransferAudioToPlayer(class_1937 world, class_2338 fromPos, UUID playerUuid, SongData song, int offset) {
        EntityAudioState state = new EntityAudioState(playerUuid, song, offset);
        ACTIVE_ENTITY_AUDIO.put(playerUuid, state);
        if (world instanceof class_3218) {
            TransferAudioToPlayerPayload payload = new TransferAudioToPlayerPayload(fromPos, playerUuid, song, offset);
            // Recipients are players within 64 blocks of the block the song came from, not of the
            // carrier.
            for (class_3222 player : ((class_3218) world).method_18766((p) -> p.method_5707(fromPos.method_46558()) < 64 * 64)) {
                ServerPlayNetworking.send(player, payload);
                // The transfer carries the song on, so serverTick does not start it a second time.
                state.syncedListeners.add(player.method_5667());
            }
        }
    }

    public static void broadcastTransferAudioToPos(class_1937 world, UUID fromPlayerUuid, class_2338 toPos, SongData song, int offset) {
        // The carried state is dropped first, so serverTick stops starting it for new listeners;
        // no stop is sent for the carrier here.
        ACTIVE_ENTITY_AUDIO.remove(fromPlayerUuid);
        if (world instanceof class_3218) {
            TransferAudioToPosPayload payload = new TransferAudioToPosPayload(fromPlayerUuid, toPos, song, offset);
            // Recipients are players within 64 blocks of the destination block.
            for (class_3222 player : ((class_3218) world).method_18766((p) -> p.method_5707(toPos.method_46558()) < 64 * 64)) {
                ServerPlayNetworking.send(player, payload);
            }
        }
    }

    public static void broadcastPlayAudioOnEntity(class_1937 world, UUID entityUuid, SongData song, int offsetSeconds, float volume) {
        // Replaces any state for this UUID with a new one at the given offset and volume, even
        // outside a server world.
        EntityAudioState state = new EntityAudioState(entityUuid, song, offsetSeconds, volume);
        ACTIVE_ENTITY_AUDIO.put(entityUuid, state);
        if (world instanceof class_3218 serverWorld) {
            // Every player of the world gets the start however far away; those beyond serverTick's
            // removal range lose their synced mark on the next tick and get a new start when they
            // come within hearing range.
            PlayAudioOnEntityPayload payload = new PlayAudioOnEntityPayload(entityUuid, song, offsetSeconds, volume);
            // Players who got the start here are marked synced, so serverTick does not send them a
            // second one.
            serverWorld.method_18456().forEach(p -> { ServerPlayNetworking.send(p, payload); state.syncedListeners.add(p.method_5667()); });
        }
    }

    /**
     * Uses the default volume 0.8.
     */
    public static void broadcastPlayAudioOnEntity(class_1937 world, UUID entityUuid, SongData song, int offsetSeconds) {
        broadcastPlayAudioOnEntity(world, entityUuid, song, offsetSeconds, 0.8f);
    }

    public static void broadcastStopAudioOnEntity(class_1937 world, UUID entityUuid) {
        // The entry is removed before sending; calling this with no entry only sends the stop.
        ACTIVE_ENTITY_AUDIO.remove(entityUuid);
        if (world instanceof class_3218 serverWorld) {
            StopAudioOnEntityPayload payload = new StopAudioOnEntityPayload(entityUuid);
            serverWorld.method_18456().forEach(p -> ServerPlayNetworking.send(p, payload));
        }
    }

    /**
     * Leaves ACTIVE_ENTITY_AUDIO as it is; callers set paused on the state themselves.
     */
    public static void broadcastPauseAudioOnEntity(class_1937 world, UUID entityUuid) {
        if (world instanceof class_3218 serverWorld) {
            PauseAudioOnEntityPayload payload = new PauseAudioOnEntityPayload(entityUuid);
            serverWorld.method_18456().forEach(p -> ServerPlayNetworking.send(p, payload));
        }
    }

    /**
     * Sends the song again with the offset to every player of the world.
     */
    public static void broadcastResumeAudioOnEntity(class_1937 world, UUID entityUuid, SongData song, int offsetSeconds) {
        if (world instanceof class_3218 serverWorld) {
            ResumeAudioOnEntityPayload payload = new ResumeAudioOnEntityPayload(entityUuid, song, offsetSeconds);
            serverWorld.method_18456().forEach(p -> ServerPlayNetworking.send(p, payload));
        }
    }

    /**
     * Leaves the stored offset as it is; callers set state.offsetSeconds first.
     */
    public static void broadcastSeekAudioOnEntity(class_1937 world, UUID entityUuid, int newOffset) {
        if (world instanceof class_3218 serverWorld) {
            SeekAudioOnEntityPayload payload = new SeekAudioOnEntityPayload(entityUuid, newOffset);
            serverWorld.method_18456().forEach(p -> ServerPlayNetworking.send(p, payload));
        }
    }

    /**
     * Only informs clients; the caller updates the item data and the live state.
     */
    public static void broadcastBoomboxVolumeOnEntity(class_1937 world, UUID entityUuid, float volume) {
        if (world instanceof class_3218 serverWorld) {
            SyncEntityBoomboxVolumePayload payload = new SyncEntityBoomboxVolumePayload(entityUuid, volume);
            serverWorld.method_18456().forEach(p -> ServerPlayNetworking.send(p, payload));
        }
    }

    /**
     * Runs once per server tick over every carried song. For each carrier it checks the carrier,
     * checks for a playing boombox, advances the clock and ends the song at its duration, then
     * updates who hears it.
     */
    public static void serverTick(MinecraftServer server) {
        // Returns early when nothing is carried.
        if (ACTIVE_ENTITY_AUDIO.isEmpty()) return;

        // The map is concurrent, so removing through this iterator while
        // broadcastStopAudioOnEntity also removes the same key inside the loop throws no
        // ConcurrentModificationException.
        var it = ACTIVE_ENTITY_AUDIO.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            UUID carrierUuid = entry.getKey();
            EntityAudioState state = entry.getValue();

            // The carrier is looked up by UUID in the server's player list.
            class_3222 player = server.method_3760().method_14602(carrierUuid);
            // A carrier that cannot be found, or that fails either of the two checks on it, ends
            // the song before anything else.
            if (player == null || player.method_31481() || player.method_29504()) {
                it.remove();
                broadcastStopAudioOnEntity(server.method_30002(), carrierUuid); // Overworld as general server fallback
                continue;
            }

            // Scans every inventory slot for a boombox item whose data says playing, stopping at
            // the first.
            boolean hasPlayingBoombox = false;
            for (int i = 0; i < player.method_31548().method_5439(); i++) {
                class_1799 stack = player.method_31548().method_5438(i);
                if (stack.method_31574(ModernMusicPlayer.BOOMBOX_ITEM)) {
                    BoomboxData data = BoomboxItem.getData(stack);
                    if (data.playing()) {
                        hasPlayingBoombox = true;
                        break;
                    }
                }
            }

            // The off hand is checked separately when the slots gave no match.
            if (!hasPlayingBoombox && player.method_6079().method_31574(ModernMusicPlayer.BOOMBOX_ITEM)) {
                BoomboxData data = BoomboxItem.getData(player.method_6079());
                if (data.playing()) {
                    hasPlayingBoombox = true;
                }
            }

            // Without a playing boombox an unpaused song ends. A paused one is kept: pausing
            // writes playing=false into the item, so without the paused test a pause would end the
            // song on the next tick.
            if (!hasPlayingBoombox && !state.paused) {
                it.remove();
                broadcastStopAudioOnEntity(player.method_51469(), carrierUuid);
                continue;
            }

            // Paused states do not advance. Every 20 ticks one second is added: a song started at
            // 30 s reads 31 after 20 unpaused ticks.
            if (!state.paused) {
                state.elapsedTicks++;
                if (state.elapsedTicks >= 20) {
                    state.elapsedTicks = 0;
                    state.offsetSeconds++;

                    // A duration of 0 or less skips the end check, so such songs run until
                    // stopped. A 180 s song ends on the tick its offset reaches 180.
                    if (state.song != null && state.song.durationSeconds() > 0 && state.offsetSeconds >= state.song.durationSeconds()) {
                        it.remove();
                        broadcastStopAudioOnEntity(player.method_51469(), carrierUuid);
                        continue;
                    }
                }
            }

            // Proximity logic Incremental
            class_3218 world = player.method_51469();
            // Hearing range grows with volume: 8 blocks at 0, 30.4 at 0.8, 36 at 1.0. Listeners
            // are dropped only beyond the range plus 8, so at 1.0 they join within 36 and leave
            // past 44, and someone moving between the two gets no second start. Distances are
            // compared as squares.
            double maxDist = 8.0 + 28.0 * state.volume;
            double maxDistSq = maxDist * maxDist;
            double removeDistSq = (maxDist + 8.0) * (maxDist + 8.0);

            // Listeners who went offline, changed world or moved past the removal range lose their
            // synced mark; coming back within range gives them a new start at the current offset.
            state.syncedListeners.removeIf(uuid -> {
                class_3222 listenerPlayer = server.method_3760().method_14602(uuid);
                return listenerPlayer == null || listenerPlayer.method_51469() != world || listenerPlayer.method_5858(player) > removeDistSq;
            });

            // Every player of the carrier's world within range is considered, the carrier included
            // at distance 0; add returns true only for players not yet marked.
            for (class_3222 listener : world.method_18766(p -> p.method_5858(player) <= maxDistSq)) {
                if (state.syncedListeners.add(listener.method_5667())) {
                    // During a pause a newcomer is marked synced but sent nothing; afterwards the
                    // resume broadcast, which goes to every player of the world, is what reaches
                    // them.
                    if (!state.paused) {
                        // The start carries the current offset and volume, so a newcomer joins
                        // mid-song.
                        ServerPlayNetworking.send(listener, new PlayAudioOnEntityPayload(carrierUuid, state.song, state.offsetSeconds, state.volume));
                    }
                }
            }
        }
    }

    // --- PLAYER DANCE BROADCAST ---

    public static void broadcastPlayerDance(class_1937 world, int entityId, int danceOrdinal) {
        // Ordinal 0 means no dance and removes the entry; any other value replaces the previous
        // one.
        if (danceOrdinal == 0) {
            ACTIVE_PLAYER_DANCES.remove(entityId);
        } else {
            ACTIVE_PLAYER_DANCES.put(entityId, danceOrdinal);
        }
        // Sent to every player of that world.
        if (world instanceof class_3218 serverWorld) {
            SyncPlayerDancePayload payload = new SyncPlayerDancePayload(entityId, danceOrdinal);
            serverWorld.method_18456().forEach(p -> ServerPlayNetworking.send(p, payload));
        }
    }

    public static void onPlayerJoin(class_3222 player) {
        // Audio is synced first; then every stored dance is sent, whichever world its entity is
        // in.
        syncAllActiveAudioToPlayer(player);
        // Sincronizar bailes activos con el jugador que se une
        for (var entry : ACTIVE_PLAYER_DANCES.entrySet()) {
            ServerPlayNetworking.send(player, new SyncPlayerDancePayload(entry.getKey(), entry.getValue()));
        }
    }

    /**
     * Limpia el estado de baile y de audio de un jugador que se desconecta.
     */
    public static void onPlayerDisconnect(class_3222 player) {
        if (player != null) {
            // A 0 ordinal clears the stored dance and tells the world's players.
            broadcastPlayerDance(player.method_51469(), player.method_5628(), 0);
            // Removes the carried audio and tells the other clients to stop it.
            broadcastStopAudioOnEntity(player.method_51469(), player.method_5667());
        }
    }

    /**
     * Sincroniza el estado de reproducción y volumen de los boomboxes y audios en entidades activos
     * cercanos a un jugador que entra al mundo.
     */
    public static void syncAllActiveAudioToPlayer(class_3222 player) {
        // Only players in a server world are synced.
        if (player == null || !(player.method_51469() instanceof class_3218 world)) return;

        // Sincronizar Boomboxes de bloque activos que ya están en este mundo
        for (var boombox : BoomboxBlockEntity.ACTIVE_BOOMBOXES) {
            // Only boomboxes in the player's world within 48 blocks, 2304 squared, are synced, a
            // smaller radius than the 64 blocks the broadcasts use.
            if (boombox.method_10997() == world && player.method_5707(boombox.method_11016().method_46558()) <= 48 * 48) {
                SongData song = boombox.getCurrentSong();
                // A boombox without a song is skipped entirely, so no state is sent for it.
                if (song != null && !song.isEmpty()) {
                    // A start goes out only while playing and not paused; the full state follows
                    // either way, so a paused boombox still reports its song and offset.
                    if (boombox.isPlaying() && !boombox.isPaused()) {
                        ServerPlayNetworking.send(player, new PlayAudioPayload(boombox.method_11016(), song, boombox.getPlaybackOffsetSeconds(), boombox.getVolume()));
                    }
                    ServerPlayNetworking.send(player, new SyncBoomboxPayload(
                        boombox.method_11016(),
                        boombox.hasAntenna(),
                        boombox.hasCassette(),
                        boombox.isPlaying(),
                        song,
                        boombox.getPlaybackOffsetSeconds(),
                        boombox.isPaused(),
                        boombox.getVolume()
                    ));
                }
            }
        }

        // Sincronizar Boomboxes portátiles o audios en entidades que ya están jugando
        for (EntityAudioState state : ACTIVE_ENTITY_AUDIO.values()) {
            // The carrier is looked up through the world's server.
            class_3222 carrier = world.method_8503().method_3760().method_14602(state.carrierUuid);
            // Sent when the carrier is in the same world and is the joining player or within 48
            // blocks, and the song is running and not empty; the player is not added to
            // syncedListeners here.
            if (carrier != null && carrier.method_51469() == world && (carrier == player || carrier.method_5858(player) <= 48 * 48) && !state.paused && state.song != null && !state.song.isEmpty()) {
                ServerPlayNetworking.send(player, new PlayAudioOnEntityPayload(state.carrierUuid, state.song, state.offsetSeconds, state.volume));
            }
        }
    }
}
