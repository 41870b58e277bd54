/*
 * Soft left opens the in-game menu (state 3), and fire on its first row returns to battle. Down
 * and fire open help, and soft right returns to the menu. Up and fire ask for confirmation (state
 * 44), and soft left there goes to the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InGameMenuTest {

    @Test
    public void softLeftOpensTheMenuAndTheMainMenuIsConfirmed() throws Exception {
        Play.toLevelZeroPlay();
        Play.press(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(3, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("back to battle", 7, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_SOFT_LEFT);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("help", 5, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(3, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_UP);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals("confirm", 44, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(2, MainCanvas.gameState);
    }
}
