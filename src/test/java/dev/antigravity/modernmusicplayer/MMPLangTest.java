/*
 * Checks MMPLang's two-way choice between a Spanish and an English text. t follows the client's
 * language, playerT and playerText follow a server player's own client options, and FORCE_ENGLISH
 * overrides t.
 */
package dev.antigravity.modernmusicplayer;

import dev.antigravity.modernmusicplayer.util.MMPLang;
import java.io.File;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8791;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** MMPLang: the client's language for client texts, each server player's own language for its messages. */
class MMPLangTest {
    @Test
    void clientTextsFollowTheClientAndServerMessagesThePlayersOwnLanguage() {
        // With no client created yet, t gives the first (Spanish) text.
        assertEquals("es", MMPLang.t("es", "en"));
        class_310 client = new class_310(new File("."));
        client.method_1526().setLanguage("en_gb");
        class_3222 server = new class_3222(1, UUID.randomUUID(), "Ana", new class_1661(), false, null);
        server.setClientOptions(new class_8791("es_mx"));
        class_1657 asEntity = server;
        class_1657 local = new class_746(2, UUID.randomUUID(), "Ana", new class_1661());
        // The client is set to en_gb, so t now gives English.
        assertEquals("en", MMPLang.t("es", "en"));
        // The server player's options say es_mx, so it gets Spanish whether typed as a server
        // player or as a plain player.
        assertEquals("es", MMPLang.playerT(server, "es", "en"));
        assertEquals("es", MMPLang.playerT(asEntity, "es", "en"));
        // A client-side player has no options of its own and follows the client's English.
        assertEquals("en", MMPLang.playerT(local, "es", "en"));
        client.method_1526().setLanguage("es_es");
        server.setClientOptions(new class_8791("en_us"));
        assertEquals("es", MMPLang.t("es", "en"));
        // The client is now Spanish, but the player's en_us decides its message.
        assertEquals("en", MMPLang.playerText(asEntity, "es", "en").getString());
        MMPLang.FORCE_ENGLISH = true;
        assertEquals("en", MMPLang.t("es", "en"));
    }
}
