/*
 * Down and fire open online (state 73), and soft right returns to the main menu. Down, fire and
 * then a direct soft left quit with exitAction 0, unlike the -1 that ExitTest sees, and the
 * MIDlet's loop stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class OnlineTest {

    @Test
    public void onlineBackThenQuitOpeningTheWapSite() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals(73, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_SOFT_RIGHT);
        assertEquals(2, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_FIRE);
        Play.canvas.keyPressed(MainCanvas.KEY_SOFT_LEFT);
        assertEquals(0, GameMIDlet.exitAction);
        assertFalse(GameMIDlet.midlet.running);
    }
}
