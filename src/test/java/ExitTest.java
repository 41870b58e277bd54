/*
 * From the main menu, up wraps to exit (state 70) and soft right goes to state 71. A direct soft
 * right there sets exitAction to -1 and stops the MIDlet's loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitThenQuitWithoutTheWapSite() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        Play.press(MainCanvas.KEY_UP);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals(70, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(71, MainCanvas.gameState);
        // keyPressed is called directly, with no frames after it, so the effect is checked at
        // once.
        Play.canvas.keyPressed(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(-1, GameMIDlet.exitAction);
        assertFalse("the loop ends", GameMIDlet.midlet.running);
    }
}
