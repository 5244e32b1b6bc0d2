/*
 * Presses B to open the dance selector and picks a dance. It checks that the client sends
 * player_dance and that a second joined player receives sync_player_dance, while pose prints limb
 * angles to check each dance's posture.
 */
package dev.antigravity.modernmusicplayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.Game.await;
import static dev.antigravity.modernmusicplayer.Game.cmd;

/** The B key's dance selector, the dance sent to the server and the others, its pose and its ends. */
class DanceTest {
    /**
     * The relay to the other player must follow the client's send in the output.
     */
    private static final String SENT = "\\[c2s\\] modernmusicplayer:player_dance\\s+\\[to Bob\\] modernmusicplayer:sync_player_dance";

    @BeforeAll
    static void start() throws Exception {
        Game.start();
        cmd("join Bob 3 64 3");
        cmd("net on");
    }

    private static void dance(String name) throws Exception {
        cmd("key B");
        await("pressed key.modernmusicplayer.dance", 5);
        cmd("click " + name);
        await(SENT, 5);
    }

    @Test
    void danceIsSentPosedAndStoppedByWalkingOrStop() throws Exception {
        dance("Disco");
        cmd("pose");
        await("leftArm\\s+pitch\\s+-0\\.300 yaw\\s+0\\.250 roll\\s+-0\\.450", 5);
        cmd("walk");
        // Walking ends the dance, which is sent again and resets the arm.
        await(SENT, 5);
        cmd("pose");
        await("leftArm\\s+pitch\\s+0\\.000 yaw\\s+0\\.000", 5);
        dance("Twerk");
        cmd("pose");
        await("body .* pivot 0\\.00 3\\.\\d\\d 0\\.00", 5);
        cmd("key B");
        cmd("click Stop");
        await("Dance stopped[\\s\\S]*" + SENT, 5);
        cmd("give boombox");
        // A boombox is given before Dembow, whose raised right arm is checked.
        dance("Dembow");
        cmd("pose");
        await("rightArm\\s+pitch\\s+-2\\.6\\d+ yaw\\s+-0\\.520 roll\\s+0\\.450", 5);
        cmd("walk");
    }
}
