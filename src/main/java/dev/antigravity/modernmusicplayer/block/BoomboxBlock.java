/*
 * Runs a placeable boombox block whose four state flags (facing, playing, cassette, antenna)
 * mirror a BoomboxBlockEntity, and carries that block's audio state to and from a BoomboxItem's
 * BoomboxData. Placement reads the item's data into the new block entity and can resume playback,
 * taking over a stream the placer was carrying. Using the block picks it up when sneaking, and
 * otherwise installs an antenna, inserts a cassette or opens the control screen. A shared
 * PICKED_UP_POSITIONS set links the use, break and removal hooks so that one boombox item drops
 * per removed block.
 */
package dev.antigravity.modernmusicplayer.block;

import com.mojang.serialization.MapCodec;

import dev.antigravity.modernmusicplayer.BoomboxData;
import dev.antigravity.modernmusicplayer.ModernMusicPlayer;
import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.block.entity.BoomboxBlockEntity;
import dev.antigravity.modernmusicplayer.item.BoomboxItem;
import dev.antigravity.modernmusicplayer.item.CassetteItem;
import dev.antigravity.modernmusicplayer.item.RadioAntennaItem;
import dev.antigravity.modernmusicplayer.network.ModMessages;
import dev.antigravity.modernmusicplayer.util.MMPLang;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1264;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2237;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class BoomboxBlock extends class_2237 {
    /**
     * Returned by method_53969 and built from the settings constructor, so any new constructor
     * argument would also have to fit method_54094.
     */
    public static final MapCodec<BoomboxBlock> CODEC = method_54094(BoomboxBlock::new);

    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * These three flags and FACING are registered in method_9515 and start as false and
     * field_11043 in the constructor, so a new property must be added in both places.
     */
    public static final class_2746 PLAYING = class_2746.method_11825("playing");
    public static final class_2746 HAS_CASSETTE = class_2746.method_11825("has_cassette");
    public static final class_2746 HAS_ANTENNA = class_2746.method_11825("has_antenna");

    /**
     * Static, so one set is shared by every boombox block instance; method_9576 and the sneak
     * pickup add a position, and method_66388 removes it again, so each mark stops exactly one
     * drop in the removal hook.
     */
    private static final Set<class_2338> PICKED_UP_POSITIONS = ConcurrentHashMap.newKeySet();

    /**
     * Both boxes are 0.75 tall and rest on the floor: this one spans 0.11 to 0.89 on the first
     * horizontal axis and 0.30 to 0.70 on the second, and SHAPE_EAST_WEST swaps those ranges so
     * the footprint turns with the facing.
     */
    private static final class_265 SHAPE_NORTH_SOUTH = class_259.method_1081(0.11, 0.0, 0.30, 0.89, 0.75, 0.70);
    private static final class_265 SHAPE_EAST_WEST = class_259.method_1081(0.30, 0.0, 0.11, 0.70, 0.75, 0.89);

    public BoomboxBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564()
            .method_11657(FACING, class_2350.field_11043)
            .method_11657(PLAYING, false)
            .method_11657(HAS_CASSETTE, false)
            .method_11657(HAS_ANTENNA, false));
    }

    protected MapCodec<? extends class_2237> method_53969() {
        return CODEC;
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, PLAYING, HAS_CASSETTE, HAS_ANTENNA);
    }

    public class_2680 method_9605(class_1750 ctx) {
        // The placed state mirrors the item's stored data, so the model shows the antenna,
        // cassette and playing flags before the block entity is filled in by method_9567.
        BoomboxData data = BoomboxItem.getData(ctx.method_8041());
        return this.method_9564()
            .method_11657(FACING, ctx.method_8042().method_10153())
            .method_11657(HAS_ANTENNA, data.hasAntenna())
            .method_11657(HAS_CASSETTE, !data.cassette().method_7960())
            .method_11657(PLAYING, data.playing());
    }

    /**
     * Only field_11034 and field_11039 pick the east-west box; every other FACING value, including
     * the default field_11043, gets the north-south box.
     */
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        class_2350 dir = state.method_11654(FACING);
        if (dir == class_2350.field_11034 || dir == class_2350.field_11039) {
            return SHAPE_EAST_WEST;
        }
        return SHAPE_NORTH_SOUTH;
    }

    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BoomboxBlockEntity(pos, state);
    }

    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        return method_31618(
            type,
            ModernMusicPlayer.BOOMBOX_BLOCK_ENTITY,
            BoomboxBlockEntity::tick
        );
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 itemStack) {
        super.method_9567(world, pos, state, placer, itemStack);
        if (!world.method_8608()) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof BoomboxBlockEntity boombox) {
                BoomboxData data = BoomboxItem.getData(itemStack);
                boombox.setHasAntenna(data.hasAntenna());
                if (!data.cassette().method_7960()) {
                    boombox.insertCassette(data.cassette().method_7972());
                }
                if (data.directStream() != null && !data.directStream().isEmpty()) {
                    boombox.setDirectStream(data.directStream());
                }
                if (data.playing()) {
                    // A song the placer still carries goes on at its live second, and its running
                    // stream is handed to the block before resume(), so the clients' resumeAtPos
                    // finds it alive; otherwise the item's offset is used. The boombox is marked
                    // paused so that resume() goes on there; play() would start the song over at 0.
                    ModMessages.EntityAudioState carried = placer == null ? null : ModMessages.ACTIVE_ENTITY_AUDIO.get(placer.method_5667());
                    // For example, if the placer's live audio is at 42 seconds and the item stored
                    // 30, playback resumes at 42; with no placer, or nothing active for that
                    // placer, it resumes at 30.
                    int offset = carried != null ? carried.offsetSeconds : data.offsetSeconds();
                    if (carried != null) {
                        ModMessages.broadcastTransferAudioToPos(world, placer.method_5667(), pos, carried.song, offset);
                    }
                    boombox.setPlaybackOffsetSeconds(offset);
                    boombox.setPausedInternal(true);
                    boombox.resume();
                }
                boombox.setVolume(data.volume());
                // Sincronizar el estado restaurado a los clientes conectados cercanos
                ModMessages.broadcastSyncBoombox(world, pos, boombox);
            }
        }
    }

    /**
     * The order of the checks matters: sneaking always picks up the block, even with an antenna or
     * cassette in hand, and only the non-sneaking path looks at the held item before falling
     * through to the screen. Any use on a boombox returns field_5812 on both sides, and field_5811
     * is returned only when the block entity is missing or of another type.
     */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        class_2586 be = world.method_8321(pos);
        if (be instanceof BoomboxBlockEntity boombox) {
            class_1799 heldItem = player.method_6047();

            if (player.method_5715()) {
                // Modo agachado: Levantar el boombox conservando su audio portátil
                if (!world.method_8608()) {
                    // Marks the position before the block is removed below, so the break and
                    // removal hooks see it and do not drop a second copy of the boombox.
                    PICKED_UP_POSITIONS.add(pos.method_10062());
                    class_1799 boomboxStack = new class_1799(ModernMusicPlayer.BOOMBOX_ITEM);
                    // The offset and song are read before the block is removed further down, so
                    // they describe the block as it was when it was used.
                    int offset = boombox.getPlaybackOffsetSeconds();
                    SongData currentSong = boombox.getCurrentSong();
                    // A paused song with content also counts here, so its audio still goes to the
                    // player, yet the item's playing flag below uses isPlaying() alone, so a
                    // paused boombox placed again from this item does not resume in method_9567.
                    boolean wasPlaying = (boombox.isPlaying() || boombox.isPaused()) && currentSong != null && !currentSong.isEmpty();

                    BoomboxData data = new BoomboxData(
                        boombox.isPlaying(),
                        boombox.hasAntenna(),
                        boombox.getCassette().method_7972(),
                        boombox.getDirectStream() != null ? boombox.getDirectStream() : SongData.EMPTY,
                        offset,
                        boombox.getVolume()
                    );
                    // Everything needed to rebuild the block is stored on the stack before it
                    // reaches the inventory, so method_9567 can restore it from this component
                    // alone.
                    boomboxStack.method_57379(ModernMusicPlayer.BOOMBOX_DATA_COMPONENT, data);
                    boombox.setPickingUp(true);
                    world.method_8650(pos, false);
                    player.method_31548().method_7398(boomboxStack);
                    
                    // Only a non-empty song is handed over, so a boombox holding just a cassette
                    // or nothing moves silently.
                    if (wasPlaying) {
                        // Transferir el audio al jugador para seguir tocando mientras lo lleva
                        ModMessages.broadcastTransferAudioToPlayer(
                            world, 
                            pos, 
                            player.method_5667(), 
                            currentSong, 
                            offset
                        );
                    }
                    
                    player.method_7353(MMPLang.playerText(player, "📻 Boombox recogido (en reproducción continua portátil)", "📻 Boombox picked up (continuous portable playback)").method_27661().method_27694(style -> style.method_36139(0x98C379)), true);
                }
                return class_1269.field_5812;
            }

            // 1. ¿Lleva una antena WiFi para instalarla en el Boombox?
            if (heldItem.method_7909() instanceof RadioAntennaItem) {
                // The held antenna is used up only when it is installed; with an antenna already
                // present the item stays in hand and a warning is shown instead.
                if (!boombox.hasAntenna()) {
                    if (!world.method_8608()) {
                        boombox.setHasAntenna(true);
                        heldItem.method_7934(1);
                        // The sync goes out after setHasAntenna so clients receive the new antenna
                        // flag and not the old one.
                        ModMessages.broadcastSyncBoombox(world, pos, boombox);
                        player.method_7353(MMPLang.playerText(player, "📶 Chip WiFi instalado en el Boombox: ¡Modo Buscador / Stream Directo desbloqueado!", "📶 WiFi Chip installed in Boombox: Search / Direct Stream unlocked!").method_27661().method_27694(style -> style.method_36139(0x98C379)), true);
                    }
                    return class_1269.field_5812;
                } else {
                    if (!world.method_8608()) {
                        player.method_7353(MMPLang.playerText(player, "⚠️ Este Boombox ya tiene un Chip WiFi instalado", "⚠️ This Boombox already has a WiFi Chip installed").method_27661().method_27694(style -> style.method_36139(0xE5C07B)), true);
                    }
                    return class_1269.field_5812;
                }
            }

            // 2. ¿Lleva un casete para insertarlo?
            if (heldItem.method_7909() instanceof CassetteItem) {
                // Only one cassette fits: inserting goes through heldItem.method_7971(1), and when
                // a cassette is already present the held stack is left alone and the player is
                // told to eject through the menu.
                if (!boombox.hasCassette()) {
                    if (!world.method_8608()) {
                        boombox.insertCassette(heldItem.method_7971(1));
                        // Sincronizar la inserción con los clientes
                        ModMessages.broadcastSyncBoombox(world, pos, boombox);
                        player.method_7353(MMPLang.playerText(player, "📼 Casete insertado en el Boombox", "📼 Cassette inserted into Boombox").method_27661().method_27694(style -> style.method_36139(0x98C379)), true);
                    }
                    return class_1269.field_5812;
                } else {
                    if (!world.method_8608()) {
                        player.method_7353(MMPLang.playerText(player, "⚠️ El Boombox ya contiene un casete. Usa el menú para expulsarlo", "⚠️ Boombox already contains a cassette. Use menu to eject it").method_27661().method_27694(style -> style.method_36139(0xE5C07B)), true);
                    }
                    return class_1269.field_5812;
                }
            }

            // 3. Abrir el Menú de control del Boombox en el cliente
            if (!world.method_8608() && player instanceof class_3222 serverPlayer) {
                // The payload gives the client screen a snapshot of the block's state, with a null
                // current song replaced by SongData.EMPTY so the payload never carries null.
                ServerPlayNetworking.send(serverPlayer, new ModMessages.OpenBoomboxScreenPayload(
                    pos,
                    boombox.hasAntenna(),
                    boombox.hasCassette(),
                    boombox.isPlaying(),
                    boombox.getCurrentSong() != null ? boombox.getCurrentSong() : SongData.EMPTY,
                    boombox.getPlaybackOffsetSeconds(),
                    boombox.isPaused(),
                    boombox.getVolume()
                ));
            }
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        if (!world.method_8608() && !PICKED_UP_POSITIONS.contains(pos)) {
            class_2586 blockEntity = world.method_8321(pos);
            if (blockEntity instanceof BoomboxBlockEntity boombox && !player.method_68878()) {
                class_1799 boomboxStack = new class_1799(ModernMusicPlayer.BOOMBOX_ITEM);
                BoomboxData data = new BoomboxData(
                    false,
                    boombox.hasAntenna(),
                    boombox.getCassette().method_7972(),
                    boombox.getDirectStream() != null ? boombox.getDirectStream() : SongData.EMPTY,
                    boombox.getPlaybackOffsetSeconds(),
                    boombox.getVolume()
                );
                boomboxStack.method_57379(ModernMusicPlayer.BOOMBOX_DATA_COMPONENT, data);
                // The drop goes to the block's integer corner coordinates from pos, not to its
                // centre.
                class_1264.method_5449(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), boomboxStack);
            }
            // Marked for creative breaks too, so the removal hook does not drop the item instead.
            PICKED_UP_POSITIONS.add(pos.method_10062());
            ModMessages.broadcastStopAudio(world, pos);
        }
        // Calls the parent last, after the drop and the mark, and returns its state unchanged.
        return super.method_9576(world, pos, state, player);
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
        // remove both tests and clears the mark in one step, so a marked position suppresses only
        // this one removal and a later boombox placed there drops normally.
        boolean wasPickedUp = PICKED_UP_POSITIONS.remove(pos);
        if (!wasPickedUp) {
            class_2586 blockEntity = world.method_8321(pos);
            if (blockEntity instanceof BoomboxBlockEntity boombox) {
                class_1799 boomboxStack = new class_1799(ModernMusicPlayer.BOOMBOX_ITEM);
                BoomboxData data = new BoomboxData(
                    false,
                    boombox.hasAntenna(),
                    boombox.getCassette().method_7972(),
                    boombox.getDirectStream() != null ? boombox.getDirectStream() : SongData.EMPTY,
                    boombox.getPlaybackOffsetSeconds(),
                    boombox.getVolume()
                );
                boomboxStack.method_57379(ModernMusicPlayer.BOOMBOX_DATA_COMPONENT, data);
                class_1264.method_5449(world, pos.method_10263(), pos.method_10264(), pos.method_10260(), boomboxStack);
            }
            // Audio is stopped only on this unmarked path, because the break hook already stopped
            // it for broken blocks and the sneak pickup handed it to the player.
            ModMessages.broadcastStopAudio(world, pos);
        }
        super.method_66388(state, world, pos, moved);
    }
}
