/*
 * Sends ModMessages payloads from the client and ticks the server once per send, then reads the
 * state the receiver left. One test moves the player across the 64-block limit around a boombox
 * placed at 0 64 0 and expects only the near volume change to land. The other puts a boombox in a
 * hotbar slot, moves it to the offhand, and expects the handheld payloads to reach it in either
 * hand.
 */
package dev.antigravity.modernmusicplayer;

import dev.antigravity.modernmusicplayer.block.entity.BoomboxBlockEntity;
import dev.antigravity.modernmusicplayer.item.BoomboxItem;
import dev.antigravity.modernmusicplayer.network.ModMessages.HandheldBoomboxActionPayload;
import dev.antigravity.modernmusicplayer.network.ModMessages.SetBoomboxVolumePayload;
import dev.antigravity.modernmusicplayer.network.ModMessages.SetHandheldBoomboxVolumePayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_8710;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** ModMessages' receivers: the 64-block reach to a placed boombox, and the handheld hand fallback. */
class ModMessagesTest {
    static final class_2338 POS = new class_2338(0, 64, 0);

    @BeforeAll
    static void start() throws Exception {
        Main.start();
        Main.command("give boombox");
        Main.command("place 0 64 0");
    }

    /**
     * The tick lets the server handle the payload before the test reads the result.
     */
    static void send(class_8710 payload) {
        ClientPlayNetworking.send(payload);
        Main.tick();
    }

    @Test
    void blockPayloadsActOnlyWithinSixtyFourBlocks() {
        BoomboxBlockEntity box = (BoomboxBlockEntity) Main.server.method_30002().method_8321(POS);
        // The two positions are 0.1 apart on z and straddle the 64-block limit; only the nearer
        // send changes the volume.
        Main.command("tp 0.5 64.5 64.4");
        send(new SetBoomboxVolumePayload(POS, 0.3f));
        assertEquals(0.3f, box.getVolume());
        Main.command("tp 0.5 64.5 64.5");
        send(new SetBoomboxVolumePayload(POS, 0.6f));
        assertEquals(0.3f, box.getVolume());
    }

    @Test
    void handheldPayloadsFallBackToTheHandHoldingTheBoombox() {
        class_1799 boombox = new class_1799(ModernMusicPlayer.BOOMBOX_ITEM);
        BoomboxItem.setData(boombox, new BoomboxData(false, true, class_1799.field_8037, SongData.EMPTY));
        // The boombox goes into slot 5 after that slot is selected, so it is in the main hand.
        Main.command("slot 5");
        Main.serverPlayer.method_31548().setStack(5, boombox);
        send(new SetHandheldBoomboxVolumePayload(true, 0.3f));
        assertEquals(0.3f, BoomboxItem.getData(Main.serverPlayer.method_6047()).volume());
        // After moving it to the offhand, the payload's hand flag differs from the first send, and
        // the receiver must still find the boombox there and act on it.
        Main.command("offhand");
        send(new HandheldBoomboxActionPayload(false, 3));
        assertFalse(BoomboxItem.getData(Main.serverPlayer.method_6079()).hasAntenna());
    }
}
