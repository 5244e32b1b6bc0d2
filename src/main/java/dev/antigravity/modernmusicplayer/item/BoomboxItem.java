package dev.antigravity.modernmusicplayer.item;

import dev.antigravity.modernmusicplayer.BoomboxData;
import dev.antigravity.modernmusicplayer.ModernMusicPlayer;
import dev.antigravity.modernmusicplayer.SongData;
import dev.antigravity.modernmusicplayer.client.gui.BoomboxScreen;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;

/**
 * Boombox block item; the carried boombox's state lives in the stack's boombox data component.
 */
public class BoomboxItem extends class_1747 {

    public BoomboxItem(class_2248 block, class_1792.class_1793 settings) {
        super(block, settings);
    }

    /**
     * The stored boombox state, or BoomboxData.EMPTY for a fresh boombox.
     */
    public static BoomboxData getData(class_1799 stack) {
        BoomboxData data = stack.method_57824(ModernMusicPlayer.BOOMBOX_DATA_COMPONENT);
        // A stack without the component reads as EMPTY, so callers never get null. Nothing is
        // written back to the stack here.
        return data != null ? data : BoomboxData.EMPTY;
    }

    public static void setData(class_1799 stack, BoomboxData data) {
        stack.method_57379(ModernMusicPlayer.BOOMBOX_DATA_COMPONENT, data);
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // Right-clicking the air opens the portable screen on the client; its buttons go out as
        // handheld payloads for this hand.
        if (world.method_8608()) {
            // The stack read is the one in the hand that was used: method_6079 for field_5810,
            // method_6047 otherwise.
            BoomboxData data = getData(hand == class_1268.field_5810 ? user.method_6079() : user.method_6047());
            boolean hasCassette = !data.cassette().method_7960();
            // A cassette takes precedence over the direct stream, even a blank one, which gives
            // SongData.EMPTY.
            SongData song = hasCassette ? CassetteItem.getSong(data.cassette()) : data.directStream();
            BoomboxScreen.openHandheld(hand, data.hasAntenna(), hasCassette, data.playing(), song, data.offsetSeconds(), false, data.volume());
        }
        // The same result is returned on both sides; on the server this use does nothing else.
        return class_1269.field_5812;
    }
}
