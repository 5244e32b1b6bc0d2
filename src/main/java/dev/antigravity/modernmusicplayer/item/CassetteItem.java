package dev.antigravity.modernmusicplayer.item;

import dev.antigravity.modernmusicplayer.ModernMusicPlayer;
import dev.antigravity.modernmusicplayer.SongData;

import net.minecraft.class_1792;
import net.minecraft.class_1799;

/**
 * Cassette item; the recorded song lives in the stack's song data component.
 */
public class CassetteItem extends class_1792 {

    public CassetteItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * The recorded song, or SongData.EMPTY for a blank cassette.
     */
    public static SongData getSong(class_1799 stack) {
        SongData song = stack.method_57824(ModernMusicPlayer.SONG_DATA_COMPONENT);
        // A stack without the component counts as blank, and the boombox screen then reports that
        // no song is recorded.
        return song != null ? song : SongData.EMPTY;
    }

    public static void setSong(class_1799 stack, SongData song) {
        stack.method_57379(ModernMusicPlayer.SONG_DATA_COMPONENT, song);
    }
}
