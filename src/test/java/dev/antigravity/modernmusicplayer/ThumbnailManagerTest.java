/*
 * Checks that ThumbnailManager.extractYouTubeId finds the 11-character id in each YouTube link
 * form and gives null otherwise.
 */
package dev.antigravity.modernmusicplayer;

import org.junit.jupiter.api.Test;

import static dev.antigravity.modernmusicplayer.client.gui.ThumbnailManager.extractYouTubeId;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** ThumbnailManager.extractYouTubeId over the link forms YouTube uses. */
class ThumbnailManagerTest {
    @Test
    void theElevenCharacterIdIsFoundInEveryLinkFormAndNothingElse() {
        // The id is found after v= in any query position, after youtu.be with extra parameters, in
        // embed and shorts paths, and in a thumbnail image path.
        for (String url : new String[] {"https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=10", "https://m.youtube.com/watch?feature=share&v=dQw4w9WgXcQ",
                "https://youtu.be/dQw4w9WgXcQ?si=x", "https://www.youtube.com/embed/dQw4w9WgXcQ", "https://youtube.com/shorts/dQw4w9WgXcQ",
                "https://i.ytimg.com/vi/dQw4w9WgXcQ/hqdefault.jpg"}) {
            assertEquals("dQw4w9WgXcQ", extractYouTubeId(url), url);
        }
        // Ids may contain '_' and '-'.
        assertEquals("a_b-c_d-e_f", extractYouTubeId("https://youtu.be/a_b-c_d-e_f"));
        assertNull(extractYouTubeId(null));
        // An id shorter than 11 characters, null input, and a link from another host all give
        // null.
        assertNull(extractYouTubeId("https://youtu.be/tooShort"));
        assertNull(extractYouTubeId("http://127.0.0.1:8765/Tone%20Band%20-%20Low%20Hum.mp3"));
    }
}
