package dev.antigravity.modernmusicplayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.Game.await;
import static dev.antigravity.modernmusicplayer.Game.cmd;

/** The game loads the mod and its creative tab lists the four items in order. */
class StartTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start();
    }

    @Test
    void creativeTabListsTheModsItemsInOrder() throws Exception {
        cmd("tab");
        // The four items must appear under the tab title in this exact order.
        await("\"Modern Music Player\"\\s+modernmusicplayer:boombox\\s+modernmusicplayer:canaima_laptop\\s+"
                + "modernmusicplayer:cassette\\s+modernmusicplayer:radio_antenna", 5);
    }
}
