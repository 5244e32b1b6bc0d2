/*
 * Immutable boombox state: whether it is playing, whether an antenna is fitted, the inserted
 * cassette stack, a directly streamed song, a start offset in seconds and a volume. CODEC reads
 * and writes it by field name and fills in any missing field with a default. PACKET_CODEC writes
 * all six fields in a fixed order with no defaults.
 */
package dev.antigravity.modernmusicplayer;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_1799;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record BoomboxData(
    boolean playing,
    boolean hasAntenna,
    class_1799 cassette,
    SongData directStream,
    int offsetSeconds,
    float volume
) {
    /**
     * Uses the same values as the CODEC defaults, so decoding an empty map gives a record equal to
     * this one.
     */
    public static final BoomboxData EMPTY = new BoomboxData(false, false, class_1799.field_8037, SongData.EMPTY, 0, 0.8f);

    /**
     * Volume defaults to 0.8f here, the same value as EMPTY and the CODEC default.
     */
    public BoomboxData(boolean playing, boolean hasAntenna, class_1799 cassette, SongData directStream, int offsetSeconds) {
        this(playing, hasAntenna, cassette, directStream, offsetSeconds, 0.8f);
    }

    /**
     * Also starts at offset 0, so only the play flag, antenna, cassette and stream need to be
     * given.
     */
    public BoomboxData(boolean playing, boolean hasAntenna, class_1799 cassette, SongData directStream) {
        this(playing, hasAntenna, cassette, directStream, 0, 0.8f);
    }

    /**
     * Every field is optional. For example, saved data holding only "playing": true decodes to
     * playing true, no antenna, cassette field_8037, SongData.EMPTY, offset 0 and volume 0.8.
     */
    public static final Codec<BoomboxData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.BOOL.optionalFieldOf("playing", false).forGetter(BoomboxData::playing),
        Codec.BOOL.optionalFieldOf("has_antenna", false).forGetter(BoomboxData::hasAntenna),
        class_1799.field_49266.optionalFieldOf("cassette", class_1799.field_8037).forGetter(BoomboxData::cassette),
        SongData.CODEC.optionalFieldOf("direct_stream", SongData.EMPTY).forGetter(BoomboxData::directStream),
        Codec.INT.optionalFieldOf("offset_seconds", 0).forGetter(BoomboxData::offsetSeconds),
        Codec.FLOAT.optionalFieldOf("volume", 0.8f).forGetter(BoomboxData::volume)
    ).apply(instance, (playing, hasAntenna, cassette, directStream, offsetSeconds, volume) ->
        new BoomboxData(playing, hasAntenna, cassette, directStream, offsetSeconds, volume)
    ));

    /**
     * Fields go on the wire in declaration order, and the decoder reads them back in that same
     * order. Reordering or adding a field here changes the format on both sides.
     */
    public static final class_9139<class_9129, BoomboxData> PACKET_CODEC = class_9139.method_58025(
        class_9135.field_48547, BoomboxData::playing,
        class_9135.field_48547, BoomboxData::hasAntenna,
        class_1799.field_49268, BoomboxData::cassette,
        SongData.PACKET_CODEC.method_56430(), BoomboxData::directStream,
        class_9135.field_49675, BoomboxData::offsetSeconds,
        class_9135.field_48552, BoomboxData::volume,
        (playing, hasAntenna, cassette, directStream, offsetSeconds, volume) ->
            new BoomboxData(playing, hasAntenna, cassette, directStream, offsetSeconds, volume)
    );
}
