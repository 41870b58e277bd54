/*
 * Follows music through settings, where musicPlayer.player is present exactly while soundEnabled
 * is true: fire turns both off and 5 turns them back on. On help, fire steps tick to the second
 * page and then wraps it to the first. Soft right leaves each screen for the main menu (state 2).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreensTest {

    @Test
    public void settingsStartsAndStopsMusicHelpPagesWrapAboutReturns() throws Exception {
        // Fire answers the sound question with yes, where the other tests pass soft right and
        // start with sound off.
        Play.toMainMenu(MainCanvas.KEY_FIRE);
        assertTrue(MainCanvas.soundEnabled);
        assertNotNull("music after loading", MainCanvas.musicPlayer.player);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals(4, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_FIRE);
        assertFalse(MainCanvas.soundEnabled);
        assertNull(MainCanvas.musicPlayer.player);
        Play.press(MainCanvas.KEY_5);
        assertTrue(MainCanvas.soundEnabled);
        assertNotNull(MainCanvas.musicPlayer.player);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(2, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("help", 5, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_FIRE);
        // Here tick counts the help page. There are two pages, since the next fire brings tick
        // back to 0.
        assertEquals("second page", 1, MainCanvas.tick);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("wraps to the first", 0, MainCanvas.tick);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(2, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_UP);
        Play.press(MainCanvas.KEY_UP);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("about", 6, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(2, MainCanvas.gameState);
    }
}
