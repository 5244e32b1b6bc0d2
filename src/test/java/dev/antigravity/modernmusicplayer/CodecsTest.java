/*
 * Round-trips SongData and BoomboxData through their JSON codecs, and the boombox data and
 * payloads through their packet codecs. It also checks that missing JSON keys fall back to
 * defaults.
 */
package dev.antigravity.modernmusicplayer;

import com.google.gson.JsonObject;
import dev.antigravity.modernmusicplayer.item.CassetteItem;
import dev.antigravity.modernmusicplayer.network.ModMessages.OpenBoomboxScreenPayload;
import dev.antigravity.modernmusicplayer.network.ModMessages.SyncBoomboxPayload;
import io.netty.buffer.Unpooled;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_9129;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** SongData and BoomboxData codecs and the hand-written boombox payload codecs. */
class CodecsTest {
    static final SongData SONG = new SongData("Título", "Artista", "https://youtu.be/abcdefghijk", "stream", 215);
    static BoomboxData full;

    @BeforeAll
    static void init() {
        // The initializer runs first because the cassette stack is built from
        // ModernMusicPlayer.CASSETTE_ITEM.
        new ModernMusicPlayer().onInitialize();
        class_1799 cassette = new class_1799(ModernMusicPlayer.CASSETTE_ITEM);
        CassetteItem.setSong(cassette, SONG);
        // A full state: playing, antenna, a recorded cassette, a direct stream, offset 42 and
        // volume 0.35.
        full = new BoomboxData(true, true, cassette, SONG, 42, 0.35f);
    }

    @Test
    void songCodecRoundTripsAndMissingKeysFallBackUnlikeEmpty() {
        assertEquals(SONG, SongData.CODEC.decodeJson(SongData.CODEC.encodeJson(SONG)));
        // An empty object decodes to the fixed defaults shown, with an empty URL and duration 0.
        assertEquals(new SongData("Sin canción", "Desconocido", "", "youtube", 0), SongData.CODEC.decodeJson(new JsonObject()));
    }

    @Test
    void boomboxCodecRoundTripsAndMissingKeysGiveEmpty() {
        // Boombox data is compared by toString, which also prints the cassette stack and its song.
        assertEquals(full.toString(), BoomboxData.CODEC.decodeJson(BoomboxData.CODEC.encodeJson(full)).toString());
        assertEquals(BoomboxData.EMPTY, BoomboxData.CODEC.decodeJson(new JsonObject()));
    }

    @Test
    void packetCodecsReadBackWhatTheyWrite() {
        class_9129 buf = new class_9129(Unpooled.buffer());
        var sync = new SyncBoomboxPayload(new class_2338(1, 70, -3), true, false, true, SONG, 9, true, 0.5f);
        var open = new OpenBoomboxScreenPayload(new class_2338(4, 5, 6), false, true, false, SongData.EMPTY, 3, false, 1f);
        // All four values share one buffer and are read back in the order they were written.
        BoomboxData.PACKET_CODEC.encode(buf, full);
        BoomboxData.PACKET_CODEC.encode(buf, BoomboxData.EMPTY);
        SyncBoomboxPayload.CODEC.encode(buf, sync);
        OpenBoomboxScreenPayload.CODEC.encode(buf, open);
        assertEquals(full.toString(), BoomboxData.PACKET_CODEC.decode(buf).toString());
        assertEquals(BoomboxData.EMPTY, BoomboxData.PACKET_CODEC.decode(buf));
        assertEquals(sync, SyncBoomboxPayload.CODEC.decode(buf));
        assertEquals(open, OpenBoomboxScreenPayload.CODEC.decode(buf));
        // No bytes left over shows that each decoder reads exactly what its encoder wrote.
        assertEquals(0, buf.readableBytes());
    }
}
