/*
 * Song description holding a title, artist, url, source tag and duration in seconds, with a
 * named-field codec for saved data and an ordered codec for the network. Emptiness depends only on
 * the url.
 */
package dev.antigravity.modernmusicplayer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record SongData(String title, String artist, String url, String source, int durationSeconds) {
    /**
     * The artist "Vacío" and source "none" differ from the codec defaults "Desconocido" and
     * "youtube", so a decoded song with those fields missing does not equal EMPTY.
     */
    public static final SongData EMPTY = new SongData("Sin canción", "Vacío", "", "none", 0);

    public static final Codec<SongData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.STRING.optionalFieldOf("title", "Sin canción").forGetter(SongData::title),
        Codec.STRING.optionalFieldOf("artist", "Desconocido").forGetter(SongData::artist),
        Codec.STRING.optionalFieldOf("url", "").forGetter(SongData::url),
        Codec.STRING.optionalFieldOf("source", "youtube").forGetter(SongData::source),
        Codec.INT.optionalFieldOf("duration", 0).forGetter(SongData::durationSeconds)
    ).apply(instance, SongData::new));

    /**
     * All five fields are always written in order: four strings, then the duration. There are no
     * fallbacks here, unlike CODEC.
     */
    public static final class_9139<ByteBuf, SongData> PACKET_CODEC = class_9139.method_56906(
        class_9135.field_48554, SongData::title,
        class_9135.field_48554, SongData::artist,
        class_9135.field_48554, SongData::url,
        class_9135.field_48554, SongData::source,
        class_9135.field_49675, SongData::durationSeconds,
        SongData::new
    );

    public boolean isEmpty() {
        // A url of null, "" or "   " makes the song empty, even when the title or artist is set.
        return url == null || url.trim().isEmpty();
    }
}
