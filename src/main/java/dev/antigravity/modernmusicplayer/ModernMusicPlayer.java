/*
 * Entry point that builds the mod's blocks, items, two data components and creative tab as static
 * fields, then registers them in onInitialize. onInitialize also hands networking, the end-of-tick
 * hook and player join/disconnect hooks to ModMessages. Blocks, items and the tab are created when
 * the class loads but are registered only in onInitialize. The two data components are registered
 * at class load. The block entity types exist only once onInitialize has run.
 */
package dev.antigravity.modernmusicplayer;

import dev.antigravity.modernmusicplayer.block.BoomboxBlock;
import dev.antigravity.modernmusicplayer.block.CanaimaLaptopBlock;
import dev.antigravity.modernmusicplayer.block.entity.BoomboxBlockEntity;
import dev.antigravity.modernmusicplayer.block.entity.CanaimaLaptopBlockEntity;
import dev.antigravity.modernmusicplayer.item.BoomboxItem;
import dev.antigravity.modernmusicplayer.item.CassetteItem;
import dev.antigravity.modernmusicplayer.item.RadioAntennaItem;
import dev.antigravity.modernmusicplayer.network.ModMessages;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_1747;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9331;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModernMusicPlayer implements ModInitializer {
    /**
     * Namespace for every identifier built below, and also the logger name.
     */
    public static final String MOD_ID = "modernmusicplayer";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // Identifiers
    public static final class_2960 BOOMBOX_ID = class_2960.method_60655(MOD_ID, "boombox");
    /**
     * Each identifier is used for both a block key and an item key where both exist, and for the
     * boombox and laptop it also names the block entity type.
     */
    public static final class_2960 CANAIMA_LAPTOP_ID = class_2960.method_60655(MOD_ID, "canaima_laptop");
    public static final class_2960 CASSETTE_ID = class_2960.method_60655(MOD_ID, "cassette");
    public static final class_2960 RADIO_ANTENNA_ID = class_2960.method_60655(MOD_ID, "radio_antenna");

    // Registry Keys
    public static final class_5321<class_2248> BOOMBOX_BLOCK_KEY = class_5321.method_29179(class_7924.field_41254, BOOMBOX_ID);
    /**
     * Block keys and item keys with the same path sit in different registries (field_41254 and
     * field_41197), so they do not clash.
     */
    public static final class_5321<class_2248> CANAIMA_LAPTOP_BLOCK_KEY = class_5321.method_29179(class_7924.field_41254, CANAIMA_LAPTOP_ID);
    public static final class_5321<class_1792> BOOMBOX_ITEM_KEY = class_5321.method_29179(class_7924.field_41197, BOOMBOX_ID);
    public static final class_5321<class_1792> CANAIMA_LAPTOP_ITEM_KEY = class_5321.method_29179(class_7924.field_41197, CANAIMA_LAPTOP_ID);
    public static final class_5321<class_1792> CASSETTE_ITEM_KEY = class_5321.method_29179(class_7924.field_41197, CASSETTE_ID);
    public static final class_5321<class_1792> RADIO_ANTENNA_ITEM_KEY = class_5321.method_29179(class_7924.field_41197, RADIO_ANTENNA_ID);

    // Blocks
    public static final class_2248 BOOMBOX_BLOCK = new BoomboxBlock(class_4970.class_2251.method_9630(class_2246.field_10161).method_63500(BOOMBOX_BLOCK_KEY).method_22488());
    /**
     * Each block copies the settings of an existing block (field_10161 or field_10085). Its key is
     * attached before construction, so the block is built already bound to the key that
     * onInitialize registers it under.
     */
    public static final class_2248 CANAIMA_LAPTOP_BLOCK = new CanaimaLaptopBlock(class_4970.class_2251.method_9630(class_2246.field_10085).method_63500(CANAIMA_LAPTOP_BLOCK_KEY).method_22488());
    
    // Block Entities
    public static class_2591<BoomboxBlockEntity> BOOMBOX_BLOCK_ENTITY;
    /**
     * These two fields are not final and stay null until onInitialize assigns them, so any code
     * that reads them must run after initialization.
     */
    public static class_2591<CanaimaLaptopBlockEntity> CANAIMA_LAPTOP_BLOCK_ENTITY;

    // Items
    public static final class_1792 BOOMBOX_ITEM = new BoomboxItem(BOOMBOX_BLOCK, new class_1792.class_1793().method_63686(BOOMBOX_ITEM_KEY).method_7889(1));
    /**
     * The laptop uses the generic class_1747 over its block with no custom item class and no
     * method_7889 call. The boombox and cassette pass 1 to method_7889, and the antenna passes 16.
     */
    public static final class_1792 CANAIMA_LAPTOP_ITEM = new class_1747(CANAIMA_LAPTOP_BLOCK, new class_1792.class_1793().method_63686(CANAIMA_LAPTOP_ITEM_KEY));
    public static final class_1792 CASSETTE_ITEM = new CassetteItem(new class_1792.class_1793().method_63686(CASSETTE_ITEM_KEY).method_7889(1));
    public static final class_1792 RADIO_ANTENNA_ITEM = new RadioAntennaItem(new class_1792.class_1793().method_63686(RADIO_ANTENNA_ITEM_KEY).method_7889(16));

    // Components
    public static final class_9331<SongData> SONG_DATA_COMPONENT = class_2378.method_10230(class_7923.field_49658,
            class_2960.method_60655(MOD_ID, "song_data"),
            class_9331.<SongData>method_57873().method_57881(SongData.CODEC).method_57882(SongData.PACKET_CODEC).method_57880());

    /**
     * Registered during static initialization, unlike the blocks and items. CODEC handles
     * persisted component data and PACKET_CODEC handles network sync.
     */
    public static final class_9331<BoomboxData> BOOMBOX_DATA_COMPONENT = class_2378.method_10230(class_7923.field_49658,
            class_2960.method_60655(MOD_ID, "boombox_data"),
            class_9331.<BoomboxData>method_57873().method_57881(BoomboxData.CODEC).method_57882(BoomboxData.PACKET_CODEC).method_57880());

    // Item Group
    public static final class_5321<class_1761> ITEM_GROUP_KEY = class_5321.method_29179(class_7924.field_44688, class_2960.method_60655(MOD_ID, "general"));
    /**
     * The icon supplier builds a new boombox stack each time it is called. Entries are added in a
     * fixed order: boombox, laptop, cassette, antenna.
     */
    public static final class_1761 ITEM_GROUP = FabricItemGroup.builder()
            .method_47320(() -> new class_1799(BOOMBOX_ITEM))
            .method_47321(class_2561.method_43471("itemGroup.modernmusicplayer"))
            .method_47317((context, entries) -> {
                entries.method_45421(BOOMBOX_ITEM);
                entries.method_45421(CANAIMA_LAPTOP_ITEM);
                entries.method_45421(CASSETTE_ITEM);
                entries.method_45421(RADIO_ANTENNA_ITEM);
            }).method_47324();

    @Override
    public void onInitialize() {
        // Steps run in this order: blocks, then items, block entity types, the tab, packets, the
        // tick hook, and finally the connection hooks.
        LOGGER.info("Starting ModernMusicPlayer for Minecraft 1.21.11 Fabric!");

        // Register blocks
        class_2378.method_39197(class_7923.field_41175, BOOMBOX_BLOCK_KEY, BOOMBOX_BLOCK);
        class_2378.method_39197(class_7923.field_41175, CANAIMA_LAPTOP_BLOCK_KEY, CANAIMA_LAPTOP_BLOCK);

        // Register items
        class_2378.method_39197(class_7923.field_41178, BOOMBOX_ITEM_KEY, BOOMBOX_ITEM);
        class_2378.method_39197(class_7923.field_41178, CANAIMA_LAPTOP_ITEM_KEY, CANAIMA_LAPTOP_ITEM);
        class_2378.method_39197(class_7923.field_41178, CASSETTE_ITEM_KEY, CASSETTE_ITEM);
        class_2378.method_39197(class_7923.field_41178, RADIO_ANTENNA_ITEM_KEY, RADIO_ANTENNA_ITEM);

        // Block Entities
        BOOMBOX_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181, BOOMBOX_ID,
                FabricBlockEntityTypeBuilder.create(BoomboxBlockEntity::new, BOOMBOX_BLOCK).build());
                
        // Each block entity type is built for one block object, the same instance registered
        // above.
        CANAIMA_LAPTOP_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181, CANAIMA_LAPTOP_ID,
                FabricBlockEntityTypeBuilder.create(CanaimaLaptopBlockEntity::new, CANAIMA_LAPTOP_BLOCK).build());

        // Item Group
        class_2378.method_39197(class_7923.field_44687, ITEM_GROUP_KEY, ITEM_GROUP);

        // Register Networking packets
        ModMessages.registerServerPackets();

        // Register tick events
        ServerTickEvents.END_SERVER_TICK.register(ModMessages::serverTick);

        // Register player join/disconnect
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Passes the connecting player from the handler (method_32311) to ModMessages.
            ModMessages.onPlayerJoin(handler.method_32311());
        });
        // Mirrors the join hook, so ModMessages is called at both ends of every connection.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ModMessages.onPlayerDisconnect(handler.method_32311());
        });
    }
}
