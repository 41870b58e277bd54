/*
 * Walks selectedIndex over the main menu with every move key. It then opens settings with fire,
 * about with 5, exit with soft left and online with a tap, returning with soft right or fire in
 * between.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void movesWithWrapAndSelectsByEveryKeyAndTap() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        int[] keys = {MainCanvas.KEY_UP, MainCanvas.KEY_DOWN, MainCanvas.KEY_8, MainCanvas.KEY_6, MainCanvas.KEY_2, MainCanvas.KEY_4, MainCanvas.KEY_LEFT, MainCanvas.KEY_RIGHT};
        // The menu has six positions, 0 to 5: up from 0 wraps to 5 and right from 5 wraps to 0.
        // Down, 8, 6 and right move down, while 2, 4, up and left move up.
        int[] expected = {5, 0, 1, 2, 1, 0, 5, 0};
        for (int i = 0; i < keys.length; i++) {
            Play.press(keys[i]);
            assertEquals(expected[i], MainCanvas.selectedIndex);
        }
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("settings", 4, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        Play.press(MainCanvas.KEY_UP);
        Play.press(MainCanvas.KEY_UP);
        Play.press(MainCanvas.KEY_5);
        assertEquals("about", 6, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        Play.press(MainCanvas.KEY_UP);
        Play.press(MainCanvas.KEY_SOFT_LEFT);
        assertEquals("exit", 70, MainCanvas.gameState);
        // Fire on the exit screen returns to the main menu (state 2).
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals(2, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_DOWN);
        // After one down, a tap at (120, 100) on the 240x320 screen is followed by a single frame
        // before online (state 73) shows.
        Play.canvas.pointerPressed(120, 100);
        Play.frames(1);
        assertEquals("online", 73, MainCanvas.gameState);
    }
}
