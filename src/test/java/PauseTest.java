/*
 * Opens settings and hides the canvas twice. After two frames the game is paused (state 50), and 0
 * still resumes settings (state 4), the screen shown before the first hide.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PauseTest {

    @Test
    public void hiddenCanvasPausesAndAKeyResumes() throws Exception {
        Play.toMainMenu(MainCanvas.KEY_SOFT_RIGHT);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_DOWN);
        Play.press(MainCanvas.KEY_FIRE);
        Play.canvas.hideNotify();
        Play.canvas.hideNotify();
        Play.frames(2);
        assertEquals(50, MainCanvas.gameState);
        Play.press(MainCanvas.KEY_0);
        assertEquals("settings again", 4, MainCanvas.gameState);
    }
}
