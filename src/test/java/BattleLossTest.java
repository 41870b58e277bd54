/*
 * Loses a level-zero battle by pressing 0 until it ends (state 19) with no lives left. Fire on the
 * following screen (state 20) then goes to level select (status 9), and level 1 stays closed.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BattleLossTest {

    @Test
    public void noTroopsLosesThenRetryReturnsToLevelSelect() throws Exception {
        Play.toLevelZeroPlay();
        for (int i = 0; MainCanvas.gameState != 19 && i < 5000; i++) {
            Play.press(MainCanvas.KEY_0);
        }
        assertEquals(0, MainCanvas.gameData.player.lives);
        Play.until(() -> MainCanvas.gameState == 20, 40);
        Play.press(MainCanvas.KEY_FIRE);
        assertEquals(23, MainCanvas.gameState);
        assertEquals(9, MainCanvas.renderer.status);
        assertEquals(0, MainCanvas.renderer.unlocked[1][1]);
    }
}
